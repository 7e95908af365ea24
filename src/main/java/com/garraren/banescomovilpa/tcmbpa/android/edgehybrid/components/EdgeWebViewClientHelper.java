/*
 * Drives a Cordova system WebView for a hybrid app. It serves cached resources from app storage,
 * tells online pages from local file pages, and injects JavaScript after each page load. Online
 * pages report back through the EdgeJavascriptInterface bridge a page key and value, the current
 * theme and whether device info is present, and their cookies are remembered. A load error or SSL
 * failure sets a flag and loads a local offline page; onPageFinished then replays the remembered
 * page key, value and cookies into that page. init must run before any other callback, since it
 * sets the activity, cache manager and Edge URL.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.components;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.garraren.banescomovilpa.tcmbpa.android.R;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.Config;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.EdgeActivity;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache.CacheManager;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.DialogHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.EdgeDebugTags;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.InternetConnectionHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.LogHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.PreferencesHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.SkypeIntegration;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.StringHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.URIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.cordova.device.Device;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.engine.edge.IEdgeWebViewHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class EdgeWebViewClientHelper implements IEdgeWebViewHelper {
	
	public static String DEFAULT_FORCE_UPDATE_ERROR_PAGE_URL = "file:///android_asset/Common_ForceUpdateError.html";
	public static String DEFAULT_HTML_OFFLINE_PAGE_URL = "file:///android_asset/Common_OfflineError.html";
	public static String DEFAULT_JAILBREAK_ERROR_PAGE_URL = "file:///android_asset/Common_JailbreakError.html";
	public static String DEFAULT_SSL_ERROR_PAGE_URL = "file:///android_asset/Common_SSLError.html";
	final private SystemWebViewEngine mWebViewEngine;	
	private String mEdgeUrl;
	/**
	 * Key and value reported by the last online page whose key was not blank; they are written
	 * into offline pages through setRefreshInfo.
	 */
	private String mLastKnownGoodPageKey;
	private String mLastKnownGoodPageVal;

	/**
	 * Raw cookie header from the last online page, in getCookie's "a=1; b=2" form; it is split and
	 * set again on offline pages.
	 */
	private String mLastKnownGoodCookies;
	private String mEdgeBaseUrl;
	/**
	 * Path-segment count of the Edge URL, used to map request URLs onto paths in app storage.
	 */
	private int noOfPartsInEdgeUrl;
	private AssetManager mAssetManager;
	private CacheManager mCacheManager = null;
	private String mCurrentTheme;
	private EdgeActivity mEdgeActivity;
	/**
	 * Set by every load error and cleared by every onPageFinished, so it only affects the first
	 * page finish after an error.
	 */
	private boolean mOffline = false;
	/**
	 * While true, isOnlineMode reports false even for http pages; onPageFinished clears it.
	 */
	private boolean mSSLError = false;
	
	/**
	 * Fields other than the engine stay null until init is called.
	 */
	public EdgeWebViewClientHelper(SystemWebViewEngine webViewEngine) {
		super();
		mWebViewEngine = webViewEngine;
	}
		
	/**
	 * Bridge name must match the "EdgeJavascriptInterface." calls in the scripts that
	 * onPageFinished injects.
	 */
	@Override
	public void addEdgeJavascriptInterface() {
		((SystemWebView) mWebViewEngine.getView()).addJavascriptInterface(new EdgeJavascriptInterface(), "EdgeJavascriptInterface");		
	}

	@Override
	public void init(Context context, Object cacheManager, AssetManager assetManager) {
		// Throws ClassCastException unless the context is an EdgeActivity.
		mEdgeActivity = (EdgeActivity) context;
		mCacheManager = (CacheManager) cacheManager;
		mAssetManager = assetManager;
		mEdgeUrl = PreferencesHelper.getEdgeUrl(mEdgeActivity);
		noOfPartsInEdgeUrl = URIHelper.getNoOfPathSegmentsInURL(mEdgeUrl);
		//Get the base path of the Edge Url
		mEdgeBaseUrl = URIHelper.extractAppPathFromURL(mEdgeUrl)+"/";
		mCurrentTheme = PreferencesHelper.getCurrentTheme(mEdgeActivity);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Exact string match, so the Edge URL with an extra query string or fragment is not exempt
		// and goes through the cache lookup.
		if (mEdgeUrl.equals(url))
		{
			return null;
		}
		else {
			LogHelper.d(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Checking resource " + url);
			// Developer preference that forces every resource to come from the network.
			if (PreferencesHelper.isSkipAppCacheForResources(mEdgeActivity)) {
				LogHelper.d(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Skipping app cache developer preference is enabled. The resource will be loaded from the webapp: " + url);
				return null;
			} else {	
				// A null path means the URL has no place in app storage, so it is never looked up
				// in the cache.
				String resourcePathInAppStorage = URIHelper.getResourcePathInAppStorage(mCacheManager, url, noOfPartsInEdgeUrl);
				if (resourcePathInAppStorage != null ) {
					if(mCacheManager.isCached(resourcePathInAppStorage)) {
						LogHelper.d(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Loading resource " + url +  " from application assets");
						return replaceResourceWithLocalStorage(resourcePathInAppStorage);
					} else {
						LogHelper.d(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Resource " + url +  " will not be loaded from app cache");
					}
				} else {
					LogHelper.d(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Resource " + url +  " not cahcheable");
				}
			}	
		}
		
		// Returning null lets the WebView fetch the URL itself.
		return null;
			
	}
	
   
	@Override
	public void onPageFinished(WebView view, String currentUrl) {

		LogHelper.d(EdgeDebugTags.ON_PAGE_FINISHED_TAG, "Begin on page finished. Url is "  + currentUrl);
		// No scripts or cookie handling run while a forced update is pending.
		if (mEdgeActivity.isForceUpdateRequired()) {
			return;
		}
		
		boolean isOnlineMode = isOnlineMode(currentUrl);
		
		if (isOnlineMode) {
			mEdgeActivity.checkForUpdatesOnceToMakeUpForStartingOffline();
		}

		// The first online page after an error only clears the flags and returns, so no scripts
		// are injected into it. Example: a load error sets mOffline, the offline page finishes
		// (file URL, so not online), mOffline is cleared there, and the next online page runs
		// normally.
		boolean reloadCachedIndex = isOnlineMode && mOffline;
		mOffline = false;
		mSSLError = false;
		
		if (reloadCachedIndex) {
			LogHelper.d(EdgeDebugTags.ON_PAGE_FINISHED_TAG, "On page finished. Url is "  + currentUrl + " . Transitioning to offline");
			return;
		}
		
		CookieManager cookieManager = CookieManager.getInstance();
		// The offline hybrid shell page is started by calling its loadHybridApp and gets none of
		// the other injections.
		boolean isIndexHtmlAndOffline = !isOnlineMode && currentUrl.toLowerCase(Locale.US).endsWith("index-hybrid.html");
		
		if (isIndexHtmlAndOffline) {
			String userLanguageAlias = PreferencesHelper.getUserLanguageAlias(mEdgeActivity);
			LogHelper.d(EdgeDebugTags.SET_LANGUAGE_TAG, "Setting language to " + userLanguageAlias);
			String usePushNotifications = Config.getInstance().isUsePushNotifications() ? "true" : "false";
			String jsFunctionToExecute = String.format("loadHybridApp('%s', '%s', '%s');", mEdgeUrl, userLanguageAlias, usePushNotifications);
			callJsFunctionOnUIThread(view, jsFunctionToExecute);
			return;
		} else {		
        	// Before Jelly Bean, page globals are reached through an explicit "window." prefix.
        	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
        		// The page answers whether it already holds device info, and setDeviceInfo on the
        		// bridge receives the answer.
        		executeOnLoad(view, "var deviceInfoPresent = window.hasDeviceInfo();window.EdgeJavascriptInterface.setDeviceInfo(deviceInfoPresent);", false);
        	} else {
        		executeOnLoad(view,	"var deviceInfoPresent=hasDeviceInfo();EdgeJavascriptInterface.setDeviceInfo(deviceInfoPresent);", false);
        	}
						
		}
		
		LogHelper.d(EdgeDebugTags.ON_PAGE_FINISHED_TAG, "On page finished. Url is "  + currentUrl + " . Is onlineMode = " + isOnlineMode);
		

		if (isOnlineMode) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				// Online pages hand their refresh key/value and theme variables to the bridge,
				// which stores them for later offline pages.
				executeOnLoad(view, "var kevyval = window.getRefreshInfo();window.EdgeJavascriptInterface.extractPageKeyAndVal(kevyval);",false);
				executeOnLoad(view, "var hybridVars = window.getVarsForHybrid();window.EdgeJavascriptInterface.extractHybridVariables(hybridVars);",false);
			} else {
				executeOnLoad(view,	"var kevyval=getRefreshInfo();EdgeJavascriptInterface.extractPageKeyAndVal(kevyval);",false);
				executeOnLoad(view,	"var hybridVars = getVarsForHybrid();EdgeJavascriptInterface.extractHybridVariables(hybridVars);",false);
			}
			//Save the cookies..	
			String cookieString = cookieManager.getCookie(currentUrl);
			// A blank cookie string leaves the previous cookies in place.
			if (StringHelper.isNotBlank(cookieString)) {
				mLastKnownGoodCookies = cookieString;	 		
			}
			
			//Change the header language in online mode if needed...
			mEdgeActivity.changeLanguageIfNeeded();
		} else {
			//Set page key and value
			String refreshInfoJs = String.format("setRefreshInfo('%s','%s','%s');", mEdgeUrl,mLastKnownGoodPageKey, mLastKnownGoodPageVal);
			executeOnLoad(view,refreshInfoJs,true);
			// Wrap the button click call...
			String js = String.format("wrapCallToAjaxButtonAction('%s');", mEdgeBaseUrl); 
			executeOnLoad(view,js,true);
			
			// getCookie joins the cookies with "; ", and setCookie takes them one at a time
			if (mLastKnownGoodCookies != null) {
				for (String cookie : mLastKnownGoodCookies.split("; ")) {
					cookieManager.setCookie(currentUrl, cookie);
				}
			}
		}		
	}

	/**
	 * The try runs the script at once; if it throws, for example because a page function is not
	 * defined yet, the same script is attached to the window load event and retried there.
	 */
	private void executeOnLoad(WebView myWebView, String scriptToRun, boolean directly) {
		
		String jsString = getWrappedJsString(scriptToRun,directly);		
		String newScript = "javascript:try {" + jsString + "} catch(err){window.addEventListener('load', function() {" + jsString + "});}";
		LogHelper.d("HYBRID_EXEC_JS", "Executing script on load: " + newScript);
		myWebView.loadUrl(newScript);		
	}

	/**
	 * With directly false the script runs inside an immediately invoked function, so its var
	 * declarations stay local. Example: "a();" becomes "(function(){a();})();". With directly true
	 * it runs as given, with "window." prepended on old Android versions.
	 */
	private String getWrappedJsString(String scriptToRun, boolean directly) {
		
		StringBuilder jsBuilder = new StringBuilder();
		
		if (directly) {		
			addWindowDotPrefixForOldAndroidVersions(jsBuilder);
			jsBuilder.append(scriptToRun);
		} else {
			jsBuilder.append("(function(){");
			jsBuilder.append(scriptToRun);
			jsBuilder.append("})();");
		}
		
		return jsBuilder.toString();
	}
	
	/**
	 * JavascriptInterface methods run on a background thread, and WebView.loadUrl must run on the
	 * UI thread, so the call is posted through the activity.
	 */
	private void callJsFunctionOnUIThread(final WebView myWebView, String jsFunctionToExec) {
		
		final String js = addJavascriptBridgePrefixForFunctionCall(jsFunctionToExec);
		// Notify the Web UI thread
		mEdgeActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					myWebView.loadUrl(js);
			}
		});	
	}
	

	
	private static void addWindowDotPrefixForOldAndroidVersions(StringBuilder jsBuilder)
	{	
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			jsBuilder.append("window.");
		}
	}

	/**
	 * Blank input yields "". Example: "f();" becomes "javascript:f();", or
	 * "javascript:window.f();" before Jelly Bean.
	 */
	public static String addJavascriptBridgePrefixForFunctionCall(String functionCall) {
		
		if (StringHelper.isBlank(functionCall)) {
			return "";
		}
		
		StringBuilder jsBuilder = new StringBuilder("javascript:");
		addWindowDotPrefixForOldAndroidVersions(jsBuilder);
		jsBuilder.append(functionCall);
		String js = jsBuilder.toString();
		LogHelper.d("HYBRID_EXEC_JS", "addJavascriptBridgePrefixForFunctionCall. Script is: " + js);
		return js;
	}
	
	private boolean isOnlineMode(String url) {
		
		return !url.toLowerCase(Locale.US).contains("file://") && !mSSLError;
	}
	
	/**
	 * Builds the device JSON from Cordova's Device plugin. If a put throws JSONException, a
	 * minimal object that only marks the app as hybrid is returned.
	 */
	public String getDeviceInfoString() {
		
		Device device = new Device();

		JSONObject json = new JSONObject();

		try {

			json.put("uuid", Device.uuid);

			json.put("version", device.getOSVersion());

			json.put("platform", device.getPlatform());

			json.put("model", device.getModel());

			// fall back to "unknown" when the manufacturer is missing
			String manufacturer = StringHelper.defaultString(device.getManufacturer(), "unknown");

			json.put("manufacturer", manufacturer);

			json.put("serial", device.getSerialNumber());

			json.put("isVirtual", device.isVirtual());
			
			json.put("cordova", "9.1.0");

			json.put("isHybrid", "Y");

			return json.toString();

		} catch (JSONException e) {
			LogHelper.e(EdgeDebugTags.GET_PAGE_KEY_VAL_TAG, "JSON error setting device", e);
			return "{\"isHybrid\":\"Y\"}";
		}
	}
	
	/**
	 * An IOException returns null, so the WebView falls back to loading the resource itself.
	 */
	private WebResourceResponse replaceResourceWithLocalStorage (String resourcePath) {
		InputStream inputStream;
		try {
			inputStream = mCacheManager.getCachedResource(mAssetManager, resourcePath);
		} catch (IOException e) {
			LogHelper.d(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Error loading web asset " + resourcePath, e);
			return null;
		}
		// The asset URL prefix gives MimeTypeMap a URL from which to pull the extension. A null
		// type is still passed to WebResourceResponse.
		String mimeType = getMimeType("file:///android_asset/" + resourcePath);
		if(mimeType == null) {
			LogHelper.d(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Could not determine mime-type for resource " + resourcePath);
		}
		return new WebResourceResponse(mimeType,"UTF-8",inputStream);
	}

	/**
	 * Returns null when the extension is empty or unknown to the platform map and is neither js
	 * nor woff.
	 */
	private String getMimeType(String url) {
		
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (type == null) {
				// Fallbacks for extensions the platform map does not know
				if ("js".equalsIgnoreCase(extension)) {
					type = "application/javascript";
				} else if ("woff".equalsIgnoreCase(extension)) {
					type = "application/x-font-woff";
				}
			}
		}

		return type;
	}
	
	/**
	 * Methods here are called from page JavaScript on the WebView's background bridge thread and
	 * read or write the outer helper's fields.
	 */
	public class EdgeJavascriptInterface  {
		
		  @JavascriptInterface
		  public void openDeveloperSettings() {
			mEdgeActivity.showDeveloperSettings();
		  }
		
		@JavascriptInterface
		public void toggleView(String viewName) {
			// getIdentifier returns 0 when the package has no view id of that name, so the request
			// is ignored.
			int resID = mEdgeActivity.getResources().getIdentifier(viewName,"id",mEdgeActivity.getContext().getPackageName());
			if (resID != 0) {
				mEdgeActivity.toggleView(resID);
			}
		}		
		
		@JavascriptInterface
		public void extractPageKeyAndVal(String pageKeyValScript)
		{
			LogHelper.d(EdgeDebugTags.GET_PAGE_KEY_VAL_TAG, "Storing page key and val: "+ pageKeyValScript);
			JSONObject jObject;
			try {
				// getString throws if either key is missing, so nothing is stored. A blank key
				// keeps the previous pair.
				jObject = new JSONObject(pageKeyValScript);
				String pageKey = jObject.getString("pagekey");
				String pageVal = jObject.getString("pageval");
				if (StringHelper.isNotBlank(pageKey)) {
					mLastKnownGoodPageKey = pageKey;
					mLastKnownGoodPageVal = pageVal;
				}
				LogHelper.d(EdgeDebugTags.GET_PAGE_KEY_VAL_TAG, "Page key : "+ mLastKnownGoodPageKey + ". Page val: "+ mLastKnownGoodPageVal);
			} catch (JSONException e) {
				LogHelper.e(EdgeDebugTags.GET_PAGE_KEY_VAL_TAG, "Could not parse page key and value", e);
			}
		}
		
		@JavascriptInterface
		public void setDeviceInfo(boolean hasInfo)
		{
			LogHelper.d(EdgeDebugTags.DEVICE_INFO_TAG, "In setDeviceInfo, hasDeviceInfo: "+ hasInfo);
			final SystemWebView webView = (SystemWebView) mWebViewEngine.getView();
			
			// Device info is pushed into the page only when the page reports that it has none.
			if (!hasInfo) {
				String deviceInfoString = getDeviceInfoString();
				LogHelper.d(EdgeDebugTags.DEVICE_INFO_TAG, "Setting DEVICE_INFO from native: "+ deviceInfoString);
				String js = String.format("setDeviceInfoInForm('%s');", deviceInfoString);
				callJsFunctionOnUIThread(webView, js);
			} else {
				LogHelper.d(EdgeDebugTags.DEVICE_INFO_TAG, "We have device info");
			}
		}
		
		@JavascriptInterface
		public void extractHybridVariables(String hybridVarsScript)
		{
			LogHelper.d(EdgeDebugTags.GET_HYBRID_VARS_TAG, "Extracting hybrid variables: "+ hybridVarsScript);
			JSONObject jObject;
			try {
				jObject = new JSONObject(hybridVarsScript);
				// A missing currentTheme throws and leaves the theme unchanged. The preference is
				// written only when the theme differs from the cached one.
				String currentTheme = StringHelper.defaultString(jObject.getString("currentTheme"));
				if (!currentTheme.equals(mCurrentTheme)) {
					mCurrentTheme = currentTheme;
					PreferencesHelper.setCurrentTheme(mEdgeActivity, mCurrentTheme );				
				}
				LogHelper.d(EdgeDebugTags.GET_HYBRID_VARS_TAG, "Current theme : "+ currentTheme);
			} catch (JSONException e) {
				LogHelper.e(EdgeDebugTags.GET_HYBRID_VARS_TAG, "Could not parse hybrid variables", e);
			}
		}
	}

	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// skype: links are handed to the Skype intent, and returning true stops the WebView from
		// loading them.
		if (url.startsWith("skype:")) {
			SkypeIntegration.openSkypeIntent(mEdgeActivity, url);
			return true; 
		}
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		handleReceivedError(view, errorCode, description, failingUrl);
	}
    
	@Override
	public void handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (failingUrl != null) {
			LogHelper.d(EdgeDebugTags.ON_RECEIVED_ERROR_TAG, "Error communicating with the url " + failingUrl + ". Error code: " + errorCode);
		}
		// Marks the next finished online page as the first after an error (see onPageFinished).
		mOffline = true;
		
		// Both branches load the same offline page and differ only in the warning dialog shown.
		if (!InternetConnectionHelper.isOnline()) {
			loadOfflineErrorPage(view); 
			String message = mEdgeActivity.getString(R.string.internet_connection_needed_title);
			String warningDescription = mEdgeActivity.getString(R.string.internet_connection_needed);
			DialogHelper.displayWarning(mEdgeActivity, message, warningDescription);
		} else {
			if (failingUrl != null) {
				LogHelper.d(EdgeDebugTags.ON_RECEIVED_ERROR_TAG, "Now we are online and the  failing url is " + failingUrl);
			}
			loadOfflineErrorPage(view);
			String message = mEdgeActivity.getString(R.string.error_accessing_server_title);
			String warningDescription = mEdgeActivity.getString(R.string.error_accessing_server_description);
			DialogHelper.displayWarning(mEdgeActivity, message, warningDescription);
		}	
	}

	@Override
	public void loadOfflineErrorPage(WebView view) {	
		mEdgeActivity.loadOfflinePage(Config.getInstance().getHtmlOfflinePageName(),  DEFAULT_HTML_OFFLINE_PAGE_URL);
	}

	/**
	 * Static form for callers that hold an activity but no helper instance.
	 */
	public static void loadOfflineErrorPage(EdgeActivity activity) {	
		activity.loadOfflinePage(Config.getInstance().getHtmlOfflinePageName(),  DEFAULT_HTML_OFFLINE_PAGE_URL);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {	
		LogHelper.e("EDGE_CONNECT","SSL Error received: " + error.getPrimaryError());
		if (Config.getInstance().isDevelopmentMode()) {
			handler.proceed(); // Ignore SSL certificate errors
			Toast.makeText(mEdgeActivity, mEdgeActivity.getString(R.string.invalid_ssl_cert_development), Toast.LENGTH_LONG).show();
		} else {
			DialogHelper.displayWarning(mEdgeActivity, mEdgeActivity.getString(R.string.error_accessing_server_title), mEdgeActivity.getString(R.string.invalid_ssl_cert));
			// Set before the SSL error page loads, so that page's finish sees offline mode and
			// then clears the flag.
			mSSLError = true;
			handler.cancel();
			mEdgeActivity.loadOfflinePage(Config.getInstance().getSslErrorPageName(), DEFAULT_SSL_ERROR_PAGE_URL);
		}		
	}

}
