/*
 * Covers the whole screen with one colour fill: layout first stretches the frame to the current
 * screen size, then draw fills that frame.
 */
package de.nornelin.game;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class DarkView extends JavaView {

	public DarkView() {
		super(new Rectangle(0, 0, 1024, 768));
	}

	@Override
	public void draw(Object g) {
		Nativ.setColor(g, 0, 200);
		Nativ.fillRect(g,0,0,getWidth(),getHeight());
	}
	
	
	@Override
	public void layout() {
		setFrame(0,0,Nativ.getScreenWidth(),Nativ.getScreenHeight());
		super.layout();
	}
	
}
