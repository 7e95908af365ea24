package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid;

import com.garraren.banescomovilpa.tcmbpa.android.R;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.EdgeDebugTags;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.LogHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.PreferencesHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.StringHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Contains the Web Application constant values
 * 
 * Centralize all configurations made at the client application level
 *
 */
public class Config {

        /**
         * Lazily created in getInstance; shared by the whole process.
         */
        private static Config mInstance = null;

		/** EDGE URL (no mobile update) , ex: http(s)://my-server-ip:port/path-to-controller **/
		private final String edgeUrl = "https://mobile.example/MobileService/servletcontroller";

		/** EDGE Update mobile URL , ex: http(s)://my-server-ip:port/path-to-update-mobile **/
		private final String edgeUpdateUrl = "https://mobile.example/MobileService/mobileUpdate";

		/** Current version of the WEB Project. **/
        private final String webApplicationVersion = "4.16";

		/** Development mode **/
		private final boolean developmentMode = false;
		
		/** Jailbreak detection **/
		private final boolean jailbreakDetection = true;
		
		/** If update fails (no network or missing SD card for instance),
		 * should we allow app usage? */
		private final boolean allowUsageIfUpdateFails = true;
		
		/** Offline busines page name */
		private final String htmlOfflinePageName = "OfflineEnabled_Offline.html";
		
		/** Update error page name */
		private final String forceUpdateErrorPageName = "";
		
		/** SSL error page name*/
		private final String sslErrorPageName = "OfflineEnabled_SSLError.html";
		
		/** Jailbreak detected page name, default is OfflineEnabled_JailBreak.html */
		private String jalibreakErrorPageName = "OfflineEnabled_JailBreak.html";
		
		/** Used to force debug JS logging **/
		private final boolean debugJavascript = false;
		
		/** Default languages list. Format: lang_code,alias,display_label;     **/
	    private final String langs = "es,Spanish,español;en,English,English;";
	    
	    /**
	     * Both arrays get one more slot than there are entries in langs, for the phone-language
	     * option.
	     */
	    private String[] languageCodes;
		private String[] languageLabels;
		/**
		 * Language code to JS alias; may also hold USE_PHONE_LANGUAGE mapped to the default
		 * language.
		 */
		private final Map<String, String> langAliases = new HashMap<String, String>();

		/** Should this application use push notifications **/
		private final boolean usePushNotifications = false;

		private Config(){
			super();
		}

		/**
		 * Synchronized so init runs only once, even with concurrent first calls.
		 */
		public static synchronized Config getInstance(){

			if (mInstance == null){
				mInstance = new Config();
				mInstance.init();
			}

			return mInstance;
		}

		/**
		 * Parses langs into codes, labels and aliases. For the two entries in langs the arrays
		 * have length 3, and index 2 is used only for the phone-language option.
		 */
		private void init(){
		   StringTokenizer st = new StringTokenizer(langs, ";");
		   int size = st.countTokens();
		   // The last slot is left for USE_PHONE_LANGUAGE, which is set below only when a default
		   // language exists.
		   languageCodes = new String[size + 1];
		   languageLabels = new String[size + 1];

		   String defaultLanguage = PreferencesHelper.getDefaultLanguage();
			for (int i = 0;st.hasMoreTokens(); ++i) {
				String langString = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(langString, ",");
				if(st2.countTokens() != 3){
					LogHelper.e(EdgeDebugTags.LANGUAGE_PARSE_TAG, "Eror parsing language, alias and label for string: " + langString);
				}
				// Codes are lowercased and trimmed, so they are used as keys in this form.
				String lang = st2.nextToken().toLowerCase().trim();
				languageCodes[i] = lang;
				String alias = st2.nextToken().trim();
				langAliases.put(lang, alias);
				String displayLabel = st2.nextToken().trim();
				// An empty label falls back to the locale's display name for the code.
				if (StringHelper.isBlank(displayLabel)){
				   Locale loc = new Locale(lang);
				   displayLabel = loc.getDisplayLanguage();
				}
				languageLabels[i] = displayLabel;
		    }

			// Needs the application context here, so the first getInstance call must come after
			// the application has a context.
			if (StringHelper.isNotBlank(defaultLanguage)){
			    //when default value is use phone language, add an alias for it as the last option
			    languageCodes[size] = PreferencesHelper.USE_PHONE_LANGUAGE;
			    langAliases.put(PreferencesHelper.USE_PHONE_LANGUAGE, defaultLanguage);
			    languageLabels[size] = EdgeApplication.getContext().getString(R.string.use_device_language);
			}

		}

		public String getJalibreakErrorPageName() {
			return jalibreakErrorPageName;
		}

		public void setJalibreakErrorPageName(String jalibreakErrorPageName) {
			this.jalibreakErrorPageName = jalibreakErrorPageName;
		}

		public String[] getLanguageCodes(){
			return languageCodes;
		}

		public String[] getLanguageLabels(){
			return languageLabels;
		}

		/**
		 * Returns the JS alias for the lang. If no JS alias defined, then lang is returned.
		 * @param lang The language
		 * @return the alias, or lang when none is defined
		 */
		public String getAliasForLang(String lang){
			// Unknown codes map to themselves. USE_PHONE_LANGUAGE resolves to the default language
			// when one was set.
			return StringHelper.defaultString(langAliases.get(lang), lang);
		}

        /**
         * True only when a force-update error page name is set.
         */
        public boolean isForceUpdate() {
            return StringHelper.isNotBlank(forceUpdateErrorPageName);
        }

        public boolean isUsePushNotifications() {
        	return usePushNotifications;
        }

		public String getEdgeUpdateUrl() {
			return edgeUpdateUrl;
		}

		public String getEdgeUrl() {
			return edgeUrl;
		}

		public String getForceUpdateErrorPageName() {
			return forceUpdateErrorPageName;
		}

		public String getHtmlOfflinePageName() {
			return htmlOfflinePageName;
		}

		public String getSslErrorPageName() {
			return sslErrorPageName;
		}

		public String getWebApplicationVersion() {
			return webApplicationVersion;
		}

		public boolean isJailbreakDetection() {
			return jailbreakDetection;
		}

		public boolean isAllowUsageIfUpdateFails() {
			return allowUsageIfUpdateFails;
		}

		public boolean isDevelopmentMode() {
			return developmentMode;
		}

		public boolean isDebugJavascript() {
			return debugJavascript;
		}

		
}
