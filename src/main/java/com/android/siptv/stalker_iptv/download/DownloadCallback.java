package com.android.siptv.stalker_iptv.download;

/**
 * Both methods are called on the UI thread by DownloadAsync.
 */
public interface DownloadCallback {
    void onDownloadComplete();
    /**
     * The value is the whole percentage reached and is only sent when it changes.
     */
    void onDownloadProgress(int progress);
}
