/*
 * Startup screen that chooses where the app goes on launch and sets up push notifications.
 * onCreate initialises globals and preferences, starts OneSignal on a separate thread, calls
 * navigateOnStart and logs an app-start event. navigateOnStart either logs in with stored
 * credentials or, without them, requests the shop book list and opens the pre-login screen after a
 * delay; offline, it relies on locally stored data. OnServiceResult continues the chain: a
 * successful login can trigger a book-list request, whose data is stored through AppPreferences
 * before BookListActivity opens, and the remaining outcomes go to cached data or a login screen.
 * The two nested handlers turn OneSignal notifications into dialogs that can pass a book id to the
 * book list through a local broadcast.
 */
package com.valvomex.seslenenkitap;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.WindowManager;

import app.AppUtils;
import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker;

import com.facebook.login.LoginManager;
import com.valvomex.seslenenkitap.dto.GetBookListResult;
import com.valvomex.seslenenkitap.dto.GetShopBookListResult;
import com.valvomex.seslenenkitap.dto.ServiceLoginResult;
import com.valvomex.seslenenkitap.service.AppGlobal;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.service.SeslenenKitapService;
import com.valvomex.utility.service.DTOBase;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchActivity extends BaseActivity  {

    private AppPreferences appPreferences;
    private String pendingNotificationTitle = null;
    public static Boolean isFirstLaunch = true;

    /**
     * Picks the first screen from network state and stored login info. Online with stored
     * credentials, it starts a login whose reply is handled in OnServiceResult. Online without
     * them, it requests the shop list and opens PreLoginActivity after one second. Offline, it
     * opens BookListActivity only if both login info and the book list read back from local
     * storage; otherwise it opens PreLoginActivity after two seconds.
     */
    private void navigateOnStart() {
            if (AppUtils.isNetworkAvailable(activity)) {  // internet var ise
                try {
                    // A login is attempted only when ReadLoginInfoFromLocal returns true; nothing
                    // here waits for the reply, which arrives in OnServiceResult.
                    if (appPreferences.ReadLoginInfoFromLocal() &&  AppUtils.isNetworkAvailable(activity)) {
                        new SeslenenKitapService(this).Login(AppPreferences.CurrentUserEmail, AppPreferences.CurrentUserPassword, false);
                    }
                    else {

                        // The shop-list request is sent before the delayed switch to
                        // PreLoginActivity, and OnServiceResult stores a successful reply in
                        // AppPreferences.ShopBookList whenever it arrives.
                        new SeslenenKitapService(this).GetShopBookList(true);
                        // Zu Login
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchActivityWithExtras(PreLoginActivity.class, null, true);
                                // Ends any Facebook session as the pre-login screen opens.
                                logOutFromFacebook(activity);
                            }
                        }, 1000);
                    }
                } catch (Exception ex) {
                    // The exception message is appended directly to the generic error text shown
                    // to the user.
                    showErrorMessage(activity.getString(R.string.generic_error) + ex.getMessage());

                }
            } else { // internet yok ise
                // Offline, the app can continue only when both the login info and the book list
                // are read back from local storage.
                if (appPreferences.ReadLoginInfoFromLocal() && appPreferences.ReadBookListFromLocal()) {
                    launchActivity(BookListActivity.class);
                }
                else {
                    // Zu Login
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            launchActivityWithExtras(PreLoginActivity.class, null, true);
                            logOutFromFacebook(activity);
                        }
                    }, 2000);

                }
            }

    }

    /**
     * Handles replies to the service calls started in this class. Branches are chosen by
     * substring, with "Login" tested first, so any method name containing it takes the login
     * branch. Several branches return early, and the code after each inner block is the fallback
     * for every case that did not return.
     */
    @Override
    public void OnServiceResult(String methodName, DTOBase result, boolean isSuccess) {
        // LOGIN
        if (methodName.contains("Login")) {
           // On rcSuccess, the book list is fetched when the server asks for it or no local copy
           // exists, and the method returns to wait for that reply. A response code other than
           // rcSuccess and rcException sends the user to LoginActivity with the "fromLaunch"
           // marker. A success needing no refresh, rcException, or a failed call falls through to
           // the cache check below.
           if(isSuccess) {
                ServiceLoginResult loginResult = (ServiceLoginResult) result;
                if (loginResult.getResponseCode().equals(ServiceLoginResult.rcSuccess)) {
                    if (loginResult.getGetBookList() || !appPreferences.IsLocalBookListExists()) {
                        service.GetBookList(AppPreferences.CurrentUserEmail, AppPreferences.CurrentUserPassword);
                        return;
                    }
                } else if (!loginResult.getResponseCode().equals(ServiceLoginResult.rcException)) {
                    launchActivityWithExtras(LoginActivity.class, new Serializable[]{"fromLaunch"},  true);
                    return;
                }
            }

                // Shared fallback: open the book list from local storage when both login info and
                // book list can be read, otherwise send the user to log in again.
                if (appPreferences.ReadLoginInfoFromLocal() && appPreferences.ReadBookListFromLocal()) {
                    launchActivity(BookListActivity.class);
                }
                else {
                    launchActivityWithExtras(LoginActivity.class, new Serializable[]{"fromLaunch"},  true);
                }

        }
        // GET BOOK LIST
        else if (methodName.contains("GetBookList")) {
            // On rcSuccess the received list is stored before BookListActivity opens, so that
            // screen starts with the new data. rcForwardToLogin leads to LoginActivity, and any
            // other non-null code leads to PreLoginActivity. Only a failed call or a null response
            // code reaches the cache fallback below.
            if (isSuccess) {
                GetBookListResult resultObj = (GetBookListResult) result;
                if (resultObj.getResponseCode() != null) {
                    if (resultObj.getResponseCode().equals(GetBookListResult.rcSuccess)) {
                        appPreferences.BindBookListDataFromService(resultObj);
                        launchActivity(BookListActivity.class);
                        return;
                    } else if (resultObj.getResponseCode().equals(GetBookListResult.rcForwardToLogin)) {
                        launchActivityWithExtras(LoginActivity.class, new Serializable[]{"fromLaunch"},  true);
                        return;
                    }
                    launchActivityWithExtras(PreLoginActivity.class, null, true);
                    return;
                }
            }
                if (appPreferences.ReadLoginInfoFromLocal() && appPreferences.ReadBookListFromLocal()) {
                    launchActivity(BookListActivity.class);
                }
                else {
                    launchActivityWithExtras(LoginActivity.class, new Serializable[]{"fromLaunch"},  true);
                }

        }
        else if(methodName.contains("GetShopBookList")) {
            // On a failed call or a non-success code, neither ShopBookList nor isShopBooksLoaded
            // is changed here.
            if(isSuccess) {
                GetShopBookListResult shopBookListResult = (GetShopBookListResult) result;
                if (shopBookListResult != null && shopBookListResult.getResponseCode() != null && shopBookListResult.getResponseCode().equals(GetShopBookListResult.rcSuccess)) {
                    AppPreferences.ShopBookList = shopBookListResult.getBookList();
                    AppPreferences.isShopBooksLoaded = true;
                }
            }
        }
        else if (methodName.equalsIgnoreCase("SaveOrUpdateMemberDeviceId") || methodName.equalsIgnoreCase("SaveOrUpdateClientDeviceId")) {
            if (isSuccess) {
                Log.i("Push Noitification", methodName + new Date().toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // Globals, device info and preferences are set up before navigateOnStart sends any service
        // request that relies on them.
        AppGlobal.Init();
        AppGlobal.InitDeviceInfo(this);
        appPreferences = new AppPreferences(this);
        appPreferences.ReadLoginInfoFromLocal();
        // Reset on every launch, so only a shop-list reply received in this run marks the shop
        // books as loaded.
        AppPreferences.isShopBooksLoaded = false;



        // OneSignal setup runs on its own thread, so navigateOnStart below does not wait for it.
        // Both notification handlers are registered here, and in-focus display is set to None, so
        // a notification arriving while the app is open is shown only through this class's own
        // dialog.
        new Thread(){
            @Override
            public void run(){

                    // logCat
                    Log.d("OneSignal", "Initialized");
                    // Turns off both OneSignal's logcat output and its visual log messages.
                    OneSignal.setLogLevel(OneSignal.LOG_LEVEL.NONE,OneSignal.LOG_LEVEL.NONE);
                    // Push Notification için
                    OneSignal.startInit(getApplicationContext())
                            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                            .disableGmsMissingPrompt(true)
                            .setNotificationOpenedHandler(new NotificationOpenListener())
                            .setNotificationReceivedHandler(new NotificationReceiver())
                            .init();

            };
            }.start();

        navigateOnStart();
        // analytics.
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
        builder.setName("App");
        builder.setAction("Started");
        // Labels the start event with the member id held in AppPreferences, converted to text.
        builder.setLabel(Integer.toString(AppPreferences.CurrentUserMemberId));
        analyticsManager.onAppStart(builder.build());
    }

    /**
     * Runs when the user opens a notification. The title comes from the payload unless additional
     * data carries a "title" field. A "bookId" field switches to a dialog that offers to open that
     * book; otherwise a plain dialog with an OK button is shown.
     */
    class NotificationOpenListener implements OneSignal.NotificationOpenedHandler {
        /**
         * Shows the opened notification in a dialog.
         */
        @Override
        public void notificationOpened(OSNotificationOpenResult result){
            String notificationTitle = pendingNotificationTitle;
            OSNotificationPayload payload = result.notification.payload;
            JSONObject additionalData = payload.additionalData;
            String title = payload.title;
            final String pushMessage = payload.body;
            boolean isBookId = false;
            if (additionalData != null) {
                try {
                    if (additionalData.has("title")) {
                        title = additionalData.getString("title");
                    }
                    if (additionalData.has("bookId")) {
                        isBookId = true;
                    }
                } catch (JSONException e) { }
            }
            try {
                AlertDialog notificationMessage = null;
                if (isBookId) {
                    // Reached only when additional data exists and had a "bookId" field; getString
                    // can still throw, and the outer catch logs that.
                    final String bookId = additionalData.getString("bookId");
                    if (additionalData.has("bookName")) {
                        additionalData.getString("bookName");
                    }
                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                    AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
                    builder.setName("PushNotification");
                    builder.setAction("ReceivedWithBookId");
                    builder.setLabel(bookId);
                    analyticsManager.onPushNotification(builder.build());

                    // Built on the application context rather than an activity, which is why the
                    // window type is changed and show is guarded below.
                    notificationMessage = new AlertDialog.Builder(getApplicationContext(), R.style.pushNotificationDialog)
                            .setTitle(title)
                            .setMessage(pushMessage)
                            .setCancelable(true)
                            .setPositiveButton(R.string.push_book_detail_message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After 1.5 seconds the id is stored in NotificationBookId and
                                    // broadcast locally under the action "sendingBookId". The id
                                    // must be decimal integer text for parseInt.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            Intent intent = new Intent("sendingBookId");
                                            intent.putExtra("bookId", bookId);
                                            appPreferences.NotificationBookId = Integer.parseInt(bookId);
                                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                        }
                                    }, 1500);
                                }
                            })
                            .setNegativeButton(R.string.push_book_cancel_message, null).create();
                } else {
                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                    AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
                    builder.setName("PushNotification");
                    builder.setAction("Received");
                    builder.setLabel("");
                    analyticsManager.onPushNotification(builder.build());

                    notificationMessage = new AlertDialog.Builder(getApplicationContext(), R.style.pushNotificationDialog)
                            .setTitle(title)
                            .setMessage(pushMessage)
                            .setCancelable(true)
                            .setPositiveButton(R.string.ok_message,null).create();
                }
                // The toast window type lets the application-context dialog be shown. With outside
                // touches disabled, only the buttons or the back key close it, and a
                // BadTokenException from show is logged rather than thrown.
                notificationMessage.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                notificationMessage.setCanceledOnTouchOutside(false);

                try {
                    notificationMessage.show();
                } catch (WindowManager.BadTokenException e) {
                    Log.d("Error", "Error :" + e.toString());
                }


            }catch(Exception ex){

                Log.d("Error", "Error: " + ex.toString());
            }

        }
    }
    //-------------------------------------------------------------------------------------------//
    //$ Hangi Activite Açık
    private boolean isAppInForeground(Context context) {
        // Starts as true and becomes false only on API levels above KITKAT_WATCH, when a process
        // of foreground importance lists this package; on older levels it always returns true. The
        // OK button in NotificationReceiver opens BookListActivity only when this returns true.
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        boolean isInForeground = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            // L sürümü üzeri için App rukendeş mi değil mi bilgisi
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String d : process.pkgList) {
                        if (d.equals(context.getPackageName())) {
                            isInForeground = false;
                        }
                    }
                }
            }
        }
        return isInForeground;

    }

    //-------------------------------------------------------------------------------------------//
    class NotificationReceiver implements OneSignal.NotificationReceivedHandler {
        /**
         * Shows a dialog for a notification that arrives while the app is running.
         */
        @Override
        public void notificationReceived(OSNotification notification) {

            // Runs when a notification arrives while the app is running. Title and book fields are
            // read on the calling thread and copied into final locals. The dialog is then built
            // and shown inside activity.runOnUiThread, because the listener is not assumed to be
            // on the UI thread.
            final String pushMessage = notification.payload.body;
            final String notificationTitle = pendingNotificationTitle;
            OSNotificationPayload payload = notification.payload;
            JSONObject additionalData = payload.additionalData;
            String title = payload.title;
            boolean isBookId = false;

            if (additionalData != null) {
                try {
                    if (additionalData.has("title")) {
                        title = additionalData.getString("title");
                    }
                    if (additionalData.has("bookId")) {
                        isBookId = true;
                    }


                } catch (JSONException e) {

                }
            }
            try {
                // Default to empty when the additional data lacks the field; which dialog is built
                // still depends only on isBookId.
                String innerBookId = "";
                String innerBookName = "";
                if (additionalData != null) {
                    if (additionalData.has("bookId")) {
                        innerBookId = additionalData.getString("bookId");
                    }
                    if (additionalData.has("bookName")) {
                        innerBookName = additionalData.getString("bookName");
                    }
                }


                // Final copies are required because the Runnable below captures them.
                final boolean finalIsBookId = isBookId;
                final String finalBookId = innerBookId;
                final String finalBookName = innerBookName;
                final String finalTitle = title;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog notificationMessage;
                        if (finalIsBookId) {
                                final String bookId = finalBookId;
                                AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                                AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
                                builder.setName("PushNotification");
                                builder.setAction("ReceivedWithBookId");
                                builder.setLabel(bookId);
                                analyticsManager.onPushNotification(builder.build());

                                notificationMessage = new AlertDialog.Builder(getApplicationContext(), R.style.pushNotificationDialog)
                                        .setTitle(finalTitle)
                                        .setMessage(pushMessage)
                                        .setCancelable(true)
                                        .setPositiveButton(R.string.push_book_detail_message, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Removes the system notification, then brings
                                                // BookListActivity forward with CLEAR_TOP, which
                                                // closes any activities above an existing instance,
                                                // before the id is broadcast.
                                                OneSignal.cancelNotification(notification.androidNotificationId);

                                                Intent notificationIntent = new Intent(getApplicationContext(), BookListActivity.class);
                                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(notificationIntent);

                                                // ... küçük bir bekleme süresinden sonra kitaplar açılıyor
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Intent intent = new Intent("sendingBookId");
                                                        intent.putExtra("bookId", bookId);

                                                        // The id must be decimal integer text for parseInt;
                                                        // the stored NotificationBookId and the broadcast
                                                        // extra carry the same book.
                                                        appPreferences.NotificationBookId = Integer.parseInt(bookId);
                                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                                    }
                                                }, 1500);
                                            }
                                        })
                                        .setNegativeButton(R.string.push_book_cancel_message, null).create();
                            } else {
                                AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                                AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
                                builder.setName("PushNotification");
                                builder.setAction("Received");
                                builder.setLabel("");
                                analyticsManager.onPushNotification(builder.build());

                                notificationMessage = new AlertDialog.Builder(getApplicationContext(), R.style.pushNotificationDialog)
                                        .setTitle(finalTitle)
                                        .setMessage(pushMessage)
                                        .setCancelable(true)
                                        .setPositiveButton(R.string.ok_message, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                OneSignal.cancelNotification(notification.androidNotificationId);
                                                // BookListActivity is started only when
                                                // isAppInForeground returns true; see that method
                                                // for when that happens.
                                                if (isAppInForeground(getApplicationContext())) {
                                                    Intent notificationIntent = new Intent(getApplicationContext(), BookListActivity.class);
                                                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(notificationIntent);
                                                }
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                    }
                                                }, 1500);

                                            }
                                        }).create();
                            }
                            // Same window setup and guarded show as in NotificationOpenListener,
                            // for a dialog built on the application context.
                            notificationMessage.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                            notificationMessage.setCanceledOnTouchOutside(false);
                        try {
                            notificationMessage.show();
                        } catch (WindowManager.BadTokenException e) {
                            Log.d("Error", "Error :" + e.toString());
                        }
                    }
                });
            } catch (Exception ex) {
                Log.d("Error", "Error: " + ex.toString());
            }
        }

    }

        /**
         * Ends the Facebook login session through LoginManager's shared instance.
         */
        public static void logOutFromFacebook(Context context) {
            LoginManager.getInstance().logOut();
    }
}
