/*
 * Describes one animation of a JavaView: optional target center, scale and rotation, and alpha,
 * where null means unchanged, plus timing, curve, type and an optional animation it must follow.
 * JavaView queues it and asks Nativ to start it. The native side then calls animationStarted and
 * animationFinished, which set the running flag and hand control back to the view so it can start
 * the next queued animation.
 */
package de.nornelin.gen;

import java.util.Hashtable;

public class NativAnimation {
	private static int ID_COUNTER = 0;
	public static final int TYPE_FOLLOWANIM = 0, TYPE_MIXANIM = 1;
	public static final int CURVE_LINEAR = 0, CURVE_EASE_IN = 1, CURVE_EASE_OUT = 2,
			CURVE_EASE_IN_OUT = 3;
	int type = TYPE_FOLLOWANIM;
	public JavaView view;
	JvPoint center = null;
	double[] rotateScale = null;
	Float alpha = null;
	int curve = CURVE_LINEAR;
	boolean hideAfterAnim = false;
	/**
	 * The animation this one waits for: JavaView starts this one when that one finishes.
	 */
	NativAnimation followOnAnimation;
	long duration = 50, delay = 0;
	Hashtable<String, Object> properties;
	boolean running = false;

	public NativAnimation(JavaView view) {
		this.view = view;
	}

	public void setCenter(int xEnd, int yEnd) {
		setCenter(new JvPoint(xEnd, yEnd));
	}
	
	public void setCenter(JvPoint pEnd) {
		this.center = pEnd;
	}

	public JvPoint getCenter() {
		// Falls back to the view's current native center when no target is set.
		return this.center != null ? this.center : view.getCenter();
	}
	
	public boolean isCenterChangeing() {
		return center != null;
	}

	public void setRotateScale(double scaleXEnd, double scaleYEnd, double rotateEnd) {
		// Order is scaleX, scaleY, rotate, the same order as the first arguments of
		// JavaView.setRotateScale.
		this.rotateScale = new double[] { scaleXEnd, scaleYEnd,	rotateEnd };
	}

	public double[] getRotateScale() {
		return rotateScale;
	}

	public boolean isRotateScaleChangeing() {
		return rotateScale != null;
	}

	public void setAlpha(Float scaleEnd) {
		this.alpha = scaleEnd;
	}

	public void setAlpha(float scaleEnd) {
		this.alpha = scaleEnd;
	}

	public Float getAlpha() {
		return alpha;
	}

	public boolean isAlphaChangeing() {
		return alpha != null;
	}

	public boolean isHideAfterAnim() {
		return hideAfterAnim;
	}

	public void setHideAfterAnim(boolean hideAfterAnim) {
		this.hideAfterAnim = hideAfterAnim;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public int getCurve() {
		return curve;
	}

	public void setCurve(int curve) {
		this.curve = curve;
	}

	public boolean isRunning() {
		return running;
	}

	public void animationStarted() {
		this.running = true;
		view.animationStarted(this);
	}

	public void animationFinished() {
		this.running = false;
		view.animationFinished(this);
	}

	public Object getProperty(String name) {
		return properties != null ? properties.get(name) : null;
	}

	public void setProperty(String name, Object value) {
		// Created on the first write; reads before that return null. Hashtable rejects null names
		// and null values.
		if (properties == null) {
			properties = new Hashtable<String, Object>();
		}
		properties.put(name, value);
	}

	public void setFollowOnAnimation(NativAnimation anim) {
		followOnAnimation = anim;
	}

	public NativAnimation getFollowOnAnimation() {
		return followOnAnimation;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
