package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

/**
 * Shows its images one after the other as frames. The native view reads images, duration and
 * runOnce from this peer while it plays.
 */
public class GenericAnimatedImage extends JavaView {
	Vector<Image> images = new Vector<Image>();
	/**
	 * Seconds for the whole image list; 0 shows each frame for 100 ms.
	 */
	double duration = 0;
	boolean runOnce = false;

	public GenericAnimatedImage(Rectangle r) {
		super("AnimatedImage", r);
	}

	public Vector<Image> getImages() {
		return images;
	}

	public void setImages(Vector<Image> images) {
		this.images = images;
		Nativ.setAnimatedImageImages(nativUIView, images);
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
		Nativ.setAnimatedImageDuration(nativUIView, duration);
	}

	public boolean isRunOnce() {
		return runOnce;
	}

	/**
	 * true stops after the last image instead of starting over.
	 */
	public void setRunOnce(boolean runOnce) {
		this.runOnce = runOnce;
		Nativ.setAnimatedImageRunOnce(nativUIView, runOnce);
	}

	public void start() {
		Nativ.startAnimatedImage(nativUIView);
	}

	public void stop() {
		Nativ.stopAnimatedImage(nativUIView);
	}

	public boolean isAnimating() {
		return Nativ.isAnimatedImageRunning(nativUIView);
	}
}
