/*
 * Shared base for the book-list tabs. onCreateView reads the saved login and book data when
 * AppPreferences.MemberBookList is still null, takes the subclass's list from loadBooks, and binds
 * it to a RecyclerView through a BookListAdapter, with a swipe-to-refresh whose onRefresh each
 * subclass supplies. onViewCreated subscribes to network and internet connectivity, and
 * onDestroyView ends both subscriptions, so the two calls must come in pairs. Internet changes go
 * to onInternetStateChanged, which uses lastCheckTime and three pending flags to post delayed
 * runnables that cancel, resume or clear adapter downloads. filterBooks, setBooks and selectTab
 * let callers and sibling tabs change what the adapter shows.
 */
package com.valvomex.seslenenkitap.booklist;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.pwittchen.reactivenetwork.library.Connectivity;
import com.github.pwittchen.reactivenetwork.library.ConnectivityPredicate;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;
import com.valvomex.seslenenkitap.BookListActivity;
import com.valvomex.seslenenkitap.R;
import com.valvomex.seslenenkitap.adapter.BookListAdapter;
import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.service.SeslenenKitapService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.services.ServiceHost;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class BaseBookListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected AppPreferences preferences;

    private RecyclerView recyclerView;
    protected BookListAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    protected List<Book> books;
    private TextView emptyTextView;
    private SwipeRefreshLayout refreshLayout;
    private Subscription networkSubscription, internetSubscription;

    public BaseBookListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_list, container, false);
        // The hosting context must implement ServiceHost, or this cast fails. The preferences
        // object is kept for subclasses, which use it in their service callbacks and sort
        // comparators.
        preferences = (AppPreferences) ((ServiceHost) getContext()).getPreferences();
        // A service is built here from the context alone, and the instance is not kept.
        new SeslenenKitapService(getContext());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.books_recview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);

        // Login info and the book list are read from local storage only when the shared member
        // list has never been filled, so that loadBooks below has data after a cold start.
        if (AppPreferences.MemberBookList == null) {
            preferences.ReadLoginInfoFromLocal();
            preferences.ReadBookListFromLocal();
        }

        emptyTextView = rootView.findViewById(R.id.list_nobook_text);
        books = loadBooks();
        adapter = new BookListAdapter(getContext(), books, shouldHideEmptyText());
        recyclerView.setAdapter(adapter);
        // The empty-list message shows only when the list is null or empty and the subclass does
        // not ask to hide it; NewBooksFragment always hides it.
        if ((books != null && !books.isEmpty()) || shouldHideEmptyText()){
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.main_refresh);
        refreshLayout.setColorSchemeResources(R.color.Blue);
        refreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    public void refreshList() {
        if (null != adapter) adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Each pending flag is set when its runnable is posted and cleared when it runs, so repeated
     * connectivity events within the three-second delay post nothing more.
     */
    private boolean reloadPending = false, restorePending = false;
    private boolean clearPending = false;
    /**
     * Time of the last disconnect or cancel, in milliseconds. It starts at 0, so the first
     * connected event counts as a long gap and takes the clear branch.
     */
    private long lastCheckTime;
    private final Runnable reloadRunnable = new Runnable() {
        public void run() {
            // The cancel is skipped when no adapter exists. lastCheckTime is moved to the cancel
            // time, so the next reconnect measures its gap from here.
            if (reloadPending && null != adapter) {
                lastCheckTime = System.currentTimeMillis();
                adapter.cancelAllDownloads();
                reloadPending = false;
            }
        }
    };

    private final Runnable restoreRunnable = new Runnable() {
        public void run() {
            if (restorePending && null != adapter) {
                adapter.resumePendingDownloads();
                restorePending = false;
            }
        }
    };

    /**
     * Posted on a reconnect after a long gap; it resets every download state the adapter holds.
     */
    private final Runnable clearRunnable = new Runnable() {
        public void run() {
            adapter.clearAllDownloadState();
            clearPending = false;
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Network state changes are observed here without any action taken on them. Both
        // observations end in onDestroyView.
        networkSubscription = ReactiveNetwork.observeNetworkConnectivity(getContext())
                .subscribeOn(Schedulers.io())
                .filter(ConnectivityPredicate.hasState(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTING))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Connectivity>() {
                    @Override
                    public void call(Connectivity connectivity) {
                    }
                });


        // Only internet reachability drives download handling. The callback runs on the main
        // thread, so the Handlers created in onInternetStateChanged bind to the main looper.
        internetSubscription = ReactiveNetwork.observeInternetConnectivity().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isConnected) {
                        onInternetStateChanged(isConnected);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Both subscriptions are set in onViewCreated; ending them here stops callbacks into a
        // fragment whose views are gone.
        networkSubscription.unsubscribe();
        internetSubscription.unsubscribe();
        super.onDestroyView();
    }

    public final void filterBooks(String queryString) {
        if (null != adapter) {
            // An empty query restores the full list instead of filtering by an empty string.
            if (TextUtils.isEmpty(queryString)) {
                adapter.resetFilteredList();
            } else adapter.getFilter().filter(queryString);
        }
    }

    /*Set books for displaying*/
    public void setBooks(List<Book> newBooks) {
        // Before onCreateView the adapter is null and only the field changes, and onCreateView
        // then replaces the field with loadBooks.
        books = newBooks;
        if (null != adapter) {
            adapter.setBooks(books);
        }
    }

    /* Reloads the books of the fragment at the given tab position */
    protected final void selectTab(int tabPosition) {
        // Negative positions, positions past the pager's count and hosts that are not
        // BookListActivity are ignored. The chosen fragment rebuilds its list from its own
        // loadBooks, so it reflects the current AppPreferences data.
        if (tabPosition >= 0) {
            if (getActivity() instanceof BookListActivity) {
                final BookListActivity mainTabs = (BookListActivity) getActivity();
                final BookListActivity.BookListPagerAdapter tabAdapter = mainTabs.getPagerAdapter();
                if (null != tabAdapter && tabPosition < tabAdapter.getCount()) {
                    final BaseBookListFragment fragment = tabAdapter.getItem(tabPosition);
                    if (null != fragment) fragment.setBooks(fragment.loadBooks());
                }
            }
        }
    }

    /* Schedules restoring, clearing or cancelling of downloads after a connectivity change */
    private void onInternetStateChanged(Boolean connected) {
        String message;

        if (connected != null && connected == Boolean.TRUE) {
            // Reconnect: a gap under 100 whole seconds since lastCheckTime resumes pending
            // downloads, and a longer gap clears download state. Example: a disconnect at 0 s and
            // a reconnect at 45 s give 45 < 100, so restoreRunnable runs 3 s later; a reconnect at
            // 150 s takes the clear branch. toSeconds truncates, so 99.9 s counts as 99.
            long timeElapsed = System.currentTimeMillis() - lastCheckTime;
            if ((int) TimeUnit.MILLISECONDS.toSeconds(timeElapsed) < 100 && !restorePending) {
                restorePending = true;
                new Handler().postDelayed(restoreRunnable, 3000);
                message = "Downloads will be restored";
            } else {
                if (!clearPending) {
                    clearPending = true;
                    new Handler().postDelayed(clearRunnable, 3000);
                }
                message = "İnternete erişim var";
            }
        } else {
            // Disconnect: the gap is measured from the previous check before lastCheckTime moves
            // to now. Two disconnects 5 s apart schedule no cancel, while one 20 s after the last
            // check posts reloadRunnable, which cancels all downloads 3 s later.
            long timeElapsed = System.currentTimeMillis() - lastCheckTime;
            lastCheckTime = System.currentTimeMillis();
            if ((int) TimeUnit.MILLISECONDS.toSeconds(timeElapsed) > 10 && !reloadPending) {
                reloadPending = true;
                new Handler().postDelayed(reloadRunnable, 3000);
            }
            message = "İnternet bağlantınız yok. Lütfen bağlantınızı kontrol edip tekrar deneyiniz";
        }

        // The message is only logged and is never shown to the user.
        Log.i("BaseBookListFragment", "onInternetObserved() : " + message);
    }

    /*get book list implemented individually for free, paid and new book lists*/
    public abstract List<Book> loadBooks();

    public boolean shouldHideEmptyText() {
        /** if true, no message on empty recview is displayed **/
        return false;
    }

    public abstract String getTitle();

    public final void stopRefreshing() {
        // The change goes onto the calling thread's message queue instead of taking effect at
        // once; subclasses call this from service callbacks and from the early exits of onRefresh.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
