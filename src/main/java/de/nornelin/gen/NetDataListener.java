/*
 * Callback for bytes received from a peer, identified by peerId.
 */
package de.nornelin.gen;

public interface NetDataListener {
	void receiveData(Object peer, String peerId, byte[] data);
}
