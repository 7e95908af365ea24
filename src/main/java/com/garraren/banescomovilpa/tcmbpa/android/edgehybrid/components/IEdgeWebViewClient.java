/*
 * Lets a WebView client delegate page load errors to a separate handler.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.components;

import android.webkit.WebView;

public interface IEdgeWebViewClient {
	
	void handleReceivedError(WebView view, int errorCode, String description, String failingUrl);

}
