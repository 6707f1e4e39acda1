package de.daltatra.alhambra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.nornelin.game.AlhambraBoard;
import de.nornelin.game.AlhambraInformer;
import de.nornelin.game.AlhambraKIPlayerMedium;
import de.nornelin.menu.AlhambraMUser;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MainPage;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MultiPlayerPage;
import de.nornelin.menu.SinglePlayerPage;
import de.nornelin.server.AlhambraServer;
import de.nornelin.server.ServerThread;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Games started from the menus: single player against the computer, pass-and-play, and what a
 * finished game leaves in the private files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class GameTest {

	/** A human profile, saved as the profile page saves a new one. */
	private static AlhambraMUser profil(String name) {
		AlhambraMUser u = (AlhambraMUser) Factory.createMuser();
		u.init();
		u.name = name;
		MUser.user.add(u);
		MenuData.writeData();
		return u;
	}

	private static AlhambraServer server() {
		return (AlhambraServer) MenuMaster.server;
	}

	/** Waits until cond holds, at most ms. */
	private static boolean warte(long ms, java.util.function.BooleanSupplier cond) throws InterruptedException {
		for (long t = 0; t < ms && !cond.getAsBoolean(); t += 100)
			AppRunner.waitMs(100);
		return cond.getAsBoolean();
	}

	/** Taps x,y until cond holds, at most 15 s: the view there may still be sliding in. */
	private static void tippeBis(Activity a, int x, int y, java.util.function.BooleanSupplier cond) throws InterruptedException {
		assertTrue(warte(15000, () -> {
			if (cond.getAsBoolean()) return true;
			try {
				AppRunner.tap(a, x, y);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return cond.getAsBoolean();
		}));
	}

	/** The start: the players' money is shown and the human taps the ok panel. */
	private static void startOk(Activity a) throws InterruptedException {
		AlhambraInformer game = server().getGame();
		tippeBis(a, 80, 384, () -> game.getPhase() != 0);
	}

	/** True when the board shows seat's turn in phase and takes input. */
	private static boolean amZug(int seat, int phase) {
		AlhambraBoard b = server().getBoard();
		return b.currentPlayer == seat && b.phase == phase && b.dataBuffer.isEmpty() && !b.isGelegt()
				&& !b.dialog.isVisible();
	}

	private static String zustand(AlhambraInformer game, int seat) {
		return game.getGeld()[seat].size() + "/" + game.getFeld()[seat].size() + "/" + game.getReserve()[seat].size() + "/" + game.getDirk().size();
	}

	/** Takes money as the money row on the board does, until the turn is over. */
	private static int geldNehmen(int seat) throws InterruptedException {
		AlhambraBoard b = server().getBoard();
		AlhambraInformer game = server().getGame();
		assertTrue(warte(30000, () -> amZug(seat, 1)));
		b.sendAction(seat, 1, 1);
		int genommen = 0;
		while (game.currentPlayer == seat && game.getPhase() == 2) {
			assertTrue(warte(10000, () -> amZug(seat, 2)));
			for (int i = 0; i < 4; i++) {
				int karte = b.offenGeld[i];
				if (karte > 0 && (b.neuGeld == 0 || b.neuGeld + (karte & 1023) <= 5)) {
					b.sendAction(seat, 2, i);
					genommen++;
					break;
				}
			}
		}
		return genommen;
	}

	@Test
	public void singlePlayerGameAgainstTheComputer() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		Activity a = c.get();
		profil("Anna");
		((MainPage) MenuMaster.backGrounds[0]).action(MainPage.BUT_SINGLEPLAYER);
		assertEquals(1, MenuMaster.curPage);
		// the page seats the human and a computer player; Start opens the game
		((SinglePlayerPage) MenuMaster.backGrounds[1]).action(SinglePlayerPage.BUT_START);
		assertEquals(7, MenuMaster.curPage);
		AlhambraInformer game = server().getGame();
		assertEquals(2, game.getAnzMitspieler());
		assertTrue(game.getKiPlayer()[1] instanceof AlhambraKIPlayerMedium);
		startOk(a);

		assertTrue(warte(30000, () -> amZug(0, 1)));
		int vorher = game.getGeld()[0].size();
		String ki = zustand(game, 1);
		int genommen = geldNehmen(0);
		assertTrue(genommen > 0);
		// the computer answers and the turn comes back; the human's hand holds each taken card once
		assertTrue(warte(30000, () -> game.currentPlayer == 0 && game.getPhase() == 1));
		assertNotEquals(ki, zustand(game, 1));
		assertEquals(vorher + genommen, game.getGeld()[0].size());
		AlhambraBoard b = server().getBoard();
		assertTrue(warte(10000, () -> amZug(0, 1) && game.getGeld()[0].size() == b.geld.size()));
		c.pause().stop().destroy();
	}

	@Test
	public void seatWithoutProfileIsLeftOutOfTheRatings() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		profil("Anna");
		((MainPage) MenuMaster.backGrounds[0]).action(MainPage.BUT_SINGLEPLAYER);
		((SinglePlayerPage) MenuMaster.backGrounds[1]).action(SinglePlayerPage.BUT_START);
		// the computer seat's user is not found: neither linked nor among the game's players
		ServerThread ki = server().getPlayerAtPos(1);
		MUser medium = ki.getMuser();
		ki.setMuser(null);
		ki.setPName("Gast");
		server().getGame().calcNewRatings(0);
		ki.setMuser(medium);
		assertEquals(1, ((AlhambraMUser) MUser.getUser("Anna")).getAnzSpiele());
		c.pause().stop().destroy();
	}

	/** One step of the human at seat 0 as the board's views send it; false while the board is busy. */
	private static boolean zug(Activity a) throws InterruptedException {
		AlhambraBoard b = server().getBoard();
		AlhambraInformer game = server().getGame();
		if (!b.dataBuffer.isEmpty() || b.isGelegt() || b.dialog.isVisible()) return false;
		if (b.phase == 9 && b.wertung < 2) {
			AppRunner.tap(a, 511, 616);
			return true;
		}
		if (b.phase == 19 && b.neuende[0] != null && b.neuende[0].size() > 0) {
			b.sendAction(0, 19, 0, bauplatz(game, b.neuende[0].elementAt(0)));
			return true;
		}
		if (b.currentPlayer != 0) return false;
		switch (b.phase) {
		case 1:
			b.sendAction(0, 1, kaufbar(b) > -1 ? 0 : 1);
			return true;
		case 2:
			for (int i = 0; i < 4; i++) {
				if (b.offenGeld[i] > 0 && (b.neuGeld == 0 || b.neuGeld + (b.offenGeld[i] & 1023) <= 5)) {
					b.sendAction(0, 2, i);
					return true;
				}
			}
			return false;
		case 3:
			int s = kaufbar(b);
			b.sendKauf(0, 3, s, karten(b, s));
			return true;
		case 5:
			b.sendAction(0, 5, 0, bauplatz(game, b.neu.elementAt(0)));
			return true;
		}
		return false;
	}

	/** The hand cards of the slot's currency, as the hand's selection bits. */
	private static long karten(AlhambraBoard b, int slot) {
		long maske = 0;
		for (int i = 0; i < b.geld.size(); i++)
			if (b.geld.elementAt(i) >> 10 == slot) maske |= 1L << i;
		return maske;
	}

	/** A yard slot the hand pays for, or -1. */
	private static int kaufbar(AlhambraBoard b) {
		for (int s = 0; s < 4; s++) {
			int summe = 0;
			for (int i = 0; i < b.geld.size(); i++)
				if (b.geld.elementAt(i) >> 10 == s) summe += b.geld.elementAt(i) & 1023;
			if (b.bauhof[s] > 0 && summe >= AlhambraBoard.TEILE[b.bauhof[s]] >> 10) return s;
		}
		return -1;
	}

	/** A place in the city where the tile fits, x<<10|y, else -1 (the reserve). */
	private static int bauplatz(AlhambraInformer game, int teil) {
		for (int x = 96; x < 105; x++)
			for (int y = 96; y < 105; y++)
				if (game.einbauTest(0, AlhambraInformer.teile[teil], x, y, 0)) return x << 10 | y;
		return -1;
	}

	@Test
	public void finishedGameIsSavedAndReadOnTheNextStart() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		Activity a = c.get();
		profil("Anna");
		((MainPage) MenuMaster.backGrounds[0]).action(MainPage.BUT_SINGLEPLAYER);
		((SinglePlayerPage) MenuMaster.backGrounds[1]).action(SinglePlayerPage.BUT_START);
		AlhambraInformer game = server().getGame();
		double mediumDev = ((AlhambraMUser) MUser.getUser("Medium")).getRatingGlickoDev();
		// a short game: no tiles left to refill the yard, so the game ends once one is bought
		game.getKartenStapel().removeAllElements();
		startOk(a);
		for (long t = 0; t < 120000 && game.laufendesSpiel; t += 100) {
			zug(a);
			AppRunner.waitMs(100);
		}
		assertFalse(game.laufendesSpiel);
		int gebaut = 0;
		for (int f = 0; f < 6; f++) gebaut += game.getAnzahl()[0][f];
		c.pause().stop().destroy();

		c = AppRunner.start(null);
		AlhambraMUser anna = (AlhambraMUser) MUser.getUser("Anna");
		assertEquals(1, anna.getAnzSpiele());
		assertEquals(game.getPoints()[0], anna.getAnzPunkte());
		assertNotEquals(350.0, anna.getRatingGlickoDev(), 0.001); // rated: a draw may leave the rating itself
		assertEquals(1, anna.findAchievement("play").getProgress());
		assertEquals(1, anna.findAchievement("play").levelFullfilled);
		assertEquals(gebaut, anna.findRecord("buildings").value);
		assertNotEquals(mediumDev, ((AlhambraMUser) MUser.getUser("Medium")).getRatingGlickoDev(), 0.001);
		c.pause().stop().destroy();
	}

	@Test
	public void passAndPlayHandsTheTurnOn() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		Activity a = c.get();
		profil("Anna");
		profil("Bob");
		((MainPage) MenuMaster.backGrounds[0]).action(MainPage.BUT_MULTIPLAYER);
		MultiPlayerPage mp = (MultiPlayerPage) MenuMaster.backGrounds[2];
		mp.action(MultiPlayerPage.BUT_PASS_AND_PLAY);
		// the second seat: its avatar opens the chooser, which offers Bob first
		mp.action(MultiPlayerPage.AVATAR_PRESSED + 1);
		mp.action(MultiPlayerPage.AVATAR_CHOOSE);
		assertEquals(2, MenuData.spiel.getAnzSpieler());
		mp.action(MultiPlayerPage.BUT_START);
		assertEquals(7, MenuMaster.curPage);
		AlhambraInformer game = server().getGame();
		assertFalse(game.isHasKI());
		startOk(a);

		int erster = game.currentPlayer, zweiter = 1 - erster;
		geldNehmen(erster);
		// the board asks to pass the device on, and shows the next player's hand after the ok
		AlhambraBoard b = server().getBoard();
		assertTrue(warte(15000, () -> b.dialog.isVisible()));
		assertEquals(zweiter, game.currentPlayer);
		tippeBis(a, 511, 480, () -> !b.dialog.isVisible());
		assertTrue(warte(15000, () -> amZug(zweiter, 1)));
		assertEquals(zweiter, b.iAmId);
		assertEquals(game.getGeld()[zweiter].size(), b.geld.size());
		c.pause().stop().destroy();
	}
}
