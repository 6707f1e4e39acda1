package de.nornelin.nativ.android;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

/**
 * Native view of a JavaView (its peer). The center is kept here because the native frame is only
 * updated later on the UI thread.
 */
public interface IAView {
	JavaView getPeer();

	Rectangle getPeerFrame();

	int getCenterX();

	int getCenterY();

	void setCenter(int x, int y);
}
