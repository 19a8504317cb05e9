/*
 * Drives the audiobook playback screen for one book. onResume finds the book through the static
 * AppPreferences, reuses or creates the static AudioPlayer, fills the chapter and bookmark lists
 * and, on the first launch only, restores the last saved position. While a track plays, a Handler
 * runnable polls the player every 500 ms to move the seek bar, and it saves progress on every
 * fifth tick. PlayerListener callbacks swap the play and pause buttons and store the position
 * whenever playback stops or pauses. A sleep timer, chosen by moving focus onto panel items,
 * either pauses after a delay or pauses at the end of the track. The static fields player,
 * staticPreferences and the sleep flags are shared with the static save and bookmark methods and
 * outlive any single activity.
 */
package com.valvomex.seslenenkitap;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.common.core.ImageLoader;
import app.TimeFormatter;
import audio.player.AudioFocus;
import audio.player.AudioPlayer;
import audio.player.PlaybackState;
import audio.player.PlayerListener;
import audio.player.Track;

import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker.AnalyticsEvent;
import app.dialog.Action;
import app.dialog.AlertDialogs;

import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.dto.Bookmark;
import com.valvomex.seslenenkitap.dto.Chapter;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.service.SesAudioPlayerMP;
import com.valvomex.utility.service.DTOBase;

public final class PlayerActivity
        extends BaseActivity
        implements View.OnClickListener, PlayerListener, SeekBar.OnSeekBarChangeListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener
{

    /**
     * Read by the static addBookmarkAtPosition and saveCurrentPositionAsync as well as by the
     * instance code. The update and sleep runnables use it without a null check and rely on their
     * try blocks to catch the failure.
     */
    public static AudioPlayer player;
    /**
     * Set once by onResume from AppPreferences.PlayingBook and kept across later resumes.
     */
    Book book;
    ImageView coverImage;
    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView forward30Button;
    private ImageView back30Button;

    private LinearLayout bookmarkPanel;
    private LinearLayout chapterPanel;
    private LinearLayout sleepTimerPanel;
    private SeekBar progressBar;

    private ListView chapterList;
    private ListView bookmarkList;
    private TextView chapterNameText;
    private TextView playedTimeText;
    private TextView remainingTimeText;

    public static AppPreferences staticPreferences;

    /**
     * Counts 500 ms ticks that happen during playback; saveProgress runs when it reaches 5, then
     * it restarts from 0.
     */
    public int mTick = 0;


    /**
     * Created while the activity is being built, so its runnable runs on the UI thread and may
     * update views.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself at the end whatever happened, so it keeps polling even while playback is
     * paused. Only removeCallbacks, from the seek handlers or startProgressUpdates, takes it off
     * the queue.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (player.getCurrentTrack() != null && player.getCurrentState() == PlaybackState.Playing)
                {
                    // Progress is measured in whole seconds, matching the max that onStateChanged
                    // and onSourceChanged set from the duration.
                    progressBar.setProgress((int) player.getPosition().getSeconds());
                    playedTimeText.setText(player.getPosition().toDisplayString());

                    mTick++;
                    // Example: five ticks of 500 ms each means saveProgress runs after about 2.5 s
                    // of playback. Ticks while paused are not counted, because this block only
                    // runs when the state is Playing.
                    if (mTick >= 5)
                    {
                        saveProgress();
                        mTick = 0;
                    }
                }
            } catch (Exception e)
            {
                // The exception is swallowed so the repost below still happens and polling
                // continues.
                e.printStackTrace();
            }
            handler.postDelayed(this, 500);
        }
    };

    /**
     * 0 means no timed sleep; onFocusChange sets it to 15, 30, 45 or 60. onClick reads it only to
     * put focus back on the matching item.
     */
    public static int sleepTimerMinutes = 0;
    /**
     * When true, onCompletion pauses instead of moving to the next track.
     */
    public static boolean sleepAtTrackEnd = false;

    /**
     * Set true by the pause button and false by togglePlayback.
     */
    public static Boolean pausedByUser = false;

    /**
     * A separate handler, so cancelling the sleep timer never removes the progress runnable.
     */
    private Handler sleephandler = new Handler();
    /**
     * One-shot: it does not repost itself. If playback is not running when it fires, nothing
     * changes, including sleepTimerMinutes.
     */
    private Runnable sleepRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (player.getCurrentState() == PlaybackState.Playing)
                {
                    Log.i("mediaplayer", "pause in Runnable");
                    player.Pause();

                    // Moving focus onto the remove item runs onFocusChange, which clears the timer
                    // state. The direct reset below covers the case where the focus request does
                    // nothing.
                    activity.findViewById(R.id.panel_sleep_timer_item_remove).requestFocus();
                    sleepTimerMinutes = 0;
                }
            } catch (Exception e)
            {
                // The failure is only logged and the timer is not scheduled again.
                Log.i("Player", "Sleep Time player pause exception");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Only wires up views and listeners here; the book, the player and the adapters are set up
        // in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        coverImage = findImageView(R.id.player_book_cover);

        // Every button goes to onClick, which tells them apart by view id.
        findImageView(R.id.player_button_close).setOnClickListener(this);
        playButton = findImageView(R.id.player_button_play);
        playButton.setOnClickListener(this);
        pauseButton = findImageView(R.id.player_button_pause);
        pauseButton.setOnClickListener(this);
        nextButton = findImageView(R.id.player_button_next);
        nextButton.setOnClickListener(this);
        previousButton = findImageView(R.id.player_button_previous);
        previousButton.setOnClickListener(this);
        forward30Button = findImageView(R.id.player_button_30_next);
        forward30Button.setOnClickListener(this);
        back30Button = findImageView(R.id.player_button_30_back);
        back30Button.setOnClickListener(this);

        bookmarkPanel = (LinearLayout) findViewById(R.id.panel_bookmark);
        findImageView(R.id.player_button_panel_bookmark).setOnClickListener(this);
        findViewById(R.id.player_button_add_bookmark).setOnClickListener(this);
        chapterPanel = (LinearLayout) findViewById(R.id.panel_chapter);
        findImageView(R.id.player_button_panel_chapters).setOnClickListener(this);
        sleepTimerPanel = (LinearLayout) findViewById(R.id.panel_sleep_timer);
        findImageView(R.id.player_button_panel_sleep_timer).setOnClickListener(this);
        progressBar = (SeekBar) findViewById(R.id.player_progress);
        progressBar.setOnSeekBarChangeListener(this);
        chapterNameText = findTextView(R.id.player_progress_text_chaptername);
        playedTimeText = findTextView(R.id.player_progress_text_played);
        remainingTimeText = findTextView(R.id.player_progress_text_tobeplayed);

        chapterList = (ListView) findViewById(R.id.list_chapter);
        chapterList.setOnItemClickListener(this);
        bookmarkList = (ListView) findViewById(R.id.list_bookmark);

        findViewById(R.id.panel_chapter_item_button_close).setOnClickListener(this);
        findViewById(R.id.panel_bookmark_item_button_close).setOnClickListener(this);
        findViewById(R.id.panel_sleep_timer_item_button_close).setOnClickListener(this);

        // Sleep timer items respond to gaining focus, not to clicks. Any requestFocus call in code
        // that lands on one of them therefore applies that choice too.
        findViewById(R.id.panel_sleep_timer_item_remove).setOnFocusChangeListener(this);
        findViewById(R.id.panel_sleep_timer_item_15min).setOnFocusChangeListener(this);
        findViewById(R.id.panel_sleep_timer_item_30min).setOnFocusChangeListener(this);
        findViewById(R.id.panel_sleep_timer_item_45min).setOnFocusChangeListener(this);
        findViewById(R.id.panel_sleep_timer_item_60min).setOnFocusChangeListener(this);
        findViewById(R.id.panel_sleep_timer_item_end).setOnFocusChangeListener(this);
    }

    private void createPlayer()
    {
        // The one place a player instance is built; onResume calls it only while the static player
        // is null.
        player = new SesAudioPlayerMP();
    }

    public void startProgressUpdates()
    {
        // A pending run is removed first, so each resume keeps one updater running.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 500);
    }

    // kontrol çubuğu kaydırıldığında durdur.
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Stops polling while the thumb is dragged, so the runnable cannot move the thumb back to
        // the playing position.
        handler.removeCallbacks(runnable);
    }

    // kontrol çubuğu bırakıldığında yeni pozisyonu ata.
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Without a player the updates stay stopped after the drag, because onStartTrackingTouch
        // already removed them.
        if (player != null)
        {
            handler.removeCallbacks(runnable);
            // The seek bar value is in seconds, so it is turned into a TimeFormatter before
            // seeking.
            player.setPosition(TimeFormatter.fromSeconds(seekBar.getProgress()));
            startProgressUpdates();
        }
    }

    /**
     * Play and pause swap visibility; INVISIBLE keeps their layout space. Every caller in this
     * class passes true for both the previous and next buttons.
     */
    void updateControls(boolean prevEnabled, boolean playVisible, boolean pauseVisible, boolean nextEnabled)
    {
        previousButton.setEnabled(prevEnabled);
        playButton.setVisibility(playVisible ? View.VISIBLE : View.INVISIBLE);
        pauseButton.setVisibility(pauseVisible ? View.VISIBLE : View.INVISIBLE);
        nextButton.setEnabled(nextEnabled);
    }

    @Override
    public void onStateChanged()
    {
        // States other than Playing, Stopped and Paused leave the controls unchanged.
        switch (player.getCurrentState())
        {
            case Playing:
                // The max is set again on play, so the seek bar matches the duration of the track
                // that is now playing.
                progressBar.setMax((int) player.getDuration().getSeconds());
                updateControls(true, false, true, true);
                break;
            case Stopped:
            case Paused:

                // On stop or pause, the track gets its position in seconds and the playlist gets
                // the track index. The whole book list is then written out through the instance
                // preferences.
                player.getCurrentTrack().setLastPosition((int) player.getPosition().getSeconds());
                player.getCurrentPlaylist().setLastPlayingTrackIndex(player.getCurrentTrackIndex());
                preferences.SaveBookListToLocal();

                updateControls(true, true, false, true);
                break;
        }
    }

    @Override
    public void onPlay()
    {
    }

    @Override
    public void onSourceChanged()
    {
        // Refreshes the duration, seek bar max, chapter name and cover for the newly loaded track.
        if (player.getCurrentTrack() != null)
        {
            remainingTimeText.setText(player.getDuration().toDisplayString());
            progressBar.setMax((int) player.getDuration().getSeconds());
            Track t = player.getCurrentTrack();
            if (t != null)
            {
                chapterNameText.setText(t.getName());

                // The book's player image is used when the track has no image URL of its own.
                if (t.getImageURL() != null)
                {
                    ImageLoader.load(coverImage, t.getImageURL());
                } else
                {
                    ImageLoader.load(coverImage, book.getPlayerImageURL());
                }
            }
        }
    }

    @Override
    public void onCompletion()
    {
        // The play button is shown first, whichever branch follows.
        updateControls(true, true, false, true);
        if (!sleepAtTrackEnd)
        {
            // With no end-of-track sleep set, playback moves straight on to the next track.
            player.NextTrack();
        } else
        {
            Log.i("mediaplayer", "OnTrackEnded");
            player.Pause();
            // The remove item is focused to show the timer as off; the flag is cleared here too,
            // as a hidden panel takes no focus. Only this one track end pauses instead of
            // advancing.
            activity.findViewById(R.id.panel_sleep_timer_item_remove).requestFocus();
            sleepAtTrackEnd = false;
        }
    }

    @Override
    public void onError()
    {
        // Errors are only logged; the buttons and seek bar are left as they were.
        Log.i("mediaplayer", "OnError");
    }

    @Override
    public void OnServiceResult(String command, DTOBase result, boolean isSuccess)
    {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    @Override
    public void onBufferingUpdate(int percent)
    {
    }

    @Override
    protected void onResume()
    {

        try
        {
            // A null static list means the member's data is not in memory, so login info and the
            // book list are read back from local storage before the book is looked up.
            if (AppPreferences.MemberBookList == null)
            {
                preferences.ReadLoginInfoFromLocal();
                preferences.ReadBookListFromLocal();
            }


            // Once found, the book is kept. Otherwise it comes from AppPreferences.PlayingBook,
            // which is looked up by the stored playing-book id when unset. If no id matches, book
            // stays null and the screen closes, as there is nothing to play.
            if (book == null)
            {
                if (AppPreferences.MemberBookList != null && AppPreferences.PlayingBook == null)
                {
                    // Matched against each book's getId; if the stored id matches nothing,
                    // PlayingBook stays null.
                    String id = preferences.GetPlayingBookId();

                    for (Book item : AppPreferences.MemberBookList)
                    {
                        if (item.getId().equals(id))
                        {
                            AppPreferences.PlayingBook = item;
                            break;
                        }
                    }
                }

                book = AppPreferences.PlayingBook;
            }
            if (book == null)
            {
                // super.onResume is still called before returning, as the Activity lifecycle
                // requires.
                finish();
                super.onResume();
                return;
            }

            // book_id is added only when getId is non-null; chapter_id is always sent empty.
            Bundle params = new Bundle();
            if (book != null && book.getId() != null)
                params.putString("book_id", book.getBookId().toString());
            params.putString("chapter_id", "");

            AnalyticsManager.getInstance().onPlay(new AnalyticsEvent.AnalyticsEventBuilder()
                    .setName("Play")
                    .setAction("Viewed")
                    .setLabel(book.getName())
                    .setParams(params)
                    .build());


            findTextView(R.id.player_book_title).setText(book.getName());
            findTextView(R.id.player_book_author).setText(book.getAuthor());

            // player is static, so it outlives this activity. It is created once, or again after
            // exitApp has set it to null. staticPreferences is the static copy that
            // addBookmarkAtPosition and SaveBookmarkTask write through.
            if (player == null)
            {
                createPlayer();
                staticPreferences = preferences;
            }
            // Called on every resume with this activity and its preferences, so a reused player is
            // bound to the current screen.
            player.InitializePlayer(activity, preferences);

            // Both adapters are rebuilt on each resume; the bookmarks are read from local storage
            // for this book's id.
            chapterList.setAdapter(new ChapterAdapter(activity, book.getChapters()));
            bookmarkList.setAdapter(new BookmarkAdapter(activity, preferences.ReadBookmarkListFromLocal(book.getBookId())));
            // The listener is attached before setPlayList, so any callbacks setPlayList raises
            // reach this activity.
            player.setPlayerListener(this);
            player.setPlayList(book);
            // Shows the player's current position at once rather than waiting up to 500 ms for the
            // first tick.
            progressBar.setProgress((int) player.getPosition().getSeconds());
            playedTimeText.setText(player.getPosition().toDisplayString());
            startProgressUpdates();

            // The restore runs once per launch, because the flag is cleared after this block.
            if (LaunchActivity.isFirstLaunch)
            {
                if (preferences.IsSaveLastPlayTimeExists())
                {
                    Bookmark bookmark = preferences.ReadLastPlayTimeFromLocal(book.getBookId());

                    if (bookmark != null)
                    {
                        // The stored bookmark is used only if its book id matches the book on
                        // screen.
                        if (bookmark.getBookId().equals(book.getBookId()))
                        {
                            // The saved chapter is opened at the saved second, and the labels and
                            // seek bar are filled from the bookmark directly.
                            openLastPlayedTrack(bookmark);
                            chapterNameText.setText(bookmark.getChapterName());

                            progressBar.setMax((int) player.getDuration().getSeconds());
                            progressBar.setProgress(bookmark.getTimeAsSecond());

                            remainingTimeText.setText(player.getDuration().toDisplayString());
                            // Seconds become milliseconds for the formatter; for example, 125 s
                            // becomes 125000 ms.
                            TimeFormatter tf = TimeFormatter.fromMilliseconds(bookmark.getTimeAsSecond() * 1000);
                            playedTimeText.setText(tf.toDisplayString());
                        }

                    } else
                    {
                        Log.i("Bookmark", "last play time bookmark is null");
                    }
                }

                LaunchActivity.isFirstLaunch = false;
            }

            // mevcut durumu güncelle
            if (player != null)
            {
                // If the player kept running while away from this screen, the pause button is
                // shown instead of play.
                if (player.getCurrentState() == PlaybackState.Playing)
                {

                    updateControls(true, false, true, true);
                }
            }
        } catch (Exception ex)
        {
            // Any failure is only printed, and super.onResume below still runs.
            ex.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void exitApp()
    {
        // The position is saved before Pause because saveCurrentPositionAsync only writes while
        // the state is Playing. After pause it would store nothing.
        if (player != null)
        {
            saveCurrentPositionAsync();
            player.Pause();
            player.cleanup();
            // Clearing the static player makes the next onResume create a new one.
            player = null;
            AudioFocus.StopAudioFocus();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The playback notification is cancelled even when there was no player.
        notificationManager.cancel(AudioNotification.notificationId);

        try
        {
            // Ends the whole process; finish is only reached if killing it throws.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e)
        {
            finish();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view)
    {
        // With no player every click is ignored, including the close button.
        if (player == null)
            return;

        switch (view.getId())
        {
            case R.id.player_button_close:
                // Only closes the screen; the static player keeps its state and may keep playing.
                this.finish();
                break;
            case R.id.player_button_30_back:
                player.Rewind();
                break;
            case R.id.player_button_30_next:
                player.FastForward();
                break;
            case R.id.player_button_play:
                // Playback needs WRITE_EXTERNAL_STORAGE. Without it the explanation dialog is
                // shown, and togglePlayback runs later from onPermissionGranted.
                if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    showPermissionDialog(null);
                else
                    togglePlayback();
                break;
            case R.id.player_button_pause:
                // The position is saved before pausing, because the save only writes while
                // playing. If not playing, the buttons are just brought back in line.
                if (PlaybackState.Playing == player.getCurrentState())
                {
                    saveCurrentPositionAsync();
                    Log.i("mediaplayer", "pause in button");
                    player.Pause();
                    pausedByUser = true;
                } else
                {
                    updateControls(true, true, false, true);
                }
                break;

            case R.id.player_button_next:
                player.NextTrack();
                break;
            case R.id.player_button_previous:
                player.PreviousTrack();
                break;
            case R.id.player_button_add_bookmark:
                // Returns null when there is no player or no current track; in that case nothing
                // is added or shown.
                Bookmark bookmark = addBookmarkAtPosition();
                if (bookmark != null)
                {
                    ((BookmarkAdapter) bookmarkList.getAdapter()).bookmarks.add(bookmark);
                    ((BookmarkAdapter) bookmarkList.getAdapter()).notifyDataSetChanged();
                    // The confirmation text goes through showErrorMessage.
                    showErrorMessage(getResources().getString(R.string.added_bookmark));
                }
                break;
            case R.id.player_button_panel_bookmark:
                // Opening one panel hides the other two. The animation is chosen before the
                // visibility flips: slide_down when the panel was hidden, slide_up when it was
                // shown.
                chapterPanel.setVisibility(View.GONE);
                sleepTimerPanel.setVisibility(View.GONE);
                bookmarkPanel.startAnimation(bookmarkPanel.getVisibility() == View.GONE ? AnimationUtils.loadAnimation(activity, R.anim.slide_down) : AnimationUtils.loadAnimation(activity, R.anim.slide_up));
                bookmarkPanel.setVisibility(bookmarkPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                if (bookmarkPanel.getVisibility() == View.VISIBLE)
                {
                    ((BookmarkAdapter) bookmarkList.getAdapter()).bookmarks = preferences.ReadBookmarkListFromLocal(book.getBookId());
                    ((BookmarkAdapter) bookmarkList.getAdapter()).notifyDataSetChanged();
                }
                break;
            case R.id.player_button_panel_chapters:
                bookmarkPanel.setVisibility(View.GONE);
                sleepTimerPanel.setVisibility(View.GONE);
                chapterPanel.startAnimation(chapterPanel.getVisibility() == View.GONE ? AnimationUtils.loadAnimation(activity, R.anim.slide_down) : AnimationUtils.loadAnimation(activity, R.anim.slide_up));
                chapterPanel.setVisibility(chapterPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

                // Marks the chapter that is currently playing; this expects the player to have a
                // current track.
                if (chapterList.getAdapter() != null)
                    ((ChapterAdapter) chapterList.getAdapter()).setSelectedChapterId(player.getCurrentTrack().getId());
                break;
            case R.id.player_button_panel_sleep_timer:
                bookmarkPanel.setVisibility(View.GONE);
                chapterPanel.setVisibility(View.GONE);
                sleepTimerPanel.startAnimation(sleepTimerPanel.getVisibility() == View.GONE ? AnimationUtils.loadAnimation(activity, R.anim.slide_down) : AnimationUtils.loadAnimation(activity, R.anim.slide_up));
                sleepTimerPanel.setVisibility(sleepTimerPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                // Focus goes back to the item that matches the current timer. If this moves focus,
                // onFocusChange runs again; for example, with 30 minutes set, the 30 minute
                // countdown restarts from now. With no timer set, nothing is focused.
                if (sleepAtTrackEnd)
                    findViewById(R.id.panel_sleep_timer_item_end).requestFocus();
                else
                {
                    switch (sleepTimerMinutes)
                    {
                        case 15:
                            findViewById(R.id.panel_sleep_timer_item_15min).requestFocus();
                            break;
                        case 30:
                            findViewById(R.id.panel_sleep_timer_item_30min).requestFocus();
                            break;
                        case 45:
                            findViewById(R.id.panel_sleep_timer_item_45min).requestFocus();
                            break;
                        case 60:
                            findViewById(R.id.panel_sleep_timer_item_60min).requestFocus();
                            break;
                    }

                }
                break;

            // The three close buttons only hide their panel; playback and timer state are
            // untouched.
            case R.id.panel_chapter_item_button_close:
                chapterPanel.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up));
                chapterPanel.setVisibility(View.GONE);
                break;
            case R.id.panel_bookmark_item_button_close:
                bookmarkPanel.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up));
                bookmarkPanel.setVisibility(View.GONE);
                break;

            case R.id.panel_sleep_timer_item_button_close:
                sleepTimerPanel.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up));
                sleepTimerPanel.setVisibility(View.GONE);
                break;
        }
    }

    protected void requestStoragePermission()
    {
        // Request code 202 is the one onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]
        {
                WRITE_EXTERNAL_STORAGE
        }, 202);
    }

    private void showPermissionDialog(AlertDialog.Builder builder)
    {
        // onRequestPermissionsResult passes in a builder; otherwise a new one is made, using the
        // dialog style on Lollipop and above.
        if (builder == null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder = new AlertDialog.Builder(this, R.style.DefaultDialog);
            else
                builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(R.string.permission_WRITE_EXTERNAL_STORAGE_Title);
        builder.setMessage(R.string.permission_WRITE_EXTERNAL_STORAGE);
        builder.setPositiveButton(R.string.permission_WRITE_EXTERNAL_STORAGE_Button, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                requestStoragePermission();
            }
        });
        // Cannot be cancelled, so the only way out is the button that asks for the permission
        // again.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 202:
            {
                // Empty results, which come back when the request was interrupted, are treated the
                // same as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    Log.d("requestPemission", "(((((((((( NOT Accepted )))))))))");
                    AlertDialog.Builder builder;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                        builder = new AlertDialog.Builder(this, R.style.DefaultDialog);
                    else
                        builder = new AlertDialog.Builder(this);

                    // True only on API 23 and above when no rationale is to be shown. For example,
                    // on API 23 with rationale false, this gives !(false || false), which is true,
                    // and the dialog sends the user to settings.
                    final boolean neverAskPermission = !(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE));

                    if (neverAskPermission)
                    {
                        builder.setTitle(R.string.permission_WRITE_EXTERNAL_STORAGE_Never_Title);
                        builder.setMessage(R.string.permission_WRITE_EXTERNAL_STORAGE_Never);
                        builder.setPositiveButton(R.string.permission_WRITE_EXTERNAL_STORAGE_Never_Button, (dialog, which) ->
                        {
                            // Opens this app's details page in system settings, where the
                            // permission can be turned on by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else
                        showPermissionDialog(builder);
                } else
                {
                    Log.d("requestPemission", "(((((((((( Accepted )))))))))");
                    onPermissionGranted(requestCode, permissions, grantResults);
                }
            }
            break;
        }
    }

    public void onPermissionGranted(int requestCode, String[] permissions, int[] grantResults)
    {
        // The arguments are only logged; being granted always leads to togglePlayback.
        Log.d("requestPemission", "receivedPermission RequestCode: " + requestCode + " Permission: " + permissions);
        togglePlayback();
    }

    @Override
    public void onBackPressed()
    {
        // The notification stays while a book is playing; it is removed only when leaving without
        // playback.
        if (player != null && player.getCurrentState() != PlaybackState.Playing)
        {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(AudioNotification.notificationId);
        }

        // Writes nothing unless playback is running.
        saveCurrentPositionAsync();

        super.onBackPressed();
    }

    private void togglePlayback()
    {
        // onClick already returns early when there is no player, so the null branch is reached
        // from onPermissionGranted.
        if (player != null)
        {
            if (PlaybackState.Playing != player.getCurrentState())
            {
                // Play is requested only when not already playing, and that clears pausedByUser.
                // When already playing, only the buttons are updated.
                player.Play();
                pausedByUser = false;
            }
            else
            {
                updateControls(true, false, true, true);
            }
        } else
        {
            Log.i("Playing Book", "media is null");
            showPlaybackErrorDialog();
        }
    }

    public void showPlaybackErrorDialog()
    {
        // If the user confirms, exitApp saves, releases the player and ends the process.
        AlertDialogs.showMessage(this, "Kitabınız çalınamıyor. Uygulamayı kapatıp açmanız sorunu giderebilir. Şimdi ugulamayı kapatmak istiyor musunuz?", new Action()
        {
            @Override
            public void Do()
            {
                exitApp();
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean b)
    {
        // Only gaining focus counts; losing focus to another item is ignored.
        if (!b) return;

        switch (view.getId())
        {
            case R.id.panel_sleep_timer_item_remove:
                // Clears both sleep modes and cancels any pending timed pause.
                sleepAtTrackEnd = false;
                sleepTimerMinutes = 0;
                sleephandler.removeCallbacks(sleepRunnable);
                break;
            case R.id.panel_sleep_timer_item_15min:
            case R.id.panel_sleep_timer_item_30min:
            case R.id.panel_sleep_timer_item_45min:
            case R.id.panel_sleep_timer_item_60min:
                sleepAtTrackEnd = false;
                // Each item maps to its minutes; for example, 45 gives 45 * 60 * 1000 = 2,700,000
                // ms before sleepRunnable fires.
                int i = 0;

                switch (view.getId())
                {
                    case R.id.panel_sleep_timer_item_15min:
                        i = 15;
                        break;
                    case R.id.panel_sleep_timer_item_30min:
                        i = 30;
                        break;
                    case R.id.panel_sleep_timer_item_45min:
                        i = 45;
                        break;
                    case R.id.panel_sleep_timer_item_60min:
                        i = 60;
                        break;
                }

                sleepTimerMinutes = i;
                // a newly chosen duration replaces any timer already running
                sleephandler.removeCallbacks(sleepRunnable);
                sleephandler.postDelayed(sleepRunnable, i * 60 * 1000);
                break;
            case R.id.panel_sleep_timer_item_end:
                // The end-of-track mode replaces a timed one; onCompletion does the pause.
                sleepAtTrackEnd = true;
                sleephandler.removeCallbacks(sleepRunnable);
                break;
        }
    }

    public void openLastPlayedTrack(Bookmark bookmark)
    {

        if (bookmark != null)
        {
            // Uses OpenLastTrackById, while playBookmark uses OpenTrackById.
            player.OpenLastTrackById(bookmark.getChapterId(), bookmark.getTimeAsSecond());
        }
    }

    /**
     * Static, so a pending task holds no reference to the activity. It writes through the static
     * staticPreferences.
     */
    private static class SaveBookmarkTask extends AsyncTask<Void, Void, String>
    {


        /**
         * The last-play-time entry written in the background.
         */
        private Bookmark bookmark;

        public SaveBookmarkTask(Bookmark bookmark)
        {
            this.bookmark = bookmark;
        }


        @Override
        protected String doInBackground(Void... params)
        {
            // Runs on a background thread and writes through the static preferences, not an
            // activity field.
            staticPreferences.SaveLastPlayTime(bookmark);
            return "Done";
        }

        @Override
        protected void onPostExecute(String string)
        {
            super.onPostExecute(string);


        }
    }

    /**
     * Static, so it can be called without an activity, but it needs player and staticPreferences. The
     * book id is parsed from the playlist id, so a non-numeric id throws NumberFormatException to
     * the caller.
     */
    public static Bookmark addBookmarkAtPosition()
    {
        // Stays null when there is no player or no current track, and callers check for that.
        Bookmark bookmark = null;
        if (player != null)
        {
            Track track = player.getCurrentTrack();
            if (track != null)
            {
                bookmark = new Bookmark();
                bookmark.setBookId(Integer.parseInt(player.getPlayList().getId()));
                bookmark.setChapterId(track.getId());
                bookmark.setChapterName(track.getName());

                // The date string is day.month.year. The month is zero-based, so 1 is added and it
                // is padded to two digits; the day is not padded. For example, day 5 with month
                // index 2 gives "5.03." followed by the year.
                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();

                String curMonth = "" + (today.month + 1);
                if (curMonth.length() == 1)
                    curMonth = "0" + curMonth;
                bookmark.setCreateDateAsString(today.monthDay + "." + curMonth + "." + today.year);

                bookmark.setTimeAsSecond((int) player.getPosition().getSeconds());
                bookmark.setTimeAsString(player.getPosition().toDisplayString());

                // The bookmark is added to the shared static list, and then the whole list is
                // saved.
                AppPreferences.BookmarkList.add(bookmark);
                staticPreferences.SaveBookmarkListToLocal();
            }
        }
        return bookmark;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        ((ChapterAdapter) chapterList.getAdapter()).setSelectedChapterId(book.getChapters().get(i).getId());
        playChapter(book.getChapters().get(i));
    }

    public void playChapter(Chapter chapter)
    {
        // Does nothing when the chosen chapter is already playing or when there is no current
        // track. Otherwise the chapter opens from second 0.
        if (chapter != null && player.getCurrentTrack() != null && !chapter.getId().equals(player.getCurrentTrack().getId()))
        {
            player.OpenTrackById(chapter.getId(), 0);
        }
    }

    public void playBookmark(Bookmark bookmark)
    {
        if (bookmark != null)
        {
            // Unlike playChapter, this opens the chapter even if it is the current one, at the
            // bookmark's second.
            player.OpenTrackById(bookmark.getChapterId(), bookmark.getTimeAsSecond());
        }
    }

    /**
     * Called every fifth tick. It writes the last play time on this thread and then once more
     * through SaveBookmarkTask.
     */
    public void saveProgress()
    {
        try
        {
            Track track = player.getCurrentTrack();
            // The track is read before the player null check, so a null player throws here and is
            // caught below.
            if (track != null && player != null && player.getCurrentState() == PlaybackState.Playing)
            {
                Bookmark bookmark = new Bookmark();
                bookmark.setBookId(Integer.parseInt(player.getPlayList().getId()));
                bookmark.setChapterId(track.getId());
                bookmark.setTimeAsSecond((int) player.getPosition().getSeconds());
                bookmark.setChapterName(track.getName());
                staticPreferences.SaveLastPlayTime(bookmark);
                new SaveBookmarkTask(bookmark).execute();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Static, so it can be used by the pause button, back and exit. It only saves while playing,
     * and only through the background task.
     */
    public static void saveCurrentPositionAsync()
    {
        try
        {
            if (player != null)
            {
                Track track = player.getCurrentTrack();
                if (track != null && player != null && player.getCurrentState() == PlaybackState.Playing)
                {
                    Bookmark bookmark = new Bookmark();
                    bookmark.setBookId(Integer.parseInt(player.getPlayList().getId()));
                    bookmark.setChapterId(track.getId());
                    bookmark.setTimeAsSecond((int) player.getPosition().getSeconds());
                    bookmark.setChapterName(track.getName());
                    new SaveBookmarkTask(bookmark).execute();

                    // Logs the saved second, the chapter id and the playlist id.
                    Log.i("SaveLastPlayTimeAtExsit", "YES--" + player.getPosition().getSeconds() + "---" + track.getId() + "---" + player.getPlayList().getId());
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
