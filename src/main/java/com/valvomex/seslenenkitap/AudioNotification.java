/*
 * Builds and posts an ongoing player notification whose custom layout shows the book name,
 * narrator and three control buttons, and tapping it opens PlayerActivity. All the work happens in
 * the constructor through showNotification, which builds a separate Notification and posts it
 * under the fixed notificationId. On API 26 and later a channel is created first, because
 * notifications there must name one; older versions use the builder without a channel.
 * setControlIntents attaches broadcasts to NotificationControlReceiver that carry a "DO" action
 * extra.
 */
package com.valvomex.seslenenkitap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class AudioNotification extends Notification {
	private Context context;
	/**
	 * Every post uses this one id, so a later notify replaces the earlier entry instead of adding
	 * a second one.
	 */
	public static int notificationId = 333333;

	@SuppressWarnings("deprecation")
	public AudioNotification(Context context, String bookName, String narrator,
			boolean mediaPlay) {

		this.context = context;
		// Argument order differs: the constructor takes bookName and then narrator, but
		// showNotification takes the narrator, as author, first.
		showNotification(mediaPlay, narrator, bookName);
	}

	private void showNotification(boolean mediaPlaying, String author,
			String bookName) {

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.screen_notification_player);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String NOTIFICATION_CHANNEL_ID = "channelid1";
			String channelName = "001";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// Creating a channel that already exists with the same id does not add a duplicate, so
			// repeating this on each post keeps a single channel.
			NotificationChannel notificationChannel = new NotificationChannel(
					NOTIFICATION_CHANNEL_ID, channelName, importance);
			notificationChannel.setDescription("This is description");
			// A null sound keeps this channel silent, so posting the player state again makes no
			// noise.
			notificationChannel.setSound(null, null);

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);

			Notification notification = new NotificationCompat.Builder(context,
					NOTIFICATION_CHANNEL_ID).build();
			notification.icon = R.drawable.ic_stat_notification_icon;
			// When mediaPlaying is true the play drawable is shown and the button sends
			// "mediaPlay"; when it is false the pause drawable is shown and the button sends
			// "mediaPause".
			setControlIntents(contentView, mediaPlaying);

			contentView.setTextViewText(R.id.notification_player_text_book_name,
					bookName);
			contentView.setTextViewText(R.id.notification_player_text_author,
					author);

			// icon appears
			contentView.setImageViewResource(
					R.id.notification_player_button_play, mediaPlaying ? R.drawable.button_shortcut_play
							: R.drawable.button_shortcut_pause);
			notification.contentView = contentView;
			// An ongoing notification cannot be dismissed by the user with a swipe.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			Intent notificationIntent = new Intent(context, PlayerActivity.class); // intent
																					// of
																					// click
																					// on
																					// notification
			notification.contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notificationManager.notify(notificationId, notification);
		}

		else {
			// The builder without a channel id is the form used before API 26; the remaining steps
			// mirror the branch above.
			Notification notification = new NotificationCompat.Builder(context)
					.build();
			notification.icon = R.drawable.ic_stat_notification_icon;

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			setControlIntents(contentView, mediaPlaying);

			contentView.setTextViewText(R.id.notification_player_text_book_name,
					bookName);
			contentView.setTextViewText(R.id.notification_player_text_author,
					author);

			// icon appears
			contentView.setImageViewResource(
					R.id.notification_player_button_play, mediaPlaying ? R.drawable.button_shortcut_play
							: R.drawable.button_shortcut_pause);
			notification.contentView = contentView;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			Intent notificationIntent = new Intent(context, PlayerActivity.class); // intent
																					// of
																					// click
																					// on
																					// notification
			notification.contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notificationManager.notify(notificationId, notification);
		}

	}

	/**
	 * Each button gets its own request code (0, 1, 2). Intents that differ only in extras count as
	 * equal, so a shared code would give all buttons one PendingIntent. The play / pause button's
	 * extra follows the state, so its PendingIntent is updated with the new extra.
	 */
	public void setControlIntents(RemoteViews contentView, boolean state) {
		// back button

		Intent intent = new Intent(context, NotificationControlReceiver.class);
		// With request code 0 and no flags, a matching existing PendingIntent is reused unchanged,
		// which works because this extra never varies.
		intent.putExtra("DO", "mediaBackward");
		contentView.setOnClickPendingIntent(
				R.id.notification_player_button_30back,
				PendingIntent.getBroadcast(context, 0, intent, 0));

		// play / pause button
		intent = new Intent(context, NotificationControlReceiver.class);
		intent.putExtra("DO", state ? "mediaPlay" : "mediaPause");
		contentView.setOnClickPendingIntent(
				R.id.notification_player_button_play,
				PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		// bookmark button
		intent = new Intent(context, NotificationControlReceiver.class);
		intent.putExtra("DO", "mediaBookmark");
		contentView.setOnClickPendingIntent(
				R.id.notification_player_button_addbookmark,
				PendingIntent.getBroadcast(context, 2, intent, 0));

	}
}
