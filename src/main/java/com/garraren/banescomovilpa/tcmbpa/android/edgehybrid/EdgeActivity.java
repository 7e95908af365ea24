/*
 * Runs the app's Cordova web view and keeps its cached web resources current. If the root check is
 * enabled and the device looks rooted, onCreate loads only the configured jailbreak error page and
 * returns before any other setup. Otherwise it installs the Edge web view client, registers for
 * push when configured, and loads the start page from the cache. It starts an update check right
 * away when online, or defers it by flag until checkForUpdatesOnceToMakeUpForStartingOffline is
 * called. An update result opens a progress dialog and a download; success stores the new version
 * and reloads, while failures or major updates may lock the app on the force update page.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.garraren.banescomovilpa.tcmbpa.android.R;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache.CacheManager;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache.CheckForUpdatesAsyncTask;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache.DownloadUpdatesAsyncTask;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache.DownloadUpdatesProgress;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache.IUpdatesReceiver;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache.UpdateInfo;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.components.EdgeWebViewClientHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.DialogHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.EdgeDebugTags;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.InternetConnectionHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.LogHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.PreferencesHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.StringHelper;
import com.plugin.fcm.FirebaseRegisterInstance;

import java.io.File;
import java.util.Locale;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.engine.edge.EdgeWebViewClient;

/**
 * The launcher activity: a Cordova web view that starts on the cached index-hybrid.html, which
 * opens the web application, and keeps the cached web resources up to date.
 */
public class EdgeActivity extends CordovaActivity implements IUpdatesReceiver {

	/**
	 * Request code that marks the settings screen's result; onActivityResult ignores results for
	 * any other code.
	 */
	private static final int REQUEST_SETTINGS = 1;

	/**
	 * Looked up in the cache first, with Cordova's launchUrl as the fallback.
	 */
	private static final String START_PAGE_NAME = "index-hybrid.html";

	private CacheManager mCacheManager;
	private EdgeWebViewClientHelper mWebViewHelper;
	/**
	 * Only showForceUpdatePage sets this, and nothing here clears it, so it stays true for the
	 * activity's lifetime.
	 */
	private boolean mForceUpdateRequired = false;
	// Set when the app starts offline, so the update check runs once the web app is reached
	private boolean mCheckForUpdatesPending = false;
	/**
	 * Created on first use and reused by later showProgress calls.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Created for each download and nulled when closed, so progress that arrives afterwards is
	 * dropped.
	 */
	private ProgressDialog mDownloadUpdatesDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Defaults and the user's locale are set before super.onCreate, so the activity's setup
		// already sees them.
		PreferencesHelper.initDefaultValues(this);
		PreferencesHelper.applyUserLocale(this);
		super.onCreate(savedInstanceState);

		// Needed on the rooted path too, because loadOfflinePage reads from the cache manager.
		mCacheManager = CacheManager.instance(getApplicationContext());

		// The early return skips init, the web view helper, push registration and the update
		// check, so mWebViewHelper stays null on this path.
		if (Config.getInstance().isJailbreakDetection() && isDeviceRooted()) {
			LogHelper.w(EdgeDebugTags.JAILBREAK_DETECTION_TAG, "Rooted device detected");
			loadOfflinePage(Config.getInstance().getJalibreakErrorPageName(), EdgeWebViewClientHelper.DEFAULT_JAILBREAK_ERROR_PAGE_URL);
			return;
		}

		init();
		// Gives the web view a known id so it can be looked up by that id, for example through
		// toggleView.
		appView.getView().setId(R.id.webView);
		SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
		mWebViewHelper = new EdgeWebViewClientHelper(engine);
		// init reads the current settings; reload calls it again so that changed settings take
		// effect.
		mWebViewHelper.init(this, mCacheManager, getAssets());
		mWebViewHelper.addEdgeJavascriptInterface();
		((SystemWebView) engine.getView()).setWebViewClient(new EdgeWebViewClient(engine, mWebViewHelper));

		if (Config.getInstance().isUsePushNotifications()) {
			new FirebaseRegisterInstance(this).registerFirebase();
		}

		// When offline, the check is only flagged here; it runs later through
		// checkForUpdatesOnceToMakeUpForStartingOffline.
		if (InternetConnectionHelper.isOnline()) {
			checkForUpdates(false);
		} else {
			mCheckForUpdatesPending = true;
		}

		// The start page loads without waiting, because the update check runs asynchronously.
		loadOfflinePage(START_PAGE_NAME, launchUrl);
	}

	// Root is told by a test-keys build or an su binary in the usual places
	private boolean isDeviceRooted() {
		// Build.TAGS can be null, which is why it is null-checked.
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		// The first path that exists is enough to report the device as rooted.
		for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the cached copy of the page where the cache holds one, else the default URL.
	 */
	public void loadOfflinePage(String pageName, String defaultUrl) {
		// defaultString replaces only null. If the cache has no copy, defaultUrl is loaded, but an
		// empty cached URL would be loaded as it is.
		loadUrl(StringHelper.defaultString(mCacheManager.getUrlToCachedResource(pageName), defaultUrl));
	}

	// Reads the settings again and loads the start page, which opens the web app
	private void reload() {
		// The helper is re-initialised before the page loads, so the page sees the new settings.
		mWebViewHelper.init(this, mCacheManager, getAssets());
		loadOfflinePage(START_PAGE_NAME, launchUrl);
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * True once the force update page has been shown.
	 */
	public boolean isForceUpdateRequired() {
		return mForceUpdateRequired;
	}

	/**
	 * The flag is cleared before the check, so at most one deferred check runs; after an online
	 * start the flag was never set and the call does nothing.
	 */
	public void checkForUpdatesOnceToMakeUpForStartingOffline() {
		if (mCheckForUpdatesPending) {
			mCheckForUpdatesPending = false;
			checkForUpdates(false);
		}
	}

	// Applies the user's language where the locale in use differs from it
	public void changeLanguageIfNeeded() {
		// Only the language codes are compared. For example, a user setting of "es" with a default
		// locale of "es" applies nothing.
		if (!PreferencesHelper.getUserLanguage(this).equals(Locale.getDefault().getLanguage())) {
			PreferencesHelper.applyUserLocale(this);
		}
	}

	public void showDeveloperSettings() {
		// Posted to the UI thread, so this can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivityForResult(new Intent(EdgeActivity.this, AppPreferences.class), REQUEST_SETTINGS);
			}
		});
	}

	public void toggleView(final int viewId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = findViewById(viewId);
				if (view != null) {
					// Toggles between VISIBLE and GONE; a view that is INVISIBLE becomes VISIBLE.
					view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			}
		});
	}

	public void showProgress(boolean showMessage, String customMessage) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			// Not cancelable, so only hideProgress closes it.
			mProgressDialog.setCancelable(false);
		}
		// With showMessage false, no message is shown. With showMessage true and a null
		// customMessage, the "loading" string is used.
		mProgressDialog.setMessage(showMessage ? StringHelper.defaultString(customMessage, getString(R.string.loading)) : null);
		mProgressDialog.show();
	}

	public void hideProgress() {
		// Does nothing if showProgress was never called.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode != REQUEST_SETTINGS) {
			return;
		}
		switch (resultCode) {
			case AppPreferences.RESULT_CHANGED_LANGUAGE:
				// The locale is applied before reload, so the reloaded page uses the new language.
				PreferencesHelper.applyUserLocale(this);
				reload();
				break;
			case AppPreferences.RESULT_CHANGED_EDGE_URL:
			case AppPreferences.RESULT_CHANGED_EDGE_UPDATE_URL:
			case AppPreferences.RESULT_CHANGED_CURRENT_THEME:
			case AppPreferences.RESULT_CHANGED_SKIP_APP_CACHE:
				reload();
				break;
			case AppPreferences.RESULT_CHECK_UPDATE:
				// An on-demand check, so the user is told of the outcome, including "up to date".
				checkForUpdates(true);
				break;
			default:
				break;
		}
	}

	/* BEGIN - Web resources update */

	private void checkForUpdates(boolean onDemand) {
		// Sends the stored web app version and the update URL; this activity is passed as the
		// task's receiver.
		new CheckForUpdatesAsyncTask(this, onDemand).execute(PreferencesHelper.getWebApplicationVersion(this), PreferencesHelper.getEdgeUpdateUrl(this));
	}

	@Override
	public void onCheckUpdateFinished(UpdateInfo updateInfo) {
		LogHelper.i(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Update check result: " + updateInfo.getResult());
		switch (updateInfo.getResult()) {
			case update:
				// A determinate 0–100 dialog is shown before the download starts and cannot be
				// cancelled by the user.
				mDownloadUpdatesDialog = new ProgressDialog(this);
				mDownloadUpdatesDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDownloadUpdatesDialog.setTitle(R.string.downloading_updates);
				mDownloadUpdatesDialog.setMax(100);
				mDownloadUpdatesDialog.setMessage(getString(R.string.loading));
				mDownloadUpdatesDialog.setCancelable(false);
				mDownloadUpdatesDialog.show();
				new DownloadUpdatesAsyncTask(this).execute(PreferencesHelper.getEdgeUpdateUrl(this), updateInfo);
				break;
			case ok:
				// Background checks that find nothing stay silent.
				if (updateInfo.isUpdateCheckOnDemand()) {
					DialogHelper.displayWarning(this, getString(R.string.check_updates_title), getString(R.string.up_to_date));
				}
				break;
			case major_update:
				// A major update is ignored unless Config forces updates; in either case nothing
				// is downloaded.
				if (Config.getInstance().isForceUpdate()) {
					showForceUpdatePage();
				}
				break;
			default:
				// Any other result is handled as a failed update.
				onUpdateFailed(updateInfo);
				break;
		}
	}

	@Override
	public void onDownloadUpdatesFinished(UpdateInfo updateInfo) {
		// The dialog is closed on success and on failure alike.
		closeDownloadUpdatesDialog();
		if (updateInfo.getResult() == UpdateInfo.CheckForUpdatesResult.ok) {
			// commit writes synchronously, so the new version is stored before the reload and
			// before any later check reads it.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString(PreferencesHelper.PREF_VERSION_NAME, updateInfo.getNewVersion()).commit();
			reload();
		} else {
			onUpdateFailed(updateInfo);
		}
	}

	// The user hears of a failure when they asked for the check; usage goes on where Config allows it
	private void onUpdateFailed(UpdateInfo updateInfo) {
		// The two checks are independent, so a failed on-demand check can show the warning and
		// then also the force update page.
		if (updateInfo.isUpdateCheckOnDemand()) {
			DialogHelper.displayWarning(this, getString(R.string.check_updates_title), getString(R.string.check_updates_error));
		}
		if (!Config.getInstance().isAllowUsageIfUpdateFails()) {
			showForceUpdatePage();
		}
	}

	private void showForceUpdatePage() {
		mForceUpdateRequired = true;
		loadOfflinePage(Config.getInstance().getForceUpdateErrorPageName(), EdgeWebViewClientHelper.DEFAULT_FORCE_UPDATE_ERROR_PAGE_URL);
	}

	@Override
	public void setDownloadUpdatesProgress(DownloadUpdatesProgress progressInfo) {
		// Progress that arrives before the dialog exists or after it is closed is ignored.
		if (mDownloadUpdatesDialog != null) {
			mDownloadUpdatesDialog.setProgress(progressInfo.getProgressPct());
			mDownloadUpdatesDialog.setMessage(progressInfo.getMessage());
		}
	}

	@Override
	public void closeDownloadUpdatesDialog() {
		if (mDownloadUpdatesDialog != null) {
			mDownloadUpdatesDialog.dismiss();
			// Nulled so that late progress is ignored and the next update creates a fresh dialog.
			mDownloadUpdatesDialog = null;
		}
	}

	/* END - Web resources update */
}
