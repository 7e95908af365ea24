/*
 * Opens a skype: URI in whatever app handles it, and logs a warning instead of throwing when no
 * app can.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SkypeIntegration {

	// Open a skype: link in the app that handles it
	public static void openSkypeIntent(Context context, String skypeUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(skypeUri));
		// NEW_TASK lets the caller pass a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogHelper.w("SKYPE", "No application installed to open " + skypeUri, e);
		}
	}
}
