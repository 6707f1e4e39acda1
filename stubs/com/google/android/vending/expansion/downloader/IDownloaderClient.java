// Stands in for IDownloaderClient of Google's APK expansion downloader library: what the download
// service calls back on the activity's side.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    /** The client's stub is bound to the service; m reaches the service. */
    void onServiceConnected(Messenger m);

    /** newState is one of the state codes 1..19 (15 = failed, unlicensed). */
    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
