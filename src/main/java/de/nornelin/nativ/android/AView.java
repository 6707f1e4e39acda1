package de.nornelin.nativ.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

/**
 * Native view of a plain JavaView. It fills itself with bgColor, lets the peer draw on the canvas
 * and then shows its children on top.
 */
public class AView extends android.view.ViewGroup implements IAView {
	int centerX, centerY;
	public Object peer;
	/**
	 * ARGB; the default 0 is fully transparent, so nothing is filled.
	 */
	int bgColor = 0;

	public AView(Context context) {
		super(context);
		// A ViewGroup skips onDraw unless told otherwise.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawARGB((bgColor >> 24) & 255, (bgColor >> 16) & 255, (bgColor >> 8) & 255, bgColor & 255);
		if (peer instanceof JavaView) {
			((JavaView) peer).draw(canvas);
		}
	}

	/**
	 * Children are placed by Nativ through setLeft/Top/Right/Bottom, so each one keeps its bounds.
	 * The exact measure at that size lets text fields build their text layout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
			child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
		}
	}

	@Override
	public JavaView getPeer() {
		return (JavaView) peer;
	}

	@Override
	public Rectangle getPeerFrame() {
		return ((JavaView) peer).frame;
	}

	@Override
	public int getCenterX() {
		return centerX;
	}

	@Override
	public int getCenterY() {
		return centerY;
	}

	@Override
	public void setCenter(int x, int y) {
		centerX = x;
		centerY = y;
	}
}
