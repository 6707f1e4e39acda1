/*
 * Menu box with a lobby button (action 1) that goes back in the menu and a next button (action 2)
 * that starts the async game page's next game when there is one. The next button is created only
 * by setLanguage, and layout places the two buttons only once it exists.
 */
package de.nornelin.game;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.ImageButton;
import de.nornelin.menu.AsyncGamePage;
import de.nornelin.menu.MenuBoxView;
import de.nornelin.menu.MenuMaster;

public class AsyncGameChooseBox extends MenuBoxView implements ActionReceiver {
	String language;
	ImageButton next;
	float scale = 1;
	AlhambraBoard board;
	ImageButton lobby;
	
	
	public AsyncGameChooseBox(AlhambraBoard board) {
		this.board = board;
		lobby = new ImageButton("but_lobby.png", 1, this);
		addView(lobby);
		
	}
		
	public void setLanguage(String lang) {
		
		// The next button is rebuilt only when the language changes, so repeat calls with the same
		// code keep the existing button.
		if(!lang.equals(language)) {
			language = lang;
			if(next != null) {
				next.removeView(next);
				next = null;
			}
			next = new ImageButton("but_next_??.png", 2, this);
			addView(next);
		}
	}
	
	@Override
	public void layout() {
		super.layout();
		// The setRotateScale override overwrites scale, so the current value is saved first;
		// measuring at scale 1 sizes the frame in unscaled units before the saved scale is
		// restored.
		float scaleBk = scale;
		setRotateScale(1, 1, 0);
		int w = lobby.getWidth();
		int h = lobby.getHeight();
		// Room for two stacked buttons with 18-pixel gaps around and between them: width w+36,
		// height 2h+54.
		setFrame(0, 0, w+36, 2*h+54);
		
		// A landscape or square board centers the box horizontally; a portrait board puts it at
		// three quarters of the width.
		if(board.getHeight()<=board.getWidth()) {
			setCenter(board.getWidth()/2, getHeight()/2);
		} else {
			setCenter(board.getWidth()*3/4, getHeight()/2);
		}
		
		if(next!=null) {
			lobby.setCenter(getWidth()/2, (getHeight()-h)/2-9);
			next.setCenter(getWidth()/2, (getHeight()+h)/2+9);
		}
		setRotateScale(scaleBk, scaleBk, 0);
		super.layout();
	}
	
	@Override
	public void setRotateScale(double scaleX, double scaleY, double rotate) {
		scale = (float) scaleX;
		super.setRotateScale(scaleX, scaleY, rotate);
	}
	
	@Override
	public void action(int action) {
		if(action==1) {
			MenuMaster.back();
		} else if(action == 2) {
			if(((AsyncGamePage)(MenuMaster.backGrounds[9])).getNextGame() != null) {
				((AsyncGamePage)(MenuMaster.backGrounds[9])).startGame(((AsyncGamePage)(MenuMaster.backGrounds[9])).getNextGame());
			}
			
		}
	}
	
	public void updateButtons() {
		next.setEnabled(((AsyncGamePage)(MenuMaster.backGrounds[9])).getNextGame() != null);
	}
}
