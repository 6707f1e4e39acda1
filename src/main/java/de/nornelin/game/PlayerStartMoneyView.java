/*
 * Slides in a panel from the right edge showing the start-money cards of player pos, taken from
 * board.startGeld[pos]; the constructor sets showDuration and asks for the panel to be hidden
 * after its hide animation. Cards are 71x108 at a 76-pixel pitch centred on x=300, and the pitch
 * is squeezed when the row would exceed 512 pixels. show sets animating when a hidden, visible and
 * attached panel starts moving; animationFinished clears it and moves the centre to
 * getHiddenStatePos().
 */
package de.nornelin.game;

import de.nornelin.gen.IntVector;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class PlayerStartMoneyView extends HideableView {
	public PlayerStartMoneyView(AlhambraBoard board,int pos) {
		super(new Rectangle(0,0,735,129));
		this.board=board;
		this.pos=pos;
		showDuration = 60;
		hideAfterHideAnim = true;

	}

	public void setTop(int _top) {
		top=_top;
	}
	public JvPoint getHiddenPos() {
		int w = (int)((float)getWidth()*scale);
		int h = (int)((float)getHeight()*scale);
		// Math.max keeps the centre at least half a scaled width from the left, so the panel never
		// starts left of x=0.
		return board.anzMitSpieler<=3 ? new JvPoint(Math.max((int)((getWidth()/2)*scale), board.getWidth()/1+w/2),top+pos*2*h+h/2) :  new JvPoint(Math.max((int)((getWidth()/2)*scale), board.getWidth()/1+w/2),top+pos*h+h/2);
	}
	public JvPoint getShownPos() {
		int w = (int)((float)getWidth()*scale);
		int h = (int)((float)getHeight()*scale);
		return board.anzMitSpieler<=3 ? new JvPoint(Math.max((int)((getWidth()/2)*scale), board.getWidth()-w/2),top+pos*2*h+h/2) : new JvPoint(Math.max((int)((getWidth()/2)*scale), board.getWidth()-w/2),top+pos*h+h/2);
	}
	
	float scale=1;
	int top=0;
	public void draw(Object g) {
		Nativ.drawImage(g,this.board.imgs[AlhambraBoard.IMG_STARTHAND],0,0);
		IntVector startGeld = this.board.startGeld[pos];
		if (startGeld!=null) {
			// Example: 5 cards give w=375 and start at 113; 8 cards give w=603, so the pitch
			// becomes 441/7=63 from x=44 and the last card starts at 485.
			int w = startGeld.size()*76-5;
			float dx=76;
			int sx=300-w/2;
			if (w>512) {
				dx=441f/(startGeld.size()-1);
				sx=44;
			}
			for (int i=0;i<startGeld.size();i++) {	
		    CardView.drawCard(board,g,startGeld.elementAt(i),(int)(sx+i*dx),10,71,108,false,false);
			}
		}
	}
	int pos;
	public void setRotateScale(double scaleX,double scaleY,double rotate) {
		this.scale=(float)scaleX;
		super.setRotateScale(scaleX,scaleY,rotate);
	}
	AlhambraBoard board;
 	public void show() {
		if (isHidden() && isVisible() && parentView!=null) {
			animating = true;
		}
		
		super.show();
	}
 	public void animationFinished(NativAnimation anim) {
 		super.animationFinished(anim);
 		animating = false;
 		setCenter(getHiddenStatePos());
 	}
 	boolean animating;

}
