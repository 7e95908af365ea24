/*
 * Downloads the files listed by an earlier update check into a temporary area and, only when no
 * download failed, moves them into internal storage through CacheManager. doInBackground expects
 * the server base URL and the UpdateInfo whose descriptor holds a filesToUpdate array, and
 * publishes progress after each file. onProgressUpdate and onPostExecute forward that progress and
 * the final UpdateInfo to the IUpdatesReceiver on the main thread. A static flag blocks
 * overlapping downloads, and any failure deletes the temporary files.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache;

import android.os.AsyncTask;

import com.garraren.banescomovilpa.tcmbpa.android.R;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.EdgeDebugTags;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.EdgeResourceDownloadStatus;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.LogHelper;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.URIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadUpdatesAsyncTask extends AsyncTask<Object, DownloadUpdatesProgress, UpdateInfo> {

    /**
     * Separate from the check task's flag, so a check and a download are not blocked by each
     * other.
     */
    private static volatile boolean mTaskRunning = false;
    private final IUpdatesReceiver updatesReceiver;

    public DownloadUpdatesAsyncTask(IUpdatesReceiver updatesReceiver) {
        this.updatesReceiver = updatesReceiver;
    }

    @Override
    protected UpdateInfo doInBackground(Object... objects) {
        UpdateInfo info = new UpdateInfo();
        // A rejected run returns a fresh UpdateInfo without a descriptor, not the caller's object.
        if (mTaskRunning) {
            info.setResult(UpdateInfo.CheckForUpdatesResult.concurent_operation);
            return info;
        }

        mTaskRunning = true;
        boolean copySuccess = true;
        CacheManager cacheManager = null;
        try {
            String serverBaseUrl = (String) objects[0];
            // From here results are written onto the caller's UpdateInfo; an exception before this
            // line leaves the fresh one to be returned.
            info = (UpdateInfo) objects[1];

            JSONArray filesToBeUpdated = info.getDownloadDescriptor().getJSONArray("filesToUpdate");
            List<String> resourcesDownloadedSuccessfully = new ArrayList<>();

            int resourcesLength = filesToBeUpdated.length();
            float previousProgressPct = 0;
            // Spreads 99 points over the files: with 4 files the step is 24.75, giving reported
            // values 24, 49, 74 and a forced 99. The 100 used for zero files is never applied
            // because the loop does not run.
            float step = resourcesLength != 0 ? ((99f - previousProgressPct) / resourcesLength) : 100f;
            cacheManager = CacheManager.instance(this.updatesReceiver.getApplicationContext());
            for (int i = 0; i < resourcesLength; i++) {
                String gzipResourcePath = filesToBeUpdated.getString(i);

                LogHelper.d(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Downloading file " + gzipResourcePath);
                EdgeResourceDownloadStatus fileDownloadStatus = cacheManager.downloadCachedFileToTempDir(URIHelper.escapeURLPath(serverBaseUrl), gzipResourcePath);
                // NOTFOUND is neither a failure nor added to the move list; any other status
                // except ERROR is counted as saved to the temp folder.
                if(fileDownloadStatus == EdgeResourceDownloadStatus.ERROR) {
                    //Download failure - must halt the update process and delete all the previous updated files
                    copySuccess = false;
                    break;
                } else if (fileDownloadStatus != EdgeResourceDownloadStatus.NOTFOUND) {
                    //downloaded from server => was saved to the temp folder
                    resourcesDownloadedSuccessfully.add(gzipResourcePath);
                }

                //calculate progress percentage
                float progressPct = previousProgressPct + step;
                if (i == resourcesLength - 1) {
                    //leave the last 1% for the files that will be moved from the temp dir to
                    //the app resources folder
                    progressPct = 99f;
                }

                previousProgressPct = progressPct;
                // Shows a 1-based file index against the total, for example 2 of 4.
                String progressMsg = String.format(this.updatesReceiver.getContext().getString(R.string.downloading_file_progress), (i+1), resourcesLength);
                publishProgress(new DownloadUpdatesProgress((int) progressPct, progressMsg));
            }

            // An empty file list skips the move and counts as success.
            if (copySuccess) {
                //move the downloaded files from the temp folder to the app folder
                copySuccess = resourcesLength == 0 || cacheManager.moveDownloadedFilesFromTempToInternalStorage(resourcesDownloadedSuccessfully);
                if (copySuccess) {
                    info.setResult(UpdateInfo.CheckForUpdatesResult.ok);
                    String msg = updatesReceiver.getContext().getString(R.string.downloading_updates_success);
                    publishProgress(new DownloadUpdatesProgress(100, msg));
                }
            }
            // Reached for a download error and for a failed move alike; publishing 100 with an
            // error message lets the progress display finish.
            if (!copySuccess) {
                info.setResult(UpdateInfo.CheckForUpdatesResult.processing_error);
                String msg = updatesReceiver.getContext().getString(R.string.downloading_updates_error);
                publishProgress(new DownloadUpdatesProgress(100, msg));
            }
        } catch (Exception e) {
            copySuccess = false;
            LogHelper.e(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Could not download cached files", e);
            info.setResult(UpdateInfo.CheckForUpdatesResult.processing_error);
        } finally {
            mTaskRunning = false;

            // cacheManager is still null when the failure happened before it was obtained, so
            // there is nothing to delete then.
            if (!copySuccess) {
                LogHelper.d(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Removing all the files that were downloaded to the temp dir");
                if (null != cacheManager) {
                    cacheManager.deleteTempFiles();
                }
            }
        }
        return info;
    }

    @Override
    protected void onPostExecute(UpdateInfo updateInfo) {
        this.updatesReceiver.onDownloadUpdatesFinished(updateInfo);
    }

    @Override
    protected void onProgressUpdate(DownloadUpdatesProgress... values) {
        // Only the first value is used; doInBackground always publishes one progress object per
        // call.
        DownloadUpdatesProgress progress = values[0];
        this.updatesReceiver.setDownloadUpdatesProgress(progress);
        super.onProgressUpdate(values);
    }
}
