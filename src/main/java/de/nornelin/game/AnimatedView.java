/*
 * Tracks the view's own animations. flying is set when an animation is added and cleared when one
 * finishes, and while one runs the view is listed in board.runningAnimations. The animation's
 * "target" property, when set, is repainted at start and at finish.
 */
package de.nornelin.game;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;

public class AnimatedView extends JavaView {
	
	boolean flying = false;
	AlhambraBoard board;
	
	public AnimatedView(AlhambraBoard board, Rectangle r) {
		super(r);
		
		this.board = board;
	}
	
	public AnimatedView(String type, Rectangle r) {
		super(type, r);
	}
	
	@Override
	public void addAnimation(NativAnimation anim) {
		super.addAnimation(anim);
		flying = true;
	}
	
	@Override
	public void animationStarted(NativAnimation anim) {
		super.animationStarted(anim);
		
		board.runningAnimations.add(this);
		Object target = anim.getProperty("target");
		
		if(target != null) {
			((JavaView)target).repaint();
		}
	}
	
	@Override
	public void animationFinished(NativAnimation anim) {
		super.animationFinished(anim);
		
		flying = false;
		board.runningAnimations.remove(this);
		Object target = anim.getProperty("target");
		
		if(target != null) {
			((JavaView)target).repaint();
		}
		
	}
	
	public boolean isFlying() {
		return flying;
	}
}
