/*
 * Drives a scripted tutorial over the normal board by following the rows of Tutorial.flow, indexed
 * by currentStep. rundo filters buffered game data and advances the script on a phase change, a
 * money change or the first scoring message with value 9. doStep then applies the new row: setup
 * rows through the tutorial informer, overlay visibility, switching seat 1 between bot and
 * non-bot, or restarting. sendData passes the local player's moves on only when they match the
 * value the current row expects. construct creates the overlay tgo, which localInit and the layout
 * methods use afterwards.
 */
package de.nornelin.game;

import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AlhambraTutorialBoard extends AlhambraBoard implements TutorialBoard {

	TutorialGraphObject tgo;
	String[] tutorialStrings;

	/**
	 * -1 before the first step; rows are read only while the value is at least 0 and below
	 * Tutorial.flow.length.
	 */
	public int currentStep = -1;

	/**
	 * Keyed by maxWidth, font, size and text joined into one string.
	 */
	HashMap<String, String[]> textArrayCache = new HashMap<String, String[]>();

	/**
	 * Set by rundo or checkHighlights; the next rundo consumes it and runs doStep.
	 */
	boolean doStep = false;
	/**
	 * Taken from column 11 of the current row. While set, rundo processes the buffer only if it
	 * holds a DATTYP_GELDANIM item.
	 */
	boolean lockData = false;
	boolean madePlayer2ToBot = false;
	/**
	 * The first scoring message with value 9 sets this. Until then, tile animations to target 13
	 * and the queued dirkAnims are held back.
	 */
	boolean firstWertungDone = false;

	public AlhambraTutorialBoard(Rectangle r) {
		super(r);
		tutorialMode = true;
	}

	public boolean isLockData() {
		return lockData;
	}

	public void setLockData(boolean lockData) {
		this.lockData = lockData;
	}

	@Override
	public void reset() {
		for (int i = 0; i < TutorialGraphObject.tutImageNames.length; i++) {
			if (!TutorialGraphObject.tutImageNames[i].startsWith("drawCard(")
					&& TutorialGraphObject.tutImageNames[i].startsWith("drawPlaettchen(")) {
			}
		}

		firstWertungDone = false;
		lockData = false;
		super.reset();
	}

	@Override
	public void localInit() {
		super.localInit();
		Vector<String> v = Nativ.readResourceFile("tutorial_" + MenuMaster.language);

		HashMap<String, String> hm = new HashMap<String, String>(v.size());

		for (int i = 0; i < v.size(); i++) {
			String s = v.get(i);

			int idx = s.indexOf("=");
			// Only lines of the form "t<n>=text" are kept; a duplicate key keeps the last text.
			if (idx > 0 && s.substring(0, 1).equals("t")) {

				hm.put(s.substring(1, idx), s.substring(idx + 1));
			}
		}

		// Keys must run 0 to n-1 without gaps, since each index is bounded by the number of
		// distinct keys.
		tutorialStrings = new String[hm.size()];

		for (String s : hm.keySet()) {
			tutorialStrings[Integer.parseInt(s)] = hm.get(s);
		}

		tgo.localInit();
	}

	@Override
	public void construct(MSpiel spiel) {

		super.construct(spiel);

		tgo = new TutorialGraphObject(this);
		// The overlay starts hidden; doStep and layout show it for rows whose column 0 is at least
		// 0.
		tgo.setZ(39);
		addView(tgo);
		tgo.setVisibleState(false);

	}

	// Wir überschreiben die Rundo
	@Override
	public void rundo() {

		int i;
		int oldPhase = phase;
		int oldCurrentPlayer = currentPlayer;
		int oldNeuGeld = neuGeld;

		if (lockData) {
			// Even one money animation in the buffer lets super.rundo run once for the whole
			// buffer.
			for (i = 0; i < dataBuffer.size(); i++) {
				Data dat = dataBuffer.get(i);
				if (dat.typ == DATTYP_GELDANIM) {
					super.rundo();
					break;
				}
			}
		} else if (dataBuffer.size() > 0 && currentStep + 1 < Tutorial.flow.length
				&& Tutorial.flow[currentStep + 1][1] == P_WERTUNG && phase != P_WERTUNG) {

			Data dat = dataBuffer.get(0);

			// When the next row expects the scoring phase, the first scoring message with value 9
			// is held back and triggers a step instead of being processed.
			if (!firstWertungDone && dat.typ == DATTYP_WERTUNG
					&& ((Integer) dat.v.elementAt(1)).intValue() == 9) {
				doStep = true;
				firstWertungDone = true;
			} else {
				super.rundo();
			}
		} else {
			super.rundo();
		}

		// In a two-player game, on the first move after start (currentPlayer leaving -1),
		// sendAction(i, 0, 0) is called and setGelegt(false) is set for each seat.
		if (phase == P_SPIELSTART && anzMitSpieler == 2 && oldCurrentPlayer == -1
				&& currentPlayer != oldCurrentPlayer) {

			for (i = 0; i < anzMitSpieler; i++) {
				sendAction(i, 0, 0);
				setGelegt(false);
			}
		}

		// A change to a phase other than the current row's, or a money change in phase 2, advances
		// the step when the next row's column 1 equals the new phase. Step 0 never advances this way.
		if (oldPhase != phase && (currentStep < 0 || Tutorial.flow[currentStep][1] != phase)
				|| phase == P_GELD && oldNeuGeld != neuGeld) {
			if (currentStep != 0 && currentStep < Tutorial.flow.length - 1
					&& phase == Tutorial.flow[currentStep + 1][1]) {
				doStep = true;

			}
		}

		if (doStep) {

			doStep();

			// only send on if it's my turn for simulated players (currentPlayer == 1) or always send if it's
			// hardcoded
			if (Tutorial.flow[currentStep][0] == -1 || currentPlayer == 1) {
				// A non-negative column 8 is sent as an action of type 200 from the seat in column
				// 2, with column 9 as b, or null when that column is negative.
				if (Tutorial.flow[currentStep][8] > -1) {
					Integer integer = Tutorial.flow[currentStep][9] < 0 ? null
							: new Integer(Tutorial.flow[currentStep][9]);

					sendData(Tutorial.flow[currentStep][2], 200, Tutorial.flow[currentStep][8],
							integer, null);
				}
			}

			// The lock applies to the following rundo calls until another step changes it.
			this.lockData = Tutorial.flow[currentStep][11] > 0;

			// Queued animations are replayed once scoring is done and unlocked, with each one
			// delayed 20 more than the one before.
			if (firstWertungDone && phase != P_WERTUNG && !lockData && dirkAnims.size() > 0) {
				i = 0;
				while (dirkAnims.size() > 0) {
					int[] anim = dirkAnims.remove(0);
					int from = anim[0];
					int to = anim[1];
					int tile = anim[2];
					int aktiv = anim[3];
					plaettchenAnim(from, to, tile, aktiv, i * 20, null);
					i++;
				}
			}
		}
	}

	public void doStep() {
		if (currentStep + 1 < Tutorial.flow.length) {
			currentStep++;
			doStep = false;

			// Setup rows are passed to the tutorial informer with column 3 and completed at once.
			// The hand's money is refreshed, and the following row becomes the current step.
			if (Tutorial.flow[currentStep][1] == -2) {
				// this is a setup step - we treat it as if an INFORM_COMPLETE was send
				((AlhambraTutorialInformer) MenuMaster.server.localGame).stepForward(Tutorial.flow[currentStep][3]);
				((AlhambraTutorialInformer) MenuMaster.server.localGame).sendComplete();

				// Shows the money of the viewed seat: the local total for the own seat, or that
				// seat's geldAnz entry.
				if (showView == iAmId) {
					handView.setGeld(geld);
				} else {
					handView.setGeld(geldAnz[showView]);
				}
				handView.repaint();

				currentStep++;
			}

			if (Tutorial.flow[currentStep][0] < 0) {
				tgo.setVisibleState(false);
			} else {
				tgo.setVisibleState(true);
				tgo.layout();
			}

			// Column 8 at -2 makes seat 1 a level-1 bot once; any later row with a value above -2
			// sets it back to -2. A value of -3 resets the server and returns to page 0.
			if (Tutorial.flow[currentStep][8] == -2 && !madePlayer2ToBot) {
				madePlayer2ToBot = true;
				MUser user = MenuData.spiel.getPlayer(1);
				user.bot = 1;
			} else if ( Tutorial.flow[currentStep][8] > -2 && madePlayer2ToBot ) {
				madePlayer2ToBot = false;
				MUser user = MenuData.spiel.getPlayer(1);
				user.bot = -2;
			} else if ( Tutorial.flow[currentStep][8] == -3) {
				MenuMaster.server.reset();
				MenuMaster.setPage(0);
			}

		}
	}

	@Override
	public void layout() {
		super.layout();

		if (currentStep >= 0 && currentStep < Tutorial.flow.length
				&& Tutorial.flow[currentStep][0] >= 0) {
			tgo.setVisibleState(true);
			tgo.layout();
		} else {
			tgo.setVisibleState(false);
		}
	}

	@Override
	public void checkHighlights() {
		// In the building phase, when the row's column 3 is 5 and the hand selection equals its
		// positive column 4, the next rundo advances the step.
		if (phase == P_GEBAEUDE && currentStep > -1 && currentStep < Tutorial.flow.length
				&& Tutorial.flow[currentStep][3] == 5
				&& Tutorial.flow[currentStep][4] > 0
				&& handView.getSelected() == Tutorial.flow[currentStep][4]) {

			doStep = true;
		}

		super.checkHighlights();
	}

	@Override
	public void calcHighlights(int tile) {
		// For rows whose column 6 is 0, in the placement and reserve phases, the overlay fades in
		// for tile 0 and fades out to 0.5 for any other tile.
		if (currentStep > -1 && currentStep < Tutorial.flow.length
				&& Tutorial.flow[currentStep][6] == 0
				&& (phase == P_EINBAU || phase == P_SPIELENDE_EINBAU
				|| phase == P_RESERVE_EINBAU || phase == P_RESERVE_AUSBAU || phase == P_RESERVE_TAUSCH)
				&& tgo.isVisible()) {
			if (tile == 0) {
				tgo.fadeIn();
			} else {
				tgo.fadeOut(0.5f);
			}
		}

		super.calcHighlights(tile);
	}

	@Override
	public void plaettchenAnim(int from, int to, int tile, int aktiv, int delay, int[] anzahl) {
		// Animations to target 13 are skipped until the first scoring is done.
		if(to != 13 || firstWertungDone) {
			super.plaettchenAnim(from, to, tile, aktiv, delay, anzahl);

		}
	}

	@Override
	protected int getTutorialSlowDown() {
		// Column 10 of the current row sets the slowdown; outside the script range, the board
		// default is used.
		return currentStep >= 0 && currentStep < Tutorial.flow.length ? Tutorial.flow[currentStep][10] : super.getTutorialSlowDown();
	}

	public String[] getBubbleArray(String s, String font, int size, int maxWidth) {

		String[] ret = textArrayCache.get(maxWidth + font + size + s);

		if (ret == null) {

			ArrayList<String> list = new ArrayList<String>();
			// Lines are split on the platform split string, then filled word by word. A word wider
			// than maxWidth on its own goes on its own line without being broken. For example, if
			// "ab cd" fits but "ab cd ef" does not, the result is "ab cd" and "ef".
			String[] lines = s.split(Nativ.getSplitString());

			for (int j = 0; j < lines.length; j++) {

				String[] words = lines[j].split(" ");
				String line = "";
				String leerZeichen;

				for (int i = 0; i < words.length; i++) {

					leerZeichen = line.isEmpty() ? "" : " ";

					int width = Nativ.getStringWidth(font, size, line + leerZeichen + words[i]);

					if (width > maxWidth) {

						if (line.isEmpty()) {
							list.add(words[i]);
						} else {
							list.add(line);
							line = words[i];
						}
					} else {
						line += leerZeichen + words[i];
					}
				}

				if (!line.isEmpty()) {
					list.add(line);
				}
			}

			ret = list.toArray(new String[list.size()]);

			this.textArrayCache.put(maxWidth + font + size + s, ret);
		}

		return ret;
	}

	@Override
	public void sendData(int who, int typ, Integer a, Integer b, Integer c) {

		// Logs bits 25 to 31 of a separately from its low 25 bits.
		System.out.println("Send Data: a=" + a + " -> (" + ((a >> 25) & 127) + " << 25) | " + (a & 0x01FFFFFF) + (b != null ? " b=" + b : ""));

		// At step 66, a local move in P_AKTIONSWAHL whose low ten bits exceed 1 is dropped.
		if (who == 0 && currentStep == 66 && ((a & 1023) > 1) && phase == P_AKTIONSWAHL) {
			setGelegt(false);

		} else if (currentStep < 0 || currentStep >= Tutorial.flow.length
				|| Tutorial.flow[currentStep][8] <= -2) {
			// Before the script starts, after it ends, or for rows with column 8 at -2 or lower,
			// every move passes through.
			super.sendData(who, typ, a, b, c);

		} else if (who == 0 && (Tutorial.flow[currentStep][8] == -1
				|| Tutorial.flow[currentStep][8] != a || (phase == P_EINBAU && b < 0))) {
			// A local move is dropped when the row expects no move (-1), expects a different
			// value, or, in P_EINBAU, when b is negative.
			setGelegt(false);

		} else {

			// Wir condern die wertungsview wieder wenn der entsprechende Schritt da
			// ist!
			if (((a >> 25) & 127) == 9 && who == 0 && !wertungsView.isHidden()) {
				wertungsView.hide();
			}
			super.sendData(who, typ, a, b, c);
		}
	}

	@Override
	public int getCurrentStep() {
		return this.currentStep;
	}

	@Override
	public void setCurrentStep(int curStep) {
		this.currentStep = curStep;
	}
}
