/*
 * Shows the player's newly taken tiles (board.neu, or board.neuende during P_SPIELENDE_EINBAU) in
 * slots, with a reserve target and, in two-player games, a dirk target. setNeededPlaettchenSize
 * picks the panel height, and layout turns that height into the slot rectangles that draw and
 * motionEvent both use. Touching a slot selects its tile and starts a drag through
 * board.dragPlaettchen. Dropping a selected tile on a target sends it with -1 for the reserve or
 * -2 for dirk.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class HandClipboardView extends HideableView {

	int selected = -1;
	int plaettchenSize = 41;
	int plaettchenPerRow=4;
	float scale = 1;
	private int plaettchenHeight=50;
	Rectangle plaettchenRects[] = new Rectangle[8];
	Rectangle reserveRect = new Rectangle();
	Rectangle dirkRect = new Rectangle();
	int neededPlaettchenSize = -1;
	AlhambraBoard board;
	
	public HandClipboardView(AlhambraBoard board) {
		super(new Rectangle(0,0,514,99));
		this.board = board;
		setNeededPlaettchenSize(0);
	}
	
	@Override
	public void draw(Object g) {
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_HAND_CLIPBOARD_TOP], 0, 0);

		int y=43,w=getWidth(), h = getHeight();
		Nativ.setClip(g, 0, 0, w, h);
		// Background strips 53 pixels tall are tiled from y=43 inside the clip, so the last strip
		// is cut off at the panel's bottom.
		for(;y<getHeight();y+=53)
			Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_HAND_CLIPBOARD_BG],0,y,w,53);
		
		Nativ.clearClip(g);
		
		Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_HAND_CLIPBOARD_BT],6,42,w-13,7);
		Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_HAND_CLIPBOARD_BR],w-7,49,7,h-56);
		Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_HAND_CLIPBOARD_BB],6,h-7,w-13,7);
		Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_HAND_CLIPBOARD_BL],-1,49,7,h-56);
		
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_HAND_CLIPBOARD_BTL], -1, 42);
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_HAND_CLIPBOARD_BTR], w-7, 42);
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_HAND_CLIPBOARD_BBR], w-7, h-7);
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_HAND_CLIPBOARD_BBL], -1, h-7);

		//Draw reserve and Dirk field
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_HAND_CLIPBOARD_RESERVE], reserveRect.x, reserveRect.y, reserveRect.width, reserveRect.height);
		if(board.anzMitSpieler==2)
			Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_HAND_CLIPBOARD_DIRK], dirkRect.x, dirkRect.y, dirkRect.width, dirkRect.height);
		
		for(int i=0;i<plaettchenRects.length;i++) {
			Rectangle r = plaettchenRects[i];
			if(r==null)
				break;
			Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_DIRK_CARDS_VERTIEFUNG], r.x, r.y, r.width,r.height);
		}
		// Tiles are drawn for the shown player on their own turn when new tiles exist, or for any
		// shown player during the end-of-game build phase.
		if(board.showView > -1 && ((board.showView == board.currentPlayer && board.neu!=null) || board.phase == AlhambraBoard.P_SPIELENDE_EINBAU)) {
			IntVector v=board.neu;
			
			if(board.phase==AlhambraBoard.P_SPIELENDE_EINBAU) {
				v = board.neuende[board.showView];
			}
			
			for(int i=0;v!=null && i<v.size();i++) {
				PlaettchenView.drawPlaettchen(board, g, AlhambraBoard.TEILE[v.elementAt(i)], plaettchenRects[i].x+3,plaettchenRects[i].y+3,plaettchenRects[i].width-5,plaettchenRects[i].height-5);
				if(selected==i) {
					Nativ.setColor(g, 0x32DE6E,120);
					Nativ.fillRect(g, plaettchenRects[i].x+3, plaettchenRects[i].y+3, plaettchenRects[i].width-5, plaettchenRects[i].height-5);
				}
			}
		}
		
	}

	@Override
	public void layout() {
		// h is the height minus 58, and d adds a 5-pixel gap. A height of 148 gives h=90, d=95 and
		// 380/95 = 4 per row. Heights of 128 and 116 give 5 and 6 per row. Taller panels split the
		// slots into two rows of 4.
		int h=getHeight()-58,d=h+5;
		int perRow = 380/d;
		int rows = 1;
		if(perRow>6)
			perRow=6;
		if(perRow<4) {
			perRow=4;
			h=(h-5)/2;
			rows=2;d=h+5;
		}
		// x centres the row of slots. Slots past perRow*rows are set to null, and every slot loop
		// stops at the first null.
		int y=50, x=getWidth()/2-d*perRow/2+2;
		for(int i=0;i<plaettchenRects.length;i++) {
			if(i<perRow)
				plaettchenRects[i] = new Rectangle(d*i+x,y,h,h);
			else if(i<perRow*rows)
				plaettchenRects[i] = new Rectangle(d*(i-perRow)+x, y+h+5, h, h);
			else 
				plaettchenRects[i] = null;
		}
		int rdTop = (getHeight()-100)/2+47;
		int rdOff = 0;
		if(plaettchenRects[0]!=null)
			rdOff = (plaettchenRects[0].x-8)/2-23;
		
		reserveRect.setBounds(460-rdOff, rdTop, 49, 47);
		dirkRect.setBounds(7+rdOff, rdTop, 49, 47);
		plaettchenHeight=h;
	}
	
	public JvPoint getPlaettchenCenter(int pos) {
		return new JvPoint(plaettchenRects[pos].x+plaettchenRects[pos].width/2,plaettchenRects[pos].y+plaettchenRects[pos].height/2);
	}
	public JvPoint convertLocalToScreen(int x, int y) {
		return new JvPoint((int)((float)x*scale + (getHiddenStatePos().x-getWidth()/2*scale)),(int)((float)y*scale + (getHiddenStatePos().y-getHeight()/2*scale)));
	}
	@Override
	protected boolean isInDragRect(int x, int y) {
		return x<307 && x>209 && y<45;
	}
	
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		int x=event.lastX,y=event.lastY;
		// A drag in progress takes every event. Otherwise, any action other than touch-down, or a
		// touch in the grab strip, moves the panel itself.
		if(board.dragPlaettchen!=null) {
			board.board.handlePlaettchenDrag(event,this);
		} else if(event.lastAction!=0 || isInDragRect(x,y)) {
			handleDrag(event);
			return;
		} 
		
		if(event.lastAction==0) {
			IntVector v=board.neu;
			if(board.phase == AlhambraBoard.P_SPIELENDE_EINBAU) {
				v = board.neuende[board.showView];
			}
			int oldSelected = selected;
			selected = -1;
			for(int i=0;i<plaettchenRects.length;i++) {
				if(plaettchenRects[i]==null)
					break;
				if(plaettchenRects[i].contains(x, y)) {
					selected = i;
					break;
				}
			}
			// If a touch lands outside all slots while a tile was selected, that tile drops onto
			// the reserve (-1) or, with two players, onto the dirk field (-2).
			if(selected==-1 && oldSelected>-1) {
				if(reserveRect.contains(x, y)) {
					board.sendAction(board.showView, board.phase, oldSelected, -1);
				} else if(board.anzMitSpieler==2 && dirkRect.contains(x, y)) {
					board.sendAction(board.showView, board.phase, oldSelected, -2);
				}
			}
			// Touching the already selected slot, or empty space, clears the selection and the
			// highlights.
			if(oldSelected!=selected && selected!=-1) {
				if (v != null && selected < v.size()) {
					if((board.phase==AlhambraBoard.P_EINBAU || board.phase==AlhambraBoard.P_SPIELENDE_EINBAU))
						board.calcHighlights(AlhambraBoard.TEILE[v.elementAt(selected)]);
					board.dragPlaettchen = new PlaettchenView(board,AlhambraBoard.TEILE[v.elementAt(selected)]);
					board.board.handlePlaettchenDrag(event,this);
				}
			} else {
				selected = -1;
				board.calcHighlights(0);
			}
			board.checkHighlights();
			repaint();
		} else if(event.lastAction==1) {
			int newSelected = -1;
			if(board.phase==AlhambraBoard.P_EINBAU || board.phase==AlhambraBoard.P_SPIELENDE_EINBAU) {
				for(int i=0;i<plaettchenRects.length;i++) {
					if(plaettchenRects[i]==null)
						break;
					if(plaettchenRects[i].contains(x, y)) {
						newSelected = i;
						break;
					}
				}
				if(newSelected==-1 && selected>-1) {
					if(reserveRect.contains(x, y)) {
						board.sendAction(board.showView, board.phase, selected, -1);
					} else {
						if(board.anzMitSpieler==2 && dirkRect.contains(x, y)) {
							board.sendAction(board.showView, board.phase, selected, -2);
						}
					}
				}
			}
			newSelected = -1;
			if(newSelected!=selected) {
				selected=-1;
				repaint();
				board.checkHighlights();
			}
		} else if(event.lastAction==3 && selected > -1) {
			
			selected = -1;
			repaint();
		}
	}
	
	@Override
	public JvPoint getHiddenPos() {
		// In the hidden position the panel's top sits 45 units above the hand view. In the shown
		// position its bottom reaches 2 units into the hand view, both scaled.
		return new JvPoint((int)(getWidth()/2*scale),board.getHeight()-(int)((board.handView.getHeight()-getHeight()/2+45)*scale));
	}

	@Override
	public JvPoint getShownPos() {
		return new JvPoint((int)(getWidth()/2*scale),board.getHeight()-(int)((board.handView.getHeight()+getHeight()/2-2)*scale));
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
	
	public void setNeededPlaettchenSize(int neededPlaettchenSize) {
		if(this.neededPlaettchenSize==neededPlaettchenSize)
			return;
		this.neededPlaettchenSize = neededPlaettchenSize;
		// A tile count of 5 gives a height of 128, 6 gives 116, and anything else gives 148.
		int h=148;
		if(neededPlaettchenSize==5)
			h=128;
		if(neededPlaettchenSize==6)
			h=116;
		
		double backupS = scale;
		// Frame and bounds are set at scale 1, then the saved scale is restored. layout runs
		// before re-centring so the slots match the new height.
		setRotateScale(1,1,0);
		setFrame(0, 0, 514, h);
		setBounds(0, 0, 514, h);
		setRotateScale(backupS, backupS,0);
			
		layout();
		setCenter(getHiddenStatePos());
	}
	
	public float getPlaettchenScale() {
		// Tile drawing scale follows the slot height: 90 over 250 gives 0.36 in the non-isometric
		// view.
		return plaettchenHeight/(board.viewType==AlhambraBoard.VIEW_TYPE_ISOMETRIC?332f:250f);
	}
}
