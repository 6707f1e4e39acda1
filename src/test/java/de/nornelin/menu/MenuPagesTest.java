/*
 * Drives the app through its main menu with taps and drags at fixed points on a 1024 by 768
 * landscape screen, then checks the menu's static state. The tests cover the current page and page
 * stack after a recreate, settings read back after a restart, the settings box scale after turns,
 * highscore rows built from a written profile file, the view intent an about picture starts, and a
 * running game kept across a recreate. Each test starts the activity through AppRunner and ends it
 * with pause, stop and destroy.
 */
package de.nornelin.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import de.daltatra.alhambra.AppRunner;
import de.daltatra.alhambra.MainActivity;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Highscores, settings, about and the state across a recreate, reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class MenuPagesTest {

	/** Moves a finger from x1 to x2 along y, as a person drags a slider's knob. */
	static void drag(Activity a, int x1, int x2, int y) throws InterruptedException {
		// The events go to the decor view at the root of the window, so they reach whichever view
		// lies under the points.
		View root = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		// The finger moves in four steps 20 ms apart, each a quarter of the way. For a drag from
		// 732 to 532 the moves land at 682, 632, 582 and 532, the last one on the release point.
		for (int i = 1; i <= 4; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y, 0));
		// This gives the menu time to handle the release before the caller checks the result.
		AppRunner.waitMs(200);
	}

	@Test
	public void changedSettingsAreReadBackAndAppliedAtTheNextStart() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		AppRunner.tap(c.get(), 878, 728); // settings
		assertEquals(8, MenuMaster.curPage);
		drag(c.get(), 732, 532, 307); // language: English -> German
		drag(c.get(), 732, 532, 423); // music off, at once
		assertFalse(MenuMaster.backgroundMusic.playing);
		drag(c.get(), 532, 732, 481); // view: isometric -> classic
		c.recreate(); // a turn of the device keeps the changes made on the page
		AppRunner.waitMs(500);
		c.get().onBackPressed(); // saves
		AppRunner.waitMs(500);
		c.pause().stop().destroy();

		// a new process: the config and the language start unset
		Factory.getAlhambraConfig().fromData(new Vector<String>(Arrays.asList("0", "notSet", "1", "1", "1", "0")), 0);
		// With the language cleared, the launch must load it again from the saved settings. The
		// German dialog text then shows that the saved choice was read.
		MenuMaster.language = null;
		c = AppRunner.launch(null);
		assertEquals("Dieses Profil wirklich löschen?", MenuMaster.getText("Dialog_1"));
		// The config was overwritten with fresh values above, so these checks show that view and
		// music came back from the saved file.
		assertFalse(Factory.getAlhambraConfig().viewIsometric);
		assertFalse(MenuMaster.backgroundMusic.playing);
		c.pause().stop().destroy();
	}

	@Test
	public void theSettingsBoxFitsTheUsableAreaAfterTheDeviceTurns() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		AppRunner.tap(c.get(), 878, 728); // settings
		SettingsBox box = ((SettingsPage) MenuMaster.backGrounds[8]).box;
		for (String turn : new String[] { "w768dp-h1024dp-port-mdpi", "w1024dp-h768dp-land-mdpi" }) {
			RuntimeEnvironment.setQualifiers(turn);
			// The turned qualifiers reach the activity through the controller's configuration
			// change. The box obtained before the loop is then measured again.
			c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
			AppRunner.waitMs(200);
			float s = ((View) box.nativUIView).getScaleX();
			// For example, a usable area of 600 by 900 and a box of 800 by 600 give min(1, 0.75,
			// 1.5) = 0.75.
			Rectangle u = box.useableRect;
			// as large as fits, but never enlarged
			assertEquals(turn, Math.min(1f, Math.min((float) u.width / box.getWidth(), (float) u.height / box.getHeight())), s, 0.001f);
		}
		c.pause().stop().destroy();
	}

	/** Profiles as a former session saved them: a person rated lower than a computer player. */
	static void writeUsers() throws Exception {
		// The file is written before the app starts, so the launch reads these two profiles. Mode
		// 0 is the private file mode.
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("users", 0)) {
			out.write(("V:1\nBert -1 \t \t av1.png 4 1 0 1500.0 350.0 0.06 0 0\n"
					+ "Hard 3 \t \t av10.png 6 5 0 1700.0 100.0 0.06 0 0\n").getBytes("UTF-8"));
		}
	}

	@Test
	public void theRankingPutsTheHigherRatingFirst() throws Exception {
		writeUsers();
		ActivityController<MainActivity> c = AppRunner.start(null);
		AppRunner.tap(c.get(), 266, 387); // highscores
		assertEquals(3, MenuMaster.curPage);
		AppRunner.tap(c.get(), 400, 230); // the highscore tab
		HighScoreBox box = ((HighScorePage) MenuMaster.backGrounds[3]).box;
		assertEquals(HighScoreBox.SHOW_HIGHSCORE, box.show);
		// The shown score matches rating less twice the deviation: 1700 − 2·100 = 1500 for the
		// computer player and 1500 − 2·350 = 800 for the person. The pairs "5/6" and "1/4" come
		// from the two counts after each avatar.
		assertArrayEquals(new String[] { "1.", "Hard", "menu_high_ki.png", "5/6", "1500" }, box.highscoreList.list[0]);
		assertArrayEquals(new String[] { "2.", "Bert", "menu_high_human.png", "1/4", "800" }, box.highscoreList.list[1]);
		c.pause().stop().destroy();
	}

	@Test
	public void anAboutPictureOpensItsLink() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		AppRunner.tap(c.get(), 146, 728); // about
		assertEquals(10, MenuMaster.curPage);
		AppRunner.tap(c.get(), 346, 509);
		// The tap opens no page of the app. The shadow records the activity it asked to start,
		// which must be a view intent.
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.game-publisher.example/", i.getDataString());
		c.pause().stop().destroy();
	}

	@Test
	public void aRecreateKeepsThePageAndTheStack() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		AppRunner.tap(c.get(), 266, 259); // single player
		AppRunner.tap(c.get(), 737, 300); // new profile
		AppRunner.waitMs(500);
		assertEquals(5, MenuMaster.curPage);
		c.recreate();
		AppRunner.waitMs(500);
		assertEquals(5, MenuMaster.curPage);
		// After the recreate, the app's native base view must belong to the new window.
		assertSame(c.get().getWindow().getDecorView(), Nativ.base.getRootView());
		// The main menu and the single-player page stay below the profile page, so back returns to
		// page 1.
		assertArrayEquals(new int[] { 0, 1 }, MenuMaster.pageStack.getArray());
		c.get().onBackPressed();
		AppRunner.waitMs(500);
		assertEquals(1, MenuMaster.curPage);
		c.pause().stop().destroy();
	}

	@Test
	public void aRecreateInAGameKeepsTheRunningGame() throws Exception {
		// The written profiles give the single-player page two players to start with.
		writeUsers();
		ActivityController<MainActivity> c = AppRunner.start(null);
		AppRunner.tap(c.get(), 266, 259); // single player: Bert against Hard
		AppRunner.tap(c.get(), 737, 550); // start
		AppRunner.waitMs(1000);
		assertEquals(7, MenuMaster.curPage);
		c.recreate();
		AppRunner.waitMs(500);
		assertEquals(7, MenuMaster.curPage);
		assertEquals(2, MenuMaster.server.localGame.anzMitSpieler);
		assertTrue(MenuMaster.server.localGame.laufendesSpiel);
		c.pause().stop().destroy();
	}
}
