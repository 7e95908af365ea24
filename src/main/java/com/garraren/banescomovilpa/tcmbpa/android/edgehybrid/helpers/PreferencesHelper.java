package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.Config;

import java.util.Locale;

public class PreferencesHelper {
	/**
	 * Stored in the language preference to mean "follow the device language"; getUserLanguage
	 * replaces it with the device language.
	 */
	public static final String USE_PHONE_LANGUAGE = "USE_PHONE_LANGUAGE";

	public static final String PREF_EDGE_SKIP_APP_CACHE = "pref_edgeSkipAppCache";
	public static final String PREF_EDGE_URL = "pref_edgeURL";
	public static final String PREF_EDGE_UPDATE_URL = "pref_edgeUpdateURL";
	public static final String PREF_CHECK_UPDATES = "pref_checkUpdates";
	public static final String PREF_CURRENT_THEME = "pref_currentTheme";
	public static final String PREF_USER_LANGUAGE = "pref_userLanguage";
	public static final String PREF_VERSION_NAME = "pref_versionName";

	// Set the default values for the app's user preferences
	public static void initDefaultValues(Context context) {
		Config config = Config.getInstance();

		// Set the default language in the language preference
		PreferencesHelper.setDefaultPreferenceStringValue(context, PREF_USER_LANGUAGE, USE_PHONE_LANGUAGE);

		// Set the default theme in the theme preference
		PreferencesHelper.setDefaultPreferenceStringValue(context, PREF_CURRENT_THEME, "");

		// Set the default interms of web app Version
		setDefaultValueForWebAppVersion(context, config);

		// Edge URL overrides are seeded only in development mode, and the getters ignore them
		// otherwise.
		if (config.isDevelopmentMode()) {
			// Set the default values for development preferences
			PreferencesHelper.setDefaultPreferenceStringValue(context, PREF_EDGE_URL, config.getEdgeUrl());
			PreferencesHelper.setDefaultPreferenceStringValue(context, PREF_EDGE_UPDATE_URL, config.getEdgeUpdateUrl());
		}
	}

	// Set the default for the webapp version preferences
	private static void setDefaultValueForWebAppVersion(Context context, Config config) {
		String currWebAppVersion = config.getWebApplicationVersion();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String oldWebAppVersion = prefs.getString(PREF_VERSION_NAME, null);

		// The stored version is replaced when it is missing or invalid, or when the built-in
		// version compares higher. A stored higher version is kept, so this never downgrades.
		boolean shouldUpdate = !VersionComparer.isValidVersion(oldWebAppVersion) || VersionComparer.compareVersions(currWebAppVersion, oldWebAppVersion) > 0;

		if (shouldUpdate) {
			setPreferenceStringValue(context, PREF_VERSION_NAME, currWebAppVersion);
		}
	}

	// Set the default value of one of the app's user preference
	private static void setDefaultPreferenceStringValue(Context context, String preferenceName, String newValue) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Only set the new value of the preference if it has no value yet
		if (StringHelper.isBlank(prefs.getString(preferenceName, null))) {
			// commit() writes synchronously, so the value is stored before the next read.
			prefs.edit().putString(preferenceName, newValue).commit();
		}
	}

	// Set the value of one of the app's user preference
	private static void setPreferenceStringValue(Context context, String preferenceName, String newValue) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString(preferenceName, newValue).commit();
	}

	// Get the edge url that should be used by the app
	public static String getEdgeUrl(Context context) {
		Config config = Config.getInstance();
		if (config.isDevelopmentMode()) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String userPrefUrl = prefs.getString(PREF_EDGE_URL, null);
			// In development mode a non-blank user URL overrides the configured one.
			if (StringHelper.isNotBlank(userPrefUrl)) {
				return userPrefUrl;
			}
		}
		return config.getEdgeUrl();
	}

	// Get the edge update url that should be used by the app
	public static String getEdgeUpdateUrl(Context context) {
		Config config = Config.getInstance();
		if (config.isDevelopmentMode()) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String userPrefUrl = prefs.getString(PREF_EDGE_UPDATE_URL, null);
			if (StringHelper.isNotBlank(userPrefUrl)) {
				return userPrefUrl;
			}
		}
		return config.getEdgeUpdateUrl();
	}

	// Return true if development edge resources should be updated by skipping the AppCache
	public static boolean isSkipAppCacheForResources(Context context) {
	    if (Config.getInstance().isDevelopmentMode()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Outside development mode this is always false, whatever flag is stored.
            return (prefs.getBoolean(PREF_EDGE_SKIP_APP_CACHE, false));
        } else {
	        return false;
        }
	}

	// Get the current theme selected by the user
	public static String getCurrentTheme(Context context) {
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    return prefs.getString(PREF_CURRENT_THEME, "");
    }

    // Set the current theme value
    public static void setCurrentTheme(Context context, String value) {
	    setPreferenceStringValue(context, PREF_CURRENT_THEME, StringHelper.defaultString(value));
    }

    // Get the user language preference
    public static String getUserLanguage(Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String userLang = prefs.getString(PREF_USER_LANGUAGE, null);

		// A blank value or the USE_PHONE_LANGUAGE sentinel becomes the device language code, e.g.
		// "es".
		if (StringHelper.isBlank(userLang) || USE_PHONE_LANGUAGE.equals(userLang)) {
			userLang = getDefaultLanguage();
		}

		return userLang;
	}

	// Get the user language alias for the current language
    public static String getUserLanguageAlias(Context context) {
        String lang = getUserLanguage(context);
        String alias = Config.getInstance().getAliasForLang(lang);
        return alias;
	}

    // Get the version name of the web app
    public static String getWebApplicationVersion(Context context) {
      	Config config = Config.getInstance();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String currVersion = prefs.getString(PREF_VERSION_NAME, null);

        // Falls back to the built-in version until one has been stored.
        if (StringHelper.isBlank(currVersion)) {
            return config.getWebApplicationVersion();
        } else {
            return currVersion;
        }
    }

    // Return true if the running application is a version update
	public static  boolean isVersionUpdate(Context context) {
      	Config config = Config.getInstance();
		String currWebAppVersion = config.getWebApplicationVersion();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String oldWebAppVersion = prefs.getString(PREF_VERSION_NAME, null);

        // Only meaningful before initDefaultValues stores the current version. After that, both
        // versions match and this returns false.
        boolean shouldUpdate = !VersionComparer.isValidVersion(oldWebAppVersion) || VersionComparer.compareVersions(currWebAppVersion, oldWebAppVersion) == 1;

        return shouldUpdate;
	}

    // Apply the user currently selected locale
    public static void applyUserLocale(Context context) {
	    String userLang = getUserLanguage(context);

        Configuration con = context.getResources().getConfiguration();
        Locale locale;

        // forLanguageTag exists from API 21 and parses tags like "es-PA". Underscore forms like
        // "es_PA" are not valid tags for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            locale = Locale.forLanguageTag(userLang);
        } else {
            // On older versions the value is split on '-' or '_', e.g. "es_PA" gives language "es"
            // and country "PA". Without a separator the whole string is the language.
            locale = new Locale(userLang);
            if (userLang.contains("-")) {
                char splitLangCountry = '-';
                try {
                    String language = userLang.substring(0, userLang.indexOf(splitLangCountry));
                    String country = userLang.substring(userLang.indexOf(splitLangCountry) + 1);
                    locale = new Locale(language, country);
                } catch (Exception e) {
                    // Could not extract language and country
                }
            } else if (userLang.contains("_")) {
                char splitLangCountry = '_';
                try {
                    String language = userLang.substring(0, userLang.indexOf(splitLangCountry));
                    String country = userLang.substring(userLang.indexOf(splitLangCountry) + 1);
                    locale = new Locale(language, country);
                } catch (Exception e) {
                    // Could not extract language and country
                }
            }
        }
        con.locale = locale;
        // setDefault also changes the process-wide default locale used for formatting.
        Locale.setDefault(locale);
        context.getResources().updateConfiguration(con, context.getResources().getDisplayMetrics());
    }

    // Return the default language for the device
    public static String getDefaultLanguage() {
        // Resources.getSystem reflects the device locale, not one applied by applyUserLocale. Only
        // the language part is returned, e.g. "es".
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    // Return true if the user can have language preferences
    public static boolean languagePreferencesNedded() {
        Config config = Config.getInstance();
        // Language choice is offered only when more than one language code is configured.
        if (config.getLanguageCodes().length > 1) {
            return true;
        } else {
            return false;
        }
    }

	// Get the development mode setting
	public static boolean isDevelopmentMode() {
		return Config.getInstance().isDevelopmentMode();
	}
}
