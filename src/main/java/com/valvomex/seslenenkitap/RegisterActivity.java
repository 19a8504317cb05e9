/*
 * Sign-up screen with two routes into the app: a form that is checked locally and sent with
 * service.Register, and a Facebook login whose Graph profile (id, name, email) is sent with
 * service.FBLogin. Service replies come back through OnServiceResult and are split by caller
 * action. A successful Register saves the credentials and asks for the book list. FBLogin either
 * saves the login and continues, or opens FacebookLoginActivity for a new member with the Facebook
 * values kept in fields. A successful GetBookList binds the list, opens BookListActivity and
 * broadcasts ACTION_CLOSE. callbackManager must receive onActivityResult, or the Facebook login
 * result never reaches the registered callback.
 */
package com.valvomex.seslenenkitap;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.AppUtils;
import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker.AnalyticsEvent;
import app.error.LicenseException;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valvomex.seslenenkitap.dto.GetBookListResult;
import com.valvomex.seslenenkitap.dto.ServiceLoginResult;
import com.valvomex.seslenenkitap.dto.ServiceRegisterResult;
import com.valvomex.seslenenkitap.kitapfacebook.FacebookLoginActivity;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.utility.service.DTOBase;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
    EditText nameEditText, emailEditText, passwordEditText, passwordRepeatEditText;
    CheckBox consentCheckBox, agreeCheckBox;
    Button registerButton;
    TextView agreementTextView;

    /**
     * Created in onCreate and fed from onActivityResult; it hands the Facebook login result to the
     * FacebookCallback registered there.
     */
    private CallbackManager callbackManager;
    /**
     * The Facebook values are filled in the Graph callback before FBLogin is sent, and are read
     * again when the server reports a new member; sourceParam becomes the action of the Register
     * analytics events.
     */
    private String facebookEmail, facebookId, facebookName, sourceParam;
    private Boolean facebookLoginFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Null when the starting intent has no "param1" extra; it is used only as the analytics
        // action.
        sourceParam = getIntent().getStringExtra("param1");

        passwordEditText = findEditText(R.id.txtRegisterPass);
        passwordEditText.setTypeface(Typeface.SANS_SERIF);

        passwordRepeatEditText = findEditText(R.id.txtRegisterPassRepeat);
        passwordRepeatEditText.setTypeface(Typeface.SANS_SERIF);

        nameEditText = findEditText(R.id.txtRegisterName);
        emailEditText = findEditText(R.id.txtRegisterEMail);

        consentCheckBox = findViewById(R.id.chkConsent);
        agreeCheckBox = findViewById(R.id.chkAgree);
        registerButton = findButton(R.id.btnRegister);
        registerButton.setOnClickListener(this);
        agreementTextView = findTextView(R.id.txtGoAgreement);
        agreementTextView.setOnClickListener(this);
        findImageView(R.id.register_back_button).setOnClickListener(this);

        findLinearLayout(R.id.facebook_text_LinearLayout).setOnClickListener(this);

        callbackManager = CallbackManager.Factory.create();
        // The callback is registered before any login starts, so the result of loginWithFacebook
        // always has a receiver.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        System.out.println("Success");
                        // Builds a profile request for the logged-in user with the returned access
                        // token; it is sent only after the fields parameter is set below.
                        GraphRequest request = GraphRequest.newMeRequest(

                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback()
                                {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response)
                                    {

                                        // A Graph error shows the connection message and skips
                                        // FBLogin entirely.
                                        if (response.getError() != null)
                                        {
                                            System.out.println("ERROR");
                                            showErrorMessage(activity.getString(R.string.login_message_connection_error));
                                        }
                                        else
                                        {
                                            System.out.println("Success");
                                            try
                                            {
                                                // optString with a null default avoids an exception
                                                // when the user withheld the email permission; the
                                                // null becomes an empty string before FBLogin. A
                                                // missing id or name throws JSONException instead,
                                                // which only prints a stack trace, so FBLogin is not
                                                // sent.
                                                facebookEmail = object.optString("email", null);
                                                facebookId = object.getString("id");
                                                facebookName = object.getString("name");

                                                if (facebookEmail == null)
                                                {
                                                    facebookEmail = "";
                                                }
                                                service.FBLogin(facebookEmail, facebookId);
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }

                                    }

                                });

                        Bundle parameters = new Bundle();
                        // Limits the response to the three keys read in onCompleted.
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel()
                    {
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                    }
                });
    }

    @Override
    public void OnServiceResult(String callerAction, DTOBase result, boolean success)
    {
        // Register and FBLogin are matched exactly, while GetBookList is matched with contains, so
        // any action name holding that text reaches the last branch.
        if (callerAction.equals("Register"))
        {
            if (!success)
            {
                showErrorMessage(activity.getString(R.string.login_message_connection_error));
                return;
            }

            ServiceRegisterResult response = (ServiceRegisterResult) result;
            // The email and password are read from the fields when the reply arrives; these are
            // the values saved and used for the book list request.
            String userEmail = emailEditText.getText().toString();
            String userPass = passwordEditText.getText().toString();

            if (response.getResponseCode() == ServiceLoginResult.rcSuccess)
            {
                Bundle bundleAnalytics = new Bundle();
                bundleAnalytics.putString("MemberId", response.getMemberId().toString());

                AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsEvent.AnalyticsEventBuilder();
                eventBuilder.setName("Register");
                eventBuilder.setAction(sourceParam);
                eventBuilder.setLabel(response.getMemberId().toString());
                eventBuilder.setParams(bundleAnalytics);
                analyticsManager.onRegister(eventBuilder.build());

                // A failed save shows a message but still goes on to request the book list.
                try
                {
                    preferences.SaveLoginInfoToLocal(userEmail, userPass, response.getMemberSecurityKey(), response.getMemberId(), false);
                } catch (LicenseException e)
                {
                    e.printStackTrace();
                    showErrorMessage(activity.getString(R.string.login_message_not_saved));
                }

                // Its reply returns through the GetBookList branch below, which opens the book
                // list.
                service.GetBookList(userEmail, userPass);
            }
            else
            {
                showErrorMessage(response.getErrorMessage());
            }
        }
        else if (callerAction.equals("FBLogin"))
        {
            if (!success)
            {
                showErrorMessage(activity.getString(R.string.login_message_connection_error));
                return;
            }

            ServiceLoginResult loginResult = (ServiceLoginResult) result;

            // birleştirme başarılı ise
            if (loginResult.getResponseCode() == ServiceLoginResult.successAndMerged) {
                try {
                    Bundle bundleAnalytics = new Bundle();
                    bundleAnalytics.putString("MemberId", loginResult.getMemberId().toString());

                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                    AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsEvent.AnalyticsEventBuilder();
                    eventBuilder.setName("Register");
                    eventBuilder.setAction(sourceParam);
                    eventBuilder.setLabel(Integer.toString(AppPreferences.CurrentUserMemberId));
                    eventBuilder.setParams(bundleAnalytics);
                    analyticsManager.onRegister(eventBuilder.build());

                    preferences.SaveLoginInfoToLocal(loginResult.getMemberEmail(), loginResult.getMemberPassword(), loginResult.getMemberSecurityKey(),
                            loginResult.getMemberId(), loginResult.getHaveAddress());
                } catch (LicenseException e) {
                    e.printStackTrace();
                    showErrorMessage(activity.getString(R.string.login_message_not_saved));
                }
                // Runs even if the save threw, since the catch only reports the error.
                handleLoginResult(loginResult);
            } else if (loginResult.getResponseCode() == ServiceLoginResult.newMember) {
                Serializable[] data = new Serializable[3];
                data[0] = facebookEmail;
                data[1] = facebookId;
                data[2] = facebookName;
                launchActivityWithExtras(FacebookLoginActivity.class, data, true);
            } else if (loginResult.getResponseCode() == ServiceLoginResult.rcSuccess) {
                try {
                    preferences.SaveLoginInfoToLocal(loginResult.getMemberEmail(), loginResult.getMemberPassword(),
                            loginResult.getMemberSecurityKey(), loginResult.getMemberId(), loginResult.getHaveAddress());
                } catch (LicenseException e) {
                    e.printStackTrace();
                    showErrorMessage(activity.getString(R.string.login_message_not_saved));
                }
                handleLoginResult(loginResult);
            } else {
                showErrorMessage(loginResult.getErrorMessage());
            }
        }
        else if (callerAction.contains("GetBookList"))
        {
            if (!success)
            {
                showErrorMessage(activity.getString(R.string.login_message_connection_error));
                return;
            }

            GetBookListResult bookListResult = (GetBookListResult) result;
            // The response code is compared with equals here, unlike the == checks on the login
            // results above.
            if (bookListResult.getResponseCode().equals(GetBookListResult.rcSuccess))
            {
                preferences.BindBookListDataFromService(bookListResult);
                launchActivityWithExtras(BookListActivity.class, null, true);
                // Broadcasts ACTION_CLOSE after starting BookListActivity.
                sendBroadcast(new Intent("com.valvomex.seslenenkitap.ACTION_CLOSE"));
            }
            else
            {
                showErrorMessage(bookListResult.getErrorMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any exception from either result handler is logged and swallowed, so the activity keeps
        // running.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Log.e("Error", "" + e.toString());
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.register_back_button:
                finish();
                break;
            case R.id.facebook_text_LinearLayout:
                facebookLoginFlag = false;
                loginWithFacebook();
                break;
            case R.id.txtGoAgreement:
                launchActivityWithExtras(UsagePolicyActivity.class, null, false);
                break;
            case R.id.btnRegister:
                String email = emailEditText.getText().toString();
                String name = nameEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String passwordRepeat = passwordRepeatEditText.getText().toString();
                boolean consent = consentCheckBox.isChecked();
                boolean agree = agreeCheckBox.isChecked();
                boolean isValid = true;
                boolean passwordHasSpace = true;

                Matcher passwordMatcher = Pattern.compile("\\s").matcher(password);
                passwordHasSpace = passwordMatcher.find();

                //Check if register name is empty
                if (name.equals(""))
                {
                    isValid = false;
                    showErrorMessage(activity.getString(R.string.register_empty_name));
                }
                else if (email.equals(""))
                {
                    isValid = false;
                    showErrorMessage(activity.getString(R.string.login_message_empty_email));
                }
                else if (!AppUtils.isValidEmail(email))
                {
                    isValid = false;
                    showErrorMessage(activity.getString(R.string.login_message_invalid_email));
                }
                else if (password.equals(""))
                {
                    isValid = false;
                    showErrorMessage(activity.getString(R.string.login_message_empty_password));
                }
                else if(password.length()<4 || password.length()>20)
                {
                    isValid = false;
                    showErrorMessage(activity.getString(R.string.register_message_invalid_password));
                }
                else if (Pattern.compile("\\s").matcher(password).find())
                {
                    isValid = false;
                    showErrorMessage(activity.getString(R.string.password_space));
                }
                else if (!agree)
                {
                    isValid = false;
                    showErrorMessage(activity.getString(R.string.register_must_agree));
                }

                if (isValid)
                {
                    try {
                        if (AppUtils.isNetworkAvailable(activity)) {
                            service.Register(name, email, password, "", consent);
                        } else if (!AppUtils.isNetworkAvailable(activity)) {
                            showErrorMessage(activity.getString(R.string.no_internet_connection));
                        }
                    } catch (Exception e) {
                        showErrorMessage(activity.getString(R.string.login_message_connection_error));
                    }
                }

                break;
        }
    }

    private void loginWithFacebook() {
        // Asks only for the email read permission; the Graph request above still asks for id and
        // name.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    /**
     * Fetches the list from the server when the reply asks for it or no list is stored locally.
     * Otherwise it loads the stored list and opens BookListActivity at once. The server fetch uses
     * the email and password from the login result, not from the form.
     */
    private void handleLoginResult(ServiceLoginResult loginResult)
    {
        // kitaplar getirilmek isteniyorsa VEYA liste kayıtlı değilse
        if (loginResult.getGetBookList() || !preferences.IsLocalBookListExists())
        {
            service.GetBookList(loginResult.getMemberEmail(), loginResult.getMemberPassword());
        }
        else
        {
            preferences.ReadBookListFromLocal();
            launchActivity(BookListActivity.class);
            sendBroadcast(new Intent("com.valvomex.seslenenkitap.ACTION_CLOSE"));
        }
    }
}
