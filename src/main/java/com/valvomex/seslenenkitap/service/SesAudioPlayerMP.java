/*
 * Plays a book's chapters on top of AudioFocus, feeding the player a license-checked stream for
 * the current chapter and sending analytics events as playback changes. The playlist is always
 * cast to Book and the current track to Chapter. NotifyPlay and NotifyPause show the playback
 * notification and report Started or Stopped. NotifyPlay also starts a one-second polling task on
 * the shared Handler, and NotifyPause removes it. That task sends the "Achieved" event at most
 * once per book, because it records the send in preferences and checks that flag before anything
 * else.
 */
package com.valvomex.seslenenkitap.service;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

import audio.player.AudioFocus;
import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker;
import app.crypto.LicensedFileStream;
import app.error.LicenseException;

import com.valvomex.seslenenkitap.AudioNotification;
import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.dto.Chapter;

import java.io.IOException;
import java.io.InputStream;

public class SesAudioPlayerMP extends AudioFocus {
	@Override
	public InputStream CreateStreamSource(String path) {
		// The path argument is ignored: the source is always the current chapter, and the method
		// returns null when there is none.
		Chapter chapter = (Chapter)getCurrentTrack();
		Book book = (Book)playlist;
		if ( chapter== null){
			return null;
		}

		String sourcePath = chapter.getLocalAudioPath(preferences);
		// The key embeds characters 9 through 12 of the book key, so substring throws if the book
		// key is shorter than 13 characters.
		String key = "YOUR_KEY_PREFIX" + book.getBookKey().substring(9,13)+"YOUR_KEY_SUFFIX";
		String memberId = AppPreferences.CurrentUserMemberKey;
		String bookKey =book.getBookKey();
		String chapterKey = chapter.getChapterKey();
		String licenseKey =book.getOrderLineKey();
		String machineFingerPrint = AppGlobal.DeviceId;
		String platform= "Android";
		String salt=chapter.getValidationHash();
		// The decrypted size tells the stream how many plain bytes to produce, and GetLength
		// reports the same value so both agree on the chapter's length.
		int dataLength= chapter.getDecyriptedFileSizeAsByte();
		
		InputStream isStream;
		try {
			// A license failure and an I/O failure both print the trace and return null, so the
			// caller cannot tell them apart from the no-track case.
			isStream = new LicensedFileStream(sourcePath, key, memberId, bookKey, chapterKey, licenseKey, machineFingerPrint, platform, salt, dataLength);
		} catch (LicenseException e) {
			e.printStackTrace();
			isStream = null;
		} catch (IOException e) {
			e.printStackTrace();
			isStream = null;
		}	
		
		return isStream;
	}

	@Override
	public long GetLength(String path) {
		Chapter chapter = (Chapter)getCurrentTrack();
		// Reports the decrypted byte count, not the encrypted file's size on disk.
		return chapter.getDecyriptedFileSizeAsByte();
	}

	@Override
	public void NotifyPause() {
		// The final true marks the notification as paused; NotifyPlay passes false.
		new AudioNotification(this.context, this.playlist.getName(), this.playlist.getNarrator(), true);
		Book book = (Book) this.playlist;

		Bundle bundle = new Bundle();
		bundle.putString("book_id", this.playlist.getId());
		bundle.putString("chapter_id", this.getCurrentTrack().getId());
		AnalyticsManager.getInstance().onPlay(new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder()
			.setName("Play")
			.setAction("Stopped")
			.setLabel(book.getName())
			.setParams(bundle)
			.build()
		);
		try {
			// Removing the callback stops the Achieved check while paused; any exception is
			// swallowed.
			timer.removeCallbacks(timerTask);
		} catch(Exception x) {

		}
	}

	@Override
	public void NotifyPlay() {
		new AudioNotification(this.context, this.playlist.getName(), this.playlist.getNarrator(), false);
		Book book = (Book) this.playlist;
		Bundle bundle = new Bundle();
		bundle.putString("book_id", this.playlist.getId());
		bundle.putString("chapter_id", this.getCurrentTrack().getId());
		AnalyticsManager.getInstance().onPlay(new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder()
			.setName("Play")
			.setAction("Started")
			.setLabel(book.getName())
			.setParams(bundle)
			.build()
		);

		try {
			// The first progress check runs one second after play starts; the task then reposts
			// itself.
			timer.postDelayed(timerTask, 1000);
		} catch(Exception x) {

		}
	}

	@Override
	public void onCompletion(MediaPlayer mp){
		// The base completion handling runs first. Completed fires only for the last chapter; for
		// example, with 5 chapters it fires when the finished track is at index 4.
		super.onCompletion(mp);
		Book book = (Book) this.playlist;
		if (book.getChapters().indexOf(this.getCurrentTrack()) ==
			 book.getChapters().size() -1){
			Bundle bundle = new Bundle();
			bundle.putString("book_id", this.playlist.getId());
			AnalyticsManager.getInstance().onPlay(new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder()
							.setName("Play")
							.setAction("Completed")
							.setLabel(book.getName())
							.setParams(bundle)
							.build()
			);

		}

	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this player.
	 */
	Handler timer = new Handler();
	// Sends the "Achieved" event once, after a third of the last chapter has been played
	final Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting ends the polling loop.
			if (mediaPlayer == null){
				return ;
			}
			Book book = (Book) playlist;
			if (((AppPreferences)preferences).IsAchievedEventSentWithBookId(book.getBookId()) ){
				// Once the flag is stored, every later run returns here without reposting, so the
				// loop stops after a send.
				return;
			}
			if (book.getChapters().indexOf(getCurrentTrack() ) == (book.getChapters().size() - 1)   && mediaPlayer.getDuration() >0  ){
				// For example, position 210000 ms of 600000 ms gives 0.35, which passes the 0.33
				// threshold. A zero duration is excluded beforehand, so the division is safe.
				float totalPlayed = (float)mediaPlayer.getCurrentPosition() / (mediaPlayer.getDuration() * 1.0f);

				if (  totalPlayed > 0.33f  ) {

					Bundle bundle = new Bundle();
					bundle.putString("book_id", book.getBookId().toString());
					AnalyticsManager.getInstance().onPlay(new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder()
							.setName("Play")
							.setAction("Achieved")
							.setLabel(book.getName())
							.setParams(bundle)
							.build()
					);
					((AppPreferences)preferences).SetAchievedEventSentWithBookId(book.getBookId());
				}
			}
			// Keeps polling every second while the flag is unset, including on chapters before the
			// last.
			timer.postDelayed(this, 1000);
		}
	};

}
