package de.nornelin.menu;

import java.io.Serializable;

/**
 * The setup of one game: mode (Server.MODUS_*), number of players and the seats.
 */
public class MSpiel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int modus = 0;
	public int anzSpieler = 0;
	public MUser[] player = new MUser[6];
	String asyncGameId;

	public int getModus() {
		return modus;
	}

	public void setModus(int modus) {
		this.modus = modus;
	}

	public int getAnzSpieler() {
		return anzSpieler;
	}

	public void setAnzSpieler(int anzSpieler) {
		this.anzSpieler = anzSpieler;
	}

	public MUser[] getPlayer() {
		return player;
	}

	public void setPlayer(MUser[] player) {
		this.player = player;
	}

	/**
	 * null for a seat outside the array.
	 */
	public MUser getPlayer(int i) {
		return i >= 0 && i < player.length ? player[i] : null;
	}

	public String getAsyncGameId() {
		return asyncGameId;
	}

	public void setAsyncGameId(String asyncGameId) {
		this.asyncGameId = asyncGameId;
	}

	/**
	 * No menu offers game options, so there is no options string.
	 */
	public String getOptionsString() {
		return null;
	}
}
