/*
 * Keeps the state of one game table: every registered client in player, the seated players in
 * spieler with their count, the option list, and a random generator. Clients first register, then
 * join to take a seat; deregister frees the seat before dropping the client. spielStart gives each
 * seated player its seat index and marks the game as running. Options are switched and
 * parameterised from a comma-separated string. Many hooks, such as sendComplete, sendString,
 * doAnswer and the timers, have empty bodies here.
 */
package de.nornelin.server;

import de.nornelin.menu.MSpiel;

import java.io.Serializable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Login clients und verwaltet angemeldete client nach aussen.
 * Enthält mir den Spielstand im Wesentlichen die Daten des Spielstands
 */

public class SpielInformer implements Serializable{

private static final long serialVersionUID = -4998489399186209243L;
public int anzMitSpieler = 0;
public int currentPlayer = -1;
public int startSpieler = 0;
/**
 * Each of the six names starts as a single space, set in the constructor.
 */
public String[] spielerName = new String[6];

public boolean laufendesSpiel = false;

public boolean reseted = true;

/**These methods Should be overwritten*/
public void construct(int cnr){}
public void constructreload(){}


public int getEloModifier(){return 0;}
public int getSpielID(){return 0;}
public String getSpielClient(){return "";}
public int getMinMaxPlayer(){return 0;}
public long getMinTimeMillis(){return 0;}

/**
 * Holds seats 0..anzMitSpieler-1; an entry is null when that seat was freed. By contrast, player
 * holds every registered client, whether seated or not.
 */
protected ServerThread[] spieler = new ServerThread[6];
protected Vector<ServerThread> player = new Vector<ServerThread>();
Vector<SpielOption> optionen = new Vector<SpielOption>();
protected Random randGen = new Random(System.currentTimeMillis());

public MSpiel mspiel = null;

public SpielInformer(){
	// Every table starts with the option "start". setOptionsFromString can only change options
	// that were already added.
	SpielOption sp = new SpielOption("start", 1);
	sp.help = "-- Festlegung des Startspielers";
	addOption(sp);
	for(int i=0; i<6; i++){
		spielerName[i] = " ";
		}

	}
public void shuffle(int []o){
	shuffle(o, o.length);
	}

public void shuffle(int []o, int c){
	// This is a Fisher-Yates shuffle of the first c entries: each index i, from c-1 down, swaps
	// with a random index in 0..i, and entries from c onward stay put.
	for(int i=c-1; i>0; i--){
		int pos = rnd(i+1);
		if(pos != i){
			int hlp = o[i];
			o[i] = o[pos];
			o[pos] = hlp;
			}
		}
	}

public int rnd(int x){
	// Guards x == 0, for which nextInt would throw; otherwise the result lies in 0..x-1.
	return ((x == 0)? 0: randGen.nextInt(x));
	}

/**
 * Seats 0..anzMitSpieler-1; a seat freed by abmelden is null here and is skipped.
 */
public void spielStart(){
	for(int i=0; i<anzMitSpieler; i++){
		if(spieler[i] != null){
			spieler[i].playing = i;
			}
		}
	laufendesSpiel = true;
	sendComplete();
	}

public boolean isRunningGame(){
	return laufendesSpiel;
	}

protected void idleTimer(){

}
protected void shareTimer(){

}
protected void okayTimer(int p){

}

public void spielEnde(){
	laufendesSpiel = false;
	}

public void reset(){
	// Only the seats in use are cleared, and the count then drops to zero, so join starts filling
	// from seat 0 again.
	for(int i=0; i <anzMitSpieler; i++){
		spieler[i] = null;
		}
	anzMitSpieler = 0;
	laufendesSpiel = false;
	sendComplete();
	}

public synchronized void doAnswer(int command ,ServerThread pl, Data dat){
	}

public void insertGame(int gameID, int[] newElord){}
public void sendComplete(ServerThread pl) {
}


public void sendComplete(){
	}

public void sendSound(int sample){
	try{
		// Sends to every registered client, observers included; any exception stops the loop and
		// is ignored.
		for (int i = 0; i < player.size(); i++){
			ServerThread pl = player.get(i);
			if(pl != null){
				pl.sendSound(sample);
				}
			}
		} catch(Exception e){}
	}


public void sendSound(String name, int sample){
	try{
		for (int i = 0; i < player.size(); i++){
			ServerThread pl = player.get(i);
			if(pl != null){
				pl.sendSound(name, sample);
				}
			}
		} catch(Exception e){}
	}

public void sendString(Object source, String par1){
	}

public void sendString(String par1){
	}

public void sendString(Localized par1){
	}

public void sendString(Object source, Localized s){
	}



public void addOption(SpielOption option){
	optionen.add(option);
	}

public SpielOption getOption(String name){
	SpielOption option = null;
	for(int i=0; i<optionen.size(); i++){
		if(optionen.get(i).name.equals(name)){
			option = optionen.get(i);
			break;
			}
		}
	return option;
	}

/**
 * Parses a string such as "!cards:a;b:x". The name "cards" is disabled by the "!". There are two
 * parameters: "a;b" splits into the first-parameter values "a" and "b", and "x" is the rest. This
 * looks up the options "cards a x" and "cards b x", and each one found gets param {"a","x"} or
 * {"b","x"}.
 */
public void setOptionsFromString(String opts){
	SpielOption spo;
	StringTokenizer st = new StringTokenizer(opts, ",");
	while(st.hasMoreTokens()){
		StringTokenizer opt = new StringTokenizer(st.nextToken(), ":");
		// pc counts the parameters after the option name; the token before the first colon is the
		// name itself.
		int pc = opt.countTokens()-1;
		String option = (opt.hasMoreTokens() ? opt.nextToken() : "");
		String par0 = "~";
		StringBuilder sbRest = new StringBuilder();
		boolean enabled = true;
		if(option.startsWith("!")){
			option = option.substring(1);
			enabled = false;
			}
		String [] par = new String [pc];
		if(pc > 0){
			par0 = opt.nextToken();
			for(int i=1; i<pc; i++){
				par[i] = opt.nextToken();
				sbRest.append(' ').append(par[i]);
				}
			}
		
		String parRest = String.valueOf(sbRest);	
		StringTokenizer stp = new StringTokenizer(par0, ";"); 
		while(stp.hasMoreTokens()){
			par0 = stp.nextToken();
			// The tilde, also the default when there are no parameters, stands for an empty first
			// parameter, so the lookup uses the bare option name.
			if(par0.equals("~")){par0 = "";}
			String s = (par0.isEmpty() ? "" : " "+par0+parRest);
			// The lowercase name is tried first, then the name as written.
			spo = getOption(option.toLowerCase()+s);
			if(spo == null){
				spo = getOption(option+s);
				}
			if(spo != null && !spo.deactivated){
				spo.enabled = enabled;
				// An all-uppercase option name, such as START, marks the option as fixed.
				spo.fixed = option.toUpperCase().equals(option);
				// Parameters are stored only when their count matches the option's paramCount;
				// otherwise only enabled and fixed change.
				if(spo.paramCount == pc){
					spo.param = new String[pc];
					if(pc > 0){
						spo.param[0] = par0;
						for(int i=1; i<pc; i++){
							spo.param[i] = par[i];
							}
						}
					}
				}
				}
		}
	
	}

public boolean register(ServerThread pl){
	player.add(pl);
	return true;
	}

public boolean deregister(ServerThread pl){
	// The seat is freed first, then the client is dropped from the registered list.
	abmelden(pl);
	player.remove(pl);
	return true;
	}


/**den spieler spielfähig an einem Tisch registrieren und dadurch
 * den informer mit den Spielleistendaten des Spieles verbinden
*/
public boolean join(ServerThread pl){
	boolean ret = false;
	int firstNull = -1;
	// Rejects a client that is already seated and remembers the lowest freed seat for reuse.
	for(int i=0; i<anzMitSpieler; i++){
		if(spieler[i] == pl){
			return false;
			}
		if(firstNull < 0 && spieler[i] == null){
			firstNull = i;
			}
		}
	// A new seat is added only while the count is below the low 16 bits of getMinMaxPlayer; with
	// the base value 0, no seat is ever added.
	if(firstNull < 0 && anzMitSpieler < (getMinMaxPlayer() & 0xffff)){
			firstNull = anzMitSpieler;
			anzMitSpieler++;
			}
	if(firstNull >= 0){
		spieler[firstNull] = pl;
		ret = true;
		}
	return ret;
	}

/**
 * Abmelden
 */
public boolean abmelden(ServerThread pl) {
	// Only the first matching seat is cleared; anzMitSpieler stays unchanged, leaving a null gap
	// that join can fill again.
	for (int i = 0; i < anzMitSpieler; i++){
		if (spieler[i] == pl){
			spieler[i] = null;
			break;
			}
		}
	return(true);
	}


public void saveGame(){
	}
public void stop(){
	}

}
