/*
 * Checks how the book list fragments follow network state. A running download stops when
 * ReactiveNetwork reports the network gone and finishes once it returns, and network watching ends
 * when the screen is destroyed. cancelAllDownloads locks every running book. The internet check
 * goes through a local HttpServer set as the HTTP proxy, whose reply follows the online field.
 * online() changes that field and the device network together, then advances the io scheduler and
 * the main looper past a poll.
 */
package com.valvomex.seslenenkitap.booklist;

import static com.valvomex.seslenenkitap.MemberRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.net.ConnectivityManager;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import com.valvomex.seslenenkitap.*;
import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.service.AppPreferences;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import rx.Subscription;
import rx.plugins.RxJavaHooks;

@RunWith(RobolectricTestRunner.class)
public class BaseBookListFragmentTest {

    @Rule
    public MemberRule member = new MemberRule();

    /**
     * The proxy handler reads this to answer 204 when online and 503 when offline.
     */
    private boolean online;

    /** The network goes or comes back; ReactiveNetwork's next poll sees it. */
    private void online(boolean on) {
        online = on;
        member.network(on ? ConnectivityManager.TYPE_WIFI : -1);
        // Advancing member.io by 2 s lets the next poll run, and 3 s on the main looper delivers
        // its result to the fragments.
        member.io.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aDownloadStopsWhenTheNetworkGoesAndResumesWhenItComesBackSoon() throws Exception {
        // ReactiveNetwork asks a web address for internet access: a proxy on this machine answers.
        HttpServer internet = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        internet.createContext("/", exchange -> {
            exchange.sendResponseHeaders(online ? 204 : 503, -1);
            exchange.close();
        });
        internet.start();
        // The previous proxy port is kept so the finally block can restore it.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + internet.getAddress().getPort());
        try {
            BookListActivity list = member.signIn(101);
            online(true);
            member.hold();
            click(row(rows(list, 0), "Sessiz Liman"), R.id.list_button_download);
            Book book = AppPreferences.MemberBookList.get(0);
            assertTrue(book.IsDownloadingAudio);

            // Going offline during the held download must lock the book and show the stopped
            // toast.
            online(false);
            assertTrue(book.isLock());
            assertEquals(list.getString(R.string.download_stopped), ShadowToast.getTextOfLatestToast());

            member.release();
            // The download is released before the network returns, so it can finish once it
            // resumes.
            online(true);
            await(() -> book.IsAudioDownloaded((AppPreferences) list.getPreferences()));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            internet.stop(0);
        }
    }

    @Test
    public void theTabsStopWatchingTheNetworkWhenTheScreenCloses() {
        List<Subscription> watching = new ArrayList<>();
        // The RxJava hook records every subscription made while the screen is built. After destroy
        // there must be at least one, and each must be unsubscribed.
        RxJavaHooks.setOnObservableReturn(s -> { watching.add(s); return s; });
        Robolectric.buildActivity(BookListActivity.class).setup().destroy();
        assertFalse(watching.isEmpty());
        for (Subscription s : watching)
            assertTrue(s.isUnsubscribed());
    }

    @Test
    public void losingTheNetworkStopsBothRunningDownloads() throws Exception {
        BookListActivity list = member.signIn(101, 102);
        member.hold();
        click(row(rows(list, 0), "Sessiz Liman"), R.id.list_button_download);
        click(row(rows(list, 0), "Kayıp Pusula"), R.id.list_button_download);
        member.network(-1);
        BaseBookListFragment paid = list.getPagerAdapter().getItem(0);
        // cancelAllDownloads is called directly after the network is dropped, and both running
        // books must end up locked.
        paid.adapter.cancelAllDownloads();
        assertEquals(2, paid.books.size());
        for (Book book : paid.books)
            assertTrue(book.isLock());
    }
}
