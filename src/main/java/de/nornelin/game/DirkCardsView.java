/*
 * Shows the tiles in board.dirk as a grid of six per row, sliding between a hidden and a shown
 * position at the board's right edge. layout takes the row count from the list, resizes the frame
 * and re-centres on getHiddenStatePos(), so it has to run again whenever the list changes. Both
 * positions lift the view by 65 units per extra row, so it grows upward from the anchor taken from
 * players[2].
 */
package de.nornelin.game;

import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class DirkCardsView extends HideableView {

	int selected = -1;
	float scale = 1, plaettchenScale = 0.1235f;
	AlhambraBoard board;
	
	public DirkCardsView(AlhambraBoard board) {
		super(new Rectangle(0,0,735,130));
		this.board = board;
		
	}
	
	@Override
	public void draw(Object g) {
		int rows = getRows();
		// Each row is 130 pixels tall. Index i*6+j maps a grid cell to the list, so cells past the
		// list size show only the recess image.
		for(int i=0;i<rows;i++) {
			Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_DIRK_CARDS_BG],32,i*130);
			if(i>0) Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_DIRK_CARDS_TEILER],34,i*130-10);
			for(int j=0;j<6;j++) {
				Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_DIRK_CARDS_VERTIEFUNG],j*85+48,i*130+24);
				if(i*6+j<board.dirk.size())
					PlaettchenView.drawPlaettchen(board, g,
						AlhambraBoard.TEILE[board.dirk.elementAt(i*6+j)],
						j*85+51,i*130+27,78,78);
			}
		}
		Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_DIRK_CARDS_LASCHE],0,getHeight()-100);
	}
	
	public JvPoint getPlaettchenCenter(int pos) {
		return new JvPoint(pos*48+118+20,70);
	}
	public JvPoint convertLocalToScreen(int x, int y) {
		return new JvPoint((int)((float)x*scale + (getHiddenStatePos().x-getWidth()/2*scale)),(int)((float)y*scale + (getHiddenStatePos().y-getHeight()/2*scale)));
	}
	
	@Override
	protected boolean isInDragRect(int x, int y) {
		return x<32 && y>getHeight()-100 && y < getHeight()-30;
	}
	
	public int getRows() {
		int rows=1;
		if(board.dirk!=null)
			rows = board.dirk.size()/6+(board.dirk.size()%6>0?1:0);
		return rows!=0?rows:1;
	}
	
	@Override
	public JvPoint getHiddenPos() {
		int rows = getRows();
		return new JvPoint(Math.max((int)(getWidth()/2*scale), board.getWidth() + (int)((getWidth()/2-169)*scale)),
				(board.players[2]!=null?board.players[2].getHiddenStatePos().y:-1)-(int)(((rows>1?(rows-1)*65:0))*scale));
	}

	@Override
	public JvPoint getShownPos() {
		int rows = getRows();
		return new JvPoint(Math.max((int)(getWidth()/2*scale), board.getWidth() - (int)(getWidth()/2*scale)),
				(board.players[2]!=null?board.players[2].getHiddenStatePos().y:-1)-(int)(((rows>1?(rows-1)*65:0))*scale));
	}

	@Override
	public void layout() {
		int rows=getRows();
		double backupS = scale;
		// Scale is set to 1 while the frame is set, so the unscaled size of 735 by rows*130
		// applies; the saved scale is then restored.
		setRotateScale(1,1,0);
		setFrame(0,0,735,rows*130);
		setRotateScale(backupS, backupS,0);
		setCenter(getHiddenStatePos());
		repaint();
	}
	@Override
	public void setRotateScale(double scaleX, double scaleY, double rotate) {
		scale = (float)scaleX;
		super.setRotateScale(scaleX, scaleY, rotate);
	}
	
}
