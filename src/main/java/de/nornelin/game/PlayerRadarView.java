/*
 * Shows a player's placed tiles as a minimap in a panel that slides between hidden and shown
 * positions at the right edge of the board. layout scans the packed positions in board.feld[pos]
 * for their bounding box and chooses the cell size wh and the offsets startX and startY so the box
 * fits a 118-pixel square. draw relies on those values, so layout has to run after feld changes. A
 * press to the right of x=38 switches the board to this player; a press in the left strip starts a
 * drag only when there are more than three players, and every later event goes to handleDrag.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class PlayerRadarView extends HideableView {
	public PlayerRadarView(AlhambraBoard board,int pos) {
		super(new Rectangle(0,0,174,129));
		this.board=board;
		this.pos=pos;
	}
	protected boolean isInDragRect(int x,int y) {
		return x<38 && y>30 && y<100;
	}
	public void motionEvent(GeneralMotionEvent event) {
		if (event.lastAction==0) {
			if (event.lastX>38) {
				if (board.showView!=pos)
					board.switchView(pos);
			}
			else if (board.anzMitSpieler>3 && isInDragRect(event.lastX,event.lastY)) {
				handleDrag(event);
			}
		}
		else
			handleDrag(event);
	}
	
	public void setTop(int _top) {
		top=_top;
	}
	public JvPoint getHiddenPos() {
		int w = (int)((float)getWidth()*scale);
		int h = (int)((float)getHeight()*scale);
		// With three players or fewer each panel takes every other row, (pos*2+1)*h; otherwise one
		// row each. Example: scale 1, top 0, pos 1 gives y = 3*129 + 64 = 451.
		return board.anzMitSpieler<=3 ? new JvPoint(board.getWidth()+w/2-(int)(scale*33),top+(pos*2+1)*h+h/2) :  new JvPoint(board.getWidth()-w/2-(int)(scale*0),top+pos*h+h/2);
	}
	public JvPoint getShownPos() {
		int w = (int)((float)getWidth()*scale);
		int h = (int)((float)getHeight()*scale);
		return board.anzMitSpieler<=3 ? new JvPoint(board.getWidth()-w/2+(int)(scale*6),top+(pos*2+1)*h+h/2) :  new JvPoint(board.getWidth()-w/2-(int)(scale*136),top+pos*h+h/2);
	}
	/**
	 * Each p packs x in bits 10 to 19 and y in bits 0 to 9, both offset by 100; the bounds start
	 * at 0, so the origin cell is always included.
	 */
	public void layout() {

			int minX=0,maxX=0,minY=0,maxY=0;
			if (board.feld[pos]!=null) {
			for (int i=0; i<board.feld[pos].size() ;i++) {
				int p = board.feld[pos].elementAt(i);
				int x = ((p>>10)&0x3ff)-100;
				int y = (p & 0x3ff)-100;
				if (x<minX) {
					minX=x;
				}
				else if (x>maxX) {
					maxX=x;
				}
				if (y<minY) {
					minY=y;
				}
				else if (y>maxY) {
					maxY=y;
				}
			}
			}

			wh=16;
			int w,h;
			// wh starts at 15 and shrinks until both spans fit in 118 pixels. Example: x from -2
			// to 3 and y from 0 to 1 fit at 15 (90x30), and startX = 14 + 39 + 30 = 83.
			do {
				wh--;
			w = wh*(maxX-minX+1);
			h = wh*(maxY-minY+1);
			} while (w>118 || h>118);
			startX = (118-w)/2+39+(-minX)*wh;
			startY = (118-h)/2+5+(-minY)*wh;
			super.layout();
		}
	
	float scale=1;
	int top=0;
	public void draw(Object g) {
		Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_PLAYER_BG],0,0);
		if (board.feld[pos]!=null) {
			for (int i=0; i<board.feld[pos].size() ;i++) {
				int p = board.feld[pos].elementAt(i);
				int x = ((p>>10)&0x3ff)-100;
				x *= wh;
				int y = (p & 0x3ff)-100;
				y *= wh;
				// Bits 20 to 29 hold an index into TEILE; 0 draws the radar image instead.
				int art = (p>>20)&0x3ff;
				if (art==0) {
					Nativ.drawImage(g,this.board.imgs[AlhambraBoard.IMG_BRUNNEN_RADAR], startX+x, startY+y, wh, wh);
				}
				else {
					int tile = AlhambraBoard.TEILE[art];
					
					int typ = (tile >> 4) & 0x3f;
					boolean wallLT = ((tile & 1) == 1);
					boolean wallLB = ((tile & 2) == 2);
					boolean wallRB = ((tile & 4) == 4);
					boolean wallRT = ((tile & 8) == 8);
					// Only types 1 to 6 set a color; any other type keeps the color currently set.
					switch (typ) {
						case 1: Nativ.setColor(g, 0x60B4CA);break;
						case 2: Nativ.setColor(g, 0xDD6746);break;
						case 3: Nativ.setColor(g, 0x86665B);break;
						case 4: Nativ.setColor(g, 0xF5F0EF);break;
						case 5: Nativ.setColor(g, 0x699A62);break;
						case 6: Nativ.setColor(g, 0xB790B6);break;
					}
					// One pixel smaller than the field, so neighbouring cells leave a gap; walls
					// are 3-pixel black strips along the cell's edges.
					int wh=this.wh-1;
					Nativ.fillRect(g, startX+x, startY+y, wh, wh);
					Nativ.setColor(g, 0);
					if (wallLT) Nativ.fillRect(g, startX+x, startY+y, 3, wh);
					if (wallRT) Nativ.fillRect(g, startX+x, startY+y, wh, 3);
					if (wallRB) Nativ.fillRect(g, startX+x+wh-2, startY+y, 3, wh);
					if (wallLB) Nativ.fillRect(g, startX+x, startY+y+wh-2, wh, 3);
					Nativ.setColor(g, 0xA0A0A0);
					
					Nativ.drawRect(g, startX+x, startY+y, wh, wh);
					}
			}
		}
		
	}
	int startX,startY;
	int wh;
	int pos;
	
	AlhambraBoard getBoard() {
		return board;
	}
	public void setRotateScale(double scaleX,double scaleY,double rotate) {
		this.scale=(float)scaleX;
		super.setRotateScale(scaleX,scaleY,rotate);
	}
	
	AlhambraBoard board;
}
