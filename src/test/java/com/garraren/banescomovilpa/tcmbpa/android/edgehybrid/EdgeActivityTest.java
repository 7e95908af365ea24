/*
 * Robolectric tests of EdgeActivity as TestApp starts it. Each test gets a freshly built activity,
 * the app's web view and the client installed on that view. It then calls the client's callbacks,
 * the page's JavaScript interface, plugins or activity results by hand. It checks the URL last
 * loaded, the latest dialog, intents that were started, preferences and cookies. No real page
 * loads, so every step the app would take on a device is triggered explicitly.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid;

import static com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.components.EdgeWebViewClientHelper.DEFAULT_HTML_OFFLINE_PAGE_URL;
import static com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.components.EdgeWebViewClientHelper.DEFAULT_JAILBREAK_ERROR_PAGE_URL;
import static com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.components.EdgeWebViewClientHelper.DEFAULT_SSL_ERROR_PAGE_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garraren.banescomovilpa.tcmbpa.android.R;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.components.EdgeWebViewClientHelper;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.engine.edge.EdgeWebViewClient;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EdgeActivityTest {

    /**
     * The edge URL the started app passes to loadHybridApp; other tests reuse it as the online
     * page's URL.
     */
    private static final String EDGE_URL = "https://mobile.example/MobileService/servletcontroller";

    private EdgeActivity activity;
    private WebView webView;
    private WebViewClient client;

    /**
     * Runs before every test, so each one starts on a new activity with the cache manager
     * singleton reset by TestApp.start.
     */
    @Before
    public void start() throws Exception {
        activity = TestApp.start();
        webView = TestApp.webView(activity);
        // Taken from the shadow so that tests can call the client's callbacks directly instead of
        // waiting for page events.
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * The object the app registered on the web view under the name EdgeJavascriptInterface; tests
     * call its methods as the page's script would.
     */
    private EdgeWebViewClientHelper.EdgeJavascriptInterface js() {
        return (EdgeWebViewClientHelper.EdgeJavascriptInterface) shadowOf(webView).getJavascriptInterface("EdgeJavascriptInterface");
    }

    private String lastDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Assumes that a dialog has already been shown; the tests call this only after an error
        // that shows one.
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void startLoadsTheCachedStartPageThatOpensTheWebApp() {
        // The start page must already be stored under webResources in the files dir when the
        // activity has just started.
        File startPage = new File(activity.getFilesDir(), "webResources/index-hybrid.html");
        assertTrue(startPage.exists());
        assertEquals("file://" + startPage.getAbsolutePath(), TestApp.lastUrl(activity));

        // Simulates the start page finishing; the app answers with a loadHybridApp call carrying
        // the edge URL, the language alias and a flag.
        client.onPageFinished(webView, TestApp.lastUrl(activity));

        assertEquals("javascript:loadHybridApp('" + EDGE_URL + "', 'English', 'false');", TestApp.lastUrl(activity));
    }

    @Test
    public void rootedDeviceGetsTheJailbreakPageOnly() throws Exception {
        // test-keys in the build tags make the device count as rooted. The activity is built again
        // because the one from start was created before the tags were set.
        ShadowBuild.setTags("release-keys,test-keys");
        activity = TestApp.start();

        // The page is loaded in Cordova's web view, with Cordova's own client: nothing of the app's
        assertNull(TestApp.webView(activity));
        // Cordova's own web view, looked up by the id the test expects it at, because the app's
        // web view is absent here.
        WebView cordovaView = activity.findViewById(100);
        assertEquals(DEFAULT_JAILBREAK_ERROR_PAGE_URL, shadowOf(cordovaView).getLastLoadedUrl());
        assertFalse(shadowOf(cordovaView).getWebViewClient() instanceof EdgeWebViewClient);
    }

    @Test
    public void cachedResourceIsServedFromInternalStorageAndOthersGoToCordova() throws Exception {
        // Overwrites the stored start page so that the response can be told apart from any other
        // copy.
        try (FileWriter writer = new FileWriter(new File(activity.getFilesDir(), "webResources/index-hybrid.html"))) {
            writer.write("stored copy");
        }

        // A URL under the edge app path maps to webResources/index-hybrid.html and is answered
        // from storage with the text/html MIME type.
        WebResourceResponse cached = client.shouldInterceptRequest(webView, "https://mobile.example/MobileService/index-hybrid.html");
        assertEquals("text/html", cached.getMimeType());
        assertEquals("stored copy", new String(cached.getData().readAllBytes()));

        // No stored app.js exists, so the helper gives null, and Cordova also gives null for an
        // allowed URL, which leaves the web view to fetch it.
        assertNull(client.shouldInterceptRequest(webView, "https://mobile.example/MobileService/app.js"));
        // Not allowed by config.xml: Cordova answers with an empty 404
        assertNull(client.shouldInterceptRequest(webView, "https://elsewhere.example/app.js").getData());
    }

    @Test
    public void onlinePageKeepsThemeAndCookiesAndOfflinePageGetsThemBack() {
        // The cookie is set on the edge URL, so finding it later on the offline page's URL shows
        // that the app carried it across.
        CookieManager.getInstance().setCookie(EDGE_URL, "session=42");
        // Finishing the online page injects a script that hands hybridVars to the interface.
        client.onPageFinished(webView, EDGE_URL);
        assertTrue(TestApp.lastUrl(activity).contains("EdgeJavascriptInterface.extractHybridVariables(hybridVars)"));
        // Called as that injected script would call it; the theme is kept in the preference
        // pref_currentTheme.
        js().extractHybridVariables("{\"currentTheme\":\"dark\"}");
        js().extractPageKeyAndVal("{\"pagekey\":\"page\",\"pageval\":\"7\"}");
        assertEquals("dark", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_currentTheme", null));

        // The offline page finishing gets the ajax wrapper pointed at the edge app path, which is
        // the edge URL without its last segment, and gets the cookie back.
        client.onPageFinished(webView, DEFAULT_HTML_OFFLINE_PAGE_URL);

        assertTrue(TestApp.lastUrl(activity).contains("wrapCallToAjaxButtonAction('https://mobile.example/MobileService/')"));
        assertEquals("session=42", CookieManager.getInstance().getCookie(DEFAULT_HTML_OFFLINE_PAGE_URL));
    }

    @Test
    public void deviceInfoGoesToThePageThatHasNone() throws Exception {
        js().setDeviceInfo(false);
        // Idling the main looper runs what setDeviceInfo posted there; without it, the last URL
        // would not yet be the setDeviceInfoInForm call.
        shadowOf(Looper.getMainLooper()).idle();

        String url = TestApp.lastUrl(activity);
        // The device info arrives as a JSON object inside a single-quoted string argument.
        assertTrue(url, url.startsWith("javascript:setDeviceInfoInForm('{"));
        assertTrue(url, url.contains("\"platform\":\"Android\"") && url.contains("\"isHybrid\":\"Y\""));
    }

    @Test
    public void loadErrorShowsTheOfflinePageAndTellsWhy() {
        // With a network available, a host lookup failure loads the offline page and shows the
        // error-accessing-server dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", EDGE_URL);
        assertEquals(DEFAULT_HTML_OFFLINE_PAGE_URL, TestApp.lastUrl(activity));
        assertEquals(activity.getString(R.string.error_accessing_server_title), lastDialogTitle());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // After every network is removed, the same error code shows the internet-connection-needed
        // dialog instead, so the dialog follows connectivity rather than the error code.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).clearAllNetworks();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", EDGE_URL);
        assertEquals(activity.getString(R.string.internet_connection_needed_title), lastDialogTitle());
    }

    @Test
    public void sslErrorCancelsAndShowsTheSslPage() {
        // Created through Robolectric because SslErrorHandler has no public constructor; the
        // shadow records whether cancel was called.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // A null certificate is enough, since only the cancel, the page loaded and the dialog
        // message are checked.
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, EDGE_URL));

        assertTrue(shadowOf(handler).wasCancelCalled());
        assertEquals(DEFAULT_SSL_ERROR_PAGE_URL, TestApp.lastUrl(activity));
        assertEquals(activity.getString(R.string.invalid_ssl_cert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void skypeLinksOpenInAnotherApp() {
        // true means the web view leaves this link alone; the app starts an ACTION_VIEW intent
        // with the link as its data instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "skype:someone?call"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("skype:someone?call", intent.getDataString());

        // An https URL under the edge app is not claimed, so the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://mobile.example/MobileService/next"));
    }

    @Test
    public void settingsOpenFromTheWebAppAndALanguageChangeReloads() {
        js().openDeveloperSettings();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppPreferences.class.getName(), intent.getComponent().getClassName());

        // The language is stored before the result arrives, as the settings screen would store it.
        // The web view is moved to about:blank so that the reload can be seen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_userLanguage", "es").commit();
        webView.loadUrl("about:blank");
        // RESULT_CHANGED_LANGUAGE makes the activity apply the stored language to the default
        // locale and load the stored start page again.
        shadowOf(activity).receiveResult(intent, AppPreferences.RESULT_CHANGED_LANGUAGE, null);

        assertEquals("es", Locale.getDefault().getLanguage());
        assertTrue(TestApp.lastUrl(activity).endsWith("/webResources/index-hybrid.html"));
    }

    @Test
    public void toggleViewHidesAndShowsTheNamedView() {
        // The view is found by the name given; each call flips its visibility, so a second call
        // restores it.
        js().toggleView("webView");
        assertEquals(View.GONE, webView.getVisibility());
        js().toggleView("webView");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void spinnerAndGoOfflinePluginsActOnTheActivity() throws Exception {
        // A callback with id 1 and no web view; these tests do not check the plugins' results.
        CallbackContext callback = new CallbackContext("1", null);
        // Fetched from Cordova's plugin manager, so execute runs on the same instance that a call
        // from the page would reach.
        TestApp.plugin(activity, "SpinnerDialog").execute("show", new JSONArray("[true,\"Please wait\"]"), callback);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals("Please wait", shadowOf((AlertDialog) spinner).getMessage().toString());

        TestApp.plugin(activity, "SpinnerDialog").execute("hide", new JSONArray(), callback);
        assertFalse(spinner.isShowing());

        // GoOffline loads the offline page in the app's web view.
        TestApp.plugin(activity, "GoOffline").execute("goOffline", new JSONArray(), callback);
        assertEquals(DEFAULT_HTML_OFFLINE_PAGE_URL, TestApp.lastUrl(activity));
    }

    @Test
    public void appPreferencesReportWhatChanged() {
        // Built on its own, outside EdgeActivity, so its result code can be read from the shadow
        // after each commit.
        AppPreferences preferences = Robolectric.buildActivity(AppPreferences.class).setup().get();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(preferences);
        shared.edit().putString("pref_userLanguage", "es").commit();
        // The result code is updated on each change to the preferences.
        assertEquals(AppPreferences.RESULT_CHANGED_LANGUAGE, shadowOf(preferences).getResultCode());
        // Back to the language in use when the screen opened: no change
        shared.edit().putString("pref_userLanguage", "en").commit();
        assertEquals(Activity.RESULT_OK, shadowOf(preferences).getResultCode());
        shared.edit().putString("pref_currentTheme", "dark").commit();
        // A theme change sets its own code when no language change is pending.
        assertEquals(AppPreferences.RESULT_CHANGED_CURRENT_THEME, shadowOf(preferences).getResultCode());
        // A language change stays reported when another preference changes after it
        shared.edit().putString("pref_userLanguage", "es").commit();
        shared.edit().putString("pref_edgeURL", "https://other.example/").commit();
        // The edge URL change after the language change does not replace RESULT_CHANGED_LANGUAGE.
        assertEquals(AppPreferences.RESULT_CHANGED_LANGUAGE, shadowOf(preferences).getResultCode());

        // Called by reflection, as a click on the check-updates preference would be; it finishes
        // the screen.
        ReflectionHelpers.callInstanceMethod(preferences.findPreference("pref_checkUpdates"), "onClick");
        assertTrue(preferences.isFinishing());
    }
}
