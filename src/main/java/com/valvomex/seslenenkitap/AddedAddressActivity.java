/*
 * Collects a postal address for the signed-in member, sends it to the service, and on a success
 * response code moves on to the payment options screen. onCreate reads the book and member id
 * passed in by the previous screen and loads stored login details. onClick validates the address
 * and calls UpdateMemberAddress. The result arrives later in OnServiceResult, which saves the
 * login details again, forwards the book and member id to PaymentOptionsActivity, flags the book
 * list for reload and closes this screen.
 */
package com.valvomex.seslenenkitap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.AppUtils;

import app.error.LicenseException;

import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.dto.UpdateMemberAddressResult;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.utility.service.DTOBase;

public class AddedAddressActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Static, so it is shared by every instance of this activity; each onCreate replaces it, and
	 * OnServiceResult uses whichever instance the latest onCreate created.
	 */
	private static AppPreferences appPreferences;

	private EditText addressEditText;

	private Bundle extras = null;
	private Book book = null;
	private String memberId;

	@Override
	public void OnServiceResult(String serviceName, DTOBase result,
			boolean success) {

		// Results of other service calls are ignored, and a call that fails (success false) shows
		// no message at all.
		if (serviceName.equals("UpdateMemberAddress")) {
			if (success) {
				if (((UpdateMemberAddressResult) result).getResponseCode() == (UpdateMemberAddressResult.rcSuccess)) {
					try {
						// Runs before navigation: if it throws LicenseException, no success
						// message is shown and the screen stays open.
						appPreferences.SaveLoginInfoToLocal(
								appPreferences.CurrentUserEmail,
								appPreferences.CurrentUserPassword,
								appPreferences.CurrentUserMemberKey,
								appPreferences.CurrentUserMemberId, true);

						showMessage(getResources().getString(
								R.string.update_member));

						Intent intent = new Intent(activity,
								PaymentOptionsActivity.class);
						Bundle b = new Bundle();
						b.putString("MemberId", memberId);
						b.putSerializable("BOOK", book);

						intent.putExtras(b);
						activity.startActivity(intent);
						activity.overridePendingTransition(0, 0);
						// Static flag on the book list screen, set here so that screen knows a
						// reload is pending.
						BookListActivity.reloadPending = true;
						finish();

					} catch (LicenseException e) {

						e.printStackTrace();
						showErrorMessage(activity
								.getString(R.string.login_message_not_saved));
					}

				} else {
					showMessage(getResources().getString(
							R.string.update_member_fail));

				}
			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.continuoueTextView:

			boolean isValid = true;

			String address = addressEditText.getText().toString();
			// Only a completely empty string is rejected; whitespace-only input still goes to the
			// service.
			if (address.equals("")) {
				showErrorMessage(activity
						.getString(R.string.register_empty_address));
				isValid = false;
			}

			if (isValid) {

				try {

					// The network is checked before the call, and any exception thrown while
					// starting the request is reported as a connection error.
					if (AppUtils.isNetworkAvailable(activity))
						service.UpdateMemberAddress(""
								+ appPreferences.CurrentUserMemberId, address);
					else if (!AppUtils.isNetworkAvailable(activity))
						showErrorMessage(activity
								.getString(R.string.no_internet_connection));

				} catch (Exception e) {
					showErrorMessage(activity
							.getString(R.string.login_message_connection_error));
				}

			}

			break;

		case R.id.added_address_back_button:
			finish();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_address);
		findTextView(R.id.continuoueTextView).setOnClickListener(this);
		findImageView(R.id.added_address_back_button).setOnClickListener(this);

		addressEditText = findEditText(R.id.addressEditText);

		appPreferences = new AppPreferences(this);
		appPreferences.ReadLoginInfoFromLocal();

		// Extras may be absent, in which case book and memberId stay null and are forwarded as
		// null on success.
		extras = getIntent().getExtras();// get the extras from previous
											// Activity

		if (extras != null) {
			try {
				book = (Book) extras.getSerializable("BOOK");
				memberId = extras.getString("MemberId");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
