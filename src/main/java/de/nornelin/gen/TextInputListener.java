package de.nornelin.gen;

/**
 * Listener of a text field. Every method gets the field's peer JavaView.
 */
public interface TextInputListener {
	int getMaxLength(Object peer);

	/** The done/enter key of the keyboard was pressed. */
	void shouldReturn(Object peer);

	/** state 0: editing starts (the field got the focus); 1: editing ends. */
	void changeEdit(Object peer, int state);
}
