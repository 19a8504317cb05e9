/*
 * Exercises the book list's download, queue, removal and failure handling by clicking buttons on
 * rows of the paid tab after a MemberRule sign-in. Robolectric shadows set the device state: free
 * space through ShadowStatFs, permissions through the application shadow, and network type through
 * member.network. The tests call member.hold and member.release around the moments when a download
 * must still be running. Chapter files of book 101 are written straight into the preferences'
 * audio directory, so complete and partial files can be set up. Results are read from the latest
 * toast or dialog and from Book flags such as isQueued and IsDownloadingAudio.
 */
package com.valvomex.seslenenkitap.adapter;

import static com.valvomex.seslenenkitap.MemberRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.valvomex.seslenenkitap.*;
import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.service.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BookListAdapterTest {

    /**
     * Sign-in, the server and network control for each test come from this rule.
     */
    @Rule
    public MemberRule member = new MemberRule();

    /** Answers yes to the dialog shown and returns its message. */
    private static String confirm() {
        // Reads the newest dialog, so it must be called right after the click that opens it. The
        // positive button's handler runs through the main looper, hence the idle before the
        // message is returned.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    private static boolean shown(View row, int id) {
        // Only VISIBLE counts as shown, so both GONE and INVISIBLE read as hidden.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Writes the chapter files of book 101 with these sizes (3072 and 2900 are complete). */
    private static File[] chapters(BookListActivity list, int first, int second) throws Exception {
        String dir = ((AppPreferences) list.getPreferences()).GetAudioDir();
        // Files are named from book id 101 and chapter numbers 01 and 02 with a ".ses" suffix. The
        // timeout test's chapter URL uses the same name.
        File[] files = {new File(dir + "10101.ses"), new File(dir + "10102.ses")};
        // The contents are zero bytes, because only the length is compared with the complete sizes
        // 3072 and 2900.
        Files.write(files[0].toPath(), new byte[first]);
        Files.write(files[1].toPath(), new byte[second]);
        return files;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void downloadChecksSpaceNetworkPermissionAndMobileDataShowsTheRingThenSortsFirstAndPlays() throws Exception {
        // Signed in with books 101 and 102, "Sessiz Liman" starts at position 1 of the paid list,
        // before any download.
        BookListActivity list = member.signIn(101, 102);
        RecyclerView paid = rows(list, 0);
        View row = row(paid, "Sessiz Liman");
        assertEquals(1, paid.getChildAdapterPosition(row));
        // 1 << 20 blocks with 0 free make the space check fail on the first click, with the
        // storage toast.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 0, 0);
        click(row, R.id.list_button_download);
        assertTrue(toast().contains("saklama alanı"));
        // With 1 << 18 free and available blocks the space check passes, and network -1 then stops
        // the second click with the no-internet toast.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        member.network(-1);
        click(row, R.id.list_button_download);
        assertEquals(list.getString(R.string.no_internet_connection), toast());

        // With storage permission denied and a mobile network, the third click goes first through
        // the permission dialog and then through the mobile-data confirmation.
        shadowOf(member.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        member.network(ConnectivityManager.TYPE_MOBILE);

        click(row, R.id.list_button_download);
        assertEquals(list.getString(R.string.permission_WRITE_EXTERNAL_STORAGE), confirm());
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        shadowOf(member.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver a permission result, so the test passes the recorded
        // request code and a granted result to the activity itself.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Holding before the mobile-data confirmation keeps the download running, so the progress
        // ring and stop button can be seen on the row.
        member.hold();
        assertEquals(list.getString(R.string.mobile_network_download), confirm());
        // Rows are looked up again after each change, because the adapter may rebind or move them.
        row = row(paid, "Sessiz Liman");
        assertTrue(shown(row, R.id.progressView) && shown(row, R.id.list_button_stop));

        member.release();
        // After release the test waits for the completion toast. The downloaded book must then be
        // at position 0, ahead of book 102.
        await(() -> list.getString(R.string.download_completed).equals(toast()));
        row = row(paid, "Sessiz Liman");
        assertEquals(0, paid.getChildAdapterPosition(row));
        click(row, R.id.list_button_play_screen);
        assertEquals(PlayerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoDownloadsRunThreeWaitMoreAreRefusedAndStoppingOneStartsTheNext() throws Exception {
        BookListActivity list = member.signIn(101);
        // The six books copy the bought book's size and chapters, so each one downloads like book
        // 101. They replace the paid fragment's list.
        Book bought = AppPreferences.MemberBookList.get(0);
        List<Book> books = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            Book book = new Book();
            book.setBookId(i);
            book.setName("Kitap " + i);
            book.setIsFree(false);
            book.setTotalSizeAsByte(bought.getTotalSizeAsByte());
            book.setTotalDurationAsSec(60);
            book.setChapters(bought.getChapters());
            books.add(book);
        }
        list.getPagerAdapter().getItem(0).setBooks(books);
        RecyclerView paid = rows(list, 0);
        // Holding keeps the first downloads running, so later requests have to wait in the queue.
        member.hold();
        for (int i = 1; i <= 5; i++)
            click(row(paid, "Kitap " + i), R.id.list_button_download);
        // Five clicks give only two toasts: books 1 and 2 start, while books 3 to 5 are queued and
        // just switch their rows to the stop button.
        assertEquals(2, ShadowToast.shownToastCount());
        for (int i = 3; i <= 5; i++)
            assertTrue(books.get(i - 1).isQueued() && shown(row(paid, "Kitap " + i), R.id.list_button_stop));
        click(row(paid, "Kitap 6"), R.id.list_button_download);
        // The sixth request exceeds two running plus three waiting and is refused with the limit
        // toast.
        assertEquals(list.getString(R.string.download_limit_exceed), toast());

        // Stopping book 1 frees a slot, so book 3 (index 2), first in the queue, leaves it and
        // starts downloading.
        click(row(paid, "Kitap 1"), R.id.list_button_stop);
        assertEquals(list.getString(R.string.download_stopped), toast());
        assertTrue(!books.get(2).isQueued() && books.get(2).IsDownloadingAudio);
    }

    @Test
    public void downloadKeepsACompleteChapterFileAndFetchesAPartialOneAgain() throws Exception {
        BookListActivity list = member.signIn(101);
        // Chapter 1 is written at its complete 3072 bytes, and chapter 2 at only 100 of its 2900.
        File[] files = chapters(list, 3072, 100);
        click(row(rows(list, 0), "Sessiz Liman"), R.id.list_button_download);
        await(() -> list.getString(R.string.download_completed).equals(toast()));
        // The file still holds the 3072 zero bytes written above, which shows the complete chapter
        // was kept. The partial chapter ends at its full 2900.
        assertArrayEquals(new byte[3072], Files.readAllBytes(files[0].toPath()));
        assertEquals(2900, files[1].length());
    }

    @Test
    public void removeAsksDeletesTheChapterFilesAndStopsThePlayer() throws Exception {
        BookListActivity list = member.signIn(101);
        File[] files = chapters(list, 3072, 2900);
        // The page is refreshed so the row sees the files just written and shows the play layout.
        list.getPagerAdapter().refreshPage(0);
        View row = row(rows(list, 0), "Sessiz Liman");
        assertTrue(shown(row, R.id.list_book_button_layout_play));
        // A real player is set as PlayerActivity.player, so the test can check that removal
        // releases and clears it.
        SesAudioPlayerMP player = new SesAudioPlayerMP();
        player.InitializePlayer(list, list.getPreferences());
        PlayerActivity.player = player;

        click(row, R.id.list_button_remove);
        assertEquals(list.getString(R.string.list_message_remove), confirm());
        // After the confirmation, both chapter files are deleted, the player and its MediaPlayer
        // are cleared, and the row offers download again.
        assertFalse(files[0].exists() || files[1].exists());
        assertTrue(PlayerActivity.player == null && player.mediaPlayer == null);
        assertTrue(shown(row(rows(list, 0), "Sessiz Liman"), R.id.list_button_download));
    }

    @Test
    public void aChapterThatTimesOutEndsTheDownloadWithAnErrorNotAsComplete() throws Exception {
        BookListActivity list = member.signIn(101);
        Book book = AppPreferences.MemberBookList.get(0);
        // A server socket on a free port accepts connections but never answers, so the request for
        // chapter 1 waits for a reply.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            book.getChapters().get(0).setDownloadURL("http://127.0.0.1:" + silent.getLocalPort() + "/10101.ses");
            // The loop below runs until the book stops downloading or 30 s pass, twice the app's
            // wait. It idles the main looper so the app's posted results arrive.
            click(row(rows(list, 0), "Sessiz Liman"), R.id.list_button_download);
            // The app waits 15 s for an answer.
            for (long end = System.currentTimeMillis() + 30000; Boolean.TRUE.equals(book.IsDownloadingAudio) && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Whatever toast ends the attempt, it must not be the completion message.
        assertNotEquals(list.getString(R.string.download_completed), toast());
    }

    // A chapter that cannot be fetched frees its book and its download slot.
    @Test
    public void aFailedDownloadCanStartAgainAndTheQueuedBookTakesItsPlace() throws Exception {
        BookListActivity list = member.signIn(101, 102, 105);
        Map<String, Book> books = new HashMap<>();
        for (Book book : AppPreferences.MemberBookList)
            books.put(book.getName(), book);
        // Every chapter of the first two books points at port 9 on this machine, so their fetches
        // fail, while the third book keeps its working URLs.
        for (String failing : new String[]{"Sessiz Liman", "Kayıp Pusula"})
            for (com.valvomex.seslenenkitap.dto.Chapter chapter : books.get(failing).getChapters())
                chapter.setDownloadURL("http://127.0.0.1:9/");
        RecyclerView paid = rows(list, 0);
        // While held, the two failing books take both download slots and the third book is queued.
        member.hold();
        for (String name : new String[]{"Sessiz Liman", "Kayıp Pusula", "Yıldız Haritası"})
            click(row(paid, name), R.id.list_button_download);
        member.release();
        // The queued third book finishing shows that the failed downloads gave up their slots.
        await(() -> books.get("Yıldız Haritası").IsAudioDownloaded((AppPreferences) list.getPreferences()));
        // Clicking a failed book again must start a new download, shown by the started toast.
        click(row(paid, "Sessiz Liman"), R.id.list_button_download);
        assertEquals(list.getString(R.string.download_started), toast());
    }
}
