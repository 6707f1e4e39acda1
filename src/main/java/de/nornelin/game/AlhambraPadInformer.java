/*
 * Extends the Alhambra game informer with end-of-game bookkeeping for human users: personal and
 * global records, achievement progress, Glicko-2 ratings and the messages that report them.
 * trackRecords and trackAchievements walk all six seats, resolve each seat's user through getMUser
 * and skip any user whose bot value is not -1. Achievement tracking depends on the scoring round
 * in wertung and keeps per-seat counters across rounds in wertungenGewonnen and
 * farbWertungenGewonnen; reset clears them along with the queued messages. Newly reached
 * achievement levels are queued as "player.level,id" strings, which sendAchievementChange decodes
 * into message 208 for every connected thread.
 */
package de.nornelin.game;

import de.nornelin.gen.ObjArr;
import de.nornelin.menu.AlhambraMUser;
import de.nornelin.menu.AlhambraMUserAchievementProgress;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUserRecord;
import de.nornelin.menu.MenuData;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

import java.util.Vector;

public class AlhambraPadInformer extends AlhambraInformer {

	private static final long serialVersionUID = -967970602607830282L;
	/**
	 * Set by spielStart; when true, calcNewRatings changes no rating and sends nothing.
	 */
	boolean tutorialMode = false;

	/**
	 * Compared against AlhambraMUser.bot; allValuations counts opponents whose bot equals
	 * kiSchwer.
	 */
	int kiSchwer = 3;
	int kiMittel = 2;
	int kiLeicht = 1;

	/**
	 * Per seat, the number of scoring rounds in which the seat tied or led column 7 of
	 * wertungspoints; it restarts at 0 when wertung is 0.
	 */
	int[] wertungenGewonnen = new int[6];
	/**
	 * Per seat and colour, the number of scoring rounds in which the seat tied or led that colour
	 * with more than zero points.
	 */
	int[][] farbWertungenGewonnen = ObjArr.get2Int(6, 6);

	Vector<String> newAchievements = new Vector<String>();
	Vector<String> newRecords = new Vector<String>();

	/**
	 * Player 2, level 3 and "won" give "2.3,won"; stringToPlayerLevel and stringToAchievement
	 * split it back.
	 */
	String achievements2String(int player, int level, String achievement) {
		return player + "." + level + "," + achievement;
	}

	/**
	 * For "2.3,won": the text before the first dot gives a[0] = 2, and the text between that dot
	 * and the first comma gives a[1] = 3. It expects a dot before the first comma.
	 */
	int[] stringToPlayerLevel(String s) {
		int[] a = new int[2];
		int y = s.indexOf(",");
		int x = s.indexOf(".") + 1;
		a[1] = Integer.parseInt(s.substring(x, y));
		a[0] = Integer.parseInt(s.substring(0, s.indexOf(".")));
		return a;
	}

	String stringToAchievement(String s) {
		return s.substring(s.indexOf(",") + 1);
	}

	// Initialisierung für tutorial
	public void initPlayer(int who, int[] help) {

		if (tutorialMode) {

		}
	}

	public void spielStart(MSpiel spiel) {
		spielStart(spiel, false);
	}

	/**
	 * The game is stored before super.spielStart so that getMUser can fall back to its players.
	 */
	public void spielStart(MSpiel spiel, boolean isTutorialMode) {
		tutorialMode = isTutorialMode;
		mspiel = spiel;
		super.spielStart();
	}

	@Override
	public void reset() {
		super.reset();
		wertungenGewonnen = new int[6];
		farbWertungenGewonnen = ObjArr.get2Int(6, 6);
		newAchievements = new Vector<String>();
		newRecords = new Vector<String>();
	}

	@Override
	public void trackRecords() {
		for (int i = 0; i < 6; i++) {
			AlhambraMUser u = getMUser(spieler[i]);
			if (u != null && u.bot == -1)
				trackRecords(u, i);
		}
	}

	public void trackRecords(AlhambraMUser user, int pos) {
		// Tracks the two highest point values among active seats, starting from 0. For points {10,
		// 10}, seat 0 sets max = 10 and seat 1 then sets second = 10, so a tie gives a gap of 0.
		int max = 0;
		int second = 0;
		for (int u = 0; u < anzMitSpieler; u++) {
			if (max < points[u]) {
				second = max;
				max = points[u];
			} else {
				if (second < points[u]) {
					second = points[u];
				}
			}
		}
		// Each record id is checked against one value: points, the winning gap, anzahl column 6
		// for wall, or columns 0 to 5 summed for buildings. Each value goes to both checkRecord
		// and checkGlobalRecord.
		for (int i = 0; i < user.records.size(); i++) {
			int changed = -1;
			MUserRecord rec = user.records.elementAt(i);

			if (rec.recordId.equals("points")) {
				rec.checkRecord(points[pos]);
				changed = rec.checkGlobalRecord(user, points[pos]);
			} else {
				if (rec.recordId.equals("gap")) {
					// Applies only when this seat holds the top score, including a shared top
					// score.
					if (points[pos] == max) { // Gap is important once you win.
						int gap = max - second;
						user.records.elementAt(i).checkRecord(gap);
						changed = rec.checkGlobalRecord(user, gap);
					}
				} else {
					if (rec.recordId.equals("wall")) {
						user.records.elementAt(i).checkRecord(anzahl[pos][6]);
						changed = rec.checkGlobalRecord(user, anzahl[pos][6]);
					} else {
						if (rec.recordId.equals("buildings")) {
							int summe = 0;
							for (int s = 0; s < 6; s++)
								summe += anzahl[pos][s];
							user.records.elementAt(i).checkRecord(summe);
							changed = rec.checkGlobalRecord(user, summe);
						}
					}
				}
			}
		}
	}

	@Override
	public void trackAchievements() {
		for (int i = 0; i < 6; i++) {
			AlhambraMUser u = getMUser(spieler[i]);
			if (u != null && u.bot == -1)
				trackAchievements(u, i);
		}
	}

	public void trackAchievements(AlhambraMUser user, int pos) {
		Vector<String> achs = user.getAchievementIds();
		int gameTyp = 0;
		int max = 0;
		int c = 0;
		// For each wertungspoints column, the highest value over active seats. Columns 0 to 5 are
		// checked per colour, and column 7 feeds allValuations.
		int[] maxFarben = new int[8];
		int u;
		for (u = 0; u < anzMitSpieler; u++) {
			AlhambraMUser us = getMUser(spieler[u]);
			if (us != null && us.bot == -1)
				c++;
			if (max < points[u])
				max = points[u];
			for (int i = 0; i < 8; i++) {
				if (maxFarben[i] < wertungspoints[u][i]) {
					maxFarben[i] = wertungspoints[u][i];
				}
			}
		}
		// With more than one human seat, only play and won can change; everything inside the
		// gameTyp check is skipped.
		if (c > 1)
			gameTyp = 1;
		for (int i = 0; i < achs.size(); i++) {
			String nam = achs.elementAt(i);
			boolean changed = false;
			AlhambraMUserAchievementProgress uap = user.findAchievement(nam);

			if (uap != null && nam.equals("play") && wertung == 2) {
				changed = true;
				uap.incProgress();
			}
			if (nam.equals("won") && wertung == 2) {
				if (max == points[pos]) {
					changed = true;
					uap.incProgress();
				}
			}
			if (gameTyp != 1) { // wenn gegen bots
				if (nam.equals("allValuations")) {
					// The counter restarts at wertung 0. After three leads in column 7, at wertung
					// 2, progress becomes the number of kiSchwer bots plus one; for example, two
					// such bots give 3. Progress is only ever raised.
					if (wertung == 0)
						wertungenGewonnen[pos] = 0;
					if (maxFarben[7] == wertungspoints[pos][7])
						wertungenGewonnen[pos]++;
					if (wertungenGewonnen[pos] == 3 && wertung == 2) {
						int count = 0;

						for (int j = 0; j < anzMitSpieler; j++) {
							AlhambraMUser us = getMUser(spieler[j]);
							if (us != null && us.bot == kiSchwer) {
								count++;
							}
						}
						if (count + 1 > uap.getProgress()) {
							uap.setProgress(count + 1);
							changed = true;
						}
					}
				}
				if (nam.equals("wall") && wertung == 2) {
					if (anzahl[pos][6] > uap.getProgress()) {
						uap.setProgress(anzahl[pos][6]);
						changed = true;
					}
				}
				if (nam.equals("allValuationsOfKind")) {
					int j, a;
					// At wertung 2, bit j is set for each colour won in all three rounds. Winning
					// colours 0 and 2 adds 1 + 4 = 5 to the earlier bits.
					for (j = 0; j < 6; j++) {
						if (wertung == 0)
							farbWertungenGewonnen[pos][j] = 0;
						if (maxFarben[j] == wertungspoints[pos][j] && maxFarben[j] > 0)
							farbWertungenGewonnen[pos][j]++;
					}
					if (wertung == 2) {
						a = uap.getProgress();
						for (j = 0; j < 6; j++) {
							if (farbWertungenGewonnen[pos][j] == 3 && ((a >> j) & 1) == 0) {
								a += 1 << j;
							}
						}
						if (a > uap.getProgress()) {
							uap.setProgress(a);
							changed = true;
						}
					}
				}
				if (nam.equals("allKindsFirstVal")) {
					// Evaluated only at wertung 0. Progress is 1 when the seat owns every colour
					// and equals anzMitSpieler when it scored in every colour. For example, 3
					// players with points in all six colours give 3.
					if (wertung == 0) {
						boolean alleFarbenBesitzen = true;
						boolean alleFarbenPunkten = true;
						for (int j = 0; j < 6; j++) {
							if (anzahl[pos][j] == 0)
								alleFarbenBesitzen = false;
							if (wertungspoints[pos][j] == 0)
								alleFarbenPunkten = false;
						}
						int a = alleFarbenBesitzen ? 1 : 0;
						if (alleFarbenPunkten)
							a = anzMitSpieler;
						if (a > uap.getProgress()) {
							uap.setProgress(a);
							changed = true;
						}
					}
				}
				if (nam.equals("points") && wertung == 2) {
					int a = points[pos];
					if (a > uap.getProgress()) {
						uap.setProgress(a);
						changed = true;
					}
				}
				if (nam.equals("KIs") && wertung == 2) {

					// Only a seat with the top score counts. Progress becomes the highest bot
					// value among seats, and human seats at -1 never raise it above 0.
					int a = 0;
					if (max == points[pos]) {
						for (u = 0; u < anzMitSpieler; u++) {
							AlhambraMUser us = getMUser(spieler[u]);
							if (us != null && us.bot > a) {
								a = us.bot;
							}
						}
					}
					if (a > uap.getProgress()) {
						uap.setProgress(a);
						changed = true;
					}
				}

				if(nam.equals("allBuildingsOfKind") && wertung == 2) {
					// Bit j is set when the seat holds exactly 7 + (j / 2) * 2 buildings of kind
					// j: 7 for kinds 0 and 1, 9 for kinds 2 and 3, and 11 for kinds 4 and 5.
					int a = uap.getProgress();
					for (int j = 0; j < 6; j++) {
						if (anzahl[pos][j] == 7 + (j / 2) * 2 && (((a >> j) & 1) == 0)) {
							a |= 1 << j;
						}

					}
					if (a > uap.getProgress()) {
						uap.setProgress(a);
						changed = true;
					}
				}
				if (nam.equals("winAllKindsOneVal")) {
					// Counted in any scoring round in which the seat ties or leads all six
					// colours; a colour where no one scored counts as won.
					boolean alleGewonnen = true;
					for (int j = 0; j < 6; j++) {
						if (maxFarben[j] > wertungspoints[pos][j])
							alleGewonnen = false;
					}
					if (alleGewonnen) {
						changed = true;
						uap.incProgress();

					}

				}
				if (nam.equals("closedWall") && wertung == 2) {
					if (geschlosseneMauer[pos]) {
						// A closed wall gives 1. If the seat also holds the top score, that is
						// raised to the highest bot value above 1.
						int a = 1;
						if (max == points[pos]) {
							for (u = 0; u < anzMitSpieler; u++) {
								AlhambraMUser us = getMUser(spieler[u]);
								if (us != null && us.bot > a) {
									a = us.bot;
								}
							}
						}
						if (a > uap.getProgress()) {
							uap.setProgress(a);
							changed = true;
						}
					}
				}
			}
			if (changed) {
				// An entry is queued only when checkFullfillment reports a higher level than
				// before.
				int vorher = uap.levelFullfilled;
				int nachher = uap.checkFullfillment();
				if (nachher > vorher) {
					String playerLevelAchievement = achievements2String(pos, nachher, nam);
					newAchievements.addElement(playerLevelAchievement);
				}
			}
		}
		// Menu data is written once, after all of this user's achievements are processed.
		MenuData.writeData();
	}

	@Override
	public void calcNewRatings(int max) {

		if (!tutorialMode) {

			// All arrays are indexed by seat; gl stays null for seats without a user.
			Glicko2[] gl = new Glicko2[6];
			int[] change = new int[6];
			int[] values = new int[6];
			String[] musers = new String[6];
			int i;
			for (i = 0; i < 6; i++) {
				AlhambraMUser u = getMUser(spieler[i]);
				if (u != null) {
					gl[i] = new Glicko2(u.ratingGlicko, u.ratingGlickoDev, u.ratingVolatility);
				}
			}

			for (i = 0; i < 6; i++) {
				if (gl[i] != null) {
					int res = points[i];
					// Each seated player with a user gets one weight-1 result against every other
					// such player, judged only by points: 2 on equal, 1 when ahead, 0 when behind.
					for (int k = 0; k < anzMitSpieler; k++) {
						int resOpp = points[k];
						if (gl[k] != null && k != i)
							gl[i].addResult(gl[k], res == resOpp ? 2 : res > resOpp ? 1 : 0, 1.);
					}
				}
			}

			for (i = 0; i < 6; i++) {
				if (gl[i] != null) {
					AlhambraMUser u = getMUser(spieler[i]);
					// The seat's point, game and win totals grow before the rating update; tied
					// top scores each count as a win.
					u.incAnzPunkte(points[i]);
					u.incAnzSpiele();
					if (max == points[i])
						u.incAnzSiege();

					double[] td = gl[i].updateValues();
					// Both values are rating minus two deviations, truncated to int. values reads
					// gl[i] after updateValues, while change uses the array that updateValues
					// returns.
					values[i] = (int) (gl[i].getTradRating() - 2 * gl[i].getTradDeviation());
					change[i] = (int) (td[0] - 2 * td[1]);
					u.updateGlicko(3, gl[i]);
					musers[i] = u.toData();
				} else
					musers[i] = "";
			}
			MenuData.writeData();
			sendRatingChange(values, change, musers);
		}

	}

	/**
	 * Uses the thread's user, or else the player in mspiel (when set) with the same name. Returns
	 * null for a null thread or no match.
	 */
	private AlhambraMUser getMUser(ServerThread s) {
		AlhambraMUser user = null;
		if (s != null) {
			AlhambraMUser u = (AlhambraMUser) s.getMuser();
			if (u == null && mspiel != null) {
				for (int i = 0; i < 6; i++) {
					AlhambraMUser u1 = (AlhambraMUser) mspiel.getPlayer(i);
					if (u1 != null) {
						if (u1.getName().equals(s.getPName()))
							return u1;
					}
				}
			} else
				user = u;
		}
		return user;
	}

	public void sendAchievementChange(ServerThread st) {
		// Message 208 carries the entry count, then, for each queued entry in order, its
		// achievement id and a [player, level] array.
		Data dat = st.makeData(208, "AlhambraBoard");
		dat.v.addElement(newAchievements.size());
		for (int i = 0; i < newAchievements.size(); i++) {
			String a = stringToAchievement(newAchievements.elementAt(i));
			int[] b = stringToPlayerLevel(newAchievements.elementAt(i));
			dat.v.addElement(a);
			dat.v.addElement(b);
		}
		st.sendDataObject(dat);
	}

	@Override
	public void sendAchievementChange() {

		// Every thread in player receives the same list, including entries for other seats.
		for (int t = 0; t < player.size(); t++) {
			ServerThread playerInfo = player.elementAt(t);
			sendAchievementChange(playerInfo);
		}
	}

	public void sendRatingChange(ServerThread st, int[] values, int[] change, String[] musers) {
		// Message 207 carries values and change, then six pairs. Each pair holds a flag and that
		// seat's user data.
		Data dat = st.makeData(207, "AlhambraBoard");
		dat.v.addElement(values);
		dat.v.addElement(change);
		for (int i = 0; i < 6; i++) {
			if (i < anzMitSpieler) {
				ServerThread curSt = player.get(i);
				// The flag is true only when both this thread and the seat's thread are
				// RemotePlayer objects with the same peerId. Seats at or beyond anzMitSpieler get
				// false.
				dat.v.addElement(i >= anzMitSpieler ? false
						: st.isRemotePlayer() && curSt.isRemotePlayer()
								&& ((RemotePlayer) st).peerId == ((RemotePlayer) curSt).peerId);
			} else
				dat.v.addElement(false);
			dat.v.addElement(musers[i]);
		}
		st.sendDataObject(dat);
	}

	public void sendRatingChange(int[] values, int[] change, String[] musers) {

		for (int t = 0; t < player.size(); t++) {
			ServerThread playerInfo = player.elementAt(t);
			sendRatingChange(playerInfo, values, change, musers);
		}
	}

	@Override
	public int[][] get2Int(int a, int b) {
		return ObjArr.get2Int(a, b);
	}

}
