/*
 * Lets a user link a Facebook identity to an existing account by entering that account's e-mail
 * and password, then logs in and opens the book list. onCreate reads the Facebook id from "param1"
 * and a suggested e-mail from "param2", which prefills the e-mail field. onClick checks the fields
 * and calls service.FBLoginAndMerge. OnServiceResult handles the chained replies by service name:
 * a successful merge stores the returned credentials and calls loginWithSavedInfo, a Login reply
 * fetches or loads the book list, and a GetBookList reply opens BookListActivity or falls back to
 * cached data.
 */
package com.valvomex.seslenenkitap.kitapfacebook;

import android.os.Bundle;
import android.view.View;

import app.AppUtils;
import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker;
import app.error.LicenseException;

import com.valvomex.seslenenkitap.BaseActivity;
import com.valvomex.seslenenkitap.BookListActivity;
import com.valvomex.seslenenkitap.LoginActivity;
import com.valvomex.seslenenkitap.R;
import com.valvomex.seslenenkitap.dto.GetBookListResult;
import com.valvomex.seslenenkitap.dto.ServiceLoginResult;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.utility.service.DTOBase;

import java.io.Serializable;

public class FacebookMargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from "param1" in onCreate and sent with every merge request; it is null when that extra
     * is absent.
     */
    private String facebookId;
    /**
     * Used only to prefill the e-mail field. onCreate replaces the default with "param2", which is
     * null when the opener passes only the id.
     */
    private String prefillEmail = "";

    /**
     * Sends Login with credentials read back from local storage, so the merge result must be saved
     * before this runs. Offline, it shows the error and then opens the cached book list if both
     * local reads succeed.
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

        if (serviceName.equals("FBLoginAndMerge")) {
            // A failed merge call shows a connection error and returns before the result is cast.
            if (!isSuccess) {
                showErrorMessage(activity.getString(R.string.login_message_connection_error));
                return;
            }

            ServiceLoginResult mergeResult = (ServiceLoginResult) result;

            if (mergeResult.getResponseCode() == ServiceLoginResult.rcSuccess) {
                try {
                    // Unlike registration, the last argument comes from the merge reply's
                    // getHaveAddress. A LicenseException while saving stops the chain before any
                    // login.
                    preferences.SaveLoginInfoToLocal(
                            mergeResult.getMemberEmail(),
                            mergeResult.getMemberPassword(),
                            mergeResult.getMemberSecurityKey(),
                            mergeResult.getMemberId(),
                            mergeResult.getHaveAddress());
                    loginWithSavedInfo();
                } catch (LicenseException ex) {
                    ex.printStackTrace();
                    showErrorMessage(activity.getString(R.string.login_message_not_saved));
                }
            } else {
                // Any non-success code shows the server's message, and the user stays here to
                // retry.
                showErrorMessage(mergeResult.getErrorMessage());
            }

        } else if (serviceName.equals("Login")) {
            // A failed Login call is ignored and shows no message.
            if (isSuccess) {
                ServiceLoginResult loginRequestResult = (ServiceLoginResult) result;

                if (loginRequestResult.getResponseCode().equals(ServiceLoginResult.rcSuccess)) {
                    Bundle extras = new Bundle();
                    extras.putString("MemberId", loginRequestResult.getMemberId().toString());
                    // The label comes from the stored member id, and the params come from this
                    // reply's id.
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
                    // exists; otherwise the local copy opens. The local read refreshes the static
                    // credentials used by the call.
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
                    // A forward-to-login code opens the login screen with the "fromFacebook"
                    // extra.
                    launchActivityWithExtras(LoginActivity.class, new Serializable[]{"fromFacebook"}, true);
                } else {
                    // Other codes fall back to the locally cached list; the server error appears
                    // only if the credentials or the list cannot be read.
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
        // Only the merge button is handled; any other click does nothing.
        if (v.getId() == R.id.margeAccountTextView) {
            String _email = findEditText(R.id.login_textbox_email).getText().toString();
            String _password = findEditText(R.id.login_textbox_password).getText().toString();
            boolean isSuccess = true;
            // Fields are checked in the order empty e-mail, malformed e-mail, empty password, and
            // only the first failure is reported.
            if (_email.equals("")) {
                showErrorMessage(activity.getString(R.string.login_message_empty_email));
                isSuccess = false;
            } else if (!AppUtils.isValidEmail(_email)) {
                showErrorMessage(activity.getString(R.string.login_message_invalid_email));
                isSuccess = false;
            } else if (_password.equals("")) {
                showErrorMessage(activity.getString(R.string.login_message_empty_password));
                isSuccess = false;
            }
            if (isSuccess) {
                try {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        // An exception while sending shows a connection error instead of the
                        // server's reply.
                        service.FBLoginAndMerge(_email, _password, facebookId);
                    } else if (!AppUtils.isNetworkAvailable(activity))
                        showErrorMessage(activity.getString(R.string.no_internet_connection));
                } catch (Exception e) {
                    showErrorMessage(activity.getString(R.string.login_message_connection_error));
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebooklogin_and_marge);

        facebookId = getIntent().getStringExtra("param1");
        prefillEmail = getIntent().getStringExtra("param2");

        findTextView(R.id.margeAccountTextView).setOnClickListener(this);
        // Prefills the e-mail field; the user can still edit it before onClick reads and checks
        // it.
        findEditText(R.id.login_textbox_email).setText(prefillEmail);
    }
}
