/*
 * Chooses a computer player's moves: which bauhof tiles to buy and where to place them (optionally
 * first building or swapping in a reserve tile), which open money cards to take, and how much
 * money is worth. Board positions travel as packed ints in IntVector lists: bits 0-7 hold four
 * 2-bit side states, bits 8-17 y, bits 18-27 x, bit 28 an illegal flag and bit 29 a built flag.
 * findSpielzug tries each reserve placement and then calls the recursive findAllSpielzug_3, which
 * reports its best line through the shared fields WO, REIHENFOLGE, PTP_iteration and element 0 of
 * maxWert. Colour helpers rate purchases by copying the per-player colour counts
 * anzahl[player][colour] and comparing scores before and after. ReserveTauschWerteFarben and
 * GueteFreierFelder hold whatever their last refresh stored, and the placement rating reads them
 * from there.
 */
package de.nornelin.game;

import de.nornelin.gen.IntVector;
import de.nornelin.gen.ObjArr;
import de.nornelin.server.ServerThread;

import java.util.Vector;

public class AlhambraKIPlayerSchwer extends AlhambraKIPlayer
{
	/**
	 * Row 0 holds, per colour, the value of the player gaining one card of that colour; row 1 the
	 * value of losing one. It is filled by reserveTauschWerteFarbenBestimmen and read by
	 * findSpielzug and GueteFreierFelderBestimmen.
	 */
	int [][]ReserveTauschWerteFarben = new int [2][6];
	
	/**
	 * Indexed by the side-state byte of a free field (bits 0-7), it holds how well upcoming cards
	 * fit that pattern; BewerteTopologischeSituation multiplies it by a neighbour weight.
	 */
	int []GueteFreierFelder;

	public AlhambraKIPlayerSchwer(ServerThread st, AlhambraInformer src)
	{
		super(st,src);
		// 256 entries cover every combination of four 2-bit side states.
		GueteFreierFelder = new int [256];

		this.st = st;
		game = src;
		// Starting value only; bewerteGeld recomputes it and never lets it exceed 15.
		FaktorGeld_fix = 15;
	}
	
	@Override
	protected int [] findSpielzug (final IntVector possibleTilePlaces2, final IntVector Kauf, IntVector maxWertPTPs, int [] reihenfolge2, int [] wo2, final int iter, final boolean [] bauhofVerbaut2, final int geldWert)
	{
		// The baseline comes from the field possibleTilePlaces, not from the parameter, so every
		// wall gain below is measured against the board before this move.
		int wertMauer =  wertPtpFinal(possibleTilePlaces);
		// Result layout: [0] best score, [1] chosen reserve index or -1, [2] the swap or free
		// position of the last reserve candidate examined, or -1 when none was tried.
		int res [] = new int [3];res[2]=-1;
		IntVector reserve = game.getReserve()[KiPl];
		int max = 0;
		int maxI = -1;
		int reihenfolge[] = reihenfolge2;
		IntVector bestSolution = new IntVector() ;
		int wo[] =wo2;
		int wo_reserve = -1;
		int wertung = game.getWertung();
		// Weight for wall changes by scoring phase: wertung -1 gives 3, 0 gives 2, 1 gives 1, so
		// walls count more early in the game.
		int faktor = 2-wertung;
		for (int i = 0; i < reserve.size(); i++){
			int mauerstueckeKarte = 0, size;
			int hilfsVar = reserve.elementAt(i);
			// The low four bits of a tile entry are its wall flags, one per side.
			int karte = AlhambraInformer.teile[hilfsVar] & 0xF;
			// Counts the tile's wall sides, e.g. karte 0b0101 gives 2.
			for (int m=0; m<4;m++){
				if (((karte>>m)&1)==1){
					mauerstueckeKarte++;
				}
			}
			// Swap positions are built fields whose sides do not conflict with the tile; free
			// positions come from the inherited helper.
			IntVector possibleTauschPosition = BestimmePossibleTauschPositions(possibleTilePlaces2, karte);
			IntVector possiblePosition = BestimmePossiblePositions(possibleTilePlaces2, karte);
			// A reserve tile is only tried when it fits at least one free field; its swap
			// positions are then tried as well.
			if (possiblePosition.size()>0){
				int reserveArt = 1;
				size = possiblePosition.size();

				// s runs over free positions first and then over swap positions, with j = s - size
				// indexing the latter.
				int sizeGesamt = possibleTauschPosition.size()+ size;				
				for (int s=0;s<sizeGesamt;s++){
					int j = s;

					// Each search compares against and overwrites element 0 of maxWertPTPs, so a 0
					// is put in front before every candidate to start its search from zero.
					maxWertPTPs.addFirst(0);
					IntVector ptp_reserve = new IntVector();
					if (s<size){
						 // The board list is cloned so each candidate starts from the same
						 // unmodified board.
						 ptp_reserve = adjustPossibleTilePlaces(karte, possiblePosition.elementAt(j), (IntVector)possibleTilePlaces2.clone());
						 wo_reserve = possiblePosition.elementAt(j);
					}
					else{//s>=size
						 j = s-size;
						 // reserveArt 0 marks a swap with a built tile, 1 a placement on a free
						 // field.
						 reserveArt = 0;
						ptp_reserve = adjustPossibleTilePlacesTausch(karte, possibleTauschPosition.elementAt(j), (IntVector)possibleTilePlaces2.clone());
						wo_reserve = possibleTauschPosition.elementAt(j);
					}
					// Wall gain scaled by phase and victory-point factor; for example a wall value
					// rising by 2 in phase 0 gives 2*2*FaktorSiegpunkte.
					int wert_mauer = (wertPtpFinal(ptp_reserve) -wertMauer)*faktor*FaktorSiegpunkte;
					REIHENFOLGE = null;
					// The purchase search runs on the board with the reserve tile in place;
					// geldWert and the wall term are then subtracted from its best value.
					int wert_akt = findAllSpielzug_3(ptp_reserve, ((IntVector)Kauf.clone()), maxWertPTPs, reihenfolge2, wo2 ,iter, bauhofVerbaut2,0)-geldWert-wert_mauer;
					// Colour bonuses from ReserveTauschWerteFarben only apply once fewer than 15
					// tiles remain in the card stack.
					if (game.getKartenStapel().size()<15){
						// Colour is in bits 4-6 of the tile entry and is shifted to a 0-based
						// index.
						int farbe =(AlhambraInformer.teile[hilfsVar]>>4)&7;farbe--;
						// Colour of the tile currently at the swap position; -1 or less suppresses
						// the swap bonus below.
						int farbeTausch =ArtDerTeileInPossibles.elementAt(wo_reserve);
						if (reserveArt== 1){
							wert_akt += ReserveTauschWerteFarben[0][farbe];						
						}
						else if (reserveArt==0){
							// No swap bonus when the colours match, when the swapped-out colour is
							// unknown, or when at least 3 cards remain and losing that colour has
							// a nonzero rating.
							if (farbe == farbeTausch || farbeTausch<=-1 || (game.getKartenStapel().size()>=3 && ReserveTauschWerteFarben[1][farbeTausch] != 0)){
								
							}
							else{
								// Swap bonus: gain of the incoming colour plus the row-1 rating of
								// the colour given up.
								int plus = ReserveTauschWerteFarben[0][farbe]+ReserveTauschWerteFarben[1][farbeTausch];
								wert_akt += plus;
							}
						}
					}
					// REIHENFOLGE is cleared before each search and the search fields are cloned,
					// so a candidate only counts once its own search has stored a result.
					if (wert_akt > max && REIHENFOLGE!=null){
						// The search wrote its best line into the shared fields; they are copied
						// because later searches overwrite them.
						wo = WO.clone();
						reihenfolge = REIHENFOLGE.clone();
						bestSolution =  (IntVector)PTP_iteration.clone();
						maxI =i;
						max = wert_akt;
						ReserveEinbau = reserveArt;
						// Masking bits 28-31 and shifting out the side byte leaves the packed x/y
						// coordinates of the chosen field.
						ReserveEinbauWo = (possibleTilePlaces2.elementAt(wo_reserve)&0xFFFFFFF) >>8 ;						
						ReserveEinbauAuswahl = i;
					}
					// Alternative without buying: the wall gain alone, reduced by the tile's own
					// wall count, can also win.
					if ((wert_mauer-mauerstueckeKarte*faktor*FaktorSiegpunkte)> max){
						ReserveEinbau = reserveArt;
						max = (wert_mauer-mauerstueckeKarte*faktor*FaktorSiegpunkte) ;
						maxI =i;
						ReserveEinbauWo = (possibleTilePlaces2.elementAt(wo_reserve)&0xFFFFFFF) >>8 ;						
						ReserveEinbauAuswahl = i;
						// For this option the board with only the reserve tile becomes the best
						// solution.
						bestSolution = (IntVector)ptp_reserve.clone();
						// -1 in every order slot means no bauhof tile is bought; reihenfolge may
						// still be the caller's reihenfolge2 array here, so these writes reach
						// that array.
						for (int r=0;r<4;r++){
							reihenfolge[r]=-1;
						}
					}
				}
			}
		}
		// Fresh zero threshold for the plain search that uses no reserve tile.
		maxWertPTPs.addFirst(0);		
		// Same search on the unchanged board; it must beat every reserve option strictly to be
		// chosen.
		int wert_akt = findAllSpielzug_3(possibleTilePlaces2, ((IntVector)Kauf.clone()), maxWertPTPs, reihenfolge2, wo2 ,iter, bauhofVerbaut2,0);
		if (wert_akt> max){
			wo = WO.clone();
			reihenfolge = REIHENFOLGE.clone();
			bestSolution =  (IntVector)PTP_iteration.clone();
			// maxI -1 and ReserveEinbau -1 mark that no reserve tile is built.
			maxI =-1;
			max = wert_akt;
			ReserveEinbau = -1;

		}
		// The winning line is written back to the shared fields so that callers read it from
		// there.
		PTP_iteration = (IntVector)bestSolution.clone();
		WO=wo.clone();
		REIHENFOLGE = reihenfolge.clone();
		res[0] = max;res[1] = maxI;res[2] = wo_reserve;
		return res;
	}
	private IntVector ReserveAktionenBewerten()
	{
		return null;
	}
	@Override
	protected int BewerteTopologischeSituation(IntVector posTilePlaces, boolean [] bauhofVerbaut)
	{
		int wert_topo = 0;
		// Each entry holds [0] the side byte, [1] x, [2] y and [3] the number of orthogonally
		// adjacent free fields.
		Vector<int []> posPositions = analysierePossibleTilePlaces(posTilePlaces);
		int size = posPositions.size();
		for (int i=0;i<size;i++){
			int p[] = posPositions.elementAt(i); 
			{
				// Neighbour count becomes a weight: 0 gives 16, 1 gives 12, 2 gives 9, 3 gives 2,
				// and larger counts stay as they are, so isolated free fields weigh most.
				if (p[3]==0) {p[3] = 16;}
				else if (p[3]==1) {p[3] = 12;}
				else if (p[3]==2) {p[3] = 9;}
				else if (p[3]==3) {p[3] = 2;}
				else if (p[3]>3) {;}
				// The side byte is replaced by that pattern's quality from GueteFreierFelder,
				// which must have been filled beforehand.
				p[0] = GueteFreierFelder[p[0]];
				// For example quality 5 on a field with one free neighbour adds 5*12 = 60.
				wert_topo += p[0]*p[3];
			}
		}
		return wert_topo;
	}
	protected Vector<int []> analysierePossibleTilePlaces(IntVector possibleTilePlaces2)
	{
		Vector<int []> possiblePositions = new Vector<int []>(); 	
		Vector<int []> possiblePositions2 = new Vector<int []>(); 	
		for (int i=0;i< possibleTilePlaces2.size(); i++)
		{
			boolean go = false;
			// Only entries whose bits 28 and up are zero count: free fields that are neither built
			// nor flagged illegal.
			if (((possibleTilePlaces2.elementAt(i)>>28) ==0)){
				int pp = possibleTilePlaces2.elementAt(i)&0xFF;
				int posPosition[] = new int [4];
				int id = pp ;
				// Since the upper bits are zero here, the shift alone yields the 10-bit x
				// coordinate.
				int x = possibleTilePlaces2.elementAt(i)>>18;
				int y = (possibleTilePlaces2.elementAt(i)>>8)&0x3FF;
				posPosition[1] = x;
				posPosition[2] = y;
				// A field qualifies when at least one side is in state 1, the state
				// adjustPossibleTilePlaces sets next to a side without a wall.
				for (int j=0;j<4;j++){
					if ((pp>>(j*2)&3)==1){
						go = true;
					}
					else{
					}
				}
				if (go){
					posPosition[0] = id;
					// Neighbour counts go into this copy; possiblePositions keeps the uncounted
					// arrays and only possiblePositions2 is returned.
					int []p = posPosition.clone();
					int size = possiblePositions2.size();
					// Each new field is compared with all earlier ones; an orthogonal match
					// increments both counts, so every adjacent pair is counted once on each side.
					for (int j=0;j<size;j++){
						int p2[] =  possiblePositions2.elementAt(j);
						if (p2[1]==p[1] && p2[2]==(p[2]-1)){
							p2[3]++;
							p[3]++;
						}
						else if (p2[1]==p[1] && p2[2]==(p[2]+1)){
							p2[3]++;
							p[3]++;
						}
						else if (p2[1]==p[1]-1 && p2[2]==(p[2])){
							p2[3]++;
							p[3]++;
						}
						else if (p2[1]==p[1]+1 && p2[2]==(p[2])){
							p2[3]++;
							p[3]++;
						}
					}
					possiblePositions.addElement(posPosition);
					possiblePositions2.addElement(p);
				}
			}
		}
		if (possiblePositions.size()<1){
			int breakpoint = 0;
		}
		// Returned entries carry the neighbour counts that BewerteTopologischeSituation maps to
		// weights.
		return possiblePositions2;
	}
	protected IntVector adjustPossibleTilePlacesTausch(int karte, int position, IntVector posTilePlaces_alt){
		// Works on a clone, so the caller's list is left as it was.
		IntVector posTilePlaces = (IntVector) posTilePlaces_alt.clone();
		int v[] = new int [4];
		int d[] = new int [4];
		// v[0] to v[3] are the position's coordinate bits, with flags masked off, moved by -xx,
		// +yy, +xx and -yy for sides 0 to 3.
		v[0] = ((((posTilePlaces.elementAt(position)>>8)<<8)&0xFFFFFFF)-xx);
		v[1] = ((((posTilePlaces.elementAt(position)>>8)<<8)&0xFFFFFFF)+yy);
		v[2] = ((((posTilePlaces.elementAt(position)>>8)<<8)&0xFFFFFFF)+xx);
		v[3] = ((((posTilePlaces.elementAt(position)>>8)<<8)&0xFFFFFFF)-yy);

		d[0] = ((posTilePlaces.elementAt(position)>>8)<<8)-xx-yy;
		d[1] = ((posTilePlaces.elementAt(position)>>8)<<8)-xx+yy;
		d[2] = ((posTilePlaces.elementAt(position)>>8)<<8)+xx+yy;
		d[3] = ((posTilePlaces.elementAt(position)>>8)<<8)+xx-yy;
		for (int i = 0; i < 4; i++)
		{
			// gegenueber is the opposite side, e.g. i = 1 gives 3; it is the neighbour's side
			// facing the swapped tile.
			int gegenueber = (i+2)&3;
			int rechts = (i+3)&3;
			int links = (i+1)&3;
			for (int j = 0; j < posTilePlaces.size(); j++)
			{
				int x = (((posTilePlaces.elementAt(j)&0xFFFFFFF)>>8)>>10);
				int y = (((posTilePlaces.elementAt(j)&0xFFFFFFF)>>8)&0xFF);
				int vX = ((v[i]>>8)>>10);
				int vY = ((v[i]>>8)&0xFF);
				{
					// Only the existing neighbour on side i is changed, and only if it is not
					// itself built (bits 28-31 not equal to 2).
					if (((posTilePlaces.elementAt(j)&0xFFFFFFF)>>8) == (v[i]>>8) && (posTilePlaces.elementAt(j)>>28)!= 2)
					{
						if (((karte&0xF)>>i&1)==1){//Mauerkarte
							// The side is moved to the target state by adding delta, for example
							// state 1 with target 2 gives delta 1 and state 3 gives delta -1.
							int delta = (2-(posTilePlaces.elementAt(j)>>(gegenueber*2)&3));

							if (delta>=0){posTilePlaces.setElementAt((posTilePlaces.elementAt(j)+(delta<<(gegenueber*2))), j);}
							else
								posTilePlaces.setElementAt(posTilePlaces.elementAt(j)-(-delta<<(gegenueber*2)), j);

						}
						else {//keine Mauerkarte
							// The neighbour's facing side is forced to state 1 from any state,
							// e.g. state 2 gives delta -1 and 2 - 1 = 1, state 0 is ORed to 1.
							int delta = (1-(posTilePlaces.elementAt(j)>>(gegenueber*2)&3));	
							if (delta>=0){posTilePlaces.setElementAt((posTilePlaces.elementAt(j)|(1<<(gegenueber*2))), j);}
							else
								posTilePlaces.setElementAt(posTilePlaces.elementAt(j)-(-delta<<(gegenueber*2)), j);
						}								
					}										

				}	
			}
		}
		// Unlike adjustPossibleTilePlaces, no new fields are added and the swap position itself
		// keeps its flags; only neighbours' facing sides change.
		return posTilePlaces;
	}
	protected IntVector BestimmePossibleTauschPositions(IntVector possibleTilePlaces2,int karte)
	{
		IntVector possiblePosition = new IntVector();
		for (int i = 0; i < possibleTilePlaces2.size(); i++)
		{
			int typ = (possibleTilePlaces2.elementAt(i)>>28);
			// Swap candidates are built fields, i.e. bits 28-31 equal 2.
			if (((possibleTilePlaces2.elementAt(i)>>28)== 2)){
				boolean pos = true;
				boolean go = false;
				for (int j = 0; j < 4; j++)
				{	
					int pp = (possibleTilePlaces2.elementAt(i))&0xff;
					// At least one side must be in state 1 for the field to count.
					if ((pp>>(j*2)&3)==1){
						go = true;
					}
					else{
						int breakpoint = 0;						
					}
					int seite = (pp>>(j*2)&3);
					int verboten = (2-(((karte&0xF)>>j)&1));
					// A side conflicts when its state equals 2 minus the tile's wall bit: a wall
					// side is forbidden where the state is 1, an open side where it is 2.
					pos &= ((pp>>(j*2)&3)!=(2-(((karte&0xF)>>j)&1)));
				}
				if (pos )
					if (go)
						possiblePosition.addElement(i);
			}
		}
		return possiblePosition;
	}
	/**
	 * Expected value of colour farbe for the player: every way to split the nV remaining cards
	 * among the players is scored, weighted by wahrscheinlichkeitBestimmen, the averaged gain of
	 * relevant opponents is subtracted, and the sum is divided by the total weight.
	 */
	protected int bewerteSiegpunkteEndgame_spezialReserve(int anzahl[][], int farbe, int nV)
	{
		int res = 0;
		int gegner =0;
		int anzMit = game.getAnzMitspieler();
		// At least three slots are kept, so with two players index 2 is an extra slot.
		int spieler [] = new int [maximum(anzMit,3)];
		int gegnerArray [] = new int [maximum(anzMit,3)];
		int i;
		for (i=0;i<anzMit;i++){
			spieler[i] = anzahl[i][farbe];
		}
		// With two players the extra slot gets an estimated count from a helper, and nV grows by
		// the difference between its stored count and that estimate.
		if (anzMit == 2){
			spieler[2] = erwartungswertDirk(anzahl[2][farbe], farbe, nV);
			nV += anzahl[2][farbe]-spieler[2];
		}
		int spielerPunkteMatrix [][] = ObjArr.get2Int(2, nV+1);

		int p;
		int p_gesamt = 0;
		int unbenutzt[] = new int [anzMit];
		int [] siegpunkte;
		int anzGegner = 0;
		// anzGegner is the divisor at the end, so at least one entry of GegnerRelevant must be
		// true.
		for (i=0;i<anzMit;i++){
			if (GegnerRelevant[i]){
				anzGegner++;
			}
		}
		int spielerAdjusted[] =  spieler.clone();
		// ki is how many of the remaining cards the player receives, from all nV down to none.
		for (int ki = nV;ki>-1;ki--)
		{
			spielerAdjusted[KiPl] = spieler[KiPl]+ki;
			int rest = nV-ki;
			if (anzMit == 2)
			{
				// Two players: the other player takes the rest, e.g. nV = 3 and ki = 1 leaves 2
				// for them.
				spielerAdjusted[(KiPl+1)%anzMit] = spieler[(KiPl+1)%anzMit]+rest;
				siegpunkte = siegpunkteBestimmen(spielerAdjusted, farbe);
				p = wahrscheinlichkeitBestimmen( anzMit,  ki,  rest,  0,  0 ,nV);
				p_gesamt += p;
				// Score in points times FaktorSiegpunkte, less a money cost of
				// FaktorGeld_Hauptphase*(farbe+5) per extra card received.
				spielerPunkteMatrix[0][spielerAdjusted[KiPl] - spieler[KiPl]] = siegpunkte[KiPl]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[KiPl] - spieler[KiPl]);
				res = res +(siegpunkte[KiPl]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[KiPl] - spieler[KiPl]))*p;
				// A negative running sum is reset to zero together with the accumulated weight.
				if (res<0){
					res = 0;
					p_gesamt = 0;
				}

				for (int s=0;s<anzMit;s++){
					{
						if (GegnerRelevant[s]){
							int minus = p*(siegpunkte[s]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[s] - spieler[s]));
							// In the two-player branch only positive opponent gains are added; the
							// three- and four-player branches add them unconditionally.
							if (minus >0){
								gegner= gegner + minus;
							}
							spielerPunkteMatrix[0][spielerAdjusted[KiPl] - spieler[KiPl]] -= maximum(0,(siegpunkte[s]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[s] - spieler[s]))/anzGegner);							
						}
					}
				}
			}
			else
			{
				// j cards go to the next player; with three players the third takes the rest, with
				// four the third takes k and the fourth the rest, so every split of nV is
				// enumerated once, e.g. nV = 2 with three players gives 6 splits.
				for (int j=0;j<nV+1-ki;j++)
				{
					spielerAdjusted[(KiPl+1)%anzMit] = spieler[(KiPl+1)%anzMit]+j;
					rest = nV-ki-j;
					if (anzMit == 3)
					{
						spielerAdjusted[(KiPl+2)%anzMit] = spieler[(KiPl+2)%anzMit]+rest;
						siegpunkte = siegpunkteBestimmen(spielerAdjusted, farbe);
						p = wahrscheinlichkeitBestimmen( anzMit,  ki,  j,  rest,  0 ,nV);
						p_gesamt += p;
						res = res +(siegpunkte[KiPl]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[KiPl] - spieler[KiPl]))*p;
						if (res<0){
							res = 0;
							p_gesamt = 0;
						}
						for (int s=0;s<anzMit;s++){
							if (GegnerRelevant[s]){
								gegner = gegner + (siegpunkte[s]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[s] - spieler[s]))*p;
							}
						}
					}
					else//anzMit==4
					{
						for (int k=0;k<nV+1-ki-j;k++){
							spielerAdjusted[(KiPl+2)%anzMit] = spieler[(KiPl+2)%anzMit]+k;
							rest = nV-ki-j-k;
							spielerAdjusted[(KiPl+3)%anzMit] = spieler[(KiPl+3)%anzMit]+rest;
							siegpunkte = siegpunkteBestimmen(spielerAdjusted, farbe);
							p = wahrscheinlichkeitBestimmen( anzMit,  ki,  j,  k,  rest ,nV);
							p_gesamt += p;
							res = res +(siegpunkte[KiPl]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[KiPl] - spieler[KiPl]))*p;
							if (res<0){
								res = 0;
								p_gesamt = 0;
							}
							for (int s=0;s<anzMit;s++){
								if (GegnerRelevant[s]){
									gegner += (siegpunkte[s]*FaktorSiegpunkte-FaktorGeld_Hauptphase*(farbe+5)*(spielerAdjusted[s] - spieler[s]))*p;
								}
							}
						}
					}
				}
			}
		}
		// Subtracts the opponents' weighted gain averaged over the relevant opponents.
		res = res-gegner/anzGegner;
		int pot = potenzFunktion(anzMit,nV);
		// When every weight was discarded by the reset, potenzFunktion(anzMit, nV) serves as the
		// divisor instead.
		if (p_gesamt==0){
			p_gesamt = potenzFunktion(anzMit,nV);
		}
		// Integer division, so the result rounds toward zero.
		return res/p_gesamt;
	}
	@Override
	protected int [] bauhofKartenbewertenDirk()
	{
		// One value per bauhof slot: what adding that slot's tile to player slot 2's colour count
		// is worth at final scoring.
		int kartenKombiWerte[] = new int [4];
		int anzahl[][] = this.game.getAnzahl();
		int farbeBauhof [] = new int [4]; 
		
		for (int i = 0; i < 4; i++)
		{
			// Colour index taken from bits 4-9 minus 1.
			farbeBauhof [i] = (AlhambraInformer.teile[this.game.getBauhof()[i]]>>4 & 0x3F)-1;
		}
		for (int i = 0; i < 4; i++)
		{
			int anzahlNachher[][] = doppelArrayKopieren(anzahl);
			int farbeBauhofAdjusted[] = farbeBauhof.clone();
			// Only slot 2 of the count table is increased, on a copy, so the game's counts stay
			// untouched.
			anzahlNachher[2][farbeBauhof[i]]++;
			farbeBauhofAdjusted[i] = -1;
			// Scaled to three quarters with integer arithmetic, e.g. 41 becomes 30.
			kartenKombiWerte[i] = bewerteKaufFuerEndWertung( anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, 2)*3/4;
			if (kartenKombiWerte[i] >0){
			}
		}
		return kartenKombiWerte;
	}

	protected int bewerteKaufFuerEndWertung(int anzahl[][], int[][] anzahlNachher, int farbeBauhof[], int farbeBauhofAdjusted[], int Dirk)
	{
		int res = 0;
		for (int farbe = 0; farbe < 6; farbe++){
			// Only colours whose count changed for the given player are rated.
			if (anzahlNachher[Dirk][farbe] != anzahl[Dirk][farbe]){
				int nV = nochVorhandeneZaehlen(anzahlNachher, farbe);
				// only rated once no card of this colour is left
				if (nV == 0){
					// anzahl_adjusted is a plain copy, so the term is the final-score difference
					// between after and before.
					int anzahl_adjusted[][] = doppelArrayKopieren(anzahl);
					res += bewerteSiegpunkteEndgame(anzahlNachher, farbe)-bewerteSiegpunkteEndgame(anzahl_adjusted, farbe);
				}
			}
		}
		return res;
	}

	@Override
	protected int findAPlaceToBuild()
	{
		IntVector StartPossibles = possiblesRausfinden();
		// All four bauhof slots are marked used, so only the current board is rated.
		boolean alleVerbaut[] = new boolean[4];
		for (int i = 0; i < 4; i++){
			alleVerbaut[i] = true;
		}
		IntVector bestes = bestesFeld_schwer(StartPossibles, 0, alleVerbaut);
		int wo = -1;
		// Element 0 is an index into StartPossibles, or below zero when nothing was found; the
		// method then returns -1.
		if (bestes.elementAt(0)>-1){
			// The flag bits and side byte are stripped, leaving the packed coordinates.
			wo = (StartPossibles.elementAt(bestes.elementAt(0))&0xFFFFFFF)>>8;
		}
		return wo;
	}

	@Override
	protected int bestimmeSonderaktion(int stelleBauhof, IntVector [] geld)
	{
		return 0;
	}

	@Override
	protected int [] bauhofKartenbewertenReserve()
	{
		int wertung = this.game.getWertung();
		int kartenKombiWerte[] = new int [4];
		int anzahl[][] = this.game.getAnzahl();
		// Refreshes ReserveTauschWerteFarben as a side effect; findSpielzug and
		// GueteFreierFelderBestimmen read these values later.
		reserveTauschWerteFarbenBestimmen(anzahl);
		int restKarten = this.game.getKartenStapel().size();
		int farbeBauhof [] = new int [4];
		for (int i = 0; i < 4; i++)
		{
			farbeBauhof [i] = (AlhambraInformer.teile[this.game.getBauhof()[i]]>>4 & 0x3F)-1;
		}
		for (int i = 0; i < 4; i++)
		{
			// Value of one card of this colour leaving the remaining pool, less a flat 10.
			kartenKombiWerte[i] += bewerteKaufFuerEndWertung_spezialReserve(anzahl, farbeBauhof[i])-10;
			// With an empty reserve in scoring phase 1 and more than 8 cards left, a slot is worth
			// at least a quarter of its placement value.
			if (this.game.getReserve()[KiPl].size()==0 && wertung==1 && restKarten>8){
				kartenKombiWerte[i] = maximum(kartenKombiWerte[i], KartenWertBauhof[1<<i]/4);
			}
			// When the placement value reaches six victory points' worth and an opponent could pay
			// exactly, the slot is worth at least half its placement value.
			if (KartenWertBauhof[1<<i]>=FaktorSiegpunkte*6 && GegnerKoennenPassendKaufen[i] && wertung==1 && restKarten>8){
				kartenKombiWerte[i] = maximum(kartenKombiWerte[i], KartenWertBauhof[1<<i]/2);
			}
		}
		return kartenKombiWerte;
	}

	private void reserveTauschWerteFarbenBestimmen(int anzahl[][])
	{
		for (int f = 0; f < 6; f++){
			nochVorhandeneZaehlen(anzahl, f);
			int anzahl_adjustedPlus[][] = doppelArrayKopieren(anzahl);
			int anzahl_adjustedMinus[][] = doppelArrayKopieren(anzahl);
			// Copies with one card more and one fewer for the player; with zero cards of that
			// colour the minus copy holds -1.
			anzahl_adjustedPlus[KiPl][f]++;
			anzahl_adjustedMinus[KiPl][f]--;
			// Row 0 rates gaining a card, row 1 losing one, each against the current counts.
			ReserveTauschWerteFarben[0][f] = bewerteKaufFuerEndWertung_spezialReserve(anzahl, anzahl_adjustedPlus, f);
			ReserveTauschWerteFarben[1][f] = bewerteKaufFuerEndWertung_spezialReserve(anzahl, anzahl_adjustedMinus, f);
		}
	}

	protected int bewerteKaufFuerEndWertung_spezialReserve(int anzahl[][], int anzahl2[][], int farbe)
	{
		int res = 0;
		for (int f = 0; f < 6; f++){
			if (f == farbe){
				// nV is counted once from the unchanged counts and used for both evaluations.
				int nV = nochVorhandeneZaehlen(anzahl, f);
				res += bewerteSiegpunkteEndgame_spezialReserve(anzahl2, f, nV)-bewerteSiegpunkteEndgame_spezialReserve(anzahl, f, nV);
			}
		}
		return res;
	}

	protected int bewerteKaufFuerEndWertung_spezialReserve(int anzahl[][], int farbe)
	{
		int res = 0;
		for (int f = 0; f < 6; f++){
			if (f == farbe){
				int nV = nochVorhandeneZaehlen(anzahl, f);
				doppelArrayKopieren(anzahl);
				// Same counts, but one fewer card left to distribute, against the current pool
				// size.
				res += bewerteSiegpunkteEndgame_spezialReserve(anzahl, f, nV-1)-bewerteSiegpunkteEndgame_spezialReserve(anzahl, f, nV);
			}
		}
		return res;
	}

	@Override
	protected void bewerteGeld()
	{
		int wertungsGrenze = WertungenRange[0][0];
		// The points still outstanding set the money factor.
		int ausstehend = bestimmeAusstehendeSiegpunkte();
		int zusatzSpieler = maximum(0, game.anzMitSpieler-3);
		// Divisor 10 up to three players, plus 4 per extra player; e.g. four players and 140
		// outstanding points give 140/14 = 10, capped at 15.
		int teiler = zusatzSpieler*4+10;
		FaktorGeld_fix = minimum(ausstehend/teiler, 15);
		int stapelSize = game.Stapelsize;
		game.getWertung();
		// The factor never drops below 1.
		FaktorGeld = maximum(1, FaktorGeld_fix);
		// When the player's money list holds more than 25 entries, money counts only 1.
		if (game.getGeld()[KiPl].size()>25){
			FaktorGeld = 1;
		}
		// All four currencies share the same factor.
		for (int f = 0; f < 4; f++){
			GeldWertFarben[f] = FaktorGeld;
		}
	}

	@Override
	protected int wertungHerbeiFuehren(int [] reihenfolge)
	{
		boolean changeHappened = false;
		// Both tables start from the current counts; the player's planned purchases go into both,
		// the next player's possible purchases only into anzahlNachher.
		int anzahl[][] = doppelArrayKopieren(this.game.getAnzahl().clone());
		int anzahlNachher[][] = doppelArrayKopieren(this.game.getAnzahl().clone());
		int countNeu = 0;
		int gewinnGegner = 0;
		for (int i = 0; i < 4; i++){
			// For a bought slot the refill card from the stack (index countNeu) is checked against
			// the next player's money of that slot's currency.
			if (reihenfolge[i]>-1){
				int farbe = AlhambraInformer.teile[this.game.getBauhof()[i]]>>4&7;
				anzahl[KiPl][farbe-1]++;
				anzahlNachher[KiPl][farbe-1]++;
				IntVector geld[] = geldVonMitSpieler((KiPl+1)%this.game.getAnzMitspieler());
				int kauf = bestimmeKaufmoeglichkeit(geld[i], AlhambraInformer.teile[this.game.getKartenStapel().elementAt(countNeu)]>>10);
				farbe = AlhambraInformer.teile[this.game.getKartenStapel().elementAt(countNeu)]>>4&7;
				// Only an exact payment (result 2) counts as the next player buying; countNeu then
				// moves to the next refill card.
				if (kauf==2){
					anzahlNachher[(KiPl+1)%this.game.getAnzMitspieler()][farbe-1]++;
					changeHappened = true;
					countNeu++;
				}
			}
			else{
				// An unbought slot keeps its tile, so the next player is checked against that
				// tile's price.
				int farbe = AlhambraInformer.teile[this.game.getBauhof()[i]]>>4&7;
				IntVector geld[] = geldVonMitSpieler((KiPl+1)%this.game.getAnzMitspieler());
				if (bestimmeKaufmoeglichkeit(geld[i], AlhambraInformer.teile[this.game.getBauhof()[i]]>>10)==2){
					anzahlNachher[(KiPl+1)%this.game.getAnzMitspieler()][farbe-1]++;
					changeHappened = true;
					countNeu++;
				}
			}
		}
		// Before the first scoring the next player's gain uses the first-scoring rating minus 30
		// per purchase counted; between the first and second scoring the second-scoring rating;
		// otherwise 0 is returned.
		if (this.game.getWertung()==-1 && changeHappened){
			gewinnGegner = bewerteKaufFuerWertung0(anzahl, anzahlNachher, new int[4], new int[4], (KiPl+1)%this.game.getAnzMitspieler());
			gewinnGegner -= countNeu*30;
		}
		if (this.game.getWertung()==0 && changeHappened){
			gewinnGegner = bewerteKaufFuerWertung1(anzahl, anzahlNachher, new int[4], new int[4], (KiPl+1)%this.game.getAnzMitspieler());
		}
		return gewinnGegner;
	}

	@Override
	protected IntVector chooseGeld_2(IntVector [] geld)
	{
		KannWertungAusloesen = false;
		GeldKartenBisWertung = 0;
		// Counts money-stack entries up to the first -1, which identifyFarbenToCome also treats as
		// the boundary between scoring periods; at most 100 are read.
		if (this.game.getWertung()<1){
			for (int i = 0; i < 100 && this.game.getGeldStapel().elementAt(i)!=-1; i++){
				GeldKartenBisWertung++;
			}
		}
		int gegnerWertGeld[][][] = gegnerAnalysieren();
		int auswahl_akt[] = new int [4];
		int geldFarben[] = new int [4];
		for (int i = 0; i < 4; i++){
			// Open money cards carry the value in bits 0-9 and the currency in bits 10 and up; -1
			// marks an empty slot.
			if (this.game.getOffenGeld()[i]>-1){
				geldFarben[this.game.getOffenGeld()[i]>>10] = 1;
			}
		}
		this.game.getBauhof();
		int offenGeld[] = this.game.getOffenGeld();
		if (Endspiel){
			this.game.getKartenStapel().size();
		}
		// Per currency, opponents' cards count value+2 and the next 15 stack cards count
		// value*2+4.
		int summeFarben[] = new int [4];
		for (int m = 0; m < this.game.getAnzMitspieler(); m++){
			if (m!=KiPl){
				IntVector geldM[] = geldVonMitSpieler(m);
				for (int f = 0; f < 4; f++){
					for (int i = 0; i < geldM[f].size(); i++){
						summeFarben[f] += geldM[f].elementAt(i)+2;
					}
				}
			}
		}
		IntVector kartenSt = this.game.getGeldStapel();
		for (int i = 0; i < minimum(15, kartenSt.size()); i++){
			int geldKarte = kartenSt.elementAt(i);
			if (geldKarte>-1){
				summeFarben[geldKarte>>10] += (geldKarte&0x3FF)*2+4;
			}
		}
		int mehrWertSelteneFarbe = 0;
		int min = 200;
		int durchschnitt = 0;
		for (int f = 0; f < 4; f++){
			if (summeFarben[f]<min){
				min = summeFarben[f];
			}
			durchschnitt += summeFarben[f];
		}
		durchschnitt /= 4;
		// Rarity bonus from 0 to 3 by how far the scarcest currency lies below average, per
		// opponent 20, 30 and 40; e.g. three players, average 100, minimum 45: 45 < 60 but not <
		// 40, giving 1.
		if (min<durchschnitt-(this.game.getAnzMitspieler()-1)*20){
			mehrWertSelteneFarbe = 1;
		}
		if (min<durchschnitt-(this.game.getAnzMitspieler()-1)*30){
			mehrWertSelteneFarbe++;
		}
		if (min<durchschnitt-(this.game.getAnzMitspieler()-1)*40){
			mehrWertSelteneFarbe++;
		}
		int wertKombis[] = new int [16];
		ObjArr.get2Int(16, 2);
		int mehrwert[] = new int [16];
		// kombi is a bitmask over the four open money slots; every non-empty subset is rated.
		for (int kombi = 1; kombi < 16; kombi++){
			int anzahl = 0;
			int malusDoppelte = 0;
			int summe = 0;
			int summeAdj = 0;
			for (int i = 0; i < 4; i++){
				if (((kombi>>i)&1)==1 && offenGeld[i]>-1){
					summe += offenGeld[i]&0x3FF;
					// Each card counts value times its currency factor plus a quarter of that
					// factor per rarity level, e.g. value 4, factor 8, rarity 2 gives 4*(8+2*2) =
					// 48.
					summeAdj += (offenGeld[i]&0x3FF)*(GeldWertFarben[offenGeld[i]>>10]+GeldWertFarben[offenGeld[i]>>10]/4*mehrWertSelteneFarbe);
					auswahl_akt[i] = offenGeld[i]>>10;
					anzahl++;
					// With TestBoolean11 set, each held card of the same value in that currency
					// adds MalusDoppelte.
					if (TestBoolean11){
						for (int g = 0; g < geld[auswahl_akt[i]].size(); g++){
							if (geld[auswahl_akt[i]].elementAt(g)==(offenGeld[i]&0x3FF)){
								malusDoppelte += MalusDoppelte*GeldWertFarben[auswahl_akt[i]];
							}
						}
					}
				}
				else{
					auswahl_akt[i] = -1;
				}
			}
			// several cards may only be taken while their sum stays below 6
			if (summe<6 || anzahl<2){
				// A combination with a sum of 6 or more and at least two cards gets no value of
				// its own here but can still collect the opponent terms below.
				mehrwert[kombi] = mehrwertBestimmenGeld(geld, kombi, auswahl_akt);
				wertKombis[kombi] += mehrwert[kombi];
				wertKombis[kombi] += summeAdj;
				int anzahlGeldKarten = 0;
				for (int i = 0; i < 4; i++){
					if (auswahl_akt[i]>-1){
						anzahlGeldKarten++;
						wertKombis[kombi] += a_WertZusatzkarte*FaktorGeld;
					}
				}
				// Reaching the scoring marker adds a flat 1000 so such a combination wins; the
				// 1000 is removed from the reported value after the choice.
				if (anzahlGeldKarten>=GeldKartenBisWertung && this.game.getWertung()<1){
					wertKombis[kombi] += 1000;
					KannWertungAusloesen = true;
				}
			}
			int anz = this.game.getAnzMitspieler();
			for (int m = 0; m < anz; m++){
				if (GegnerRelevant[m]){
					for (int b = 0; b < 4; b++){
						// Per relevant opponent and bauhof slot, gegnerWertGeld above 1 on a
						// valuable slot adds a third of the slot value plus 2*FaktorGeld per step
						// above 2; exactly 1 on a slot above 150 adds a quarter.
						if (gegnerWertGeld[m][b][kombi]>1 && KartenWertBauhof[1<<b]>90){
							wertKombis[kombi] += KartenWertBauhof[1<<b]/3+(gegnerWertGeld[m][b][kombi]-2)*2*FaktorGeld;
						}
						else if (gegnerWertGeld[m][b][kombi]==1 && KartenWertBauhof[1<<b]>150){
							wertKombis[kombi] += KartenWertBauhof[1<<b]/4;
						}
					}
				}
			}
			wertKombis[kombi] -= FaktorGeld*malusDoppelte;
		}
		// max starts at 0, so a combination is chosen only with a positive value.
		int max = 0;
		int kMax = -1;
		IntVector res = new IntVector();
		for (int kombi = 1; kombi < 16; kombi++){
			if (wertKombis[kombi]>max){
				max = wertKombis[kombi];
				kMax = kombi;
			}
		}
		for (int i = 0; i < 4; i++){
			if (((kMax>>i)&1)==1){
				res.addElement(i);
			}
		}
		if (KannWertungAusloesen){
			max -= 1000;
		}
		for (int g = 0; g < 4; g++){
			if (this.game.getOffenGeld()[g]<0) continue;
			int geldW = this.game.getOffenGeld()[g]&0x3FF;
			int geldF = this.game.getOffenGeld()[g]>>10;
			int kostenK = AlhambraInformer.teile[this.game.getBauhof()[geldF]]>>10;
			if (geldW==kostenK && KartenWertBauhof[1<<geldF]>120){
			}
		}
		// Result: the chosen value first, then the indexes of the open money slots to take.
		res.addFirst(max);
		return res;
	}

	private int mehrwertBestimmenGeld(IntVector [] geld, int kombi, int [] auswahl_akt)
	{
		int mehrwert = 0;
		int kostenBauhof[] = new int [4];
		for (int i = 0; i < 4; i++){
			kostenBauhof[i] = AlhambraInformer.teile[this.game.getBauhof()[i]]>>10;
		}
		int offenGeld[] = this.game.getOffenGeld();
		for (int f = 0; f < 4; f++){
			// Tracks whether the tile in slot f fits anywhere on the current board; without a fit
			// no gain is counted.
			IntVector testPossiblePosition = BestimmePossiblePositions(this.possibleTilePlaces, AlhambraInformer.teile[this.game.getBauhof()[f]]);
			boolean kannEinbauen;
			if (testPossiblePosition.size()>0){
				kannEinbauen = true;
			}
			else{
				kannEinbauen = false;
			}
			IntVector geld_plus = (IntVector)geld[f].clone();
			for (int i = 0; i < 4; i++){
				if (auswahl_akt[i]==f){
					// keep the cards sorted descending
					boolean eingefuegt = false;
					// Keeps the money list sorted in descending order, e.g. inserting 4 into
					// [7,3,1] gives [7,4,3,1].
					for (int wo = 0; wo < geld_plus.size(); wo++){
						if (geld_plus.elementAt(wo)<(offenGeld[i]&0x3FF)){
							geld_plus.insertElementAt(offenGeld[i]&0x3FF, wo);
							eingefuegt = true;
							break;
						}
					}
					if (!eingefuegt){
						geld_plus.addElement(offenGeld[i]&0x3FF);
					}
				}
			}
			int wert = 0;
			// bewerteKaufmoeglichkeit yields the payment rating, +7 for a non-exact payment, or -1
			// when the tile cannot be paid.
			int bezahlAlt = bewerteKaufmoeglichkeit(geld[f], kostenBauhof[f]);
			int bezahlNeu = bewerteKaufmoeglichkeit(geld_plus, kostenBauhof[f]);
			// When both are payable and the new rating is larger, the old one is raised to match.
			if (bezahlAlt>-1 && bezahlAlt<bezahlNeu){
				bezahlAlt = bezahlNeu;
			}
			// A gain only counts when no opponent can pay exactly for slot f.
			boolean liegtGleichNochDa = true;
			for (int i = 0; i < this.game.anzMitSpieler; i++){
				if (GegnerKannPassendKaufen[i][f] && i!=KiPl){
					liegtGleichNochDa = false;
				}
			}
			if (liegtGleichNochDa && kannEinbauen){
				if (bezahlNeu<0){
					wert = 0;
				}
				else if (bezahlAlt<0 && KartenWertBauhof[1<<f]>GeldWertFarben[f]*bezahlNeu){
					wert = KartenWertBauhof[1<<f]-GeldWertFarben[f]*bezahlNeu;
				}
				else if (bezahlAlt>0 && KartenWertBauhof[1<<f]>GeldWertFarben[f]*bezahlAlt){
					wert = GeldWertFarben[f]*bezahlAlt-GeldWertFarben[f]*bezahlNeu;
				}
				else if (bezahlAlt>0 && KartenWertBauhof[1<<f]<=GeldWertFarben[f]*bezahlNeu && KartenWertBauhof[1<<f]>GeldWertFarben[f]*bezahlAlt){
					wert = KartenWertBauhof[1<<f]-GeldWertFarben[f]*bezahlNeu;
				}
			}
			mehrwert = mehrwert+wert;
		}
		return mehrwert;
	}

	@Override
	protected int findAllSpielzug_3(IntVector ptp, IntVector Kauf, IntVector maxWert, int [] reihenfolge, int [] wo, int iter, boolean [] bauhofVerbaut, int wertAlt)
	{
		// Depth-first search over the remaining purchases in Kauf: each slot is taken in turn,
		// placed at every fitting field or rated as unplaceable, compared with element 0 of
		// maxWert, and the search recurses with the remaining slots; the best line is left in WO,
		// REIHENFOLGE and PTP_iteration.
		System.err.println("-@autoreleasepool {");
		// Baseline from the field possibleTilePlaces, so wall gains at every depth are measured
		// against the board before the move.
		int wertMauer = wertPtpFinal(possibleTilePlaces);
		for (int k = 0; k < Kauf.size(); k++){
			IntVector Kauf_iteration = (IntVector)Kauf.clone();
			boolean bauhofVerbaut_iter[] = bauhofVerbaut.clone();
			// The slot is marked used only in the copy passed down this branch.
			bauhofVerbaut_iter[Kauf_iteration.elementAt(k)] = true;
			// The removed entry is the bauhof slot handled at this depth.
			int stelleBauhof = Kauf_iteration.removeElementAt(k);
			int hilfsVar = game.getBauhof()[stelleBauhof];
			int karte = AlhambraInformer.teile[hilfsVar]&0xF;
			IntVector possiblePosition = BestimmePossiblePositions(ptp, karte);
			if (possiblePosition.size()==0){
				// A card that fits nowhere counts by its reserve or other rating less its price,
				// and only when that rating exceeds its price.
				if (BezahlKombis[Kauf.elementAt(k)][1]<maximum(KartenWertBauhofReserve[Kauf.elementAt(k)], KartenWertBauhofDirk[Kauf.elementAt(k)])
						&& maximum(KartenWertBauhofReserve[Kauf.elementAt(k)], KartenWertBauhofDirk[Kauf.elementAt(k)])+wertAlt-BezahlKombis[Kauf.elementAt(k)][1]>maxWert.elementAt(0)){
					if (KartenWertBauhofDirk[Kauf.elementAt(k)]>KartenWertBauhofReserve[Kauf.elementAt(k)]){
					}
					int wo_iter[] = wo.clone();
					// wo -1 records that this slot's tile is bought but not placed.
					wo_iter[Kauf.elementAt(k)] = -1;
					int reihenfolge_iter[] = reihenfolge.clone();
					// iter is the step in the order of purchases, rising by 1 per depth.
					reihenfolge_iter[Kauf.elementAt(k)] = iter;
					maxWert.setElementAt(maximum(KartenWertBauhofReserve[Kauf.elementAt(k)], KartenWertBauhofDirk[Kauf.elementAt(k)])+wertAlt-BezahlKombis[Kauf.elementAt(k)][1], 0);
					WO = wo_iter.clone();
					REIHENFOLGE = reihenfolge_iter.clone();
					PTP_iteration = (IntVector)ptp.clone();
				}
			}
			else{
				int reihenfolge_iter[] = reihenfolge.clone();
				int wo_iter[] = wo.clone();
				reihenfolge_iter[Kauf.elementAt(k)] = iter;
				int size = possiblePosition.size();
				for (int i = 0; i < size; i++){
					// wo stores the index into ptp of the field used.
					wo_iter[Kauf.elementAt(k)] = possiblePosition.elementAt(i);
					IntVector ptp_akt = adjustPossibleTilePlaces(karte, possiblePosition.elementAt(i), (IntVector)ptp.clone());
					int topoWert = BewerteTopologischeSituation(ptp_akt, bauhofVerbaut);
					int wert = 0;
					// Topology change counted with falling weights: each threshold band adds its
					// share, e.g. 400 against a stored 300 gives 50+10+5+3+1+0 = 69.
					if (topoWert<500 || WertTopologie<500){
						wert += (minimum(topoWert, 500)-minimum(WertTopologie, 500))/2;
					}
					if (topoWert<1000 || WertTopologie<1000){
						wert += (minimum(topoWert, 1000)-minimum(WertTopologie, 1000))/10;
					}
					if (topoWert<2000 || WertTopologie<2000){
						wert += (minimum(topoWert, 2000)-minimum(WertTopologie, 2000))/20;
					}
					if (topoWert<3000 || WertTopologie<3000){
						wert += (minimum(topoWert, 3000)-minimum(WertTopologie, 3000))/30;
					}
					if (topoWert<5000 || WertTopologie<5000){
						wert += (minimum(topoWert, 5000)-minimum(WertTopologie, 5000))/100;
					}
					wert += (topoWert-WertTopologie)/300;
					if (wert>30){
						Karten[0].elementAt(0);
					}
					int wertung = game.getWertung();
					int faktor = 2-wertung;
					// Wall gain in victory points; the phase factor only applies when the baseline
					// wall value exceeds 2.
					int mm = (wertPtpFinal(ptp_akt)-wertMauer)*FaktorSiegpunkte;
					if (wertMauer>2){
						mm *= faktor;
					}
					wert += mm;
					int index = 0;
					// index collects the bauhof slots bought and placed; every bought slot's price
					// is deducted unless FinishGame is set.
					for (int j = 0; j < 4; j++){
						if (reihenfolge_iter[j]>-1){
							if (wo_iter[j]>-1){
								index += 1<<j;
							}
							if (!FinishGame){
								wert -= BezahlKombis[j][1];
							}
						}
					}
					// KartenWertBauhof is indexed by the bitmask of placed slots.
					wert += KartenWertBauhof[index];
					if (BreakPoint){
						BreakPoint = false;
					}
					if (wert>maxWert.elementAt(0)){
						if (BreakPoint){
							BreakPoint = false;
						}
						maxWert.setElementAt(wert, 0);
						WO = wo_iter.clone();
						REIHENFOLGE = reihenfolge_iter.clone();
						PTP_iteration = (IntVector)ptp_akt.clone();
					}
					// limit the search depth by elapsed seconds
					long RunTimeNow = (System.currentTimeMillis()-RunTime1)/1000L;
					if (Kauf_iteration.size()>0 && (RunTimeNow<3L || FinishGame) && RunTimeNow<5L){
						// wert is passed as wertAlt, which only the unplaceable branch adds.
						findAllSpielzug_3((IntVector)ptp_akt.clone(), Kauf_iteration, maxWert, reihenfolge_iter.clone(), wo_iter.clone(), iter+1, bauhofVerbaut_iter, wert);
					}
				}
			}
		}
		if (maxWert.elementAt(0)>400){
		}
		System.err.println("-}");
		// Returns the best value found so far, which may come from any depth.
		return maxWert.elementAt(0);
	}

	protected int [][] bauhofKartenFarbenBewerten()
	{
		if (this.game.getWertung()<1){
			// FarbenToCome is refreshed before the second scoring and feeds the scoring ratings
			// below.
			FarbenToCome = identifyFarbenToCome();
		}
		int wertung = this.game.getWertung();
		boolean kurzVorWertung = false;
		int kartenBisWertung = 0;
		if (this.game.getWertung()<1){
			for (int i = 0; i < 100 && this.game.getGeldStapel().elementAt(i)!=-1; i++){
				kartenBisWertung++;
			}
			// With fewer than 5 money cards before the next scoring the scoring gain counts in
			// full, otherwise half.
			if (kartenBisWertung<5){
				kurzVorWertung = true;
			}
		}
		int kartenKombiWerte[][] = new int [6][4];
		int anzahl[][] = this.game.getAnzahl();
		int farbeBauhof [] = new int [4];
		for (int i = 0; i < 4; i++)
		{
			farbeBauhof [i] = (AlhambraInformer.teile[this.game.getBauhof()[i]]>>4 & 0x3F)-1;
		}
		for (int f = 0; f < 6; f++){
			// At most four extra cards per colour are rated, fewer when fewer remain.
			int nV = minimum(nochVorhandeneZaehlen(anzahl, f), 4);
			for (int i = 0; i < nV; i++){
				int anzahlNachher[][] = doppelArrayKopieren(anzahl);
				int farbeBauhofAdjusted[] = farbeBauhof.clone();
				// Entry [f][i] rates the player gaining i+1 cards of colour f.
				anzahlNachher[KiPl][f] += i+1;
				if (wertung<0){
					if (kurzVorWertung){
						kartenKombiWerte[f][i] += bewerteKaufFuerWertung0(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, KiPl);
					}
					else{
						kartenKombiWerte[f][i] += bewerteKaufFuerWertung0(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, KiPl)/2;
					}
				}
				if (wertung==0){
					if (kurzVorWertung){
						kartenKombiWerte[f][i] += bewerteKaufFuerWertung1(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, KiPl);
					}
					else{
						kartenKombiWerte[f][i] += bewerteKaufFuerWertung1(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, KiPl)/2;
					}
				}
				kartenKombiWerte[f][i] += bewerteKaufFuerEndWertung(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted);
			}
		}
		return kartenKombiWerte;
	}

	@Override
	protected int [] bauhofKartenbewerten_2()
	{
		int bauhofFarbenWerte[][] = bauhofKartenFarbenBewerten();
		int kartenKombiWerte[] = new int [16];
		int farbeBauhof [] = new int [4];
		for (int i = 0; i < 4; i++)
		{
			farbeBauhof [i] = (AlhambraInformer.teile[this.game.getBauhof()[i]]>>4 & 0x3F)-1;
		}
		// Each bitmask i over the four bauhof slots is rated from the per-colour table.
		for (int i = 0; i < 16; i++){
			int anzahlKarten = 0;
			int farben[] = new int [6];
			int farbenNachruecker[] = new int [6];
			for (int k = 0; k < 4; k++){
				if (((i>>k)&1)==1){
					farben[farbeBauhof[k]]++;
					// One refill card per bought slot is taken from the stack in order; the value
					// those refills would give counts as a malus.
					if (this.game.getKartenStapel().size()>anzahlKarten){
						farbenNachruecker[(AlhambraInformer.teile[this.game.getKartenStapel().elementAt(anzahlKarten)]>>4&7)-1]++;
						anzahlKarten++;
					}
				}
			}
			int malus = 0;
			for (int f = 0; f < 6; f++){
				if (farben[f]>0){
					kartenKombiWerte[i] += bauhofFarbenWerte[f][farben[f]-1];
				}
				if (farbenNachruecker[f]>0){
					malus += bauhofFarbenWerte[f][farbenNachruecker[f]-1];
				}
			}
			if ((kartenKombiWerte[i]-malus)/2<-30){
			}
			// A positive net over the malus raises the value by half of it, e.g. value 60 and
			// malus 20 give 60+20 = 80.
			if (kartenKombiWerte[i]-malus>0){
				kartenKombiWerte[i] += (kartenKombiWerte[i]-malus)/2;
			}
		}
		bauhofKartenbewerten_xxx();
		return kartenKombiWerte;
	}

	protected int [] bauhofKartenbewerten_xxx()
	{
		if (this.game.getWertung()<1){
			FarbenToCome = identifyFarbenToCome();
		}
		int wertung = this.game.getWertung();
		boolean kurzVorWertung = false;
		int kartenBisWertung = 0;
		if (this.game.getWertung()<1){
			for (int i = 0; i < 100 && this.game.getGeldStapel().elementAt(i)!=-1; i++){
				kartenBisWertung++;
			}
			if (kartenBisWertung<5){
				kurzVorWertung = true;
			}
		}
		int kartenKombiWerte[] = new int [16];
		int anzahl[][] = this.game.getAnzahl();
		int farbeBauhof [] = new int [4];
		for (int i = 0; i < 4; i++)
		{
			farbeBauhof [i] = (AlhambraInformer.teile[this.game.getBauhof()[i]]>>4 & 0x3F)-1;
		}
		// Same bitmask loop, but each combination is rated directly by adding all its slots'
		// colours at once.
		for (int i = 0; i < 16; i++){
			int anzahlNachher[][] = doppelArrayKopieren(anzahl);
			int farbeBauhofAdjusted[] = farbeBauhof.clone();
			for (int k = 0; k < 4; k++){
				if (((i>>k)&1)==1){
					anzahlNachher[KiPl][farbeBauhof[k]]++;
					farbeBauhofAdjusted[k] = -1;
				}
			}
			if (wertung<0){
				if (kurzVorWertung){
					kartenKombiWerte[i] += bewerteKaufFuerWertung0(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, KiPl);
				}
				else{
					kartenKombiWerte[i] += bewerteKaufFuerWertung0(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, KiPl)/2;
				}
			}
			if (wertung==0){
				if (kurzVorWertung){
					kartenKombiWerte[i] += bewerteKaufFuerWertung1(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, KiPl);
				}
				else{
					kartenKombiWerte[i] += bewerteKaufFuerWertung1(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted, KiPl)/2;
				}
			}
			kartenKombiWerte[i] += bewerteKaufFuerEndWertung(i, anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted);
		}
		for (int b = 0; b < 4; b++){
			for (int bb = 0; bb < 4; bb++){
				if (b!=bb){
					int farbe1 = (AlhambraInformer.teile[this.game.getBauhof()[b]]>>4&7)-1;
					int farbe2 = (AlhambraInformer.teile[this.game.getBauhof()[bb]]>>4&7)-1;
					if (farbe1==farbe2 && kartenKombiWerte[(1<<b)+(1<<bb)]<kartenKombiWerte[1<<b]*2-10){
					}
				}
			}
		}
		return kartenKombiWerte;
	}

	protected int bewerteKaufFuerEndWertung(int kombi, int anzahl[][], int[][] anzahlNachher, int farbeBauhof[], int farbeBauhofAdjusted[])
	{
		int res = 0;
		int flo = 0;
		int kostenGegner = 0;
		int [][]anzahlGegnerKauft = doppelArrayKopieren(anzahl);
		// With two players, every slot in the combination that the opponent can buy is added to
		// the opponent's copy, costing them (price+2)*FaktorGeld plus 8*FaktorGeld when not exact.
		for (int i = 0; i < 4; i++)
		{
			if (((kombi>>i)&1) == 1){
				if (game.getAnzMitspieler()==2 && GegnerKannKaufen[(KiPl+1)%2][i]){
					anzahlGegnerKauft[(KiPl+1)%2][farbeBauhof[i]]++;
					kostenGegner += (((AlhambraInformer.teile[this.game.getBauhof()[i]]>>10))+2)*FaktorGeld;
					if (!GegnerKannPassendKaufen[(KiPl+1)%2][i]){
						kostenGegner += FaktorGeld*8;
					}
				}
			}
		}

		for (int farbe = 0; farbe < 6; farbe++){
			if (anzahlNachher[KiPl][farbe] != anzahl[KiPl][farbe]){
				int gesamtFarbe = farbe/2*2+7;
				int gesamt = gesamtFarbe;
				for(int i = 0;i < maximum(3,this.game.getAnzMitspieler());i++)
				{
					gesamt -=anzahlNachher[i][farbe];
				}
				int nV = nochVorhandeneZaehlen(anzahl, farbe);
				// With more than two players the opponent copy is reset to the current counts, so
				// flo stays 0.
				if (this.game.getAnzMitspieler()>2){
					anzahlGegnerKauft = doppelArrayKopieren(anzahl);
				}
				int anzahl_adjusted[][] = doppelArrayKopieren(anzahl);

				// res is the player's own final-scoring gain; flo is the opponent's gain that this
				// purchase denies.
				res = res + (bewerteSiegpunkteEndgame(anzahlNachher, farbe)-bewerteSiegpunkteEndgame(anzahl_adjusted, farbe));
				flo += (bewerteSiegpunkteEndgame(anzahl_adjusted, farbe)-bewerteSiegpunkteEndgame(anzahlGegnerKauft, farbe));

				if (gesamt == 0){
					if (anzahl[0][farbe] == anzahl[1][farbe] && anzahlGegnerKauft[(KiPl+1)%2][farbe]>anzahl[(KiPl+1)%2][farbe]){
					}
				}
			}
		}
		// Denial counts only beyond the money the opponent would have spent.
		if (kostenGegner<flo){
			res += flo-kostenGegner;
		}
		return res;
	}

	private int [][]identifyFarbenToCome(){
		// Column 0 rates colours likely bought before the next scoring, column 1 before the one
		// after.
		int farbenToCome[][] = new int [ 6][2];
		int summeGeld [] = new int [2];
		IntVector Stapel = this.game.getGeldStapel();
		int anzM = this.game.getAnzMitspieler();
		for (int m = 0;m <anzM;m++)
		{
			for (int i = 0; i < this.game.getGeld()[m].size(); i++)
			{
				// Each money card counts its value from bits 0-9 plus 1.
				summeGeld[0] += (this.game.getGeld()[m].elementAt(i)&1023)+1;
			}
		}
		boolean wertung1 = false;
		// After the first scoring all stack money counts toward the later period.
		if (this.game.getWertung()==0){wertung1 = true;}
		// Reads at most 100 entries; the first -1 switches to the later period, the next -1 ends
		// the scan.
		for (int i = 0; i < 100; i++)
		{
			if (!wertung1){
				if(Stapel.elementAt(i)>-1){
					summeGeld[0] += (Stapel.elementAt(i)&1023)+1;
				}
				else
					wertung1 = true;
			}
			else {
				if (Stapel.elementAt(i)>-1){
					summeGeld[1] += (Stapel.elementAt(i)&1023)+1;
				}
				else
				break;
			}
		}
		// Column 1 is cumulative and includes the earlier money.
		summeGeld[1] += summeGeld[0];

		int kostenGesamt = 0;
		int i = 0;
		IntVector kartenStapel = this.game.getKartenStapel();
		// Walks the tile stack, adding price+2 per tile, until the money minus 10 per player would
		// be spent.
		while (kostenGesamt<summeGeld[1]-anzM*10 && i<kartenStapel.size())
		{	
			kostenGesamt += (AlhambraInformer.teile[kartenStapel.elementAt(i)]>>10)+2;
			// Tiles reached early score 10, later 6 or 3; e.g. three players and 100 money:
			// cumulative cost below 55 gives 10, below 70 gives 6, below 85 gives 3.
			if (kostenGesamt<summeGeld[0]-anzM*5){
				if (kostenGesamt<summeGeld[0]-anzM*15){
					farbenToCome[(AlhambraInformer.teile[kartenStapel.elementAt(i)]>>4&7)-1][0] += 10;
				}
				else if (kostenGesamt<summeGeld[0]-anzM*10){
					farbenToCome[(AlhambraInformer.teile[kartenStapel.elementAt(i)]>>4&7)-1][0] += 6;
				}
				else{
					farbenToCome[(AlhambraInformer.teile[kartenStapel.elementAt(i)]>>4&7)-1][0] += 3;
				}
			}
			if (kostenGesamt<summeGeld[1]-anzM*20){
				farbenToCome[(AlhambraInformer.teile[kartenStapel.elementAt(i)]>>4&7)-1][1] += 10;
			}
			else if (kostenGesamt<summeGeld[1]-anzM*15){
				farbenToCome[(AlhambraInformer.teile[kartenStapel.elementAt(i)]>>4&7)-1][1] += 6;
			}
			else{
				farbenToCome[(AlhambraInformer.teile[kartenStapel.elementAt(i)]>>4&7)-1][1] += 3;
			}
			i++;
		}
		return farbenToCome;
	}
	@Override
	protected int bewerteKaufFuerWertung0(int anzahl[][], int[][] anzahlNachher, int farbeBauhof[], int farbeBauhofAdjusted[], int KiPl)
	{
		// The KiPl parameter hides the field, so the rating is for whichever player is passed in.
		int anzM = game.getAnzMitspieler();

		int anzahlIter [][] = doppelArrayKopieren(anzahl);
		int anzahlIterNachher [][] = doppelArrayKopieren(anzahl);
		int anzahlIterAlt[][] = doppelArrayKopieren(anzahl);
		int anzahlIterNeu [][] = doppelArrayKopieren(anzahl);

		int punkteVorteil = 0;
		int farbenToComeBauhof [] = new int [6]; 
		for (int i = 0; i < 4; i++)
		{
			// Counts bauhof colours as cards that may still be bought; the player's own purchases
			// are removed below.
			farbenToComeBauhof[farbeBauhof[i]]++;
		}
		for (int farbe = 0; farbe < 6; farbe++)
		{
			if (anzahl[KiPl][farbe] != anzahlNachher[KiPl][farbe])
			{
				int diff = anzahlNachher[KiPl][farbe]-anzahl[KiPl][farbe];
				farbenToComeBauhof[farbe] -=diff;
				// Cards are rated one at a time, so each extra card is measured from the count the
				// previous one reached.
				for (int d = 0 ;d<diff ;d++)
				{
					anzahlIterNachher[KiPl][farbe]++;
					int wertung1Vorteil = 0;

					int anzahlIterTest[][];
					int anzahlIterNachherTest[][];

					// Few expected cards (below 10) take the first-scoring gain in full; 10 to 19
					// average it with the case where every opponent also gains one; 20 or more
					// halve it.
					if ((FarbenToCome[farbe][0]+farbenToComeBauhof[farbe])<10){
						punkteVorteil += punktevorteilBerechnen0(anzahlIter, anzahlIterNachher, farbe, 0, KiPl)*FaktorSiegpunkte;
					}else{
						if ((FarbenToCome[farbe][0]+farbenToComeBauhof[farbe])<20){
							anzahlIterTest = doppelArrayKopieren(anzahlIter);
							anzahlIterNachherTest = doppelArrayKopieren(anzahlIterNachher);
							for (int m=0;m<anzM;m++){
								if (m!=KiPl){anzahlIterTest[m][farbe]++;anzahlIterNachherTest[m][farbe]++;}
							}
							punkteVorteil += (punktevorteilBerechnen0(anzahlIter, anzahlIterNachher, farbe, 0, KiPl)+
									punktevorteilBerechnen0(anzahlIterTest, anzahlIterNachherTest, farbe, 0, KiPl))*
									FaktorSiegpunkte/2;
						}
						else{
							punkteVorteil += punktevorteilBerechnen0(anzahlIter, anzahlIterNachher, farbe, 0, KiPl)*FaktorSiegpunkte/2;
						}
					}

					// Default second-scoring value, e.g. colour 2 gives 5*FaktorSiegpunkte/2.
					wertung1Vorteil += (farbe+3)*FaktorSiegpunkte/2;

					{
						//Wertung 1
						if ((FarbenToCome [farbe][1])<20)
						{
							wertung1Vorteil = 0;
							int count = maximum(anzM,3);
							for (int m=0;m<count;m++){
								anzahlIterTest = doppelArrayKopieren(anzahlIter);
								anzahlIterNachherTest = doppelArrayKopieren(anzahlIterNachher);
								anzahlIterTest[m][farbe]++;anzahlIterNachherTest[m][farbe]++;
								wertung1Vorteil +=(punktevorteilBerechnen1(anzahlIterTest, anzahlIterNachherTest, farbe, 0, KiPl))*FaktorSiegpunkte;
							}
							wertung1Vorteil /= count;
						}
						if ((FarbenToCome [farbe][1])<10){
							wertung1Vorteil = punktevorteilBerechnen1(anzahlIter, anzahlIterNachher, farbe, 0, KiPl)*FaktorSiegpunkte;
						}

						punkteVorteil += wertung1Vorteil;
						// Advances the base count so the next card compares one step further;
						// anzahlIterNachher already leads by one.
						anzahlIter[KiPl][farbe]++;
					}
				}
			}
		}
		return punkteVorteil;
	}

	private int bewerteKaufmoeglichkeit(IntVector geld, int kosten){
		IntVector kombiKarten2 = new IntVector();
		IntVector unpassendKarten2 = new IntVector();
		IntVector anzahlBest2 = new IntVector();
		IntVector anzUnpassend2 = new IntVector();
		IntVector restBest2 = new IntVector();
		// 30 is the starting bound for each search measure.
		anzahlBest2.addFirst(30);anzUnpassend2.addFirst(30);restBest2.addFirst(30);	
		try {
			kombiKarten2.removeAllElements();unpassendKarten2.removeAllElements();

			kombinationGeldkarten(kombiKarten2, unpassendKarten2, geld, kosten, 0, 0, anzahlBest2, anzUnpassend2,  restBest2, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the best exact combination's rating, else the best non-exact one plus 7, else
		// -1.
		return kombiKarten2.size() > 0 ? chooseBestKombi(kombiKarten2, geld)[1]:(unpassendKarten2.size()>0?chooseBestKombi(unpassendKarten2, geld)[1]+7:-1);		
	}
	
	@Override
	protected void vorUeberlegungen(IntVector passendKauf, IntVector unpassendKauf){
		int topo= BewerteTopologischeSituation(possibleTilePlaces, new boolean[4]);
		boolean []passend = new boolean[4];
		boolean []unpassend = new boolean[4];
		int idx;
		// Marks which bauhof slots the player can pay exactly or only inexactly.
		for (idx=0;idx<4;idx++){
			if (passendKauf.size()>idx){
				passend[passendKauf.elementAt(idx)] = true;				
			}
			if (unpassendKauf.size()>idx){
				unpassend[unpassendKauf.elementAt(idx)] = true;				
			}
		}
		for (int kombi =1;kombi<16;kombi++){
			int auswahl_akt [] = new int [4];
			boolean einmalUnpassend = false;
			boolean kombiMoeglich = true;
			for (idx=0;idx<4;idx++){
				if (((kombi>>idx)&1)==1){
					// A combination is dropped when it contains an unpayable slot or any slot
					// after an inexact one, e.g. mask 0b0011 with slot 0 inexact.
					if (einmalUnpassend || (!unpassend[idx] && !passend[idx])){
						kombiMoeglich = false;
					}
					if (unpassend[idx])
						einmalUnpassend = true;
					auswahl_akt[idx] = 1; 
				}
			}
			if (kombiMoeglich){
				int zaehler = 0;
				for (idx=0;idx<4;idx++){
					if (auswahl_akt[idx]==1){
						// Karten entries from index 4 on are the refill tiles and their values;
						// the n-th bought slot looks at entry 4+n.
						if (Karten[1].size()>zaehler+4 && Karten[1].elementAt(zaehler+4)>0){
							boolean gegnerKannKaufen = false;
							boolean gegnerKannPassendKaufen = false;
							int farbe = idx;
							int kosten = AlhambraInformer.teile[Karten[0].elementAt(zaehler+4)]>>10;
							for (int m =0;m<game.getAnzMitspieler();m++){
								if (m!=KiPl){
									IntVector geld[]=geldVonMitSpieler(m);
									// A result above 0 means the opponent can pay, above 1 that
									// they can pay exactly.
									if (bestimmeKaufmoeglichkeit(geld[farbe], kosten )>0)
										gegnerKannKaufen =true;
									if (bestimmeKaufmoeglichkeit(geld[farbe], kosten )>1)
										gegnerKannPassendKaufen =true;
								}
							}
							IntVector [] geld =geldVonMitSpieler(KiPl);	
							int size = geld[farbe].size();
							// Removes the cards the player uses for this slot, given as a bitmask
							// in BezahlKombis[idx][0] counted from the end of the list.
							for (int j=0;j<size;j++){
								if (((BezahlKombis[idx][0]>>j)&1)==1){
									geld[farbe].removeElementAt(size-1-j);
								}
							}
							int kauf = bestimmeKaufmoeglichkeit(geld[farbe], kosten);
							if (!gegnerKannKaufen && kauf>0){
								if (kauf==1){
									KartenWertBauhof[kombi] +=Karten[1].elementAt(zaehler+4)/6;
								}
							}
							if (!gegnerKannPassendKaufen &(kauf==2)){
								if (!gegnerKannKaufen){
									KartenWertBauhof[kombi] +=Karten[1].elementAt(zaehler+4)/2;							
								}
								else{
									if (Karten[1].elementAt(zaehler+4)<180)
										KartenWertBauhof[kombi] +=Karten[1].elementAt(zaehler+4)/3;							
									else if(Karten[1].elementAt(zaehler+4)>240)
										KartenWertBauhof[kombi] -=Karten[1].elementAt(zaehler+4)/4;							
								}
							}
							if(gegnerKannKaufen){
								if (Karten[1].elementAt(zaehler+4)>180)
									KartenWertBauhof[kombi] -=Karten[1].elementAt(zaehler+4)/8;							
								if(gegnerKannPassendKaufen){
									KartenWertBauhof[kombi] -=Karten[1].elementAt(zaehler+4)/3;							
								}
							}
						}
						zaehler++;
						// When the next refill has value 0, the slot's value changes by the
						// average relevant opponent money minus the player's remaining money in
						// that currency.
						if (Karten[1].size()>zaehler+4 && Karten[1].elementAt(zaehler+4)==0 && KartenWertBauhof[1<<idx]>0){
							int farbe = idx;
							int kostenAlt = AlhambraInformer.teile[Karten[0].elementAt(zaehler+4)]>>10;
							int summeGegnerGeld = 0;
							int anz = 0;
							for (int m =0;m<game.getAnzMitspieler();m++){
								if (m!=KiPl && GegnerRelevant[m]){
									IntVector geld[]=geldVonMitSpieler(m);
									for (int j=0;j<geld[farbe].size();j++){
										summeGegnerGeld +=geld[farbe].elementAt(j);
									}
									anz++;
								}
							}
							if (anz>0){
								summeGegnerGeld/=anz;
							}
							int summeIch = 0;
							IntVector [] geld =geldVonMitSpieler(KiPl);	
							int size = geld[farbe].size();
							for (int j=0;j<size;j++){
								if (((BezahlKombis[idx][0]>>j)&1)==1){
									geld[farbe].removeElementAt(size-1-j);
								}
							}
							for (int j=0;j<geld[farbe].size();j++){
								summeIch +=geld[farbe].elementAt(j);
							}
							KartenWertBauhof[kombi] += (summeGegnerGeld-summeIch)*FaktorGeld;
						}
					}
				}
				if (game.getWertung()==-1){
				}
				if (game.getWertung()==0){
				}
			}
		}
	}

	private  int [] GueteFreierFelderBestimmenNachbearbeitung(boolean[] bauhofVerbaut)
	{
		int gueteFreierFelder [] = GueteFreierFelder.clone();
		int i;
		for (i=0;i<4;i++){
			if (bauhofVerbaut[i]){
			}
		}
		int size = Karten[0].size();
		// Copies the field and adds, for every side pattern an unused bauhof tile fits, its value
		// divided by the number of known cards capped at 30.
		for (i=0;i<256;i++){
			for (int k=0;k<4;k++){
				if (KartenWertBauhof[1<<k]>0 && !bauhofVerbaut[k]){
					int karte= AlhambraInformer.teile[Karten[0].elementAt(k)]&0xF;
					boolean pos = true;
					for (int j = 0; j < 4; j++){
						int seite = (i>>(j*2)&3);
						int verboten = (2-(((karte&0xF)>>j)&1));
						pos &= ((i>>(j*2)&3)!=(2-(((karte&0xF)>>j)&1)));
					}
					if (pos){
						gueteFreierFelder[i] +=  KartenWertBauhof[1<<k]/maximum(minimum(30, size), 1);
					}
				}
			}
		}
		return gueteFreierFelder;
	}
	@Override
	protected void GueteFreierFelderBestimmen()
	{
		// Rebuilt from scratch; reads ReserveTauschWerteFarben, so that table should be refreshed
		// first.
		GueteFreierFelder = new int [256];
		int size = Karten[0].size();

		int sizeReserve = this.game.getReserve()[KiPl].size();
		for (int i=0;i<256;i++){
			// Runs over the cards after the first four Karten entries and then over the reserve
			// tiles.
			for (int k=4;k<size+sizeReserve;k++){
				int karte;
				boolean pos;
				if (k<size && Karten[1].elementAt(k)>0){
					karte = AlhambraInformer.teile[Karten[0].elementAt(k)]&0xF;
					pos = true;
					for (int j = 0; j < 4; j++){
						int seite = (i>>(j*2)&3);
						int verboten = (2-(((karte&0xF)>>j)&1));
						pos &= ((i>>(j*2)&3)!=(2-(((karte&0xF)>>j)&1)));
					}
					if (pos){
						// Each fitting card with a positive value adds 100 minus potenzFunktion(k,
						// 2)/5, never below 0.
						GueteFreierFelder[i] += maximum(100-potenzFunktion(k, 2)/5, 0);

					}
					if (pos && k>=size){
						int farbe =(AlhambraInformer.teile[Karten[0].elementAt(k)]>>4)&7;farbe--;
						GueteFreierFelder[i]+=ReserveTauschWerteFarben[0][farbe] ;
					}
				}
				else if (k>=size){
					 karte = AlhambraInformer.teile[this.game.getReserve()[KiPl].elementAt(k-size)]&0xF;
					 pos = true;
					for (int j = 0; j < 4; j++){
						int seite = (i>>(j*2)&3);
						int verboten = (2-(((karte&0xF)>>j)&1));
						pos &= ((i>>(j*2)&3)!=(2-(((karte&0xF)>>j)&1)));
					}
					// A fitting reserve tile adds the gain rating of its colour.
					if (pos){
						int farbe =(AlhambraInformer.teile[this.game.getReserve()[KiPl].elementAt(k-size)]>>4)&7;farbe--;
						GueteFreierFelder[i]+=ReserveTauschWerteFarben[0][farbe] ;
					}					
				}
			}
			// Averages over the counted cards, capped at 20 and at least 1.
			GueteFreierFelder[i]/=maximum(minimum(20, size-4), 1);
		}
	}
	@Override
	protected IntVector adjustPossibleTilePlaces(int karte, int position, IntVector posTilePlaces_alt){
		// Places karte at position on a clone: updates the neighbours' facing sides, adds free
		// fields for missing neighbours, marks the position built with bit 29, then re-checks the
		// illegal flag of every free field.
		IntVector posTilePlaces = (IntVector)posTilePlaces_alt.clone();
		int existiert[] = new int [4];
		int v[] = new int [4];
		int d_links =0, d_rechts = 0;
		int d[] = new int [4];
		v[0] = ((((posTilePlaces.elementAt(position)>>8)<<8)-xx));
		v[1] = ((((posTilePlaces.elementAt(position)>>8)<<8)+yy));
		v[2] = ((((posTilePlaces.elementAt(position)>>8)<<8)+xx));
		v[3] = ((((posTilePlaces.elementAt(position)>>8)<<8)-yy));

		d[0] = ((posTilePlaces.elementAt(position)>>8)<<8)-xx-yy;
		d[1] = ((posTilePlaces.elementAt(position)>>8)<<8)-xx+yy;
		d[2] = ((posTilePlaces.elementAt(position)>>8)<<8)+xx+yy;
		d[3] = ((posTilePlaces.elementAt(position)>>8)<<8)+xx-yy;
		int illegal=0;
		for (int i = 0; i < 4; i++)
		{
			int gegenueber = (i+2)&3;
			int rechts = (i+3)&3;
			int links = (i+1)&3;
			for (int j = 0; j < posTilePlaces.size(); j++)
			{
				illegal = 0;
				// The neighbour on side i exists: its facing side is ORed with 2 for a wall, 1 for
				// none.
				if (((posTilePlaces.elementAt(j)&0xFFFFFFF)>>8) == (v[i]>>8))
				{
					if (((karte&0xF)>>i&1)==1){//Mauerkarte
						posTilePlaces.setElementAt((posTilePlaces.elementAt(j)|(2<<(gegenueber*2))), j);
					}
					else {//keine Mauerkarte
						posTilePlaces.setElementAt((posTilePlaces.elementAt(j)|(1<<(gegenueber*2))), j);
					}				
					// A non-built neighbour whose two sides beside the facing one are open gets
					// bit 28 set.
					if (((posTilePlaces.elementAt(j)>>(links*2))&3)==0 && ((posTilePlaces.elementAt(j)>>(rechts*2))&3)==0 &&
							(posTilePlaces.elementAt(j)>>29)==0 ){
						posTilePlaces.setElementAt((posTilePlaces.elementAt(j)|(1<<(28))), j);
					}	
					int x = (posTilePlaces.elementAt(j)>>18)&0x3FF;
					int y = (posTilePlaces.elementAt(j)>>8)&0x3FF;
					
					if (((posTilePlaces.elementAt(j)>>28)==1))
					{
						int posX = (posTilePlaces_alt.elementAt(position)>>18);
						int posY = ((posTilePlaces_alt.elementAt(position)>>8)&0x3FF);
						if (((posTilePlaces.elementAt(j)>>(links*2))&3)==0 &&((posTilePlaces.elementAt(j)>>(rechts*2))&3)!=0){
						}
					}
					existiert[i] =1;
					// Once the orthogonal neighbour is found the scan for this side stops, so
					// later entries skip the diagonal check below.
					break;
				}
				// diagonal neighbour next to an open corner is marked illegal
				if ((posTilePlaces.elementAt(j)>>8) == (d[i]>>8)
						&& (((posTilePlaces.elementAt(position)&0xFF)>>(i*2))&3)==0
						&& (((posTilePlaces.elementAt(position)&0xFF)>>(rechts*2))&3)==0){
					posTilePlaces.setElementAt((posTilePlaces.elementAt(j)|(1<<(28))), j);
				}
			}
			// No neighbour on side i: if that side of the position is still open, a new free field
			// is created there.
			if (existiert[i] !=1){
				if ((posTilePlaces.elementAt(position)>>(i*2)&3)==0){
					if (i==0){d_rechts = v[i]-xx-yy;}
					if (i==1){d_rechts = v[i]+yy-xx;}
					if (i==2){d_rechts = v[i]+xx+yy;}
					if (i==3){d_rechts = v[i]-yy+xx;}

					if (i==0){d_links = v[i]-xx+yy;}
					if (i==1){d_links = v[i]+yy+xx;}
					if (i==2){d_links = v[i]+xx-yy;}
					if (i==3){d_links = v[i]-yy-xx;}
					illegal = 0;					
					for (int k = 0; k < posTilePlaces.size(); k++)
					{
						// Comparing with bit 29 set matches only built fields on the two
						// diagonals, which make the new field illegal.
						if ((posTilePlaces.elementAt(k))>>8 == ((0x20000000 | d_rechts)>>8)){
							illegal = 1;
							break;
						}
						if ((posTilePlaces.elementAt(k))>>8 == ((0x20000000 | d_links)>>8)){
							illegal = 1;
							break;
						}
						else{

						}

					}
					// The new field's side facing the tile gets state 2 for a wall or 1 otherwise,
					// with the illegal flag in bit 28.
					if (((karte&0xF)>>i&1)==1){//Mauerkarte
						posTilePlaces.addLast((v[i]) | (2<<(gegenueber*2)) | (illegal<<28));
					}
					else {//keine Mauerkarte
						{
							posTilePlaces.addLast((v[i]) | (1<<(gegenueber*2)) | (illegal<<28));
						}
					}				
				}
			}
		}
		// Bit 29 marks the placed position as built.
		posTilePlaces.setElementAt(posTilePlaces.elementAt(position) | (0x20000000), position);
			

		for(int i =0;i<posTilePlaces.size();i++){	
			boolean illegaliteat = false;
			if (posTilePlaces.elementAt(i)>>29 != 1){

				// A free field with neighbours only on two opposite sides (states 0 and 2 open, 1
				// and 3 set, or the reverse) is flagged illegal.
				if ((posTilePlaces.elementAt(i)&3) == 0 && (posTilePlaces.elementAt(i)>>4&3) == 0 && (posTilePlaces.elementAt(i)>>2&3) != 0 && (posTilePlaces.elementAt(i)>>6&3) != 0){
					if (posTilePlaces.elementAt(i)>>28 != 1){
						posTilePlaces.setElementAt(posTilePlaces.elementAt(i) | (1<<28), i);
					}
					illegaliteat = true;
				}
				if ((posTilePlaces.elementAt(i)&3) != 0 && (posTilePlaces.elementAt(i)>>4&3) != 0 && (posTilePlaces.elementAt(i)>>2&3) == 0 && (posTilePlaces.elementAt(i)>>6&3) == 0){
					if (posTilePlaces.elementAt(i)>>28 != 1){
						posTilePlaces.setElementAt(posTilePlaces.elementAt(i) | (1<<28), i);
					}
					illegaliteat = true;
				}

				for (int j=0;j<4;j++){
					int jNext = (j+1)%4;
					int vX=0, vY=0;int sp = posTilePlaces.elementAt(i);
					// For each pair of adjacent open sides, the field on the diagonal between them
					// is looked up; if it is built, this field is flagged illegal.
					if (((posTilePlaces.elementAt(i)>>(j*2))&3)==0 && ((posTilePlaces.elementAt(i)>>(jNext*2))&3)==0){
						if (jNext<2) vX=((0xFFFFFFF&sp)>>18)-1; else vX=((0xFFFFFFF&sp)>>18)+1;
						if (j<2) vY=((0x3FFFF&sp)>>8)+1; else vY=((0x3FFFF&sp)>>8)-1;						
						for (int k=0;k<posTilePlaces.size();k++){
							sp = posTilePlaces.elementAt(k);
							if (vX==((0xFFFFFFF&sp)>>18) && vY==((0x3FFFF&sp)>>8) && (sp>>29)==1){
								if (posTilePlaces.elementAt(i)>>28 != 1){
									posTilePlaces.setElementAt(posTilePlaces.elementAt(i) | (1<<28), i);
								}
								illegaliteat = true;
							}
						}
					}
				}
			}

			// Free fields no rule applies to lose the illegal flag; masking with 0xFFFFFFF clears
			// bits 28-31.
			if (!illegaliteat && posTilePlaces.elementAt(i)>>28 == 1){
				posTilePlaces.setElementAt(posTilePlaces.elementAt(i) & 0xFFFFFFF, i);
			}
		}
		return posTilePlaces;
	}


}
