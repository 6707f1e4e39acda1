package de.daltatra.alhambra;

import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.nativ.android.BaseActivity;
import de.nornelin.nativ.android.ExpansionFileHandler;
import de.nornelin.server.Async;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app under Robolectric in a 1024x768 window and plays the device's part: it reads
 * commands from the file named in the system property "commands" (or the first argument of main),
 * else from standard input, one a line:
 * tap X Y | drag X1 Y1 X2 Y2 | type TEXT | done | back | wait MS | shot FILE.png | page |
 * push key=value ... | home | notification | recreate (as on a rotation) | restart (the app anew, its files
 * kept) | quit. It draws the window after each command, as a device's frames do. With the first argument
 * --no-expansion-files (system property "noExpansionFiles") it starts as on a device whose store has not
 * delivered the expansion files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class AppRunner {
	public static void main(String[] args) {
		int i = 0;
		if (args.length > 0 && args[0].equals("--no-expansion-files")) {
			System.setProperty("noExpansionFiles", "true");
			i++;
		}
		if (args.length > i)
			System.setProperty("commands", args[i]);
		System.exit(JUnitCore.runClasses(AppRunner.class).wasSuccessful() ? 0 : 1);
	}

	/** Starts the launcher activity as on a device whose store delivered the expansion files. */
	public static ActivityController<MainActivity> start(Intent intent) throws Exception {
		ShadowEnvironment.addExternalDir("ext");
		ExpansionFiles.write(RuntimeEnvironment.getApplication());
		return launch(intent);
	}

	/** Starts the launcher activity as on a device without the delivered expansion files. */
	public static ActivityController<MainActivity> startWithoutExpansionFiles() throws Exception {
		ShadowEnvironment.addExternalDir("ext");
		Application app = RuntimeEnvironment.getApplication();
		// The system binds the download service that the app starts.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExpansionFileHandler.class),
				Robolectric.buildService(ExpansionFileHandler.class).create().get().onBind(null));
		return launch(null);
	}

	/** Starts the launcher activity as a fresh process would, with the device's media. */
	public static ActivityController<MainActivity> launch(Intent intent) throws Exception {
		// A new process has no animations of the old one left running: what the ended app's
		// threads still posted runs first, while it has its menu.
		waitMs(200);
		for (Animator an : Nativ.runningAnimations.keySet().toArray(new Animator[0]))
			an.cancel();
		BaseActivity.menuMaster = null;
		MenuMaster.curPage = -1;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A touch screen: text fields take the focus only when touched.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Factory.ASYNC_CONNECT_TYPE = Async.CONNECTION_LOCAL_SERVER;
		ActivityController<MainActivity> c = intent == null ? Robolectric.buildActivity(MainActivity.class)
				: Robolectric.buildActivity(MainActivity.class, intent);
		c.setup();
		waitMs(1500);
		return c;
	}

	/** Lets real and looper time pass, running what the app's threads post to the main thread. */
	public static void waitMs(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	public static void tap(Activity a, int x, int y) throws InterruptedException {
		View root = a.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		waitMs(60);
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
		waitMs(200);
	}

	/** Drags a finger from x1,y1 to x2,y2 in ten steps. */
	static void drag(Activity a, int x1, int y1, int x2, int y2) throws InterruptedException {
		View root = a.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			waitMs(20);
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, i < 10 ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		waitMs(200);
	}

	/** The open modal dialog's id, or -1 when none is open. */
	public static int dialogId() throws Exception {
		Field f = MenuMaster.class.getDeclaredField("modalDialog");
		f.setAccessible(true);
		Object d = f.get(null);
		return d == null ? -1 : ((de.nornelin.menu.IDialog) d).getId();
	}

	/** The home key: the app goes to the background; its process and files stay. */
	public static void home(ActivityController<MainActivity> c) throws InterruptedException {
		c.pause().saveInstanceState(new Bundle()).stop();
		waitMs(200);
	}

	/**
	 * Taps the newest notification the app has posted: the system delivers its content intent to the
	 * activity, which comes back to the foreground. False when none is posted.
	 */
	public static boolean tapNotification(ActivityController<MainActivity> c, boolean background)
			throws InterruptedException {
		NotificationManager nm = (NotificationManager) c.get().getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification newest = null;
		for (StatusBarNotification n : nm.getActiveNotifications())
			if (newest == null || n.getPostTime() >= newest.getPostTime())
				newest = n;
		if (newest == null)
			return false;
		if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0)
			nm.cancel(newest.getTag(), newest.getId());
		Intent tapped = shadowOf(newest.getNotification().contentIntent).getSavedIntent();
		(background ? c.restart() : c.pause()).newIntent(tapped).resume();
		waitMs(500);
		return true;
	}

	/** Draws the window into the bitmap (made when null), as a device's frame does. */
	static Bitmap draw(Activity a, Bitmap b) {
		View v = a.getWindow().getDecorView();
		if (b == null)
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		b.eraseColor(0);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	public void run() throws Exception {
		ActivityController<MainActivity> c = Boolean.getBoolean("noExpansionFiles") ? startWithoutExpansionFiles()
				: start(null);
		Activity a = c.get();
		Bitmap frame = draw(a, null);
		boolean background = false;
		String file = System.getProperty("commands");
		BufferedReader in = new BufferedReader(file == null || file.isEmpty() ? new InputStreamReader(System.in)
				: new FileReader(file));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			switch (w[0]) {
			case "tap":
				String[] xy = arg.split("[\\s,]+");
				tap(a, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
				break;
			case "type":
				View f = a.getWindow().getCurrentFocus();
				if (f instanceof EditText)
					((EditText) f).append(arg);
				else
					System.out.println("no text field has the focus");
				break;
			case "done":
				if (a.getWindow().getCurrentFocus() instanceof EditText)
					((EditText) a.getWindow().getCurrentFocus()).onEditorAction(EditorInfo.IME_ACTION_DONE);
				waitMs(100);
				break;
			case "back":
				a.onBackPressed();
				waitMs(200);
				break;
			case "wait":
				waitMs(Long.parseLong(arg));
				break;
			case "shot": // the frame drawn after the last command
				try (FileOutputStream out = new FileOutputStream(arg)) {
					frame.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("saved " + arg);
				break;
			case "page":
				System.out.println("page=" + MenuMaster.curPage + " dialog=" + dialogId());
				break;
			case "push":
				Push.deliver(a, arg.split("\\s+"));
				waitMs(200);
				break;
			case "drag":
				String[] p = arg.split("[\\s,]+");
				drag(a, Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
				break;
			case "home":
				home(c);
				background = true;
				break;
			case "notification":
				if (tapNotification(c, background))
					background = false;
				else
					System.out.println("no notification posted");
				break;
			case "recreate":
				c.recreate();
				a = c.get();
				waitMs(500);
				break;
			case "restart":
				c.pause().stop().destroy();
				c = launch(null);
				a = c.get();
				break;
			case "quit":
				c.pause().stop().destroy();
				return;
			case "":
				break;
			default:
				System.out.println("unknown command: " + line);
			}
			frame = draw(a, frame);
			System.out.flush();
		}
		c.pause().stop().destroy();
	}
}
