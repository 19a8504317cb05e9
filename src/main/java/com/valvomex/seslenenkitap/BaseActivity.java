/*
 * Shared base for the app's screens. onCreate stores the activity reference, creates the
 * AppPreferences and SeslenenKitapService that subclasses use, and copies configuration strings
 * (tracking ids, app ids, site and service base URLs, tab titles) from resources into static
 * fields. Subclasses must call super.onCreate before they use activity, preferences or service,
 * because those stay null until then. The service's running task is cancelled on back press and on
 * destroy. The class also supplies typed view lookups, toast helpers, activity launching and link
 * text formatting.
 */
package com.valvomex.seslenenkitap;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ActivityLauncher;
import app.services.ServiceHost;
import app.dialog.AlertDialogs;

import com.valvomex.seslenenkitap.service.AppGlobal;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.service.SeslenenKitapService;
import com.valvomex.utility.service.IServiceResultListener;
import com.valvomex.utility.service.ServiceAsyncTask;
import com.valvomex.utility.service.ServiceCommunicationMgr;

import java.io.Serializable;

public abstract class BaseActivity extends Activity implements ServiceHost,
		IServiceResultListener {

	/**
	 * Set in onCreate and returned by getPreferences; subclasses may create their own
	 * AppPreferences alongside it, as AddedAddressActivity does.
	 */
	public AppPreferences preferences;

	/**
	 * Holds this activity from onCreate onward; it is null before that, so helpers such as
	 * showMessage need onCreate to have run.
	 */
	protected Activity activity;

	protected SeslenenKitapService service;

	/**
	 * Static, so the values set by the latest onCreate are visible everywhere; they stay empty
	 * strings until the first BaseActivity is created.
	 */
	public static String gcmProjectNumber = "", oneSignalAppId = "",
			gConversionTrackerId = "", gConversionTrackerLabel = "",
			gaTrackingId = "", facebookAppId = "", webSiteBaseUrl = "",
			freeTab = "", myTab = "", newTab = "";

	@Override
	public ServiceAsyncTask getAsyncTask() {
		// Always null here; onBackPressed and onDestroy cancel the service's own task field
		// instead.
		return null;
	}

	protected void showErrorMessage(String s) {
		AlertDialogs.showLongToast(activity, s);
	}

	protected EditText findEditText(int id) {
		return (EditText) findViewById(id);
	}

	protected ImageView findImageView(int id) {
		return (ImageView) findViewById(id);
	}

	protected LinearLayout findLinearLayout(int id) {
		return (LinearLayout) findViewById(id);
	}

	protected RelativeLayout findRelativeLayout(int id) {
		return (RelativeLayout) findViewById(id);
	}

	protected TextView findTextView(int id) {
		return (TextView) findViewById(id);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onBackPressed() {
		// The null check covers screens that never started a request, and cancel(true) may
		// interrupt the task's running thread.
		if (service.task != null && !service.task.isCancelled())
			service.task.cancel(true);

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		AppGlobal.Init();

		// Must run before content is set; subclasses call setContentView after super.onCreate,
		// which keeps that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		preferences = new AppPreferences(this);

		service = new SeslenenKitapService(this);

		// initialize gcm project number, one signal app id, g conversion tracker
		// id , g conversion tracker label, g analytics id, fb app id, web site
		// base url
		// initialize from string.xml
		gcmProjectNumber = getResources().getString(R.string.GCMProjectNumber);
		Log.i("GCMProjectNumber", gcmProjectNumber);

		oneSignalAppId = getResources().getString(R.string.OneSignalAppID);
		Log.i("OneSignalAppID", oneSignalAppId);

		gConversionTrackerId = getResources().getString(
				R.string.GConversionTrackerId);
		Log.i("GConversionTrackerId", gConversionTrackerId);

		gConversionTrackerLabel = getResources().getString(
				R.string.GConversionTrackerLabel);
		Log.i("GConversionTrackerLabel", gConversionTrackerLabel);

		facebookAppId = getResources().getString(R.string.app_id);
		Log.i("facebook_id", facebookAppId);

		webSiteBaseUrl = getResources().getString(R.string.WebSiteBaseURL);
		Log.i("WebSiteBaseURL", webSiteBaseUrl);

		gaTrackingId = getResources().getString(R.string.ga_trackingId);
		Log.i("Ga_TrackingId", gaTrackingId);

		// This is written into a static field of the communication manager, so the base URL
		// applies to every later service call in the app.
		ServiceCommunicationMgr.ServiceBaseURL = getResources().getString(
				R.string.ServiceBaseURL);

		Log.i("ServiceBaseURL", getResources().getString(R.string.ServiceBaseURL));

		freeTab = getResources().getString(R.string.free_tab);
		myTab = getResources().getString(R.string.my_tab);
		getResources().getString(R.string.shop_tab);
		newTab = getResources().getString(R.string.new_tab);

	}

	@Override
	protected void onDestroy() {
		if (service.task != null && !service.task.isCancelled())
			service.task.cancel(true);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		try {
			super.onStart();
		} catch (BadParcelableException e) {
			Bundle bad = new Bundle();
			bad.setClassLoader(bad.getClassLoader());
		}

		((SeslenenKitapApplication) this.getApplication()).onActivityStarted();
	}

	@Override
	public AppPreferences getPreferences() {
		return preferences;
	}

	protected Button findButton(int id) {
		return (Button) findViewById(id);
	}

	protected void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		activity.startActivity(i);

		activity.overridePendingTransition(0, 0);
	}

	@Override
	public SeslenenKitapService getService() {
		return service;
	}

	protected void showMessage(String s) {
		AlertDialogs.showToast(activity, s);
	}

	/**
	 * Always clears the back stack and passes no extras; launchActivityWithExtras lets the caller
	 * keep the stack or send data.
	 */
	protected void launchActivity(Class<?> target) {
		ActivityLauncher.launch(activity, target, null, true,
				ActivityLauncher.Transition.NONE);
	}

	protected void launchActivityWithExtras(Class<?> target, Serializable[] data,
			boolean clearBackStack) {
		ActivityLauncher.launch(activity, target, data, clearBackStack,
				ActivityLauncher.Transition.NONE);
	}

	protected TextView setLinkText(int id, String text, String link) {
		TextView tv = (TextView) findViewById(id);
		// "###" must be replaced before "##", or the "##" inside each "###" would become "</a>".
		// Example: text "See ###terms## here" with link L gives "See <a href='L' >terms</a> here",
		// which Html.fromHtml turns into a link span that LinkMovementMethod makes tappable.
		String formattedString = text.replace("###", "<a href='" + link + "' >")
				.replace("##", "</a>");
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(Html.fromHtml(formattedString));
		return tv;
	}

}
