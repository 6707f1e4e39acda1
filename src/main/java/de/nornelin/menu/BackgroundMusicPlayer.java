/*
 * Loops one sound sample: the constructor loads it, start plays it and registers this object so
 * soundFinished replays it at each end, and stop halts it.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

public class BackgroundMusicPlayer {

	String musik = "sound/bg.mp3";
	boolean playing = false;

	public BackgroundMusicPlayer(String musicName) {
		musik = musicName;
		Nativ.loadSample(musik);
	}

	public void stop() {
		Nativ.stopSample(musik);
		playing = false;
	}

	public void start() {
		if (!playing) {
			Nativ.playSample(musik);
			Nativ.callbackSample(musik, this);
			playing = true;
		}
	}

	public void soundFinished(String name) {
		Nativ.playSample(musik);
	}
}
