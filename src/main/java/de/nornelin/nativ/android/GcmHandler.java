package de.nornelin.nativ.android;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for pushes of turn-based games and hands the id to the menus
 * (MenuMaster.receiveNotificationID, sent to the server as "&dev="). BaseActivity calls it by
 * reflection.
 */
public class GcmHandler {
	// project number of the push sender
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String TAG = "GcmHandler";

	static volatile String regid = null;

	/**
	 * Registers in the background. The menus may not exist yet: the id is then handed on by
	 * sendRegistrationIdToBackend once createFramework has built them.
	 */
	public static void handleOnCreate(final BaseActivity a) {
		if (regid == null && checkPlayServices(a)) {
			final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(a);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						regid = gcm.register(SENDER_ID);
						a.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								sendRegistrationIdToBackend();
							}
						});
					} catch (IOException e) {
						Log.e(TAG, "Registration failed", e);
					}
				}
			}).start();
		}
	}

	public static void sendRegistrationIdToBackend() {
		if (regid != null && BaseActivity.menuMaster != null) {
			BaseActivity.menuMaster.receiveNotificationID(regid);
		}
	}

	/**
	 * Pushes can only arrive if this app has a receiver for them.
	 */
	public static boolean checkPlayServices(BaseActivity a) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(a.getPackageName());
		if (a.getPackageManager().queryBroadcastReceivers(push, 0).isEmpty()) {
			Log.i(TAG, "No receiver for pushes.");
			return false;
		}
		return true;
	}
}
