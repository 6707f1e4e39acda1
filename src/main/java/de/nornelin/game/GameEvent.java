package de.nornelin.game;

/**
 * One queued step for the computer player at seat pos (eventType 1 = game start, 0 = after an
 * action).
 */
public class GameEvent {
	int pos;
	int eventType;

	public GameEvent(int playing, int eventType) {
		this.pos = playing;
		this.eventType = eventType;
	}
}
