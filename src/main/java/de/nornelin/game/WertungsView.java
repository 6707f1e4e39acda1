/*
 * Draws the score table for the current scoring round and handles its continue button. draw fills
 * six tinted rows ordered by this round's entry in board.wertungskartenArray, adds two fixed-label
 * rows, then draws a column per player with values from board.wertungspoints. It also recomputes
 * weiterButtonRect each time, which motionEvent then hit-tests. layout widens the panel to fit the
 * player columns and right-aligns them through playerStart. Pressing continue in rounds 0 and 1
 * sends action 9 for each human player; from round 2 on it plays the finish animation instead.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AlhambraMConfig;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Server;

public class WertungsView extends HideableView {

String[] strings;
int selected = 0;

/**
 * X of the first player column; layout recomputes it from the panel width.
 */
int playerStart = 160;
/**
 * Tracks the x scale last passed to setRotateScale so layout can restore it.
 */
float scale = 1;
/**
 * Set during draw, so it stays empty until the first draw.
 */
Rectangle weiterButtonRect = new Rectangle();
AlhambraBoard board;

	public WertungsView(AlhambraBoard board) {
		super(new Rectangle(0, 0, 480, 576));
		this.board = board;
		hideAfterHideAnim = true;
	}


	public void localInit() {
		// Values from the scoring-card array index these strings for the first six row labels; 6
		// and 7 label the last two rows and 9 the player heading.
		strings = board.getStringsLocal("w",10);
	}

	public void playSound() {
		AlhambraMConfig ac = Factory.getAlhambraConfig();
		if (ac.sound) Nativ.playSample(board.sounds[AlhambraBoard.SOUND_TADA]);
	}

	public void draw(Object g) {
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_WERT_BG], 1, 1, getWidth()-2, getHeight()-2); //BG
		int wertung;

		// A negative round falls back to round 0 so the array index stays valid.
		if (board.wertung > -1) wertung = board.wertung;
		else wertung = 0;

		int[][] wk = board.wertungskartenArray;
		if (wk != null) {
			// Rows are 36 px tall from y 150, so row 3 starts at 258; rows 6 and 7 get no tint.
			for (int i = 0; i < 8; i++)
				if (i < 6) {
					Nativ.setColor(g, PlaettchenView.getColorForType(wk[wertung][i] + 1), 120);
					Nativ.fillRect(g, 1, i * 36 + 150, getWidth() - 2, 36);
					Nativ.setColor(g, 0);
					Nativ.drawString(g, "Helvetica", 20, strings[wk[wertung][i]], 20, i * 36 + 154, playerStart - 20, 20, 0);
				} else Nativ.drawString(g, "Helvetica", 20, strings[i], 20, i * 36 + 154, playerStart - 20, 20, 0);
		}

		Nativ.setColor(g, 0x808080, 120);
		Nativ.fillRect(g, 1, 402, getWidth() - 2, 2);

		// The width between the two corner images is filled by stretching the middle image along
		// the top and bottom edges.
		int mw = getWidth() - board.imgs[AlhambraBoard.IMG_WERT_L].getImgWidth() - board.imgs[AlhambraBoard.IMG_WERT_R].getImgWidth();
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_WERT_L], 0, 0); //Ziergrad o.l.
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_WERT_M], board.imgs[AlhambraBoard.IMG_WERT_L].getImgWidth(), 0, mw, board.imgs[AlhambraBoard.IMG_WERT_M].getImgHeight());//o.
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_WERT_M], board.imgs[AlhambraBoard.IMG_WERT_L].getImgWidth(), getHeight() - board.imgs[AlhambraBoard.IMG_WERT_M].getImgHeight(), mw, board.imgs[AlhambraBoard.IMG_WERT_M].getImgHeight());//u.
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_WERT_R], getWidth() - board.imgs[AlhambraBoard.IMG_WERT_R].getImgWidth(), 0); //Ziergrad o.r.

		// Centred horizontally, 80 px above the bottom edge.
		weiterButtonRect.setBounds((getWidth() - board.imgs[AlhambraBoard.IMG_WERT_BUT_WEITER].getImgWidth()) / 2, getHeight() - 80, board.imgs[AlhambraBoard.IMG_WERT_BUT_WEITER].getImgWidth(), board.imgs[AlhambraBoard.IMG_WERT_BUT_WEITER].getImgHeight());

		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_WERT_BUT_WEITER], weiterButtonRect.x, weiterButtonRect.y); //Button weiter

		for (int i = 0; i < board.anzMitSpieler; i++) {
			int x = playerStart + i * 120;
			if (board.players[i] != null) board.players[i].draw(g, x, 20, 120, 100);
			Nativ.setColor(g, 0);
			Nativ.drawString(g, "Helvetica", 20, strings[9], x + 10, 120, 110, 14);
			for (int j = 0; j < 8; j++)
				Nativ.drawString(g, "Helvetica", 20, "" + board.wertungspoints[i][j], x + 10, j * 36 + 154, 110, 20);
		}
	}

	public void layout() {
		// E.g. 3 players give 540 and playerStart 540-20-360 = 160; 2 players give 420, raised to
		// 480, and playerStart 220.
		int w = (board.anzMitSpieler * 120) + 180;
		if (w < 480) w = 480;

		// The frame is set at scale 1 and the previous scale restored afterwards; the override of
		// setRotateScale overwrites scale, hence the copy.
		float scaleBk = scale;
		setRotateScale(1, 1, 0);

		setFrame(0, 0, w, 576);

		setRotateScale(scaleBk, scaleBk, 0);

		playerStart = w - 20 - (board.anzMitSpieler * 120);

		setCenter(getHiddenStatePos());
		super.layout();
	}

	public void motionEvent(GeneralMotionEvent event) {
		if (event.lastAction == 0) {
			int x = event.lastX;
			int y = event.lastY;
			
			if (weiterButtonRect.contains(x, y)) {
				// In tutorial mode the panel stays visible.
				if (!board.tutorialMode) hide();
				if (board.wertung < 2) {
					for(int i=0;i<board.anzMitSpieler;++i) 	if (board.isHumanPlayer(i)) {
						board.sendAction(i,9,0);
						board.setGelegt(false);
					}
				} else {// Wettungen sind am Ende und weiter Button gedrückt

					if (MenuMaster.server.modus != Server.MODUS_ASYNC) {
						board.buttonMainmenu.setVisibleState(true);
						board.buttonReplay.setVisibleState(true);
					}

					FinishView fv = board.finishView;

					// The finish view starts tiny, transparent and turned by -720, grows in over
					// 20, then a second animation shrinks, spins and hides it after a delay.
					fv.setRotateScale(0.05, 0.05, -720);
					fv.setAlpha(0);
					fv.setCenter(board.getWidth() / 2, board.getHeight() / 2);
					fv.setZ(39);
					fv.setVisibleState(true);
					NativAnimation anim = new NativAnimation(fv);
					anim.setAlpha(1);
					anim.setRotateScale(1, 1, 0);
					anim.setDuration(20);
					fv.addAnimation(anim);

					playSound();

					anim = new NativAnimation(fv);
					anim.setAlpha(0);
					anim.setRotateScale(0.05, 0.05, 720);
					anim.setDuration(10);

					// Andere ache bei verschiedenen Geschwindigkeiten
					int delayVariabel = 30;
					// Delay is 30, 60 below speed 0.6 and 120 below 0.4, so slower settings keep
					// the finish view up longer.
					if (Factory.getAlhambraConfig().speed < 0.6)
						delayVariabel = 60;
					if (Factory.getAlhambraConfig().speed < 0.4)
						delayVariabel = 120;
					anim.setDelay(delayVariabel);
					anim.setHideAfterAnim(true);
					fv.addAnimation(anim);
				}
			}
		}
	}

	public JvPoint getHiddenPos() {
		// Center y at minus half the height puts the bottom edge at the top of the screen.
		return new JvPoint(Nativ.getScreenWidth() / 2, -getHeight() / 2);
	}

	public JvPoint getShownPos() {
		return new JvPoint(Nativ.getScreenWidth() / 2, Nativ.getScreenHeight() / 2);
	}

	public void setRotateScale(double scaleX, double scaleY, double rotate) {
		scale = (float) scaleX;
		super.setRotateScale(scaleX, scaleY, rotate);
	}


}
