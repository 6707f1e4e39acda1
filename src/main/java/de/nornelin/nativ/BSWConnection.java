/*
 * Opens a TCP socket and runs a reader thread that cuts the stream into length-prefixed frames,
 * passing each decoded Vect with this connection's id to MenuMaster.receiveVect. Failures in
 * connect, send or read are reported through the same callback as type -1 with an empty Vect, and
 * they set errorCode, which ends the reader loop. connect must succeed before send, because it
 * creates the streams.
 */
package de.nornelin.nativ;

import de.nornelin.menu.MenuMaster;
import de.nornelin.server.Vect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class BSWConnection  implements Runnable
{
	Socket sock;
	public InputStream inStream;
	public OutputStream outStream;
	/**
	 * Holds 0 while healthy, 1 after a connect or read failure, 2 after a send failure and 99
	 * after close; it is volatile because the reader thread polls it while other threads set it.
	 */
	volatile int errorCode=0;
	int id;
	
	public BSWConnection(int _id)
	{
		this.id=_id;
	}
	
	public boolean connect()
	{		
		boolean connected=true;
		try
		{
			sock=new Socket(InetAddress.getByName("server.tableplay.example"),7670);
			outStream=sock.getOutputStream();
			inStream=sock.getInputStream();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			errorCode=1;
			MenuMaster.receiveVect(id, -1, new Vect());
			return false;
		}
		(new Thread(this)).start();
		return connected;
	}
	
	public void send(int typ,Vect v)
	{
		try
		{
			v.makeData(typ);
			outStream.write(v.b,0,v.bc);	
			outStream.flush();	
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			errorCode=2;
			MenuMaster.receiveVect(id, -1, new Vect());
		}
	}

	public void run() 
	{
		while(errorCode==0)
		{
			try
			{
				int len,typ;
				int got;
				Vect v=new Vect();
				// 3-byte big-endian length header, counting the header itself
				v.b[0]=(byte)inStream.read();
				v.b[1]=(byte)inStream.read();
				v.b[2]=(byte)inStream.read();
				// Bytes 00 01 0A give 266, leaving 263 payload bytes; end of stream on all three
				// reads gives 0xFFFFFF, which is rejected.
				len=((v.b[0]&0xFF)<<16)|((v.b[1]&0xFF)<<8)|((v.b[2]&0xFF)<<0);
				if(len==0xFFFFFF||len<3)
				{
					System.err.println("System data recieve error. ");
					MenuMaster.receiveVect(id, -1, new Vect());
					errorCode=1;
					break;				
				}
				
				v.bc=3;	
				v.ensureCapacity(len+3);
				// The loop is needed because a single read may return fewer bytes than requested.
				for(got=0;got<len-3;)
				{
					int read=inStream.read(v.b,got+3,len-3-got);	
					if(read==-1)
						throw(new IOException("NO MORE BYTES TO READ!! '"+len+"' '"+3+"'"));
					got+=read;
				}
				v.bc=len;
				
				// Decodes the buffer and returns the message type passed to the receiver.
				typ=v.toVector();
				MenuMaster.receiveVect(id, typ, v);
			}
			catch (IOException e) 
			{
				MenuMaster.receiveVect(id, -1, new Vect());
				errorCode=1;
				e.printStackTrace();
				break;
			}
		}
	}
	
	public int getError()
	{
		return errorCode;
	}

	public void close()
	{
		try {
			sock.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		errorCode=99;
	}
}
