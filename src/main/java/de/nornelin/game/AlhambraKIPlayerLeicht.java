package de.nornelin.game;

import de.nornelin.gen.IntVector;
import de.nornelin.gen.ObjArr;
import de.nornelin.server.ServerThread;

public class AlhambraKIPlayerLeicht extends AlhambraKIPlayer {
	public AlhambraKIPlayerLeicht(ServerThread st,AlhambraInformer src){
		super (st,src);
		this.st=st;
		this.game=src;
		BooleanKIPlayerLeicht=true;
		
	}
	/**
	 * Depth-first search over the order and position in which the bought slots in Kauf are placed.
	 * maxWert is a one-element vector shared by every recursion level. The best plan is written to
	 * WO, REIHENFOLGE and PTP_iteration. The return value is that shared maximum, not the value of
	 * this branch.
	 */
	@Override
	protected int findAllSpielzug_3(IntVector ptp,IntVector Kauf,IntVector maxWert,int []reihenfolge,int[]wo,int iter,boolean[] bauhofVerbaut,int wertAlt){
		 //am Anfang von findAll für jedes neue Feld möglich (am KiPl)
		System.err.println("-@autoreleasepool {");
		int wertMauer=wertPtpFinal(possibleTilePlaces);
		// Each candidate k works on its own copies of Kauf and bauhofVerbaut, so removing or
		// marking slot k leaves the sibling iterations of this loop untouched.
		for(int k=0;k<Kauf.size();k++){
			//Kopie anlegen!!
			IntVector Kauf_iteration=(IntVector)Kauf.clone();
			boolean[] bauhofVerbaut_iter=bauhofVerbaut.clone();
			
			bauhofVerbaut_iter[Kauf_iteration.elementAt(k)]=true;
			
			int stelleBauhof=Kauf_iteration.removeElementAt(k); //NIE wo änderungen auf Kauf machen: muss immer neu kopiert werden!!! 
			int hilfsVar=this.game.getBauhof()[stelleBauhof];
			
			//TODO: EXTEND TO WILDFELDER
			int karte=AlhambraInformer.teile[hilfsVar]&15; //nur Farbe (keine Kronen)
			// Only the low four bits of the tile are used as the placement key.
			IntVector possiblePosition=BestimmePossiblePositions(ptp,karte);
			
			// A slot with no legal position is skipped and never recorded in reihenfolge, so it
			// does not count as bought.
			if (possiblePosition.size()==0)	{
				continue;	}
			
			// reihenfolge_iter holds the search depth at which each slot is placed; a value of -1
			// or below means not placed, as tested further down.
			int [] reihenfolge_iter=reihenfolge.clone();
			int [] wo_iter= wo.clone();
			//speichere Reihenfolge der Karte in Erwartung, dass bald alle Setzmöglichkeiten getestet werden.
			reihenfolge_iter[Kauf.elementAt(k)]=iter;
			
			int size=possiblePosition.size();
			if (size>MaxPossiblePositions)	MaxPossiblePositions=size;
			for (int i=0;i<size;i++)
			{
				wo_iter[Kauf.elementAt(k)]=possiblePosition.elementAt(i);
				
				IntVector ptp_akt=adjustPossibleTilePlaces(karte,possiblePosition.elementAt(i),(IntVector)ptp.clone());
				
				//wertung Akt
				int topoWert=BewerteTopologischeSituation(ptp_akt,bauhofVerbaut);
		    	
		    	int wert=0;
		    	// The topology bonus applies only while the current WertTopologie is more than 20
		    	// below StrafgrenzeTopologie, and never once FinishGame is set.
		    	if (WertTopologie<StrafgrenzeTopologie-20) //sonst ständig ptp niederreißen!
		    		if (!FinishGame) //sonst unendliche Steigerung des Wertes
		    			wert+=(topoWert-WertTopologie)*FaktorTopologie*10;
		    	// This branch runs only when the new topology value falls below
		    	// StrafgrenzeTopologie. A drop of d costs d*FaktorTopologie*5, and a rise adds the
		    	// same amount instead.
		    	if (topoWert<StrafgrenzeTopologie) //Strafgrenzen: für jeden Aufruf: nur wenn wirklich relevant!
		    		if (!FinishGame){ //Bei FinishGame darf auch ins Minus gerechnet werden
		    			if (WertTopologie-topoWert<0){}
		    			wert-=(WertTopologie-topoWert)*FaktorTopologie*5;
		    		}
		    	//end wertung Topo
		    	//wert Mauern 
		    	//Normalfaktor: für jeden Aufruf
		    	int faktor=1;
		    	// Integer division halves the wall gain. A gain of 3 with FaktorSiegpunkte 1 gives
		    	// (3+1)/2 = 2. Negative results truncate toward zero, so -3 gives -1.
		    	wert+=((wertPtpFinal(ptp_akt)-wertMauer)*faktor*FaktorSiegpunkte+1)/2; //TODO: Max 36??? + Bildungspunkte!!
		    	//end wertung Mauern
		    	//fachkräfte
		    	int hilfsVar2=1;
		    	int index=0;
		    	// Builds a 4-bit mask of the placed slots to index KartenWertBauhof; slots 0 and 2
		    	// placed give index 1+4 = 5. Outside the finish phase each placed slot also
		    	// subtracts BezahlKombis[j][1].
		    	for (int j=0;j<4;j++){
		    		if (reihenfolge_iter[j]>-1){
		    			index+=hilfsVar2;
		    			if (!FinishGame)
		    				wert-=BezahlKombis[j][1];
		    		}
		    		hilfsVar2*=2;
		    	}
		    	wert+=KartenWertBauhof[index];
		    	
		    	// The comparison is strict, so on equal values the first plan found is kept. The
		    	// snapshots are cloned so that later writes to the iteration copies cannot alter
		    	// the stored best plan.
		    	if (wert>maxWert.elementAt(0)){
		    		//eliminiere allesWerte mit kleinerem Wert
		    		maxWert.setElementAt(wert,0);
		    		WO=wo_iter.clone();
		    		REIHENFOLGE=reihenfolge_iter.clone();
			    	PTP_iteration=(IntVector)ptp_akt.clone();
		    	}
		    	//Rekursion
		    	long RunTimeNow=(System.currentTimeMillis()-RunTime1)/1000;
		    	if (Kauf_iteration.size()>0){
		    		// Time is counted in whole seconds since RunTime1. Deeper recursion starts
		    		// only within the first second unless FinishGame is set. Loops already running
		    		// still try all their positions.
		    		if (RunTimeNow<1||FinishGame)
		    			findAllSpielzug_3((IntVector)ptp_akt.clone(), Kauf_iteration, maxWert,reihenfolge_iter.clone(),wo_iter.clone(),iter+1,bauhofVerbaut_iter,wertAlt);
		    	}
			}
		}
		if (maxWert.elementAt(0)>400){}
		System.err.println("-}");
		return maxWert.elementAt(0); //maxWert soll über Referenz hoch gezählt werden
	}
	/**
	 * Scores every non-empty subset of the four open money cards (kombi 1..15, bit i = card i).
	 * Returns the best score first, followed by the indices of the chosen cards.
	 */
	@Override
	protected IntVector chooseGeld_2(IntVector[] geld){
		this.gegnerAnalysieren();
		int []auswahl_akt=new int[4];
		int [] geldFarben=new int[4];//TODO: KI: durchsuchen, ob andere Kombis ähnlich
		int i,kombi;
		for (i=0;i<4;i++){
			// Each offenGeld entry holds the currency above bit 10 and the amount in the low 10
			// bits; -1 marks an empty place.
			if (this.game.getOffenGeld()[i]>-1)
				geldFarben[this.game.getOffenGeld()[i]>>10]=1;
		}//TODO: KI: Werte Geld nach Anzahl von weniger wichtigem: oft geht da ne Knospe raus 
		
		IntVector kombiKarten2=new IntVector();
		IntVector unpassendKarten2=new IntVector();
		IntVector anzahlBest2=new IntVector();
		IntVector anzUnpassend2=new IntVector();
		IntVector restBest2=new IntVector();
		
		//Geldwerte Bauhof bestimmen
		int bauhof[]=this.game.getBauhof();
		int[] kostenBauhof=new int[4];
		// The building cost sits above bit 10 of the tile value; slot i is paired with currency i.
		for (i=0;i<4;i++){
			kostenBauhof[i]=AlhambraInformer.teile[bauhof[i]]>>10;	
		}
		//Ausgewähltes Geld
		
		int offenGeld[]=this.game.getOffenGeld();
		
		//Kleini Kleini Ziel ist es an jeden Kartenstapel zu kommen OHNE das ich Karten unterm Valenzieren wegnehmen muss
		//+> Erkenne Abwählen.
		if (Endspiel){
			this.game.getKartenStapel().size();
		}
		if (TestBoolean14){
			//Muss auch erkennen, wenn eine Farbe bald unbrauchbar wird und diese dann vorher für kombis verwenden
			//bei mir selber muss BekommeGeld.size()>0 sein und die max-größe muss um gesenkt werden
		}

		int []wertKombis=new int[16]; //0b0000 bedeutet gar kein Geld ==0 
		int [][]zusatzWertKaufen=ObjArr.get2Int(16,2);
		for (kombi=1;kombi<16;kombi++){
			int anzahl=0;
			int malusDoppelte=0;  //Malus, wenn Geld schon da ist
			int summe=0;
			//Bedingung 1: Summe<=5
			for (i=0;i<4;i++){
				if (((kombi>>i)&1)==1&&offenGeld[i]>-1){
					summe+=offenGeld[i]&1023;
					auswahl_akt[i]=offenGeld[i]>>10;
					anzahl++;
					if (TestBoolean11){
						for (int g=0;g<geld[auswahl_akt[i]].size();g++){
							if (geld[auswahl_akt[i]].elementAt(g)==(offenGeld[i]&1023)){
								malusDoppelte+=MalusDoppelte;
							}
						}
					}
				}else{
					auswahl_akt[i]=-1;
				}
			}
			// A single card is always allowed; several cards only if their total is at most 5.
			if (summe<6||anzahl<2){ //Nicht zu viel nehmen...kein Mauszeichen schwarz
				//normaler Wert
				for (int b=0;b<4;b++){
					int kaufen=0;
					if (geldFarben[b]==1){
						int farbe=(b);
						
						//TODO: Muss den LauterErsatzKäufer auch reinnehmen
						anzahlBest2.addFirst(30);
						anzUnpassend2.addFirst(30);
						restBest2.addFirst(30);
						try{
							kombiKarten2.removeAllElements();
							unpassendKarten2.removeAllElements();
							this.kombinationGeldkarten(kombiKarten2,unpassendKarten2,geld[farbe],kostenBauhof[farbe], 0, 0,anzahlBest2, anzUnpassend2, restBest2, 0, 0);	//Wert von Karte; -1 für zu veraltet
						}catch(Exception e){
							e.printStackTrace();
						}
						if (unpassendKarten2.size()>0){
							kaufen=1;
						}
						
						if (kombiKarten2.size()<=0){
							anzahlBest2.addFirst(30);
							anzUnpassend2.addFirst(30);
							restBest2.addFirst(30);
							//Alternativ addWert 
							IntVector geld_plus=(IntVector)geld[farbe].clone();
							// geld_plus is the held money of this currency with the chosen cards
							// inserted ahead of the first smaller value (or at the end), keeping
							// the descending order.
							for (i=0;i<4;i++){//+=geldwert
								if (auswahl_akt[i]==b){
									for (int wo=0;wo<=geld_plus.size();wo++){
										if (wo==geld_plus.size()||geld_plus.elementAt(wo)<(offenGeld[i]&1023)){
											geld_plus.insertElementAt((offenGeld[i]&1023),wo);
											break;
										}
									}
								}
							}
							kombiKarten2.removeAllElements();
							unpassendKarten2.removeAllElements();
							//TODO: Ich sollte kombiKarten_plus nur weiternehmen, wenn sie einen vernünftigen Wert haben...
				        	//also muss ich auch bei Geld_plus erkennen, ob sich eine Abweichung lohnt. da muss allerdings statt "<=" gelten, weil ich ja Geld weniger für unpassend ausgebe---anders
				        	this.kombinationGeldkarten(kombiKarten2,unpassendKarten2,geld_plus,kostenBauhof[farbe], 0, 0,anzahlBest2, anzUnpassend2, restBest2, 0, 0);	//Wert von Karte; -1 für zu veraltet
				        	
				        	
				        	
				        	if (kombiKarten2.size()>0&&kaufen<1){
				        		int kosten=0;
				        		int kk=kombiKarten2.elementAt(0);
				        		// Bit s of the combination refers to geld_plus counted from the
				        		// end, element size-1-s, and each card is charged its value plus
				        		// 2. For kk=0b101 over [5,3,1] the cost is (1+2)+(5+2)=10.
				        		for (int s=0;s<geld_plus.size();s++){
				        			if (((kk>>s)&1)==1){
				        				kosten+=geld_plus.elementAt(geld_plus.size()-1-s)+2;
				        			}
				        		}
				        		//Warscheinlich kosten je 2 zuviel aber umso mehr ich kaufe, desto mehr stimmt das
				        		if ((KartenWertBauhof[1<<b]>FaktorGeld*kosten)){
				        			zusatzWertKaufen[kombi][0]+=(KartenWertBauhof[1<<b]-FaktorGeld*kosten)/FaktorGeld;
				        		}
				        		//TODO: wenn ichs nur als Rest-Forcierung ansehen, wann kommt dann eine 1000 zusätzlichen Aufruf?
				        	}
							if (kombiKarten2.size()>0&&kaufen>0){
								int kosten=0;
								int anz=0;
								int kk=kombiKarten2.elementAt(0);
								for (int s=0;s<geld_plus.size();s++){
									if (((kk>>s)&1)==1){
										anz++;
										kosten+=geld_plus.elementAt(geld_plus.size()-1-s)+2;
									}
								}
								//Warscheinlich kosten je 2 zuviel aber umso mehr ich kaufe, desto mehr stimmt das
								if ((KartenWertBauhof[1<<b]>FaktorGeld*kosten)&&anz<3){ 
									// When a non-exact payment exists, the bonus is capped at 7
									// before the division and granted only for fewer than 3 cards.
									zusatzWertKaufen[kombi][0]+=minimum(7,KartenWertBauhof[1<<b]-FaktorGeld*kosten)/FaktorGeld;
								}
								//TODO: wenn ichs nur als Rest-Forcierung ansehen, wann kommt dann eine 1000 zusätzlichen Aufruf?
							}
				        	if (unpassendKarten2.size()>0&&kaufen<1){
				        		int kosten=0;
				        		int kk=unpassendKarten2.elementAt(0);
				        		for (int s=0;s<geld_plus.size();s++){
				        			if (((kk>>s)&1)==1){
				        				kosten+=a_WertZusatzkarte+geld_plus.elementAt(geld_plus.size()-1-s);
				        			}
				        		}
				        		// The mismatched-payment path adds a_WertZusatzkarte per card and
				        		// a further 7 to the cost before comparing.
				        		if ((KartenWertBauhof[1<<b]>(kosten+7)*FaktorGeld)){
				        			zusatzWertKaufen[kombi][1]+=(KartenWertBauhof[1<<b]-(kosten+7)*FaktorGeld)/FaktorGeld;	
				        		}
				        		//TODO: Ich mus ZusatzWert bestimmen, wenn ichs nur als Rest-Forcierung ansehen, wann kommt dann eine 1000 zusätzlichen Aufruf?
				        	}
						}
					}						
				}
				// A combination scores its total amount plus a_WertZusatzkarte per card taken.
				wertKombis[kombi]+=summe;
				for (i=0;i<4;i++){
					if (auswahl_akt[i]>-1){
						wertKombis[kombi]+=a_WertZusatzkarte;
					}
				}
			}
		}
		//lese 
		int max=0;
		int kMax=-1;
		IntVector res=new IntVector();
		// max starts at 0 and the comparison is strict, so only positive scores are chosen and
		// ties go to the lowest mask.
		for (kombi=1;kombi<16;kombi++){
			if (wertKombis[kombi]>max){
				max=wertKombis[kombi];
				kMax=kombi;
			}
		}
		for (i=0;i<4;i++){
			if (((kMax>>i)&1)==1){
				res.addElement(i);
			}
		}
		if (max>(KonstanteGeld_passendFuerGegner+11)){
		}

		res.addFirst(max);
		return res;
	}
	/**
	 * Values all 16 subsets of the four building slots (bit k = slot k) by how buying them changes
	 * the colour counts of KiPl.
	 */
	@Override
	protected int[] bauhofKartenbewerten_2(){
		//Gibt allen 2^4 kombis Werte
		int wertung= this.game.getWertung();
		int[] kartenKombiWerte= new int[16];
		int [][]anzahl=this.game.getAnzahl();
		
		//Bestimme farben der Bauhofkarten
		int [] farbeBauhof=new int[4];//0==nichts
		for (int i=0;i<4;i++){
			// Bits 4..9 hold the colour plus one, so a 0 there yields -1.
			farbeBauhof[i]=((this.game.teile[this.game.getBauhof()[i]]>>4)&63)-1;
		}
		for (int g=0;g<16;g++){
			//⁻⁻Mache Kopie, um mit ersetzten zu agieren
			int[][]anzahlNachher=doppelArrayKopieren(anzahl);
			//Bestimme Passen/Nicht Passen-Unterschied für jede Wahl
			int []farbeBauhofAdjusted=farbeBauhof.clone();
			for (int k=0;k<4;k++){
				if (((g>>k)&1)==1){
					// Only the copy changes; anzahl keeps the counts from before the purchase so
					// both states can be compared.
					anzahlNachher[KiPl][farbeBauhof[k]]++;
					farbeBauhofAdjusted[k]=-1;//Ich hab´s schon!!
					//TODO: Bei Wertung=1 dann Siegp seltener Farben, weil Wiesenbauer
				}
			}
			// The first-scoring term counts only while wertung is below 1; both terms are doubled.
			if (wertung<1){
				int i=kartenKombiWerte[g];
				kartenKombiWerte[g]=2*bewerteKaufFuerWertung1(anzahl,anzahlNachher,farbeBauhof,farbeBauhofAdjusted,KiPl);
				kartenKombiWerte[g]+=i;
			}
			kartenKombiWerte[g]+=2* bewerteKaufFuerEndWertung(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted);
		}
		//TODO: Tempo mit einbeziehen!!
		return kartenKombiWerte;
	}	
	
}
