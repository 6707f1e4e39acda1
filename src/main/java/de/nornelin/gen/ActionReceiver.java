/*
 * Callback that takes a single int action code.
 */
package de.nornelin.gen;

public interface ActionReceiver {
	void action(int action);
}
