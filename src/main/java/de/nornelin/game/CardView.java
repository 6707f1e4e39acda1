/*
 * Draws money cards and their backs and serves as the moving piece in card animations. A card
 * value packs the type in bits 10 and up and the number in the low 10 bits. A negative value draws
 * the back, and a turnAround animation negates the value so the card flips when it lands. The
 * static draw methods can paint a card at any place and size without a view.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class CardView extends AnimatedView{

	   
	   /**
	    * Type codes as returned by getType; each is added to IMG_GULDEN to pick the face image.
	    */
	   public final static int GULDEN  =  0;
	   public final static int DUKATEN =  1;
	   public final static int DENAR   =  2;
	   public final static int DIRHAM  =  3;
	   
	   private boolean selected=false;
	   private boolean highlighted = false;

	   /**
	    * Four x, y pairs in the 172 by 263 base size for the small corner numbers.
	    */
	   final static int[] SMALL_NUMBER_POS = {8,12,132,12,8,233,132,233};
	   
	   int  location = 0;
	   int card;

	public CardView(AlhambraBoard board,int card) {
	   	
		super(board, new Rectangle(0, 0, 172, 263));
			this.card = card;		   
	}
   
	@Override
	public void draw(Object g) {
		if(card<0){
			drawCardBackside(board,g,0,0,getWidth(),getHeight());
		} else {
			drawCard(board,g, card, 0, 0, getWidth(), getHeight(), selected, highlighted);
		}
	}
	
	public static int getType(int card) {
		return (card >> 10) & 1023;
 	}
	
	public static int getNumber(int card) {
		return card & 1023;
	}
	
	public static void drawCard(AlhambraBoard board,Object g, int card, int x, int y, int w, int h, boolean selected,
			boolean highlighted) {
		Image img = null;
		// 2053, for example, gives type 2 and number 5, so face image IMG_GULDEN+2 and number
		// image IMG_NUMBERS+4; types above 3 draw no face.
		int type = getType(card);
		int number = getNumber(card);
		switch(type) {
		case 0:
		case 1:
		case 2:
		case 3:
			img = board.imgs[AlhambraBoard.IMG_GULDEN+type];
			break;
		}
		
		if(img!=null) {
			Nativ.drawImage(g, img, x, y, w, h);
		}
		
		// Number 0 draws no digits; all offsets and sizes scale from the 172 by 263 base.
		if(number > 0) {
			float scaleX = w/172f;
			float scaleY = h/263f;
			Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_NUMBERS+number-1],x+(int)(-5*scaleX),y+(int)(40*scaleY),(int)(181*scaleX),(int)(100*scaleY));
			for(int i = 0; i < 8;i+=2) {
				Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_NUMBERS+number-1], x+(int)(SMALL_NUMBER_POS[i]*scaleX),y+(int)(SMALL_NUMBER_POS[i+1]*scaleY),(int)(36*scaleX),(int)(20*scaleY));
			}
		}
		if(selected) {
			Nativ.setColor(g, 0x32de6e, 120);
			Nativ.fillRect(g,x,y,w,h);
		} 
		// The border is nested one-pixel rectangles, 10 deep scaled by the smaller axis, so a
		// half-size card gets 5.
		if(highlighted) {
			float scaleX = w/172f;
			float scaleY = h/263f;
			int max = (int)Math.min(10*scaleX, 10*scaleY);
			Nativ.setColor(g, 0xff6b5d);
			for(int i = 0; i < max; i++) {
				Nativ.drawRect(g, x+i, y+i, w-1-i*2, h-1-i*2);
			}
		}
		
	}
	
	public static void drawCardBackside(AlhambraBoard board, Object g, int x, int y, int w, int h) {
		Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_KARTENRUECKSEITE],x,y,w,h);	
	}
	
	@Override
	public void animationFinished(NativAnimation anim) {
	
		super.animationFinished(anim);
		Object target = anim.getProperty("target");
		// A card landing on the market is queued in viewsToHide after the market repaints.
		if(target == board.marketView) {
			board.marketView.repaint();
				
				board.viewsToHide.add(this);
		}
		
		Boolean turnAround = (Boolean) anim.getProperty("turnAround");
		if(turnAround!=null&&turnAround) {
			// Negating flips between face and back: 2053 becomes -2053 and draws the back, and the
			// reverse.
			card*=-1;
			this.repaint();
		}
		
		Integer sound = (Integer)anim.getProperty("finishSound");
		if(sound!=null) {
			board.playSound(sound);
		}
		
	}

	@Override
	public void animationStarted(NativAnimation anim) {
		super.animationStarted(anim);
		Integer sound = (Integer)anim.getProperty("startSound");
		if(sound!=null) {
			board.playSound(sound);
		}
	}
	
	public void setSelected(boolean b) {
		// Repaints only on a real change, so repeated calls with the same value cost nothing.
		if(selected!=b) {
			selected=b;
			repaint();
		}
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setHighlighted(boolean b) {
		if(highlighted!=b) {
			highlighted=b;
			repaint();
		}
	}
	
	public boolean isHighlighted() {
		return highlighted;
	}
}
