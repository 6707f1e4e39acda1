package de.nornelin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import de.daltatra.alhambra.AppRunner;
import de.daltatra.alhambra.MainActivity;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MainPage;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.android.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The tutorial from the main menu: its steps, their OK button, and a rotation in the middle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class TutorialTest {

	static AlhambraTutorialBoard board() {
		return (AlhambraTutorialBoard) MenuMaster.server.localBoard;
	}

	/** The step is on the screen: the bubble is shown and holds the step's text. */
	static void assertShows(int step) {
		AlhambraTutorialBoard b = board();
		assertEquals(step, b.getCurrentStep());
		assertTrue(b.tgo.isVisible());
		assertEquals(b.tutorialStrings[Tutorial.flow[step][Tutorial.TEXT]], String.join(" ", b.tgo.lines));
	}

	@Test
	public void stepsGoOnWithTheirOkButtonAndSurviveARotation() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		MUser anna = Factory.createMuser(); // a saved profile, as the profile page leaves it
		anna.name = "Anna";
		MUser.user.add(anna);
		((MainPage) MenuMaster.backGrounds[0]).action(MainPage.BUT_TUTORIAL);
		AppRunner.waitMs(2500);
		assertEquals(7, MenuMaster.curPage);
		assertShows(0);

		AppRunner.tap(c.get(), 512, 408); // the OK button of the first bubble
		AppRunner.waitMs(500);
		assertShows(1);

		c.recreate(); // a rotation
		AppRunner.waitMs(1500);
		assertShows(1);
		AppRunner.tap(c.get(), 512, 408);
		AppRunner.waitMs(500);
		assertShows(2);

		// the system ends the process in the background and starts it again with the saved state
		Bundle out = new Bundle();
		c.saveInstanceState(out);
		Parcel p = Parcel.obtain();
		out.writeToParcel(p, 0);
		p.setDataPosition(0);
		c.pause().stop().destroy();
		BaseActivity.menuMaster = null;
		MenuMaster.initDone = false;
		MenuMaster.curPage = -1;
		c = Robolectric.buildActivity(MainActivity.class).setup(Bundle.CREATOR.createFromParcel(p));
		AppRunner.waitMs(2500);
		assertEquals(7, MenuMaster.curPage);
		assertShows(2);
		c.pause().stop().destroy();
	}
}
