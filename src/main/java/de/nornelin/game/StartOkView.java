/*
 * Shows a start-confirmation panel with a check image; a press sends action (0,0) for every human
 * player, clears their gelegt flag and sets spielstartOk. The panel slides in from the left when
 * unrotated, from the bottom when the rotation is negative and from the top when it is positive.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class StartOkView extends HideableView {
	ImageView haken;
	double scale=1,rot=0;
	AlhambraBoard board;
	public StartOkView(AlhambraBoard b){
		super(new Rectangle(0,0,178,330));
		board=b; 
		hideAfterHideAnim=true;
		haken=new ImageView("startok_haken.png");
		haken.setCenter(73, 165);
		haken.ignoreEvent=true;
		addView(haken);
	}
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		if(event.lastAction==0){
			// Computer slots are skipped.
			for(int i=0;i<board.anzMitSpieler;i++)
				if(board.isHumanPlayer(i)){
					board.sendAction(i, 0, 0);
					board.setGelegt(false);
				}
			board.spielstartOk=true;
		}
	}
	@Override
	public JvPoint getHiddenPos() {
		// Hidden puts the centre half the scaled width beyond the chosen edge, just off-screen;
		// shown moves it half the width inside that edge.
		return rot==0?new JvPoint((int) (-getWidth()*scale/2), board.getHeight()/2)
				:rot<0?new JvPoint(board.getWidth()/2, (int) (board.getHeight()+getWidth()*scale/2))
				:new JvPoint(board.getWidth()/2, (int) (-getWidth()*scale/2));
	}
	@Override
	public JvPoint getShownPos() {
		return rot==0?new JvPoint((int) (getWidth()*scale/2), board.getHeight()/2)
				:rot<0?new JvPoint(board.getWidth()/2, (int) (board.getHeight()-getWidth()*scale/2))
				:new JvPoint(board.getWidth()/2, (int) (getWidth()*scale/2));
	}
	@Override
	public void draw(Object g) {
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_STARTOK], 0, 0);
	}
	@Override
	public void setRotateScale(double scaleX, double scaleY, double rotate) {
		// scale and rot are stored for the position methods.
		scale=(float) scaleX;
		rot=rotate;
		super.setRotateScale(scaleX, scaleY, rotate);
		// The check image gets the opposite rotation at scale 1, cancelling the panel's rotation.
		haken.setRotateScale(1, 1, -rotate);
	}
}
