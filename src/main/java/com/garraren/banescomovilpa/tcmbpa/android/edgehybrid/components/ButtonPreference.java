/*
 * A preference row that shows the button widget layout and, on click, calls the hosting
 * AppPreferences' onSharedPreferenceChanged with the check-updates key, as if that preference had
 * changed. The context must be an AppPreferences, or the click throws ClassCastException.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.components;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.garraren.banescomovilpa.tcmbpa.android.R;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.AppPreferences;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.PreferencesHelper;

public class ButtonPreference extends Preference {

	public ButtonPreference(Context context, AttributeSet attributes) {
		super(context, attributes);
		setWidgetLayoutResource(R.layout.button_layout);
	}

	@Override
	protected void onClick() {
		((AppPreferences) getContext()).onSharedPreferenceChanged(getSharedPreferences(), PreferencesHelper.PREF_CHECK_UPDATES);
	}
}
