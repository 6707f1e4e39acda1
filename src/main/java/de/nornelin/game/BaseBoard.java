/*
 * Base class for game boards in which nearly every hook is an empty default for subclasses. It
 * keeps incoming network data in dataBuffer and holds a per-player position table read and written
 * by setPosition and getPosition.
 */
package de.nornelin.game;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.Data;

import java.util.Vector;

public class BaseBoard extends JavaView {

	public static final int LAYER_CHAT = 1000;
	public static final int ZOOM_AUTO = 0;
	public static final int ZOOM_MANUAL = 1;
	public static final int ZOOM_OFF = 2;

	public Vector<Data> dataBuffer = new Vector<Data>();

	public String[] spielerName = new String[8];
	/**
	 * Sized by the low byte of the local game's getMinMaxPlayer value, read when the board is
	 * created; setPosition and getPosition need a player index below that size.
	 */
	public int[] positions = new int[MenuMaster.server.localGame.getMinMaxPlayer() & 255];

	public BaseBoard() {}

	public BaseBoard(Rectangle r) {
		super(r);
	}

	public BaseBoard(String type, Rectangle r) {
		super(type, r);
	}

	public void destruct() {}

	public void createFramework(JavaView subView) {}

	public void construct(MSpiel spiel) {}

	public void localInit() {}

	@Override
	public void layout() {
		super.layout();
	}

	public void updateAcceptRefuse(int hoch, String stand, boolean w) {}

	public void updatePlayerOK(boolean[] ok) {}

	public void updateGameEndTool(int restartAnknuepfen, int[] startSpielerIds) {}

	/**
	 * Only queues the data; res and game are not used here.
	 */
	public void getNioData(int res, int game, Data data) {
		dataBuffer.add(data);
	}

	public void reset() {}

	public void updateChatButton(int xAnnehmen, boolean on, boolean pause) {}

	public void updateWertungLineState(int wertungAngezeigt, int[] wertungDreieck) {}

	public void rundo() {}

	public void think() {}

	public void setLanguage(String languageCode) {}

	public void stop() {}

	/**
	 * Stores the position for one player; an index at or beyond the table size throws.
	 */
	public void setPosition(int player, int position) {
		positions[player] = position;
	}

	public int getPosition(int player) {
		return positions[player];
	}

	public void updateRestartGame(boolean value) {}
	
}
