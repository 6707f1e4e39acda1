/*
 * Client-side network callbacks: servers appearing and vanishing, connecting, disconnecting, no
 * network, plus incoming data.
 */
package de.nornelin.gen;

public interface NetClientListener extends NetDataListener {
	void serverBecameAvailable(Object client, String peerId);

	void serverBecameUnavailable(Object client, String peerId);

	void didConnectToServer(Object client, String peerId);

	void didDisconnectFromServer(Object client, String peerId);

	void noNetwork(Object client);
}
