/*
 * Scores a computer player's candidate turns: placing reserve tiles, buying tiles from the four
 * building-yard slots, and taking open money cards. findSpielzug tries every reserve tile at every
 * legal place and hands the rest of the turn to the recursive findAllSpielzug_3, which walks each
 * order of purchases and placements. The two share the best move through the fields WO,
 * REIHENFOLGE and PTP_iteration and through the head element of maxWertPTPs, so REIHENFOLGE is
 * cleared and a 0 pushed before each search. bauhofKartenbewertenReserve values each slot by how
 * one fewer remaining tile of its colour shifts an expected end-of-game score. The two chooseGeld
 * methods rank the 15 non-empty subsets of the four open money cards.
 */
package de.nornelin.game;

import de.nornelin.gen.IntVector;
import de.nornelin.gen.ObjArr;
import de.nornelin.server.ServerThread;

public class AlhambraKIPlayerMedium extends AlhambraKIPlayer
{
	
	/**
	 * Keeps the server thread and informer in st and game as well as passing them to super; every
	 * evaluation below reads the game state through game.
	 */
	public AlhambraKIPlayerMedium(ServerThread st, AlhambraInformer src) {
		super(st, src); this.st = st; this.game = src;
	}
	
	
	
	
	/**
	 * Returns {best value, index of the reserve tile to place or -1, position index within
	 * possibleTilePlaces2 or -1}. The winning order, positions and place list are left in
	 * REIHENFOLGE, WO and PTP_iteration. ReserveEinbau is set to 1 when a reserve tile wins and to
	 * -1 when the plain purchase search wins.
	 */
	protected int[] findSpielzug(IntVector possibleTilePlaces2, IntVector Kauf, IntVector maxWertPTPs, int[] reihenfolge2, int[] WO2, 
			int iter, boolean[] bauhof_verbaut2, int geldwert)
	{
		// Baseline wall value of the current layout; every candidate's wall term is its gain over
		// this number.
		int wertMauer = wertPtpFinal(possibleTilePlaces);
		
		int[] res = new int[3];
		res[2] = -1;
		IntVector reserve = game.getReserve()[KiPl];
		int max = 0;
		int maxI = -1;
		// reihenfolge and wo start as the caller's arrays and are replaced by copies once a
		// candidate wins.
		int[] reihenfolge = reihenfolge2;
		
		IntVector bestSolution = new IntVector();
		int[] wo = WO2;
		int wo_reserve = -1;
		
		int wertung = game.getWertung();
		// faktor is 2 - wertung, so wertung 0, 1 and 2 weigh wall gains by 2, 1 and 0.
		int faktor = 2 - wertung;
		int WertAkt;
		for (int i = 0; i<reserve.size(); i++)
		{
			int hilfsVar = reserve.elementAt(i);
			// Only the low four bits of the tile entry serve as its wall mask, and the loop below
			// counts the set bits; mask 0b1010 gives two wall pieces.
			int karte = AlhambraInformer.teile[hilfsVar]&0xf;
			int mauerstueckeKarte = 0;
			for (int m = 0; m<4; m++)
			{
				if (((karte>>m)&1) == 1) mauerstueckeKarte++;
			}
			IntVector possiblePosition = BestimmePossiblePositions(possibleTilePlaces2, karte);
			if (possiblePosition.size()>0)
			{
				int size = possiblePosition.size();
				for (int j = 0; j<size; j++)
				{
					// Pushes a fresh 0 to the head of maxWertPTPs, which findAllSpielzug_3 reads
					// and raises as its running best, so each reserve position starts its own
					// search from zero.
					maxWertPTPs.addFirst(0);

					// The tile is applied to a clone of possibleTilePlaces2, not to the list
					// itself.
					IntVector ptp_reserve = adjustPossibleTilePlaces(karte, possiblePosition.elementAt(j), (IntVector) possibleTilePlaces2.clone());
					// Example: wall value rising from 10 to 13 with faktor 2 gives
					// 3*2*FaktorSiegpunkte.
					int wert_mauer = (wertPtpFinal(ptp_reserve)-wertMauer)*faktor*FaktorSiegpunkte;
					
					REIHENFOLGE = null;
					WertAkt = findAllSpielzug_3(ptp_reserve, (IntVector) Kauf.clone(), maxWertPTPs, reihenfolge2, WO2, iter, bauhof_verbaut2,0)-geldwert-wert_mauer;
					
					// With fewer than 15 cards left on the stack every reserve placement gets a
					// bonus of 100, which the plain search after the loop does not get.
					if (game.getKartenStapel().size()<15) WertAkt += 100;
						
					// REIHENFOLGE is cleared before the search and only assigned inside it when a
					// move beats the running best. While it is still null this search found nothing
					// to copy.
					if (WertAkt>max && REIHENFOLGE != null)
					{
						// The fields set by the search become the best candidate; the tile's place
						// is taken as bits 8 to 27 of its possibleTilePlaces2 entry.
						wo = WO.clone();
						reihenfolge = REIHENFOLGE.clone();
						bestSolution = (IntVector) PTP_iteration.clone();
						maxI = i;
						wo_reserve = possiblePosition.elementAt(j);
						max = WertAkt;
						ReserveEinbau = 1;
						ReserveEinbauWo = (possibleTilePlaces2.elementAt(possiblePosition.elementAt(j))&0xfffffff)>>8;
						ReserveEinbauAuswahl = i;
					}
					
					// Placing the reserve tile and buying nothing scores its wall gain less its
					// own wall count times faktor*FaktorSiegpunkte. Example: faktor 1, a gain of
					// 4*FaktorSiegpunkte and a tile with 2 wall pieces score 2*FaktorSiegpunkte.
					if (wert_mauer-mauerstueckeKarte*faktor*FaktorSiegpunkte>max)
					{
						ReserveEinbau = 1;
						max = wert_mauer-mauerstueckeKarte*faktor*FaktorSiegpunkte;
						maxI = i;
						wo_reserve = possiblePosition.elementAt(j);
						ReserveEinbauWo = (possibleTilePlaces2.elementAt(possiblePosition.elementAt(j))&0xfffffff)>>8;
						ReserveEinbauAuswahl = i;
						bestSolution = (IntVector) ptp_reserve.clone();
						// The first four order entries become -1, so no purchase belongs to this
						// candidate.
						for (int r = 0; r<4; r++) reihenfolge[r] = -1;
					}
				}
			}
		}
		

		// Fresh 0 head for the search without any reserve placement.
		maxWertPTPs.addFirst(0);
		WertAkt = findAllSpielzug_3(possibleTilePlaces2, (IntVector) Kauf.clone(), maxWertPTPs, reihenfolge2, WO2, iter, bauhof_verbaut2,0);

		// A result above every reserve candidate replaces it; maxI -1 and ReserveEinbau -1 mark
		// that no reserve tile is placed.
		if (WertAkt>max)
		{
			wo = WO.clone();
			reihenfolge = REIHENFOLGE.clone();
			bestSolution = (IntVector) PTP_iteration.clone();
			maxI = -1;
			max = WertAkt;
			ReserveEinbau = -1;
		}
		
		// Writes the winner back to the shared fields, since each search above started from 0 and
		// may have left a weaker candidate's best in them.
		PTP_iteration = (IntVector) bestSolution.clone();
		WO = wo.clone();
		REIHENFOLGE = reihenfolge.clone();
		// max starts at 0, so if no candidate scores above 0 the result is 0 with maxI -1 and
		// wo_reserve -1.
		res[0] = max;
		res[1] = maxI;
		res[2] = wo_reserve;
		return res;
	}
	
	
	
	
	
	
	
	/**
	 * Expected score for colour farbe over every way the nV remaining tiles of that colour can be
	 * shared among the players. Each split adds the player's points times FaktorSiegpunkte less
	 * FaktorGeld_Hauptphase*(farbe+5) per extra tile, weighted by wahrscheinlichkeitBestimmen.
	 * Weighted opponent gains, divided by their count, are subtracted, and the sum is divided by
	 * the summed weights.
	 */
	protected int bewerteSiegpunkteEndgame_spezialReserve(int[][] anzahl, int farbe, int nV)
	{
		int res = 0;
		int gegner = 0;
		int anzMit = game.getAnzMitspieler();
		// At least three entries so that index 2 exists for the two-player case below.
		int[] spieler = new int[maximum(anzMit, 3)];
		int i;
		for (i = 0; i<anzMit; i++)
		{
			spieler[i] = anzahl[i][farbe];
		}
		// With two players, index 2 is filled from erwartungswertDirk and nV grows by
		// anzahl[2][farbe] minus that estimate; index 2 then stays fixed in every split.
		if (anzMit == 2) 
		{
		
			spieler[2] = erwartungswertDirk(anzahl[2][farbe], farbe, nV);
			nV += anzahl[2][farbe]-spieler[2];
		}
		int[][] spielerPunkteMatrix = ObjArr.get2Int(2, nV+1);
		
		int p_gesamt = 0;
		int[] siegpunkte;
		int p;
		int[] unbenutzt = new int[anzMit];
		int anzGegner = 0;
		// Counts players flagged in GegnerRelevant; the final opponent share is divided by this
		// count.
		for (i = 0; i<anzMit; i++) if (GegnerRelevant[i]) anzGegner++;
		int[] spielerAdjusted =  spieler.clone();
		
		// ki is how many of the nV tiles go to this player, from all of them down to none; the
		// others share the remaining nV-ki.
		for (int ki = nV; ki>-1; ki--)
		{
			spielerAdjusted[KiPl] = spieler[KiPl]+ki;
			
			int rest = nV-ki;
			if (anzMit == 2)
			{
				spielerAdjusted[(KiPl+1)%anzMit] = spieler[(KiPl+1)%anzMit]+rest;
				siegpunkte = siegpunkteBestimmen(spielerAdjusted, farbe);
				p = wahrscheinlichkeitBestimmen(anzMit, ki, rest, 0, 0, nV);
				p_gesamt += p;
				
				spielerPunkteMatrix[0][spielerAdjusted[KiPl]-spieler[KiPl]] = siegpunkte[KiPl]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[KiPl]-spieler[KiPl]);

				// Example: farbe 1 and ki 2 cost 2*6*FaktorGeld_Hauptphase, taken from
				// siegpunkte[KiPl]*FaktorSiegpunkte before weighting by p.
				res += (siegpunkte[KiPl]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[KiPl]-spieler[KiPl]))*p;
				

				// A negative running sum discards all splits so far together with their weights,
				// so the average restarts from the next split.
				if (res<0)
				{ 
					res = 0; p_gesamt = 0;
				}
				
				
				for (int s = 0; s<anzMit; s++)
				{
					if (GegnerRelevant[s])
					{
						int minus = p*(siegpunkte[s]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[s]-spieler[s]));
						// In the two-player case only positive opponent terms are counted; the
						// three- and four-player branches add them with their sign.
						if (minus > 0) gegner += minus;
						spielerPunkteMatrix[0][spielerAdjusted[KiPl]-spieler[KiPl]] -= maximum(0,(siegpunkte[s]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[s]-spieler[s]))/anzGegner);
						
					}
				}
				
			}
			else
			{
				// j tiles go to the next seat, (KiPl+1)%anzMit; with three players the last seat
				// takes the rest, so nV=2 yields six splits in all.
				for (int j = 0; j<nV+1-ki; j++)
				{
					spielerAdjusted[(KiPl+1)%anzMit] = spieler[(KiPl+1)%anzMit]+j;
					rest = nV-ki-j;
					if (anzMit == 3)
					{
						spielerAdjusted[(KiPl+2)%anzMit] = spieler[(KiPl+2)%anzMit]+rest;
						siegpunkte = siegpunkteBestimmen(spielerAdjusted, farbe);
						p = wahrscheinlichkeitBestimmen(anzMit, ki, j, rest, 0, nV);
						p_gesamt += p;

						res += (siegpunkte[KiPl]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[KiPl]-spieler[KiPl]))*p;
						if (res<0) 
						{ 
							res = 0; p_gesamt = 0;
						}

						for (int s = 0; s<anzMit; s++)
						{
							if (GegnerRelevant[s])
							{
								gegner += (siegpunkte[s]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[s]-spieler[s]))*p;
							}
						}
					}
					else
					{
						// Four players: k tiles for the third seat and the rest for the fourth, so
						// every split ki+j+k+rest=nV is visited once.
						for (int k = 0; k<nV+1-ki-j; k++)
						{
							spielerAdjusted[(KiPl+2)%anzMit] = spieler[(KiPl+2)%anzMit]+k;
							rest = nV-ki-j-k;
							spielerAdjusted[(KiPl+3)%anzMit] = spieler[(KiPl+3)%anzMit]+rest;
							siegpunkte = siegpunkteBestimmen(spielerAdjusted, farbe);
							p = wahrscheinlichkeitBestimmen(anzMit, ki, j, k, rest, nV);
							p_gesamt += p;
							res += (siegpunkte[KiPl]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[KiPl]-spieler[KiPl]))*p;
							if (res<0) 
							{ 
								res = 0; p_gesamt = 0;
							}
							for (int s = 0; s<anzMit; s++)
							{
								if (GegnerRelevant[s])
								{
									gegner += (siegpunkte[s]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[s]-spieler[s]))*p;
								}
							}
						}
					}
				}
			}
		}
		// Opponent gains are averaged over the relevant opponents before being taken off.
		res -= gegner/anzGegner;
		potenzFunktion(anzMit, nV);
		// Without any counted weight, potenzFunktion(anzMit, nV) serves as the divisor instead.
		if (p_gesamt == 0) p_gesamt = potenzFunktion(anzMit, nV);
		return res/p_gesamt;		
	}
	
	
	
	/**
	 * Each of the four slots is valued 0.
	 */
	protected int[] bauhofKartenbewertenDirk() {
		return new int[4];
	}
	
	/**
	 * Values buying each of the four building-yard slots for end scoring; a slot's colour is bits
	 * 4 to 9 of its tile entry minus one.
	 */
	protected int[] bauhofKartenbewertenReserve()
	{
    	int wertung = game.getWertung();
    	int[] kartenKombiWerte = new int[4];
    	int[][] anzahl = game.getAnzahl();
    	
    	
    	int[] farbeBauhof = new int[4];
    	int i;
    	for (i = 0; i<4; i++)
    	{
    		farbeBauhof[i] = ((AlhambraInformer.teile[game.getBauhof()[i]]>>4)&63)-1;
    	}
    		
    	
    	for (i = 0; i<4; i++)
		{			
			kartenKombiWerte[i] += bewerteKaufFuerEndWertung_spezialReserve(anzahl, farbeBauhof[i]);
			// While this player's reserve is empty, a slot is worth at least half of
			// KartenWertBauhof at index potenzFunktion(2, i).
			if (game.getReserve()[KiPl].size() == 0)
			{
				int wertIndex = potenzFunktion(2, i);
				kartenKombiWerte[i] = maximum(kartenKombiWerte[i], KartenWertBauhof[wertIndex]/2);
			}
		}
		
       return kartenKombiWerte;
	}
	
	
	/**
	 * Only f equal to farbe does anything, so a colour outside 0 to 5 gives 0. The result is the
	 * score with nV-1 remaining tiles of that colour minus the score with nV remaining.
	 */
	protected int bewerteKaufFuerEndWertung_spezialReserve(int[][] anzahl, int farbe)
	{
		int res = 0;		
		for (int f = 0; f<6; f++)
		{
			if (f == farbe)
			{
				int nV = nochVorhandeneZaehlen(anzahl, f);
				doppelArrayKopieren(anzahl);
				res += bewerteSiegpunkteEndgame_spezialReserve(anzahl, f, nV-1)-bewerteSiegpunkteEndgame_spezialReserve(anzahl, f, nV);
			}
		}
		return res;
	}
	
	

	/**
	 * Scores each of the 15 non-empty subsets of the four open money cards, kombi bit i standing
	 * for card i. Each card entry holds its colour from bit 10 up and its value in the low 10
	 * bits; -1 marks an empty place.
	 */
	protected IntVector chooseGeld_alt(IntVector[] geld)
	{
		int[][][] gegnerWertGeld = gegnerAnalysieren();
		int i;
		
		int[] auswahl_akt = new int[4];
		
		int[] geldFarben = new int[4];
		// geldFarben marks each money colour present among the open cards.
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
		
		int[] kostenBauhof = new int[4];
		for (i = 0; i<4; i++)
		{
			// Cost of each slot from bit 10 up; slot i is later matched with money colour i.
			kostenBauhof[i] = AlhambraInformer.teile[bauhof[i]]>>10;
		}
		
		int[] offenGeld = game.getOffenGeld();
		
		if (Endspiel)
		{
			int stapelSize = game.getKartenStapel().size();
			
		}

		int kombi;
		int[] wertKombis = new int[16];

		int[][] zusatzWertKaufen = ObjArr.get2Int(16, 2);
		
		for (kombi = 1; kombi<16; kombi++)
		{
			int anzahl = 0;
			int malusDoppelte = 0;
			int summe = 0;
			int summeAdj = 0;
			for (i = 0; i<4; i++)
			{
				// Sums plain and GeldWertFarben-weighted values and records each picked card's
				// colour; auswahl_akt is -1 for cards not in the subset.
				if (((kombi>>i)&1) == 1 && offenGeld[i]>-1)
				{
					summe += offenGeld[i]&1023;
					summeAdj += (offenGeld[i]&1023)*GeldWertFarben[offenGeld[i]>>10];
					auswahl_akt[i] = (offenGeld[i]>>10);
					anzahl++;

					// With TestBoolean11, each own card of the same colour and value adds
					// MalusDoppelte scaled by that colour's GeldWertFarben.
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

			// Only a single card or cards summing to less than 6 are scored here; other subsets
			// keep just the opponent bonus and the duplicate malus. Example: values 3 and 2 pass,
			// 4 and 2 do not.
			if (summe<6 || anzahl<2)
			{
				for (int farbIdx = 0; farbIdx<4; farbIdx++)
				{
					int kaufen = 0;
					
					if (geldFarben[farbIdx] == 1) 
					{
						int farbe = farbIdx;

						// Pushes 30 to the head of each bound vector before every call to
						// kombinationGeldkarten.
						anzahlBest2.addFirst(30);
						anzUnpassend2.addFirst(30);
						restBest2.addFirst(30);
						try {
							kombiKarten2.removeAllElements();
							unpassendKarten2.removeAllElements();
							kombinationGeldkarten(kombiKarten2, unpassendKarten2, geld[farbIdx], kostenBauhof[farbIdx], 0,0, anzahlBest2, anzUnpassend2, restBest2,0,0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Any result in unpassendKarten2 from own cards alone sets kaufen to 1.
						if (unpassendKarten2.size()>0) kaufen = 1;
						
						// The picked cards only add value for a colour whose own cards yield
						// nothing in kombiKarten2.
						if (kombiKarten2.size()>0)
						{
							
						}
						else
						{
							anzahlBest2.addFirst(30);
							anzUnpassend2.addFirst(30);
							restBest2.addFirst(30);
							
							// Own cards of this colour plus the picked ones, each inserted before
							// the first smaller value (or at the end) to keep descending order.
							IntVector geld_plus = (IntVector) geld[farbe].clone();
							for (i = 0; i<4; i++)
							{
								if (auswahl_akt[i] == farbIdx)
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
							kombiKarten2.removeAllElements();
							unpassendKarten2.removeAllElements();
							kombinationGeldkarten(kombiKarten2, unpassendKarten2, geld_plus, kostenBauhof[farbIdx], 0,0, anzahlBest2, anzUnpassend2, restBest2,0,0);
							
							if (kombiKarten2.size()>0 && kaufen<1)
							{
								int kosten = 0;
								// Bit s of the first combination picks element size-1-s, counting
								// from the smallest end of the descending list. Example: geld_plus
								// [7,4,2] with mask 0b011 takes 2 and 4, so kosten is
								// (2+2)+(4+2)=10.
								int kk = kombiKarten2.elementAt(0);
								for (int s = 0; s<geld_plus.size(); s++)
								{
									if (((kk>>s)&1) == 1)
									{
										kosten += (geld_plus.elementAt(geld_plus.size()-1-s))+2;
									}
								}
								// If the slot value exceeds FaktorGeld*kosten, the surplus in
								// money units goes to column 0, which is weighted by
								// konstanteGeld_passendKaufen.
								if ((KartenWertBauhof[1<<farbIdx])>FaktorGeld*kosten)
								{
									zusatzWertKaufen[kombi][0] += (KartenWertBauhof[1<<farbIdx]-FaktorGeld*kosten)/FaktorGeld;
								}
							}
								
							if (kombiKarten2.size()>0 && kaufen>0)
							{
								int kosten = 0;
								int anz = 0;
								int kk = kombiKarten2.elementAt(0);
								for (int s = 0; s<geld_plus.size(); s++)
								{
									if (((kk>>s)&1) == 1)
									{
										anz++;
										kosten += (geld_plus.elementAt(geld_plus.size()-1-s))+2;
									}
								}
								// When unpassendKarten2 was already non-empty, the gain counts
								// only for fewer than three cards and is capped at 7 before
								// dividing by FaktorGeld.
								if ((KartenWertBauhof[1<<farbIdx])>FaktorGeld*kosten && anz<3)
								{
									zusatzWertKaufen[kombi][0] += minimum(7,KartenWertBauhof[1<<farbIdx]-FaktorGeld*kosten)/FaktorGeld;
								}
							}
							if (unpassendKarten2.size()>0 && kaufen<1)
							{
								int kosten = 0;
								int kk = unpassendKarten2.elementAt(0);
								for (int s = 0; s<geld_plus.size(); s++)
								{
									if (((kk>>s)&1) == 1)
									{
										// Here each card costs its value plus a_WertZusatzkarte,
										// and the slot must beat that cost plus 7, times
										// FaktorGeld; the surplus goes to column 1.
										kosten += a_WertZusatzkarte+geld_plus.elementAt(geld_plus.size()-1-s);
									}
								}
								if ((KartenWertBauhof[1<<farbIdx])>(kosten+7)*FaktorGeld)
								{
									zusatzWertKaufen[kombi][1] += (KartenWertBauhof[1<<farbIdx]-(kosten+7)*FaktorGeld)/FaktorGeld;
								}
								
							}
						}

					}
				}
				
				// Column 1 is weighted by konstanteGeld_kaufen unless TestBoolean9 is set.
				if (TestBoolean9);
				else wertKombis[kombi] += zusatzWertKaufen[kombi][1]*konstanteGeld_kaufen;
				
				wertKombis[kombi] += zusatzWertKaufen[kombi][0]*konstanteGeld_passendKaufen;
				
				// In the endgame the picked values of each colour are added when EndgameGeldVor
				// for it is below 10 and the total after adding exceeds -9.
				if (TestBoolean16 && Endspiel)
				{
					for (int f = 0; f<4; f++)
					{
						
						int vorher = EndgameGeldVor[f];
						int nachher = EndgameGeldVor[f];
						for (i = 0; i<4; i++)
						{
							if (auswahl_akt[i] == f) 
							{
								nachher += offenGeld[i]&1023;
							}
						}
						
						if (vorher<10 && nachher>-9)
						{
							wertKombis[kombi] += nachher-vorher;
						}
					}
				}

				// Each picked card adds a_WertZusatzkarte*FaktorGeld on top of the weighted sum.
				wertKombis[kombi] += summeAdj;
				for (i = 0; i<4; i++)
				{
					if (auswahl_akt[i]>-1)
					{
						wertKombis[kombi] += a_WertZusatzkarte*FaktorGeld;
						
					}
				}
			}

			// With TestBoolean3, every opponent and colour where gegnerWertGeld for this subset
			// exceeds 1 adds KonstanteGeld_passendFuerGegner*FaktorGeld, for every subset
			// including those not scored above.
			if (TestBoolean3) 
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
		
		// The best subset must score above 0; ties keep the lower kombi.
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
		
		for (i = 0; i<4; i++)
		{
			if (((kMax>>i)&1) == 1)
			{
				res.addElement(i);
			}
		}
		
		if (max>KonstanteGeld_passendFuerGegner+11)
		{
			
		}
		
		// Head of the result is the best score, then the indices of the chosen cards in ascending
		// order.
		res.addFirst(max);
		return res;
	}
	
	
	
	/**
	 * Same subset scoring as chooseGeld_alt, but each picked card is worth
	 * (GeldWertZahlen[colour][value]+FaktorGeld)/FaktorGeld from bestimmeGeldWert, picked cards
	 * are appended unsorted to geld_plus, any payable combination counts toward column 1, and the
	 * duplicate malus and opponent bonus are not scaled by FaktorGeld.
	 */
	protected IntVector chooseGeld_x(IntVector[] geld)
	{
		GeldWertZahlen = bestimmeGeldWert(geld);
		int[][][] gegnerWertGeld = gegnerAnalysieren();
		int i;
		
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
		
		int[] kostenBauhof = new int[4];
		for (i = 0; i<4; i++)
		{
			kostenBauhof[i] = AlhambraInformer.teile[bauhof[i]]>>10;
		}
		
		int[] offenGeld = game.getOffenGeld();
		
		if (Endspiel)
		{
			int stapelSize = game.getKartenStapel().size();
			
		}
		
		if (TestBoolean14)
		{
				
				
		}

		int kombi;
		int[] wertKombis = new int[16];

		int[][] zusatzWertKaufen = ObjArr.get2Int(16, 2);
		
		for (kombi = 1; kombi<16; kombi++)
		{
			int anzahl = 0;
			int malusDoppelte = 0;
			int summe = 0;
			for (i = 0; i<4; i++)
			{
				if (((kombi>>i)&1) == 1 && offenGeld[i]>-1)
				{
					summe += offenGeld[i]&1023;
					auswahl_akt[i] = (offenGeld[i]>>10);
					anzahl++;

					if (TestBoolean11) 
					{
						for (int g = 0; g<geld[auswahl_akt[i]].size(); g++)
						{
							if (geld[auswahl_akt[i]].elementAt(g) == (offenGeld[i]&1023)) malusDoppelte += MalusDoppelte;
						}
					}
				}
				else auswahl_akt[i] = -1;
			}

			if (summe<6 || anzahl<2)
			{
				for (int farbIdx = 0; farbIdx<4; farbIdx++)
				{
					int kaufen = 0;
					
					if (geldFarben[farbIdx] == 1) 
					{
						int farbe = farbIdx;

						anzahlBest2.addFirst(30);
						anzUnpassend2.addFirst(30);
						restBest2.addFirst(30);
						try {
							kombiKarten2.removeAllElements();
							unpassendKarten2.removeAllElements();
							kombinationGeldkarten(kombiKarten2, unpassendKarten2, geld[farbIdx], kostenBauhof[farbIdx], 0,0, anzahlBest2, anzUnpassend2, restBest2,0,0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (unpassendKarten2.size()>0) kaufen = 1;
						
						if (kombiKarten2.size()>0)
						{
							
						}
						else
						{
							anzahlBest2.addFirst(30);
							anzUnpassend2.addFirst(30);
							restBest2.addFirst(30);
							
							IntVector geld_plus = (IntVector) geld[farbe].clone();
							for (i = 0; i<4; i++)
							{
								if (auswahl_akt[i] == farbIdx)
								{
									// Appended at the end, so bit s of a combination mask below
									// still refers to element size-1-s of this unsorted list.
									geld_plus.addElement(offenGeld[i]&1023);
								}
							}
							kombiKarten2.removeAllElements();
							unpassendKarten2.removeAllElements();
							kombinationGeldkarten(kombiKarten2, unpassendKarten2, geld_plus, kostenBauhof[farbIdx], 0,0, anzahlBest2, anzUnpassend2, restBest2,0,0);
							
							if (kombiKarten2.size()>0)
							{
								int kosten = 0;
								int kk = kombiKarten2.elementAt(0);
								for (int s = 0; s<geld_plus.size(); s++)
								{
									if (((kk>>s)&1) == 1)
									{
										kosten += (geld_plus.elementAt(geld_plus.size()-1-s))+2;
									}
								}
								if ((KartenWertBauhof[1<<farbIdx])>FaktorGeld*kosten)
								{
									zusatzWertKaufen[kombi][1] += (KartenWertBauhof[1<<farbIdx]-FaktorGeld*kosten)/FaktorGeld;
								}
							}
								
							if (unpassendKarten2.size()>0 && kaufen<1)
							{
								int kosten = 0;
								int kk = unpassendKarten2.elementAt(0);
								for (int s = 0; s<geld_plus.size(); s++)
								{
									if (((kk>>s)&1) == 1)
									{
										kosten += a_WertZusatzkarte+geld_plus.elementAt(geld_plus.size()-1-s);
									}
								}
								if ((KartenWertBauhof[1<<farbIdx])>(kosten+7)*FaktorGeld)
								{
									zusatzWertKaufen[kombi][1] += (KartenWertBauhof[1<<farbIdx]-(kosten+7)*FaktorGeld)/FaktorGeld;
								}
								
							}
						}

					}
				}
				
				if (TestBoolean9);
				else wertKombis[kombi] += zusatzWertKaufen[kombi][1]*konstanteGeld_kaufen;
				
				wertKombis[kombi] += zusatzWertKaufen[kombi][0]*konstanteGeld_passendKaufen;
				
				if (TestBoolean16 && Endspiel)
				{
					for (int f = 0; f<4; f++)
					{
						
						int vorher = EndgameGeldVor[f];
						int nachher = EndgameGeldVor[f];
						for (i = 0; i<4; i++)
						{
							if (auswahl_akt[i] == f) 
							{
								nachher += offenGeld[i]&1023;
							}
						}
						
						if (vorher<10 && nachher>-9)
						{
							wertKombis[kombi] += nachher-vorher;
						}
					}
				}

				for (i = 0; i<4; i++)
				{
					if (((kombi>>i)&1) == 1 && offenGeld[i]>-1)
					{
						// Example: with FaktorGeld 10 and GeldWertZahlen 25 for the card, it adds
						// (25+10)/10 = 3 by integer division.
						wertKombis[kombi] += (GeldWertZahlen[auswahl_akt[i]][offenGeld[i]&1023]+FaktorGeld)/FaktorGeld;
					}
				
					if (auswahl_akt[i]>-1)
					{
					}
				}
			}

			if (TestBoolean3) 
			{	
				int anz = game.getAnzMitspieler();
				for (int m = 0; m<anz; m++)
				{
					for (int farbIdx = 0; farbIdx<4; farbIdx++)
					{
						if (gegnerWertGeld[m][farbIdx][kombi]>1) wertKombis[kombi] += KonstanteGeld_passendFuerGegner;
					}
				}
			}
			wertKombis[kombi] -= malusDoppelte;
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
		
		for (i = 0; i<4; i++)
		{
			if (((kMax>>i)&1) == 1)
			{
				res.addElement(i);
			}
		}
		
		if (max>KonstanteGeld_passendFuerGegner+11)
		{
			
		}
		
		res.addFirst(max);
		return res;
	}
	
	
	/**
	 * Recursive search over the purchases in Kauf: for each remaining slot it tries every legal
	 * position, or none, scores the whole chain so far, records a new best in maxWert's head and
	 * in WO, REIHENFOLGE and PTP_iteration, and recurses on the rest with iter+1. Returns the head
	 * of maxWert, which all levels share and only raise.
	 */
	protected int findAllSpielzug_3(IntVector ptp, IntVector Kauf, IntVector maxWert, int[] reihenfolge, int[] wo, int iter, boolean[] bauhofVerbaut,int wertAlt)
	{
		// Each call writes an opening and a closing line to standard error.
		System.err.println("-@autoreleasepool {");

		// The wall baseline comes from the field possibleTilePlaces, not from ptp, so the wall term
		// measures the gain over the whole chain so far.
		int wertMauer = wertPtpFinal(possibleTilePlaces);
		for (int k = 0; k<Kauf.size(); k++)
		{
	
			IntVector Kauf_iteration          = (IntVector) Kauf.clone();
			// bauhofVerbaut is copied as an array, so marking the chosen slot leaves sibling
			// choices unaffected; Kauf_iteration drops that slot for the deeper call.
			boolean[] bauhofVerbaut_iter  = bauhofVerbaut.clone();
			bauhofVerbaut_iter[Kauf_iteration.elementAt(k)]                       	= true;
			int stelleBauhof = Kauf_iteration.removeElementAt(k);
		
			int hilfsVar = game.getBauhof()[stelleBauhof];
			int karte = AlhambraInformer.teile[hilfsVar]&0xf;
      	
			IntVector possiblePosition = BestimmePossiblePositions(ptp, karte);	
			// A tile with no legal position is kept unplaced (WO -1). It is worth the larger of
			// KartenWertBauhofReserve and KartenWertBauhofDirk less its payment, and is recorded
			// only if that is positive and beats the running best.
			if (possiblePosition.size()==0)
			{
				// Example: with the larger value 30, wertAlt 10, payment 12 and current best 25,
				// the tile is recorded at 28. No deeper search follows this branch.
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
	            // MaxPossiblePositions keeps the largest position count seen.
	            if (size>MaxPossiblePositions) MaxPossiblePositions = size;
	            	
	            for (int i = 0; i<size; i++)
	            {
	        		WO_iter[Kauf.elementAt(k)] = possiblePosition.elementAt(i);
	        		IntVector ptp_akt = adjustPossibleTilePlaces(karte, possiblePosition.elementAt(i), (IntVector) ptp.clone());
	        		
	        		int topoWert = BewerteTopologischeSituation(ptp_akt, bauhofVerbaut);
	        		int wert = 0;
	        		
	        		// Unless FinishGame, WertTopologie below StrafgrenzeTopologie-20 adds ten
	        		// times the change, and a new value below StrafgrenzeTopologie subtracts five
	        		// times the drop. Example: WertTopologie 30, new 25, limit 60: -50 and -25
	        		// give -75 times FaktorTopologie.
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
	        		
	        		// The chain is rescored from scratch: each slot with an order entry costs its
	        		// payment unless FinishGame, and each one also placed sets bit j of the
	        		// KartenWertBauhof index. Example: slots 0 and 2 placed and slot 1 kept gives
	        		// index 5 and three payments.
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
	        		// Recursion stops when no purchase remains; wert is handed on as wertAlt,
	        		// which only an unplaceable tile deeper down uses.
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

}
