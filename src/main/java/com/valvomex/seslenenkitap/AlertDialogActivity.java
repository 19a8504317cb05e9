/*
 * Shows the text passed in the "Message" extra in an alert dialog whose single OK button finishes
 * the activity, so the activity exists only to host the dialog. If showing the dialog throws, the
 * exception is printed and the activity stays open with no dialog.
 */
package com.valvomex.seslenenkitap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import app.core.common.UiStrings;

public class AlertDialogActivity extends Activity {

	private Context context;
	private String message = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context = this;

		message = getIntent().getStringExtra("Message");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(UiStrings.okMessage,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						finish();
					}
				});
		try {
			alertDialogBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
