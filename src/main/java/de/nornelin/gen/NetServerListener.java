/*
 * Server-side callbacks for clients joining and leaving, session end, and received data.
 */
package de.nornelin.gen;

public interface NetServerListener extends NetDataListener {
	void clientDidConnect(Object server, String peerId);

	void clientDidDisconnect(Object server, String peerId);

	void sessionDidEnd(Object server);
}
