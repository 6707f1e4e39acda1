/*
 * Provides local TCP networking on port 9999 for two roles: a server that accepts sockets, and a
 * client that connects to localhost. Every accepted or opened socket is wrapped in a Connection,
 * which starts its own reader thread. That thread turns the byte stream into whole packets and
 * passes each one to a NetDataListener. The outer object keeps at most one client and one server.
 * Its send, getPeerId, setDelegate and disconnect methods act on whichever of the two exist, so
 * create or createServer must be called first.
 */
package de.nornelin.nativ.base;

import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetDataListener;
import de.nornelin.gen.NetServerListener;
import de.nornelin.server.Data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class NativNetworking implements Runnable {

	class NetClient {
		public NetClientListener li;
		Socket s;

		Connection co;

		public void create(NetClientListener li) {

			this.li = li;
			try {
				// This call blocks until the connection is made. If it fails, s stays null and so
				// does co, which lets the outer create see the failure.
				s = new Socket("localhost", 9999);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (s != null) {
				co = new Connection(s,li);
				// The peer id is built from the Connection's own toString, so it is unique to this
				// object rather than to the remote side.
				co.peerId="Client-"+co;
			}

		}

		public void send(String peerId, byte []data) {
			// The peerId argument is ignored, because a client has only its single server
			// connection.
			co.send(data);
		}

		public String getPeerId(){
			return co.peerId;
		}
	}

	class Connection implements Runnable {
		String peerId="";
		boolean connected=true;
		NetDataListener ndl;
		Socket cs;
		/**
		 * The reader thread is started inside the constructor. The streams are assigned before it
		 * starts, but peerId is set by the caller only after construction returns.
		 */
		public Connection(Socket c, NetDataListener nd){
			ndl=nd;
			cs=c;
			try {
				in=c.getInputStream();
				out=c.getOutputStream();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Thread d=new Thread(this);
			d.setName("ConnectionReader: "+cs);
			d.start();
		}
		InputStream in;
		OutputStream out;
		public void run() {
			while (connected) {
				Data dat = new Data();
				dat.typ = 0;
				try {
					// 3-byte big-endian packet length, including the header
					dat.v.b[0] = (byte) in.read();
					dat.v.b[1] = (byte) in.read();
					dat.v.b[2] = (byte) in.read();
					int len = ((dat.v.b[0]&0xff) << 16) | ((dat.v.b[1]&0xff) << 8)
							| (dat.v.b[2]&0xff);
					
					// At end of stream, in.read() returns -1, and each byte becomes 0xff, so a
					// closed stream reads as 0xffffff and stops the loop instead of being taken as
					// a length.
					if (len!=0xffffff){
						// A length below 3 could not even hold the length header itself.
						if (len < 3)
							throw new IOException("invalid packet length " + len);
						dat.v.bc = 3;
						dat.v.ensureCapacity(len + 3);
						int got=0;
						// A read may return fewer bytes than asked, so the loop keeps going until
						// the whole body has arrived. For example, with len 10 it gathers 7 body
						// bytes at offsets 3 to 9 and then sets bc to 10.
						while (got < len -3) {
							int n = in.read(dat.v.b, got+3, len-3-got);
							if (n < 0)
								throw new IOException("connection closed");
							got+=n;
						}
						dat.v.bc = len;
						dat.typ=dat.v.toVector();
						// The listener gets the raw buffer, length header included.
						ndl.receiveData(this,this.peerId,dat.v.b);
				}else
					connected=false;
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any read or parse error ends this connection's reader thread for good.
					connected=false;
				}
			}
		}
		public void send(byte[] arr) {
			try {
				out.write(arr);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	class NetServer implements Runnable {

		public NetServerListener li;
		ServerSocket ss;
		Hashtable<String, Connection> connections = new Hashtable<String,Connection>();

		String peerId="";
		public void createServer(NetServerListener li) {

			try {
				// If binding fails, ss stays null. The accept thread then leaves its loop at once,
				// and peerId stays empty.
				ss = new ServerSocket(9999);
				peerId="" + ss;
			} catch (Exception e) {
				e.printStackTrace();
			}

			Thread d=new Thread(this);
			d.setName("ServerAccepter");
			d.start();
			this.li = li;

		}

		public void run() {
			// disconnect closes ss and sets it to null. The blocked accept then throws, and the
			// null check ends the loop.
			while (ss!=null) {
			Socket cs = null;
			try{
				cs = ss.accept();
			}catch(Exception e){
				e.printStackTrace();
			}
			if (cs != null) {
				// Each connection is keyed by its socket's toString, which is the same id later
				// used by send(peerId, ...).
				li.clientDidConnect(this, "" + cs);
				Connection co=new Connection(cs,li);
				co.peerId=""+cs;
				connections.put(""+cs,co);
			}
			}
		}

		public void send(String peerId, byte []data) {
			connections.get(peerId).send(data);
		}
		public void sendToAll(byte []data) {
			Enumeration<Connection> e=connections.elements();
			while (e.hasMoreElements())
				e.nextElement().send(data);
		}
		public String getPeerId(){
			return peerId;
		}
	}

	NetClient c = null;
	NetServer s = null;

	public void create(NetClientListener li) {
		if (c == null) {
			NetClient ncl = new NetClient();
			ncl.create(li);
			// only a client that reached the server is kept; a later create tries again
			if (ncl.co != null)
				c = ncl;
		}
	}

	public void createServer(NetServerListener li) {
		if (s == null) {
			NetServer ns = new NetServer();
			ns.createServer(li);
			// The server is kept even if binding failed, so a later createServer will not retry.
			s = ns;
		}
	}

	/**
	 * The same bytes go through both roles if both exist.
	 */
	public void send(String peer, byte[] data) {
		if (c != null)
			c.send(peer, data);
		if (s != null)
			s.send(peer, data);
	}

	public String getPeerId(){
		// When both roles exist, the client's id is returned first.
		return c!=null ? c.getPeerId() : s!=null ? s.getPeerId() : "";
	}

	/**
	 * The listener must implement whichever listener interfaces the existing roles need, or the
	 * casts throw.
	 */
	public void setDelegate(NetDataListener li) {
		if (c != null){
			c.li = (NetClientListener) li;
			c.co.ndl=li;
		}
		if (s != null){
			s.li = (NetServerListener) li;
			Enumeration<Connection> e=s.connections.elements();
			while (e.hasMoreElements())
				e.nextElement().ndl=li;
		}
	}

	public void run() {
	}

	/**
	 * Closing the sockets makes the reader threads' reads fail, which ends them.
	 */
	public void disconnect() {
		if (c!=null)
			try {
				c.s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		c=null;
		if (s!=null) {
			try {
				s.ss.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			s.ss=null;
			s=null;
		}
	}

	public void sendToAll(byte[] data) {
		if (s != null)
			s.sendToAll(data);
		
	}
}
