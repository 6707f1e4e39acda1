package de.nornelin.gen;

import de.nornelin.server.Vect;

/**
 * Chat of an online game. It is never shown, so incoming chat messages are not kept. It is no
 * JavaView, so creating it does not need the native side.
 */
public class ChatField {

	public ChatField(int id, int x, int y, int width, int height) {
	}

	/**
	 * Gets the socket messages of type 0 to 5 (type 1 is a chat line).
	 */
	public void receiveVect(int id, int typ, Vect v) {
	}
}
