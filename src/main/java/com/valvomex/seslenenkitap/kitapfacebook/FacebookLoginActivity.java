/*
 * Shows a sign-up screen for a user who arrives with Facebook identity data, sends the register
 * request, and carries the server's replies through to the book list. onCreate reads the e-mail,
 * Facebook id and name from the "param1" to "param3" extras and decides whether an e-mail field is
 * shown. onClick checks the form and calls service.FBRegister. Replies come back to
 * OnServiceResult by service name, and each success starts the next step: registration saves
 * credentials and triggers Login, login triggers GetBookList or opens the cached list, and a list
 * reply opens BookListActivity. These steps share the static credential fields of AppPreferences,
 * which ReadLoginInfoFromLocal fills before each call that uses them.
 */
package com.valvomex.seslenenkitap.kitapfacebook;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.AppUtils;
import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker;
import app.dialog.Action;
import app.dialog.AlertDialogs;
import app.error.LicenseException;

import com.valvomex.seslenenkitap.BaseActivity;
import com.valvomex.seslenenkitap.BookListActivity;
import com.valvomex.seslenenkitap.LoginActivity;
import com.valvomex.seslenenkitap.PreLoginActivity;
import com.valvomex.seslenenkitap.R;
import com.valvomex.seslenenkitap.UsagePolicyActivity;
import com.valvomex.seslenenkitap.dto.GetBookListResult;
import com.valvomex.seslenenkitap.dto.ServiceLoginResult;
import com.valvomex.seslenenkitap.dto.ServiceRegisterResult;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.utility.service.DTOBase;

import java.io.Serializable;
import java.util.Calendar;

public final class FacebookLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * An empty or null value means the user must type an e-mail. onCreate overwrites it from
     * "param1", so it is null when that extra is absent.
     */
    private String emailParam = "";

    /**
     * Filled from the "param2" and "param3" extras in onCreate. The id goes to FBRegister and to
     * the merge screen, and the name goes only to FBRegister.
     */
    private String facebookId = "";
    private String facebookName = "";

    private CheckBox consentCheckBox;
    private CheckBox agreeCheckBox;

    /**
     * Stays null until the typed-e-mail path of onClick looks it up. That is how the merge branch
     * of OnServiceResult tells which e-mail to use.
     */
    private EditText emailEditText;

    /**
     * Logs in with the credentials stored on the device. Online, ReadLoginInfoFromLocal loads them
     * into the static AppPreferences fields, and Login is sent only if that read returns true; the
     * reply comes back to OnServiceResult under "Login". Offline, the error is shown, and the
     * cached book list opens if both the credentials and the list can be read locally. An
     * exception while sending is shown with its message appended to the generic error.
     */
    private void loginWithSavedInfo() {
        if (AppUtils.isNetworkAvailable(activity)) {
            try {
                if (preferences.ReadLoginInfoFromLocal() && AppUtils.isNetworkAvailable(activity)) {
                    service.Login(AppPreferences.CurrentUserEmail, AppPreferences.CurrentUserPassword, false);
                }
            } catch (Exception e) {
                showErrorMessage(activity.getString(R.string.generic_error) + e.getMessage());
            }
        } else {
            showErrorMessage(activity.getString(R.string.no_internet_connection));
            if (preferences.ReadLoginInfoFromLocal() && preferences.ReadBookListFromLocal())
                launchActivity(BookListActivity.class);
        }
    }

    @Override
    public void OnServiceResult(String serviceName, DTOBase result,boolean isSuccess) {
        // Each reply is matched by its service name; names other than the three handled here are
        // ignored.
        if (serviceName.equals("FBRegister")) {
            // A failed register call shows a connection error and returns, so nothing below runs
            // on a missing result.
            if (!isSuccess) {
                showErrorMessage(activity.getString(R.string.login_message_connection_error));
                return;
            }

            ServiceRegisterResult serviceRegisterResult = (ServiceRegisterResult) result;
            if (serviceRegisterResult.getResponseCode() == ServiceLoginResult.rcSuccess) {
                try {
                    // The returned credentials must be stored first, because loginWithSavedInfo
                    // reads them back from local storage and not from this result. If saving
                    // throws LicenseException, no login is tried.
                    preferences.SaveLoginInfoToLocal(
                            serviceRegisterResult.getMemberEmail(),
                            serviceRegisterResult.getMemberPassword(),
                            serviceRegisterResult.getMemberSecurityKey(),
                            serviceRegisterResult.getMemberId(),
                            false);
                    loginWithSavedInfo();
                } catch (LicenseException ex) {
                    ex.printStackTrace();
                    showErrorMessage(activity.getString(R.string.login_message_not_saved));
                }
            } else if (serviceRegisterResult.getResponseCode() == ServiceLoginResult.SuccessAndValidationRequired) {
                // The server's message is shown, and the pre-login screen opens once the dialog's
                // action runs.
                AlertDialogs.showMessageDialog(activity, serviceRegisterResult.getErrorMessage(), new Action() {
                    @Override
                    public void Do() {
                        launchActivityWithExtras(PreLoginActivity.class, null, true);
                    }
                });
            } else if (serviceRegisterResult.getResponseCode() == ServiceLoginResult.ForwardToLoginAndMerge) {

                // The merge screen opens only for a non-empty e-mail, typed or passed in (the field
                // is looked up only on the typed path). It receives the Facebook id and that e-mail
                // as "param1" and "param2".
                String mergeEmail = emailEditText != null ? emailEditText.getText().toString() : emailParam;
                if (!mergeEmail.equals(""))
                    launchActivityWithExtras(FacebookMargeActivity.class, new Serializable[]{facebookId, mergeEmail}, false);

            } else {
                // Any other response code shows the server's own error text.
                showErrorMessage(serviceRegisterResult.getErrorMessage());
            }

        } else if (serviceName.equals("Login")) {
            // A failed Login call shows nothing and leaves the user on this screen.
            if (isSuccess) {
                ServiceLoginResult loginRequestResult = (ServiceLoginResult) result;

                if (loginRequestResult.getResponseCode().equals(ServiceLoginResult.rcSuccess)) {
                    Bundle extras = new Bundle();
                    extras.putString("MemberId", loginRequestResult.getMemberId().toString());
                    // The event label is the member id held in AppPreferences, loaded by the
                    // credential read before Login, while the params carry the id from this reply.
                    AnalyticsManager
                            .getInstance()
                            .onRegister(
                                    new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder()
                                            .setName("Login")
                                            .setAction("fromFacebook")
                                            .setLabel(Integer.toString(AppPreferences.CurrentUserMemberId))
                                            .setParams(extras)
                                            .build());

                    // The list is fetched only when the server asks for it or no local copy
                    // exists; otherwise the local copy opens. ReadLoginInfoFromLocal refreshes the
                    // static credentials that the call uses.
                    if (loginRequestResult.getGetBookList() || !preferences.IsLocalBookListExists()) {
                        preferences.ReadLoginInfoFromLocal();
                        service.GetBookList(AppPreferences.CurrentUserEmail, AppPreferences.CurrentUserPassword);
                    } else {
                        preferences.ReadBookListFromLocal();
                        launchActivity(BookListActivity.class);
                    }
                } else {
                    showErrorMessage(loginRequestResult.getErrorMessage());
                }
            }
        } else if (serviceName.equals("GetBookList")) {

            if (isSuccess) {
                GetBookListResult getBookListResult = (GetBookListResult) result;
                if (getBookListResult.getResponseCode().equals(GetBookListResult.rcSuccess)) {
                    preferences.BindBookListDataFromService(getBookListResult);
                    launchActivity(BookListActivity.class);
                } else if (getBookListResult.getResponseCode().equals(GetBookListResult.rcForwardToLogin)) {
                    // The server asks for a fresh login here, so the login screen opens with
                    // "fromFacebook" as its extra.
                    launchActivityWithExtras(LoginActivity.class, new Serializable[]{"fromFacebook"}, true);
                } else {
                    // For any other code the cached list is the fallback; the server error appears
                    // only when either local read fails.
                    if (preferences.ReadLoginInfoFromLocal() && preferences.ReadBookListFromLocal())
                        launchActivity(BookListActivity.class);
                    else
                        showErrorMessage(getBookListResult.getErrorMessage());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.createAccountTextView) {
            // Both start false, and the catch forces agreed to false, so if reading a check box
            // throws, registration is refused as not agreed.
            boolean pTermsState = false;
            boolean agreed = false;
            try {
                pTermsState = consentCheckBox.isChecked();
                agreed = agreeCheckBox.isChecked();
            } catch (Exception e) {
                agreed = false;
            }
            // No e-mail was passed in, so the user has to type one
            if (emailParam == null || emailParam.equals("")) {
                emailEditText = findEditText(R.id.login_textbox_email);
                String _email = emailEditText.getText().toString();
                boolean isSuccess = true;
                // Checks run in the order empty, malformed, not agreed, and only the first failure
                // is shown; for example, an empty field with the box unticked reports only the
                // empty e-mail.
                if (_email.equals("")) {
                    showErrorMessage(activity.getString(R.string.login_message_empty_email));
                    isSuccess = false;
                } else if (!AppUtils.isValidEmail(_email)) {
                    showErrorMessage(activity.getString(R.string.login_message_invalid_email));
                    isSuccess = false;
                } else if (!agreed) {
                    showErrorMessage(activity.getString(R.string.register_must_agree));
                    isSuccess = false;
                }

                if (isSuccess) {
                    try {
                        if (AppUtils.isNetworkAvailable(activity)) {
                            // Sends the typed address with the boolean argument false, while the
                            // passed-in path below sends true with emailParam. An exception here
                            // shows a connection error.
                            service.FBRegister(facebookId, false, facebookName, _email, pTermsState);
                        } else if (!AppUtils.isNetworkAvailable(activity))
                            showErrorMessage(activity.getString(R.string.no_internet_connection));
                    } catch (Exception e) {
                        showErrorMessage(activity.getString(R.string.login_message_connection_error));
                    }
                }
            } else {
                // A passed-in e-mail gets no format check; only the agreement box is required.
                if (agreed) {
                    try {
                        if (AppUtils.isNetworkAvailable(activity)) {
                            service.FBRegister(facebookId, true, facebookName, emailParam, pTermsState);
                        } else if (!AppUtils.isNetworkAvailable(activity))
                            showErrorMessage(activity.getString(R.string.no_internet_connection));
                    } catch (Exception e) {
                        showErrorMessage(activity.getString(R.string.login_message_connection_error));
                    }
                } else {
                    showErrorMessage(activity.getString(R.string.register_must_agree));
                }

            }
        } else if (v.getId() == R.id.have_sk_LinearLayout) {
            // Opens the merge screen with only the Facebook id, so that screen's "param2" e-mail
            // extra is absent.
            launchActivityWithExtras(FacebookMargeActivity.class, new Serializable[]{facebookId}, false);
        } else if (v.getId() == R.id.txtGoAgreement) {
            launchActivityWithExtras(UsagePolicyActivity.class, null, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebooklogin);
        // getStringExtra returns null for a missing extra, and the null checks on emailParam here
        // and in onClick rely on that.
        emailParam = getIntent().getStringExtra("param1");
        facebookId = getIntent().getStringExtra("param2");
        facebookName = getIntent().getStringExtra("param3");

        consentCheckBox = (CheckBox) findViewById(R.id.chkConsent);
        agreeCheckBox = (CheckBox) findViewById(R.id.chkAgree);

        TextView currentYearText = findTextView(R.id.current_year_text);
        // Shows the current calendar year as plain text.
        currentYearText.setText(Calendar.getInstance().get(Calendar.YEAR)+"");
        TextView loginVersionTextView = findTextView(R.id.login_version_value);
        loginVersionTextView.setText(AppUtils.getVersionName(activity));

        findLinearLayout(R.id.have_sk_LinearLayout).setOnClickListener(this);
        findTextView(R.id.createAccountTextView).setOnClickListener(this);
        findTextView(R.id.txtGoAgreement).setOnClickListener(this);

        // Without an e-mail, show the e-mail field and hide the merge option
        if (emailParam == null || emailParam.equals("")) {
            findTextView(R.id.epostaTextView).setVisibility(View.VISIBLE);
            findEditText(R.id.login_textbox_email).setVisibility(View.VISIBLE);
            findLinearLayout(R.id.i_have_kitapLinearLayout).setVisibility(View.GONE);
        }
    }

}
