// Stands in for IDownloaderService of Google's APK expansion downloader library: the requests a
// client sends to the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** flags: 1 = the download may use the cellular network. */
    void setDownloadFlags(int flags);

    void requestAbortDownload();

    void requestPauseDownload();

    void requestContinueDownload();

    /** Tells the service where to send state and progress: the client stub's messenger. */
    void onClientUpdated(Messenger clientMessenger);
}
