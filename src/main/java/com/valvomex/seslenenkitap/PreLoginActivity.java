/*
 * Shows the pre-login screen, starts OneSignal push handling on a background thread, and routes
 * the user into the shop book list, to login, or to registration. Tapping the enter button
 * requests the shop book list. OnServiceResult caches the list and opens BookListActivity on
 * success, or LoginActivity otherwise. Received or opened push notifications become dialogs, and
 * those carrying a bookId end in a local "sendingBookId" broadcast. bookIdReceiver, registered
 * only between onResume and onPause, stores that id in AppPreferences.NotificationBookId and
 * requests the book list again. A second receiver lets other code close this screen by
 * broadcasting ACTION_FINISH.
 */
package com.valvomex.seslenenkitap;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.AppUtils;
import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker;
import audio.player.AudioFocus;

import com.valvomex.seslenenkitap.dto.GetShopBookListResult;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.service.SeslenenKitapService;
import com.valvomex.utility.service.DTOBase;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreLoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * FinishReceiver matches this action, so any context broadcast carrying it finishes this
	 * activity while it is alive, from the registration in onCreate until onDestroy.
	 */
	private static final String ACTION_FINISH = "com.valvomex.seslenenkitap.ACTION_CLOSE";
	String pendingMessage;
	private TextView navigateButton;
	private FinishReceiver closeReceiver;

	/**
	 * The static player is handled first: its position is saved, it is paused and cleaned up, then
	 * the reference is cleared so other screens see no player. Next the playback notification is
	 * cancelled, and only then is the process killed.
	 */
	private void exitApp() {
		if (PlayerActivity.player != null) {
			PlayerActivity.saveCurrentPositionAsync();
			PlayerActivity.player.Pause();
			PlayerActivity.player.cleanup();
			PlayerActivity.player = null;
			AudioFocus.StopAudioFocus();
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(AudioNotification.notificationId);

		// killProcess ends the process, so all teardown must come before it. If it throws, the
		// activity is only finished instead.
		try {
			Process.killProcess(Process.myPid());
		} catch (Exception e) {
			finish();
			e.printStackTrace();
		}
	}

	@Override
	public void OnServiceResult(String methodName, DTOBase obj, boolean isSuccess) {
		// Only a successful GetShopBookList call with a non-null result is handled. Other method
		// names, failures and null results are ignored, and the screen stays where it is.
		if (!TextUtils.isEmpty(methodName) && methodName.equalsIgnoreCase("GetShopBookList") && isSuccess && obj != null) {
			GetShopBookListResult result = (GetShopBookListResult) obj;
			// The list and the isShopBooksLoaded flag are written to AppPreferences before
			// BookListActivity starts, so that screen can read them. Any other response code sends
			// the user to LoginActivity tagged "fromWelcome".
			if (result.getResponseCode().equals(GetShopBookListResult.rcSuccess)) {
				AppPreferences.ShopBookList = result.getBookList();
				AppPreferences.isShopBooksLoaded = true;
				launchActivity(BookListActivity.class);
			} else {
				launchActivityWithExtras(LoginActivity.class, new Serializable[] {"fromWelcome"}, true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity the normal way, and exitApp then tears down
		// playback and the whole process.
		super.onBackPressed();
		exitApp();
	}

	@Override
	public void onClick(View v) {
		// This tag goes to RegisterActivity as its extras, marking where registration started.
		Serializable tags[] = new Serializable[] { "Pre_login" };
		int viewID = v.getId();
		//noinspection SimplifiableIfStatement
		if (viewID == R.id.btn_navigateintoapp) {
			// Nothing is launched here. Navigation happens later in OnServiceResult, when the
			// service reports the result.
			new SeslenenKitapService(this).GetShopBookList(true);
		} else if (viewID == R.id.btn_register) {
			launchActivityWithExtras(RegisterActivity.class, tags, false);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prelogin);
		Log.i(PreLoginActivity.class.getSimpleName(), "onCreate()");

		// The same NONE level is passed for both the logcat and the visual log level, so OneSignal
		// logs nothing.
		OneSignal.LOG_LEVEL logCat = OneSignal.LOG_LEVEL.NONE;
		OneSignal.setLogLevel(logCat, logCat);

		// Init runs on its own thread, so onCreate does not wait for it.
		// OSInFocusDisplayOption.None stops OneSignal from drawing its own alert while the app is
		// in focus, which leaves ReceivedNotificationHandler's dialog as the in-app display.
		Thread thread1 = new Thread() {
			public void run() {
				Log.d("OneSignal", "Initialized");
				OneSignal.startInit(getApplicationContext())
						.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
						.disableGmsMissingPrompt(true)
						.setNotificationOpenedHandler(new OpenedNotificationHandler())
						.setNotificationReceivedHandler(new ReceivedNotificationHandler())
						.init();
			}
		};

		thread1.start();
		IntentFilter closeFilter = new IntentFilter(ACTION_FINISH);
		closeReceiver = new FinishReceiver();
		// The receiver is registered on the context, not with LocalBroadcastManager, so it must be
		// unregistered in onDestroy.
		this.registerReceiver(closeReceiver, closeFilter);
		navigateButton = findTextView(R.id.btn_navigateintoapp);
		navigateButton.setOnClickListener(this);
		findTextView(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A "sendingBookId" broadcast sent while the activity is paused is not received. The
		// handlers store the id in AppPreferences first, so onResume can still act on it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bookIdReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(bookIdReceiver, new IntentFilter("sendingBookId"));
		// Any stored id above -1 triggers a book list request on every resume while the network is
		// available. For example, id 42 set by a notification while paused is picked up here.
		// Nothing in this activity resets it.
		if (AppPreferences.NotificationBookId > -1 && AppUtils.isNetworkAvailable(activity)) {
			service.GetShopBookList(true);
		}
	}

	// Returns false when this app's package is among the foreground processes (checked only above API 20).
	private boolean isAppInForeground(Context someContext) {
		ActivityManager activityManager = (ActivityManager) someContext.getSystemService(Context.ACTIVITY_SERVICE);
		// On API 20 (KITKAT_WATCH) and below nothing is scanned and the method returns true.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo processInfo : appProcessInfos) {
				// The package list is searched only for processes at foreground importance.
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(someContext.getPackageName())) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	private final class FinishReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			Log.e("FirstReceiver", "FirstReceiver");
			// The action is checked again even though the filter already limits deliveries to
			// ACTION_FINISH.
			if (intent.getAction().equals(ACTION_FINISH)) {
				finish();
			}
		}
	}

	class ReceivedNotificationHandler implements OneSignal.NotificationReceivedHandler {

		@Override
		public void notificationReceived(final OSNotification notification) {

			final String pendingMessage = PreLoginActivity.this.pendingMessage;
			OSNotificationPayload payload = notification.payload;

			// additionalData can override the payload title, and a "bookId" key switches to the
			// book dialog. A JSONException here is swallowed, and the payload title is kept.
			JSONObject params = payload.additionalData;
			String title = payload.title;
			String bookId = "";
			String bookName = "";
			final String message = payload.body;
			boolean isBook = false;

			try {
				if(params != null){
					if(params.has("title")){
						title = params.getString("title");
					}
					if(params.has("bookId")){
						isBook = true;
					}
				}
			}
			catch (JSONException e){

			}

			try {
				if(isBook) {
					// If reading bookId throws, the outer catch only logs it, and no dialog is
					// shown.
					bookId = params.getString("bookId");
					if(params.has("bookName")) {
						bookName = params.getString("bookName");
					}
				}
				// These values are copied into final locals so the anonymous Runnable and the
				// click listeners can capture them.
				final boolean isBookId = isBook;
				final String notificationTitle = title;
				final String id = bookId;

				// The dialog is built and shown on the UI thread through runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog dialog;
						if(isBookId) {
							AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
							AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
							eventBuilder.setName("PushNotification");
							eventBuilder.setAction("ReceivedWithBookId");
							eventBuilder.setLabel(id);
							analyticsManager.onPushNotification(eventBuilder.build());
							dialog = new AlertDialog.Builder(PreLoginActivity.this, R.style.pushNotificationDialog).setTitle(notificationTitle)
									.setMessage(message).setCancelable(true).setPositiveButton(R.string.push_book_detail_message, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											OneSignal.cancelNotification(notification.androidNotificationId);

											// CLEAR_TOP brings the existing PreLoginActivity
											// forward and removes the activities above it. The
											// 1500 ms delay gives it time to resume and register
											// bookIdReceiver before the broadcast is sent.
											Intent backToMain = new Intent(PreLoginActivity.this, PreLoginActivity.class);
											backToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(backToMain);

											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													Intent intent = new Intent("sendingBookId");
													intent.putExtra("bookId", id);
													// The id is stored before broadcasting, so the
													// onResume check also sees it if the broadcast is
													// missed. The id must be a decimal integer string:
													// "42" parses to 42.
													AppPreferences.NotificationBookId = Integer.parseInt(id);
													LocalBroadcastManager.getInstance(PreLoginActivity.this).sendBroadcast(intent);
												}
											}, 1500);
										}
									}).setNegativeButton(R.string.push_book_cancel_message, null).create();
						}
						else {
							AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
							AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
							eventBuilder.setName("PushNotification");
							eventBuilder.setAction("Received");
							eventBuilder.setLabel("");
							analyticsManager.onPushNotification(eventBuilder.build());
							dialog = new AlertDialog.Builder(PreLoginActivity.this, R.style.pushNotificationDialog).setTitle(notificationTitle)
									.setMessage(message).setCancelable(true).setPositiveButton(R.string.ok_message, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											OneSignal.cancelNotification(notification.androidNotificationId);
											final PreLoginActivity preLoginActivity = PreLoginActivity.this;

											// Navigation runs only when isAppInForeground returns
											// true, which means the package was not found among
											// foreground processes, or the API is 20 or lower. A
											// user with both login info and the book list stored
											// locally goes to BookListActivity, otherwise back to
											// this screen.
											if (preLoginActivity.isAppInForeground(preLoginActivity.getApplicationContext())) {
												if(preferences.ReadLoginInfoFromLocal() && preferences.ReadBookListFromLocal()) {
													Intent backToMain = new Intent(preLoginActivity, BookListActivity.class);
													backToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													preLoginActivity.startActivity(backToMain);
												}
												else {
													Intent backToMain = new Intent(preLoginActivity, PreLoginActivity.class);
													backToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													preLoginActivity.startActivity(backToMain);
												}
											}

											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
												}
											}, 1500);
										}
									}).create();
						}

						try {
							// The window is given the TYPE_TOAST type before it is shown. If
							// either step throws, the stack trace is printed and the dialog is
							// dropped.
							dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				Log.d("Error", "Error: " + e.toString());
			}
		}
	}

	/**
	 * Called when the user taps a notification. Unlike ReceivedNotificationHandler, it builds the
	 * dialog on the calling thread without runOnUiThread. Its book button only sends the delayed
	 * broadcast and does not bring this activity forward.
	 */
	class OpenedNotificationHandler implements OneSignal.NotificationOpenedHandler {

		private OpenedNotificationHandler() {

		}

		@Override
		public void notificationOpened(OSNotificationOpenResult result) {
			OSNotificationAction.ActionType actionType = result.action.type;
			OSNotificationPayload payload = result.notification.payload;

			String message = "";
			String bookId = "";
			String bookName ="";
			JSONObject params = payload.additionalData;
			String title = payload.title;
			message = payload.body;
			boolean isBook = false;

			try {
				if (params != null) {
					if(params.has("title")){
						title = params.getString("title");
					}
					if(params.has("bookId")){
						isBook = true;
					}
				}
			}
			catch (JSONException e){

			}

			try {
				AlertDialog dialog;

				// The book path logs a "ReceivedWithBookId" event labelled with the id before it
				// builds the dialog.
				if(isBook) {
					bookId = params.getString("bookId");
					if(params.has("bookName"))
						bookName = params.getString("bookName");

					AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
					AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
					eventBuilder.setName("PushNotification");
					eventBuilder.setAction("ReceivedWithBookId");
					eventBuilder.setLabel(bookId);
					analyticsManager.onPushNotification(eventBuilder.build());

					// The broadcast is delayed 1500 ms, as in the received handler. It is received
					// only if this activity is resumed by then, but NotificationBookId is stored
					// either way.
					final String id = bookId;
					dialog = new AlertDialog.Builder(PreLoginActivity.this, R.style.pushNotificationDialog).setTitle(title).setMessage(message)
							.setCancelable(true).setPositiveButton(R.string.push_book_detail_message, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent("sendingBookId");
											intent.putExtra("bookId", id);
											AppPreferences.NotificationBookId = Integer.parseInt(id);
											LocalBroadcastManager.getInstance(PreLoginActivity.this).sendBroadcast(intent);
										}
									}, 1500);
								}
							}).setNegativeButton(R.string.push_book_cancel_message, null).create();
				}
				else {
					AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
					AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
					eventBuilder.setName("PushNotification");
					eventBuilder.setAction("Received");
					eventBuilder.setLabel("");
					analyticsManager.onPushNotification(eventBuilder.build());

					// A notification without a bookId gets a plain dialog whose OK button does
					// nothing beyond dismissing it.
					dialog = new AlertDialog.Builder(PreLoginActivity.this, R.style.pushNotificationDialog).setTitle(title)
							.setMessage(message).setCancelable(true).setPositiveButton(R.string.ok_message, null).create();
				}

				// Any failure while building or showing the dialog lands in the catch below and is
				// only logged.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} catch (Exception ex) {
				Log.d("Error", "Error: " + ex.toString());
			}
		}
	}

	/**
	 * The extra is parsed to an int, for example "42" to 42, and stored in
	 * AppPreferences.NotificationBookId. A book list request follows only when the network is
	 * available. Without a network the stored id is retried on the next onResume, and the result
	 * is handled in OnServiceResult.
	 */
	private BroadcastReceiver bookIdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String bookId = intent.getStringExtra("bookId").toString();
			AppPreferences.NotificationBookId = Integer.parseInt(bookId);
			if(AppUtils.isNetworkAvailable(context))
				service.GetShopBookList(true);
		}
	};
}
