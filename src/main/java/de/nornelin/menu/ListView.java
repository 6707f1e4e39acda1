/*
 * A vertical list that scrolls by moving itself inside its parent view, shades every other row,
 * and follows finger drags. `curScrollOff` is kept between 0 and `maxScrollOff`. Both `layout` and
 * `motionEvent` place the list centre at half its height minus that offset.
 */
package de.nornelin.menu;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

class ListView extends JavaView {
	JvPoint scrollPos;
	JvPoint scrollStart;
	boolean scrollStarted;

	int rowHeight = 26;
	int maxScrollOff = 0;
	int curScrollOff = 0;

	public ListView() {
		super(new Rectangle(10,10));
	}

	public void draw(Object g) {
		Nativ.setColor(g, 0xffffff, 200);
		// Shades every second row, starting with the second (rows 1, 3, 5, …) with a translucent
		// white.
		for (int y = rowHeight; y < getHeight(); y += rowHeight * 2) {
			Nativ.fillRect(g, 0, y, getWidth(), rowHeight);
		}
	}

	public void layout() {
		if (parentView != null) {
			// A 260-pixel list in a 200-pixel parent can scroll 60 pixels; a list shorter than its
			// parent cannot scroll at all.
			maxScrollOff = getHeight()
					- parentView.getHeight();
			if (maxScrollOff < 0)
				maxScrollOff = 0;
			if (curScrollOff > maxScrollOff)
				curScrollOff = maxScrollOff;
			// Putting the centre at half the height minus the offset places the list's top edge at
			// −`curScrollOff` within the parent.
			setCenter(parentView.getWidth() / 2, getHeight() / 2
					- curScrollOff);
		}
		super.layout();
	}

	public void motionEvent(GeneralMotionEvent event) {
		// An action of 0 starts a drag and records the first point. Later events need this,
		// because `scrollPos` is read from it.
		if (event.lastAction==0) {
			scrollPos=new JvPoint(event.lastX, event.lastY);
			scrollStart=new JvPoint(event.lastX, event.lastY);
			scrollStarted = false;
		}else{
			if (event.lastY!= scrollPos.y ){
				float dist=getDistance(scrollPos.x,scrollPos.y,event.lastX,event.lastY);
				// Marks a drag as scrolling once one step moves more than 0.12 in density-scaled
				// units, measured from the previous point.
				if(  dist/Nativ.getDensity() >.12){
					scrollStarted = true;
				}
				// Moving the finger up gives a positive delta and raises the offset, clamped to
				// the range 0 to `maxScrollOff`.
				int deltaY = scrollPos.y - event.lastY;
				if (curScrollOff + deltaY > maxScrollOff) {
					curScrollOff = maxScrollOff;
				} else if (curScrollOff + deltaY < 0) {
					curScrollOff = 0;
				} else {
					curScrollOff += deltaY;
				}
				setCenter(parentView.getWidth() / 2, getHeight() / 2
						- curScrollOff);
				scrollPos.setLocation(event.lastX, event.lastY);
			}
		}
	}

	float getDistance(int x1,int y1,int x2,int y2){
		int a=x2-x1;
		int b=y1-y2;
		return (float) Math.sqrt(a*a+b*b);
	}

}
