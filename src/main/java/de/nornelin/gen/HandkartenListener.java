/*
 * Callbacks for hovering over and selecting a card, each identified by its index.
 */
package de.nornelin.gen;

public interface HandkartenListener {
	void cardHoover(int index);

	void cardSelect(int index);
}
