package de.nornelin.menu;

import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetServerListener;

/**
 * The page that takes over the network while no game runs.
 */
public interface INetworkPage extends NetClientListener, NetServerListener {
	void goServer();
}
