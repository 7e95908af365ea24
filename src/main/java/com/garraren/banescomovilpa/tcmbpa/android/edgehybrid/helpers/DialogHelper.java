/*
 * Shows a cancelable alert dialog with the app icon, the given title and message, and one
 * localized OK button that closes it; it needs a Context that can display dialogs.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garraren.banescomovilpa.tcmbpa.android.R;

public class DialogHelper {
	/**
	 * Display a warning dialog
	 * @param ctx
	 * @param title
	 * @param message
	 */
	public static void displayWarning(Context ctx, String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
		alertDialog.setIcon(R.drawable.android_icon);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// Back-press or an outside tap also closes the dialog, so OK is not the only way out.
		alertDialog.setCancelable(true);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// No cancel listener is set, so cancelling only closes the dialog.
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
