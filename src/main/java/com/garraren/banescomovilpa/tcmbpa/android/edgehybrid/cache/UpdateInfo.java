/*
 * Carries one update cycle's state from the check task through the download task to the receiver:
 * the outcome, whether the user requested the check, the server reply as a download descriptor and
 * the offered version. The descriptor and version are set only when the check returns the update
 * status.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache;

import org.json.JSONObject;

public class UpdateInfo {
    private boolean updateCheckOnDemand;
    private JSONObject downloadDescriptor;
    private CheckForUpdatesResult result;
    private String newVersion;

    /**
     * Constants are lower case because server status strings are matched to them by name, so
     * renaming one changes which statuses are accepted.
     */
    public enum CheckForUpdatesResult {
        ok, update, major_update, error, processing_error, user_refused_update, concurent_operation;
    }

    public boolean isUpdateCheckOnDemand() {
        return updateCheckOnDemand;
    }

    public void setUpdateCheckOnDemand(boolean updateCheckOnDemand) {
        this.updateCheckOnDemand = updateCheckOnDemand;
    }

    public JSONObject getDownloadDescriptor() {
        return downloadDescriptor;
    }

    public void setDownloadDescriptor(JSONObject downloadDescriptor) {
        this.downloadDescriptor = downloadDescriptor;
    }

    public CheckForUpdatesResult getResult() {
        return result;
    }

    public void setResult(CheckForUpdatesResult result) {
        this.result = result;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

}
