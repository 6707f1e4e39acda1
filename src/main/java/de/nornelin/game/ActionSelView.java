/*
 * Slide-in panel offering three action buttons for the current turn. update() copies the phase and
 * the possible-actions bit mask from the board, and repaints its two child views only when one of
 * them changed. ActionView draws the button image, a green highlight and grey shading over
 * unavailable buttons; BorderView draws the frame above it (z 10). A tap on the button row sends
 * an action code to the board that depends on whether a main or a reserve phase is active. Drag
 * gestures move the panel, and setTopRect and setRotateScale supply the inputs for its shown and
 * hidden positions.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class ActionSelView extends HideableView {
	BorderView borderView;
	ActionView actionView;
	int phase=-1;
	int possibleActions=0;
	AlhambraBoard board;
	Rectangle topRect=new Rectangle();
	float scale=1;
	boolean vert=false;
	
	public ActionSelView(AlhambraBoard ab){
		super(new Rectangle(0,0,352,133));
		board=ab;
		borderView=new BorderView();
		borderView.setZ(10);		
		borderView.ignoreEvent=true;
		addView(borderView);
		actionView=new ActionView();
		actionView.setZ(0);
		actionView.ignoreEvent=true;
		addView(actionView);
	}
	
	@Override
	public boolean onShowStateChange(boolean shown, boolean byGui) {
		// A GUI-triggered show or hide in the money, building or reserve phases does not toggle
		// the panel: it sends action 127 for the current player and returns false.
		if (byGui && (board.phase==AlhambraBoard.P_GELD || board.phase==AlhambraBoard.P_GEBAEUDE || board.phase==AlhambraBoard.P_RESERVEAKTION || board.phase==AlhambraBoard.P_RESERVE_EINBAU || board.phase==AlhambraBoard.P_RESERVE_AUSBAU || board.phase==AlhambraBoard.P_RESERVE_TAUSCH)){
			board.sendAction(board.currentPlayer, 127, 0);
		 return false;
		} else {
			return super.onShowStateChange(shown, byGui);}
	}
	
	@Override
	protected boolean isInDragRect(int xx,int yy){
		// The drag handle is the bottom 38 pixels, between x 187 and 253.
		return yy>getHeight()-38 && xx>187 && xx<253;
	}
	@Override
	public void motionEvent(GeneralMotionEvent e) {
		int x=e.lastX;
		int y=e.lastY;
		// Any action other than 0, and action 0 on the drag handle, goes to dragging; only action
		// 0 outside the handle counts as a tap.
		if (!(e.lastAction==0 && !isInDragRect(x, y))){
			handleDrag(e);
			} else {
			// The tap area x 101 to 338, y below 80 matches the ActionView bounds. It splits into
			// a left part (x<193), a right part (x>255) and a middle. For example, x=200 is the
			// middle and sends (1,1) in a main phase or (4,2) in a reserve phase.
			if (e.lastAction==0 && possibleActions>0 && y<80 && x>101 && x<338){
				boolean aktion=(board.phase==AlhambraBoard.P_AKTIONSWAHL || (board.phase==AlhambraBoard.P_GELD && board.neuGeld==0) || board.phase==AlhambraBoard.P_GEBAEUDE);
				boolean reserve=(board.phase==AlhambraBoard.P_RESERVEAKTION || board.phase==AlhambraBoard.P_RESERVE_AUSBAU || board.phase==AlhambraBoard.P_RESERVE_EINBAU || board.phase==AlhambraBoard.P_RESERVE_TAUSCH);
				if (x<193){
					if (aktion)
						board.sendAction(board.currentPlayer, 1, 0);
					else if (reserve)
						board.sendAction(board.currentPlayer, 4, 0);
				}
				else if (x>255)
				{
					if (aktion)
						board.sendAction(board.currentPlayer, 1, 2);
					else if (reserve)
						board.sendAction(board.currentPlayer, 4, 1);
				}
				else
				{
					if (aktion)
						board.sendAction(board.currentPlayer, 1, 1);
					else if (reserve)
						board.sendAction(board.currentPlayer, 4, 2);
				}
			}
		}
	}

	
	public void setTopRect(int x,int y, int w,int h){
		topRect.setBounds(x, y, w, h);
	}

	@Override
	public JvPoint getHiddenPos() {
		if (vert){
		 // In vertical layout the hidden position lies beyond the board's right edge.
		 return new JvPoint((int)(board.getWidth()+(getHeight()/2-38)*scale), (int)((getWidth()/2-87)*scale));
		}
		// At scale 1 the panel is centred in a 622-wide area inside topRect. With topRect.x=0,
		// width=800 and panel width 352: 0+89+176=265. Hidden y sits 28 pixels above topRect.y
		// (133/2-38 with integer division), and shown y sits 66 below it.
		int x=(int)(topRect.x+(scale==1 ? ((topRect.width-622)/2) : 0)+getWidth()*scale/2);
		int y=topRect.y-(int)((getHeight()/2-38)*scale);
		return new JvPoint(x,y);
	}
	@Override
	public JvPoint getShownPos() {
		if (vert){
			 return new JvPoint((int)(this.board.getWidth()-(getHeight()/2)*scale), (int)((getWidth()/2-87)*scale));
		}
		int x=(int)(topRect.x+(scale==1 ? ((topRect.width-622)/2) : 0)+getWidth()*scale/2);
		int y=topRect.y+(int)(getHeight()/2*scale);
		return new JvPoint(x,y);
	}
	@Override
	public void setRotateScale(double sx, double sy, double g) {
		boolean oldVert=vert;
		// Any nonzero rotation counts as vertical; ActionView is repainted only when the
		// orientation flips, because it picks the vertical images.
		vert=!(g==0);
		scale=(float)sx;
		super.setRotateScale(sx, sy, g);
		if (oldVert!=vert) actionView.repaint();
	}
	
 public void update() {
  boolean repaint=false;
  // In the money phase with neuGeld above zero, a repaint happens on every update, even when the
  // phase is unchanged.
  if (phase!=board.phase || (phase==AlhambraBoard.P_GELD && board.neuGeld>0)){
   phase=board.phase;
   repaint=true;
  }
  // While another player's view is shown, the mask is cleared, so no highlight is drawn and all
  // buttons are shaded.
  if (board.showView!=board.currentPlayer){
   if (possibleActions>0){
    possibleActions=0;
    repaint=true;
   }
  }else
  if (possibleActions!=board.possibleActions[board.currentPlayer]){
   possibleActions=board.possibleActions[board.currentPlayer];
   repaint=true;
  }
  if (repaint){
   actionView.repaint();
   borderView.repaint();
  }
 }
	
	public AlhambraBoard getBoard(){
		return board;
	}
	

	class BorderView extends JavaView{		
		public BorderView() {
			super(new Rectangle(0,0,439,133));
		}
		
		@Override
		public void draw(Object g) {
	    	Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_AKTION_RAHMEN],0,0);				
		    AlhambraBoard ab=getBoard();
			// The extra image is drawn only for a human current player, in the same phases where a
			// GUI hide sends action 127.
			if (ab.isHumanPlayer(ab.currentPlayer) && ((ab.phase==AlhambraBoard.P_GELD && ab.neuGeld==0) || ab.phase==AlhambraBoard.P_GEBAEUDE || ab.phase==AlhambraBoard.P_RESERVEAKTION || ab.phase==AlhambraBoard.P_RESERVE_EINBAU || ab.phase==AlhambraBoard.P_RESERVE_AUSBAU || ab.phase==AlhambraBoard.P_RESERVE_TAUSCH))
				Nativ.drawImage(g,board.imgs[112],209,101);
		}	
	}
	
    class ActionView extends JavaView {		
		public ActionView(){
			super(new Rectangle(101,0,237,81));
		}
		
    	@Override
    	public void draw(Object g) {
      switch(board.phase){
      	case AlhambraBoard.P_RESERVEAKTION:
      	case AlhambraBoard.P_RESERVE_EINBAU:
      	case AlhambraBoard.P_RESERVE_AUSBAU:
      	case AlhambraBoard.P_RESERVE_TAUSCH:
         if (vert) Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_AKTION_RESERVE_VERTICAL],0,0);
         else Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_AKTION_RESERVE],0,0);
         break;
       default:
         if (vert) Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_AKTION_HAUPT_VERTICAL],0,0);
         else Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_AKTION_HAUPT],0,0);
         break;
      }
      // The green overlay marks the button that belongs to the active phase.
      if (possibleActions>0){
   			Nativ.setColor(g,0x32de6e,120);
   			switch (board.phase){
   				case AlhambraBoard.P_GELD:
   				case AlhambraBoard.P_RESERVE_AUSBAU: Nativ.fillRect(g, 88, 9, 63, 63);break;
   				case AlhambraBoard.P_GEBAEUDE:
   				case AlhambraBoard.P_RESERVE_TAUSCH: Nativ.fillRect(g, 15, 9, 63, 63);break;
   				case AlhambraBoard.P_RESERVE_EINBAU: Nativ.fillRect(g, 160, 9, 63, 63);break;
   			}
   		}
   		Nativ.setColor(g,0x505050,120);
   		// Reserve phases test bits 4, 3 and 2 for the left, middle and right buttons. Main phases
   		// test bit 1 for the left button, bit 0 for the middle, and any of bits 2 to 4 (0x1c) for
   		// the right.
   		if (phase==AlhambraBoard.P_RESERVEAKTION || phase==AlhambraBoard.P_RESERVE_EINBAU || phase==AlhambraBoard.P_RESERVE_AUSBAU || phase==AlhambraBoard.P_RESERVE_TAUSCH)
   		{
   			if ((possibleActions & (1<<4))==0) Nativ.fillRect(g, 15, 9, 63, 63);
   			if ((possibleActions & (1<<3))==0) Nativ.fillRect(g, 88, 9, 63, 63); 
   			if ((possibleActions & (1<<2))==0) Nativ.fillRect(g, 160, 9, 63, 63);
   		}
   		else 
   		{
   			if ((possibleActions & (1<<1))==0) Nativ.fillRect(g, 15, 9, 63, 63);
   			if ((possibleActions & 1)==0) Nativ.fillRect(g, 88, 9, 63, 63); 
   			if ((possibleActions & 0x1c)==0) Nativ.fillRect(g, 160, 9, 63, 63);
   		}
   	}
    }
}
