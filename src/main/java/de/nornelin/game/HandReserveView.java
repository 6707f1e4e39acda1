/*
 * Shows the shown player's reserve tiles in a strip that scrolls sideways next to the hand view.
 * layout reloads the tile count, content width and scroll limit, and marks a tile playable when
 * the board finds at least one placement for it. draw highlights playable tiles in the phases
 * where they may be chosen. motionEvent turns a touch-down into a tile selection and drag, and
 * turns later movement into scrolling once the finger has moved far enough.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class HandReserveView extends HideableView {

	int selected = 0;
	float scale = 1, plaettchenScale = 0.1325f;
	int space = 25,wh=100;
	int anzPlaettchen = 2,maxW = wh*2+space*3;
	Vector<Boolean> playable = new Vector<Boolean>();
	AlhambraBoard board;
	int downX = 0;
	
	int avatarY = 0;
	
	int scrollOff = 0;
	int maxScrollOff = 0;
	float avatarScale = 1;
	boolean scrollStarted = false;
	
	public HandReserveView(AlhambraBoard board) {
		super(new Rectangle(0,0,248,162));
		this.board = board;
	}
	
	@Override
	public void draw(Object g) {
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_HAND_RESERVE], 0, 0);
		Nativ.setClip(g, 5,6,196,150);
		int y,x;
		IntVector v;
		if(board.showView > -1 && board.reserve[board.showView]!=null)
			v=board.reserve[board.showView];
		else
			v=new IntVector();
		int i=0;
		// Only the row starting at y=31 fits under 150, so the tiles run left to right, and slots
		// past the tile count draw as empty recesses.
		for(y=space+6;y<150;y+=space+wh) {
			for(x=space+5;x<maxW;x+=space+wh) {
				if(i<anzPlaettchen) {
					PlaettchenView.drawPlaettchen(board, g, AlhambraBoard.TEILE[v.elementAt(i)], x-scrollOff, y, wh, wh);
					if(((board.showView == board.currentPlayer && board.phase == AlhambraBoard.P_RESERVE_TAUSCH) || board.phase == AlhambraBoard.P_RESERVE_EINBAU) && playable.get(i)) {
						Nativ.setColor(g,0x32DE6E,80);
						Nativ.fillRect(g,x-scrollOff,y,wh,wh);
					}
				} else {
					Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_DIRK_CARDS_VERTIEFUNG], x-scrollOff, y, wh, wh);
				}
				i++;
			}
		}
		Nativ.clearClip(g);
	}

	public JvPoint getPlaettchenCenter(int pos) {
		return new JvPoint(pos%3*50+30+22,pos/3*48+11+22);
	}
	public JvPoint convertLocalToScreen(int x, int y) {
		return new JvPoint((int)((float)x*scale + (getHiddenStatePos().x-getWidth()/2*scale)),(int)((float)y*scale + (getHiddenStatePos().y-getHeight()/2*scale)));
	}
	
	@Override
	public void layout() {
		IntVector v;
		if(board.showView > -1 && board.reserve[board.showView]!=null)
			v=board.reserve[board.showView];
		else
			v=new IntVector();
		anzPlaettchen = v.size();
		// The width includes one extra empty slot, with at least two slots. For 3 tiles:
		// 4*125+25=525, and the scroll limit is 525-196=329, where 196 is the clip width.
		maxW = (Math.max(anzPlaettchen+1,2))*(space+wh) + space;
		maxScrollOff = maxW-196;
		
		playable.clear();
		for(int i=0;i<anzPlaettchen;i++)
			playable.add(board.board.calcHighlights(AlhambraBoard.TEILE[v.elementAt(i)], false).size()>0);
		
		if(scrollOff>maxScrollOff)
			scrollOff = maxScrollOff;
		repaint();
		super.layout();
	}
	
	@Override
	protected boolean isInDragRect(int x, int y) {
		return x>202 && y>45 && y<118;
	}
	
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		int x=event.lastX,y=event.lastY;
		if(board.dragPlaettchen!=null) {
			board.board.handlePlaettchenDrag(event,this);
		} else if(event.lastAction!=0 && dragTouchId == event.lastId || isInDragRect(x,y)) {
			handleDrag(event);
			return;
		} 
		
		if(event.lastAction==0) {//Start touching
			int oldSelected = selected;
			downX = x;
			if((board.showView == board.currentPlayer && board.phase == AlhambraBoard.P_RESERVE_TAUSCH) || board.phase == AlhambraBoard.P_RESERVE_EINBAU) {//Only if we are allowed to select it
				if(y>space+6 && y<150-space)
					selected = (x-5-space/2+scrollOff)/(wh+space);
				else
					selected = -1;
				// Touching the selected slot again, or a slot past the last tile, deselects.
				if(selected==oldSelected || selected>=board.reserve[board.showView].size())
					selected = -1;
				if(selected>-1) {
					board.calcHighlights(AlhambraBoard.TEILE[board.reserve[board.showView].elementAt(selected)]);
					board.dragPlaettchen = new PlaettchenView(board,AlhambraBoard.TEILE[board.reserve[board.showView].elementAt(selected)]);
					board.board.handlePlaettchenDrag(event,this);
				} else if(oldSelected > -1) {
					board.calcHighlights(0);
				}
			}
			if(selected!=oldSelected) {
					repaint();
				board.checkHighlights();
			}
		} else {
			//if moved more than x, start scrolling
			if(!scrollStarted && (x>downX?x-downX:downX-x)/Nativ.getDensity()>0.12)
				scrollStarted = true;
			if(scrollStarted && selected==-1) {
				int oldScrollOff = scrollOff;
				// Moving the finger left increases the offset, which is clamped to
				// 0..maxScrollOff. downX is reset so each event adds only its own movement.
				int nextScrollOff = scrollOff + downX - x;
				if(nextScrollOff<0)
					scrollOff = 0;
				else if(nextScrollOff>maxScrollOff)
					scrollOff = maxScrollOff;
				else
					scrollOff = nextScrollOff;
				downX = x;
				if(scrollOff!=oldScrollOff)
					repaint();
			} else if(event.lastAction==1) {
				int newSelected = -1;
				if(newSelected!=selected) {
							selected=-1;
							repaint();
							board.checkHighlights();
				}
			}
		}
		if(event.lastAction==3 && selected > -1) {
			selected = -1;
			repaint();
			board.checkHighlights();
		}
		// A release after a scroll, or a cancel, ends the scroll so the next touch starts fresh.
		if((scrollStarted && event.lastAction==1) || event.lastAction==3)
			scrollStarted = false;
	}

	@Override
	public JvPoint getHiddenPos() {
		// In the hidden position only the rightmost 45 units reach past the hand view's width. In
		// the shown position the left edge overlaps it by 2, both scaled and vertically centred on
		// the hand view.
		return new JvPoint((int)((board.handView.getWidth()-getWidth()/2+45)*scale),board.getHeight()-(int)(board.handView.getHeight()/2*scale));
	}

	@Override
	public JvPoint getShownPos() {
		return new JvPoint((int)((board.handView.getWidth()+getWidth()/2-2)*scale),board.getHeight()-(int)(board.handView.getHeight()/2*scale));
	}
	
	@Override
	public void setRotateScale(double scaleX, double scaleY, double rotate) {
		scale = (float)scaleX;
		super.setRotateScale(scaleX, scaleY, rotate);
	}
	
	public boolean contains(int x,int y) {
		JvPoint c = getCenter();
		float w = getWidth()/2*scale, h = getHeight()/2*scale;
		return c.x-w<=x && c.x+w>=x && c.y-h<=y && c.y+h>=y;
	}
	
}
