/*
 * Hand-card layout that withholds a position from any card whose CardView reports flying, so
 * updateViewPositions leaves that view where it is and hit tests fall back to its layout
 * rectangle.
 */
package de.nornelin.gen;

import de.nornelin.game.CardView;

import java.util.List;

public class AlhambraHandkarten extends Handkarten{

	public AlhambraHandkarten(List<JavaView> kartenViews) {
		super(kartenViews);
	}
	public AlhambraHandkarten(List<JavaView> kartenViews, int limit) {
		super(kartenViews, limit);
	}
	
	public JvPoint getViewPosition(int index){
		CardView cv = (CardView) kartenViews.get(index);
		return cv.isFlying() ? null : super.getViewPosition(index);
	}
}
