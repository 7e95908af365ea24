/*
 * Robolectric tests of the rules behind the hybrid shell: how resource URLs map to paths in app
 * storage, how version strings compare, how the stored web app version is kept or replaced, how
 * the language list is built from Config, and where an updated offline page is stored and shown.
 * Each test that needs a context starts the app through TestApp first, which also resets the cache
 * manager.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache.CacheManager;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.PreferencesHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.URIHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.VersionComparer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the shell rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void resourcePathsDropTheEdgeAppPathAndTheStoragePrefix() throws Exception {
        EdgeActivity activity = TestApp.start();
        CacheManager cache = CacheManager.instance(activity);
        // The edge URL's path segments are counted so that the mapping can strip the app path,
        // here /MobileService, from a resource URL.
        int edgeParts = URIHelper.getNoOfPathSegmentsInURL("https://mobile.example/MobileService/servletcontroller");

        assertEquals("css/app.css", URIHelper.getResourcePathInAppStorage(cache, "https://mobile.example/MobileService/css/app.css", edgeParts));
        // A URL that is already under the internal storage prefix maps back to the bare file name.
        assertEquals("index-hybrid.html", URIHelper.getResourcePathInAppStorage(cache, cache.getInternalStoragePrefix() + "index-hybrid.html", edgeParts));
        // A host with no path has no resource path, so the result is null.
        assertNull(URIHelper.getResourcePathInAppStorage(cache, "https://mobile.example", edgeParts));
        assertEquals("https://mobile.example/MobileService", URIHelper.extractAppPathFromURL("https://mobile.example/MobileService/servletcontroller"));
        // A non-ASCII path character is percent-encoded as its UTF-8 bytes: ç becomes %C3%A7.
        assertEquals("file:///a/i%C3%A7erik/x.png", URIHelper.escapeURLPath("file:///a/içerik/x.png"));
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts compare as numbers: 16 is greater than 9, so 4.16 is newer even though it sorts
        // before 4.9 as text.
        assertEquals(1, VersionComparer.compareVersions("4.16", "4.9"));
        // A missing part counts as zero, so 4.16 equals 4.16.0.
        assertEquals(0, VersionComparer.compareVersions("4.16", "4.16.0"));
        // 4 reads as 4.0.0, which is lower than 4.0.1 at the third part.
        assertEquals(-1, VersionComparer.compareVersions("4", "4.0.1"));
        assertEquals("4.16", VersionComparer.getMaxOfVersions("4.16", "4.9"));
        // A part that is not a number makes the comparison throw rather than return a result.
        assertThrows(IllegalArgumentException.class, () -> VersionComparer.compareVersions("4.x", "4"));
    }

    @Test
    public void storedWebAppVersionIsNeverDowngradedAndAnInvalidOneIsReplaced() throws Exception {
        EdgeActivity activity = TestApp.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        prefs.edit().putString(PreferencesHelper.PREF_VERSION_NAME, "5.0").commit();
        // A stored version above the default is kept: initDefaultValues does not lower it.
        PreferencesHelper.initDefaultValues(activity);
        assertEquals("5.0", PreferencesHelper.getWebApplicationVersion(activity));

        prefs.edit().putString(PreferencesHelper.PREF_VERSION_NAME, "broken").commit();
        PreferencesHelper.initDefaultValues(activity);
        // A stored version that cannot be parsed is replaced by the default, which is 4.16.
        assertEquals("4.16", PreferencesHelper.getWebApplicationVersion(activity));
    }

    @Test
    public void languagesComeFromConfigWithThePhoneLanguageLast() throws Exception {
        EdgeActivity activity = TestApp.start();
        Config config = Config.getInstance();

        // The codes come from Config in their configured order, with USE_PHONE_LANGUAGE appended
        // last.
        assertArrayEquals(new String[] {"es", "en", "USE_PHONE_LANGUAGE"}, config.getLanguageCodes());
        assertEquals("Use device language", config.getLanguageLabels()[2]);
        assertEquals("Spanish", config.getAliasForLang("es"));
        // A code with no alias in Config comes back unchanged.
        assertEquals("fr", config.getAliasForLang("fr"));
        // The stored default follows the device language
        assertEquals("English", PreferencesHelper.getUserLanguageAlias(activity));
        // Storing a code in the preference changes the alias that is read back.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(PreferencesHelper.PREF_USER_LANGUAGE, "es").commit();
        assertEquals("Spanish", PreferencesHelper.getUserLanguageAlias(activity));
    }

    @Test
    public void updatedOfflinePageIsStoredWithoutItsPrefixAndShownOnALoadError() throws Exception {
        EdgeActivity activity = TestApp.start();
        // Placed the way a download leaves it, under tempUpdates with its hybrid/offline folders.
        File downloaded = new File(activity.getFileStreamPath("tempUpdates"), "hybrid/offline/OfflineEnabled_Offline.html");
        downloaded.getParentFile().mkdirs();
        downloaded.createNewFile();

        // Moving it to storage drops the hybrid/offline prefix, so it lands as
        // webResources/OfflineEnabled_Offline.html.
        CacheManager.instance(activity).moveDownloadedFilesFromTempToInternalStorage(List.of("hybrid/offline/OfflineEnabled_Offline.html"));

        WebView webView = TestApp.webView(activity);
        // A connection error now loads the updated offline page from storage.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "https://mobile.example/MobileService/servletcontroller");
        assertEquals("file://" + new File(activity.getFilesDir(), "webResources/OfflineEnabled_Offline.html").getAbsolutePath(), TestApp.lastUrl(activity));
    }
}
