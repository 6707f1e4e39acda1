package de.nornelin.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import asyncserver.AsyncServerStandIn;
import de.daltatra.alhambra.AppRunner;
import de.daltatra.alhambra.MainActivity;
import de.nornelin.game.AlhambraBoard;
import de.nornelin.game.AsyncGameChooseBox;
import de.nornelin.gen.JavaView;
import de.nornelin.server.Async;
import de.nornelin.server.AsyncGame;
import de.nornelin.server.Data;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Turn-based games from the multiplayer page against the stand-in server, as a profile with an account plays them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class TurnBasedTest {

	/** Lets time pass until the condition holds, at most ms. */
	static boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
		for (long t = 0; t < ms && !condition.getAsBoolean(); t += 100)
			AppRunner.waitMs(100);
		return condition.getAsBoolean();
	}

	/** Makes a profile named as its online account on the profile page, activates it and goes back to the main menu. */
	static void accountProfile(ActivityController<MainActivity> c, String name, String pwd) throws Exception {
		ProfilPage pp = ProfilPageTest.newProfile(c, name);
		pp.action(ProfilPage.BUT_REGISTER);
		ProfilPageTest.type(pp, ProfilPage.TV_ONLINE_NAME, name);
		ProfilPageTest.type(pp, ProfilPage.TV_ONLINE_PW, pwd);
		ProfilPageTest.type(pp, ProfilPage.TV_ONLINE_PW_REPEAT, pwd);
		pp.action(ProfilPage.BUT_REGISTER);
		assertEquals(9, AppRunner.dialogId());
		pp.action(ProfilPage.BUT_SAVE_PROFIL);
		pp.action(ProfilPage.BUT_ACTIVATE);
		MenuMaster.delModalDialog();
		for (int i = 0; i < 5 && MenuMaster.curPage != 0; i++) {
			pp.back();
			AppRunner.waitMs(100);
		}
	}

	/** Sends a move from the board, as its views do, once the board has read the answer to the last one. */
	static void send(AlhambraBoard board, int act, int was) throws InterruptedException {
		assertTrue(until(() -> !board.isGelegt(), 5000));
		board.sendAction(board.iAmId, act, was);
	}

	/** The player whose turn it is not sees the chooser with lobby and next game. */
	static boolean chooserShown(AlhambraBoard board) {
		for (JavaView v : board.childs)
			if (v instanceof AsyncGameChooseBox) return v.isVisible();
		return false;
	}

	/**
	 * anna's online profile, active; bert waits for a second player on a two-player game, and anna
	 * starts a two-player game from the online page, which seats her in his game on the board.
	 * Returns its id.
	 */
	static String annaJoinsTheGameBertOpens(ActivityController<MainActivity> c, Async bert) throws Exception {
		Activity a = c.get();
		accountProfile(c, "anna", "pw1");
		String id = bert.createGame(2, false, "");
		AppRunner.tap(a, 757, 323); // multiplayer
		AppRunner.tap(a, 682, 370); // online
		assertTrue(until(() -> MenuMaster.curPage == 9, 3000));
		AppRunner.tap(a, 743, 567); // start game, two players
		assertTrue(until(() -> MenuMaster.curPage == 7 && ((AlhambraBoard) MenuMaster.server.localBoard).iAmId == 1, 8000));
		assertEquals(id, MenuMaster.server.asyncGame.getGameId());
		return id;
	}

	@Test
	public void aNewTwoPlayerGameOpensOnTheBoardAndGetsTheOtherSeatsMove() throws Exception {
		AsyncServerStandIn server = new AsyncServerStandIn();
		server.start(8081);
		try {
			ActivityController<MainActivity> c = AppRunner.start(null);
			Activity a = c.get();
			Async bert = new Async(Factory.getAsyncGameName(), "bert", "pw2", Factory.ASYNC_CONNECT_TYPE);
			String id = annaJoinsTheGameBertOpens(c, bert);
			AlhambraBoard board = (AlhambraBoard) MenuMaster.server.localBoard;

			// anna takes her start money; her move goes out to the server
			for (int i = 0; i < 30 && board.phase == 0; i++) {
				AppRunner.tap(a, 89, 384);
				AppRunner.waitMs(240);
			}
			assertTrue(until(() -> board.phase == 1, 3000));
			if (board.currentPlayer == 1) {
				// anna begins: she takes money cards until her turn is over
				send(board, 1, 1);
				for (int card = 0; card < 4; card++)
					send(board, 2, card);
			}
			assertTrue(until(() -> board.phase == 1 && board.currentPlayer == 0 && chooserShown(board), 8000));

			Data takeMoney = new Data();
			takeMoney.typ = 200;
			takeMoney.v.addElement((1 << 25) | 1);
			bert.sendData(id, takeMoney);
			assertTrue(until(() -> board.phase == 2 && board.currentPlayer == 0 && chooserShown(board), 8000));
			AppRunner.tap(a, 512, 43); // the chooser's lobby
			assertTrue(until(() -> MenuMaster.curPage == 9, 2000));
			c.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	/** The phase of the game in the last status that the server sends to a player. */
	static int phaseOnTheServer(Async player, String id) {
		int phase = -1;
		for (Data d : player.examineGame(id))
			if (d.typ == 201) phase = (Integer) d.v.elementAt(9);
		return phase;
	}

	@Test
	public void aMoveThatCouldNotBeSentGoesOutWhenTheGameIsOpenedAgain() throws Exception {
		AsyncServerStandIn server = new AsyncServerStandIn();
		server.start(8081);
		try {
			ActivityController<MainActivity> c = AppRunner.start(null);
			Activity a = c.get();
			Async bert = new Async(Factory.getAsyncGameName(), "bert", "pw2", Factory.ASYNC_CONNECT_TYPE);
			String id = annaJoinsTheGameBertOpens(c, bert);
			assertEquals(0, phaseOnTheServer(bert, id));

			AppRunner.waitMs(500); // the board's first look at the game is done
			server.stop(); // the connection is lost while anna takes her start money
			send((AlhambraBoard) MenuMaster.server.localBoard, 0, 0);
			assertTrue(until(() -> MenuMaster.curPage == 0, 5000));
			server.start(8081);
			MenuMaster.delModalDialog();
			AppRunner.tap(a, 757, 323); // multiplayer
			AppRunner.tap(a, 682, 370); // online
			assertTrue(until(() -> MenuMaster.curPage == 9, 3000));
			AsyncGamePage page = (AsyncGamePage) MenuMaster.backGrounds[9];
			for (AsyncGame g : new Vector<AsyncGame>(page.gameList))
				if (g.getGameId().equals(id)) page.startGame(g);
			assertTrue(until(() -> MenuMaster.curPage == 7 && phaseOnTheServer(bert, id) == 1, 8000));
			c.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}
}
