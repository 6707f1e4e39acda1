/*
 * Runs an Alhambra game on top of the generic Server. It maps each menu user to a player type,
 * marks AI seats in the AlhambraInformer, and sets up a KiRunner that drives those AI players,
 * stepped at a reduced rate from rundo.
 */
package de.nornelin.server;

import de.nornelin.game.AlhambraBoard;
import de.nornelin.game.AlhambraInformer;
import de.nornelin.game.AlhambraKIPlayer;
import de.nornelin.game.KiRunner;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;

public class AlhambraServer extends Server {
	public static final int GAME_MODE_SINGLE_PLAYER=0,
	GAME_MODE_MULTI_PLAYER_PASS_AND_PLAY=1,
	GAME_MODE_MULTI_PLAYER_WLAN=2,
	GAME_MODE_MULTI_PLAYER_INTERNET=3,
	GAME_MODE_MULTI_PLAYER_TURNBASED=4;
	
	public AlhambraInformer getGame(){
		return (AlhambraInformer) localGame;
	}
	public AlhambraBoard getBoard(){
		return (AlhambraBoard)localBoard;
	}

	public boolean addPlayer(MUser user, int type, int position){
		boolean ret=super.addPlayer(user,type,position);
		// AI bookkeeping happens only after the base class has accepted the player at that seat.
		if (ret && player.get(position).isKI()){
			AlhambraInformer aI=getGame();
			aI.isKI[position]=true;
			aI.hasKI=true;
			aI.kiPlayer[position]=(AlhambraKIPlayer)player.get(position);
			aI.kiPlayer[position].setKiPl(position);
			aI.kiPlayer[position].readParams(1);
		}
		return ret;
	}
	public void start(MSpiel spiel) {
		setModus(spiel.getModus());

		MUser u[] = spiel.getPlayer();
		for (int i = 0; i < u.length; i++) {
			if (u[i] != null) {
				// In async mode, a user that holds an Async session plays locally and everyone
				// else is remote. Otherwise bot -1 means local, -2 means tutorial, and any other
				// value means AI.
				if (spiel.getModus()==MODUS_ASYNC) {
					addPlayer(u[i], u[i].async != null ? TYPE_LOCAL_PLAYER
							: TYPE_REMOTE_PLAYER, i);
				}
				else
					addPlayer(u[i], u[i].bot == -1 ? TYPE_LOCAL_PLAYER
							: u[i].bot == -2 ? TYPE_TUTORIAL_PLAYER
									: TYPE_KI_PLAYER, i);
			}

		}
		// The base start must run before initRestart, which reads the players just added.
		super.start(spiel);

		initRestart(spiel);

	}

	@Override
	public void initRestart(MSpiel spiel) {
		super.initRestart(spiel);
		AlhambraInformer aI=getGame();
		if (aI.isHasKI()) {
			// A new runner replaces any earlier one on each restart. Every AI that still owes an
			// answer gets an initial event.
			aI.kirun = new KiRunner();
			aI.kirun.setGame(aI);
			/*
			 * starte KIs ...
			 */
			for (int i = 0; i < spiel.getAnzSpieler(); i++) {
				if (player.get(i).isKI()) {
					if (((AlhambraKIPlayer) player.get(i)).needsToAnswer())
						getGame().kirun.pushEvent(i,
								1 );
				}
			}
		}

	}
	int gameMode=GAME_MODE_SINGLE_PLAYER;
	@Override
	public void rundo() {
		super.rundo();
		// The AI advances only when the slow-down counter reaches a multiple of 5, after which the
		// counter is reset to 0.
		if (getGame().kirun!=null && getGame().kirun.incSlowDown()%5==0){
			getGame().kirun.setSlowDown(0);
			getGame().kirun.rundo();
		}
	}
	public void setGameMode(int gameMode) {
		this.gameMode=gameMode;
	}
	public int getGameMode(){
		return gameMode;
	}
	
	
	public int getConnectionLostDialog() {
		return 5;
	}

	
}
