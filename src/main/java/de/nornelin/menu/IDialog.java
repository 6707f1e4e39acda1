/*
 * Gives a dialog an int id, read back through getId.
 */
package de.nornelin.menu;

public interface IDialog {
	void setId(int id);

	int getId();
}
