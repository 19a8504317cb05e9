/*
 * Backs a RecyclerView list of books in one of two layouts: a store mode with prices, sample
 * playback and a buy button, and a library mode with size, download, stop, remove and play
 * controls. One click handler reads the holder stored in the tapped view's tag and branches on the
 * view id to purchase, sample, playback, deletion or download. Downloads are DownloadFileTask
 * objects held in three static lists shared by every adapter instance: active (at most two
 * running), queued (at most three waiting) and paused. The adapter passes itself to each task as
 * its DownloadCallback, and those callbacks update each Book's queued, downloading and progress
 * fields, then promote the next queued task. A nested Filter builds the visible list from the full
 * list by matching name, author or narrator.
 */
package com.valvomex.seslenenkitap.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import app.ActivityLauncher;
import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker;
import app.services.PermissionRequester;
import app.services.PermissionResultListener;
import app.services.ServiceHost;
import app.dialog.Action;
import app.dialog.AlertDialogs;
import app.download.ChapterSource;
import app.download.DownloadCallback;
import app.download.DownloadFileTask;
import audio.player.AudioFocus;
import audio.player.PlaybackState;

import com.github.pwittchen.reactivenetwork.library.Connectivity;
import com.valvomex.seslenenkitap.AddedAddressActivity;
import com.valvomex.seslenenkitap.AudioNotification;
import com.valvomex.seslenenkitap.BookListActivity;
import com.valvomex.seslenenkitap.DetailActivity;
import com.valvomex.seslenenkitap.LoginActivity;
import com.valvomex.seslenenkitap.PaymentOptionsActivity;
import com.valvomex.seslenenkitap.PlayerActivity;
import com.valvomex.seslenenkitap.R;
import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.dto.Chapter;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.view.MyCustomImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Serves as list adapter, click listener for every row control, download callback,
 * permission-result listener and filter source. The constructor casts the context to ServiceHost,
 * PermissionRequester and Activity, so it must be all three.
 */
public final class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> implements View.OnClickListener, DownloadCallback, PermissionResultListener, Filterable {

    private static final String TAG = BookListAdapter.class.getSimpleName();
    private static Locale turkishLocale = new Locale("tr", "TR");

    private final Context context;
    /**
     * Holds every book given to the adapter. The filter reads it, and visibleBooks is rebuilt from
     * it.
     */
    private final List<Book> allBooks = new ArrayList<>();
    /**
     * The rows actually shown. Every position passed to getItem, onBindViewHolder and the download
     * callbacks indexes this list, not allBooks.
     */
    private final List<Book> visibleBooks = new ArrayList<>();
    private final boolean isStoreMode;
    private final Filter filter = new BookFilter();
    private AppPreferences preferences;
    /**
     * Holds the book across the permission round trip, because the result comes back later through
     * onPermissionResult without the book.
     */
    private Book pendingDownloadBook;
    private PermissionRequester callback;
    private RecyclerView recyclerView;
    /**
     * Static, so download tasks outlive any one adapter. A task is in at most one list at a time:
     * active while it runs, queued while it waits for a free slot, and paused after a drop in
     * connectivity or cancelAllDownloads.
     */
    private static final List<DownloadFileTask> queuedTasks = new ArrayList<>();
    private static final List<DownloadFileTask> activeTasks = new ArrayList<>();
    private static final List<DownloadFileTask> pausedTasks = new ArrayList<>();

    /**
     * Sample playback state is static and shared by all rows. samplePlayingBook is non-null only
     * from a successful prepareAsync until completion or a switch to another book.
     */
    public static Book samplePlayingBook = null;
    /**
     * Only meaningful while samplePlayingBook is set. When true, tapping the same book's sample
     * button resumes playback instead of pausing it.
     */
    public static boolean samplePaused = false;
    /**
     * Created lazily on the first sample tap, then reset and reused for every later sample.
     */
    public static MediaPlayer samplePlayer = null;

    public BookListAdapter(Context context, List<Book> books, boolean isStoreMode) {
        this.context = context;
        this.isStoreMode = isStoreMode;
        if (books != null) {
            allBooks.addAll(books);
            visibleBooks.addAll(books);
        }
        // Preferences come from the host. A context that is not a ServiceHost fails here with
        // ClassCastException.
        preferences = (AppPreferences) ((ServiceHost) context).getPreferences();
        callback = (PermissionRequester) context;
    }

    @Override
    public Filter getFilter() {

        return filter;
    }

    /**
     * Returns null for any position outside the visible list, including -1 (NO_POSITION) from
     * getAdapterPosition, so callers only need a null check.
     */
    public Book getItem(int position) {
        return visibleBooks != null && !visibleBooks.isEmpty() && position >= 0 && position < visibleBooks.size() ? visibleBooks.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return visibleBooks != null ? visibleBooks.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        Book book = getItem(position);
        // A position with no book falls back to id 1.
        return book != null ? book.getBookId() : 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // BookViewHolder puts itself in the tag of every clickable view, which is how a click
        // finds its row.
        BookViewHolder holder = (BookViewHolder) v.getTag();
        if (holder == null) {
            return;
        }
        // While a layout pass is pending, getAdapterPosition can return -1. getItem then yields
        // null and the click is ignored.
        final int position = holder.getAdapterPosition();
        final Book book = getItem(position);
        if (book == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.list_button_play_screen:
                // Sets the static playing book and saves its id before PlayerActivity starts, so
                // the player screen can find the book.
                BookListActivity.resumedFromTab = true;
                AppPreferences.PlayingBook = book;
                preferences.SavePlayingBookId(AppPreferences.PlayingBook.getId());
                ActivityLauncher.launch((Activity) context, PlayerActivity.class, null, false, ActivityLauncher.Transition.NONE);
                break;
            case R.id.list_button_remove:
                AlertDialogs.showMessage(context, context.getString(R.string.list_message_remove),
                        new Action() {
                            @Override
                            public void Do() {
                                // Stops and releases the shared player first, whatever book it
                                // holds, so no chapter file is still in use when it is deleted.
                                if (PlayerActivity.player != null) {
                                    PlayerActivity.player.Stop();
                                    PlayerActivity.player.cleanup();
                                    PlayerActivity.player = null;
                                    AudioFocus.StopAudioFocus();
                                }
                                // Removes the playback notification that goes with the stopped
                                // player.
                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancel(AudioNotification.notificationId);
                                // Deletes each chapter file at audio dir + chapter id + ".ses",
                                // the same path startDownload gives each chapter source. Files
                                // that do not exist are skipped.
                                for (Chapter chapter : book.getChapters()) {
                                    String audioPath = preferences.GetAudioDir() + chapter.getId() + ".ses";
                                    File audio = new File(audioPath);
                                    if (audio.exists()) {
                                        audio.delete();
                                    }
                                }
                                // Rebinds every row so that the changed download state of this
                                // book is redrawn.
                                notifyDataSetChanged();
                            }
                        });
                break;
            case R.id.list_button_download:
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The book is remembered because the permission result arrives later in
                    // onPermissionResult. That call passes -1 as the position.
                    pendingDownloadBook = book;
                    callback.requestPermission(this);
                } else {
                    // With permission already granted, the real adapter position is passed on, so
                    // progress updates can refresh just this row.
                    startDownloadWithCheck(book, holder.getAdapterPosition());
                }
                break;
            case R.id.list_button_stop:
                // A queued book has no running task, so it is only taken out of the queue. An
                // active download goes through cancelDownload, which also hands its slot to the
                // next queued task.
                if (book.isQueued()) {
                    cancelQueuedDownload(book, position);
                } else {
                    cancelDownload(book, position);
                }
                break;
            case R.id.list_button_buy:

                // A purchase needs a loaded member book list and a non-empty user email. Without
                // either, the tap goes to login instead.
                if (AppPreferences.MemberBookList != null && AppPreferences.CurrentUserEmail != null && !AppPreferences.CurrentUserEmail.isEmpty()) {
                    boolean isBookBought = false;
                    // Matches on getId(), not getBookId(). One match is enough to treat the book
                    // as already bought.
                    for (Book i : AppPreferences.MemberBookList) {
                        if (i.getId().equals(book.getId())) {
                            isBookBought = true;
                            break;
                        }
                    }
                    if (!isBookBought) {
                        // Reloads login info from local storage before the purchase screens read
                        // the static member fields below.
                        preferences.ReadLoginInfoFromLocal();

                        Bundle bundle = new Bundle();
                        bundle.putString("bookId", book.getBookId().toString());
                        bundle.putString("bookName", book.getName());
                        bundle.putString("bookAuthor", book.getAuthor());
                        // Turns the display price into a number. For example "12,50 TL" becomes
                        // "12,50 ", then "12.50 ", and parseDouble ignores the trailing space and
                        // gives 12.5.
                        bundle.putDouble("bookPrice", Double.parseDouble(book.getPriceAsText().replace("TL", "").replace(",", ".")));
                        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                        AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
                        eventBuilder.setName("Purchase");
                        eventBuilder.setAction("Initiated");
                        eventBuilder.setLabel(book.getName());
                        eventBuilder.setParams(bundle);
                        analyticsManager.onPurchase(eventBuilder.build());
                        // HaveAddress picks the next screen: payment options when an address
                        // exists, otherwise address entry. Both get the member id and the
                        // serialized Book, and both set shopOnly.
                        if (AppPreferences.HaveAddress) {
                            Intent intent = null;
                            intent = new Intent(context, PaymentOptionsActivity.class);
                            Bundle i = new Bundle();
                            i.putString("MemberId", Integer.toString(AppPreferences.CurrentUserMemberId));
                            i.putSerializable("BOOK", book);
                            intent.putExtras(i);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                            BookListActivity.shopOnly = true;
                        } else if (!AppPreferences.HaveAddress) {
                            Intent intent = null;
                            intent = new Intent(context, AddedAddressActivity.class);
                            Bundle i = new Bundle();
                            i.putString("MemberId", Integer.toString(AppPreferences.CurrentUserMemberId));
                            i.putSerializable("BOOK", book);
                            intent.putExtras(i);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                            BookListActivity.shopOnly = true;
                        }
                    } else {
                        AlertDialogs.showLongToast(context, context.getResources().getString(R.string.buyBookAgain));
                    }

                } else {
                    // Not logged in: the book key and id are stored in BookListActivity's pending
                    // fields, and the extra "fromPurchase" goes to LoginActivity.
                    BookListActivity.loginPending = true;
                    BookListActivity.pendingText = book.getBookKey();
                    BookListActivity.pendingValue = book.getId();
                    ActivityLauncher.launch((Activity) context, LoginActivity.class, new Serializable[]{"fromPurchase"}, false, ActivityLauncher.Transition.NONE);
                }
                break;
            case R.id.list_book_cover:
                BookListActivity.resumedFromTab = true;
                ActivityLauncher.launch((Activity) context, DetailActivity.class, new Serializable[]{book}, false, ActivityLauncher.Transition.NONE);
                break;
            case R.id.list_product_2:
                // This area only gets a listener in library mode (see BookViewHolder), so this is
                // a second guard.
                if (isStoreMode) {
                    return;
                }
                // A downloaded book opens the player the same way the play button does. Otherwise
                // the tap follows the same permission and download path as the download button.
                if (book.IsAudioDownloaded(preferences)) {
                    AppPreferences.PlayingBook = book;
                    preferences.SavePlayingBookId(AppPreferences.PlayingBook.getId());
                    ActivityLauncher.launch((Activity) context, PlayerActivity.class, null, false, ActivityLauncher.Transition.NONE);
                } else {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        pendingDownloadBook = book;
                        callback.requestPermission(this);
                    } else {
                        startDownloadWithCheck(book, holder.getAdapterPosition());
                    }
                }
                break;
            case R.id.list_button_sample:
                // Tapping another book's sample (or any sample when none is playing) loads that
                // book's URL. Tapping the current book's sample toggles pause and resume.
                if (book != samplePlayingBook) {
                    // The old book is cleared before loading starts, so a failed load leaves no
                    // book marked as playing.
                    samplePlayingBook = null;
                    samplePaused = false;
                    if (samplePlayer == null) {
                        samplePlayer = new MediaPlayer();
                        // On completion the book is cleared and all rows rebound, so its icon goes
                        // back to play, and a "Completed" sample event is sent.
                        samplePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (samplePlayingBook != null) {
                                    String completedBookName = samplePlayingBook.getName();
                                    samplePlayingBook = null;
                                    notifyDataSetChanged();
                                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                                    AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
                                    eventBuilder.setName("Sample");
                                    eventBuilder.setAction("Completed");
                                    eventBuilder.setLabel(completedBookName);
                                    analyticsManager.onSample(eventBuilder.build());
                                }
                            }
                        });
                    }
                    // reset returns the player to idle, which setDataSource requires after earlier
                    // playback or preparation.
                    samplePlayer.reset();
                    // A book with a null or empty sample URL leaves the player reset and
                    // samplePlayingBook null. The rebind below then shows no pause icon.
                    if (book.getSampleURL() != null && !book.getSampleURL().equals("")) {
                        try {
                            samplePlayer.setDataSource(context, Uri.parse(book.getSampleURL()));
                            samplePlayer.prepareAsync();
                            // Set only after setDataSource and prepareAsync both succeed. On any
                            // caught exception the book stays unmarked and no "Started" event is
                            // sent.
                            samplePlayingBook = book;
                            AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                            AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
                            eventBuilder.setName("Sample");
                            eventBuilder.setAction("Started");
                            eventBuilder.setLabel(book.getName());
                            analyticsManager.onSample(eventBuilder.build());
                        } catch (IllegalArgumentException | SecurityException | IOException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // prepareAsync returns before the stream is ready, so playback starts from
                        // this callback once preparation finishes.
                        samplePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Start the media player
                                mp.start();
                            }
                        });

                    }
                } else {
                    if (samplePlayer != null) {

                        // Same book again: the pause flag decides whether this tap resumes or
                        // pauses. Either way an analytics event records it.
                        if (samplePaused) {
                            samplePlayer.start();
                            samplePaused = false;
                            AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                            AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
                            eventBuilder.setName("Sample");
                            eventBuilder.setAction("Started");
                            eventBuilder.setLabel(book.getName());
                            analyticsManager.onSample(eventBuilder.build());
                        } else {
                            samplePlayer.pause();
                            samplePaused = true;
                            // The icon changes at once. The full rebind below then draws the same
                            // play icon from samplePaused.
                            holder.sampleButton.setImageResource(R.drawable.button_sample_play);
                            AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                            AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
                            eventBuilder.setName("Sample");
                            eventBuilder.setAction("Stopped");
                            eventBuilder.setLabel(book.getName());
                            analyticsManager.onSample(eventBuilder.build());
                        }
                    }
                }

                // Rebinds every row because onBindViewHolder picks each row's sample icon by
                // comparing its name with samplePlayingBook.
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Checks run in this order: storage space, connectivity, whether the book is already
     * downloading, then a confirmation dialog on mobile data. Any failed check returns without
     * creating a task.
     */
    private void startDownloadWithCheck(Book book, int adapterPosition) {

        Log.i("downloading_info", "Book size:" + book.getTotalSizeAsMB());
        int totalDownloadingSize = calculateDownloadingSizeMB();
        // The space needed counts downloads already under way. For example, a 300 MB book while
        // 200 MB of other books download needs 500 MB, so with 450 MB free a toast is shown and
        // nothing starts.
        int totalRequiredSize = book.getTotalSizeAsMB() + totalDownloadingSize;
        int availableMB = getAvailableStorageMB();
        if (totalRequiredSize > availableMB) {
            Toast.makeText(context, "Cihazınızda yeterli saklama alanı olmadığından indirme başlatılamıyor. Lütfen yer açtıktan sonra yeniden deneyiniz", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean hasInternetConnection = false;
        boolean isOnMobileNetwork = false;
        // Uses the ReactiveNetwork Connectivity snapshot. A null or unavailable result counts as
        // offline.
        Connectivity connectivity = Connectivity.create(context);
        if (connectivity != null && connectivity.isAvailable()) {
            hasInternetConnection = true;
            if (connectivity.getType() == ConnectivityManager.TYPE_MOBILE) {
                isOnMobileNetwork = true;
            }
        } else {
            Log.e(TAG, "No connection");
        }

        if (!hasInternetConnection) {
            AlertDialogs.showLongToast(context, context.getString(R.string.no_internet_connection));
            return;
        }
        // A book already marked as downloading is not started a second time. Queued books have
        // this flag set to false, so they pass this check; startDownload does the same check.
        if (book.IsDownloadingAudio != null && book.IsDownloadingAudio) {
            return;
        }

        // On mobile data the download starts only from the dialog's action. Dismissing the dialog
        // starts nothing.
        if (isOnMobileNetwork) {
            AlertDialogs.showMessage(context, context.getResources().getString(R.string.mobile_network_download), new Action() {
                @Override
                public void Do() {

                    // start the download
                    startDownload(book, adapterPosition);

                    setupAnalytics(book, "Download", "Started");


                }
            });
        } else {
            // start the download
            startDownload(book, adapterPosition);

            setupAnalytics(book, "Download", "Started");


        }
    }

    /**
     * The progress value is left alone because a queued book never started. No slot is freed, so
     * no queued task is promoted.
     */
    private void cancelQueuedDownload(final Book book, final int position) {
        book.setQueued(false);
        book.IsDownloadingAudio = null;
        removeQueuedTask(book);
        notifyItemChanged(position);
        AlertDialogs.showLongToast(context, context.getString(R.string.download_stopped));
    }

    /**
     * Resets progress and flags, cancels the running task and removes it from the active list,
     * then fills the freed slot from the queue.
     */
    private void cancelDownload(final Book book, final int position) {
        book.setDownloadProgress(0);
        book.setQueued(false);
        book.IsDownloadingAudio = null;
        removeActiveTask(book);
        notifyItemChanged(position);
        AlertDialogs.showLongToast(context, context.getString(R.string.download_stopped));
        this.startNextQueuedTask();
    }

    /**
     * Cancels active tasks and drops them from the active list. Queued tasks are cancelled and
     * moved to pausedTasks, so resumePendingDownloads can start fresh copies later. Book flags are
     * not reset here.
     */
    public void cancelAllDownloads() {
        if (!activeTasks.isEmpty() || !queuedTasks.isEmpty()) {
            AlertDialogs.showLongToast(context, context.getString(R.string.download_stopped));
            if (!(activeTasks == null || activeTasks.isEmpty())) {
                try {
                    // cancelDownload's onPositionChanged takes each task out of activeTasks (into
                    // pausedTasks when offline), so the walk goes over a copy.
                    Iterator<DownloadFileTask> iterator = new ArrayList<>(activeTasks).iterator();
                    while (iterator.hasNext()) {
                        DownloadFileTask currentItem = iterator.next();
                        if (currentItem != null) {
                            currentItem.cancelDownload();
                            // Removed again in case the cancel callback left the task in the list.
                            // remove is a no-op if it is already gone.
                            activeTasks.remove(currentItem);
                        }
                    }

                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }
            if (!(queuedTasks == null || queuedTasks.isEmpty())) {
                // Removing through the iterator itself lets the queue shrink during the walk
                // without a ConcurrentModificationException.
                Iterator<DownloadFileTask> iterator = queuedTasks.iterator();
                while (iterator.hasNext()) {
                    DownloadFileTask currentItem = iterator.next();
                    if (currentItem != null) {
                        currentItem.cancelDownload();
                        iterator.remove();
                        pausedTasks.add(currentItem);
                    }
                }
            }
            notifyDataSetChanged();
        }

    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout follows the mode. BookViewHolder null-checks the views that only one of the
        // layouts has.
        View view = LayoutInflater.from(context).inflate(isStoreMode ? R.layout.list_item_book_store : R.layout.list_item_book,
                parent, false);
        BookViewHolder holder = new BookViewHolder(view, isStoreMode, this);
        // The root view carries the holder too, the same as each clickable child.
        view.setTag(holder);
        return holder;
    }

    /**
     * Replaces both lists with the new books. The filter is not applied again, so visibleBooks
     * shows every book until the next filter run.
     */
    public void setBooks(List<Book> books) {

        // A null list leaves the current contents as they are.
        if (books == null) {
            return;
        }
        allBooks.clear();
        visibleBooks.clear();
        allBooks.addAll(books);
        visibleBooks.addAll(books);

        // Gives each active and queued task the new list through updateBook. Paused tasks are not
        // given it.
        for (DownloadFileTask activeTask : activeTasks) {
            if (activeTask != null) {
                activeTask.updateBook(books);
            }
        }
        for (DownloadFileTask queuedTask : queuedTasks) {
            if (queuedTask != null) {
                queuedTask.updateBook(books);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the first active task with the same book id, cancels it if it is still running, and
     * removes it. Returning right after the removal keeps the for-each loop from going on over a
     * changed list.
     */
    private void removeActiveTask(Book book) {
        if (book != null && !activeTasks.isEmpty()) {
            for (DownloadFileTask task : activeTasks) {
                if (task.getBookId() == book.getBookId()) {
                    if (task.isRunning()) {
                        task.cancelDownload();
                    }
                    activeTasks.remove(task);
                    return;
                }
            }
        }
    }

    /**
     * Unlocks every visible book. When online, it starts fresh copies of the paused tasks: up to
     * two active, then up to three queued. Paused tasks left over once both limits are reached are
     * dropped, and the paused list is emptied even when offline.
     */
    public void resumePendingDownloads() {
        for (Book book : visibleBooks) {
            book.setLock(false);
        }

        if (!pausedTasks.isEmpty()) {
            Connectivity connectivity = Connectivity.create(context);
            if (connectivity.isAvailable()) {
                AlertDialogs.showLongToast(context, "İndirme işlemi yeniden başlatılıyor..");
                for (DownloadFileTask task : pausedTasks) {
                    if (activeTasks.size() < 2) {
                        // An AsyncTask can run only once, so a paused task is copied before it
                        // runs again.
                        DownloadFileTask newTask = DownloadFileTask.copyTask(task);
                        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        activeTasks.add(newTask);
                    } else if (queuedTasks.size() < 3) {
                        DownloadFileTask newTask = DownloadFileTask.copyTask(task);
                        queuedTasks.add(newTask);
                    }
                }

            }
        }
        pausedTasks.clear();
        notifyDataSetChanged();
    }

    /**
     * Same lookup as removeActiveTask, but over the queue. Only the first matching task is
     * removed.
     */
    private void removeQueuedTask(Book book) {
        if (book != null && !queuedTasks.isEmpty()) {
            for (DownloadFileTask task : queuedTasks) {
                if (task.getBookId() == book.getBookId()) {
                    if (task.isRunning()) {
                        task.cancelDownload();
                    }
                    queuedTasks.remove(task);
                    return;
                }
            }
        }
    }

    /**
     * In library mode both lists are sorted again after a change (the store order is kept as is).
     * The list then scrolls to the changed book's new position, if the book is still visible.
     */
    private void refreshListAfterChange(Book changedBook) {
        if (changedBook != null) {
            if (!this.isStoreMode) {
                Book.sort(context, allBooks);
                Book.sort(context, visibleBooks);
            }
            notifyDataSetChanged();
            if (recyclerView != null && visibleBooks != null && !visibleBooks.isEmpty()) {
                int position = visibleBooks.indexOf(changedBook);
                if (position >= 0 && position < visibleBooks.size()) {
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        }
    }

    /**
     * Called after the permission dialog. The grant results are not read; the download check runs
     * again for the saved book with position -1.
     */
    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("requestPermission", "receivedPermission RequestCode: " + requestCode + " Permission: " + permissions);
        // Position -1 makes updateDownloadProgress refresh the whole list instead of one row,
        // because no row index is known here.
        startDownloadWithCheck(pendingDownloadBook, -1);
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {

        // A stale position gives null, and the row is left as it was.
        Book book = getItem(position);

        if (book == null) {
            return;
        }

        holder.titleView.setText(book.getName());
        holder.authorView.setText(book.getAuthor());
        holder.narratorView.setText(book.getNarrator());

        if (!isStoreMode) {
            // Library mode reuses the price field to show the download size in MB.
            holder.priceView.setText(book.getTotalSizeAsMB() + " MB");
        } else {
            // A discounted book shows the old price struck through next to the current price.
            // Without a discount both extra fields are hidden.
            if (book.getIsDiscounted() != null && book.getIsDiscounted()) {
                holder.listPriceView.setText(book.getBeforeDiscountPriceAsText());
                holder.listPriceView.setPaintFlags(holder.listPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.listPriceView.setVisibility(View.VISIBLE);
                holder.discountedPriceView.setVisibility(View.VISIBLE);
            } else {
                holder.listPriceView.setVisibility(View.GONE);
                holder.discountedPriceView.setVisibility(View.GONE);
            }
            holder.priceView.setText(book.getPriceAsText());
            holder.discountedPriceView.setText(book.getPriceAsText());
            // The sample button is shown only for books with a non-empty sample URL. Without one
            // it stays INVISIBLE, which keeps its space in the layout.
            if ((book.getSampleURL() != null) && !book.getSampleURL().equals("")) {
                if (samplePlayingBook != null) {
                    // The playing book is matched by trimmed name, ignoring case, not by id. Only
                    // that row shows a pause icon, and only while the sample is not paused.
                    if (samplePlayingBook.getName().trim().toLowerCase().equalsIgnoreCase(book.getName().trim().toLowerCase())) {
                        if (!samplePaused) {
                            holder.sampleButton.setImageResource(R.drawable.button_sample_pause);
                        } else {
                            holder.sampleButton.setImageResource(R.drawable.button_sample_play);
                        }
                    } else {
                        holder.sampleButton.setImageResource(R.drawable.button_sample_play);
                    }
                } else {
                    holder.sampleButton.setImageResource(R.drawable.button_sample_play);
                }
                holder.sampleButton.setVisibility(View.VISIBLE);
            } else {
                holder.sampleButton.setImageResource(R.drawable.button_sample_play);
                holder.sampleButton.setVisibility(View.INVISIBLE);
            }
        }
        holder.durationView.setText(book.getTotalDurationAsHourText());
        // The cover view is given the row position through its own setter.
        holder.coverView.setPostion(position);
        try {
            // Picasso loads the cover in the background and shows the default cover until the
            // image arrives.
            Picasso.get()
                    .load(book.getListImageURL())
                    .placeholder(R.drawable.default_book_cover_list)
                    .into(holder.coverView);
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }

        if (!isStoreMode) {
            // A downloaded book is drawn in orange with the play controls, and any other book in
            // blue with the download controls. Locked books keep the button layout, which is set
            // further down.
            if (book.IsAudioDownloaded(preferences)) {
                if (!book.isLock()) {
                    holder.buttonLayout.setVisibility(View.GONE);
                    holder.playLayout.setVisibility(View.VISIBLE);
                }
                holder.cornerLeftLayout.setBackgroundResource(R.drawable.back_tile_orange);

                holder.titleView.setTextColor(context.getResources().getColor((R.color.Orange)));
                holder.authorView.setTextColor(context.getResources().getColor((R.color.Orange)));
                holder.narratorView.setTextColor(context.getResources().getColor((R.color.Orange)));
                holder.narratorLabel.setTextColor(context.getResources().getColor((R.color.Orange)));
                holder.durationView.setTextColor(context.getResources().getColor((R.color.Orange)));
                holder.durationLabel.setTextColor(context.getResources().getColor((R.color.Orange)));
                holder.priceView.setTextColor(context.getResources().getColor((R.color.Orange)));
                holder.priceLabel.setTextColor(context.getResources().getColor((R.color.Orange)));
            } else {
                if (!book.isLock()) {
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                    holder.playLayout.setVisibility(View.GONE);
                }
                holder.cornerLeftLayout.setBackgroundResource(R.drawable.back_tile_blue);

                holder.titleView.setTextColor(context.getResources().getColor((R.color.Blue)));
                holder.authorView.setTextColor(context.getResources().getColor((R.color.Blue)));
                holder.narratorView.setTextColor(context.getResources().getColor((R.color.Blue)));
                holder.narratorLabel.setTextColor(context.getResources().getColor((R.color.Blue)));
                holder.durationView.setTextColor(context.getResources().getColor((R.color.Blue)));
                holder.durationLabel.setTextColor(context.getResources().getColor((R.color.Blue)));
                holder.priceView.setTextColor(context.getResources().getColor((R.color.Blue)));
                holder.priceLabel.setTextColor(context.getResources().getColor((R.color.Blue)));
            }

            // Download controls for unlocked rows. Queued shows stop and an empty ring; not
            // started shows the download button; downloading with progress 0–99 shows stop and the
            // percentage. Every other case, such as flag false at 100 after onBookComplete, shows
            // the play controls.
            if (!book.isLock()) {
                if (book.IsDownloadingAudio == null || book.isQueued()) {
                    if (book.isQueued()) {
                        holder.stopButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setVisibility(View.INVISIBLE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setValue(0.0f);
                    } else {
                        holder.stopButton.setVisibility(View.INVISIBLE);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.INVISIBLE);
                    }
                } else if (book.IsDownloadingAudio && book.getDownloadProgress() < 100 && book.getDownloadProgress() >= 0) {
                    holder.stopButton.setVisibility(View.VISIBLE);
                    holder.downloadButton.setVisibility(View.INVISIBLE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText(String.format(Locale.getDefault(), "%d", book.getDownloadProgress()));
                    holder.progressView.setValue(book.getDownloadProgress());
                } else {
                    holder.buttonLayout.setVisibility(View.GONE);
                    holder.playLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.playLayout.setVisibility(View.GONE);
                holder.stopButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setValue(book.getDownloadProgress());
            }
            // The playing icon appears only while the shared player is in the Playing state and
            // its playlist id matches this book's id.
            if (PlayerActivity.player != null && PlayerActivity.player.getCurrentState() == PlaybackState.Playing && PlayerActivity.player.getPlayList().getId().equals(book.getId())) {
                holder.playScreenButton.setImageResource(R.drawable.icon_playing);
            } else {
                holder.playScreenButton.setImageResource(R.drawable.button_play_screen);
            }


        }
    }


    /**
     * Does nothing for a null book, a book without chapters, or one already downloading. Each
     * chapter maps to a source whose target path is audio dir + chapter id + ".ses".
     */
    private void startDownload(Book book, int adapterPosition) {
        if (book == null || book.getChapters() == null || book.getChapters().isEmpty() || (book.IsDownloadingAudio != null && book.IsDownloadingAudio)) {
            return;
        }

        List<ChapterSource> chapterSources = new ArrayList<>();
        for (Chapter chapter : book.getChapters()) {
            chapterSources.add(new ChapterSource(chapter.getDownloadURL(), preferences.GetAudioDir() + chapter.getId() + ".ses"));
        }

        if (chapterSources.isEmpty()) {
            return;
        }
        // Two downloads run at once; up to three more wait in the queue.
        DownloadFileTask task = new DownloadFileTask(context, this, chapterSources, book, adapterPosition);
        // With fewer than two running, the task starts at once on the thread pool, so both can
        // download in parallel.
        if (activeTasks.size() < 2) {
            activeTasks.add(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AlertDialogs.showLongToast(context, context.getString(R.string.download_started));
        } else if (queuedTasks != null && queuedTasks.size() < 3) {
            // Queued books are flagged, and IsDownloadingAudio is set to false.
            // calculateDownloadingSizeMB then leaves them out, and onBindViewHolder shows the
            // queued state.
            book.setQueued(true);
            book.IsDownloadingAudio = false;
            notifyItemChanged(adapterPosition);
            queuedTasks.add(task);
        } else {
            // With two running and three waiting, the new task is discarded and only a toast is
            // shown.
            AlertDialogs.showLongToast(context, context.getString(R.string.download_limit_exceed));
        }
    }

    /**
     * Starts the oldest waiting task (index 0, first in first out), and only while fewer than two
     * are active.
     */
    private void startNextQueuedTask() {
        if (queuedTasks != null && !queuedTasks.isEmpty() && activeTasks.size() < 2) {
            DownloadFileTask task = queuedTasks.remove(0);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            activeTasks.add(task);
        }
    }

    /**
     * Sends a download event named by the category, with the value as action and the book name as
     * label.
     */
    private void setupAnalytics(Book book, String eventCategory, String eventValue) {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
        eventBuilder.setName(eventCategory);
        eventBuilder.setAction(eventValue);
        eventBuilder.setLabel(book.getName());
        analyticsManager.onDownload(eventBuilder.build());

    }

    /**
     * Returns free space on the data partition in whole MB. For example, a 4096-byte block size
     * with 262144 free blocks gives 1073741824 / 1048576 = 1024 MB.
     */
    private int getAvailableStorageMB() {
        long availableMegaBytes = 0;

        try {

            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());

            long blockSize, availableBlocks;
            // The long getters exist from API 18. Older releases fall back to the int versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            availableMegaBytes = (blockSize * availableBlocks) / 1048576;
            Log.i("downloading_info", "Total mb device:" + availableMegaBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reports 0 MB. startDownloadWithCheck then refuses every book whose size
            // is above zero.
            return 0;
        }
        return (int) availableMegaBytes;
    }

    /**
     * Adds up the sizes of visible books flagged as downloading. Queued books have the flag false
     * and are not counted, and neither are books hidden by the filter.
     */
    private int calculateDownloadingSizeMB() {
        int fileSizeMega = 0;

        for (Book book : visibleBooks) {
            if (book.IsDownloadingAudio != null && book.IsDownloadingAudio) {
                fileSizeMega += book.getTotalSizeAsMB();
            }
        }
        Log.i("downloading_info", "Total downloading size:" + fileSizeMega);
        return fileSizeMega;
    }

    /**
     * Undoes a filter by copying every non-null book back into the visible list.
     */
    public void resetFilteredList() {
        visibleBooks.clear();
        for (Book book : allBooks) {
            if (book != null) {
                visibleBooks.add(book);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Resets the download fields of every visible book and empties all three task lists. The tasks
     * are removed from the lists without cancelDownload being called on them.
     */
    public void clearAllDownloadState() {
        for (Book book : visibleBooks) {
            book.setLock(false);
            book.IsDownloadingAudio = null;
            book.setDownloadProgress(0);
            book.setQueued(false);

        }
        activeTasks.clear();
        pausedTasks.clear();
        queuedTasks.clear();
        notifyDataSetChanged();
    }

    /**
     * Sent when a task actually begins: the book leaves the queued state and binds as downloading
     * with a progress ring.
     */
    @Override
    public void onDownloadStart(Book book) {
        if (book != null) {
            book.setQueued(false);
            book.IsDownloadingAudio = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Drops the first active task with a matching book id. Returning right away avoids going on
     * with a changed list.
     */
    @Override
    public void onDownloadCancelled(Book book) {
        if (!(activeTasks == null || activeTasks.isEmpty())) {
            for (DownloadFileTask task : activeTasks) {
                if (task.getBookId() == book.getBookId()) {
                    activeTasks.remove(task);
                    return;
                }
            }
        }
    }

    @Override
    public void onChapterStarted(Book book, int adapterPosition, ChapterSource chapterFile, long totalSize) {

    }

    /**
     * Every chunk of progress goes to updateDownloadProgress, which keeps the stored percentage
     * from going down.
     */
    @Override
    public void onChapterDownloading(Book book, ChapterSource currentFile, long downloadedSize, long totalSize, int adapterPosition) {
        updateDownloadProgress(book, downloadedSize, adapterPosition);
    }

    /**
     * On a chapter failure the task is dropped and its slot handed to the next queued task. The
     * book's flags are not reset here.
     */
    @Override
    public void onChapterError(Book book, int adapterPosition, ChapterSource errorFile, Exception error) {
        removeActiveTask(book);
        // The failed task's slot goes to the head of the queue.
        startNextQueuedTask();
        // Analytics gets the book id and name. If building that event throws, for example on a
        // null book id, a shorter event carrying only the exception message is sent.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("BookId", book.getBookId().toString());
            bundle.putString("BookName", book.getName());
            AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
            AnalyticsTracker.EventData.EventDataBuilder eventBuilder = new AnalyticsTracker.EventData.EventDataBuilder();
            eventBuilder.setName("Download");
            eventBuilder.setAction("Download failed");
            eventBuilder.setLabel(String.format("Book Download Interrupted. BookId: %s, Message:%s", book.getBookId().toString(), error.getMessage()));
            eventBuilder.setParams(bundle);
            analyticsManager.onConfigure(eventBuilder.build());
        } catch (Exception e) {
            AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
            AnalyticsTracker.EventData.EventDataBuilder eventBuilder = new AnalyticsTracker.EventData.EventDataBuilder();
            eventBuilder.setName("Download");
            eventBuilder.setAction("Download failed");
            eventBuilder.setLabel(String.format("Book Download Interrupted. Message:%s", e.getMessage()));
            analyticsManager.onConfigure(eventBuilder.build());
        }
    }

    /**
     * Removes the book's task from the active list. It goes into pausedTasks when there is no
     * connectivity or the network is not CONNECTED, so resumePendingDownloads can restart it.
     * Breaking right after the removal avoids going on with a changed list.
     */
    @Override
    public void onPositionChanged(Book book, int adapterPosition) {
        if (!(activeTasks == null || activeTasks.isEmpty())) {
            Connectivity connectivity = Connectivity.create(context);

            for (DownloadFileTask task : activeTasks) {
                if (task.getBookId() == book.getBookId()) {
                    activeTasks.remove(task);
                    if (connectivity.isAvailable()) {
                        NetworkInfo.State state = connectivity.getState();
                        if (!(state == NetworkInfo.State.CONNECTED)) {
                            pausedTasks.add(task);
                        }
                    } else {
                        pausedTasks.add(task);
                    }
                    break;
                }
            }
        }
        // Refreshes only a row that exists. A -1 position or one past the end skips the refresh.
        if (visibleBooks != null && !visibleBooks.isEmpty() && adapterPosition >= 0 && adapterPosition < visibleBooks.size()) {
            notifyItemChanged(adapterPosition);
        }
    }

    /**
     * The flags are set before refreshListAfterChange, so the sort and rebind already see the
     * finished state. After that the task is removed and its slot handed to the queue.
     */
    @Override
    public void onBookComplete(Book book) {
        AlertDialogs.showLongToast(context, context.getString(R.string.download_completed));
        book.setQueued(false);
        book.IsDownloadingAudio = false;
        book.setDownloadProgress(100);
        setupAnalytics(book, "Download", "Completed");
        refreshListAfterChange(book);
        removeActiveTask(book);
        this.startNextQueuedTask();
    }

    @Override
    public void onChapterFinished(Book book, int adapterPosition, ChapterSource chapterFile, boolean shouldComplete, long totalSize) {

    }

    @Override
    public void onDownloadResume(Book book) {

    }

    /**
     * Ignores books not marked as downloading and sizes of zero or less. Otherwise it turns bytes
     * into a whole percentage: 50,000,000 of 200,000,000 bytes gives 25.
     */
    private void updateDownloadProgress(Book book, long downloadedSize, int adapterPosition) {
        if (book == null || book.IsDownloadingAudio == null || !book.IsDownloadingAudio) {
            return;
        }

        long totalSize = book.getTotalSizeAsByte().intValue();
        if (totalSize <= 0) {
            return;
        }

        float percentage = (downloadedSize * 100.0f) / totalSize;
        int progress = (int) percentage;
        // Values over 100, or below what is already stored, are dropped so the ring never moves
        // backwards. For example, a stored 40 followed by a reported 38 keeps 40.
        if (progress > 100 || progress < book.getDownloadProgress()) {
            return;
        }

        book.setDownloadProgress(progress);
        // An unknown position, such as the -1 from onPermissionResult, falls back to refreshing
        // the whole list.
        if (adapterPosition >= 0 && adapterPosition < visibleBooks.size()) {
            notifyItemChanged(adapterPosition);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread, so
     * visibleBooks only changes on the main thread.
     */
    private final class BookFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Book> filteredList = new ArrayList<>();

            // An empty or null query returns the whole list, nulls included. A non-empty query
            // skips null books.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allBooks);
            } else {
                // The query and each field are lowercased with the Turkish locale, so a query
                // typed in capitals matches lowercase text under Turkish rules.
                String pattern = constraint.toString().toLowerCase(turkishLocale);
                for (Book book : allBooks) {
                    if (book == null) {
                        continue;
                    }

                    if (book.getName().toLowerCase(turkishLocale).contains(pattern) ||
                            book.getAuthor().toLowerCase(turkishLocale).contains(pattern) ||
                            book.getNarrator().toLowerCase(turkishLocale).contains(pattern)) {
                        filteredList.add(book);
                    }
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the new result only when one exists, but notifies either way.
            if (results != null && results.values != null) {
                visibleBooks.clear();
                visibleBooks.addAll((ArrayList<Book>) results.values);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Finds every row view once. Views that only one layout has are null-checked before use; the
     * cover is not, so it must exist in both layouts. Each clickable view gets the shared listener
     * and this holder as its tag, which onClick reads back.
     */
    static final class BookViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView narratorLabel;
        TextView narratorView;
        TextView durationLabel;
        TextView durationView;
        TextView priceLabel;
        TextView priceView;
        ImageView playScreenButton;
        ImageView downloadButton;
        ImageView removeButton;
        ImageView stopButton;
        CircleProgressView progressView;
        LinearLayout playLayout;
        RelativeLayout buttonLayout;
        ImageView buyButton;
        ImageView sampleButton;
        TextView listPriceView;
        TextView discountedPriceView;
        MyCustomImageView coverView;
        RelativeLayout productLayout;
        RelativeLayout cornerLeftLayout;

        public BookViewHolder(View itemView, boolean isStoreMode, View.OnClickListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.list_book_title);
            authorView = itemView.findViewById(R.id.list_book_author);
            narratorLabel = itemView.findViewById(R.id.list_book_narrator);
            narratorView = itemView.findViewById(R.id.list_book_narrator_value);
            durationLabel = itemView.findViewById(R.id.list_book_duration);
            durationView = itemView.findViewById(R.id.list_book_duration_value);
            priceLabel = itemView.findViewById(R.id.list_book_price);
            priceView = itemView.findViewById(R.id.list_book_price_value);
            playScreenButton = itemView.findViewById(R.id.list_button_play_screen);
            removeButton = itemView.findViewById(R.id.list_button_remove);
            downloadButton = itemView.findViewById(R.id.list_button_download);
            stopButton = itemView.findViewById(R.id.list_button_stop);
            progressView = itemView.findViewById(R.id.progressView);
            playLayout = itemView.findViewById(R.id.list_book_button_layout_play);
            buttonLayout = itemView.findViewById(R.id.list_book_button_layout);
            buyButton = itemView.findViewById(R.id.list_button_buy);
            sampleButton = itemView.findViewById(R.id.list_button_sample);
            listPriceView = itemView.findViewById(R.id.list_book_list_price_value);
            discountedPriceView = itemView.findViewById(R.id.list_book_list_price_value_discounted);
            coverView = itemView.findViewById(R.id.list_book_cover);
            cornerLeftLayout= itemView.findViewById(R.id.list_book_corner_left);
            coverView.setOnClickListener(listener);
            coverView.setTag(this);
            if (!isStoreMode) {
                // The tappable product area exists only in the library layout. In store mode the
                // field stays null.
                productLayout = itemView.findViewById(R.id.list_product_2);
                if (productLayout != null) {
                    productLayout.setOnClickListener(listener);
                    productLayout.setTag(this);
                }
            }
            if (playScreenButton != null) {
                playScreenButton.setOnClickListener(listener);
                playScreenButton.setTag(this);
            }
            if (removeButton != null) {
                removeButton.setOnClickListener(listener);
                removeButton.setTag(this);
            }
            if (downloadButton != null) {
                downloadButton.setOnClickListener(listener);
                downloadButton.setTag(this);
            }
            if (stopButton != null) {
                stopButton.setOnClickListener(listener);
                stopButton.setTag(this);
            }
            if (buyButton != null) {
                buyButton.setOnClickListener(listener);
                buyButton.setTag(this);
            }
            if (sampleButton != null) {
                sampleButton.setOnClickListener(listener);
                sampleButton.setTag(this);
            }
            // The row root carries the holder as well, like the clickable children.
            itemView.setTag(this);
        }
    }

}
