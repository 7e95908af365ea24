/*
 * Runs the app against a local UpdateServer that serves a temporary folder holding
 * index-hybrid.html and css/app.css under a given version. Each test calls serve first, then
 * starts the app and drains its background tasks through TestApp. It then checks the stored
 * version, the dialogs, the tempUpdates folder and what the web view client serves. The server is
 * stopped after every test.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.garraren.banescomovilpa.tcmbpa.android.R;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache.CacheManager;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.EdgeResourceDownloadStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.UpdateServer;

/** The app against the update server's replacement, which Config's host reaches through the test JVM's settings. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateTest {

    /**
     * JUnit creates this folder fresh for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private UpdateServer server;

    private void serve(String version) throws Exception {
        // The page's content names its version, so a test can tell which copy the client serves.
        Files.writeString(served.newFile("index-hybrid.html").toPath(), "version " + version);
        served.newFolder("css");
        Files.writeString(served.newFile("css/app.css").toPath(), "body{}");
        // Listens on port 443 with the keystore under target.
        server = new UpdateServer(served.getRoot(), version, 443, new File("target/update-server.p12"), "changeit");
    }

    @After
    public void stopServer() {
        // Every test calls serve first, so server is set by the time this runs.
        server.stop();
    }

    private static String version(EdgeActivity activity) {
        // Reads pref_versionName straight from the preferences rather than through
        // PreferencesHelper.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_versionName", null);
    }

    private static String served(EdgeActivity activity, String url) throws Exception {
        WebView webView = TestApp.webView(activity);
        // Throws when the client has no copy and returns null, so it is used only where a stored
        // copy is expected.
        return new String(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url).getData().readAllBytes());
    }

    @Test
    public void newerVersionIsDownloadedAppliedAndServedAtStart() throws Exception {
        serve("4.17");
        EdgeActivity activity = TestApp.start();
        // Runs the update check that the start queued, and the download it leads to, to the end.
        TestApp.drainTasks();

        assertEquals("4.17", version(activity));
        // After an update has been applied, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("version 4.17", served(activity, "https://mobile.example/MobileService/index-hybrid.html"));
        assertEquals("body{}", served(activity, "https://mobile.example/MobileService/css/app.css"));
    }

    @Test
    public void onDemandCheckSaysUpToDate() throws Exception {
        serve("4.16");
        EdgeActivity activity = TestApp.start();
        TestApp.drainTasks();
        // Opens the settings screen and returns RESULT_CHECK_UPDATE from it, which starts a check
        // on demand.
        activity.showDeveloperSettings();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), AppPreferences.RESULT_CHECK_UPDATE, null);
        TestApp.drainTasks();

        // The server has the same version, so the up-to-date message is shown and the stored
        // version stays.
        assertEquals(activity.getString(R.string.up_to_date), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("4.16", version(activity));
    }

    @Test
    public void downloadFailingPartWayLeavesNoTempFilesAndTheOldVersion() throws Exception {
        serve("4.17");
        // css/app.css downloads, then index-hybrid.html can't be written
        File tempDir = RuntimeEnvironment.getApplication().getFileStreamPath("tempUpdates");
        // A directory in the file's place makes the write of index-hybrid.html fail.
        new File(tempDir, "index-hybrid.html").mkdirs();
        EdgeActivity activity = TestApp.start();
        TestApp.drainTasks();

        // The failure keeps 4.16 and leaves no regular file in tempUpdates, not even the
        // css/app.css that had already been written.
        assertEquals("4.16", version(activity));
        try (Stream<java.nio.file.Path> files = Files.walk(tempDir.toPath())) {
            assertEquals(0, files.filter(Files::isRegularFile).count());
        }
        WebView webView = TestApp.webView(activity);
        // Nothing was moved to storage, so the client has no copy of app.css.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "https://mobile.example/MobileService/css/app.css"));
    }

    @Test
    public void pathLeavingTempUpdatesIsRefusedAndAMissingFileLeavesNoEmptyOne() throws Exception {
        serve("4.17");
        // No tasks are drained; the downloads below are called directly.
        EdgeActivity activity = TestApp.start();

        // A path that resolves outside tempUpdates returns ERROR.
        assertEquals(EdgeResourceDownloadStatus.ERROR, CacheManager.instance(activity).downloadCachedFileToTempDir("https://mobile.example/MobileService/mobileUpdate", "../webResources/index-hybrid.html"));
        // A file the server does not have returns NOTFOUND and leaves no empty file behind.
        assertEquals(EdgeResourceDownloadStatus.NOTFOUND, CacheManager.instance(activity).downloadCachedFileToTempDir("https://mobile.example/MobileService/mobileUpdate", "missing.js"));
        assertFalse(new File(activity.getFileStreamPath("tempUpdates"), "missing.js").exists());
    }
}
