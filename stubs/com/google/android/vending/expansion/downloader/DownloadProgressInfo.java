// Stands in for DownloadProgressInfo of Google's APK expansion downloader library
// (com.google.android.vending.expansion.downloader): the progress of a running expansion file
// download as the download service reports it to its client.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining; // ms
    public float mCurrentSpeed; // kB/ms
}
