package de.nornelin.game;

import de.nornelin.gen.IntVector;
import de.nornelin.gen.ObjArr;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Computer player. KiRunner asks needsToAnswer() and calls gameEventSingleThread(), which reads the
 * seat's situation from the informer and sends one action of typ 200 through game.doAnswer, as the
 * board does for a human. The four levels override the search and rating hooks; the base holds the
 * driver, the helpers and a default for every hook.
 *
 * Place lists (ptp): one int per place, bits 0-7 four 2-bit side states (0 no neighbour, 1
 * neighbour without wall on that side, 2 neighbour with wall), bits 8-17 y, bits 18-27 x, bit 28
 * set for a free place where no tile may go (gap rules of einbauTest), bit 29 set once built (bits
 * 28 and 29 both set for the start tile, which can neither be swapped nor removed).
 */
public class AlhambraKIPlayer extends ServerThread {

	private static final long serialVersionUID = 1L;

	/** One step in x and one step in y of a place entry. */
	protected static final int xx = 1<<18, yy = 1<<8;

	public ServerThread st;
	protected AlhambraInformer game;

	/** Own seat. */
	protected int KiPl = -1;

	protected IntVector possibleTilePlaces = new IntVector();
	/** Colour 0..5 of the tile built at the same index of possibleTilePlaces, -1 otherwise. */
	protected IntVector ArtDerTeileInPossibles = new IntVector();
	/** Best plan of the search: the place list after it, per yard slot the place index and the buy order. */
	protected IntVector PTP_iteration;
	protected int[] WO, REIHENFOLGE;
	/** Per yard slot: [0] payment mask over geldVonMitSpieler(KiPl)[slot] (bit s = element size-1-s), [1] its cost in value units. */
	protected int[][] BezahlKombis = new int[4][2];
	/** Value of buying a subset of the yard, bit k = slot k. */
	protected int[] KartenWertBauhof = new int[16];
	protected int[] KartenWertBauhofDirk = new int[4];
	protected int[] KartenWertBauhofReserve = new int[4];
	/** [0] tile ids (the four yard slots, then the next tiles of the stack), [1] their ratings (0 = no interest). */
	protected IntVector[] Karten = new IntVector[]{new IntVector(), new IntVector()};
	protected int[] GeldWertFarben = new int[4];
	protected int[][] GeldWertZahlen = new int[4][10];

	protected int FaktorGeld = 5, FaktorGeld_fix = 5, FaktorGeld_Hauptphase, FaktorSiegpunkte, FaktorTopologie;
	protected int WertTopologie, StrafgrenzeTopologie, MalusDoppelte, a_WertZusatzkarte;
	protected int KonstanteGeld_passendFuerGegner, konstanteGeld_kaufen, konstanteGeld_passendKaufen, KonstanteBTS_KartenBauhof;
	protected int NichtUnpassendKaufenWennGegnerNichtKaufenKann, NichtUnpassendKaufenWennGegnerNichtPassendKaufenKann;
	protected int MaxPossiblePositions;
	/** Start of the current move's search, for the time limits of the searches. */
	protected long RunTime1;
	protected boolean FinishGame, Endspiel, BreakPoint, BooleanKIPlayerLeicht;
	protected boolean TestBoolean3, TestBoolean6, TestBoolean9, TestBoolean11, TestBoolean14, TestBoolean16,
			TestBoolean17, TestBoolean18, TestBoolean20, TestBoolean21;
	protected int[] fakeLogarithmus1 = new int[15];
	protected int[] EndgameGeldVor = new int[4];

	protected boolean[] GegnerRelevant = new boolean[6];
	protected boolean[][] GegnerKannKaufen = new boolean[6][4];
	protected boolean[][] GegnerKannPassendKaufen = new boolean[6][4];
	protected boolean[] GegnerKoennenPassendKaufen = new boolean[4];

	protected int GeldKartenBisWertung;
	protected boolean KannWertungAusloesen;
	/** [w][0]: expected size of the tile stack when scoring w+1 comes. */
	protected int[][] WertungenRange = new int[2][1];
	/** Reserve move of the plan: -1 none, 0 swap, 1 build; the place (x<<10|y) and the reserve index. */
	protected int ReserveEinbau = -1, ReserveEinbauWo, ReserveEinbauAuswahl;
	/**
	 * Per colour 0..5, the weight of cards expected before the first scoring [0] and before the
	 * second [1]. AlhambraKIPlayerSchwer's identifyFarbenToCome rebuilds it while a scoring is still ahead.
	 */
	int [][]FarbenToCome = new int [6][2];

	/** Value of one more tile of each colour for this seat, set for each move. */
	private int[] farbWerte = new int[6];
	/** The plan of the current turn: slots to buy in order, money slots to take, targets of the tiles. */
	private IntVector planKauf = new IntVector(), planGeld = new IntVector();
	private IntVector planTeile = new IntVector(), planTeilWo = new IntVector();
	private boolean[] kaufPassend = new boolean[4];
	/** Reserve move still to do in this turn: art (-1 none, 0 swap, 1 build, 2 remove), index, place. */
	private int planReserveArt = -1, planReserveIdx, planReserveWo;
	/** Answers in a row that the informer did not take; from 1 on only simple moves are sent. */
	private int fehlversuche = 0;

	private static final int[] FARB_GESAMT = new int[6];
	static {
		for (int i = 1; i < 55; i++) FARB_GESAMT[((AlhambraInformer.teile[i]>>4)&7)-1]++;
	}

	public AlhambraKIPlayer(ServerThread st, AlhambraInformer src) {
		this.st = st;
		this.game = src;
		readParams(1);
	}

	@Override
	public boolean isKI() {
		return true;
	}

	public void setKiPl(int kiPl) {
		KiPl = kiPl;
	}

	/**
	 * Loads a set of tuning values. Set 1 is the normal one; 0 and sets from 2 on switch single
	 * terms, for the test series of AlhambraInformer.matchwertung.
	 */
	public void readParams(int set) {
		FaktorSiegpunkte = 10;
		FaktorGeld = 5;
		FaktorGeld_Hauptphase = 3;
		FaktorTopologie = 1;
		StrafgrenzeTopologie = 60;
		MalusDoppelte = 1;
		a_WertZusatzkarte = 2;
		KonstanteGeld_passendFuerGegner = 3;
		konstanteGeld_kaufen = 1;
		konstanteGeld_passendKaufen = 2;
		KonstanteBTS_KartenBauhof = 1;
		TestBoolean3 = true;
		TestBoolean6 = true;
		TestBoolean9 = false;
		TestBoolean11 = true;
		TestBoolean14 = false;
		TestBoolean16 = false;
		TestBoolean17 = true;
		TestBoolean18 = false;
		TestBoolean20 = false;
		TestBoolean21 = false;
		fakeLogarithmus1 = new int[]{0, 30, 48, 60, 70, 77, 83, 88, 92, 95, 97, 98, 99, 100, 100};
		if (set == 0) {
			TestBoolean3 = false;
			TestBoolean11 = false;
		}
		else if (set >= 2) {
			a_WertZusatzkarte = 1+set%4;
			TestBoolean18 = (set&1) == 1;
			TestBoolean21 = (set&2) == 2;
		}
	}

	/**
	 * Clears what lasts one game; called before the first deal.
	 */
	public void setKiStart() {
		FinishGame = false;
		Endspiel = false;
		BreakPoint = false;
		WertungenRange = new int[2][1];
		FarbenToCome = new int[6][2];
		RunTime1 = 0;
		MaxPossiblePositions = 0;
		REIHENFOLGE = null;
		WO = null;
		PTP_iteration = null;
		ReserveEinbau = -1;
		KartenWertBauhof = new int[16];
		farbWerte = new int[6];
		fehlversuche = 0;
		planLoeschen();
	}

	/**
	 * True when the informer waits for this seat: the ok at the start (phase 0) and after a
	 * scoring (9), the last tiles at the end (19), or any step of its own turn (1..8).
	 */
	public boolean needsToAnswer() {
		if (game == null || KiPl < 0 || KiPl >= game.anzMitSpieler) return false;
		int ph = game.phase;
		if (ph == 0 || ph == 9) return game.currentPlayer > -1 && !game.ok[KiPl];
		if (ph == 19) return game.neuende[KiPl] != null && game.neuende[KiPl].size() > 0;
		return game.currentPlayer == KiPl && ph >= 1 && ph <= 8;
	}

	/**
	 * Sends one action for the current phase (eventType 1 at the start of the game, 0 after an
	 * action; both are handled alike). After an answer the informer did not take, only the simple
	 * moves are used, and from the third one on the safest move of the phase. Returns 0.
	 */
	public long gameEventSingleThread(int eventType) {
		if (!needsToAnswer()) return 0;
		Data dat = null;
		if (fehlversuche == 0) {
			try {
				dat = zugWaehlen(false);
			} catch (Exception e) {
				e.printStackTrace();
				dat = null;
			}
		}
		if (dat == null && fehlversuche < 3) {
			try {
				dat = zugWaehlen(true);
			} catch (Exception e) {
				e.printStackTrace();
				dat = null;
			}
		}
		if (dat == null) dat = notZug();
		if (dat == null) return 0;
		String vorher = zustand();
		game.doAnswer(200, this, dat);
		if (vorher.equals(zustand())) fehlversuche++;
		else fehlversuche = 0;
		return 0;
	}

	private String zustand() {
		return game.phase+"/"+game.currentPlayer+"/"+game.neu.size()+"/"+game.neuGeld+"/"+game.getGeld()[KiPl].size()+"/"
				+game.getReserve()[KiPl].size()+"/"+game.getFeld()[KiPl].size()+"/"+game.ok[KiPl]+"/"+game.neuende[KiPl].size();
	}

	private Data aktion(int act, int was) {
		Data dat = makeData(200);
		dat.v.addElement(Integer.valueOf((act<<25)|was));
		return dat;
	}

	private Data aktion(int act, int was, int wo) {
		Data dat = aktion(act, was);
		dat.v.addElement(Integer.valueOf(wo));
		return dat;
	}

	/**
	 * The move for the current phase; einfach leaves out the search and the rating hooks.
	 */
	private Data zugWaehlen(boolean einfach) {
		switch (game.phase) {
			case 0: return aktion(0, 0);
			case 9: return aktion(9, 0);
			case 1: return aktionWaehlen(einfach);
			case 2: return geldNehmenZug();
			case 3: return kaufZug();
			case 4: return reserveWahlZug();
			case 5: return teilSetzen(game.neu, 5, einfach);
			case 6: case 7: case 8: return reserveZug(game.phase);
			case 19: return teilSetzen(game.neuende[KiPl], 19, einfach);
			default: return null;
		}
	}

	/**
	 * The safest move of each phase: the ok, money, putting a tile on the reserve.
	 */
	private Data notZug() {
		try {
			switch (game.phase) {
				case 0: return aktion(0, 0);
				case 9: return aktion(9, 0);
				case 1:
					if (game.kannZiehen()) return aktion(1, 1);
					if (game.kannKaufen(KiPl) && irgendeinKauf() > -1) return aktion(1, 0);
					return aktion(1, 2);
				case 5: return aktion(5, 0, -1);
				case 19: return aktion(19, 0, -1);
				default: return zugWaehlen(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void planLoeschen() {
		planKauf = new IntVector();
		planGeld = new IntVector();
		planTeile = new IntVector();
		planTeilWo = new IntVector();
		planReserveArt = -1;
		BezahlKombis = new int[4][2];
	}

	/**
	 * Phase 1. At the start of the turn the plan is made; then its buys come first (an exact
	 * payment gives another action), then its reserve move, then money.
	 */
	private Data aktionWaehlen(boolean einfach) {
		if (game.neu.size() == 0 && game.neuGeld == 0) {
			planLoeschen();
			if (einfach) einfachPlanen();
			else planen();
		}
		while (planKauf.size() > 0) {
			int s = planKauf.elementAt(0);
			if (game.getBauhof()[s] > 0 && zahlung(s) != -1) return aktion(1, 0);
			planKauf.removeFirst();
		}
		if (planReserveArt >= 0 && reserveZugMoeglich(planReserveArt, planReserveIdx, planReserveWo)) return aktion(1, 2);
		planReserveArt = -1;
		if (game.kannZiehen()) return aktion(1, 1);
		int s = irgendeinKauf();
		if (s > -1) {
			planKauf.addElement(s);
			return aktion(1, 0);
		}
		if (reserveZugSuchen()) return aktion(1, 2);
		return null;
	}

	/**
	 * The plan without search: every slot payable exactly, with a full hand one overpaid slot, and
	 * the open money of the highest sum.
	 */
	private void einfachPlanen() {
		IntVector[] geld = geldVonMitSpieler(KiPl);
		int[] bauhof = game.getBauhof();
		for (int s = 0; s < 4; s++) {
			if (bauhof[s] > 0 && bestimmeKaufmoeglichkeit(geld[s], AlhambraInformer.teile[bauhof[s]]>>10) == 2) planKauf.addElement(s);
		}
		if (planKauf.size() == 0 && (game.getGeld()[KiPl].size() >= 10 || !game.kannZiehen())) {
			for (int s = 0; s < 4; s++) {
				if (bauhof[s] > 0 && bestimmeKaufmoeglichkeit(geld[s], AlhambraInformer.teile[bauhof[s]]>>10) == 1) {
					planKauf.addElement(s);
					break;
				}
			}
		}
		int[] offen = game.getOffenGeld();
		int beste = 0, besteSumme = 0;
		for (int kombi = 1; kombi < 16; kombi++) {
			int summe = 0, anz = 0;
			boolean ok = true;
			for (int i = 0; i < 4; i++) {
				if (((kombi>>i)&1) == 1) {
					if (offen[i] < 0) ok = false;
					summe += offen[i]&1023;
					anz++;
				}
			}
			if (ok && (anz < 2 || summe < 6) && summe > besteSumme) {
				besteSumme = summe;
				beste = kombi;
			}
		}
		for (int i = 0; i < 4; i++) if (((beste>>i)&1) == 1) planGeld.addElement(i);
	}

	/**
	 * The search: rates the yard, the money and the payments, lets findSpielzug find the best buys
	 * and places (and a reserve move), and keeps that plan when it is worth more than taking money.
	 */
	private void planen() {
		int[] bauhof = game.getBauhof();
		for (int i = 0; i < 4; i++) {
			if (bauhof[i] <= 0) {
				einfachPlanen();
				return;
			}
		}
		Endspiel = game.getWertung() >= 1;
		FinishGame = game.getKartenStapel().size() <= 4;
		BreakPoint = false;
		possibleTilePlaces = possiblesRausfinden();
		wertungenSchaetzen();
		gegnerAnalysieren();
		bewerteGeld();
		KartenWertBauhof = bauhofKartenbewerten_2();
		IntVector[] geld = geldVonMitSpieler(KiPl);
		for (int s = 0; s < 4; s++) KartenWertBauhof[1<<s] += bestimmeSonderaktion(s, geld);
		farbWerteBestimmen();
		Karten = TestBoolean18 ? BewerteKarten_2() : BewerteKarten();
		KartenWertBauhofDirk = bauhofKartenbewertenDirk();
		KartenWertBauhofReserve = bauhofKartenbewertenReserve();
		GueteFreierFelderBestimmen();
		WertTopologie = BewerteTopologischeSituation(possibleTilePlaces, new boolean[4]);

		IntVector passend = new IntVector(), unpassend = new IntVector();
		kaufPassend = new boolean[4];
		for (int s = 0; s < 4; s++) {
			BezahlKombis[s][0] = 0;
			BezahlKombis[s][1] = 0;
			int kosten = AlhambraInformer.teile[bauhof[s]]>>10;
			IntVector kombi = new IntVector(), unp = new IntVector();
			IntVector anzBest = new IntVector(), anzUnp = new IntVector(), rest = new IntVector();
			anzBest.addFirst(30);
			anzUnp.addFirst(30);
			rest.addFirst(30);
			kombinationGeldkarten(kombi, unp, geld[s], kosten, 0, 0, anzBest, anzUnp, rest, 0, 0);
			if (kombi.size() > 0) {
				int[] b = chooseBestKombi(kombi, geld[s]);
				BezahlKombis[s][0] = b[0];
				BezahlKombis[s][1] = b[1]*GeldWertFarben[s];
				passend.addElement(s);
				kaufPassend[s] = true;
			}
			else if (unp.size() > 0) {
				int[] b = chooseBestKombi(unp, geld[s]);
				BezahlKombis[s][0] = b[0];
				BezahlKombis[s][1] = b[1]*GeldWertFarben[s];
				unpassend.addElement(s);
			}
		}
		vorUeberlegungen(passend, unpassend);
		int[] reihenfolgePassend = {-1, -1, -1, -1};
		for (int i = 0; i < passend.size(); i++) reihenfolgePassend[passend.elementAt(i)] = 0;
		int besterUnpassend = -1;
		for (int i = 0; i < unpassend.size(); i++) {
			int s = unpassend.elementAt(i);
			int[] rf = reihenfolgePassend.clone();
			rf[s] = 0;
			BezahlKombis[s][1] -= unpassendMalusBestimmen(s, rf);
			if (besterUnpassend < 0 || KartenWertBauhof[1<<s]-BezahlKombis[s][1] > KartenWertBauhof[1<<besterUnpassend]-BezahlKombis[besterUnpassend][1]) besterUnpassend = s;
		}

		IntVector geldRes = chooseGeld_2(geldVonMitSpieler(KiPl));
		int geldWert = geldRes.size() > 0 ? geldRes.elementAt(0) : 0;
		for (int i = 1; i < geldRes.size(); i++) {
			int s = geldRes.elementAt(i);
			if (s >= 0 && s < 4 && game.getOffenGeld()[s] >= 0) planGeld.addElement(s);
		}

		IntVector kauf = kaufAuswaehlen(passend, besterUnpassend);
		IntVector maxWert = new IntVector();
		maxWert.addElement(0);
		REIHENFOLGE = null;
		WO = null;
		PTP_iteration = null;
		ReserveEinbau = -1;
		RunTime1 = System.currentTimeMillis();
		int[] res = findSpielzug(possibleTilePlaces, kauf, maxWert, new int[]{-1, -1, -1, -1}, new int[]{-1, -1, -1, -1}, 0, new boolean[4], geldWert);
		int wert = res[0];

		boolean unpassendDabei = false;
		boolean reserveGeplant = res[1] > -1 && ReserveEinbau >= 0 && ReserveEinbau <= 1;
		if (REIHENFOLGE != null && WO != null && PTP_iteration != null) {
			// in der Reihenfolge der Suche (REIHENFOLGE = Tiefe, in der die Stelle gekauft wird)
			for (int r = 0; r < 4; r++) {
				for (int s = 0; s < 4; s++) {
					if (REIHENFOLGE[s] != r || !inVector(kauf, s)) continue;
					if (!kaufPassend[s]) {
						if (unpassendDabei || reserveGeplant) continue;
						unpassendDabei = true;
					}
					planKauf.addElement(s);
					planTeile.addElement(bauhof[s]);
					int w = WO[s];
					planTeilWo.addElement(w >= 0 && w < PTP_iteration.size() ? (PTP_iteration.elementAt(w)&0xFFFFFFF)>>8 : -1);
				}
			}
			// das unpassend bezahlte Plaettchen beendet den Zug: zuletzt kaufen
			for (int i = 0; i < planKauf.size(); i++) {
				if (!kaufPassend[planKauf.elementAt(i)]) planKauf.addElement(planKauf.removeElementAt(i));
			}
		}
		// wertungHerbeiFuehren liest die nachrueckenden Plaettchen vom Stapel
		if (planKauf.size() > 0 && game.getKartenStapel().size() >= 4) wert -= wertungHerbeiFuehren(REIHENFOLGE);
		boolean behalten = !game.kannZiehen()
				|| (planKauf.size() > 0 && (unpassendDabei ? wert > geldWert : wert > 0))
				|| (reserveGeplant && wert > geldWert);
		if (!behalten) {
			planKauf.removeAllElements();
			planTeile.removeAllElements();
			planTeilWo.removeAllElements();
		}
		else if (reserveGeplant) {
			planReserveArt = ReserveEinbau;
			planReserveIdx = ReserveEinbauAuswahl;
			planReserveWo = ReserveEinbauWo;
		}
	}

	private static boolean inVector(IntVector v, int wert) {
		for (int i = 0; i < v.size(); i++) if (v.elementAt(i) == wert) return true;
		return false;
	}

	/**
	 * The slots the search may buy: all exactly payable ones and the best overpaid one, the
	 * weakest left out while the search would grow beyond about 3000 placings.
	 */
	private IntVector kaufAuswaehlen(IntVector passend, int unpassend) {
		IntVector kandidaten = (IntVector) passend.clone();
		if (unpassend > -1) kandidaten.addElement(unpassend);
		// nach Einzelwert absteigend
		for (int i = 0; i < kandidaten.size(); i++) {
			for (int j = i+1; j < kandidaten.size(); j++) {
				int a = kandidaten.elementAt(i), b = kandidaten.elementAt(j);
				if (KartenWertBauhof[1<<b]-BezahlKombis[b][1] > KartenWertBauhof[1<<a]-BezahlKombis[a][1]) {
					kandidaten.setElementAt(b, i);
					kandidaten.setElementAt(a, j);
				}
			}
		}
		int faktor = 1;
		IntVector reserve = game.getReserve()[KiPl];
		for (int r = 0; r < reserve.size(); r++) {
			faktor += 2*BestimmePossiblePositions(possibleTilePlaces, AlhambraInformer.teile[reserve.elementAt(r)]).size();
		}
		IntVector kauf = new IntVector();
		long knoten = faktor;
		for (int i = 0; i < kandidaten.size(); i++) {
			int s = kandidaten.elementAt(i);
			long neu = knoten*(kauf.size()+1)*(BestimmePossiblePositions(possibleTilePlaces, AlhambraInformer.teile[game.getBauhof()[s]]).size()+2);
			if (neu > 3000 && kauf.size() > 0) break;
			knoten = neu;
			kauf.addElement(s);
		}
		return kauf;
	}

	/**
	 * Expected stack size at the next scorings: the tiles go in step with the money cards before
	 * each scoring marker.
	 */
	private void wertungenSchaetzen() {
		IntVector gs = game.getGeldStapel();
		int stapel = game.getKartenStapel().size();
		int geldKarten = 0;
		for (int i = 0; i < gs.size(); i++) if (gs.elementAt(i) != -1) geldKarten++;
		WertungenRange = new int[2][1];
		int bis = 0, marker = 0;
		for (int i = 0; i < gs.size(); i++) {
			if (gs.elementAt(i) == -1) {
				marker++;
				int w = game.getWertung()+marker;
				if (w >= 0 && w < 2) WertungenRange[w][0] = maximum(0, stapel-bis*stapel/maximum(1, geldKarten));
			}
			else bis++;
		}
	}

	/**
	 * Value of one more tile of each colour, for the ratings of the tiles to come.
	 */
	private void farbWerteBestimmen() {
		int[][] anzahl = game.getAnzahl();
		int[] farbeBauhof = new int[4];
		for (int i = 0; i < 4; i++) farbeBauhof[i] = ((AlhambraInformer.teile[game.getBauhof()[i]]>>4)&63)-1;
		int wertung = game.getWertung();
		farbWerte = new int[6];
		for (int f = 0; f < 6; f++) {
			int[][] nachher = doppelArrayKopieren(anzahl);
			nachher[KiPl][f]++;
			farbWerte[f] = bewerteKaufFuerEndWertung(anzahl, nachher, farbeBauhof, farbeBauhof);
			if (wertung < 0) farbWerte[f] += bewerteKaufFuerWertung0(anzahl, nachher, farbeBauhof, farbeBauhof, KiPl)/2;
			else if (wertung == 0) farbWerte[f] += bewerteKaufFuerWertung1(anzahl, nachher, farbeBauhof, farbeBauhof, KiPl)/2;
		}
	}

	private int farbWert(int teil) {
		int p = AlhambraInformer.teile[teil];
		int f = ((p>>4)&7)-1;
		if (teil <= 0 || ((p>>7)&7) != 0 || f < 0 || f > 5) return 0;
		return maximum(0, farbWerte[f]);
	}

	/**
	 * Mask over the whole money list of this seat (as the board sends it) for paying yard slot s,
	 * from the planned payment if it still fits, otherwise exact or with the least overpay; -1 if
	 * the cards of that currency do not reach the price.
	 */
	private long zahlung(int s) {
		int teil = game.getBauhof()[s];
		if (teil <= 0) return -1;
		int kosten = AlhambraInformer.teile[teil]>>10;
		long maske = maskeAusListe(s, BezahlKombis[s][0], kosten);
		if (maske != -1) return maske;
		IntVector geld = geldVonMitSpieler(KiPl)[s];
		IntVector kombi = new IntVector(), unp = new IntVector();
		IntVector anzBest = new IntVector(), anzUnp = new IntVector(), rest = new IntVector();
		anzBest.addFirst(30);
		anzUnp.addFirst(30);
		rest.addFirst(30);
		kombinationGeldkarten(kombi, unp, geld, kosten, 0, 0, anzBest, anzUnp, rest, 0, 0);
		if (kombi.size() > 0) return maskeAusListe(s, chooseBestKombi(kombi, geld)[0], kosten);
		if (unp.size() > 0) return maskeAusListe(s, chooseBestKombi(unp, geld)[0], kosten);
		return -1;
	}

	/**
	 * Turns a mask over the cards of currency s (bit b = the b-th smallest) into a mask over the
	 * seat's money list; -1 if they do not pay kosten.
	 */
	private long maskeAusListe(int s, int farbMaske, int kosten) {
		if (farbMaske == 0) return -1;
		IntVector liste = game.getGeld()[KiPl];
		IntVector idx = new IntVector();
		for (int i = 0; i < liste.size(); i++) {
			int c = liste.elementAt(i);
			if (c <= 0 || (c>>10) != s) continue;
			int j = idx.size();
			while (j > 0 && (liste.elementAt(idx.elementAt(j-1))&1023) > (c&1023)) j--;
			idx.insertElementAt(i, j);
		}
		long maske = 0;
		int summe = 0;
		for (int b = 0; b < 31; b++) {
			if (((farbMaske>>b)&1) == 0) continue;
			// bit 31 of the low word would spread into the high word (see AlhambraInformer.kartenehmen)
			if (b >= idx.size() || idx.elementAt(b) >= 52 || idx.elementAt(b) == 31) return -1;
			maske |= 1L<<idx.elementAt(b);
			summe += liste.elementAt(idx.elementAt(b))&1023;
		}
		return summe >= kosten ? maske : -1;
	}

	/**
	 * A yard slot the seat can pay, exactly if possible; -1 if none.
	 */
	private int irgendeinKauf() {
		IntVector[] geld = geldVonMitSpieler(KiPl);
		int[] bauhof = game.getBauhof();
		int ersatz = -1;
		for (int s = 0; s < 4; s++) {
			if (bauhof[s] <= 0) continue;
			int k = bestimmeKaufmoeglichkeit(geld[s], AlhambraInformer.teile[bauhof[s]]>>10);
			if (k == 2) return s;
			if (k == 1 && ersatz < 0) ersatz = s;
		}
		return ersatz;
	}

	/**
	 * Phase 3: the next planned slot, else any payable one, with the cards chosen to pay. If
	 * nothing can be paid, the action is chosen anew.
	 */
	private Data kaufZug() {
		int s = -1;
		while (planKauf.size() > 0 && s < 0) {
			int k = planKauf.removeFirst();
			if (zahlung(k) != -1) s = k;
		}
		if (s < 0) s = irgendeinKauf();
		long maske = s < 0 ? -1 : zahlung(s);
		if (maske == -1) {
			if (game.kannZiehen()) return aktion(1, 1);
			return aktion(1, 2);
		}
		if (!inVector(planTeile, game.getBauhof()[s])) {
			planTeile.addElement(game.getBauhof()[s]);
			planTeilWo.addElement(-1);
		}
		Data dat = aktion(3, s);
		dat.v.addElement(Integer.valueOf((int) maske));
		dat.v.addElement(Integer.valueOf((int) (maske>>32)));
		dat.v.addElement(Integer.valueOf(0));
		return dat;
	}

	/**
	 * Phase 2: the planned money slots, then the highest card that may still be taken.
	 */
	private Data geldNehmenZug() {
		int[] offen = game.getOffenGeld();
		int neuGeld = game.getNeuGeld();
		while (planGeld.size() > 0) {
			int s = planGeld.removeFirst();
			if (geldErlaubt(offen, s, neuGeld)) return aktion(2, s);
		}
		int beste = -1;
		for (int s = 0; s < 4; s++) {
			if (geldErlaubt(offen, s, neuGeld) && (beste < 0 || (offen[s]&1023) > (offen[beste]&1023))) beste = s;
		}
		if (beste > -1) return aktion(2, beste);
		if (neuGeld == 0) return aktion(1, game.kannKaufen(KiPl) ? 0 : 2);
		return null;
	}

	private static boolean geldErlaubt(int[] offen, int s, int neuGeld) {
		return s >= 0 && s < 4 && offen[s] >= 0 && (neuGeld <= 0 || neuGeld+(offen[s]&1023) <= 5);
	}

	/**
	 * Phases 5 and 19: a tile of liste into the city, the planned place first, else the best place
	 * where it fits, else onto the reserve.
	 */
	private Data teilSetzen(IntVector liste, int act, boolean einfach) {
		if (liste.size() == 0) return null;
		for (int k = 0; k < planTeile.size(); k++) {
			int idx = indexVon(liste, planTeile.elementAt(k));
			int wo = planTeilWo.elementAt(k);
			if (idx > -1 && wo > 0 && einbauOk(liste.elementAt(idx), wo)) return aktion(act, idx, wo);
		}
		if (!einfach && act == 19) {
			int wo = findAPlaceToBuild();
			for (int idx = 0; wo > 0 && idx < liste.size(); idx++) {
				if (einbauOk(liste.elementAt(idx), wo)) return aktion(act, idx, wo);
			}
		}
		for (int idx = 0; idx < liste.size(); idx++) {
			int wo = besterPlatz(liste.elementAt(idx), einfach);
			if (wo > 0) return aktion(act, idx, wo);
		}
		return aktion(act, 0, -1);
	}

	private static int indexVon(IntVector v, int wert) {
		for (int i = 0; i < v.size(); i++) if (v.elementAt(i) == wert) return i;
		return -1;
	}

	private boolean einbauOk(int teil, int wo) {
		return wo > 0 && game.einbauTest(KiPl, AlhambraInformer.teile[teil], wo>>10, wo&1023, 0);
	}

	/**
	 * Place (x<<10|y) for a tile: the best one by bestesFeld_schwer if the informer allows it,
	 * else the first free place that fits; -1 if none.
	 */
	private int besterPlatz(int teil, boolean einfach) {
		IntVector ptp = possiblesRausfinden();
		if (!einfach) {
			try {
				boolean[] alle = {true, true, true, true};
				IntVector b = bestesFeld_schwer(ptp, AlhambraInformer.teile[teil]&0xF, alle);
				if (b.size() > 0 && b.elementAt(0) > -1) {
					int wo = (ptp.elementAt(b.elementAt(0))&0xFFFFFFF)>>8;
					if (einbauOk(teil, wo)) return wo;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < ptp.size(); i++) {
			if ((ptp.elementAt(i)>>29) != 0) continue;
			int wo = (ptp.elementAt(i)&0xFFFFFFF)>>8;
			if (einbauOk(teil, wo)) return wo;
		}
		return -1;
	}

	/**
	 * Phase 4: the sub-action of the planned reserve move, else of any possible one.
	 */
	private Data reserveWahlZug() {
		if (planReserveArt < 0 || !reserveZugMoeglich(planReserveArt, planReserveIdx, planReserveWo)) {
			if (!reserveZugSuchen()) return null;
		}
		return aktion(4, planReserveArt);
	}

	/**
	 * Phases 6 (build from the reserve), 7 (put a tile onto the reserve) and 8 (swap).
	 */
	private Data reserveZug(int ph) {
		int art = ph == 6 ? 1 : ph == 7 ? 2 : 0;
		if (planReserveArt != art || !reserveZugMoeglich(planReserveArt, planReserveIdx, planReserveWo)) {
			if (!reserveZugSuchen(art)) {
				if (!reserveZugSuchen()) return null;
				return aktion(4, planReserveArt);
			}
		}
		return aktion(ph, planReserveArt == 2 ? 0 : planReserveIdx, planReserveWo);
	}

	private boolean reserveZugSuchen() {
		return reserveZugSuchen(1) || reserveZugSuchen(0) || reserveZugSuchen(2);
	}

	/**
	 * Finds a move of the given art the informer allows and keeps it as planned reserve move.
	 */
	private boolean reserveZugSuchen(int art) {
		IntVector reserve = game.getReserve()[KiPl];
		if (art == 1) {
			IntVector ptp = possiblesRausfinden();
			for (int r = 0; r < reserve.size(); r++) {
				for (int i = 0; i < ptp.size(); i++) {
					if ((ptp.elementAt(i)>>29) != 0) continue;
					int wo = (ptp.elementAt(i)&0xFFFFFFF)>>8;
					if (reserveZugMoeglich(1, r, wo)) return reserveMerken(1, r, wo);
				}
			}
			return false;
		}
		Vector<String> orte = new Vector<String>(game.getFeld()[KiPl].keySet());
		java.util.Collections.sort(orte);
		for (int i = 0; i < orte.size(); i++) {
			int[] cor = game.stringToCor(orte.elementAt(i));
			int wo = (cor[0]<<10)|cor[1];
			if (art == 2) {
				if (reserveZugMoeglich(2, 0, wo)) return reserveMerken(2, 0, wo);
			}
			else for (int r = 0; r < reserve.size(); r++) {
				if (reserveZugMoeglich(0, r, wo)) return reserveMerken(0, r, wo);
			}
		}
		return false;
	}

	private boolean reserveMerken(int art, int idx, int wo) {
		planReserveArt = art;
		planReserveIdx = idx;
		planReserveWo = wo;
		return true;
	}

	/**
	 * The informer's checks of AlhambraInformer.reserve for one move: 1 build reserve tile idx at
	 * wo, 0 swap it with the tile at wo, 2 put the tile at wo onto the reserve.
	 */
	private boolean reserveZugMoeglich(int art, int idx, int wo) {
		IntVector reserve = game.getReserve()[KiPl];
		Hashtable<String, AlhambraInformer.Teil> feld = game.getFeld()[KiPl];
		int x = wo>>10, y = wo&1023;
		String s = x+"."+y;
		if (art == 1) {
			return idx >= 0 && idx < reserve.size() && game.einbauTest(KiPl, AlhambraInformer.teile[reserve.elementAt(idx)], x, y, 0);
		}
		if (s.equals("100.100") || feld.get(s) == null) return false;
		if (game.module[4]) {
			IntVector tore = game.stadttoreGebaut[KiPl];
			for (int i = 0; tore != null && i < tore.size(); i++) {
				if (x == (tore.elementAt(i)>>20) && y == ((tore.elementAt(i)>>10)&1023)) return false;
			}
		}
		AlhambraInformer.Teil teil = feld.get(s);
		if (art == 0) {
			if (idx < 0 || idx >= reserve.size()) return false;
			int p = AlhambraInformer.teile[reserve.elementAt(idx)];
			if ((((p>>7)&7) == 2) != (((AlhambraInformer.teile[teil.art]>>7)&7) == 2)) return false;
			boolean weg = false;
			for (int d = 0; d < 4; d++) {
				AlhambraInformer.Teil n = feld.get((x+AlhambraInformer.nachbar[d][0])+"."+(y+AlhambraInformer.nachbar[d][1]));
				if (n != null) {
					if (((p>>d)&1) != n.mauer[AlhambraInformer.kompnachbar[d]]) return false;
					weg = true;
				}
			}
			return weg;
		}
		int nachbarn = 0;
		for (int d = 0; d < 4; d++) {
			if (feld.get((x+AlhambraInformer.nachbar[d][0])+"."+(y+AlhambraInformer.nachbar[d][1])) != null) nachbarn++;
		}
		if (nachbarn == 4) return false;
		// wie AlhambraInformer.reserveTest: kurz herausnehmen und pruefen
		feld.remove(s);
		boolean ok = game.reseveAusbauTest(KiPl, x, y, AlhambraInformer.teile[teil.art]);
		feld.put(s, teil);
		return ok;
	}

	/**
	 * Deep copy.
	 */
	protected int[][] doppelArrayKopieren(int[][] a) {
		int[][] res = new int[a.length][];
		for (int i = 0; i < a.length; i++) res[i] = a[i] == null ? null : a[i].clone();
		return res;
	}

	protected int minimum(int a, int b) {
		return a < b ? a : b;
	}

	protected int maximum(int a, int b) {
		return a > b ? a : b;
	}

	/**
	 * b to the power e (1 for e below 1).
	 */
	protected int potenzFunktion(int b, int e) {
		int res = 1;
		for (int i = 0; i < e; i++) res *= b;
		return res;
	}

	/**
	 * Weight, in ten-thousandths, that the nV tiles still to come split as a/b/c/d among this seat
	 * and the seats after it, each tile going to each of the anzMit players alike.
	 */
	protected int wahrscheinlichkeitBestimmen(int anzMit, int a, int b, int c, int d, int nV) {
		int[] anteil = {a, b, c, d};
		int n = minimum(anzMit, 4);
		int[] teile = new int[n];
		for (int i = 0; i < n; i++) teile[i] = anteil[i];
		return wahrscheinlichkeit(anzMit, teile, nV);
	}

	private int wahrscheinlichkeit(int anzMit, int[] anteil, int nV) {
		double p = 1;
		int rest = nV;
		for (int i = 0; i < anteil.length; i++) {
			// Binomialfaktor (rest ueber anteil[i])
			for (int k = 1; k <= anteil[i]; k++) p = p*(rest-anteil[i]+k)/k;
			rest -= anteil[i];
		}
		if (rest != 0) return 0;
		for (int i = 0; i < nV; i++) p /= anzMit;
		return (int) Math.round(p*10000);
	}

	/**
	 * End-scoring points per entry of counts for colour farbe (ties share the points of their
	 * ranks, as in AlhambraInformer.wertung).
	 */
	protected int[] siegpunkteBestimmen(int[] counts, int farbe) {
		return wertungsPunkte(counts, farbe, 2);
	}

	private int[] wertungsPunkte(int[] anz, int farbe, int w) {
		int n = anz.length;
		int[] res = new int[n];
		int rang = farbe;
		if (game != null && game.wertungskartenArray != null && game.wertungskartenArray[w] != null) rang = game.wertungskartenArray[w][farbe];
		int[] platz = new int[n];
		for (int u = 0; u < n; u++) platz[u] = 1;
		for (int u = 0; u < n-1; u++) {
			for (int v = u+1; v < n; v++) {
				if (anz[u] < anz[v]) platz[u]++;
				else if (anz[u] > anz[v]) platz[v]++;
			}
		}
		for (int k = 0; k <= w; k++) {
			int gleich = 0;
			for (int u = 0; u < n; u++) if (platz[u] == k+1) gleich++;
			if (gleich == 0) continue;
			int p = 0;
			for (int l = 0; l < gleich; l++) if (k+l < 3) p += AlhambraInformer.wertungen[w][rang][k+l];
			for (int u = 0; u < n; u++) if (platz[u] == k+1 && anz[u] > 0) res[u] = p/gleich;
		}
		return res;
	}

	private int[] spalte(int[][] anzahl, int farbe) {
		int anzMit = game.getAnzMitspieler();
		int[] res = new int[anzMit == 2 ? 3 : anzMit];
		for (int i = 0; i < res.length; i++) res[i] = anzahl[i][farbe];
		return res;
	}

	/**
	 * Points spieler gains in the first scoring for colour farbe from vorher to nachher.
	 */
	protected int punktevorteilBerechnen0(int[][] vorher, int[][] nachher, int farbe, int zero, int spieler) {
		return wertungsPunkte(spalte(nachher, farbe), farbe, 0)[spieler]-wertungsPunkte(spalte(vorher, farbe), farbe, 0)[spieler];
	}

	/**
	 * The same for the second scoring.
	 */
	protected int punktevorteilBerechnen1(int[][] vorher, int[][] nachher, int farbe, int zero, int spieler) {
		return wertungsPunkte(spalte(nachher, farbe), farbe, 1)[spieler]-wertungsPunkte(spalte(vorher, farbe), farbe, 1)[spieler];
	}

	/**
	 * Tiles of the colour not yet in any city: the colour's total among tiles 1..54 less all counts
	 * (never below 0).
	 */
	protected int nochVorhandeneZaehlen(int[][] anzahl, int farbe) {
		if (farbe < 0 || farbe > 5) return 0;
		int res = FARB_GESAMT[farbe];
		for (int i = 0; i < anzahl.length; i++) res -= anzahl[i][farbe];
		return maximum(0, res);
	}

	/**
	 * Expected final count of the neutral player in a two-player game: he gets 6 tiles after the
	 * first scoring and a third of the stack after the second, a share nV of all tiles left.
	 */
	protected int erwartungswertDirk(int dirkCount, int farbe, int nV) {
		if (game.getAnzMitspieler() != 2) return dirkCount;
		int wertung = game.getWertung();
		int kommend = 0;
		if (wertung < 0) kommend = 6+maximum(0, WertungenRange[1][0]-6)/3;
		else if (wertung == 0) kommend = WertungenRange[1][0]/3;
		int alle = 0;
		int[][] anzahl = game.getAnzahl();
		for (int f = 0; f < 6; f++) alle += nochVorhandeneZaehlen(anzahl, f);
		if (alle == 0) return dirkCount;
		return dirkCount+minimum(nV, (kommend*nV+alle/2)/alle);
	}

	/**
	 * Victory points the remaining scorings still give out, per player.
	 */
	protected int bestimmeAusstehendeSiegpunkte() {
		int anzMit = game.getAnzMitspieler();
		int reihen = anzMit == 2 ? 3 : anzMit;
		int summe = 0;
		for (int w = maximum(game.getWertung()+1, 0); w <= 2; w++) {
			for (int f = 0; f < 6; f++) {
				for (int k = 0; k <= w && k < reihen; k++) summe += AlhambraInformer.wertungen[w][f][k];
			}
		}
		return summe/maximum(1, anzMit);
	}

	/**
	 * Money of player m per currency 0..3 (values only), each sorted descending; new vectors.
	 */
	protected IntVector[] geldVonMitSpieler(int m) {
		IntVector[] res = new IntVector[4];
		for (int c = 0; c < 4; c++) res[c] = new IntVector();
		IntVector geld = game.getGeld()[m];
		for (int i = 0; i < geld.size(); i++) {
			int g = geld.elementAt(i);
			if (g <= 0 || (g>>10) > 3) continue;
			IntVector v = res[g>>10];
			int j = 0;
			while (j < v.size() && v.elementAt(j) >= (g&1023)) j++;
			v.insertElementAt(g&1023, j);
		}
		return res;
	}

	/**
	 * 0 = the cards cannot pay kosten, 1 = only with overpay, 2 = exactly.
	 */
	protected int bestimmeKaufmoeglichkeit(IntVector geld, int kosten) {
		if (kosten <= 0) return 0;
		IntVector kombi = new IntVector(), unp = new IntVector();
		IntVector anzBest = new IntVector(), anzUnp = new IntVector(), rest = new IntVector();
		anzBest.addFirst(30);
		anzUnp.addFirst(30);
		rest.addFirst(30);
		kombinationGeldkarten(kombi, unp, geld, kosten, 0, 0, anzBest, anzUnp, rest, 0, 0);
		return kombi.size() > 0 ? 2 : unp.size() > 0 ? 1 : 0;
	}

	/**
	 * Collects the ways to pay kosten with the cards of geld (sorted descending; bit s of a mask =
	 * element size-1-s, so the smallest first): kombi gets the exact ones, unpassend the overpaid
	 * ones where no card could be left out. The front elements of anzBest, anzUnpassend and
	 * restBest hold the fewest cards of an exact payment, of the best overpay and its overpay so
	 * far; the best one of each kind is put at the front. idx is the next bit to try, summe,
	 * maske and anz describe the cards chosen so far.
	 */
	protected void kombinationGeldkarten(IntVector kombi, IntVector unpassend, IntVector geld, int kosten, int idx, int summe,
			IntVector anzBest, IntVector anzUnpassend, IntVector restBest, int maske, int anz) {
		int size = geld.size();
		for (int s = idx; s < size && s < 31; s++) {
			int wert = geld.elementAt(size-1-s);
			// gleiche Werte auf derselben Stufe nur einmal
			if (s > idx && wert == geld.elementAt(size-s)) continue;
			int neuSumme = summe+wert;
			int neuMaske = maske|(1<<s);
			if (neuSumme == kosten) {
				if (anz+1 < anzBest.elementAt(0)) {
					anzBest.setElementAt(anz+1, 0);
					kombi.addFirst(neuMaske);
				}
				else kombi.addElement(neuMaske);
			}
			else if (neuSumme > kosten) {
				int rest = neuSumme-kosten;
				if (rest < restBest.elementAt(0) || (rest == restBest.elementAt(0) && anz+1 < anzUnpassend.elementAt(0))) {
					restBest.setElementAt(rest, 0);
					anzUnpassend.setElementAt(anz+1, 0);
					unpassend.addFirst(neuMaske);
				}
				else unpassend.addElement(neuMaske);
				// die folgenden Karten sind nicht kleiner: nur mehr Ueberzahlung
				break;
			}
			else kombinationGeldkarten(kombi, unpassend, geld, kosten, s+1, neuSumme, anzBest, anzUnpassend, restBest, neuMaske, anz+1);
		}
	}

	/**
	 * The payment of kombis that pays least, with fewest cards on a tie: {mask, money paid}.
	 */
	protected int[] chooseBestKombi(IntVector kombis, IntVector geld) {
		int[] res = {0, 0};
		int besteAnz = 0;
		for (int k = 0; k < kombis.size(); k++) {
			int m = kombis.elementAt(k);
			int summe = 0, anz = 0;
			for (int s = 0; s < geld.size() && s < 31; s++) {
				if (((m>>s)&1) == 1) {
					summe += geld.elementAt(geld.size()-1-s);
					anz++;
				}
			}
			if (k == 0 || summe < res[1] || (summe == res[1] && anz < besteAnz)) {
				res[0] = m;
				res[1] = summe;
				besteAnz = anz;
			}
		}
		return res;
	}

	/**
	 * For each opponent, yard slot b and subset kombi of the open money: 1 if those cards let him
	 * buy slot b at all, 2 if they let him pay it exactly (3 for the next seat, who sees the money
	 * first), 0 otherwise. Sets GegnerRelevant (every opponent) and what the opponents can buy now.
	 */
	protected int[][][] gegnerAnalysieren() {
		int anzMit = game.getAnzMitspieler();
		int[][][] res = new int[anzMit][4][16];
		int[] offen = game.getOffenGeld();
		int[] bauhof = game.getBauhof();
		GegnerRelevant = new boolean[6];
		GegnerKannKaufen = new boolean[6][4];
		GegnerKannPassendKaufen = new boolean[6][4];
		GegnerKoennenPassendKaufen = new boolean[4];
		for (int m = 0; m < anzMit; m++) {
			if (m == KiPl) continue;
			GegnerRelevant[m] = true;
			IntVector[] geld = geldVonMitSpieler(m);
			for (int b = 0; b < 4; b++) {
				if (bauhof[b] <= 0) continue;
				int kosten = AlhambraInformer.teile[bauhof[b]]>>10;
				int ohne = bestimmeKaufmoeglichkeit(geld[b], kosten);
				GegnerKannKaufen[m][b] = ohne > 0;
				GegnerKannPassendKaufen[m][b] = ohne > 1;
				if (ohne > 1) GegnerKoennenPassendKaufen[b] = true;
				for (int kombi = 1; kombi < 16; kombi++) {
					IntVector plus = (IntVector) geld[b].clone();
					boolean dabei = false;
					for (int i = 0; i < 4; i++) {
						if (((kombi>>i)&1) == 1 && offen[i] >= 0 && (offen[i]>>10) == b) {
							int j = 0;
							while (j < plus.size() && plus.elementAt(j) >= (offen[i]&1023)) j++;
							plus.insertElementAt(offen[i]&1023, j);
							dabei = true;
						}
					}
					if (!dabei) continue;
					int mit = bestimmeKaufmoeglichkeit(plus, kosten);
					if (mit > ohne) res[m][b][kombi] = mit+(mit == 2 && m == (KiPl+1)%anzMit ? 1 : 0);
				}
			}
		}
		return res;
	}

	/**
	 * Place list of this seat's city (layout in the class comment); fills ArtDerTeileInPossibles
	 * alongside.
	 */
	protected IntVector possiblesRausfinden() {
		Hashtable<String, AlhambraInformer.Teil> feld = game.getFeld()[KiPl];
		IntVector ptp = new IntVector();
		IntVector art = new IntVector();
		HashSet<Integer> gebaut = new HashSet<Integer>();
		Vector<String> orte = new Vector<String>(feld.keySet());
		java.util.Collections.sort(orte);
		for (int i = 0; i < orte.size(); i++) {
			int[] cor = game.stringToCor(orte.elementAt(i));
			gebaut.add(Integer.valueOf((cor[0]<<10)|cor[1]));
		}
		Vector<String> frei = new Vector<String>();
		for (int i = 0; i < orte.size(); i++) {
			AlhambraInformer.Teil t = feld.get(orte.elementAt(i));
			int[] cor = game.stringToCor(orte.elementAt(i));
			ptp.addElement(seitenZustand(feld, cor[0], cor[1])|(cor[0]<<18)|(cor[1]<<8)|(t.art == 0 ? 0x30000000 : 0x20000000));
			int p = AlhambraInformer.teile[t.art];
			art.addElement(t.art > 0 && ((p>>7)&7) == 0 ? ((p>>4)&7)-1 : -1);
			for (int d = 0; d < 4; d++) {
				String n = (cor[0]+AlhambraInformer.nachbar[d][0])+"."+(cor[1]+AlhambraInformer.nachbar[d][1]);
				if (feld.get(n) == null && !frei.contains(n)) frei.addElement(n);
			}
		}
		for (int i = 0; i < frei.size(); i++) {
			int[] cor = game.stringToCor(frei.elementAt(i));
			int seiten = seitenZustand(feld, cor[0], cor[1]);
			int e = seiten|(cor[0]<<18)|(cor[1]<<8);
			if (verboten(seiten, gebaut, cor[0], cor[1])) e |= 1<<28;
			ptp.addElement(e);
			art.addElement(-1);
		}
		ArtDerTeileInPossibles = art;
		return ptp;
	}

	private static int seitenZustand(Hashtable<String, AlhambraInformer.Teil> feld, int x, int y) {
		int res = 0;
		for (int i = 0; i < 4; i++) {
			AlhambraInformer.Teil n = feld.get((x+AlhambraInformer.nachbar[i][0])+"."+(y+AlhambraInformer.nachbar[i][1]));
			if (n != null) res |= (n.mauer[AlhambraInformer.kompnachbar[i]] == 1 ? 2 : 1)<<(2*i);
		}
		return res;
	}

	/**
	 * The gap rules of AlhambraInformer.einbauTest: no tile between two opposite neighbours while
	 * the other two sides stay open, none where two free sides meet at a built corner.
	 */
	private static boolean verboten(int seiten, HashSet<Integer> gebaut, int x, int y) {
		boolean[] belegt = new boolean[4];
		for (int i = 0; i < 4; i++) belegt[i] = ((seiten>>(2*i))&3) != 0;
		for (int i = 0; i < 2; i++) {
			if (!belegt[i] && !belegt[i+2] && belegt[i+1] && belegt[(i+3)%4]) return true;
		}
		for (int i = 0; i < 4; i++) {
			if (!belegt[i] && !belegt[(i+1)%4]
					&& gebaut.contains(Integer.valueOf(((x+AlhambraInformer.eckennachbar[i][0])<<10)|(y+AlhambraInformer.eckennachbar[i][1])))) return true;
		}
		return false;
	}

	/**
	 * Indices of the free places of ptp where a tile with walls karte (bits 0-3) fits: no side
	 * meets a neighbour the other way (wall against open), and one side joins an open neighbour.
	 */
	protected IntVector BestimmePossiblePositions(IntVector ptp, int karte) {
		IntVector res = new IntVector();
		karte &= 0xF;
		for (int i = 0; i < ptp.size(); i++) {
			int e = ptp.elementAt(i);
			if ((e>>28) != 0) continue;
			boolean passt = true, offen = false;
			for (int j = 0; j < 4; j++) {
				int z = (e>>(2*j))&3;
				if (z == 2-((karte>>j)&1)) passt = false;
				if (z == 1) offen = true;
			}
			if (passt && offen) res.addElement(i);
		}
		return res;
	}

	/**
	 * A copy of ptp after building a tile with walls karte at index position: the place is built,
	 * its neighbours learn the facing side (new free places are added) and the gap flags of all
	 * free places are set anew.
	 */
	protected IntVector adjustPossibleTilePlaces(int karte, int position, IntVector ptpAlt) {
		IntVector ptp = (IntVector) ptpAlt.clone();
		int e = ptp.elementAt(position);
		int ort = (e&0xFFFFFFF)>>8;
		ptp.setElementAt((e&0xFFFFFFF)|0x20000000, position);
		int x = ort>>10, y = ort&1023;
		for (int i = 0; i < 4; i++) {
			int nOrt = ((x+AlhambraInformer.nachbar[i][0])<<10)|(y+AlhambraInformer.nachbar[i][1]);
			int zustand = ((karte>>i)&1) == 1 ? 2 : 1;
			int seite = AlhambraInformer.kompnachbar[i];
			int j = ortSuchen(ptp, nOrt);
			if (j < 0) ptp.addElement((nOrt<<8)|(zustand<<(2*seite)));
			else ptp.setElementAt((ptp.elementAt(j)&~(3<<(2*seite)))|(zustand<<(2*seite)), j);
		}
		HashSet<Integer> gebaut = new HashSet<Integer>();
		for (int i = 0; i < ptp.size(); i++) {
			if ((ptp.elementAt(i)>>29) != 0) gebaut.add(Integer.valueOf((ptp.elementAt(i)&0xFFFFFFF)>>8));
		}
		for (int i = 0; i < ptp.size(); i++) {
			int f = ptp.elementAt(i);
			if ((f>>29) != 0) continue;
			int o = (f&0xFFFFFFF)>>8;
			if (verboten(f&0xFF, gebaut, o>>10, o&1023)) ptp.setElementAt(f|(1<<28), i);
			else ptp.setElementAt(f&0xFFFFFFF, i);
		}
		return ptp;
	}

	private static int ortSuchen(IntVector ptp, int ort) {
		for (int i = 0; i < ptp.size(); i++) if (((ptp.elementAt(i)&0xFFFFFFF)>>8) == ort) return i;
		return -1;
	}

	/**
	 * Wall points of a place list: the size of the largest group of joined outer wall pieces (a
	 * piece lies between a built tile and a free place whose side shows a wall).
	 */
	protected int wertPtpFinal(IntVector ptp) {
		IntVector mauern = new IntVector();
		for (int k = 0; k < ptp.size(); k++) {
			int e = ptp.elementAt(k);
			if ((e>>29) != 0) continue;
			int ort = (e&0xFFFFFFF)>>8;
			for (int j = 0; j < 4; j++) {
				if (((e>>(2*j))&3) != 2) continue;
				int tx = (ort>>10)+AlhambraInformer.nachbar[j][0], ty = (ort&1023)+AlhambraInformer.nachbar[j][1];
				int i = AlhambraInformer.kompnachbar[j];
				mauern.addElement(((tx+(i == 2 ? 1 : 0))<<10)+ty+(i == 1 ? 1 : 0)+((i%2)<<20));
			}
		}
		int n = mauern.size();
		int[] gruppe = new int[n];
		for (int i = 0; i < n; i++) gruppe[i] = i;
		for (int i = 0; i < n; i++) {
			for (int j = i+1; j < n; j++) {
				if (game.isNachbarMauer(mauern.elementAt(i), mauern.elementAt(j)) > -1 || game.isNachbarMauer(mauern.elementAt(j), mauern.elementAt(i)) > -1) {
					int a = wurzel(gruppe, i), b = wurzel(gruppe, j);
					if (a != b) gruppe[a] = b;
				}
			}
		}
		int[] groesse = new int[n];
		int max = 0;
		for (int i = 0; i < n; i++) {
			int w = wurzel(gruppe, i);
			groesse[w]++;
			if (groesse[w] > max) max = groesse[w];
		}
		return max;
	}

	private static int wurzel(int[] gruppe, int i) {
		while (gruppe[i] != i) {
			gruppe[i] = gruppe[gruppe[i]];
			i = gruppe[i];
		}
		return i;
	}

	/**
	 * {best index in ptp for a tile with walls karte, its value}, or {-1, 0}: topology after it
	 * plus the wall points it adds.
	 */
	protected IntVector bestesFeld_schwer(IntVector ptp, int karte, boolean[] bauhofVerbaut) {
		IntVector pos = BestimmePossiblePositions(ptp, karte);
		int mauer = wertPtpFinal(ptp);
		int beste = -1, besterWert = 0;
		for (int j = 0; j < pos.size(); j++) {
			IntVector neu = adjustPossibleTilePlaces(karte&0xF, pos.elementAt(j), (IntVector) ptp.clone());
			int w = BewerteTopologischeSituation(neu, bauhofVerbaut)*FaktorTopologie+(wertPtpFinal(neu)-mauer)*FaktorSiegpunkte;
			if (beste < 0 || w > besterWert) {
				beste = pos.elementAt(j);
				besterWert = w;
			}
		}
		IntVector res = new IntVector();
		res.addElement(beste);
		res.addElement(besterWert);
		return res;
	}

	/**
	 * The four yard tiles, then up to 20 tiles of the stack, rated by the value of their colour.
	 */
	protected IntVector[] BewerteKarten() {
		IntVector[] res = new IntVector[]{new IntVector(), new IntVector()};
		int[] bauhof = game.getBauhof();
		for (int i = 0; i < 4; i++) {
			res[0].addElement(bauhof[i] > 0 ? bauhof[i] : 0);
			res[1].addElement(maximum(0, KartenWertBauhof[1<<i]));
		}
		IntVector stapel = game.getKartenStapel();
		for (int i = 0; i < minimum(stapel.size(), 20); i++) {
			res[0].addElement(stapel.elementAt(i));
			res[1].addElement(farbWert(stapel.elementAt(i)));
		}
		return res;
	}

	/**
	 * As BewerteKarten, the stack tiles weighted less the later they come.
	 */
	protected IntVector[] BewerteKarten_2() {
		IntVector[] res = BewerteKarten();
		for (int i = 4; i < res[1].size(); i++) res[1].setElementAt(res[1].elementAt(i)*(24-i)/20, i);
		return res;
	}

	/**
	 * [currency][value]: what a money card is worth, more if it makes the yard slot of its
	 * currency payable exactly.
	 */
	protected int[][] bestimmeGeldWert(IntVector[] geld) {
		int[][] res = new int[4][10];
		int[] bauhof = game.getBauhof();
		for (int c = 0; c < 4; c++) {
			int kosten = bauhof[c] > 0 ? AlhambraInformer.teile[bauhof[c]]>>10 : 0;
			int vorher = bestimmeKaufmoeglichkeit(geld[c], kosten);
			for (int v = 1; v < 10; v++) {
				res[c][v] = v*GeldWertFarben[c];
				IntVector plus = (IntVector) geld[c].clone();
				plus.addFirst(v);
				if (vorher < 2 && bestimmeKaufmoeglichkeit(plus, kosten) == 2) res[c][v] += maximum(0, KartenWertBauhof[1<<c])/2;
			}
		}
		return res;
	}

	/**
	 * Finds the best move: building one reserve tile first (then buying only exactly paid tiles)
	 * or not, and the buys and places of findAllSpielzug_3. Returns {value, reserve index or -1,
	 * place index of the reserve tile or -1}; the plan is left in WO, REIHENFOLGE, PTP_iteration
	 * and ReserveEinbau*.
	 */
	protected int[] findSpielzug(IntVector ptp, IntVector Kauf, IntVector maxWert, int[] reihenfolge, int[] wo, int iter, boolean[] bauhofVerbaut, int geldWert) {
		int[] res = {0, -1, -1};
		int[] besteReihenfolge = reihenfolge.clone();
		int[] besteWo = wo.clone();
		IntVector bestePtp = (IntVector) ptp.clone();
		ReserveEinbau = -1;
		maxWert.addFirst(0);
		REIHENFOLGE = null;
		int wert = findAllSpielzug_3(ptp, (IntVector) Kauf.clone(), maxWert, reihenfolge.clone(), wo.clone(), iter, bauhofVerbaut, 0);
		if (REIHENFOLGE != null && wert > 0) {
			res[0] = wert;
			besteReihenfolge = REIHENFOLGE.clone();
			besteWo = WO.clone();
			bestePtp = (IntVector) PTP_iteration.clone();
		}
		IntVector passendKauf = new IntVector();
		for (int i = 0; i < Kauf.size(); i++) if (kaufPassend[Kauf.elementAt(i)]) passendKauf.addElement(Kauf.elementAt(i));
		int wertMauer = wertPtpFinal(ptp);
		int faktor = 2-game.getWertung();
		IntVector reserve = game.getReserve()[KiPl];
		for (int r = 0; r < reserve.size(); r++) {
			int karte = AlhambraInformer.teile[reserve.elementAt(r)]&0xF;
			IntVector pos = BestimmePossiblePositions(ptp, karte);
			for (int j = 0; j < pos.size(); j++) {
				IntVector ptpR = adjustPossibleTilePlaces(karte, pos.elementAt(j), (IntVector) ptp.clone());
				int grund = (wertPtpFinal(ptpR)-wertMauer)*faktor*FaktorSiegpunkte+farbWert(reserve.elementAt(r));
				maxWert.addFirst(0);
				REIHENFOLGE = null;
				int kaufWert = findAllSpielzug_3(ptpR, (IntVector) passendKauf.clone(), maxWert, reihenfolge.clone(), wo.clone(), iter, bauhofVerbaut, 0);
				boolean gekauft = REIHENFOLGE != null && kaufWert > 0;
				int gesamt = grund+(gekauft ? kaufWert : 0);
				if (gesamt > res[0]) {
					res[0] = gesamt;
					res[1] = r;
					res[2] = pos.elementAt(j);
					ReserveEinbau = 1;
					ReserveEinbauWo = (ptp.elementAt(pos.elementAt(j))&0xFFFFFFF)>>8;
					ReserveEinbauAuswahl = r;
					besteReihenfolge = gekauft ? REIHENFOLGE.clone() : reihenfolge.clone();
					besteWo = gekauft ? WO.clone() : wo.clone();
					bestePtp = gekauft ? (IntVector) PTP_iteration.clone() : ptpR;
				}
			}
		}
		REIHENFOLGE = besteReihenfolge;
		WO = besteWo;
		PTP_iteration = bestePtp;
		return res;
	}

	/**
	 * Sets GeldWertFarben, FaktorGeld and FaktorGeld_fix from the points still to come.
	 */
	protected void bewerteGeld()
	{
		int i = WertungenRange[0][0];
		
		int ausstehend = bestimmeAusstehendeSiegpunkte();
		// Example: ausstehend = 87 gives 8. From ausstehend = 150 on it is capped at 15, and below
		// 10 it gives 0, which is raised to 1 below.
		FaktorGeld_fix = minimum(ausstehend/10,15);
		
		int stapelsize = game.Stapelsize;
		int wertung = game.getWertung();
			
		
		
		FaktorGeld = maximum(1,FaktorGeld_fix);
		
		// More than 25 own money cards drops the factor to 1.
		if (game.getGeld()[KiPl].size()>25)
		{
			FaktorGeld = 1;
		}
		// Every colour gets the same weight here.
		for (int farbe = 0; farbe<4; farbe++)
		{
			GeldWertFarben[farbe] = FaktorGeld;
		}

	}

	/**
	 * Like AlhambraKIPlayerMedium.chooseGeld_alt, but the purchase bonus comes from mehrwertBestimmenGeld and the
	 * opponent term always applies.
	 */
	protected IntVector chooseGeld_2(IntVector[] geld)
	{
		KannWertungAusloesen = false;
		GeldKartenBisWertung = 0;
		int i;
		// Counts the money cards before the first -1 in the money stack, at most 100, and only
		// while getWertung() is below 1.
		if (game.getWertung()<1)
		for (i = 0; i<100; i++)
		{
			if (game.getGeldStapel().elementAt(i) != -1)
			{
				GeldKartenBisWertung++;
			}
			else break;
		}
		
		
		int[][][] gegnerWertGeld = gegnerAnalysieren();
		
		int[] auswahl_akt = new int[4];
		
		int[] geldFarben = new int[4];
		for (i = 0; i<4; i++)
		{
			if (game.getOffenGeld()[i]>-1) geldFarben[game.getOffenGeld()[i]>>10] = 1;
		}
		IntVector kombiKarten2  = new IntVector();
		IntVector unpassendKarten2  = new IntVector();
		IntVector anzahlBest2  = new IntVector();
		IntVector anzUnpassend2  = new IntVector();
		IntVector restBest2  = new IntVector();
		
		int[] bauhof = game.getBauhof();
		
		int[] offenGeld = game.getOffenGeld();
		
		if (Endspiel)
		{
			int stapelSize = game.getKartenStapel().size();
			
		}
		
		

		int kombi;
		int[] wertKombis = new int[16];

		ObjArr.get2Int(16, 2);
		
		int[] mehrwert = new int[16];
		
		for (kombi = 1; kombi<16; kombi++)
		{
			int anzahl = 0;
			int malusDoppelte = 0;
			int summe = 0;
			int summeAdj = 0;
			for (i = 0; i<4; i++)
			{
				if (((kombi>>i)&1) == 1 && offenGeld[i]>-1)
				{
					summe += offenGeld[i]&1023;
					summeAdj += (offenGeld[i]&1023)*GeldWertFarben[offenGeld[i]>>10];
					auswahl_akt[i] = (offenGeld[i]>>10);
					anzahl++;

					if (TestBoolean11) 
					{
						for (int g = 0; g<geld[auswahl_akt[i]].size(); g++)
						{
							if (geld[auswahl_akt[i]].elementAt(g) == (offenGeld[i]&1023)) malusDoppelte += MalusDoppelte*GeldWertFarben[auswahl_akt[i]];
						}
					}
				}
				else auswahl_akt[i] = -1;
			}

			if (summe<6 || anzahl<2)
			{
				
				mehrwert[kombi] = mehrwertBestimmenGeld(geld, kombi, auswahl_akt);
			
				wertKombis[kombi] += mehrwert[kombi];
				
				wertKombis[kombi] += summeAdj;
				
				int anzahlGeldKarten = 0;
				
				for (i = 0; i<4; i++)
				{
					if (auswahl_akt[i]>-1)
					{
						anzahlGeldKarten++;
		
						wertKombis[kombi] += a_WertZusatzkarte*FaktorGeld;
						
					}
				}
				// A combination taking at least that many cards gets 1000 extra so that it wins.
				if (anzahlGeldKarten>=GeldKartenBisWertung && game.getWertung()<1)
				{
					wertKombis[kombi] += 1000;
					KannWertungAusloesen = true; 
				}
			}

			{	
				int anz = game.getAnzMitspieler();
				for (int m = 0; m<anz; m++)
				{
					for (int farbIdx = 0; farbIdx<4; farbIdx++)
					{
						if (gegnerWertGeld[m][farbIdx][kombi]>1) wertKombis[kombi] += KonstanteGeld_passendFuerGegner*FaktorGeld;
					}
				}
			}
			wertKombis[kombi] -= FaktorGeld*malusDoppelte;
		}
		
		int max = 0;
		int kMax = -1;
		IntVector res = new IntVector();
	
		for (kombi = 1; kombi<16; kombi++)
		{
			if (wertKombis[kombi]>max)
			{
				max = wertKombis[kombi];
				kMax = kombi;
			}
		}
		
		// If kMax stays -1, every bit tests as set and all four slots are added.
		for (i = 0; i<4; i++)
		{
			if (((kMax>>i)&1) == 1)
			{
				res.addElement(i);
			}
		}
		
		if (KannWertungAusloesen)
		{
			// The 1000 is taken back off the reported score whenever any combination set the flag.
			max -= 1000;
		}
		
		res.addFirst(max);
		return res;
	}

	/**
	 * Sums, over the colours, how much the picked cards improve paying for the Bauhof slot of the
	 * same colour.
	 */
	private int mehrwertBestimmenGeld(IntVector[] geld, int kombi, int[] auswahl_akt)
	{
		int mehrwert = 0;
	
		int[] kostenBauhof = new int[4];
		for (int i =0; i<4; i++)
		{
			kostenBauhof[i] = AlhambraInformer.teile[game.getBauhof()[i]]>>10;
		}
		
		int[] offenGeld = game.getOffenGeld();
	
		for (int f = 0; f<4; f++)
		{
			IntVector geld_plus = (IntVector) geld[f].clone();
			for (int i = 0; i<4; i++)
			{
				if (auswahl_akt[i] == f)
				{
					for (int wo = 0; wo<=geld_plus.size(); wo++)
					{
						if (wo == geld_plus.size() || geld_plus.elementAt(wo)<(offenGeld[i]&1023))
						{
							geld_plus.insertElementAt(offenGeld[i]&1023, wo);
							break;
						}
					}
				}
			}
			int wert = 0;
			int ohneNeu = (bewerteKaufmoeglichkeit(geld[f], kostenBauhof[f]));
			int mitNeu =  (bewerteKaufmoeglichkeit(geld_plus, kostenBauhof[f]));
			
			// -1 means no payment is possible. A newly possible payment is worth the tile value
			// minus the new cost. An already possible, worthwhile one is worth the weighted
			// saving. ohneNeu of 0 adds nothing.
			if (mitNeu<0) wert = 0;
			else if (ohneNeu<0 &&               KartenWertBauhof[1<<f] > GeldWertFarben[f]*(mitNeu)) wert = KartenWertBauhof[1<<f]-GeldWertFarben[f]*(mitNeu);
			else if (ohneNeu>0 &&               KartenWertBauhof[1<<f] > GeldWertFarben[f]*(ohneNeu)) wert = GeldWertFarben[f]*(ohneNeu)-GeldWertFarben[f]*(mitNeu)+0;
			else if (ohneNeu>0 && KartenWertBauhof[1<<f] <= GeldWertFarben[f]*(mitNeu) && KartenWertBauhof[1<<f] > GeldWertFarben[f]*(ohneNeu)) wert = KartenWertBauhof[1<<f]-GeldWertFarben[f]*(mitNeu);
			
			int offen = offenGeld[f]&1023;
			mehrwert += wert+0;
		}
		
		
		return mehrwert;
	}

    /**
     * Returns element 1 of chooseBestKombi for the best matching payment, that value plus 7 for an
     * unmatched one, or -1 if neither exists.
     */
    private int bewerteKaufmoeglichkeit(IntVector geld, int kosten) 
	{

		IntVector kombiKarten2  = new IntVector();
		IntVector unpassendKarten2  = new IntVector();
		IntVector anzahlBest2  = new IntVector();
		IntVector anzUnpassend2  = new IntVector();
		IntVector restBest2  = new IntVector();
		anzahlBest2.addFirst(30);
		anzUnpassend2.addFirst(30);
		restBest2.addFirst(30);
		
		try {
			kombiKarten2.removeAllElements();
			unpassendKarten2.removeAllElements();
			kombinationGeldkarten(kombiKarten2, unpassendKarten2, geld, kosten, 0,0, anzahlBest2, anzUnpassend2, restBest2,0,0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return	(kombiKarten2.size()>0)? chooseBestKombi(kombiKarten2,geld)[1] : (unpassendKarten2.size()>0)? chooseBestKombi(unpassendKarten2,geld)[1]+7 : -1 ;
	}

	/**
	 * Estimates what the next player, (KiPl+1) mod players, gains if they can buy after the
	 * purchases in rEIHENFOLGE2. Bought slots are refilled from the tile stack in order, and
	 * countNeu tracks the next stack tile.
	 */
	protected int wertungHerbeiFuehren(int[] rEIHENFOLGE2)
	{
		boolean changeHappened = false;
		int[][] anzahl = doppelArrayKopieren(game.getAnzahl().clone());
		int[][] anzahlNachher = doppelArrayKopieren(game.getAnzahl().clone());
		int countNeu = 0;
		int kauf = 0;
		int gewinnGegner = 0;
		for (int i = 0; i<4; i++)
		{			
			if (rEIHENFOLGE2[i]>-1)
			{
				int farbe = (AlhambraInformer.teile[game.getBauhof()[i]]>>4)&7;
				anzahl[KiPl][farbe-1]++; 
				anzahlNachher[KiPl][farbe-1]++; 

				IntVector[] geld = geldVonMitSpieler((KiPl+1)%game.getAnzMitspieler());
				
				// A result of 2 is treated as a purchase.
				int kaufNeu = bestimmeKaufmoeglichkeit(geld[i], (AlhambraInformer.teile[game.getKartenStapel().elementAt(countNeu)]>>10));
				farbe = (AlhambraInformer.teile[game.getKartenStapel().elementAt(countNeu)]>>4)&7;
				if (kaufNeu == 2)
				{
					anzahlNachher[(KiPl+1)%game.getAnzMitspieler()][farbe-1]++; 
					changeHappened = true;
					countNeu++;
				}
			}
			else
			{
				int farbe = (AlhambraInformer.teile[game.getBauhof()[i]]>>4)&7;

				IntVector[] geld = geldVonMitSpieler((KiPl+1)%game.getAnzMitspieler());
				kauf = bestimmeKaufmoeglichkeit(geld[i], (AlhambraInformer.teile[game.getBauhof()[i]]>>10));
				if (kauf == 2)
				{
					int gegnerIndex = (KiPl+1)%game.getAnzMitspieler();
					anzahlNachher[(KiPl+1)%game.getAnzMitspieler()][farbe-1]++; 
					changeHappened = true;
					countNeu++;
				}
			}
		}
		
		
		if (game.getWertung() == -1  && changeHappened)
		{
			gewinnGegner = bewerteKaufFuerWertung0(anzahl, anzahlNachher, new int[4], new int[4], (KiPl+1)%game.getAnzMitspieler());
			// Before the first Wertung, 30 is subtracted per bought card.
			gewinnGegner-=countNeu*30;
		}
		
		if (game.getWertung() == 0  && changeHappened)
		{
			gewinnGegner = bewerteKaufFuerWertung1(anzahl, anzahlNachher, new int[4], new int[4], (KiPl+1)%game.getAnzMitspieler());
		}
		
		return gewinnGegner;
	}

	/**
	 * Value for each of the 16 subsets of Bauhof slots, where bit k is slot k and 0 means buy
	 * nothing.
	 */
	protected int[] bauhofKartenbewerten_2()
	{
    	int kartenBisWertung = 0;
    	int wertung = game.getWertung();
    	
    	boolean kurzVorWertung = false;
		{
			int i;
			if (game.getWertung()<1)
			{
				for (i = 0; i<100; i++)
				{
					if (game.getGeldStapel().elementAt(i) != -1)
					{
						kartenBisWertung++;
					}
					else break;
				}
				// Fewer than 5 money cards left before the first -1 gives full weight; otherwise
				// the Wertung term is halved.
				if (kartenBisWertung<5)
				{
					kurzVorWertung = true;
				}
			}
		}
    	

    	int[] kartenKombiWerte = new int[16];
    	int[][] anzahl = game.getAnzahl();
    	
    	
    	int[] farbeBauhof = new int[4];
    	{
    		int i;
    		for (i = 0; i<4; i++)
    		{
    			farbeBauhof[i] = ((AlhambraInformer.teile[game.getBauhof()[i]]>>4)&63)-1;
    		}
    	}
    		
    	
    	for (int i = 0; i<16; i++)
		{
	    	// A fresh copy for each subset, with only this player's counts raised.
	    	int[][] anzahlNachher = doppelArrayKopieren(anzahl);
	    	
	    	int[] farbeBauhofAdjusted = farbeBauhof.clone();
			for (int k = 0; k<4; k++)
			{
				if (((i>>k)&1) == 1)
				{
					anzahlNachher[KiPl][farbeBauhof[k]]++;
					farbeBauhofAdjusted[k] = -1;
				}
			}
			
			if (wertung<0)
			{
				if (kurzVorWertung) kartenKombiWerte[i] +=bewerteKaufFuerWertung0(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, KiPl);
				else kartenKombiWerte[i] +=bewerteKaufFuerWertung0(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, KiPl)/2;
			}
			if (wertung == 0)
			{
				if (kurzVorWertung) kartenKombiWerte[i] +=bewerteKaufFuerWertung1(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, KiPl);
				else kartenKombiWerte[i] +=bewerteKaufFuerWertung1(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, KiPl)/2;
			}
			
			kartenKombiWerte[i] += bewerteKaufFuerEndWertung(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted);
		}
		
		return kartenKombiWerte;
	}

    /**
     * Adjusts KartenWertBauhof[kombi] for every allowed subset by whether opponents can buy the
     * tiles that come up next (Karten entries from 4 on).
     */
    protected void vorUeberlegungen(IntVector passendKauf, IntVector unpassendKauf)
			{
			    	
				boolean[] passend = new boolean[4];
				boolean[] unpassend = new boolean[4];
				int i;
				for (i = 0; i<4; i++)
				{
					// Only the first four entries of each list are read.
					if (passendKauf.size()>i) passend[passendKauf.elementAt(i)] = true;
					if (unpassendKauf.size()>i) unpassend[unpassendKauf.elementAt(i)] = true;
				}
				
				for (int kombi = 1; kombi<16; kombi++)
				{
					int[] auswahl_akt = new int[4];
					boolean einmalUnpassend = false;
					boolean kombiMoeglich = true;
					for (i = 0; i<4; i++)
					{
						if (((kombi>>i)&1) == 1)
						{	
							// einmalUnpassend is tested before it is set, so an unmatched slot is
							// allowed only as the highest selected slot. Example: slot 0 passend
							// with slot 1 unpassend (kombi 3) is allowed, but slot 0 unpassend
							// with slot 1 passend is not. Every selected slot must also be buyable
							// at all.
							if (einmalUnpassend || !(unpassend[i] || passend[i])) kombiMoeglich = false;
							if (unpassend[i]) einmalUnpassend = true;
							auswahl_akt[i] = 1;
						}
					}
					if (kombiMoeglich)
					{
						int zaehler = 0;
						for (i = 0; i<4; i++)
						{
							if (auswahl_akt[i] == 1)
							{
								if (Karten[1].size()>zaehler+4 && Karten[1].elementAt(zaehler+4)>0)
								{
									int farbe = i;
									int kosten = AlhambraInformer.teile[Karten[0].elementAt(zaehler+4)]>>10;
									boolean gegnerKannKaufen = false;
									boolean gegnerKannPassendKaufen = false;
									for (int m = 0; m<game.getAnzMitspieler(); m++)
									{
										if (m != KiPl)
										{
											IntVector[] geld = geldVonMitSpieler(m);
											if (bestimmeKaufmoeglichkeit(geld[farbe], kosten)>0) gegnerKannKaufen = true;
											if (bestimmeKaufmoeglichkeit(geld[farbe], kosten)>1) gegnerKannPassendKaufen = true;
										}
									}
									IntVector[] geld = geldVonMitSpieler(KiPl);
									int size = geld[farbe].size();
									for (int j = 0; j<size; j++)
									{
										if (((BezahlKombis[i][0]>>j)&1) == 1) 
										{
											// Removals run from the back, because index size-1-j
											// falls as j rises, so an earlier removal never shifts
											// a later target. Bit j of BezahlKombis[i][0] names
											// the j-th card counted from the end.
											geld[farbe].removeElementAt(size-1-j); 
										}
									}

									int kaufMoeglichkeit = bestimmeKaufmoeglichkeit(geld[farbe], kosten);
									
									if (!gegnerKannKaufen && kaufMoeglichkeit>0)
									{
										if (kaufMoeglichkeit == 1) KartenWertBauhof[kombi] += Karten[1].elementAt(zaehler+4)/6;
										if (kaufMoeglichkeit == 2) KartenWertBauhof[kombi] += Karten[1].elementAt(zaehler+4)/2;
									}
									if (gegnerKannKaufen)
									{
										// A weight above 180 loses an extra eighth.
										if (Karten[1].elementAt(zaehler+4)>180) KartenWertBauhof[kombi] -= Karten[1].elementAt(zaehler+4)/8;
										if (gegnerKannPassendKaufen) KartenWertBauhof[kombi] -= Karten[1].elementAt(zaehler+4)/3;
									}
								
								}
								zaehler++;
								// For a zero-weight next tile, the value is the difference between
								// average opponent money and own money after paying.
								if (Karten[1].size()>zaehler+4 && Karten[1].elementAt(zaehler+4)==0 && KartenWertBauhof[i]>0)
	                            {
		                                int farbe = i;
		                                int kostenKarte = AlhambraInformer.teile[Karten[0].elementAt(zaehler+4)]>>10;
		                                int summeGegnerGeld = 0;
		                                int anz = 0;
		                                for (int m = 0; m<game.getAnzMitspieler(); m++)
		                                {
		                                	if (m != KiPl && GegnerRelevant[m])
		                                	{
		                                		IntVector[] geld = geldVonMitSpieler(m);

			                            		for (int j = 0; j<geld[farbe].size(); j++)
			                            		{
			                                		summeGegnerGeld += geld[farbe].elementAt(j);
			                                	}
			                                	anz++;
			                                }
		                                }
		                                // Averages over relevant opponents; with none, the sum
		                                // stays 0.
		                                if (anz>0) summeGegnerGeld /= anz;
		                                
	                            		int summeIch = 0;
	                            		IntVector[] geld = geldVonMitSpieler(KiPl);
	    								int size = geld[farbe].size();
	    								int j;
	    								for (j = 0; j<size; j++)
	    								{
	    									if (((BezahlKombis[i][0]>>j)&1) == 1) 
	    									{
	    										// Same back-to-front removal as above, so each bit
	    										// still names the card it was meant for.
	    										geld[farbe].removeElementAt(size-1-j); 
	    									}
	    								}
	    								for (j = 0; j<geld[farbe].size(); j++)
	    								{
	    									summeIch += geld[farbe].elementAt(j);
	    								}
		                                
		                                KartenWertBauhof[kombi] += (summeGegnerGeld-summeIch)*FaktorGeld;
	                            }
							}
						}
						if (game.getWertung() == -1);
						if (game.getWertung() == 0);
					}
				} 	    	
			}

	protected int unpassendMalusBestimmen(int bauhofstelle, int [] reihenfolge)
	{
		boolean einEinbauMoeglichGemacht = false;
		for (int i = 0; i < 4; i++){
			if (reihenfolge[i]>-1){
				IntVector testPossiblePosition = BestimmePossiblePositions(this.possibleTilePlaces, AlhambraInformer.teile[this.game.getBauhof()[i]]);
				if (testPossiblePosition.size()==0){
					einEinbauMoeglichGemacht = true;
				}
			}
		}
		int wert_akt = 0;
		int wertung = this.game.getWertung();
		int kartenStapelSize = this.game.getKartenStapel().size();
		boolean kannWegGekauftWerden = false;
		boolean wirdWahrschWegGekauft = false;
		for (int m = 0; m < this.game.getAnzMitspieler(); m++){
			kannWegGekauftWerden |= GegnerKannKaufen[m][bauhofstelle];
			wirdWahrschWegGekauft |= GegnerKannPassendKaufen[m][bauhofstelle];
		}
		// Writes both thresholds as a side effect; 3 when some planned card has no place, 10
		// otherwise.
		NichtUnpassendKaufenWennGegnerNichtKaufenKann = 10;
		if (einEinbauMoeglichGemacht){
			NichtUnpassendKaufenWennGegnerNichtKaufenKann = 3;
		}
		NichtUnpassendKaufenWennGegnerNichtPassendKaufenKann = 1;
		if (!kannWegGekauftWerden){
			if (wertung==-1 && kartenStapelSize-WertungenRange[0][0]>1){
				wert_akt -= NichtUnpassendKaufenWennGegnerNichtKaufenKann*FaktorSiegpunkte;
			}
			else if (wertung==0 && kartenStapelSize-WertungenRange[1][0]>1){
				wert_akt -= NichtUnpassendKaufenWennGegnerNichtKaufenKann*FaktorSiegpunkte;
			}
			else if (wertung==1 && this.game.getKartenStapel().size()>4){
				wert_akt -= NichtUnpassendKaufenWennGegnerNichtKaufenKann*FaktorSiegpunkte;
			}
		}
		if (!wirdWahrschWegGekauft){
			if (wertung==-1 && kartenStapelSize-WertungenRange[0][0]>1){
				wert_akt -= NichtUnpassendKaufenWennGegnerNichtPassendKaufenKann*FaktorSiegpunkte;
			}
			else if (wertung==0 && kartenStapelSize-WertungenRange[1][0]>1){
				wert_akt -= NichtUnpassendKaufenWennGegnerNichtPassendKaufenKann*FaktorSiegpunkte;
			}
			else if (wertung==1 && this.game.getKartenStapel().size()>10){
				wert_akt -= NichtUnpassendKaufenWennGegnerNichtPassendKaufenKann*FaktorSiegpunkte;
			}
		}
		else{
			wert_akt += NichtUnpassendKaufenWennGegnerNichtPassendKaufenKann*FaktorSiegpunkte;
		}
		return wert_akt;
	}

	protected int bewerteKaufFuerWertung1(int anzahl[][], int[][] anzahlNachher, int farbeBauhof[], int farbeBauhofAdjusted[], int KiPl)
	{
		int anzM = game.getAnzMitspieler();
		int anzahlIter [][] = doppelArrayKopieren(anzahl);
		int anzahlIterNachher [][] = doppelArrayKopieren(anzahl);
		int anzahlIterAlt[][] = doppelArrayKopieren(anzahl);
		int anzahlIterNeu [][] = doppelArrayKopieren(anzahl);
		int punkteVorteil = 0;
		int farbenToComeBauhof [] = new int [6]; 
		for (int i = 0; i < 4; i++)
		{
			farbenToComeBauhof[farbeBauhof[i]]++;
		}
		for (int farbe = 0; farbe < 6; farbe++)
		{
			if (anzahl[KiPl][farbe] != anzahlNachher[KiPl][farbe])
			{
				int diff = anzahlNachher[KiPl][farbe]-anzahl[KiPl][farbe];
				farbenToComeBauhof[farbe] -=diff;
				for (int d = 0 ;d<diff ;d++)
				{
					anzahlIterNachher[KiPl][farbe]++;

					if ((FarbenToCome[farbe][1]+farbenToComeBauhof[farbe])<10){
						punkteVorteil += punktevorteilBerechnen1(anzahlIter, anzahlIterNachher, farbe, 0, KiPl)*FaktorSiegpunkte;
					}else{
						if ((FarbenToCome[farbe][1]+farbenToComeBauhof[farbe])<20){
							int anzahlIterTest[][] = doppelArrayKopieren(anzahlIter);
							int anzahlIterNachherTest[][] = doppelArrayKopieren(anzahlIterNachher);
							for (int m=0;m<anzM;m++){
								if (m!=KiPl){anzahlIterTest[m][farbe]++;anzahlIterNachherTest[m][farbe]++;}
							}
							punkteVorteil += (punktevorteilBerechnen1(anzahlIter, anzahlIterNachher, farbe, 0, KiPl)+
									punktevorteilBerechnen1(anzahlIterTest, anzahlIterNachherTest, farbe, 0, KiPl))*
									FaktorSiegpunkte/2;
						}
						else{
							punkteVorteil += punktevorteilBerechnen1(anzahlIter, anzahlIterNachher, farbe, 0, KiPl)*FaktorSiegpunkte/2;
						}
					}
					anzahlIter[KiPl][farbe]++;
				}	
			}
		}				 
		return punkteVorteil;
	}

	/**
	 * Rates how many legal positions remain for the tiles to come. The stderr lines bracket its
	 * output.
	 */
	protected int BewerteTopologischeSituation(IntVector posTilePlaces, boolean[] bauhofVerbaut)
	{
		
    	int wert = 0;
    	System.err.println("-@autoreleasepool {");

		IntVector[] Karten = BewerteKarten();
    	if (TestBoolean18) Karten = BewerteKarten_2();
		
		int i;
		int start = 4;
		
		if (TestBoolean21) start = 0;
		
		// Starting at 4 skips the Bauhof tiles unless TestBoolean21 is set; Bauhof entries already
		// bought are skipped.
		for (i = start; i<Karten[0].size(); i++)
    	{
    		if (i>3 || !bauhofVerbaut[i])
    		{
    			int mauerstuecke = (AlhambraInformer.teile[Karten[0].elementAt(i)]&0xf);
                IntVector possiblePosition = BestimmePossiblePositions(posTilePlaces,AlhambraInformer.teile[Karten[0].elementAt(i)]);

                // Position counts below 15 index fakeLogarithmus1 directly; 15 or more use index
                // 14.
                if (possiblePosition.size()<15)
                {
                    if (TestBoolean6) 
                    {
                    	if (TestBoolean17) 
                    	{
                    		wert += fakeLogarithmus1[possiblePosition.size()]*Karten[1].elementAt(i);
                    		if (i<4 && TestBoolean21 && possiblePosition.size()>0) wert += Karten[1].elementAt(i)*100*KonstanteBTS_KartenBauhof;
                    	}
                    	else 
                    	{
                    		wert += fakeLogarithmus1[possiblePosition.size()];
                    	}
                    }
                    else wert += possiblePosition.size()*100;
                }
                else
                {
                	wert += (fakeLogarithmus1[14]*Karten[1].elementAt(i)); 
                }
    		}
    	}
    	
    	int mittelwert;

        if (TestBoolean17)
        {
        	mittelwert = 0;
        	for (i = 0; i<Karten[1].size(); i++)
        	{
        		if (i<4)
        		{
        			if (!bauhofVerbaut[i]) mittelwert += Karten[1].elementAt(i)*KonstanteBTS_KartenBauhof;
        		}
        		else mittelwert += Karten[1].elementAt(i);
        	}
        	// Weighted average rounded to nearest: wert 250 with mittelwert 100 gives 3. All
        	// weights 0 give 100.
        	if (mittelwert == 0) wert = 100;
        	else wert = (mittelwert/2 +wert)/mittelwert;
        }
    	if (wert<10 && TestBoolean20) 
		{
    		
		}
    	if (wert<20 && TestBoolean20) 
    	{
    		
    	}
		System.err.println("-}");
    	return wert;
	}

	/**
	 * Depth-first search that buys the slots in Kauf in every order and places each tile at every
	 * legal position. maxWert.elementAt(0) is the running best shared by the whole recursion; each
	 * improvement also stores WO, REIHENFOLGE and PTP_iteration. A tile that fits nowhere counts
	 * with its reserve or neutral-player value (WO -1).
	 */
	protected int findAllSpielzug_3(IntVector ptp, IntVector Kauf, IntVector maxWert, int[] reihenfolge, int[] wo, int iter, boolean[] bauhofVerbaut, int wertAlt)
	{
		System.err.println("-@autoreleasepool {");

		int wertMauer = wertPtpFinal(possibleTilePlaces);
		for (int k = 0; k<Kauf.size(); k++)
		{
	
			IntVector Kauf_iteration          = (IntVector) Kauf.clone();
			boolean[] bauhofVerbaut_iter  = bauhofVerbaut.clone();
			bauhofVerbaut_iter[Kauf_iteration.elementAt(k)]                       	= true;
			int stelleBauhof = Kauf_iteration.removeElementAt(k);
		
			int hilfsVar = game.getBauhof()[stelleBauhof];
			int karte = AlhambraInformer.teile[hilfsVar]&0xf;
      	
			IntVector possiblePosition = BestimmePossiblePositions(ptp, karte);	
			if (possiblePosition.size()==0)
			{
				if (BezahlKombis[Kauf.elementAt(k)][1] < maximum(KartenWertBauhofReserve[Kauf.elementAt(k)], KartenWertBauhofDirk[Kauf.elementAt(k)]) &&
	              		maximum(KartenWertBauhofReserve[Kauf.elementAt(k)], KartenWertBauhofDirk[Kauf.elementAt(k)])+wertAlt-BezahlKombis[Kauf.elementAt(k)][1] > maxWert.elementAt(0))
				{
					int[] WO_iter = wo.clone();
					WO_iter[Kauf.elementAt(k)] = -1;
					
		            int[] reihenfolge_iter = reihenfolge.clone();
		            reihenfolge_iter[Kauf.elementAt(k)] = iter;
		            maxWert.setElementAt(maximum(KartenWertBauhofReserve[Kauf.elementAt(k)], KartenWertBauhofDirk[Kauf.elementAt(k)])+wertAlt-BezahlKombis[Kauf.elementAt(k)][1], 0);
		            WO = WO_iter.clone();
		            REIHENFOLGE = reihenfolge_iter.clone();
		            PTP_iteration = (IntVector) ptp.clone();
				}
			}		
			else
			{
	            int[] reihenfolge_iter = reihenfolge.clone();
	            int[] WO_iter = wo.clone();
	            reihenfolge_iter[Kauf.elementAt(k)] = iter;
	            int size = possiblePosition.size();
	            if (size>MaxPossiblePositions) MaxPossiblePositions = size;
	            	
	            for (int i = 0; i<size; i++)
	            {
	        		WO_iter[Kauf.elementAt(k)] = possiblePosition.elementAt(i);
	        		IntVector ptp_akt = adjustPossibleTilePlaces(karte, possiblePosition.elementAt(i), (IntVector) ptp.clone());
	        		
	        		int topoWert = BewerteTopologischeSituation(ptp_akt, bauhofVerbaut);
	        		int wert = 0;
	        		
	        		if (WertTopologie<StrafgrenzeTopologie-20 && !FinishGame) wert += (topoWert-WertTopologie)*FaktorTopologie*10;
	        		if (topoWert<StrafgrenzeTopologie && !FinishGame) 
	        		{
	        			if (WertTopologie-topoWert<0) 
	        			{
	        			}
	        			wert -= (WertTopologie-topoWert)*FaktorTopologie*5;
	        		}
	        		int wertung = game.getWertung();
	        		int faktor = 2 - wertung;
	        		wert += (wertPtpFinal(ptp_akt)-wertMauer)*faktor*FaktorSiegpunkte;
	        		
	        		int index = 0;
	        		for (int j = 0; j<4; j++)
    				{
	        			if (reihenfolge_iter[j]>-1)
	        			{
	        				if (WO_iter[j]>-1) index += (1<<j);
	        				if (!FinishGame) wert -= BezahlKombis[j][1];
	        			}
    				}
	        		wert += KartenWertBauhof[index];

	    			if (BreakPoint) BreakPoint = false;

	           		if (wert>maxWert.elementAt(0))
	        		{
	        			if (BreakPoint) BreakPoint = false;
	        			maxWert.setElementAt(wert, 0);
	           			WO = WO_iter.clone();
	           			REIHENFOLGE = reihenfolge_iter.clone();
	           			PTP_iteration = (IntVector) ptp_akt.clone();
	        		}
	        		
	        		long RunTimeNow = (System.currentTimeMillis() - RunTime1)/1000;
	        		if (Kauf_iteration.size()>0)
	        		{
	        			if (RunTimeNow>=2 && !FinishGame) 
	        			{
	        			}
	        			findAllSpielzug_3((IntVector) ptp_akt.clone(), Kauf_iteration ,maxWert, reihenfolge_iter.clone(), WO_iter.clone(), iter+1, bauhofVerbaut_iter,wert);
	        		}
	            }
			}
		}

		if (maxWert.elementAt(0)>400)
		{
		}
	    System.err.println("-}");
		return maxWert.elementAt(0);
	}

	/**
	 * Value of giving each yard tile to the neutral player; none here.
	 */
	protected int[] bauhofKartenbewertenDirk() {
		return new int[4];
	}

	/**
	 * Value of each yard tile when it can only go onto the reserve; none here.
	 */
	protected int[] bauhofKartenbewertenReserve() {
		return new int[4];
	}

	/**
	 * Hook for a special action with the yard tile of stelleBauhof; its value is added to the
	 * tile's own. None here.
	 */
	protected int bestimmeSonderaktion(int stelleBauhof, IntVector[] geld) {
		return 0;
	}

	/**
	 * Hook to rate the free places before the search; nothing here.
	 */
	protected void GueteFreierFelderBestimmen() {
	}

	/**
	 * Preferred place (x<<10|y) for the last tiles at the end; -1 leaves it to the tile search.
	 */
	protected int findAPlaceToBuild() {
		return -1;
	}

	/**
	 * Gain of the count change from anzahl to anzahlNachher of player spieler in the first scoring,
	 * with half of what it brings in the second.
	 */
	protected int bewerteKaufFuerWertung0(int[][] anzahl, int[][] anzahlNachher, int[] farbeBauhof, int[] farbeBauhofAdjusted, int spieler) {
		int res = 0;
		for (int f = 0; f < 6; f++) {
			if (anzahlNachher[spieler][f] != anzahl[spieler][f]) {
				res += (punktevorteilBerechnen0(anzahl, anzahlNachher, f, 0, spieler)
						+punktevorteilBerechnen1(anzahl, anzahlNachher, f, 0, spieler)/2)*FaktorSiegpunkte;
			}
		}
		return res;
	}

	/**
	 * Gain in the end scoring of every colour whose own count changes.
	 */
	protected int bewerteKaufFuerEndWertung(int[][] anzahl, int[][] anzahlNachher, int[] farbeBauhof, int[] farbeBauhofAdjusted) {
		int res = 0;
		for (int f = 0; f < 6; f++) {
			if (anzahlNachher[KiPl][f] != anzahl[KiPl][f]) res += bewerteSiegpunkteEndgame(anzahlNachher, f)-bewerteSiegpunkteEndgame(anzahl, f);
		}
		return res;
	}

	/**
	 * Expected end-scoring value of colour farbe for this seat with all unowned tiles still to come.
	 */
	protected int bewerteSiegpunkteEndgame(int[][] anzahl, int farbe) {
		return bewerteSiegpunkteEndgame_spezialReserve(anzahl, farbe, nochVorhandeneZaehlen(anzahl, farbe));
	}

	/**
	 * Value of one tile of colour farbe less to come (taken onto the reserve).
	 */
	protected int bewerteKaufFuerEndWertung_spezialReserve(int[][] anzahl, int farbe) {
		if (farbe < 0 || farbe > 5) return 0;
		int nV = nochVorhandeneZaehlen(anzahl, farbe);
		if (nV == 0) return 0;
		return bewerteSiegpunkteEndgame_spezialReserve(anzahl, farbe, nV-1)-bewerteSiegpunkteEndgame_spezialReserve(anzahl, farbe, nV);
	}

	/**
	 * Expected end-scoring value of colour farbe when nV more tiles of it go to the players, each
	 * split weighted by wahrscheinlichkeitBestimmen: own points times FaktorSiegpunkte less
	 * FaktorGeld_Hauptphase*(farbe+5) per tile still to buy, less the mean of the relevant
	 * opponents' values. In a two-player game the neutral player gets his expected share first.
	 */
	protected int bewerteSiegpunkteEndgame_spezialReserve(int[][] anzahl, int farbe, int nV) {
		int anzMit = game.getAnzMitspieler();
		int[] spieler = new int[maximum(anzMit, 3)];
		for (int i = 0; i < anzMit; i++) spieler[i] = anzahl[i][farbe];
		if (anzMit == 2) {
			spieler[2] = erwartungswertDirk(anzahl[2][farbe], farbe, nV);
			nV -= spieler[2]-anzahl[2][farbe];
		}
		long[] summe = new long[2];
		verteilen(spieler, farbe, maximum(0, nV), 0, new int[anzMit], summe);
		return summe[1] == 0 ? 0 : (int) (summe[0]/summe[1]);
	}

	private void verteilen(int[] spieler, int farbe, int rest, int pos, int[] anteil, long[] summe) {
		int anzMit = anteil.length;
		int seat = (KiPl+pos)%anzMit;
		if (pos < anzMit-1) {
			for (int a = 0; a <= rest; a++) {
				anteil[seat] = a;
				verteilen(spieler, farbe, rest-a, pos+1, anteil, summe);
			}
			return;
		}
		anteil[seat] = rest;
		int[] nachher = spieler.clone();
		int nV = 0;
		int[] reihe = new int[anzMit];
		for (int i = 0; i < anzMit; i++) {
			nachher[i] += anteil[i];
			nV += anteil[i];
			reihe[i] = anteil[(KiPl+i)%anzMit];
		}
		int[] punkte = siegpunkteBestimmen(nachher, farbe);
		int gegner = 0, anzGegner = 0;
		for (int s = 0; s < anzMit; s++) {
			if (s != KiPl && GegnerRelevant[s]) {
				gegner += punkte[s]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*anteil[s];
				anzGegner++;
			}
		}
		int wert = punkte[KiPl]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*anteil[KiPl]-(anzGegner > 0 ? gegner/anzGegner : 0);
		int p = wahrscheinlichkeit(anzMit, reihe, nV);
		summe[0] += (long) wert*p;
		summe[1] += p;
	}
}
