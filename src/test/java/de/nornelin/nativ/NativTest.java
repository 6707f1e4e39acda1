/*
 * Runs the native layer under Robolectric with native graphics at a fixed landscape size. One test
 * draws right-aligned text into a bitmap and finds its pixel extent. Three tests check that
 * failing or early calls do no harm: music that cannot be loaded, an animated image started before
 * any image, and a bundled page whose image cannot be decoded. The last test makes a local client
 * and server connect again after a disconnect. Failures on threads that the code starts itself are
 * collected by uncaught() and compared with an empty list, because they would not fail a test
 * otherwise.
 */
package de.nornelin.nativ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import de.daltatra.alhambra.AppRunner;
import de.daltatra.alhambra.ExpansionFiles;
import de.daltatra.alhambra.MainActivity;
import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetServerListener;
import de.nornelin.menu.BackgroundMusicPlayer;
import de.nornelin.nativ.android.AAnimatedImage;
import de.nornelin.nativ.android.AWebView;
import de.nornelin.nativ.base.NativNetworking;

import java.net.Socket;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Drawing, sounds, animated images and the local network of the native layer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class NativTest {

	/** Failures of threads that the code under test starts itself. */
	private static List<Throwable> uncaught() {
		// A Vector, because its methods are synchronized and the threads of the code under test
		// may add to it concurrently.
		final List<Throwable> failures = new Vector<Throwable>();
		// The default handler is JVM-wide; each call replaces the previous one, so a test's list
		// only gets failures raised after its own call.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
		return failures;
	}

	@Test
	public void rightAlignedTextEndsInsideItsBoxAndMusicThatCouldNotBeLoadedStartsAndStopsQuietly() throws Exception {
		List<Throwable> failures = uncaught();
		ActivityController<MainActivity> c = AppRunner.start(null);
		Bitmap b = Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888);
		Nativ.setColor(new Canvas(b), 0);
		// The box is 200 px wide at x 0 inside a 400 px bitmap, so an end near 200 rather than 400
		// shows the alignment is measured against the box.
		Nativ.drawString(new Canvas(b), "Helvetica", 20, "right", 0, 0, 200, 40, 2);
		// left starts past the last column and right before the first, so any drawn pixel moves
		// both; right stays -1 if nothing was drawn.
		int left = b.getWidth(), right = -1;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (Color.alpha(b.getPixel(x, y)) != 0) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
		assertTrue("text drawn", right >= 0);
		// A few pixels of slack on each side of the box's right edge at 200 allow for glyph
		// bearings and antialiasing.
		assertTrue("ends at " + right, right <= 202 && right >= 190);
		// Starting past 100 means the text lies in the right half of the box, not left-aligned.
		assertTrue("starts at " + left, left > 100);

		BackgroundMusicPlayer music = new BackgroundMusicPlayer("sound/never_loaded.mp3");
		music.start();
		music.stop();
		// Gives the player's threads 300 ms to fail before the failure list is read.
		AppRunner.waitMs(300);
		// Vector.equals compares elements, so this passes only when no thread failed.
		assertEquals(new Vector<Throwable>(), failures);
		c.pause().stop().destroy();
	}

	@Test
	public void anAnimatedImageStartedBeforeItsImageKeepsRunningUntilStopped() throws Exception {
		List<Throwable> failures = uncaught();
		// The image is started with no image set, the case this test guards.
		AAnimatedImage image = new AAnimatedImage(RuntimeEnvironment.getApplication());
		image.start();
		Thread.sleep(350);
		assertEquals(new Vector<Throwable>(), failures);
		// After 350 ms without failures the animation is still running.
		assertTrue(image.running);
		image.stop();
		// stop takes effect on the image's own thread, so the flag is read after another wait.
		Thread.sleep(350);
		assertFalse(image.running);
	}

	@Test
	public void aBundledPageWhoseImageCannotBeDecodedStillShowsItsText() throws Exception {
		ShadowEnvironment.addExternalDir("ext");
		// The page is written under data/ and its img points at a text file, which cannot be
		// decoded as an image.
		ExpansionFiles.write(RuntimeEnvironment.getApplication(), "data/page.html", "<p>Rules<img src=\"tutorial_en.txt\"></p>");
		ActivityController<MainActivity> c = AppRunner.launch(null);
		AWebView page = new AWebView(c.get(), null);
		// The view is given only the name; the page was written under data/.
		page.setBundleURL("page.html");
		assertTrue(page.getText().toString(), page.getText().toString().startsWith("Rules"));
		c.pause().stop().destroy();
	}

	/**
	 * No-op callbacks serving as both client and server listener.
	 */
	private static class Listener implements NetClientListener, NetServerListener {
		@Override public void receiveData(Object peer, String peerID, byte[] data) {}
		@Override public void clientDidConnect(Object server, String peerID) {}
		@Override public void clientDidDisconnect(Object server, String peerID) {}
		@Override public void sessionDidEnd(Object server) {}
		@Override public void serverBecameAvailable(Object client, String peerID) {}
		@Override public void serverBecameUnavailable(Object client, String peerID) {}
		@Override public void didDisconnectFromServer(Object client, String peerID) {}
		@Override public void didConnectToServer(Object client, String peerID) {}
		@Override public void noNetwork(Object client) {}
	}

	@Test
	public void aClientWithoutServerAndAServerOrClientAfterDisconnectConnectAnew() throws Exception {
		Listener li = new Listener();
		NativNetworking client = new NativNetworking();
		// No server is listening yet, so the peer id stays empty and the send below must not
		// throw.
		client.create(li); // nothing listens yet
		assertEquals("", client.getPeerId());
		client.send("server", new byte[] { 0, 0, 3 });

		NativNetworking server = new NativNetworking();
		server.createServer(li);
		server.disconnect();
		// Creating the server again before the old accept has ended could fail to bind the port.
		Thread.sleep(300); // the port is free once the waiting accept has ended
		server.createServer(li);
		// A plain socket to port 9999 fails the test with an exception unless the restarted server
		// accepts.
		new Socket("localhost", 9999).close();
		client.create(li);
		String first = client.getPeerId();
		assertTrue(first, first.startsWith("Client-"));
		client.disconnect();
		client.create(li);
		// Reconnecting gives a new peer id rather than reusing the first.
		assertNotEquals(first, client.getPeerId());
		client.disconnect();
		server.disconnect();
	}
}
