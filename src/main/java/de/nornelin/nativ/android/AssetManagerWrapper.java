package de.nornelin.nativ.android;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens files from the packaged assets of the activity.
 */
public class AssetManagerWrapper {
	private final Activity activity;

	public AssetManagerWrapper(Activity activity) {
		this.activity = activity;
	}

	public InputStream open(String fileName) throws IOException {
		return activity.getAssets().open(fileName);
	}

	/**
	 * Works only for files stored uncompressed in the package.
	 */
	public AssetFileDescriptor openFd(String fileName) throws IOException {
		return activity.getAssets().openFd(fileName);
	}

	/**
	 * Throws a RuntimeException if the font file is missing.
	 */
	public Typeface createFromAsset(String path) {
		return Typeface.createFromAsset(activity.getAssets(), path);
	}
}
