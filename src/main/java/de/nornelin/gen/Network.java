package de.nornelin.gen;

/**
 * Local network session, either as client (create) or as server (createServer).
 */
public interface Network {
	void setDelegate(NetDataListener listener);

	void create(NetClientListener listener);

	void createServer(NetServerListener listener);

	String getPeerId();

	void clientConnectToServer(String peerId);

	void disconnect();

	void sendData(String peerId, byte[] data);

	void sendDataToAll(byte[] data);
}
