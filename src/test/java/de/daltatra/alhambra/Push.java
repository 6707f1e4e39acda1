package de.daltatra.alhambra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import de.nornelin.nativ.android.GcmIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the push service's and the system's part: broadcasts a push with the given key=value pairs
 * and runs the service that the app's receiver starts; it has handled the push when this returns.
 */
public class Push {
	public static void deliver(Context c, String... keyValues) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.addCategory(c.getPackageName());
		push.setPackage(c.getPackageName());
		for (String kv : keyValues) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				push.putExtra("de.nornelin.msg." + kv.substring(0, eq), kv.substring(eq + 1));
		}
		c.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (GcmIntentService.class.getName().equals(started.getComponent().getClassName()))
				Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
