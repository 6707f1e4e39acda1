// Stands in for APKExpansionSupport of Google's APK expansion zip library
// (com.android.vending.expansion.zipfile): opens the app's expansion files
// main.<version>.<package>.obb and patch.<version>.<package>.obb from its obb directory as one
// ZipResourceFile.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * The main file and then the patch file, those of them that exist (a version of 0 or less
     * means none); the patch's entries replace the main file's. Null when neither exists.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        ZipResourceFile zip = null;
        File dir = ctx.getObbDir(); // null while shared storage is not available
        if (dir == null) {
            return null;
        }
        String[] names = { "main." + mainVersion, "patch." + patchVersion };
        int[] versions = { mainVersion, patchVersion };
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i] + "." + ctx.getPackageName() + ".obb");
            if (versions[i] > 0 && f.isFile()) {
                if (zip == null) {
                    zip = new ZipResourceFile(f);
                } else {
                    zip.addPatchFile(f);
                }
            }
        }
        return zip;
    }
}
