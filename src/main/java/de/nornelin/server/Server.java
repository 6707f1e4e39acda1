/*
 * Coordinates one game session between a board view and a game informer in local, tutorial,
 * network host, network client, online and asynchronous modes. setModus builds the informer and
 * board for a mode, and reset empties the player list; addPlayer, start and the goPeer methods
 * fill that list before play. Moves from the board go through dataToGame to the informer, a
 * network peer, the native online link or an async queue, while updates come back through
 * dataToBoard, both receiveData methods and the async polling in rundo. rundo is driven repeatedly
 * and handles the timeouts, async polling, AI players and the board tick. Most routes switch on
 * modus, so it must be set through setModus before players are added.
 */
package de.nornelin.server;

import de.nornelin.game.BaseBoard;
import de.nornelin.game.RemotePlayer;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetServerListener;
import de.nornelin.gen.Network;
import de.nornelin.menu.Factory;
import de.nornelin.menu.GameInf;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public abstract class Server implements NetClientListener, NetServerListener{
	/**
	 * Values for modus; Factory receives the same value to create the mode's informer and board.
	 */
	public static final int MODUS_LOCAL=0, MODUS_TUTORIAL=1, MODUS_NETWORK_HOST=2, MODUS_NETWORK_REMOTE=3, MODUS_ONLINE=4, MODUS_ASYNC=5;
	/**
	 * Player kinds passed to Factory.createPlayer in addPlayer.
	 */
	public static final int TYPE_LOCAL_PLAYER=0, TYPE_KI_PLAYER=1, TYPE_REMOTE_PLAYER=2, TYPE_REMOTE_PLAYER_PROXY=3, TYPE_TUTORIAL_PLAYER=4;
	/**
	 * Static links: the host sends to its peers through networkServer, and a client reaches the
	 * host through network; the rundo timeout disconnects both and sets them to null.
	 */
	public static Network network, networkServer;
	public static int mode=0;

	public BaseBoard localBoard;
	public SpielInformer localGame;
	/**
	 * One flag per table seat (six), set when a position is taken; recreated before every seat
	 * assignment.
	 */
	boolean[] besetzt;
	/**
	 * Host peer id that a client sends cancel and restart requests to.
	 */
	String networkPeer;

	/**
	 * Stored in onlineCancelReason; rundo shows text for the first four and passes reason+10 to
	 * the board, so REASON_MANUAL_RESET arrives with empty text.
	 */
	public static final int REASON_IN_GAME_NOT_AT_TABLE=0, REASON_NOT_IN_GAME=1, REASON_IN_GAME_WAITING_FOR_JOIN=2, REASON_IN_GAME_WAITING_FOR_START=3;
	public static final int REASON_MANUAL_RESET=4;
	public static final int SERVER=0;
	
	/**
	 * Starts at -1 so the first setModus always differs and builds the informer and board.
	 */
	public int modus=-1;
	/**
	 * List index is the game id after the type 4701 handling reorders it; playing holds the game
	 * id and position holds the table seat.
	 */
	public Vector<ServerThread> player=new Vector();
	/**
	 * Cancel flag per slot, six entries, cleared by reset.
	 */
	boolean[] spielabbruch=new boolean[6];
	//wenn meine Peers ein SpielStart signal bekommen sollen.
	Vector<String> peers=new Vector<String>();
	/**
	 * The only peer whose data a non-host accepts in receiveData; empty until goPeerClient sets
	 * it.
	 */
	String serverPeer="";
	int onlineError=0;
	String onlineErrorText="";
	/**
	 * Own game id from the last online type 4701 message, -1 when none; a change rebuilds the
	 * player list.
	 */
	int onlineIamId=-1;
	/**
	 * Pending reason shown by rundo once onlineCancelTime has passed; -1 means nothing pending.
	 */
	int onlineCancelReason=-1;
	long onlineCancelTime;
	boolean onlineMasterreset=false;
	//erreichts das Netzwerkspiel bis mindestens 10 sek nach start nirgends ankommt
	//dann gibts einen networkReset.
	public long networkStartTime=0;
	/**
	 * Time after which rundo polls the async game; moved 5 s ahead after each poll, send or queued
	 * move.
	 */
	public long nextAsyncPeek=0;
	public String asyncNotificationId=null;
	/**
	 * Async moves not yet acknowledged; rundo sends only the head and removes it after a non-null
	 * answer.
	 */
	public Vector<Data> asyncSendData=new Vector<Data>();

	/**
	 * Delivers a message for game id to the board. In host mode a message for a remote player goes
	 * to that player over the network instead and the board is not updated; an unknown modus drops
	 * it.
	 */
	public void dataToBoard(int id, int typ, Data dat){
		switch(modus){
			case MODUS_ONLINE: case MODUS_ASYNC: case MODUS_LOCAL: case MODUS_TUTORIAL: case MODUS_NETWORK_REMOTE: break;
			case MODUS_NETWORK_HOST: ServerThread pl=null;
				// Same first-match search as getPlayerAtPos, by game id rather than seat.
				for(int i=0; i<player.size(); i++) if(player.get(i).playing==id){
					pl=player.get(i);
					break;
				}
				if(pl==null){
					System.err.println("Feler in dataToGame(): Spieler mit ID "+id+" nicht gefunden.");
					return;
				}
				if(pl.isRemotePlayer()){pl.sendDataObject(dat);return;};
				break;
			default: return;
		}
		// The board keeps the last arrays to compare with the next and changes its own money
		// list, so in the local modes it gets copies, not the informer's live objects.
		if(modus==MODUS_LOCAL||modus==MODUS_TUTORIAL||modus==MODUS_NETWORK_HOST){dat.v.makeData(typ); dat.v.toVector();}
		localBoard.getNioData(id, typ, dat);
	}
	
	/**
	 * Routes a move from game id outward: the informer answers in local, tutorial and host modes,
	 * a client forwards it to the host, online hands it to the native link, and async queues it.
	 */
	public void dataToGame(int id, int typ, Data dat){
		// A missing id only logs, so nothing is sent for it in any mode.
		ServerThread pl=getPlayerAtPos(id);
		if(pl==null){
			System.err.println("Feler in dataToGame(): Spieler mit ID "+id+" nicht gefunden.");
		} else
			switch(modus){
				case MODUS_LOCAL: case MODUS_TUTORIAL: case MODUS_NETWORK_HOST:
					localGame.doAnswer(typ, pl, dat);
					break;
				case MODUS_NETWORK_REMOTE:
					// The id goes last because the host's receiveData takes the final vector
					// element as the sender id.
					dat.v.addElement(id);
					pl.sendDataObject(dat);
					break;
				case MODUS_ONLINE:
					Nativ.sendData(0, dat.typ, dat.v);
					break;
				case MODUS_ASYNC:
					// The move is sent on the next rundo because the queue is not empty; the later
					// peek time keeps a poll from following straight after.
					nextAsyncPeek=System.currentTimeMillis()+5000;
					asyncSendData.add(dat);
					break;
			}
	}
	
	/**
	 * Returns the first player whose playing equals id, or null; id is a game id, not a seat.
	 */
	public ServerThread getPlayerAtPos(int id){
		ServerThread pl=null;
		for(int i=0; i<player.size(); i++) if(player.get(i).playing==id){
			pl=player.get(i);
			break;
		}
		return pl;
	}
	
	/**
	 * Rebuilds only when the mode changes: stops the old informer and board, removes the board's
	 * views, then creates, constructs and lays out new ones on the game page. reset runs in every
	 * case, so calling with the current mode just clears the session.
	 */
	public void setModus(int modus){
		if(this.modus!=modus){
			if(localGame!=null) localGame.stop();
			if(localBoard!=null){
				localBoard.stop();
				localBoard.removeView(null);
			}
			this.modus=modus;
			localGame=Factory.createInformer(modus);
			localGame.construct(0);
			localBoard=Factory.createBoard(modus);
			localBoard.createFramework((JavaView)MenuMaster.gamePage);
			localBoard.construct(MenuData.spiel);
			localBoard.localInit();
			(((JavaView)MenuMaster.gamePage)).addView(localBoard);
			localBoard.layout();
		}
		reset();
	}

	/**
	 * The first case falls through so local-like modes also clear the player list; players are
	 * deregistered from the informer before the list is cleared, since the list is what names
	 * them. A modus outside the switch only gets fresh seats.
	 */
	public void reset(){
		besetzt=new boolean[6];
		switch(modus){
			case MODUS_LOCAL: case MODUS_TUTORIAL: case MODUS_NETWORK_HOST:
				localGame.reset();
				for(int i=0; i<player.size(); i++) localGame.deregister(player.get(i));
			//hier kein break!
			case MODUS_NETWORK_REMOTE: case MODUS_ONLINE: case MODUS_ASYNC:
				player.clear();
				spielabbruch=new boolean[6];
				if(localBoard!=null){
					localBoard.dataBuffer.clear();
					localBoard.reset();
					localBoard.updatePlayerOK(new boolean[]{true, true, true, true, true, true});
				}
				break;
		}
	}
	
	public void restartGame(){
		switch(modus){
			case MODUS_LOCAL:
				start(MenuData.spiel);
				break;
			case MODUS_NETWORK_HOST:
				Data dat=new Data();
				dat.typ=4798;
				dat.v.addElement(102);
				dat.v.addElement(0);
				sendDataToAll(dat);
				
				networkServer.setDelegate(MenuMaster.netPage);
				network.setDelegate(MenuMaster.netPage);
				MenuMaster.netPage.goServer();
				break;
		}
	}
	
	/**
	 * Creates the player and places it on the board. Only local, tutorial and host modes return
	 * true, and only when the informer both registers and joins the player; the other modes add it
	 * and return false.
	 */
	public boolean addPlayer(MUser user, int type, int position){
		System.err.println("Server.addPlayer() modus="+modus+" type="+type+" position="+position);
		ServerThread pl=Factory.createPlayer(type, user);
		pl.position=position;
		switch(modus){
			case MODUS_LOCAL: case MODUS_TUTORIAL: case MODUS_NETWORK_HOST:
				if(localGame.register(pl)&&localGame.join(pl)){
					player.add(pl);
					// The board slot is anzMitSpieler minus one; with a third joined player that
					// is slot 2.
					localBoard.setPosition(localGame.anzMitSpieler-1, position);
					return true;
				}
				break;
			case MODUS_ASYNC:
			case MODUS_ONLINE:
				// Falls through on purpose: online and async remember the local player as
				// onlinePlayer, then add it as the client mode does.
				if(type==TYPE_LOCAL_PLAYER) onlinePlayer=pl;
			case MODUS_NETWORK_REMOTE:
				player.add(pl);
				localBoard.setPosition(player.size()-1, position);
		}
		return false;
	}
	
	/**
	 * Only local, tutorial and host modes start the informer; every mode pushes seats to the board
	 * and neutralises the scoring line and player flags before sendComplete, so the first game
	 * data reaches a neutral board.
	 */
	public void start(MSpiel spiel){
		boolean startGame=false;
		onlineMasterreset=false;
		switch(modus){
			case MODUS_LOCAL:
			case MODUS_TUTORIAL:
			case MODUS_NETWORK_HOST:
				startGame=true;
				break;
		}
		for(int i=0; i<player.size(); i++){
			ServerThread st=player.get(i);
			localBoard.setPosition(i, st.position);
			// Async players use their seat as game id, so dataToBoard lookups by position match.
			if(modus==MODUS_ASYNC) st.playing=st.position;
		}
		if(startGame){
			String os=spiel.getOptionsString();
			// An empty or null options string leaves the informer's current options.
			if(os!=null&&!os.isEmpty()) localGame.setOptionsFromString(os);
			localGame.spielStart();
		}
		//Alles auf neutral.
		int[] neutralState=new int[8];
		localBoard.updateWertungLineState(1, neutralState);
		localBoard.updatePlayerOK(new boolean[]{true, true, true, true, true, true});
		//und hier gehts los.
		if(startGame) localGame.sendComplete();
		// Async replays the stored game through dataToBoard. onlinePlayer is set only by addPlayer
		// in online or async mode with a local player, so that must happen before start.
		if(modus==MODUS_ASYNC){
			Data[] data;
			try {
				data = onlinePlayer.muser.async.examineGame(spiel.getAsyncGameId());
				if(data==null){
					//connection lost
					MenuMaster.modalAfter=getConnectionLostDialog();
					MenuMaster.setPage(0);
					return;
				}
			} catch (Exception e) {
				//connection lost.
				MenuMaster.modalAfter=getConnectionLostDialog();
				MenuMaster.setPage(0);
				return;
			}
			for(Data dat: data){
				// Types from 100 to 4999 carry a leading id that the board does not expect; type
				// 4701 is trimmed, 10015 is not.
				if(dat.typ>=100&&dat.typ<5000){
					dat.v.removeElementAt(0); //Erstes ist immer Id.
				}
				dataToBoard(onlinePlayer.position, dat.typ, dat);
			}
		}
	}
	
	/**
	 * Builds an async MSpiel with the active user at the game's own id and named placeholders
	 * elsewhere (array of eight), then starts it. asyncGame is set after start, so start sees the
	 * previous game.
	 */
	public void startAsyncGame(AsyncGame game, MUser activeUser){
		//ein nicht gesendeter Zug gehoert nur zu seinem Spiel.
		if(asyncGame!=null&&!asyncGame.getGameId().equals(game.getGameId())) asyncSendData.clear();
		int anzSpieler=game.getAnzSpieler();
		MenuData.spiel=new MSpiel();
		MenuData.spiel.setModus(Server.MODUS_ASYNC);
		MenuData.spiel.setAsyncGameId(game.getGameId());
		MenuData.spiel.setAnzSpieler(anzSpieler);
		MUser[] users=new MUser[8];
		for(int i=0; i<anzSpieler; i++){
			if(i==game.getiAmId()) users[i]=activeUser;
			else {
				users[i]=Factory.createMuser();
				users[i].name=game.getPlayerName(i);
			}
		}
		MenuData.spiel.setPlayer(users);
		start(MenuData.spiel);
		asyncGame=game;
		asyncUser=activeUser;
	}
	public AsyncGame asyncGame;
	public MUser asyncUser;
	
	//hier können noch Daten übermittelt werden vor dem Restart bei Hotseat.
	public void initRestart(MSpiel spiel){};
	
	/**
	 * Per-tick driver: shows a delayed online cancel reason, enforces the network start timeout,
	 * exchanges async data, then ticks AI players and the board.
	 */
	public void rundo(){
		// The reason is cleared even off the game page, so it is shown at most once.
		if(modus==MODUS_ONLINE&&onlineCancelReason>-1&&System.currentTimeMillis()>onlineCancelTime){
			if(MenuMaster.backGrounds[MenuMaster.curPage].isGamePage()){
					String text="";
					switch(onlineCancelReason){
						case REASON_IN_GAME_NOT_AT_TABLE:
						case REASON_NOT_IN_GAME:
						case REASON_IN_GAME_WAITING_FOR_JOIN:
							text=MenuMaster.getText("Du nimmst nicht am Spiel Teil.");
							break;
						case REASON_IN_GAME_WAITING_FOR_START:
							text=MenuMaster.getText("Das Spiel wurde noch nicht gestartet.");
							break;
					}
				localBoard.updateAcceptRefuse(onlineCancelReason+10, text, false);
			}
			onlineCancelReason=-1;
		}
		if(modus==MODUS_NETWORK_HOST||modus==MODUS_NETWORK_REMOTE||(MenuMaster.curPage>-1&&MenuMaster.backGrounds[MenuMaster.curPage].isGamePage())){
if(networkStartTime>0)
	System.err.println("check for Networkreset in rundo mode: "+modus+" curPage="+MenuMaster.curPage);
			// goPeerClient sets networkStartTime 10 s ahead, and receiveData clears it; if it
			// passes first, both links are closed and nulled and networkError returns to the menu.
			if(networkStartTime>0&&networkStartTime<System.currentTimeMillis()){
				System.err.println("No countdowndata for 5 seconds. -> Networkreset");
				networkStartTime=0;
				if(networkServer!=null){
					networkServer.disconnect();
					networkServer=null;
				}
				if(network!=null){
					network.disconnect();
					network=null;
				}
				networkError();
				return;
			}
		}
		// Sends the head of the queue when there is one; otherwise it polls once nextAsyncPeek has
		// passed.
		if(modus==MODUS_ASYNC&&MenuMaster.backGrounds[MenuMaster.curPage].isGamePage()&&
				onlinePlayer!=null&&onlinePlayer.muser.async!=null&&(!asyncSendData.isEmpty()||nextAsyncPeek<System.currentTimeMillis())){
			try {
				Data[] data;
				boolean move=!asyncSendData.isEmpty();
				if(!move) data = onlinePlayer.getMuser().getAsync().peekGame(MenuData.spiel.getAsyncGameId());
				else data = onlinePlayer.getMuser().getAsync().sendData(MenuData.spiel.getAsyncGameId(), asyncSendData.get(0));
				if(data==null){
					//connection lost
					MenuMaster.modalAfter=getConnectionLostDialog();
					MenuMaster.setPage(0);
					return;
				}
				//der Zug bleibt in der Liste, bis der Server ihn beantwortet hat.
				if(move) asyncSendData.remove(0);
				// Answers are replayed exactly as in start, with the same id trimming.
				for(Data dat: data){
					if(dat.typ>=100&&dat.typ<5000){
						dat.v.removeElementAt(0); //Erstes ist immer Id.
					}
					dataToBoard(onlinePlayer.position, dat.typ, dat);
				}
				nextAsyncPeek=System.currentTimeMillis()+5000;
			} catch (Exception e) {
				//connection lost
				MenuMaster.modalAfter=getConnectionLostDialog();
				MenuMaster.setPage(0);
				return;
			}
		}
		// Only AI players need a tick here; others are driven by input or the network.
		for(int i=0; i<player.size(); i++) if(player.get(i).isKI()) player.get(i).rundo();
		if(localBoard!=null) localBoard.rundo();
	}

	/**
	 * The host takes the server link's callbacks before starting, so peer data reaches
	 * receiveData.
	 */
	public void goStart(MSpiel spiel){
		networkServer.setDelegate(this);
		start(spiel);
	}

	/**
	 * Host setup: local players keep their menu index as seat, then each remote GameInf's players
	 * take the lowest free seats. With seats 0 and 1 local, a remote GameInf with two players gets
	 * seats 2 and 3. Each remote becomes a proxy bound to networkServer and its GameInf peer id,
	 * and every remote peer id is collected for broadcasts.
	 */
	public void goPeerServer(Hashtable<String, GameInf> hash){
		setModus(MODUS_NETWORK_HOST);
		peers.clear();
		besetzt=new boolean[6];
		//zuerst die lokalen Spieler.
		int cl=0;
		Iterator<GameInf> iter=hash.values().iterator();
		while(iter.hasNext()){
			GameInf gi=iter.next();
			if(gi.local){
				cl++;
				// Local players come from MenuData.spiel, not from the GameInf.
				MUser[] mu=MenuData.spiel.getPlayer();
System.err.println("Found "+cl+" local GameInf with "+mu.length+" players");
				for(int i=0; i<mu.length; i++) if(mu[i]!=null){
					addPlayer(mu[i], TYPE_LOCAL_PLAYER, i);
					besetzt[i]=true;
				}
			}
		}
		//jetzt alle entfernten.
		int cr=0;
		iter=hash.values().iterator();
		while(iter.hasNext()){
			GameInf gi=iter.next();
			if(!gi.local){
				MUser[] mu=gi.spieler;
				peers.add(gi.peerID);
				cr++;
System.err.println("Found "+cr+" rmovete GameInf with "+mu.length+" players");
				int c=0;
				for(int i=0; i<mu.length; i++){
					while(besetzt[c]) c++;
					if(mu[i]!=null){
						addPlayer(mu[i], TYPE_REMOTE_PLAYER_PROXY, c);
						RemotePlayer rp=(RemotePlayer)player.get(player.size()-1);
						rp.network=networkServer;
						rp.peerId=gi.peerID; //peerID des Gameinf da Spieler erst beim ersten Spielen regisrtiert.
						besetzt[c]=true;
					}
				}
			}
		}
	}
	
	/**
	 * Client setup runs only when this device holds no server link; players keep their menu index
	 * as seat and send to serverPeer. The 10 s start timeout and page 6 apply in either case.
	 */
	public void goPeerClient(String serverPeer, MSpiel spiel){
		networkStartTime=System.currentTimeMillis()+10000;
		networkPeer=serverPeer;
		if(networkServer==null){
			this.serverPeer=serverPeer; //Nur ein Server.
			network.setDelegate(this);
			setModus(MODUS_NETWORK_REMOTE);
			besetzt=new boolean[6];
			MUser[] mu=spiel.getPlayer();
			for(int i=0; i<mu.length; i++) if(mu[i]!=null){
				addPlayer(mu[i], TYPE_REMOTE_PLAYER, i);
				RemotePlayer rp=(RemotePlayer)player.get(player.size()-1);
				rp.network=network;
				rp.peerId=serverPeer;
				besetzt[i]=true;
			}
		}
		MenuMaster.setPage(6);
	}
	
	/********Netzwerkübertragung überschreiben*********/
	@Override
	public void receiveData(final Object peer, String peerID, byte[] data){
	  	System.err.println("session Receive Data from: "+peerID);
	  	final Data da=new Data();
	  	da.v.b=data;
	  	// Payload length from the first three bytes, big-endian: bytes 0x00 0x01 0x2C give 300.
	  	final int len=((da.v.b[0]&0xff)<<16) | ((da.v.b[1]&0xff)<<8) | (da.v.b[2] & 0xff);
	  	da.v.bc=len;
	  	final int typ=da.v.toVector();
	  	da.typ=typ;
	  	// The sender appends its game id last (see dataToGame), so it is read and removed before
	  	// the vector is used.
	  	final int id=(Integer)da.v.elementAt(da.v.size()-1);
	  	da.v.removeElementAt(da.v.size()-1);//Bei Remoteplayern muss die Id am Ende vom Vector stehen.
	  	if(!peerID.equals(serverPeer)&&modus!=MODUS_NETWORK_HOST){
	  		System.err.println("wrong Data: "+typ+" from peer "+peerID+" for Player "+id+" in modus "+modus);
	  		return;
	  	}
System.err.println("GotData: "+typ+" from peer "+peerID+" for Player "+id);
	  	//solange verbindung da ist bitte weiter spielen.
	  	if(modus!=MODUS_NETWORK_HOST&&modus!=MODUS_NETWORK_REMOTE) MenuMaster.server.networkStartTime=0;
		else if(typ==4703){
			networkStartTime=0;
System.err.println("Reset timer Data: "+typ+" from peer "+peerID+" for Player "+id+" in modus "+modus);
		}
		if(modus==MODUS_NETWORK_HOST){
			if(typ==4798){
				int todo=(Integer)da.v.elementAt(0);
				if(todo==101&&modus==MODUS_NETWORK_HOST){
					//Abbruchwunsch muss überprüft werden.
					requestCancelGame(id, (Boolean)da.v.elementAt(1));
				} else if (todo==103&&modus==MODUS_NETWORK_HOST){
					//wenn ich nochmal spiele:
					localBoard.updateRestartGame(false);
				}
			}
			//Daten gehen immer weiter an game
			dataToGame(id, typ, da);
		} else {
			// Element 8 holds the index of this client's name; local players with that name take
			// it as game id. Short vectors or an out-of-range index are ignored.
			if(typ==4700){
				if(da.v.size()<20) return;
				int iAmId=(Integer)da.v.elementAt(8);
				if(iAmId<0||iAmId>=da.v.size()) return;
				String name=(String)da.v.elementAt(iAmId);
				for(int i=0; i<player.size(); i++){
					ServerThread pl=player.get(i);
					if(pl.name.equals(name)&&pl.isLocalPlayer()) pl.playing=iAmId;
				}
			} else if(typ==4701){
				// Element 0 is the player count. Missing game ids get proxies on free seats, then
				// the list is rebuilt in game-id order. Count 3 with a local player id 1 on seat 0
				// gives proxy id 0 on seat 1 and proxy id 2 on seat 2.
				if(da.v.size()<8) return;
				int anzSpieler=(Integer)da.v.elementAt(0);
				if(anzSpieler<0||anzSpieler>spielabbruch.length) return;
				if(player.size()<anzSpieler){
					ServerThread[] players=new ServerThread[anzSpieler];
					for(int i=0; i<player.size(); i++){
						ServerThread pl=player.get(i);
						// An id out of range leaves the list as it was.
						if(pl.playing<0||pl.playing>=anzSpieler) return;
						players[pl.playing]=pl;
					}
					int c=0;
					int d=0;
					while(player.size()<anzSpieler){
						while(players[c]!=null) c++;
						while(besetzt[d]) d++;
						MUser fakeMUser=Factory.createMuser();
						fakeMUser.setName(localBoard.spielerName[c]);
						addPlayer(fakeMUser, TYPE_REMOTE_PLAYER_PROXY, d);
						players[c]=player.get(player.size()-1);
						players[c].playing=c;
						players[c].position=d;
						besetzt[d]=true;
					}
					player.clear();
					for(int i=0; i<anzSpieler; i++){
						player.add(players[i]);
						localBoard.setPosition(i, players[i].position);
					}
				}
			} else if(typ==4798){
				int todo=(Integer)da.v.elementAt(0);
				if(todo==100&&modus==MODUS_NETWORK_REMOTE){
					//Zurückgehen für alle, da Host das Spiel beendet.
					reset();
					MenuMaster.setPage(0);
				} else if(todo==102){
					//stopp die berechnungen.
					network.setDelegate(MenuMaster.netPage);
				}
			}
			dataToBoard(id, typ, da);
		}
	}
	
	/********** Online-Version ************/
	ServerThread onlinePlayer;

	/**
	 * Online feed, handled only in online mode; every message ends at the board under onlineIamId,
	 * after any tag has been removed.
	 */
	public void receiveData(int id, Data dat){
		if(modus==MODUS_ONLINE){
			//alles wird wie in einem Tutorial direkt geleitet.
			int typ=dat.typ;
			// Element 0 is the count and element 1 the own id. Count 3 with own id 1: proxy id 0
			// on seat 0, local id 1 on seat 2, proxy id 2 on seat 1; list order follows id.
			if(typ==4701){ //rundenstart, Neue SpielerIds: Spieler in correkte POSITION!!
				int anzSpieler=(Integer)dat.v.elementAt(0);
				int iAmId=(Integer)dat.v.elementAt(1);
				if(anzSpieler<0||anzSpieler>spielabbruch.length) return;
				
				if(iAmId!=onlineIamId){
					player.clear();
					onlineIamId=iAmId;
				}
				if(player.size()!=anzSpieler){
					player.clear();
					ServerThread[] players=new ServerThread[anzSpieler];
					besetzt=new boolean[6];
					besetzt[2]=onlineIamId>-1; //Immer Rückseite!!
					int c=0;
					int d=0;
					while(player.size()<anzSpieler){
						// The local player is added when the list length reaches its id, which
						// keeps additions in id order; with id -1 seat 2 stays free and no local
						// player is added.
						if(onlineIamId==player.size()){
							addPlayer(onlinePlayer.muser, TYPE_LOCAL_PLAYER, 2);
							players[onlineIamId]=onlinePlayer;
							onlinePlayer.playing=onlineIamId;
							onlinePlayer.position=2;
							continue;
						}
						while(players[c]!=null) c++;
						while(besetzt[d]) d++;
						MUser fakeMUser=Factory.createMuser();
						fakeMUser.setName(localBoard.spielerName[c]);
						addPlayer(fakeMUser, TYPE_REMOTE_PLAYER_PROXY, d);
						players[c]=player.get(player.size()-1);
						players[c].playing=c;
						players[c].position=d;
						besetzt[d]=true;
					}
					player.clear();
					for(int i=0; i<anzSpieler; i++){
						player.add(players[i]);
						localBoard.setPosition(i, players[i].position);
					}
				}
			} else if (typ>=10000){
				// Tagged messages: SpielEndeTool sets the scoring line (10015 zeros with mode 2,
				// 10016 states from element 2 with mode 2 or 1 by the restart flag, 10018 all 3
				// with mode 1); UserGameTool goes to evaluateUserGameToolState.
				if(dat.v.elementAt(0).equals("SpielEndeTool")){
					dat.v.removeElementAt(0);
					switch(dat.typ){
						case 10015:
							int[] neutralState=new int[6];
							localBoard.updateWertungLineState(2, neutralState);
							break;
						case 10016:
							boolean restartPossible=(Boolean)dat.v.elementAt(0);
							int[] states=(int[])dat.v.elementAt(2);
							localBoard.updateWertungLineState(restartPossible ? 2 : 1, states);
							break;
						case 10018:
							int[] disabledState=new int[6];
							for(int i=0; i<6; i++) disabledState[i]=3;
							localBoard.updateWertungLineState(1, disabledState);
							break;
					}
				} else if(dat.v.elementAt(0).equals("UserGameTool")){
					dat.v.removeElementAt(0);
					evaluateUserGameToolState(dat);
				}
			}
			dataToBoard(onlineIamId, typ, dat);
		}
	}
	
	/**
	 * Records who's cancel flag. Local-like modes cancel once every non-AI player's flag is set,
	 * the host first telling its clients; a client sends type 4798 with 101, the flag and who,
	 * which the host reads with who as the trailing id.
	 */
	public void requestCancelGame(int who, boolean cancel){
		if(who<0||who>=spielabbruch.length) return;
		spielabbruch[who]=cancel;
		switch(modus){
			case MODUS_LOCAL:
			case MODUS_TUTORIAL:
			case MODUS_NETWORK_HOST:
				boolean allrequest=true;
				for(int j=0; j<player.size(); j++) if(spielabbruch[j]==false&&!player.get(j).isKI()){allrequest=false;break;}
				if(allrequest){
					if(modus==MODUS_NETWORK_HOST) sendResetToAllClients();
					reset();
					MenuMaster.setPage(0);
				}
				break;
			case MODUS_NETWORK_REMOTE:
				//Schick Anfrage zum Host.
				Data dat=new Data();
				dat.typ=4798;
				dat.v.addElement(101);
				dat.v.addElement(spielabbruch[who]);
				dat.v.addElement(who);
				network.sendData(networkPeer, dat.v.makeData(dat.typ));
				break;
		}
	}
	
	public void sendResetToAllClients(){
		Data dat=new Data();
		dat.typ=4798;
		dat.v.addElement(100);
		dat.v.addElement(0);
		sendDataToAll(dat);
	}
	
	public void sendResetToHost(){
		Data dat=new Data();
		dat.typ=4798;
		dat.v.addElement(103);
		dat.v.addElement(0);
		network.sendData(networkPeer, dat.v.makeData(dat.typ));
	}
	
	/**
	 * Encoded once; the same bytes go to each collected peer through networkServer.
	 */
	public void sendDataToAll(Data dat){
		byte[] send=dat.v.makeData(dat.typ);
		for(int i=0; i<peers.size(); i++) networkServer.sendData(peers.get(i), send);
	}
	
	public Vector<String> getPeers() {
		return peers;
	}

	public void setPeers(Vector<String> peers) {
		this.peers = peers;
	}
	

	
	/**
	 * Reads type 10003 game state. Layout for count n: element 0 equal to 1 and element 2 the game
	 * name mean in game, names at 4 to n+3, action at n+4, own id at n+6, reset flag at n+9. The
	 * result is a board prompt, a player-OK list, or a reason delayed 5 s for rundo.
	 */
	public void evaluateUserGameToolState(Data dat){
		localBoard.updateAcceptRefuse(-1, "", false);
		int reason=-1;
		String aktion;
		switch(dat.typ){
			case 10003:
				if(((Integer)dat.v.elementAt(0))==1&&((String)dat.v.elementAt(2)).equals("Ligretto")){
// Prints every element to stderr, arrays element by element.
for(int i=0; i<dat.v.size(); i++){
 if(dat.v.elementAt(i) instanceof String[]){
  String[] s=(String[])dat.v.elementAt(i);
  System.err.print(i+": ");
  for(int j=0; j<s.length; j++)
   System.err.print(s[j]+" | ");
  System.err.println();
 }
 else System.err.println(i+": "+dat.v.elementAt(i));
}
					int anzSpieler=(Integer)dat.v.elementAt(3);
					int myId=(Integer)dat.v.elementAt(anzSpieler+6);
					aktion=(String)dat.v.elementAt(anzSpieler+4);
					int aktionTyp=-1;
					if(aktion.equals("not running")){
						boolean reseted=(Boolean)dat.v.elementAt(anzSpieler+9);
						if(reseted){
							if(myId>-1) reason=REASON_IN_GAME_WAITING_FOR_START;
							else reason=REASON_IN_GAME_WAITING_FOR_JOIN;
						}
						else{
							if(myId>-1); //habe Spielts beendet.
							else reason=REASON_IN_GAME_NOT_AT_TABLE;
						}
					} else { //running
						boolean[] playerOK=new boolean[anzSpieler];
						for(int i=0; i<anzSpieler; i++){
							String name=(String)dat.v.elementAt(i+4);
							// A seat counts as occupied when its name has at least 3 characters.
							playerOK[i]=name.length()>=3;
						}
						localBoard.updatePlayerOK(playerOK);
						if(myId>-1){
							String aktionText;
							if(aktion.startsWith("+")||aktion.startsWith("-")||aktion.startsWith("%")){
								// Action format is a sign (+ join, - kick, % reset), one digit and
								// a text; the digit is 1-based, so element aktionNr+3 is that
								// player's name. Join requests are accepted automatically without
								// a prompt, and the prompt's buttons are off when the action
								// targets oneself.
								int aktionNr=Integer.parseInt(String.valueOf(aktion.charAt(1)));
								if(aktion.startsWith("+")) aktionTyp=1;
								if(aktion.startsWith("-")) aktionTyp=2;
								if(aktion.startsWith("%")){
									aktionTyp=3;
									onlineMasterreset=true;
								}
								aktionText=aktion.substring(2);
								if(aktionTyp==1) MenuMaster.sendString("/accept");
								else if(aktionTyp==2) aktionText=Pkg.GAMES.f(MenuMaster.getText("§1 soll aus dem Spiel geworfen werden."), dat.v.elementAt(aktionNr+3)).toString();
								else if(aktionTyp==3) aktionText=Pkg.GAMES.f(MenuMaster.getText("§1 moechte das Spiel zuruecksetzen."), aktionText).toString();
								if(aktionTyp>1) localBoard.updateAcceptRefuse(aktionTyp, aktionText, myId>-1&&myId+1!=aktionNr);
							} else onlineMasterreset=false;
						} else {
							String aktionText;
							if(aktion.startsWith("+")&&aktion.substring(2).equals(onlinePlayer.muser.onlineName)){
								aktionText=Pkg.GAMES.f(MenuMaster.getText("Die Mitspieler muessen deine Spielteilname noch bestaetigen."), aktion.substring(2), 1).toString(); 
								localBoard.updateAcceptRefuse(1, aktionText, false);
							} else reason=REASON_IN_GAME_NOT_AT_TABLE;  //spiel vorbei
						}
					}
				} else reason=REASON_NOT_IN_GAME;
				// A pending master reset goes back via resetBack instead of storing a reason;
				// otherwise the new reason, even -1, replaces the old with a 5 s delay.
				if(reason!=onlineCancelReason){
					if(onlineMasterreset){
						onlineCancelReason=-1;
						MenuMaster.resetBack(4);
						onlineMasterreset=false;
						break;
					}
					onlineCancelReason=reason;
					onlineCancelTime=System.currentTimeMillis()+5000;
				}
				break;
		}
	}
	
	/*********Online-Version ende *********/
	
	//---> NetworkListener.
	@Override public void clientDidConnect(Object server, String peerID){}
	/**
	 * Disconnects, session end, lost server and missing network all go to networkError; connect
	 * events do nothing.
	 */
	@Override public void clientDidDisconnect(Object server, String peerID){networkError();}
	@Override public void sessionDidEnd(Object server){networkError();}
	@Override public void serverBecameAvailable(Object client, String peerID){};
	@Override public void serverBecameUnavailable(Object client, String peerID){networkError();};
	@Override public void didDisconnectFromServer(Object client, String peerID){networkError();}
	@Override public void didConnectToServer(Object client, String peerID){}
	@Override public void noNetwork(Object client){networkError();}
	//---> NetworkListener.
	
	public int getConnectionLostDialog(){
		return -1;
	}
	/**
	 * Acts only on the game page and outside tutorial mode: shows modal 100 after returning to
	 * page 0.
	 */
	public void networkError(){
		//sonst sind wir im Postmailmenu.
		if(!MenuMaster.backGrounds[MenuMaster.curPage].isGamePage()) return;
		//nur was machen, wenn nicht lokal.
		if(modus!=MODUS_TUTORIAL){
			//ein Client setzt immer sein halbes Spiel zurück, egal für wen das war, sobald die Netzwerkverbindung abgebrochen wurde.
			MenuMaster.modalAfter=100;
			MenuMaster.setPage(0);
		}
	}
}
