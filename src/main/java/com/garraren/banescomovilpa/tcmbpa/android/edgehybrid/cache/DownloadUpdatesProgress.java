package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache;

/**
 * Progress of an update download: a percentage and the message to show with it.
 */
public class DownloadUpdatesProgress {
    private final int progressPct;
    private final String message;

    public DownloadUpdatesProgress(int progressPct, String message) {
        this.progressPct = progressPct;
        this.message = message;
    }

    public int getProgressPct() {
        return progressPct;
    }

    public String getMessage() {
        return message;
    }
}
