/*
 * Tests the book list screen with members from MemberRule, who are registered, sold the chosen
 * shop books and signed in before the list opens. It covers the tab titles and row contents,
 * search across title, author and narrator, the OneSignal tags stored for push, pull-to-refresh
 * online and offline, the help, reset and close menu items, books whose free flag is null and the
 * storage-permission prompt. Book ids are the shop's ids starting at 101, and the rows, row and
 * text helpers find views in a tab.
 */
package com.valvomex.seslenenkitap;

import static com.valvomex.seslenenkitap.MemberRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.*;
import android.os.Process;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.*;
import android.view.View;
import com.afollestad.materialdialogs.*;
import com.valvomex.seslenenkitap.booklist.BaseBookListFragment;
import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.service.OneSignalOperations;
import java.io.File;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {

    @Rule
    public MemberRule member = new MemberRule();

    @Test
    public void showsTabsAndRowsSearchFiltersByNameAuthorOrNarratorAndPushTagsAreSent() throws Exception {
        AppPreferences.CurrentUserOrderPartnerCode = "7"; // an earlier member's, not this one's
        // This member owns books 101, 102 and 105.
        BookListActivity list = member.signIn(101, 102, 105);
        TabLayout tabs = list.findViewById(R.id.tabs);
        int[] titles = {R.string.my_tab, R.string.free_tab, R.string.new_tab};
        for (int i = 0; i < 3; i++)
            assertEquals(list.getString(titles[i]), tabs.getTabAt(i).getText());
        // Tab 0 lists the member's three bought books.
        RecyclerView paid = rows(list, 0);
        View row = row(paid, "Kayıp Pusula");
        assertEquals("Elif Sarı", text(row, R.id.list_book_author));
        assertEquals("Selin Ak", text(row, R.id.list_book_narrator_value));
        assertEquals("2 Dk.", text(row, R.id.list_book_duration_value));
        assertEquals("1 MB", text(row, R.id.list_book_price_value));

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Matching ignores case, and filtering finishes asynchronously, so the count is awaited;
        // the free tab still shows two rows under this query.
        search.setQuery("KAYIP", false);
        await(() -> paid.getAdapter().getItemCount() == 1);
        assertEquals(2, rows(list, 1).getAdapter().getItemCount());
        // Neither expected title contains this query, so both rows match on author or narrator.
        search.setQuery("ARAS", false);
        await(() -> paid.getAdapter().getItemCount() == 2);
        row(paid, "Sessiz Liman");
        row(paid, "Yıldız Haritası");
        // Clearing the query brings back all three rows at once, without a wait.
        search.setQuery("", false);
        assertEquals(3, paid.getAdapter().getItemCount());

        // The push tags are kept in this shared preferences file; the member's e-mail tag is
        // written some time after sign-in.
        SharedPreferences tags = list.getSharedPreferences("com.valvomex.seslenenkitap.onesignal", Context.MODE_PRIVATE);
        await(() -> member.email.equals(tags.getString("MemberEMail", "")));
        // The default "-" tells a missing tag from an empty one: the code is stored empty even
        // though the static held "7" before sign-in.
        assertEquals("", tags.getString("OrderPartnerCode", "-"));
        AppPreferences.CurrentUserOrderPartnerCode = "7";
        // Storing the tags directly writes the current code at once.
        new OneSignalOperations(list).storeUpdateTags();
        assertEquals("7", tags.getString("OrderPartnerCode", ""));
    }

    @Test
    public void pullToRefreshReloadsTheListsOrSaysOffline() throws Exception {
        BookListActivity list = member.signIn(101);
        BaseBookListFragment paid = list.getPagerAdapter().getItem(0), free = list.getPagerAdapter().getItem(1);
        // Bought on the service after the list has loaded, so only a refresh can show the second
        // row.
        member.buy(AppPreferences.CurrentUserMemberId, 105);
        SwipeRefreshLayout pulled = paid.getView().findViewById(R.id.main_refresh);
        // The spinner is set by hand, as a pull would set it, and onRefresh is what the layout's
        // listener calls.
        pulled.setRefreshing(true);
        paid.onRefresh();
        // The refresh must both reload the rows and turn the spinner off.
        await(() -> rows(list, 0).getAdapter().getItemCount() == 2 && !pulled.isRefreshing());
        row(rows(list, 0), "Yıldız Haritası");

        member.network(-1);
        SwipeRefreshLayout offline = free.getView().findViewById(R.id.main_refresh);
        offline.setRefreshing(true);
        free.onRefresh();
        // Offline, the refresh does not call the service; idling runs the posted toast and the
        // spinner reset.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isRefreshing());
    }

    @Test
    public void menuOpensHelpResetsAndCloses() throws Exception {
        BookListActivity list = member.signIn();
        shadowOf(list).clickMenuItem(R.id.help);
        // Help starts a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(list).getNextStartedActivity().getAction());

        File data = new File(Environment.getExternalStorageDirectory(), "SeslenenKitap");
        // The app's folder on external storage exists once the list is open, so the reset has
        // something to delete.
        assertTrue(data.isDirectory());
        shadowOf(list).clickMenuItem(R.id.reset_app);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(data.exists());
        assertEquals(LaunchActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());

        shadowOf(list).clickMenuItem(R.id.close_app);
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.exsit), shadowOf(close).getMessage());
        // Confirming close kills the process once the looper runs the posted work.
        close.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aBookWithoutAFreeFlagIsInNoTabAndStorageGrantedAfterTheStartupPromptReachesTheTab() throws Exception {
        BookListActivity list = member.signIn(101);
        for (Book book : AppPreferences.MemberBookList)
            book.setIsFree(book.getIsFree() ? null : false);
        assertEquals(1, list.getPagerAdapter().getItem(0).loadBooks().size());
        assertEquals(0, list.getPagerAdapter().getItem(1).loadBooks().size());

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Two denials answer the startup prompt's request code before the screen asks on its own.
        list.onRequestPermissionsResult(203, storage, new int[]{PackageManager.PERMISSION_DENIED});
        list.onRequestPermissionsResult(203, storage, new int[]{PackageManager.PERMISSION_DENIED});
        boolean[] told = {false};
        // requestPermission first shows an explanation dialog, and its positive button issues the
        // system request.
        list.requestPermission((code, asked, results) -> told[0] = true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answered with the code requestPermission actually used, so the callback registered for
        // it is found.
        list.onRequestPermissionsResult(shadowOf(list).getLastRequestedPermission().requestCode, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(told[0]);

        // Reset while the app folder cannot be listed.
        list.deleteRecursively(new File("SeslenenKitap") {
            // The test has no assertion here; it passes only if deleteRecursively returns without
            // throwing when listFiles gives null.
            public boolean isDirectory() { return true; }
            public File[] listFiles() { return null; }
        });
    }
}
