/*
 * Starts the activity without the expansion files. It checks that the splash screen stays in
 * download state 15 and that no menu master is created.
 */
package de.daltatra.alhambra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import de.nornelin.nativ.android.BaseActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A start without the delivered expansion files stops at the licence check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ExpansionRefusalTest {
	@Test
	public void withoutExpansionFilesTheSplashShowsTheLicenceRefusal() throws Exception {
		ActivityController<MainActivity> c = AppRunner.startWithoutExpansionFiles();
		assertNotNull(c.get().splashScreen);
		// The state field is not reachable from the test, so reflection reads it off the splash
		// screen's own class.
		Field state = c.get().splashScreen.getClass().getDeclaredField("currentDownloadState");
		state.setAccessible(true);
		assertEquals(15, state.getInt(c.get().splashScreen));
		assertNull(BaseActivity.menuMaster);
		c.pause().stop().destroy();
	}

}
