/*
 * Results that IOUtils download methods return; NOTFOUND marks an HTTP 404.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers;

public enum EdgeResourceDownloadStatus {
	OK,
	ERROR,
	NOTFOUND
}
