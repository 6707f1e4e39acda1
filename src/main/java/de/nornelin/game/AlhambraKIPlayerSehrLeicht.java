package de.nornelin.game;

import de.nornelin.gen.IntVector;
import de.nornelin.gen.ObjArr;
import de.nornelin.server.ServerThread;

public class AlhambraKIPlayerSehrLeicht extends AlhambraKIPlayer {

	public AlhambraKIPlayerSehrLeicht(ServerThread st,AlhambraInformer src){
		super (st,src);
		this.st=st;
		this.game=src;
		BooleanKIPlayerLeicht=true;
		
	}
	/**
	 * Same recursive search as in the other player: maxWert is shared by all levels, and the best
	 * plan goes to WO, REIHENFOLGE and PTP_iteration.
	 */
	@Override
	protected int findAllSpielzug_3(IntVector ptp,IntVector Kauf,IntVector maxWert,int []reihenfolge,int[]wo,int iter,boolean[] bauhofVerbaut,int wertAlt){
		 //am Anfang von findAll für jedes neue Feld möglich (am KiPl)
		System.err.println("-@autoreleasepool {");
		int wertMauer=wertPtpFinal(possibleTilePlaces);

		// Per-candidate copies of Kauf and bauhofVerbaut keep sibling iterations independent.
		for(int k=0;k<Kauf.size();k++){
			//Kopie anlegen!!
			IntVector Kauf_iteration=(IntVector)Kauf.clone();
			boolean[] bauhofVerbaut_iter=bauhofVerbaut.clone();
			
			bauhofVerbaut_iter[Kauf_iteration.elementAt(k)]=true;
			
			int stelleBauhof=Kauf_iteration.removeElementAt(k); //NIE wo änderungen auf Kauf machen: muss immer neu kopiert werden!!! 
			int hilfsVar=this.game.getBauhof()[stelleBauhof];
			
			//TODO: EXTEND TO WILDFELDER
			int karte=AlhambraInformer.teile[hilfsVar]&15; //nur Farbe (keine Kronen)
			IntVector possiblePosition=BestimmePossiblePositions(ptp,karte);
			
			if (possiblePosition.size()==0)	continue;	
			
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
		    	
		    	// Any wall gain adds a flat FaktorSiegpunkte/2, whatever its size; a loss adds
		    	// nothing.
		    	int wert=0;
		    	if (WertTopologie<StrafgrenzeTopologie-20) //sonst ständig ptp niederreißen!
		    		if (!FinishGame) //sonst unendliche Steigerung des Wertes
		    			wert+=(topoWert-WertTopologie)*FaktorTopologie*10;
		    	if (topoWert<StrafgrenzeTopologie) //Strafgrenzen: für jeden Aufruf: nur wenn wirklich relevant!
		    		if (!FinishGame){ //Bei FinishGame darf auch ins Minus gerechnet werden
		    			if (WertTopologie-topoWert<0){}
		    			wert-=(WertTopologie-topoWert)*FaktorTopologie*5;
		    		}
		    	//end wertung Topo
		    	//wert Mauern 
		    	//Normalfaktor: für jeden Aufruf
		    	if (wertPtpFinal(ptp_akt)-wertMauer>0)
		    		wert+=FaktorSiegpunkte/2;//TODO: Max 36 + Bildungspunkte!!
		    	//end wertung Mauern
		    	//fachkräfte
		    	int hilfsVar2=1;
		    	// Bitmask of placed slots indexes KartenWertBauhof, e.g. slots 1 and 3 give 2+8 =
		    	// 10.
		    	int index=0;
		    	for (int j=0;j<4;j++){
		    		if (reihenfolge_iter[j]>-1){
		    			index+=hilfsVar2;
		    			if (!FinishGame)
		    				wert-=BezahlKombis[j][1];
		    		}
		    		hilfsVar2*=2;
		    	}
		    	wert+=KartenWertBauhof[index];
		    	
		    	// Strict comparison keeps the first plan among equal values; the snapshots are
		    	// cloned.
		    	if (wert>maxWert.elementAt(0)){
		    		//eliminiere allesWerte mit kleinerem Wert
		    		maxWert.setElementAt(wert,0);
		    		WO=wo_iter.clone();
		    		REIHENFOLGE=reihenfolge_iter.clone();
			    	PTP_iteration=(IntVector)ptp_akt.clone();
		    	}
		    	//Rekursion
		    	long RunTimeNow=(System.currentTimeMillis()-RunTime1)/1000;
		    	// Recursion continues only within the first whole second after RunTime1 unless
		    	// FinishGame is set.
		    	if (Kauf_iteration.size()>0){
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
	 * Returns the best score first, then the chosen open-card indices. The score is the plain
	 * total amount of the cards.
	 */
	@Override
	protected IntVector chooseGeld_2(IntVector[] geld){
		this.gegnerAnalysieren();
		int []auswahl_akt=new int[4];
		int [] geldFarben=new int[4];//TODO: KI: durchsuchen, ob andere Kombis ähnlich
		int i,kombi;
		for (i=0;i<4;i++){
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
		//TODO: KI: Für X nur Wert; für untere Zahlen Ersatz, Grafikervergleich, Siegpunkte endstand
		//TODO: KI: Muss auch bauhofkarte als Wert testen
		int []wertKombis=new int[16];//0b0000 bedeutet gar kein Geld ==0 
		int [][]zusatzWertKaufen=ObjArr.get2Int(16,2);
		// kombi runs over the 15 non-empty subsets of the four open cards, with bit i = card i.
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
			// A single card is always allowed and several only up to a total of 5, so the largest
			// allowed total wins.
			if (summe<6||anzahl<2){ //Nicht zu viel nehmen...kein Mauszeichen schwarz
				//normaler Wert
				wertKombis[kombi]+=summe;
			}
		}
		//lese 
		int max=0;
		int kMax=-1;
		IntVector res=new IntVector();
		// Strict > from 0 sends ties to the lowest mask.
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
	 * A non-exact payment never costs anything for this player.
	 */
	@Override
	protected int unpassendMalusBestimmen(int bauhofstelle,int [] reihenfolge){
		//Malus bei nicht exakter Zahl selbst displaymäßig nicht sichtbar
		//►Schlange also egal
		return 0;
	}
	/**
	 * Same subset valuation as in the other player, except that the end-scoring term is weighted
	 * four times instead of twice.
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
			// Colour plus one sits in bits 4..9; an empty value gives -1.
			farbeBauhof[i]=((this.game.teile[this.game.getBauhof()[i]]>>4)&63)-1;
		}
		for (int g=0;g<16;g++){
			//⁻⁻Mache Kopie, um mit ersetzten zu agieren
			int[][]anzahlNachher=doppelArrayKopieren(anzahl);
			//Bestimme Passen/Nicht Passen-Unterschied für jede Wahl
			int []farbeBauhofAdjusted=farbeBauhof.clone();
			for (int k=0;k<4;k++){
				if (((g>>k)&1)==1){
					anzahlNachher[KiPl][farbeBauhof[k]]++;
					farbeBauhofAdjusted[k]=-1;//Ich hab´s schon!!
					//TODO: Bei Wertung=1 dann Siegp seltener Farben, weil Wiesenbauer
				}
			}
			if (wertung<1){
				int i=kartenKombiWerte[g];
				kartenKombiWerte[g]=2*bewerteKaufFuerWertung1(anzahl,anzahlNachher,farbeBauhof,farbeBauhofAdjusted,KiPl);
				kartenKombiWerte[g]+=i;
			}
			kartenKombiWerte[g]+=2* 2*bewerteKaufFuerEndWertung(anzahl, anzahlNachher, farbeBauhof, farbeBauhofAdjusted);
		}
		//TODO: Tempo mit einbeziehen!!
		return kartenKombiWerte;
	}	
}
