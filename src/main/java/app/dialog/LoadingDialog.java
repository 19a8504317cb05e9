/*
 * Builds and shows a modal spinner dialog styled by UiStrings.loadingDialogStyle and returns it,
 * so the caller owns the dialog and has to dismiss it when the work ends.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.core.common.UiStrings;

public final class LoadingDialog
{

    public static Dialog showLoading(@NonNull Context context) {
        Dialog dialog = new Dialog(context, UiStrings.loadingDialogStyle);
        dialog.setTitle("");
        // Back presses cannot close it, so only the returned reference can take it down.
        dialog.setCancelable(false);

        ProgressBar progressBar = new ProgressBar(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(progressBar, layoutParams);
        dialog.show();
        return dialog;
    }

}
