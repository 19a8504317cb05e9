/*
 * Robolectric tests that drive PlayerActivity over a book seeded as already downloaded, with the
 * main looper's clock moved by hand. Before each test, seedDownloadedBook clears the static
 * player, flags and lists left by earlier tests. It then writes the chapter files, stores the book
 * and marks it as playing. Tests open the screen and act through its views, the posted
 * notification, media-key broadcasts and the audio-focus listener. They read the outcome from the
 * static PlayerActivity.player, the views and the stored preferences. releasePlayer runs after
 * every test, so the static player from one test never reaches the next.
 */
package com.valvomex.seslenenkitap;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.TimeFormatter;
import audio.player.AudioFocus;
import audio.player.AudioPlayer;
import audio.player.PlaybackState;

import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.dto.Bookmark;
import com.valvomex.seslenenkitap.dto.Chapter;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.service.SesAudioPlayerMP;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The player for a downloaded book. The book is seeded as the app leaves a finished
 * download: chapter files of the listed sizes in the audio folder, the book in the stored book list
 * and handed over as the playing book. The shadow MediaPlayer is told what each proxy URL holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Besides serving the app's web calls, the rule supplies await, which the tests use for
     * conditions met on other threads or by clock-driven queues.
     */
    @Rule public WebServiceRule web = new WebServiceRule();

    Application app;
    AppPreferences prefs;
    Book book;

    @Before
    public void seedDownloadedBook() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The player, the sleep-timer flags and the lists are statics, so they survive from the
        // previous test in the same JVM. They are cleared before anything is seeded.
        releasePlayer();
        PlayerActivity.sleepTimerMinutes = 0;
        PlayerActivity.sleepAtTrackEnd = false;
        PlayerActivity.pausedByUser = false;
        LaunchActivity.isFirstLaunch = true;
        AppPreferences.BookmarkList = new ArrayList<>();
        prefs = new AppPreferences(app);
        book = new Book();
        book.setBookId(101);
        book.setName("Sessiz Liman");
        book.setAuthor("Deniz Aras");
        book.setNarrator("Kerem Tan");
        book.setBookKey("6f1c2e2a-1d3b-3a7c-9b51-0c5e8d9f4a21");
        book.setOrderLineKey("1d8a7e44-5b2c-3f19-8e0d-2a6c4b9e7f13");
        book.setPlayerImageURL("http://127.0.0.1:8765/images/101.png");
        book.getChapters().add(chapter("10101", "Birinci Bölüm", 61, 3072));
        book.getChapters().add(chapter("10102", "İkinci Bölüm", 58, 2900));
        // The stored book list must hold the book before IsAudioDownloaded is asked, and chapter
        // has already written the files that check looks for.
        AppPreferences.MemberBookList = new ArrayList<>();
        AppPreferences.MemberBookList.add(book);
        prefs.SaveBookListToLocal();
        assertTrue(book.IsAudioDownloaded(prefs));
        // The book is set in memory and its id is stored, so opening the screen finds a playing
        // book; the last test shows the screen closing when neither leads to one.
        AppPreferences.PlayingBook = book;
        prefs.SavePlayingBookId(book.getId());
    }

    /**
     * Writes a chapter file of exactly size bytes under the audio folder as id + ".ses" and
     * registers its playback length. The bytes come from a Random seeded with the id's hash, so
     * each chapter's content is the same on every run. For example, chapter("10101", …, 61, 3072)
     * writes 3072 bytes and makes the proxy URL of 10101 play for 61000 ms.
     */
    private Chapter chapter(String id, String name, int seconds, int size) throws Exception {
        Chapter c = new Chapter();
        c.setId(id);
        c.setName(name);
        c.setDurationAsSec(seconds);
        c.setFileSizeAsByte(size);
        c.setDecyriptedFileSizeAsByte(size);
        c.setChapterKey("3b0e5c1d-" + id);
        c.setValidationHash("5e0c41aa");
        byte[] bytes = new byte[size];
        new Random(id.hashCode()).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(prefs.GetAudioDir() + id + ".ses")) {
            out.write(bytes);
        }
        media(id, seconds);
        return c;
    }

    /** What the shadow MediaPlayer finds at the proxy's URL of a chapter. */
    void media(String chapterId, int seconds) {
        // Port 35415 is where the player's proxy serves chapters, as the licence test checks
        // against the media player's data source. MediaInfo takes the duration in milliseconds and
        // a preparation delay of 0. Calling this again for the same chapter replaces the duration,
        // which the sleep-timer test relies on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("http://127.0.0.1:35415/" + chapterId)),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    /**
     * Runs after each test and also at the start of seeding. Nulling the static after cleanup
     * leaves no player behind, and audio focus is dropped too.
     */
    @After
    public void releasePlayer() {
        if (PlayerActivity.player != null)
            PlayerActivity.player.cleanup();
        PlayerActivity.player = null;
        AudioFocus.StopAudioFocus();
    }

    /**
     * Advances the paused main looper by the given seconds and runs every task due in that span.
     * idle(0) runs only work already due, such as messages a click has posted.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The idle(0) lets handlers posted by the click run before the caller asserts.
     */
    static void click(View v, int id) {
        v.findViewById(id).performClick();
        idle(0);
    }

    static AudioPlayer player() {
        return PlayerActivity.player;
    }

    /**
     * Truncates to whole seconds, so a position of 12.7 s reads as 12.
     */
    static int position() {
        return (int) player().getPosition().getSeconds();
    }

    static void seek(double seconds) {
        player().setPosition(TimeFormatter.fromSeconds(seconds));
        idle(0);
    }

    /**
     * setup takes the activity through create, start and resume, so the player and its views exist
     * when this returns.
     */
    PlayerActivity open() {
        return Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)).setup().get();
    }

    /**
     * Permission is granted first, so the play click starts playback directly instead of showing
     * the storage dialog the first test goes through.
     */
    PlayerActivity openAndPlay() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        PlayerActivity a = open();
        click(a.getWindow().getDecorView(), R.id.player_button_play);
        assertEquals(PlaybackState.Playing, player().getCurrentState());
        return a;
    }

    /** The app is ended and started again: the player, the lists in memory and the first-launch flag go. */
    void restart() {
        // Afterwards only what was saved to storage is left for the next open.
        releasePlayer();
        AppPreferences.MemberBookList = null;
        AppPreferences.PlayingBook = null;
        AppPreferences.BookmarkList = new ArrayList<>();
        LaunchActivity.isFirstLaunch = true;
    }

    @Test
    public void playerShowsTheBookPlaysItAndRestoresThePositionAfterARestart() throws Exception {
        PlayerActivity a = open();
        View v = a.getWindow().getDecorView();
        assertEquals("Sessiz Liman", text(v, R.id.player_book_title));
        assertEquals("Deniz Aras", text(v, R.id.player_book_author));
        assertEquals("Birinci Bölüm", text(v, R.id.player_progress_text_chaptername));
        assertEquals("00:00", text(v, R.id.player_progress_text_played));
        assertEquals("01:01", text(v, R.id.player_progress_text_tobeplayed));
        ImageView cover = a.findViewById(R.id.player_book_cover);
        // Picasso's dispatcher batches on the clock that idling moves on.
        WebServiceRule.await(() -> {
            idle(1);
            return cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == 90;
        });

        // Without the storage permission, play first shows an explanation. Its positive button
        // only requests the permission and does not start playback.
        click(v, R.id.player_button_play);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Depolama İzni", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(player().getCurrentState() == PlaybackState.Playing);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the permission answer, so the result is handed over
        // directly with request code 202. After 10.5 s on the clock the played time reads 00:10.
        a.onRequestPermissionsResult(202, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(PlaybackState.Playing, player().getCurrentState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_button_pause).getVisibility());
        assertEquals("00:10", text(v, R.id.player_progress_text_played));

        // Position goes 10 → 40 with the forward button and 40 → 10 with the back button.
        click(v, R.id.player_button_30_next);
        assertEquals(40, position());
        click(v, R.id.player_button_30_back);
        assertEquals(10, position());
        SeekBar bar = a.findViewById(R.id.player_progress);
        // Only stopping the drag seeks: progress 50 becomes a position of 50 s, so the bar's
        // progress is counted in seconds.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(0);
        assertEquals(50, position());
        click(v, R.id.player_button_pause);
        assertEquals(PlaybackState.Paused, player().getCurrentState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_button_play).getVisibility());

        click(v, R.id.player_button_panel_chapters);
        ListView chapters = a.findViewById(R.id.list_chapter);
        idle(0);
        assertEquals("İkinci Bölüm", text(chapters.getChildAt(1), R.id.panel_bookmark_text_chapter));
        // Picking the second chapter opens it and plays. After 7 s, at least 4 s of it have been
        // saved as the last play time.
        chapters.performItemClick(chapters.getChildAt(1), 1, 1);
        idle(7);
        assertEquals("İkinci Bölüm", text(v, R.id.player_progress_text_chaptername));
        assertEquals(PlaybackState.Playing, player().getCurrentState());
        // Saved every 2.5 s of playing, and again by a background task: wait for those to end.
        CountDownLatch saving = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this no-op ends only after every save queued
        // before it.
        AsyncTask.SERIAL_EXECUTOR.execute(saving::countDown);
        assertTrue(saving.await(10, TimeUnit.SECONDS));
        Bookmark saved = prefs.ReadLastPlayTimeFromLocal(101);
        assertEquals("10102", saved.getChapterId());
        assertTrue(saved.getTimeAsSecond() >= 4);

        restart();
        // After a restart the screen reopens on the saved chapter (track index 1) at the saved
        // time, not at the book's start.
        v = open().getWindow().getDecorView();
        assertEquals("İkinci Bölüm", text(v, R.id.player_progress_text_chaptername));
        assertEquals(TimeFormatter.fromSeconds(saved.getTimeAsSecond()).toDisplayString(), text(v, R.id.player_progress_text_played));
        assertEquals(1, player().getCurrentTrackIndex());
    }

    @Test
    public void aDownloadedChaptersStreamIsRefusedByTheLicenceCheck() throws Exception {
        open();
        Uri source = Uri.parse("http://127.0.0.1:35415/10101");
        // For a downloaded chapter the media player is given the local proxy URL. Asking for a
        // stream source of that chapter yields null, and fetching the URL itself gets HTTP 500.
        assertEquals(DataSource.toDataSource(app, source), shadowOf(((AudioFocus) player()).mediaPlayer).getDataSource());
        assertNull(((SesAudioPlayerMP) player()).CreateStreamSource("10101"));
        HttpURLConnection c = (HttpURLConnection) new URL(source.toString()).openConnection();
        assertEquals(500, c.getResponseCode());
    }

    @Test
    public void seeksAreClampedToTheChapter() {
        open();
        // Right after NextTrack the player is still Opening. A position set in that state is kept
        // through preparation: 12.7 s reads 12 both before and after idling.
        player().NextTrack();
        assertEquals(PlaybackState.Opening, player().getCurrentState());
        player().setPosition(TimeFormatter.fromSeconds(12.7));
        assertEquals(12, position());
        idle(0);
        assertEquals(12, position());

        // Chapter 2 lasts 58 s, so seeking to 58 lands on 57, one second before its end.
        // Fast-forwarding from 40 (40 + 30 = 70) also stops at 57.
        seek(58);
        assertEquals(57, position());
        seek(40);
        player().FastForward();
        idle(0);
        assertEquals(57, position());
        player().PreviousTrack();
        player().setPosition(TimeFormatter.fromSeconds(20));
        // Back on chapter 1, rewinding from 20 would give −10, and the position is held at 0.
        player().Rewind();
        assertEquals(0, position());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsOfTheChapterList() {
        View v = openAndPlay().getWindow().getDecorView();
        // Previous on the first chapter stays at index 0. A second next on the last chapter stays
        // at index 1.
        click(v, R.id.player_button_previous);
        assertEquals(0, player().getCurrentTrackIndex());
        assertEquals("Birinci Bölüm", text(v, R.id.player_progress_text_chaptername));
        click(v, R.id.player_button_next);
        click(v, R.id.player_button_next);
        assertEquals(1, player().getCurrentTrackIndex());
        assertEquals("İkinci Bölüm", text(v, R.id.player_progress_text_chaptername));
        // 60 s runs past the 58-s last chapter. Playback stops there, the index stays 1 and the
        // play button shows again.
        idle(60);
        assertEquals(1, player().getCurrentTrackIndex());
        assertFalse(player().getCurrentState() == PlaybackState.Playing);
        assertEquals(View.VISIBLE, v.findViewById(R.id.player_button_play).getVisibility());
    }

    @Test
    public void bookmarksAreAddedListedPlayedDeletedAndKept() {
        PlayerActivity a = openAndPlay();
        View v = a.getWindow().getDecorView();
        // Bookmarks are taken at 5 s and then at 25 s. The panel lists them in that order, so
        // child 1 shows 00:25.
        idle(5);
        click(v, R.id.player_button_add_bookmark);
        assertEquals("Yer imi eklendi.", ShadowToast.getTextOfLatestToast());
        idle(20);
        click(v, R.id.player_button_add_bookmark);

        click(v, R.id.player_button_panel_bookmark);
        ListView list = a.findViewById(R.id.list_bookmark);
        idle(0);
        assertEquals(2, list.getChildCount());
        assertEquals("00:25", text(list.getChildAt(1), R.id.panel_bookmark_text_time));
        assertEquals("Birinci Bölüm", text(list.getChildAt(1), R.id.panel_bookmark_text_chapter));
        // In this panel, focusing an item's remove area acts on it. On the first bookmark it seeks
        // back to 5 s; clicking the remove icon of the second deletes it, leaving one.
        list.getChildAt(0).findViewById(R.id.panel_bookmark_item_remove).requestFocus();
        idle(0);
        assertEquals(5, position());
        click(list.getChildAt(1), R.id.panel_bookmark_icon_remove);
        assertEquals(1, list.getAdapter().getCount());

        // The one remaining bookmark, at 00:05, is still listed after a restart, so deletions and
        // additions are stored.
        restart();
        a = open();
        click(a.getWindow().getDecorView(), R.id.player_button_panel_bookmark);
        list = a.findViewById(R.id.list_bookmark);
        idle(0);
        assertEquals(1, list.getChildCount());
        assertEquals("00:05", text(list.getChildAt(0), R.id.panel_bookmark_text_time));
    }

    @Test
    public void sleepTimerPausesPlaybackAndRemoveCancelsIt() {
        // The chapter is made 31 minutes long so that it outlasts the 15-minute timer and reaches
        // its end in the last step.
        media("10101", 31 * 60);
        View v = openAndPlay().getWindow().getDecorView();
        click(v, R.id.player_button_panel_sleep_timer);
        // Focusing a timer item starts it. After 14 min playback continues, and after 15:01 in
        // total it has paused.
        v.findViewById(R.id.panel_sleep_timer_item_15min).requestFocus();
        idle(14 * 60);
        assertEquals(PlaybackState.Playing, player().getCurrentState());
        idle(61);
        assertEquals(PlaybackState.Paused, player().getCurrentState());

        // Choosing 15 min and then remove cancels the timer, so playing for 15:01 again does not
        // pause.
        v.findViewById(R.id.panel_sleep_timer_item_15min).requestFocus();
        v.findViewById(R.id.panel_sleep_timer_item_remove).requestFocus();
        click(v, R.id.player_button_play);
        idle(15 * 60 + 1);
        assertEquals(PlaybackState.Playing, player().getCurrentState());

        // About 30 minutes in, the end-of-track option pauses when the 31-minute chapter ends
        // within the next 60 s. The index stays 0 instead of moving on to the next chapter.
        v.findViewById(R.id.panel_sleep_timer_item_end).requestFocus();
        idle(60);
        assertEquals(PlaybackState.Paused, player().getCurrentState());
        assertEquals(0, player().getCurrentTrackIndex());
    }

    /** Clicks a button of the posted player notification the way the system does: its view sends its PendingIntent. */
    void clickNotification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(AudioNotification.notificationId);
        // Checking the book name proves the notification found under
        // AudioNotification.notificationId is the player's own.
        assertEquals("Sessiz Liman", text(n.contentView.apply(app, null), R.id.notification_player_text_book_name));
        click(n.contentView.apply(app, null), id);
    }

    @Test
    public void notificationButtonsMediaKeysAndAudioFocusControlPlayback() {
        openAndPlay();
        // From 40 s, the notification's 30-back button gives 10. Its play button toggles between
        // Paused and Playing, and the last broadcast it sent carries DO = mediaPlay.
        idle(40);
        clickNotification(R.id.notification_player_button_30back);
        assertEquals(10, position());
        clickNotification(R.id.notification_player_button_play);
        assertEquals(PlaybackState.Paused, player().getCurrentState());
        clickNotification(R.id.notification_player_button_play);
        assertEquals(PlaybackState.Playing, player().getCurrentState());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("mediaPlay", sent.get(sent.size() - 1).getStringExtra("DO"));
        clickNotification(R.id.notification_player_button_addbookmark);
        assertEquals(1, prefs.ReadBookmarkListFromLocal(101).size());

        // Each key goes through the ACTION_MEDIA_BUTTON broadcast. Fast forward moves 10 → 40,
        // since no time passes between these steps, and next moves to index 1.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(PlaybackState.Paused, player().getCurrentState());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(PlaybackState.Playing, player().getCurrentState());
        mediaKey(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(40, position());
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, player().getCurrentTrackIndex());
        // A device's player reports a call in a wrong state as an error.
        shadowOf(((AudioFocus) player()).mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // With invalid-state calls reported as errors, play after stop still ends in Playing.
        mediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(PlaybackState.Playing, player().getCurrentState());

        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        // Losing focus pauses and regaining it resumes. After a pause from the notification,
        // regaining focus leaves playback paused, which is why pausedByUser is reset in seeding.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlaybackState.Paused, player().getCurrentState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackState.Playing, player().getCurrentState());
        clickNotification(R.id.notification_player_button_play);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackState.Paused, player().getCurrentState());
    }

    /** One press of a media key: its down and its up event. */
    void mediaKey(int code) {
        // Down and up go out as two separate broadcasts, each followed by idle(0) so it is handled
        // before the next is sent.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
            idle(0);
        }
    }

    @Test
    public void aSecondResumeKeepsOneUpdaterAndAPlayerSetUpAgainServesItsChapters() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)).setup();
        click(c.get().getWindow().getDecorView(), R.id.player_button_play);
        // A second resume must not add a second updater. With mTick zeroed, 500 ms of clock gives
        // exactly one tick where two updaters would give two.
        c.pause().resume();
        c.get().mTick = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, c.get().mTick);

        player().cleanup();
        // The closed proxy's port is free again once its accept thread has woken.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20))
            try (ServerSocket probe = new ServerSocket(35415, 0, InetAddress.getByName("127.0.0.1"))) { break; } catch (IOException busy) { }
        player().InitializePlayer(c.get(), prefs);
        player().setPlayList(book);
        // The set-up-again proxy answers for chapter 10101 with the same 500 as the first one.
        assertEquals(500, ((HttpURLConnection) new URL("http://127.0.0.1:35415/10101").openConnection()).getResponseCode());
    }

    @Test
    public void withoutAPlayingBookThePlayerScreenCloses() {
        // With no book in memory and a stored id that matches no listed book, the screen finishes
        // during setup.
        AppPreferences.PlayingBook = null;
        prefs.SavePlayingBookId("999");
        assertTrue(open().isFinishing());
    }
}
