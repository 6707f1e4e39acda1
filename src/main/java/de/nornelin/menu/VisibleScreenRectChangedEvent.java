package de.nornelin.menu;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

/**
 * The visible part of the screen changed (e.g. the keyboard opened). A listener that consumes it
 * stops MenuMaster's default scrolling to the focused text view.
 */
public class VisibleScreenRectChangedEvent {
	public Rectangle visibleRect;
	public JavaView focusedTextView;
	public Rectangle focusedTextViewScreenRect;
	boolean consumed = false;

	public VisibleScreenRectChangedEvent(Rectangle visibleRect, JavaView focusedTextView, Rectangle focusedTextViewScreenRect) {
		this.visibleRect = visibleRect;
		this.focusedTextView = focusedTextView;
		this.focusedTextViewScreenRect = focusedTextViewScreenRect;
	}

	public void consume() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}
}
