/*
 * Callback contract for the update tasks: they read contexts from it and report results and
 * download progress to it on the main thread.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache;

import android.content.Context;

public interface IUpdatesReceiver {

    Context getContext();

    Context getApplicationContext();

    void onCheckUpdateFinished(UpdateInfo updateInfo);

    void onDownloadUpdatesFinished(UpdateInfo updateInfo);

    void setDownloadUpdatesProgress(DownloadUpdatesProgress progressInfo);

    void closeDownloadUpdatesDialog();
}
