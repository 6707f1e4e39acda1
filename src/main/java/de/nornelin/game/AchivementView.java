/*
 * Shows an achievement popup: a background image, the achievement picture centred near the top,
 * two localized text lines in black and the achievement name in a second colour below them. The
 * shining sound plays at most once, on the first animation start while sound is enabled in the
 * config. When an animation finishes, the view removes itself only if removeMeAfterAnimation has
 * been set.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.AlhambraMConfig;
import de.nornelin.menu.Factory;
import de.nornelin.nativ.Nativ;

public class AchivementView extends ImageView {
	Image achivementImg=null;
	String achivementName=null;
	String[] txt=null;
	String sound=null;
	boolean playSound=true;
	boolean removeMeAfterAnimation=false;
	
	public AchivementView(AlhambraBoard board,Image achivementImg,String achivementName){
		super("achivement_bg.png");
		this.achivementImg=achivementImg;
		this.achivementName=achivementName;
		// draw reads only indices 0 and 1 of this array.
		txt=board.getStringsLocal("a",4);
		sound=board.sounds[AlhambraBoard.SOUND_SHINING];
	}
	
	@Override
	public void motionEvent(GeneralMotionEvent e) {
		// Only action 0 leads to a repaint; every other motion event is ignored.
		if(e.lastAction==0){
			repaint();
		}
	}

	@Override
	public void draw(Object g) {
		super.draw(g);
		Nativ.drawImage(g, achivementImg, (getWidth()-achivementImg.getImgWidth())/2, 60);
		int y=140;
		
		Nativ.setColor(g, 0);
		Nativ.drawString(g, "Helvetica",24,txt[0], 0, y, getWidth(), 30);
		Nativ.drawString(g, "Helvetica",24,txt[1], 0, 196, getWidth(), 30);
		Nativ.setColor(g, 0x9000);
		
		Nativ.drawString(g, "Helvetica",30,achivementName, 0, 165, getWidth(), 40);
	}
	
	@Override
	public void animationStarted(NativAnimation anim) {
		super.animationStarted(anim);
		AlhambraMConfig ac=Factory.getAlhambraConfig();
		if (ac.sound && playSound){
			// Cleared before playing, so later animations of the same view stay silent even with
			// sound on.
			playSound=false;
			Nativ.playSample(sound);
		}
	}
	
	@Override
	public void animationFinished(NativAnimation anim) {
		super.animationFinished(anim);
		if (removeMeAfterAnimation){
			removeView(this);
		}
	}
}
