// Stands in for ZipResourceFile of Google's APK expansion zip library
// (com.android.vending.expansion.zipfile): serves the entries of one or more zip files, a later
// (patch) file's entry replacing an earlier one of the same name. Uncompressed (STORED) entries are
// also served as a descriptor of the zip file itself at the entry's data, so that media players can
// read them in place. Reads the zip directory with commons-compress, which gives the data offsets.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;

public class ZipResourceFile {

    private static class Entry {
        final File file;
        final ZipFile zip;
        final ZipArchiveEntry entry;

        Entry(File file, ZipFile zip, ZipArchiveEntry entry) {
            this.file = file;
            this.zip = zip;
            this.entry = entry;
        }
    }

    private final HashMap<String, Entry> entries = new HashMap<String, Entry>();

    public ZipResourceFile(File zipFile) throws IOException {
        addPatchFile(zipFile);
    }

    /** Adds the entries of zipFile; they replace entries of the same name read before. */
    void addPatchFile(File zipFile) throws IOException {
        ZipFile zip = ZipFile.builder().setFile(zipFile).get();
        for (Enumeration<ZipArchiveEntry> en = zip.getEntries(); en.hasMoreElements();) {
            ZipArchiveEntry e = en.nextElement();
            entries.put(e.getName(), new Entry(zipFile, zip, e));
        }
    }

    /** The entry's content, or null if there is no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        Entry e = entries.get(assetPath);
        if (e == null) {
            return null;
        }
        return e.zip.getInputStream(e.entry);
    }

    /** The entry's data inside its zip file; null if there is no such entry or it is compressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        Entry e = entries.get(assetPath);
        if (e == null || e.entry.getMethod() != ZipEntry.STORED) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(e.file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, e.entry.getDataOffset(), e.entry.getSize());
        } catch (FileNotFoundException x) {
            x.printStackTrace();
            return null;
        }
    }
}
