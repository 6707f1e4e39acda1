/*
 * Told when the visible screen area changes; consuming the event stops the default scrolling.
 */
package de.nornelin.menu;

public interface VisibleScreenRectChangedListener {
	void visibleScreenRectChanged(VisibleScreenRectChangedEvent e);
}
