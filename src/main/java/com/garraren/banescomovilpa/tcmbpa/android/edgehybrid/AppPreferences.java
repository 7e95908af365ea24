/*
 * Shows a settings screen built from preference XML sets and tells the calling activity, through
 * the result code, which setting the user changed. onCreate records the language, edge URLs, theme
 * and skip-cache flag as they stood when the screen opened, then listens for shared preference
 * changes until onDestroy. Each change is compared with that snapshot, the outcome is stored per
 * key in mResultCodes, and one combined result is set from all stored outcomes. A change to the
 * check-updates key calls finish.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.garraren.banescomovilpa.tcmbpa.android.R;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.PreferencesHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppPreferences extends PreferenceActivity implements OnSharedPreferenceChangeListener{
	//Return values from this intent
    public static final int RESULT_CHANGED_LANGUAGE = 2;
    public static final int RESULT_CHANGED_EDGE_URL = 3;
    public static final int RESULT_CHANGED_EDGE_UPDATE_URL = 4;
    public static final int RESULT_CHANGED_CURRENT_THEME = 5;
    public static final int RESULT_CHANGED_SKIP_APP_CACHE = 6; 
    public static final int RESULT_CHECK_UPDATE = 7; 

    /**
     * Stays empty unless the language preferences are added, so in that case any non-empty chosen
     * language counts as a change.
     */
    private String mUserLanguage = "";
    //EDGE URL at the moment when preferences page is opened
    private String mEdgeURL = "";
    //EDGE UPDATE URL at the moment when preferences page is opened
    private String mEdgeUpdateURL = "";
    //Current theme at the moment when preferences page is opened
    private String mCurrentTheme = "";
    //Skip app cache
    private boolean mSkipAppCache = false;
    //Result code of the last change of each preference, so that a later change of another one
    //does not hide it
    private final Map<String, Integer> mResultCodes = new HashMap<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            
            super.onCreate(savedInstanceState);
            // Must run before findPreference below, which finds nothing for preferences that were
            // never added.
            addPreferences();
            mEdgeURL = PreferencesHelper.getEdgeUrl(this);
            mEdgeUpdateURL = PreferencesHelper.getEdgeUpdateUrl(this);
            mCurrentTheme = PreferencesHelper.getCurrentTheme(this);
            mSkipAppCache = PreferencesHelper.isSkipAppCacheForResources(this);
            
            // Null when addPreferences skipped the user preferences XML.
            Preference preference = findPreference(PreferencesHelper.PREF_USER_LANGUAGE);
            if (preference != null) {
                    ListPreference listPreference = (ListPreference) preference;
                    // The codes and labels are parallel arrays from Config, so the entry at each
                    // index gets its value from the same index.
                    String[] languageCodes = Config.getInstance().getLanguageCodes();
                    String[] displayLanguages = Config.getInstance().getLanguageLabels();
                    listPreference.setEntryValues(languageCodes);
                    listPreference.setEntries(displayLanguages);
            }
            
            //register on shared preference change
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Paired with the unregister call in onDestroy, so the listener does not outlive the
            // activity.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
            PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
    }

    private void addPreferences() {
            if (PreferencesHelper.languagePreferencesNedded()) {
                    addPreferencesFromResource(R.xml.user_preferences);
                    mUserLanguage = PreferencesHelper.getUserLanguage(this);
            }
            
            if (PreferencesHelper.isDevelopmentMode()){
                    addPreferencesFromResource(R.xml.dev_preferences);
            }
            
            // Added in every case, after the optional sets, so these entries appear last on the
            // screen.
            addPreferencesFromResource(R.xml.permanent_preferences);
    }

	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    
	    int resultCode = RESULT_OK;
	    
	    //language
	    if (PreferencesHelper.PREF_USER_LANGUAGE.equals(key)) {
	        // Setting a value back to what it was when the screen opened leaves RESULT_OK, which
	        // replaces that key's earlier code in mResultCodes.
	        if (!sharedPreferences.getString(key, "").equals(mUserLanguage)) {
	            resultCode = RESULT_CHANGED_LANGUAGE;
	        }
	    } else 
	    
	    //edge url
	    if (PreferencesHelper.PREF_EDGE_URL.equals(key)) {
	        if (!sharedPreferences.getString(key, "").equals(mEdgeURL)) {
	            resultCode = RESULT_CHANGED_EDGE_URL;
	        }
	    }else 
	     
	    //edge update url
	    if (PreferencesHelper.PREF_EDGE_UPDATE_URL.equals(key)) {
	        if (!sharedPreferences.getString(key, "").equals(mEdgeUpdateURL)) {
	            resultCode = RESULT_CHANGED_EDGE_UPDATE_URL;
	        }
	    }else 
	    
	    //current theme
	    if (PreferencesHelper.PREF_CURRENT_THEME.equals(key)) {
            if (!sharedPreferences.getString(key, "").equals(mCurrentTheme)) {
                resultCode = RESULT_CHANGED_CURRENT_THEME;
            }
        }else 
	    
	    //skip app cache
        if (PreferencesHelper.PREF_EDGE_SKIP_APP_CACHE.equals(key)) {
            if (sharedPreferences.getBoolean(key, false) != mSkipAppCache) {
                resultCode = RESULT_CHANGED_SKIP_APP_CACHE;
            }
        }else 
	    
	    //check updates
        if (PreferencesHelper.PREF_CHECK_UPDATES.equals(key)) {
            // Ends the screen at once and does not wait for other edits.
            setResult(RESULT_CHECK_UPDATE);
            finish();
        }
        
	    // RESULT_OK is -1, so the maximum picks the highest change code. For example, an edge URL
	    // change (3) followed by a theme change (5) gives 5. Setting the theme back to its opening
	    // value stores -1 for that key, and the result falls back to 3.
	    mResultCodes.put(key, resultCode);
	    // A language change is reported first, as the caller reloads for the others too
	    resultCode = mResultCodes.containsValue(RESULT_CHANGED_LANGUAGE) ? RESULT_CHANGED_LANGUAGE : Collections.max(mResultCodes.values());
	    setResult(resultCode);
    }
}
