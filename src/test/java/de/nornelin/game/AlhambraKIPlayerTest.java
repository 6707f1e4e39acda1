package de.nornelin.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.nornelin.gen.IntVector;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.nativ.android.BaseActivity;
import de.nornelin.server.AlhambraServer;
import de.nornelin.server.Server;

import java.util.HashSet;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Computer players: a whole game of the four levels, and the payment, place and scoring rules
 * their search rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class AlhambraKIPlayerTest {

	/** The app's informer with a fixed deal, counting the actions it turns down (answered with sound 1). */
	static class ZaehlInformer extends AlhambraPadInformer {
		int abgelehnt = 0;

		ZaehlInformer(long seed) {
			randGen = new Random(seed);
		}

		@Override
		public void sendSound(int sample) {
			if (sample == 1) abgelehnt++;
			super.sendSound(sample);
		}
	}

	private Server altServer;
	private BaseActivity altActivity;

	@Before
	public void setUp() {
		altServer = MenuMaster.server;
		altActivity = Nativ.activity;
		// the final scoring saves the ratings into a private file
		Nativ.activity = Robolectric.buildActivity(BaseActivity.class).get();
	}

	@After
	public void tearDown() {
		MenuMaster.server = altServer;
		Nativ.activity = altActivity;
	}

	@Test
	public void computerGameOfAllLevelsRunsToItsEnd() {
		ZaehlInformer game = new ZaehlInformer(11);
		AlhambraServer server = AlhambraInformerTest.starte(game, 4, true);
		assertTrue(game.kiPlayer[0] instanceof AlhambraKIPlayerSehrLeicht);
		assertTrue(game.kiPlayer[1] instanceof AlhambraKIPlayerLeicht);
		assertTrue(game.kiPlayer[2] instanceof AlhambraKIPlayerMedium);
		assertTrue(game.kiPlayer[3] instanceof AlhambraKIPlayerSchwer);
		int ticks = 0;
		while (game.laufendesSpiel && ticks < 20000) {
			server.rundo();
			server.localBoard.dataBuffer.clear();
			ticks++;
		}
		assertFalse("game still running after " + ticks + " ticks", game.laufendesSpiel);
		assertEquals(2, game.getWertung());
		assertNull(game.kirun);
		assertEquals(0, game.abgelehnt);
		assertEquals(0, game.getKartenStapel().size());
		for (int i = 0; i < 4; i++) {
			assertTrue(game.getFeld()[i].size() > 5);
			assertTrue(game.getPoints()[i] > 0);
		}
	}

	@Test
	public void emptyOpenMoneyPlaceIsNeverChosen() {
		ZaehlInformer game = new ZaehlInformer(11);
		AlhambraInformerTest.starte(game, 4, true);
		// the money stack and its discard are used up: place 1 stays empty
		game.offenGeld[1] = -100;
		for (int p = 0; p < 4; p++) {
			AlhambraKIPlayer ki = game.kiPlayer[p];
			ki.possibleTilePlaces = ki.possiblesRausfinden();
			IntVector[] geld = ki.geldVonMitSpieler(ki.KiPl);
			IntVector res = p == 2 ? ((AlhambraKIPlayerMedium) ki).chooseGeld_alt(geld) : ki.chooseGeld_2(geld);
			assertTrue("level " + p, res.size() > 1);
			for (int i = 1; i < res.size(); i++) assertTrue("level " + p, game.offenGeld[res.elementAt(i)] >= 0);
		}
		// the base player's choice, which the medium player inherits
		AlhambraKIPlayer ki = game.kiPlayer[2];
		IntVector res = ki.chooseGeld_2(ki.geldVonMitSpieler(ki.KiPl));
		for (int i = 1; i < res.size(); i++) assertTrue("base", game.offenGeld[res.elementAt(i)] >= 0);
	}

	@Test
	public void mediumValuesTheCardThatPaysAYardTileExactly() {
		ZaehlInformer game = new ZaehlInformer(11);
		AlhambraInformerTest.starte(game, 4, true);
		AlhambraKIPlayerMedium ki = (AlhambraKIPlayerMedium) game.kiPlayer[2];
		// yard place 0 holds tile 1 (cost 2); open money: a 2 of its currency, and cards too large to take two
		game.bauhof[0] = 1;
		game.offenGeld = new int[]{2, (1<<10)|7, (2<<10)|8, (3<<10)|9};
		ki.KartenWertBauhof[1] = 1000;
		// with no money of that currency the open 2 alone pays exactly: (1000-5*(2+2))/5, counted twice
		IntVector[] ohne = {new IntVector(), new IntVector(), new IntVector(), new IntVector()};
		IntVector res = ki.chooseGeld_alt(ohne);
		assertEquals(2, res.size());
		assertEquals(0, res.elementAt(1));
		assertTrue(res.elementAt(0) >= 392);
	}

	@Test
	public void mediumAndHardCountThePaymentOfATileWithoutPlace() {
		ZaehlInformer game = new ZaehlInformer(11);
		AlhambraInformerTest.starte(game, 4, true);
		for (int p = 2; p < 4; p++) {
			AlhambraKIPlayer ki = game.kiPlayer[p];
			ki.possibleTilePlaces = ki.possiblesRausfinden();
			// no free place at all: slot 0 is worth 50 on the reserve and costs 20, slot 1 worth 45 costs nothing
			ki.BezahlKombis = new int[][]{{1, 20}, {1, 0}, {0, 0}, {0, 0}};
			ki.KartenWertBauhofReserve = new int[]{50, 45, 0, 0};
			ki.KartenWertBauhofDirk = new int[4];
			IntVector kauf = new IntVector(new int[]{0, 1}, 0);
			IntVector maxWert = new IntVector(new int[]{0}, 0);
			int wert = ki.findAllSpielzug_3(new IntVector(), kauf, maxWert, new int[]{-1, -1, -1, -1}, new int[]{-1, -1, -1, -1}, 0, new boolean[4], 0);
			assertEquals("level " + p, 45, wert);
			assertArrayEquals("level " + p, new int[]{-1, 0, -1, -1}, ki.REIHENFOLGE);
		}
	}

	@Test
	public void mediumReserveMoveKeepsTheCityItWasPlannedIn() {
		ZaehlInformer game = new ZaehlInformer(11);
		AlhambraInformerTest.starte(game, 4, true);
		AlhambraKIPlayerMedium ki = (AlhambraKIPlayerMedium) game.kiPlayer[2];
		// near the end: two tiles on the reserve, tile 4 in yard place 0, which is worth little
		while (game.getKartenStapel().size() >= 15) game.getKartenStapel().removeFirst();
		game.getReserve()[ki.KiPl].addElement(1);
		game.getReserve()[ki.KiPl].addElement(2);
		game.bauhof[0] = 4;
		ki.FinishGame = true;
		ki.KartenWertBauhof = new int[16];
		ki.KartenWertBauhof[1] = -149;
		ki.possibleTilePlaces = ki.possiblesRausfinden();
		ki.findSpielzug(ki.possibleTilePlaces, new IntVector(new int[]{0}, 0), new IntVector(new int[]{0}, 0),
				new int[]{-1, -1, -1, -1}, new int[]{-1, -1, -1, -1}, 0, new boolean[4], 0);
		// with the reserve tile built where the move puts it, the bought tile fits where the plan puts it
		assertEquals(1, ki.ReserveEinbau);
		String ort = (ki.ReserveEinbauWo >> 10) + "." + (ki.ReserveEinbauWo & 1023);
		int reserveTeil = game.getReserve()[ki.KiPl].elementAt(ki.ReserveEinbauAuswahl);
		IntVector ptp = ki.adjustPossibleTilePlaces(AlhambraInformer.teile[reserveTeil] & 15,
				index(ki.possibleTilePlaces, ki.ReserveEinbauWo >> 10, ki.ReserveEinbauWo & 1023), (IntVector) ki.possibleTilePlaces.clone());
		game.getFeld()[ki.KiPl].put(ort, game.new Teil(ort, reserveTeil));
		assertEquals(0, ki.REIHENFOLGE[0]);
		int e = ptp.elementAt(ki.WO[0]) & 0xFFFFFFF;
		assertTrue(game.einbauTest(ki.KiPl, AlhambraInformer.teile[4], e >> 18, (e >> 8) & 1023, 0));
	}

	@Test
	public void paymentsExactAndWithOverpay() {
		AlhambraKIPlayer ki = new AlhambraKIPlayer(null, null);
		IntVector geld = new IntVector(new int[]{7, 5, 3, 2}, 0);
		// bit s is card size-1-s: 2, 3, 5, 7
		IntVector kombi = new IntVector(), unpassend = new IntVector();
		kombinationen(ki, kombi, unpassend, geld, 8);
		assertEquals(1, kombi.size());
		assertArrayEquals(new int[]{6, 8}, ki.chooseBestKombi(kombi, geld));
		kombi = new IntVector();
		unpassend = new IntVector();
		kombinationen(ki, kombi, unpassend, geld, 6);
		assertEquals(0, kombi.size());
		// 7 alone pays 6 with the least overpay and fewest cards, ahead of 2+5
		assertEquals(8, unpassend.elementAt(0));
		assertArrayEquals(new int[]{8, 7}, ki.chooseBestKombi(unpassend, geld));
		assertEquals(2, ki.bestimmeKaufmoeglichkeit(geld, 8));
		assertEquals(1, ki.bestimmeKaufmoeglichkeit(geld, 6));
		assertEquals(0, ki.bestimmeKaufmoeglichkeit(geld, 18));
	}

	private static void kombinationen(AlhambraKIPlayer ki, IntVector kombi, IntVector unpassend, IntVector geld, int kosten) {
		IntVector anzBest = new IntVector(), anzUnpassend = new IntVector(), restBest = new IntVector();
		anzBest.addFirst(30);
		anzUnpassend.addFirst(30);
		restBest.addFirst(30);
		ki.kombinationGeldkarten(kombi, unpassend, geld, kosten, 0, 0, anzBest, anzUnpassend, restBest, 0, 0);
	}

	@Test
	public void freePlacesAndFittingPositionsAgreeWithTheInformer() {
		AlhambraInformer game = new AlhambraInformer();
		game.construct(0);
		// start and five tiles with walls of several kinds, bent round the free place 101.101
		int[][] stadt = {{100, 100, 0}, {101, 100, 3}, {102, 100, 9}, {102, 101, 20}, {102, 102, 33}, {101, 102, 41}};
		for (int[] t : stadt) game.getFeld()[0].put(t[0] + "." + t[1], game.new Teil(t[0] + "." + t[1], t[2]));
		AlhambraKIPlayer ki = new AlhambraKIPlayer(null, game);
		ki.setKiPl(0);
		IntVector ptp = ki.possiblesRausfinden();
		assertEquals(stadt.length, gebaut(ptp));
		assertEquals(12, ptp.size() - stadt.length);
		// 100.101 touches 101.102 only at the corner: no tile may go there
		assertTrue((ptp.elementAt(index(ptp, 100, 101)) >> 28) == 1);
		passtWieInformer(ki, game, ptp);

		// after building tile 12 at a place where it fits, the updated list matches a new one
		IntVector pos = ki.BestimmePossiblePositions(ptp, AlhambraInformer.teile[12]);
		assertTrue(pos.size() > 0);
		int e = ptp.elementAt(pos.elementAt(0));
		int x = e >> 18, y = (e >> 8) & 1023;
		IntVector danach = ki.adjustPossibleTilePlaces(AlhambraInformer.teile[12] & 15, pos.elementAt(0), ptp);
		game.getFeld()[0].put(x + "." + y, game.new Teil(x + "." + y, 12));
		IntVector neu = ki.possiblesRausfinden();
		assertEquals(orte(neu), orte(danach));
		for (int teil = 1; teil < 55; teil++) {
			assertEquals(orte(neu, ki.BestimmePossiblePositions(neu, AlhambraInformer.teile[teil])),
					orte(danach, ki.BestimmePossiblePositions(danach, AlhambraInformer.teile[teil])));
		}
		passtWieInformer(ki, game, neu);
	}

	/** Every tile fits at a free place by the place list exactly where einbauTest allows it. */
	private static void passtWieInformer(AlhambraKIPlayer ki, AlhambraInformer game, IntVector ptp) {
		for (int teil = 1; teil < 55; teil++) {
			HashSet<Integer> passt = new HashSet<Integer>();
			IntVector pos = ki.BestimmePossiblePositions(ptp, AlhambraInformer.teile[teil]);
			for (int i = 0; i < pos.size(); i++) passt.add(pos.elementAt(i));
			for (int i = 0; i < ptp.size(); i++) {
				if ((ptp.elementAt(i) >> 29) != 0) continue;
				int x = ptp.elementAt(i) >> 18, y = (ptp.elementAt(i) >> 8) & 1023;
				assertEquals("tile " + teil + " at " + x + "." + y, game.einbauTest(0, AlhambraInformer.teile[teil], x, y, 0), passt.contains(i));
			}
		}
	}

	private static int gebaut(IntVector ptp) {
		int n = 0;
		for (int i = 0; i < ptp.size(); i++) if ((ptp.elementAt(i) >> 29) != 0) n++;
		return n;
	}

	private static int index(IntVector ptp, int x, int y) {
		for (int i = 0; i < ptp.size(); i++) if (((ptp.elementAt(i) & 0xFFFFFFF) >> 8) == ((x << 10) | y)) return i;
		return -1;
	}

	/** Each place as coordinates, side states and the two flag bits. */
	private static HashSet<Integer> orte(IntVector ptp) {
		HashSet<Integer> res = new HashSet<Integer>();
		for (int i = 0; i < ptp.size(); i++) res.add(ptp.elementAt(i));
		return res;
	}

	private static HashSet<Integer> orte(IntVector ptp, IntVector indizes) {
		HashSet<Integer> res = new HashSet<Integer>();
		for (int i = 0; i < indizes.size(); i++) res.add((ptp.elementAt(indizes.elementAt(i)) & 0xFFFFFFF) >> 8);
		return res;
	}

	@Test
	public void scoringExpectationSharesTies() {
		AlhambraInformer game = new AlhambraInformer();
		game.construct(0);
		game.anzMitSpieler = 3;
		AlhambraKIPlayer ki = new AlhambraKIPlayer(null, game);
		ki.setKiPl(0);
		ki.GegnerRelevant = new boolean[]{false, true, true, false, false, false};
		// pavilions (16/8/1 at the end): the two leaders share 16+8
		assertArrayEquals(new int[]{12, 12, 1}, ki.siegpunkteBestimmen(new int[]{3, 3, 1}, 0));
		assertArrayEquals(new int[]{8, 8, 8}, ki.siegpunkteBestimmen(new int[]{2, 2, 2}, 0));
		assertArrayEquals(new int[]{16, 0, 0}, ki.siegpunkteBestimmen(new int[]{2, 0, 0}, 0));
		int[][] anzahl = new int[6][8];
		anzahl[0][0] = 3;
		anzahl[1][0] = 3;
		anzahl[2][0] = 1;
		// nothing to come: own 12 points less the opponents' mean (12+1)/2, times FaktorSiegpunkte 10
		assertEquals(55, ki.bewerteSiegpunkteEndgame_spezialReserve(anzahl, 0, 0));
		// one tile to come, a third for each: own tile 160-15 less (80+10)/2 gives 100; the
		// opponent's gives 80-(145+10)/2 = 3, the third seat's 120-(120-5)/2 = 63
		assertEquals((100 + 3 + 63) / 3, ki.bewerteSiegpunkteEndgame_spezialReserve(anzahl, 0, 1));
	}
}
