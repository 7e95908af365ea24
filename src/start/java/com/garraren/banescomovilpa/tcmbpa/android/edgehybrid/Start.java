package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app under Robolectric as the manifest declares it (EdgeApplication, launcher
 * EdgeActivity) and prints what it shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread and Cordova's pool would keep the JVM alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        EdgeActivity activity = TestApp.start();
        WebView webView = TestApp.webView(activity);
        ShadowWebView shownView = shadowOf(webView);
        System.out.println("Web view loaded: " + shownView.getLastLoadedUrl());

        // The page finishes loading, as it would on a device
        shownView.getWebViewClient().onPageFinished(webView, shownView.getLastLoadedUrl());
        System.out.println("Web view loaded: " + shownView.getLastLoadedUrl());

        // The update check at start, and a download if it finds one
        TestApp.drainTasks();
        System.out.println("Web app version after the update check: " + PreferencesHelper.getWebApplicationVersion(activity));
        System.out.println("Web view loaded: " + shownView.getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }
}
