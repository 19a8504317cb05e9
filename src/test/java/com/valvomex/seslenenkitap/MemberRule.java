package com.valvomex.seslenenkitap;

import static org.robolectric.Shadows.*;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.*;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.valvomex.seslenenkitap.adapter.BookListAdapter;
import com.valvomex.seslenenkitap.dto.ServiceRegisterResult;
import com.valvomex.seslenenkitap.service.*;
import com.valvomex.stub.WebService;
import com.valvomex.utility.service.*;
import java.util.*;
import java.util.function.Consumer;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * Test helper: the stand-in with billing paid (test code only); a member registered through the
 * app's service, signed in as LoginActivity stores a login, the book list opened from the launcher.
 * Wi-Fi, storage permission, 1 GB free; ReactiveNetwork polls on a test scheduler.
 */
public class MemberRule extends WebServiceRule {

    public final Application app = RuntimeEnvironment.getApplication();
    public final TestScheduler io = new TestScheduler();
    private final List<Runnable> held = new ArrayList<>();
    public String email;

    @Override
    protected WebService create(int port) throws java.io.IOException {
        return new WebService(port) {
            @Override
            protected boolean isPaid(String method, Map<String, String> request) {
                return true;
            }
        };
    }

    @Override
    protected void before() throws java.io.IOException {
        super.before();
        // The app's statics outlive a test in Robolectric's class loader.
        AppPreferences.MemberBookList = null;
        BookListActivity.selectedTab = -1;
        BookListActivity.shopOnly = BookListActivity.loginPending = false;
        BookListAdapter.samplePlayingBook = null;
        BookListAdapter.samplePlayer = null;
        PlayerActivity.player = null;
        for (String tasks : new String[]{"activeTasks", "queuedTasks", "pausedTasks"})
            ((List<?>) ReflectionHelpers.getStaticField(BookListAdapter.class, tasks)).clear();
        RxJavaHooks.setOnIOScheduler(s -> io);
        network(ConnectivityManager.TYPE_WIFI);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        ServiceCommunicationMgr.ServiceBaseURL = app.getString(R.string.ServiceBaseURL);
    }

    @Override
    protected void after() {
        RxJavaHooks.reset();
        super.after();
    }

    /** The active network: a ConnectivityManager type, or -1 for none. */
    public void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** AsyncTasks started from now on wait until release(). */
    public void hold() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    public void release() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
    }

    /** Calls the stand-in through the app's service and returns the reply. */
    public DTOBase call(String method, Consumer<SeslenenKitapService> request) throws Exception {
        Map<String, DTOBase> replies = new HashMap<>();
        request.accept(new SeslenenKitapService(app, (m, result, ok) -> replies.put(m, result)));
        await(() -> replies.containsKey(method));
        return replies.get(method);
    }

    /** Registers a member who buys the books, stores the login and opens the book list from the launcher. */
    public BookListActivity signIn(int... paidBooks) throws Exception {
        email = "uye" + System.nanoTime() + "@example.com";
        ServiceRegisterResult member = (ServiceRegisterResult) call("Register", s -> s.Register("Deniz Deneme", email, "sifre12", "", false));
        for (int book : paidBooks)
            buy(member.getMemberId(), book);
        new AppPreferences(app).SaveLoginInfoToLocal(email, "sifre12", member.getMemberSecurityKey(), member.getMemberId(), false);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(BookListActivity.class, next[0]).setup().get();
    }

    public void buy(int memberId, int book) throws Exception {
        call("ShopByMoneyTransfer", s -> s.ShopByMoneyTransfer("" + memberId, "" + book, "3", "1", "1"));
    }

    /** The list of a tab: 0 my books, 1 free. */
    public static RecyclerView rows(BookListActivity list, int tab) {
        return list.getPagerAdapter().getItem(tab).getView().findViewById(R.id.books_recview);
    }

    /** The laid-out row of the book with this title. */
    public static View row(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(text(row, R.id.list_book_title)))
                return row;
        }
        throw new AssertionError("no row " + title);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
