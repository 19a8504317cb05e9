/*
 * Signs a member in with either an email and password or a Facebook account, then makes sure a
 * book list is loaded and opens the list screen. Taps arrive in onClick: the sign-in button checks
 * the fields and calls service.Login, and the Facebook row starts the SDK login. The SDK callback
 * registered in onCreate fetches id, name and email with a Graph request and calls
 * service.FBLogin. Every server reply, including the later GetBookList reply, comes back through
 * OnServiceResult, which saves the credentials through preferences and hands over to
 * navigateAfterLogin.
 */
package com.valvomex.seslenenkitap;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.AppUtils;

import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker;
import app.error.LicenseException;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valvomex.seslenenkitap.dto.GetBookListResult;
import com.valvomex.seslenenkitap.dto.ServiceLoginResult;
import com.valvomex.seslenenkitap.kitapfacebook.FacebookLoginActivity;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.utility.service.DTOBase;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by the Graph request callback and passed to FacebookLoginActivity when the server
     * reports a new member; they stay null until a Facebook profile has been read.
     */
    private String facebookId, facebookEmail, facebookName;
    /**
     * Taken from the launching intent's "param1" extra and sent as the analytics action of every
     * login event; it is null if the caller set no such extra.
     */
    private String loginSource;
    /**
     * Must be created before registerCallback in onCreate, because onActivityResult hands every
     * result to it.
     */
    private CallbackManager callbackManager;
    private TextView forgetPasswordTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        loginSource = intent.getStringExtra("param1");

        TextView currentYearTextView = findTextView(R.id.current_year_text);
        // Concatenating with the empty string turns the int year into the footer text.
        currentYearTextView.setText("" + Calendar.getInstance().get(Calendar.YEAR));

        TextView versionTextView = findTextView(R.id.login_version_value);
        versionTextView.setText(AppUtils.getVersionName(activity));

        findTextView(R.id.sign_in_TextView).setOnClickListener(this);
        // Prefills the email box with the address saved by the last sign-in attempt (see
        // saveEmailToLocal in onClick).
        findTextView(R.id.login_textbox_email).setText(AppPreferences.LastUsedEmail);

        final TextView billingAndPolicyText = findTextView(R.id.login_policy_text_link);
        billingAndPolicyText.setOnClickListener(this);

        forgetPasswordTextView = findTextView(R.id.forgetPassword);
        forgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Opens the password reset page in whatever app handles web links; this activity
                // stays underneath.
                i.setData(Uri.parse("https://members.example/Sifremi-Unuttum"));
                startActivity(i);
            }
        });

        findLinearLayout(R.id.facebook_text_LinearLayout).setOnClickListener(this);

        final EditText passwordText = findViewById(R.id.login_textbox_password);
        // Shows typed characters as dots while keeping a sans-serif face for the field.
        passwordText.setTypeface(Typeface.SANS_SERIF);
        passwordText.setTransformationMethod(new PasswordTransformationMethod());

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                System.out.println("Success");
                // The profile is fetched only after a successful SDK login; onCancel and onError
                // leave the screen unchanged and show no message.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        if (response.getError() != null) {
                            System.out.println("ERROR");
                            showErrorMessage(activity.getString(R.string.login_message_connection_error));
                        } else {
                            System.out.println("Success");
                            try {
                                // A missing email yields null through optString and is mapped to
                                // an empty string before FBLogin. id and name use getString, so if
                                // either is missing a JSONException is thrown, only printed, and
                                // FBLogin is never sent.
                                facebookEmail = object.optString("email", null);
                                facebookId = object.getString("id");
                                facebookName = object.getString("name");

                                if (facebookEmail == null)
                                    facebookEmail = "";

                                // The reply is handled in OnServiceResult under the "FBLogin" key.
                                service.FBLogin(facebookEmail, facebookId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Limits the Graph response to the three fields read in the callback.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    /**
     * Dispatches on the call name. For "Login" only rcSuccess signs the user in. For "FBLogin",
     * both successAndMerged and rcSuccess sign in, while newMember opens FacebookLoginActivity
     * with email, id and name. A false success flag in any branch shows the connection error, and
     * any other call name is ignored.
     */
    @Override
    public void OnServiceResult(String serviceCall, DTOBase result, boolean success) {
        if (serviceCall.equals("Login")) {
            if (success) {
                ServiceLoginResult loginResult = (ServiceLoginResult) result;
                if (loginResult.getResponseCode() == ServiceLoginResult.rcSuccess) {
                    // The label is the member id held in AppPreferences at this moment, read
                    // before SaveLoginInfoToLocal runs below.
                    AnalyticsManager.getInstance().onLogin(
                            new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder()
                                    .setName("Login")
                                    .setAction(loginSource)
                                    .setLabel(Integer.toString(AppPreferences.CurrentUserMemberId))
                                    .build());

                    // A failed save only shows a message; navigateAfterLogin still runs, so the
                    // user proceeds without stored credentials.
                    try {
                        preferences.SaveLoginInfoToLocal(
                                loginResult.getMemberEmail(),
                                loginResult.getMemberPassword(),
                                loginResult.getMemberSecurityKey(),
                                loginResult.getMemberId(),
                                loginResult.getHaveAddress());
                    } catch (LicenseException e) {
                        e.printStackTrace();
                        showErrorMessage(activity.getString(R.string.login_message_not_saved));
                    }

                    navigateAfterLogin(loginResult);

                } else {
                    showErrorMessage(loginResult.getErrorMessage());
                }
            } else {
                showErrorMessage(activity.getString(R.string.login_message_connection_error));
            }
        } else if (serviceCall.equals("FBLogin")) {
            if (success) {
                ServiceLoginResult fbLoginResult = (ServiceLoginResult) result;
                if (fbLoginResult.getResponseCode() == ServiceLoginResult.successAndMerged) {
                    AnalyticsManager.getInstance().onLogin(
                            new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder()
                                    .setName("Login")
                                    .setAction(loginSource)
                                    .setLabel(Integer.toString(AppPreferences.CurrentUserMemberId))
                                    .build());

                    try {
                        preferences.SaveLoginInfoToLocal(
                                fbLoginResult.getMemberEmail(),
                                fbLoginResult.getMemberPassword(),
                                fbLoginResult.getMemberSecurityKey(),
                                fbLoginResult.getMemberId(),
                                fbLoginResult.getHaveAddress());
                    } catch (LicenseException e) {
                        e.printStackTrace();
                        showErrorMessage(activity.getString(R.string.login_message_not_saved));
                    }

                    navigateAfterLogin(fbLoginResult);

                } else if (fbLoginResult.getResponseCode() == ServiceLoginResult.newMember)
                    launchActivityWithExtras(FacebookLoginActivity.class, new Serializable[]{facebookEmail, facebookId, facebookName}, true);
                else if (fbLoginResult.getResponseCode() == ServiceLoginResult.rcSuccess) {
                    AnalyticsManager.getInstance().onLogin(
                            new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder()
                                    .setName("Login")
                                    .setAction(loginSource)
                                    .setLabel(Integer.toString(AppPreferences.CurrentUserMemberId))
                                    .build());

                    try {
                        preferences.SaveLoginInfoToLocal(
                                fbLoginResult.getMemberEmail(),
                                fbLoginResult.getMemberPassword(),
                                fbLoginResult.getMemberSecurityKey(),
                                fbLoginResult.getMemberId(),
                                fbLoginResult.getHaveAddress());
                    } catch (LicenseException e) {
                        e.printStackTrace();
                        showErrorMessage(activity.getString(R.string.login_message_not_saved));
                    }

                    navigateAfterLogin(fbLoginResult);

                } else {
                    showErrorMessage(fbLoginResult.getErrorMessage());
                }
            } else {
                showErrorMessage(activity.getString(R.string.login_message_connection_error));
            }

        } else if (serviceCall.equals("GetBookList")) {
            if (success) {
                GetBookListResult bookListResult = (GetBookListResult) result;
                // The null check comes first, so a reply without a code shows its error message
                // instead of throwing.
                if (bookListResult.getResponseCode() != null && bookListResult.getResponseCode().equals(GetBookListResult.rcSuccess)) {
                    // reloadPending is raised and the fresh data is bound into preferences before
                    // BookListActivity starts, so the new screen sees both.
                    BookListActivity.reloadPending = true;
                    preferences.BindBookListDataFromService(bookListResult);
                    launchActivity(BookListActivity.class);
                    // Same close broadcast as in navigateAfterLogin, sent after the list screen is
                    // launched.
                    sendBroadcast(new Intent("com.valvomex.seslenenkitap.ACTION_CLOSE"));
                } else {
                    showErrorMessage(bookListResult.getErrorMessage());
                }
            } else {
                showErrorMessage(activity.getString(R.string.login_message_connection_error));
            }
        }
    }

    /**
     * Asks the server for the list when the login reply requests it or no local copy exists, using
     * the email and password the reply returned; that answer comes back as "GetBookList".
     * Otherwise it reads the stored list and opens BookListActivity at once. Example:
     * getGetBookList false with a local list present makes no network call.
     */
    private void navigateAfterLogin(ServiceLoginResult result) {

        if (result.getGetBookList() || !preferences.IsLocalBookListExists()) {
            service.GetBookList(result.getMemberEmail(), result.getMemberPassword());
        } else {
            preferences.ReadBookListFromLocal();
            launchActivity(BookListActivity.class);
            sendBroadcast(new Intent("com.valvomex.seslenenkitap.ACTION_CLOSE"));
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.facebook_text_LinearLayout:

                logInWithFacebook();

                break;
            case R.id.sign_in_TextView:

                // Both values are taken as typed, without trimming, so a password of spaces passes
                // the empty check.
                String username = findEditText(R.id.login_textbox_email).getText().toString();
                String password = findEditText(R.id.login_textbox_password).getText().toString();

                // The checks run in the order empty email, email format, empty password, and only
                // the first failure is shown.
                boolean validData = false;
                if (username.equals("")) {
                    showErrorMessage(activity.getString(R.string.login_message_empty_email));
                } else if (!AppUtils.isValidEmail(username)) {
                    showErrorMessage(activity.getString(R.string.login_message_invalid_email));
                } else if (password.equals("")) {
                    showErrorMessage(activity.getString(R.string.login_message_empty_password));
                } else {
                    validData = true;
                }

                if (validData) {
                    try {
                        // The email is saved before the network check, so it is prefilled next
                        // time even when the login fails or the device is offline.
                        AppPreferences pref = new AppPreferences(activity);
                        pref.saveEmailToLocal(username);

                        if (AppUtils.isNetworkAvailable(activity)) {
                            // The reply is handled in OnServiceResult under the "Login" key.
                            service.Login(username, password);

                        } else if (!AppUtils.isNetworkAvailable(activity)) {

                            // Offline: fall back to the locally stored login
                            if (preferences.ReadLoginInfoFromLocal())
                                launchActivity(BookListActivity.class);
                            else
                                showErrorMessage(activity.getString(R.string.no_internet_connection));
                        }

                    } catch (Exception e) {
                        // Any exception from saving the email, starting the call or the offline
                        // fallback is shown as a connection error.
                        showErrorMessage(activity.getString(R.string.login_message_connection_error));
                    }
                }
                break;
            case R.id.login_policy_text_link:

                launchActivityWithExtras(UsagePolicyActivity.class, null, false);
                break;
        }
    }

    /**
     * Every request code is passed to callbackManager, which handles the results of the Facebook
     * login screen; without this the callback registered in onCreate would never run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void logInWithFacebook() {

        // Asks only for the email read permission; id and name are requested later by the Graph
        // call.
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("email"));
    }
}
