/*
 * Checks what a push for a turn-based game does in three app states. While an activity runs, the
 * push lands in the static MenuMaster.notifyQueue as a key-to-value table. While the app is not
 * running, the push is stored in notifications.db and posted as a notification. While the app is
 * in the background, the push is posted and the page stays unchanged. In the last two cases,
 * tapping the notification opens the game on the board. Tests that need a real game start
 * AsyncServerStandIn on port 8081 and stop it in finally, so a later test can bind the port again.
 */
package de.nornelin.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import asyncserver.AsyncServerStandIn;
import de.daltatra.alhambra.AppRunner;
import de.daltatra.alhambra.MainActivity;
import de.daltatra.alhambra.Push;
import de.nornelin.server.Async;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Pushes for turn-based games: while the app runs and while it does not. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class PushNotificationTest {

	@Test
	public void aPushWhileTheAppRunsIsQueuedWithItsKeys() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		// The queue is static and may still hold entries from app start or earlier tests; clearing
		// it lets size 1 mean exactly this push.
		MenuMaster.notifyQueue.clear();
		// Each argument is a key=value pair; the assertions expect the part before "=" as the key
		// and the rest as the value.
		Push.deliver(c.get(), "gameId=1-0000abcd", "username=anna", "message=Your turn");
		assertEquals(1, MenuMaster.notifyQueue.size());
		Hashtable<String, String> note = MenuMaster.notifyQueue.get(0);
		assertEquals("1-0000abcd", note.get("gameId"));
		assertEquals("anna", note.get("username"));
		assertEquals("Your turn", note.get("message"));
		c.pause().stop().destroy();
	}

	/** anna's online profile, active, and a started two-player game of her and bert; returns its id. */
	static String gameOfAnnaAndBert(ActivityController<MainActivity> c) throws Exception {
		// Registers anna online with pw1 and activates her profile, so pushes addressed to "anna"
		// match the app's user.
		TurnBasedTest.accountProfile(c, "anna", "pw1");
		// bert opens a two-player game without password; anna's identical request takes his free
		// seat, so only bert's call needs to return the id.
		String id = new Async(Factory.getAsyncGameName(), "bert", "pw2", Factory.ASYNC_CONNECT_TYPE).createGame(2, false, "");
		new Async(Factory.getAsyncGameName(), "anna", "pw1", Factory.ASYNC_CONNECT_TYPE).createGame(2, false, "");
		return id;
	}

	@Test
	public void aPushWhileTheAppIsNotRunningIsStoredAndItsNotificationOpensTheGame() throws Exception {
		AsyncServerStandIn server = new AsyncServerStandIn();
		server.start(8081);
		try {
			ActivityController<MainActivity> c = AppRunner.start(null);
			String id = gameOfAnnaAndBert(c);
			// The push below must reach an app that is not running, so the activity is destroyed
			// and given 200 ms to wind down.
			c.pause().stop().destroy();
			AppRunner.waitMs(200);

			// The application context, not an activity, delivers the push, since no activity
			// exists now.
			Context app = RuntimeEnvironment.getApplication();
			Push.deliver(app, "gameId=" + id, "username=anna", "message=bert has moved");
			SQLiteDatabase db = app.openOrCreateDatabase("notifications.db", Context.MODE_PRIVATE, null);
			// notificationids maps an entry id to its game and a locked flag; notifications holds
			// that entry's key/value pairs; the row found is the unlocked "message" value stored
			// for this game.
			Cursor stored = db.rawQuery("SELECT n.msgvalue FROM notificationids i JOIN notifications n ON n.id = i.id"
					+ " WHERE i.gameId = ? AND i.locked = 0 AND n.msgkey = ?", new String[] { id, "message" });
			assertTrue(stored.moveToFirst());
			assertEquals("bert has moved", stored.getString(0));
			stored.close();
			db.close();

			List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
					.getAllNotifications();
			assertEquals(1, posted.size());
			// Launching with the notification's saved intent replays what a tap would start.
			c = AppRunner.launch(shadowOf(posted.get(0).contentIntent).getSavedIntent()); // the tap
			// Page 7 is where the board shows, the same page TurnBasedTest waits for after a game
			// opens.
			assertTrue(TurnBasedTest.until(() -> MenuMaster.curPage == 7, 8000));
			// The game and the online user come from the intent's extras, not from any state left
			// in the app.
			assertEquals(id, MenuMaster.server.asyncGame.getGameId());
			assertEquals("anna", MenuMaster.server.asyncUser.getOnlineName());
			c.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	@Test
	public void pushesForTwoGamesWhileTheAppIsNotRunningPostTwoNotificationsEachForItsGame() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		c.pause().stop().destroy();
		AppRunner.waitMs(200);

		Context app = RuntimeEnvironment.getApplication();
		// No server is needed here: with the app not running, the pushes are only stored and
		// posted.
		Push.deliver(app, "gameId=8a0b0c0d-00001234", "username=anna", "message=bert has moved");
		Push.deliver(app, "gameId=2-0000abcd", "username=anna", "message=carl has moved");
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(2, posted.size());
		Set<String> opened = new HashSet<String>();
		// Each notification's intent carries its game under the extra "de.nornelin.msg.gameId";
		// comparing sets makes the order of posted notifications irrelevant and fails if one
		// replaced the other.
		for (Notification n : posted)
			opened.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("de.nornelin.msg.gameId"));
		assertEquals(new HashSet<String>(Arrays.asList("8a0b0c0d-00001234", "2-0000abcd")), opened);
	}

	@Test
	public void aPushWhileTheAppIsInTheBackgroundIsPostedAndItsNotificationBringsTheAppBackIntoTheGame() throws Exception {
		AsyncServerStandIn server = new AsyncServerStandIn();
		server.start(8081);
		try {
			ActivityController<MainActivity> c = AppRunner.start(null);
			String id = gameOfAnnaAndBert(c);
			AppRunner.home(c);
			Push.deliver(c.get(), "gameId=" + id, "username=anna", "message=bert has moved");
			// Page 0 is still current: a push in the background posts a notification and does not
			// switch pages itself.
			assertEquals(0, MenuMaster.curPage);
			assertTrue(AppRunner.tapNotification(c, true));
			assertTrue(TurnBasedTest.until(() -> MenuMaster.curPage == 7, 8000));
			assertEquals(id, MenuMaster.server.asyncGame.getGameId());
			// Opening the game through the tap leaves no notification posted.
			assertEquals(0, shadowOf((NotificationManager) c.get().getSystemService(Context.NOTIFICATION_SERVICE))
					.size());
			c.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}
}
