/*
 * Builds the Alhambra-specific parts asked for by the general menu and server code: menu pages,
 * dialogs, server, user and record objects, boards, informers and players. One AlhambraMConfig is
 * created with the class and handed out by both config getters. Tutorial mode selects the tutorial
 * board, informer and player, and every other mode selects the normal ones.
 */
package de.nornelin.menu;

import de.nornelin.game.AlhambraBoard;
import de.nornelin.game.AlhambraInformer;
import de.nornelin.game.AlhambraKIPlayer;
import de.nornelin.game.AlhambraKIPlayerLeicht;
import de.nornelin.game.AlhambraKIPlayerMedium;
import de.nornelin.game.AlhambraKIPlayerSchwer;
import de.nornelin.game.AlhambraKIPlayerSehrLeicht;
import de.nornelin.game.AlhambraPadInformer;
import de.nornelin.game.AlhambraTutorialBoard;
import de.nornelin.game.AlhambraTutorialInformer;
import de.nornelin.game.AlhambraTutorialPlayer;
import de.nornelin.game.BaseBoard;
import de.nornelin.game.RemotePlayer;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.ISplashScreen;
import de.nornelin.server.AlhambraServer;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;

public class Factory {
	public static final int CONFIG_FILE_VERSION=0;
	public static final int USER_FILE_VERSION=1;
	public static final int RECORD_FILE_VERSION=0;
	public static final int ACHIEVEMENT_FILE_VERSION=0;

	public static int ASYNC_CONNECT_TYPE = 0;

	private static AlhambraMConfig config = new AlhambraMConfig();

	/**
	 * The array index is the page number passed to each page, and other code reads pages by it,
	 * for instance casting index 5 to ProfilPage and index 0 to MainPage.
	 */
	public static BackgroundView[] createBackgrounds() {
        return new BackgroundView[] { new MainPage("Main",0),
				new SinglePlayerPage("SinglePlayer",1),
				new MultiPlayerPage("MultiPlayer",2),
        		new HighScorePage("Highscores",3),
				new BackgroundView("Extensions",4),
				new ProfilPage("Profiles",5),
				new BackgroundView("Tutorial",6),
				new GamePage("Game",7),
				new SettingsPage("Settings",8),
				new AsyncGamePage("AsyncGame",9),
				new AboutPage("About",10)
		};
	}
	
	public static IDialog createModalDialog(int id) {
		return new DialogView(id);
	}

	public static boolean getMusicState() {
		return getAlhambraConfig().music;
	}

	public static String getAsyncGameName() {
		return "Alhambra";
	}

	public static String getBoardName() {
		return "AlhambraBoard";
	}

	public static String getChannelName() {
		return "AlhambraGather";
	}

	public static Server createServer() {
		return new AlhambraServer();
	}

	public static MUser createMuser() {
		return new AlhambraMUser();
	}

	public static MAchievement createMAchievement() {
		return new AlhambraMAchievement();
	}

	public static MUserAchievementProgress createMUserAchievementProgress(
			){
		return new AlhambraMUserAchievementProgress();
	}
	public static MUserRecord createMUserRecord(){
		return new MUserRecord();
	}
	public static MRecord createMRecord(){
		return new MRecord();
	}

	public static MConfig getMConfig() {
		return config;
	}
	
	/**
	 * Returns the same object as getMConfig, typed as the Alhambra subclass.
	 */
	public static AlhambraMConfig getAlhambraConfig() {
		return config;
	}

	public static MSpiel createMSpiel() {
		return new MSpiel();
	}

	public static BaseBoard createBoard(int modus) {
		// Both boards are created with a 1024 by 768 frame.
		if (modus != Server.MODUS_TUTORIAL){
			return new AlhambraBoard(new Rectangle(0,0,1024,768));
		}else {
			return new AlhambraTutorialBoard(new Rectangle(0,0,1024,768));
		}
	}

	public static SpielInformer createInformer(int modus) {
		if(modus != Server.MODUS_TUTORIAL)
			return new AlhambraPadInformer();
		else
			return new AlhambraTutorialInformer();
	}

	public static ServerThread createPlayer(int type, MUser user) {
		ServerThread st = null;

		// Type 0 is a local ServerThread, 1 a bot, 2 remote, 3 the host's proxy of a remote player
		// and 4 the tutorial player. Any other type returns null and sets no type.
		switch(type){
		case Server.TYPE_LOCAL_PLAYER:
			st=new ServerThread(user); break;
		case Server.TYPE_KI_PLAYER:
			// Bots take the local game from the server, so a local game has to exist first and be
			// an AlhambraInformer, or the cast fails.
			AlhambraKIPlayer pl;
			// bot values 0 to 3 choose the four subclasses in the order listed; any other value
			// gets the base AlhambraKIPlayer.
			if(user.bot==0) pl=new AlhambraKIPlayerSehrLeicht(null, (AlhambraInformer) MenuMaster.server.localGame);
			else if(user.bot==1) pl=new AlhambraKIPlayerLeicht(null, (AlhambraInformer) MenuMaster.server.localGame);
			else if(user.bot==2) pl=new AlhambraKIPlayerMedium(null, (AlhambraInformer) MenuMaster.server.localGame);
			else if(user.bot==3) pl=new AlhambraKIPlayerSchwer(null, (AlhambraInformer) MenuMaster.server.localGame);
			else pl=new AlhambraKIPlayer(null, (AlhambraInformer) MenuMaster.server.localGame);
			// Bot players get the user record and its name, and their st field refers to the
			// player itself.
			pl.setMuser(user);
			pl.setPName(user.name);
			pl.st=pl;
			st=pl;
			break;
		case Server.TYPE_REMOTE_PLAYER:
			st=new RemotePlayer(user,false);
			break;
		case Server.TYPE_REMOTE_PLAYER_PROXY:
			st=new RemotePlayer(user,true);
			break;
			
		case Server.TYPE_TUTORIAL_PLAYER:
			AlhambraKIPlayer tPl;
			// The tutorial player is set up the same way as a bot.
			tPl = new AlhambraTutorialPlayer(null, (AlhambraInformer) MenuMaster.server.localGame);
			tPl.setMuser(user);
			tPl.setPName(user.name);
			tPl.st=tPl;
			st=tPl;
			break;
		}
		
		if(st!=null) st.type=type;
		
		return st;
	}

	public static ISplashScreen getSplashScreen(){
		return new SplashScreen();
	}
}
