/*
 * Lets code read and set the current step number of a tutorial board.
 */
package de.nornelin.game;

public interface TutorialBoard {
	int getCurrentStep();

	void setCurrentStep(int curStep);
}
