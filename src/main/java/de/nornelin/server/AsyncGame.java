package de.nornelin.server;

import java.io.Serializable;

public class AsyncGame implements Serializable {
	private static final long serialVersionUID = 8807329062614145785L;
	public int iAmId, currentPlayer;
	public String gameId;
	public String lastMove, createDate, otherInfo;
	public String playerNames[];

	/**
	 * Parses a game line: gameId currentPlayer lastMove createDate followed by
	 * the player names, optionally followed by " - " and further information.
	 * 
	 * @param myName
	 * @param gameString
	 */
	public AsyncGame(String myName, String gameString) {
		// remove double spaces
		gameString = gameString.replaceAll("  ", " ");

		iAmId = -1;
		currentPlayer = -1;
		lastMove = "";
		createDate = "";
		otherInfo = "";

		int index = gameString.indexOf(" - ");
		if (index == -1) index = gameString.length();
		String gameStringData = gameString.substring(0, index);
		String gameStringRest = "";
		if (index < gameString.length())
			gameStringRest = gameString.substring(index + 3);

		String s[] = gameStringData.split(" ");
		gameId = s[0];
		currentPlayer = Integer.parseInt(s[1]);
		lastMove = s[2];
		if (lastMove.startsWith("19"))
			// a date in the 1900s means no move has been made yet
			lastMove = "---";
		createDate = s[3];
		otherInfo = gameStringRest;
		playerNames = new String[s.length - 4];
		for (int i = 0; i < playerNames.length; i++) {
			playerNames[i] = s[i + 4];
			if (playerNames[i].equals(myName))
				iAmId = i;
		}

	}

	public int getAnzSpieler() {
		return playerNames.length;
	}

	public String getPlayerName(int at) {
		return playerNames[at];
	}

	public int getCurrentPlayer() {
		return currentPlayer;
	}

	public int getiAmId() {
		return iAmId;
	}

	public String getGameId() {
		return gameId;
	}

}
