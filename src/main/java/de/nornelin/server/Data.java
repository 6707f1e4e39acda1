package de.nornelin.server;

/**
 * One message between informer, board and network: its type and its elements.
 */
public class Data {
	public int typ;
	public Vect v = new Vect();
	public Object sender;
	public int who;

	public Data() {
	}
}
