/*
 * Asset manager that looks up files in the app's main and patch expansion zip first, and falls
 * back to the regular assets of AssetManagerWrapper when an entry is not found there.
 * ExpansionFileHandler installs it as Nativ.assetManager once the download is complete.
 */
package de.nornelin.nativ.android;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExpansionfileAssetManagerWrapper extends AssetManagerWrapper{
    Activity activity;
    ZipResourceFile expansionFile;
    public ExpansionfileAssetManagerWrapper(Activity activity) throws IOException {
        super(activity);
        this.activity=activity;
        // An IOException from opening the files goes to the caller, and ExpansionFileHandler then
        // keeps its old asset manager.
        expansionFile= APKExpansionSupport.getAPKExpansionZipFile(activity,
                ExpansionFileHandler.MAIN_EXPANSION_FILE_VERSION,
                ExpansionFileHandler.PATCH_EXPANSION_FILE_VERSION);
    }
    @Override public InputStream open(String fileName) throws IOException{
        InputStream is=null;
        if (expansionFile!=null){
            is=expansionFile.getInputStream(fileName);
        }
        // A null stream means the entry is not in the expansion files, so the regular assets are
        // tried.
        if (is==null){
            is=super.open(fileName);
        }
        return is;
    }
    /**
     * Works like open: the expansion zip first, then the regular assets when it yields no
     * descriptor.
     */
    @Override public AssetFileDescriptor openFd(String fileName) throws IOException {
        AssetFileDescriptor afd=null;
        if (expansionFile!=null){
            afd=expansionFile.getAssetFileDescriptor(fileName);
        }
        if (afd==null){
            afd=super.openFd(fileName);
        }
        return afd;
    }

    // the font is copied to a temporary file because Typeface can't be created from a stream
    @Override
    public Typeface createFromAsset(String path){
        InputStream is=null;
        try{
            is=open(path);
        }catch (IOException x){
            Log.e(getClass().getName(),"Could not find font in expansionFile!");
            return null;
        }
        // The current time in milliseconds makes the cache file name differ between calls.
        String tmp=activity.getCacheDir()+"/tmp"+System.currentTimeMillis()+".raw";
        Typeface tf;
        try{
            byte b[]=new byte[is.available()];
            int l;
            BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(tmp));
            while( (l=is.read(b))>0){
                bos.write(b,0,l);
            }
            bos.close();
            // The file is deleted right after the typeface is built from it.
            tf= Typeface.createFromFile(tmp);
            File f=new File(tmp);
            if (f.exists()){
                f.delete();
            }

        }catch (IOException x){
            Log.e(getClass().getName(),"Error reading in font!");
            return null;
        }
        // Only a null typeface, not a read error, falls back to the base implementation.
        if (tf==null){
            tf=super.createFromAsset(path);
        }
        return tf;
    }
}
