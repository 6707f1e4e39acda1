/*
 * Base for the menu pages, each bound to a page index; the drawing and lifecycle hooks do nothing
 * here, so subclasses override only what they need. layout gives the full screen to the current
 * page, shrinks the others to 10 by 10, then lays out the children.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;

import java.io.Serializable;

public class BackgroundView extends JavaView{
	String bgName="menubg.jpg";
	public int page=0;
	float scale=1;

	public BackgroundView(String name, int page) {
		super(new Rectangle(0,0,10,10));
		bgName=name;
		this.page=page;
		setClipToBounds(true);
	}
	@Override
	public void draw(Object gr) {	
	}
	public void start(int formerPage) {		
	}
	public void stop() {
	}
	public void setLanguage(String lang) {
		
	}
	
	public void resetBack(int reason) {
	}
	public void rundo() {
	}
	public Serializable[] storeState() {
		return null;
	}
	public void restoreState(Object[] stored) {
	}
	public void back() {
	}
	@Override
	public void layout() {
		Dimension d=MenuMaster.getScreenSize();
		setRotateScale(1.0,1.0,0.0);
		if(MenuMaster.curPage==page) setFrame(0,0,d.width,d.height);
		else setFrame(0,0,10,10);
		for(int i=0;i<childs.size();i++){
			childs.get(i).layout();
		}
		repaint();
	}
	@Override
	public void animationFinished(NativAnimation anim) {
		super.animationFinished(anim);
		// Once an animation ends on a page that is no longer current, layout runs again to shrink
		// it.
		if(MenuMaster.curPage!=page) layout();		
	}
	public boolean isNetworkPage() {
		return false;
	}
	public boolean isGamePage() {
		return false;
	}
	
}
