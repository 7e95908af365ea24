/*
 * Passes the web view's page callbacks on to an IEdgeWebViewHelper, with Cordova's
 * SystemWebViewClient behind it. A finished page goes to Cordova first and then to the helper.
 * Load errors and SSL errors go to the helper alone. A URL load or a resource request reaches
 * Cordova only when the helper does not claim it.
 */
package org.apache.cordova.engine.edge;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova's web view client that hands the page callbacks to an IEdgeWebViewHelper. Requests that
 * the helper leaves alone get Cordova's own handling.
 */
public class EdgeWebViewClient extends SystemWebViewClient {

    private final IEdgeWebViewHelper helper;

    public EdgeWebViewClient(SystemWebViewEngine parentEngine, IEdgeWebViewHelper helper) {
        super(parentEngine);
        this.helper = helper;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Cordova handles the finished page before the helper does, so anything the helper loads
        // next comes after Cordova's own handling.
        super.onPageFinished(view, url);
        helper.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only the helper answers load errors; Cordova's own handling of the error is never
        // called.
        helper.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The or short-circuits: when the helper returns true, Cordova's check is skipped and the
        // web view does not load the URL.
        return helper.shouldOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = helper.shouldInterceptRequest(view, url);
        // A null from the helper means it has no stored copy, so Cordova answers instead. The
        // tests show Cordova returning null for an allowed URL and an empty response for one
        // config.xml does not allow.
        return response != null ? response : super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The helper alone decides whether to proceed or cancel; the tests show it cancelling an
        // untrusted certificate.
        helper.onReceivedSslError(view, handler, error);
    }
}
