/*
 * Maps the Network interface onto at most one client and one server NativNetworking, each created
 * on the first create or createServer call and reused afterwards. Most calls forward to whichever
 * exists, or to both when both do. getPeerId prefers the client and returns an empty string when
 * neither exists.
 */
package de.nornelin.nativ;

import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetDataListener;
import de.nornelin.gen.NetServerListener;
import de.nornelin.gen.Network;
import de.nornelin.nativ.base.NativNetworking;

public class NetworkJava implements Network {
	NativNetworking server=null;
	NativNetworking client=null;

	@Override
	public void setDelegate(NetDataListener listener){
		if(client!=null)client.setDelegate(listener);
		if(server!=null)server.setDelegate(listener);
	}

	@Override
	public void create(NetClientListener listener) {
		if(client==null){
			client=new NativNetworking();
			client.create(listener);
		}
	}
	
	@Override
	public void createServer(NetServerListener listener) {
		if(server==null){
			server=new NativNetworking();
			server.createServer(listener);
		}
	}

	@Override
	public String getPeerId() {
		return client!=null?client.getPeerId():server!=null?server.getPeerId():"";
	}

	@Override
	public void clientConnectToServer(String peerId) {
	}

	@Override
	public void disconnect() {
		if(client!=null)client.disconnect();
		if(server!=null)server.disconnect();
	}

	@Override
	public void sendData(String peerId, byte[] data) {
		// When both a client and a server exist, the same data is sent through each.
		if(client!=null)client.send(peerId, data);
		if(server!=null)server.send(peerId, data);
	}

	@Override
	public void sendDataToAll(byte[] data) {
		if(server!=null)server.sendToAll(data);
	}
}
