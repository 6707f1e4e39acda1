/*
 * Page that holds one game board. addView puts the modal dialog onto the board and takes any other
 * view as the new board. start also starts the board, and back opens the board's dialog 4 with a
 * cancel text instead of leaving the page.
 */
package de.nornelin.menu;

import de.nornelin.game.AlhambraBoard;
import de.nornelin.gen.JavaView;

public class GamePage extends BackgroundView implements IGamePage{

	public GamePage(String name,int page) {
		super(name,page);
	}

	AlhambraBoard board;
	
	@Override
	public boolean isGamePage() {
		return true;
	}

	@Override
	public void addView(JavaView v) {
		if(v==MenuMaster.modalDialog){
			if(board!=null) board.addView(v);
		}else{
			if(board!=null)board.removeView(board);
			// Any view other than the modal dialog must be an AlhambraBoard, or the cast throws.
			board=(AlhambraBoard)v;
			super.addView(v);
			layout();
		}
	}

	@Override
	public void start(int formerPage) {
		super.start(formerPage);
		if(board!=null) board.start();
	}

	@Override
	public void back(){
		AlhambraBoard board=(AlhambraBoard)MenuMaster.server.localBoard;
		board.dialog.setVisibleState(true);
		board.dialog.setId(4);
		board.dialog.setText(board.settingsBox.txtCancel[3]);
		board.dialog.setCenter(board.getWidth()/2,board.getHeight()/2);
	}

}
