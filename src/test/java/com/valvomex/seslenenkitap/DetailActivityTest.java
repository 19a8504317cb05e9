/*
 * Tests the book detail screen: the fields it shows, where buying leads as the member signs in,
 * stores an address and owns the book, and the sample player that detail screens and list rows
 * share through the static BookListAdapter.samplePlayer. detail(id) fetches the shop list and
 * passes the book as "param1". Sample URLs are registered with the shadow media player as 5000 ms
 * long, so the looper clock drives playback.
 */
package com.valvomex.seslenenkitap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import com.valvomex.seslenenkitap.adapter.BookListAdapter;
import com.valvomex.seslenenkitap.dto.*;
import com.valvomex.seslenenkitap.service.AppPreferences;
import java.time.Duration;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Rule
    public MemberRule member = new MemberRule();

    private DetailActivity detail(int id) throws Exception {
        // Fetched through the app's own service, so the book carries the same fields the screen
        // would get.
        GetShopBookListResult shop = (GetShopBookListResult) member.call("GetShopBookList", s -> s.GetShopBookList(false));
        // Shop ids start at 101 in list order, so id 102 is index 1.
        Book book = shop.getBookList().get(id - 101);
        return Robolectric.buildActivity(DetailActivity.class, new Intent(member.app, DetailActivity.class).putExtra("param1", book)).setup().get();
    }

    private static Intent buy(DetailActivity detail) {
        detail.findViewById(R.id.detail_button_buy).performClick();
        // Null when the click starts no screen, as it does for an owned book.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static int icon(ImageView button) {
        // The resource the drawable was made from tells the play icon from the pause icon.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsTheBookAndBuyGoesToLoginAddressOrPaymentOrSaysOwned() throws Exception {
        DetailActivity detail = detail(102);
        assertEquals("Kayıp Pusula", MemberRule.text(detail.getWindow().getDecorView(), R.id.detail_book_title));
        assertEquals("18,00 TL", MemberRule.text(detail.getWindow().getDecorView(), R.id.detail_book_price_value_size));

        // Not signed in: buying goes to login and leaves book 102 pending in the book list's
        // statics so the purchase can go on after login.
        Intent login = buy(detail);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("fromPurchase", login.getStringExtra("param1"));
        assertTrue(BookListActivity.loginPending);
        assertEquals("102", BookListActivity.pendingValue);

        // The screen opened earlier reads the new login, so the same button now routes on.
        member.signIn(101);
        Intent address = buy(detail);
        // The stored login has no address yet, so buying opens the address screen with the book
        // under "BOOK".
        assertEquals(AddedAddressActivity.class.getName(), address.getComponent().getClassName());
        assertEquals(102, (int) ((Book) address.getSerializableExtra("BOOK")).getBookId());
        // The address screen stores the login again with an address.
        new AppPreferences(member.app).SaveLoginInfoToLocal(member.email, AppPreferences.CurrentUserPassword,
                AppPreferences.CurrentUserMemberKey, AppPreferences.CurrentUserMemberId, true);
        // With the address flag now true, buying goes to the payment options.
        assertEquals(PaymentOptionsActivity.class.getName(), buy(detail).getComponent().getClassName());

        // The member owns book 101, so no screen starts and a toast says the book is already
        // bought.
        assertNull(buy(detail(101)));
        assertEquals(detail.getString(R.string.buyBookAgain), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sampleStartsPausesAndCompletesInThePlayerTheScreensShare() throws Exception {
        DetailActivity detail = detail(101);
        Uri sample = Uri.parse(((Book) detail.getIntent().getSerializableExtra("param1")).getSampleURL());
        // MediaInfo takes the duration and the preparation delay in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(member.app, sample), new ShadowMediaPlayer.MediaInfo(5000, 10));
        ImageView first = detail.findViewById(R.id.detail_button_sample);
        first.performClick();
        play(1000);
        assertTrue(BookListAdapter.samplePlayer.isPlaying());
        assertEquals(R.drawable.button_sample_pause, icon(first));

        // A second screen for the same book shows the pause icon, because the player and the
        // playing book are static.
        ImageView second = detail(101).findViewById(R.id.detail_button_sample);
        assertEquals(R.drawable.button_sample_pause, icon(second));
        second.performClick();
        assertFalse(BookListAdapter.samplePlayer.isPlaying());
        assertEquals(R.drawable.button_sample_play, icon(second));

        // Playing again resumes from the paused position, past 1000 ms, not from the start.
        second.performClick();
        play(100);
        assertTrue(BookListAdapter.samplePlayer.isPlaying() && BookListAdapter.samplePlayer.getCurrentPosition() > 1000);
        // Running past the 5000 ms length completes the sample, which stops the player and clears
        // the playing book.
        play(5000);
        assertFalse(BookListAdapter.samplePlayer.isPlaying());
        assertNull(BookListAdapter.samplePlayingBook);
    }

    @Test
    public void aStoreRowsSampleResumesWhereItPaused() throws Exception {
        BookListActivity list = member.signIn();
        Book book = ((GetShopBookListResult) member.call("GetShopBookList", s -> s.GetShopBookList(false))).getBookList().get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(member.app, Uri.parse(book.getSampleURL())), new ShadowMediaPlayer.MediaInfo(5000, 10));
        RecyclerView rows = MemberRule.rows(list, 0);
        // An adapter with only this book, so the row lookup finds the book whatever the tab held.
        rows.setAdapter(new BookListAdapter(list, Arrays.asList(book), true));
        View row = MemberRule.row(rows, book.getName());
        MemberRule.click(row, R.id.list_button_sample);
        play(1000);
        MemberRule.click(row, R.id.list_button_sample);
        assertFalse(BookListAdapter.samplePlayer.isPlaying());
        // A third click resumes rather than restarts, which the position past 1000 ms shows.
        MemberRule.click(row, R.id.list_button_sample);
        play(100);
        assertTrue(BookListAdapter.samplePlayer.isPlaying() && BookListAdapter.samplePlayer.getCurrentPosition() > 1000);
    }
}
