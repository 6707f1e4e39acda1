package de.nornelin.nativ;

import de.nornelin.gen.ActionReceiver;

/**
 * Splash screen shown while the framework is built; it also shows the download of the expansion
 * files.
 */
public interface ISplashScreen {
	void updateProgress(long total, long progress, long timeMs, float speed);

	/** null hides the button; otherwise the button shows text and sends actionId. */
	void setButtonText(String text, int actionId);

	void downloadStateChanged(int state, String message);

	void setActionReceiver(ActionReceiver actionReceiver);
}
