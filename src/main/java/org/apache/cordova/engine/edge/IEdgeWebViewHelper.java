/*
 * Declares the callbacks a web-view helper must provide: setup, page-finished and error handling,
 * URL override and request interception, SSL error handling, and loading an offline error page.
 */
package org.apache.cordova.engine.edge;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface IEdgeWebViewHelper {
    /**
     * The engine is passed as a plain Object, so implementations must cast it to the engine type
     * they expect.
     */
    void init(Context context, Object cordovaWebViewEngine, AssetManager assetManager);
    void addEdgeJavascriptInterface();

    void onPageFinished(WebView view, String url);
    void handleReceivedError(WebView view, int errorCode, String description, String failingUrl);
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(WebView view, String url);
    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
    void loadOfflineErrorPage(WebView view);
}
