/*
 * Covers two starts. A plain start ends on menu page 0 with the splash screen gone and Nativ.base
 * as the only child of Nativ.fl. A start with freshly written expansion files serves an asset
 * through Nativ.assetManager from the main zip.
 */
package de.daltatra.alhambra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;


import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class StartTest {
	@Test
	public void startsFromSplashToMainMenu() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		assertEquals(0, MenuMaster.curPage);
		assertNull(c.get().splashScreen);
		assertSame(Nativ.fl, Nativ.base.getParent());
		assertEquals(1, Nativ.fl.getChildCount());
		c.pause().stop().destroy();
	}

	@Test
	public void assetsAreReadFromTheMainExpansionFile() throws Exception {
		// Registers an external storage directory, which the expansion file paths are built on; it
		// must happen before the files are written.
		ShadowEnvironment.addExternalDir("ext");
		ExpansionFiles.write(RuntimeEnvironment.getApplication(), "data/only_in_zip.txt", "zip");
		ActivityController<MainActivity> c = AppRunner.launch(null);
		// This entry was written only as an extra entry of the main file, so reading it shows that
		// assets come from that zip.
		try (InputStream in = Nativ.assetManager.open("data/only_in_zip.txt")) {
			assertEquals("zip", new String(in.readAllBytes(), "UTF-8"));
		}
		c.pause().stop().destroy();
	}
}
