package de.daltatra.alhambra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import de.nornelin.nativ.android.BaseActivity;
import de.nornelin.nativ.android.ExpansionFileHandler;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** A start without the delivered expansion files stops at the licence check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ExpansionRefusalTest {
	@Test
	public void withoutExpansionFilesTheSplashShowsTheLicenceRefusal() throws Exception {
		ShadowEnvironment.addExternalDir("ext");
		Application app = RuntimeEnvironment.getApplication();
		// The system binds the download service that the app starts.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExpansionFileHandler.class),
				Robolectric.buildService(ExpansionFileHandler.class).create().get().onBind(null));
		ActivityController<MainActivity> c = AppRunner.launch(null);
		assertNotNull(c.get().splashScreen);
		Field state = c.get().splashScreen.getClass().getDeclaredField("currentDownloadState");
		state.setAccessible(true);
		assertEquals(15, state.getInt(c.get().splashScreen));
		assertNull(BaseActivity.menuMaster);
		c.pause().stop().destroy();
	}

}
