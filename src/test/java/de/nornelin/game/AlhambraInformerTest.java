package de.nornelin.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.nornelin.gen.IntVector;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.AlhambraServer;
import de.nornelin.server.Data;
import de.nornelin.server.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under a turn: scoring with ties, the outer wall, paying for a tile.
 */
@RunWith(RobolectricTestRunner.class)
public class AlhambraInformerTest {

	private Server altServer = MenuMaster.server;

	@After
	public void tearDown() {
		MenuMaster.server = altServer;
	}

	/** A local game of n human seats, started by the server as the menus start it. */
	private AlhambraInformer spiel(int n) {
		AlhambraInformer game = new AlhambraInformer();
		starte(game, n, false);
		return game;
	}

	/**
	 * Starts game with n seats, as the menus start a local game (computer levels 0.. or humans), on a
	 * board that only keeps the data.
	 */
	static AlhambraServer starte(AlhambraInformer game, int n, boolean computer) {
		AlhambraServer server = new AlhambraServer();
		MenuMaster.server = server;
		server.modus = Server.MODUS_LOCAL;
		server.localGame = game;
		game.construct(0);
		server.localBoard = new BaseBoard();
		MSpiel spiel = new MSpiel();
		spiel.setModus(Server.MODUS_LOCAL);
		spiel.setAnzSpieler(n);
		MUser[] users = new MUser[6];
		for (int i = 0; i < n; i++) {
			users[i] = Factory.createMuser();
			users[i].name = (computer ? "KI" : "P") + i;
			users[i].bot = computer ? i : -1;
		}
		spiel.setPlayer(users);
		server.start(spiel);
		return server;
	}

	@Test
	public void scoringSharesThePointsOfTiedPlaces() {
		AlhambraInformer game = spiel(3);
		int[][] anzahl = game.getAnzahl();
		// pavilions 3/3/1: the two first share 8+1; towers 2/1/1: the two second share 6+0
		anzahl[0][0] = 3; anzahl[1][0] = 3; anzahl[2][0] = 1;
		anzahl[0][5] = 2; anzahl[1][5] = 1; anzahl[2][5] = 1;
		// and each seat's longest outer wall
		anzahl[0][6] = 2; anzahl[2][6] = 5;
		game.wertung(1);
		assertEquals(9, game.getPhase());
		assertArrayEquals(new int[]{4 + 13 + 2, 4 + 3, 3 + 5}, java.util.Arrays.copyOf(game.getPoints(), 3));
	}

	@Test
	public void outerWallIsTheLongestConnectedRun() {
		AlhambraInformer game = spiel(2);
		game.currentPlayer = 0;
		// tile 2 (walls on sides 0 and 1) left of the fountain: two pieces round one corner
		bauen(game, 2, 99, 100);
		assertEquals(2, game.getAnzahl()[0][6]);
		// tile 12 (wall on side 0) above it carries the wall on
		bauen(game, 12, 99, 99);
		assertEquals(3, game.getAnzahl()[0][6]);
		// tile 9 (walls on sides 2 and 3) right of the fountain starts a second, shorter run
		bauen(game, 9, 101, 100);
		assertEquals(3, game.getAnzahl()[0][6]);
		// tile 4 (walls on sides 0 and 3) below tile 2 would need a path: refused, length kept
		game.getNeu().addElement(4);
		assertEquals(false, game.einbauen(0, 0, 99 << 10 | 101, 0));
		assertEquals(3, game.getAnzahl()[0][6]);
	}

	private static void bauen(AlhambraInformer game, int teil, int x, int y) {
		game.getNeu().removeAllElements();
		game.getNeu().addElement(teil);
		assertTrue(game.einbauen(0, 0, x << 10 | y, 0));
	}

	@Test
	public void purchaseIsRefusedWhenTheCardsDoNotPay() {
		AlhambraInformer game = spiel(2);
		int seat = game.currentPlayer;
		// the seat to move has chosen to buy
		game.phase = 3;
		int slot = 0, kosten = AlhambraInformer.teile[game.getBauhof()[slot]] >> 10;
		IntVector geld = game.getGeld()[seat];
		geld.removeAllElements();
		// one card short in the slot's currency, and enough in another currency
		geld.addElement(slot << 10 | (kosten - 1));
		geld.addElement((slot + 1) << 10 | kosten);
		kaufen(game, seat, slot, 1);
		kaufen(game, seat, slot, 2);
		kaufen(game, seat, slot, 3);
		assertEquals(3, game.getPhase());
		assertEquals(2, geld.size());
		assertEquals(0, game.getNeu().size());
		// with a card that makes it up the tile is bought, paid exactly: the turn goes on
		int tile = game.getBauhof()[slot];
		geld.addElement(slot << 10 | 1);
		kaufen(game, seat, slot, 1 | 4);
		assertEquals(1, game.getPhase());
		assertEquals(1, geld.size());
		assertEquals(tile, game.getNeu().elementAt(0));
	}

	@Test
	public void expansionTilesAreCountedByTheirOwnRules() {
		AlhambraInformer game = spiel(2);
		int[] dirk = game.getAnzahl()[2].clone();
		int dirkSize = game.getDirk().size();
		// a camp (79) and a workshop (55), bought and handed to the extra seat, count no colour
		for (int teil : new int[]{79, 55}) {
			game.getNeu().removeAllElements();
			game.getNeu().addElement(teil);
			assertTrue(game.einbauen(0, 0, -2, 0));
		}
		assertEquals(dirkSize + 2, game.getDirk().size());
		assertArrayEquals(dirk, game.getAnzahl()[2]);

		// swapped from the reserve for a pavilion (tile 2), a workshop counts no colour either
		game.currentPlayer = 0;
		bauen(game, 2, 99, 100);
		assertEquals(1, game.getAnzahl()[0][0]);
		game.getReserve()[0].addElement(55);
		assertTrue(game.reserve(0, 8, 0, 99 << 10 | 100, 0));
		assertEquals(0, game.getAnzahl()[0][0]);
		// a bonus card's tile swapped onto the board makes the card usable
		game.module[2] = true;
		game.bonusKartenSpieler[0][0] = 12;
		game.getReserve()[0].addElement(12);
		assertTrue(game.reserve(0, 8, game.getReserve()[0].size() - 1, 99 << 10 | 100, 0));
		assertEquals(1, game.getAnzahl()[0][1]);
		assertTrue(game.bonusKartenSpielerEinbau[0][0]);
	}

	@Test
	public void bazarIsPricedByTheSlotOfItsColour() {
		AlhambraInformer game = spiel(2);
		game.module[8] = true;
		int[] bauhof = game.getBauhof();
		// slot 0 was bought this round; the bazar of colour 1 costs what slot 1's tile costs
		bauhof[0] *= -1;
		int preis = AlhambraInformer.teile[bauhof[1]] >> 10 & 31;
		IntVector geld = game.getGeld()[0];
		geld.removeAllElements();
		geld.addElement(1 << 10 | preis);
		game.bazareAuslage.removeAllElements();
		game.bazareAuslage.addElement(89);
		assertTrue(game.kartenehmenBazare(0, 0, 1, 0, 0));
		assertEquals(89, game.getNeu().elementAt(0));
		// the bazar of colour 0 has no price while slot 0 is empty: refused
		geld.addElement(preis);
		game.bazareAuslage.addElement(87);
		assertEquals(false, game.kartenehmenBazare(0, 0, 1, 0, 0));
		assertEquals(1, geld.size());
	}

	@Test
	public void campPointsCountInTheScore() {
		AlhambraInformer game = spiel(2);
		game.module[6] = true;
		game.siegpunkteFeldlager[0] = 4;
		game.wertung(0);
		assertEquals(4, game.getPoints()[0]);
	}

	@Test
	public void runnerStartedAgainAfterStopKeepsOneThread() throws Exception {
		KiRunner runner = new KiRunner();
		runner.start(null);
		runner.stop();
		// started again while the old thread still sleeps its idle second
		runner.start(null);
		Thread.sleep(1500);
		int threads = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals(KiRunner.class.getName()) && e.getMethodName().equals("run")) threads++;
		runner.stop();
		assertEquals(1, threads);
	}

	/** The buy as the board sends it: yard slot and the chosen hand cards as bits. */
	private static void kaufen(AlhambraInformer game, int seat, int slot, int karten) {
		Data dat = new Data();
		dat.v.addElement(3 << 25 | slot);
		dat.v.addElement(karten);
		MenuMaster.server.dataToGame(seat, 200, dat);
	}
}
