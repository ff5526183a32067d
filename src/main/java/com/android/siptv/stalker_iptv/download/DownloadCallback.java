package com.android.siptv.stalker_iptv.download;

/**
 * Both methods are called on the UI thread by DownloadAsync.
 */
public interface DownloadCallback {
    /**
     * success is false when the response was not 200 or the connection or file failed; the file
     * may then be missing or partial.
     */
    void onDownloadComplete(boolean success);
    /**
     * The value is the whole percentage reached and is only sent when it changes.
     */
    void onDownloadProgress(int progress);
}
