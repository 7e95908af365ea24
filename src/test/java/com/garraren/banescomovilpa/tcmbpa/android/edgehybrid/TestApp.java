package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.garraren.banescomovilpa.tcmbpa.android.R;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache.CacheManager;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as the launcher does, and waits for its background tasks. */
public class TestApp {

    public static EdgeActivity start() throws Exception {
        // The cache manager is a process singleton that keeps the first context it is given
        Field instance = CacheManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return Robolectric.buildActivity(EdgeActivity.class).setup().get();
    }

    public static WebView webView(EdgeActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    public static String lastUrl(EdgeActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The plugin as Cordova loads it for the page. */
    public static CordovaPlugin plugin(EdgeActivity activity, String service) {
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        return appView.getPluginManager().getPlugin(service);
    }

    /** Runs the AsyncTasks queued so far, and those their results start, to the end. */
    public static void drainTasks() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
