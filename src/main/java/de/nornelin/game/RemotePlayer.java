package de.nornelin.game;

import de.nornelin.gen.Network;
import de.nornelin.menu.MUser;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

/**
 * A player whose board runs on another device. On the host (proxy, type 3) it forwards the data
 * for its seat to the peer, with the seat id appended as the receiver expects; on a client (type
 * 2) it is a local human whose moves go to the host, the id already appended by dataToGame.
 * Without a network (async and online seats) nothing is sent, and the seat is nobody's on this device.
 */
public class RemotePlayer extends ServerThread {
	private static final long serialVersionUID = 1L;
	public transient Network network;
	public String peerId;
	boolean proxy;

	public RemotePlayer(MUser user, boolean proxy) {
		super(user);
		this.proxy = proxy;
	}

	/**
	 * Sends straight to the peer: going through the server would route it back here.
	 */
	@Override
	public void sendDataObject(Data dat) {
		if (network == null)
			return;
		if (proxy)
			dat.v.addElement(playing);
		network.sendData(peerId, dat.v.makeData(dat.typ));
	}

	@Override
	public boolean isRemotePlayer() {
		return proxy;
	}

	@Override
	public boolean isLocalPlayer() {
		return !proxy && network != null;
	}
}
