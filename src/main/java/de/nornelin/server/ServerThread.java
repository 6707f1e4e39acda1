/*
 * Represents one connected user at a game table: it holds seat and observer state, a display name,
 * and an optional MUser whose screen name takes precedence. Outgoing Data objects are built by
 * makeData and routed through MenuMaster.server to the board chosen by playing.
 */
package de.nornelin.server;

import de.nornelin.game.AlhambraBoard;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;

import java.io.Serializable;

public class ServerThread implements Serializable{

private static final long serialVersionUID = 1L;
public int playing = -1; // Standard nicht spielend / Beobachtend
public int position = -1; //Globale Tisch Position
String name = "";
public boolean kiebitz = false;
public int sex = 1;
public int type = -1; //Typ des Clients 

MUser muser;

public ServerThread(){
	}

public ServerThread(MUser msr){
	muser = msr;
	name = muser.name;
	}

public MUser getMuser(){
	return muser;
	}

public void setMuser(MUser msr){
	muser = msr;
	}

public  Data makeData(int t){
	Data dat = new Data();
	dat.typ = t;
	return dat;
	}

public  Data makeData(int t, Object so){
	Data dat = new Data();
	dat.typ = t;
	dat.sender = so;
	return dat;
	}

public void sendDataObject(Data dat){
	// Routing uses the playing index, so -1 is passed while this user has not been given a seat by
	// a game start.
	MenuMaster.server.dataToBoard(playing,dat.typ,dat);
	}
public String getPName(){
	// The MUser's screen name is preferred; name is only a fallback, so setPName has no visible
	// effect while an MUser is attached.
	return (muser != null? muser.getScreenName() : name);
	}
public void setPName(String name){
	this.name = name;
	}
public void sendSound(int sample){
	Data dat = makeData(AlhambraBoard.DATTYP_SOUND);
	dat.v.addElement(new Integer(sample));
	sendDataObject(dat);
	}
public void sendSound(String pack, int sample){
	Data dat = makeData(AlhambraBoard.DATTYP_SOUND);
	// The sample number is offset by 1000 and followed by the pack name, whereas the plain form
	// sends the raw number alone.
	dat.v.addElement(new Integer(1000 + sample));
	dat.v.addElement(pack);
	sendDataObject(dat);
	}

/**
 * These are fixed answers for a local player that is not an AI.
 */
public boolean isKI(){
	return false;
	}

public void rundo(){

	}
public boolean isRemotePlayer(){
	return false;
	}

public boolean isLocalPlayer(){
	return true;
	}
}
