// Stands in for Helpers of Google's APK expansion downloader library: names and finds the expansion
// files as Google Play delivers them, main.<version>.<package>.obb and patch.<version>.<package>.obb
// in the app's obb directory.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

public class Helpers {

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** Full path of fileName in the app's obb directory; null while shared storage is not available. */
    public static String generateSaveFileName(Context c, String fileName) {
        File dir = c.getObbDir();
        return dir == null ? null : new File(dir, fileName).getPath();
    }

    /**
     * True if the file is in the obb directory with exactly fileSize bytes. A file of another size
     * is deleted if deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize,
            boolean deleteFileOnMismatch) {
        String path = generateSaveFileName(c, fileName);
        File file = path == null ? null : new File(path);
        if (file != null && file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }
}
