package de.nornelin.menu;

import java.io.Serializable;

/**
 * One participant of a local-network game: this device or a peer, with its seated players.
 */
public class GameInf implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean local;
	public MUser[] spieler;
	public String peerID;
}
