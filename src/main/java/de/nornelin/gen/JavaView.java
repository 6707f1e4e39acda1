/*
 * Wraps a handle to a platform view, created and driven through the static Nativ bridge, inside a
 * Java tree of parent and child views. Geometry, alpha, visibility and z order are sent to the
 * native view, while frame, z, visibility and the child list are also kept in Java fields, so
 * changes should go through these methods to keep both sides in step. A parent's childs list stays
 * sorted by z. Animations queue here and the native side reports their start and end back through
 * NativAnimation; touches arrive at touchEvent, which forwards them to the overridable
 * motionEvent.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.Vector;

public class JavaView {
	public Object nativUIView;

	/**content-frame **/
	Rectangle bounds;
	/**complete frame **/
	public Rectangle frame;
	private boolean needRepaint;
	public Object nativParentView;
	public JavaView parentView;
	/**
	 * Sorted by ascending z; setZ and removeView lock this list while changing it.
	 */
	public ArrayList<JavaView> childs = new ArrayList<JavaView>();
	private int z = 0;
	JvPoint center = new JvPoint(0, 0);
	/**
	 * Animations added but not yet finished; animationFinished picks the next one to start from
	 * this list.
	 */
	Vector<NativAnimation> queue = new Vector<>();
	public boolean visibility = true;
	public boolean ignoreEvent = false;
	GeneralMotionEvent gme = null;

	public JavaView() {
	}

	protected static final String COOPER_BT_BLACK = "CooperBT-Black";

	public JavaView(Rectangle r) {
		nativUIView = Nativ.createView(this, r.x, r.y, r.width, r.height);
		setFrame(r.x, r.y, r.width, r.height);
		setClipToBounds(true);
	}

	/**
	 * type must be non-null: an empty type makes a plain view, "WebView" a web view, and any other
	 * value is passed to Nativ as the view type. Unlike the Rectangle-only constructor, this one
	 * does not turn on clipping.
	 */
	public JavaView(String type, Rectangle r) {
		if (type.length() == 0) {
			nativUIView = Nativ.createView(this, r.x, r.y, r.width, r.height);
		} else if (type.equals("WebView")) {
			nativUIView = Nativ.createWebView(this, r.x, r.y, r.width, r.height);
		} else {
			nativUIView = Nativ.createView(this, type, r.x, r.y, r.width, r.height);
		}
		setFrame(r.x, r.y, r.width, r.height);
	}

	public Rectangle getFrame() {
		return frame;
	}

	public int getX() {
		return frame.x;
	}

	public int getY() {
		return frame.y;
	}

	public int getWidth() {
		return frame.width;
	}

	public int getHeight() {
		return frame.height;
	}

	public void draw(Object g) {
	}

	public void setClipToBounds(boolean b) {
		Nativ.setViewClipped(nativUIView, b);
	}

	/** synchronize in parent childs */
	public void setZ(int z) {
		// An unchanged z does nothing, which is why addView and toFront first set z to a different
		// value before calling here.
		if (z != this.z) {
			if (parentView != null) {
				synchronized (parentView.childs) {
					// Kept in a local because removeView clears this.parentView; the view is then
					// reattached to the same parent at its sorted place.
					JavaView parentView = this.parentView;
					removeView(this);
					this.parentView = parentView;
					nativParentView = this.parentView.nativUIView;

					JavaView done = null;
					boolean okay = false;
					int si = parentView.childs.size();
					this.z = z;
					// Inserts before the first child with a larger z, so the view goes after any
					// children with an equal z. Example: child z values 0, 2, 5 and setZ(3) leave
					// done as the z 2 child, insert at index 2, and place the view natively above
					// that child.
					for (int i = 0; i < si; i++) {
						JavaView dummy = parentView.childs.get(i);
						if (z >= dummy.z) {
							done = dummy;
						} else {
							parentView.childs.add(i, this);
							if (done == null) {
								Nativ.addViewAtIndex(parentView.nativUIView, nativUIView, 0);
							} else {
								Nativ.addViewAboveView(parentView.nativUIView, nativUIView, done.nativUIView);
							}
							okay = true;
							break;
						}
					}
					if (!okay) {
						parentView.childs.add(this);
						Nativ.addView(parentView.nativUIView, nativUIView);
					}
					return;
				}
			} else {
				this.z = z;
			}
		}
	}

	public int getZ() {
		return z;
	}

	public void setZVisual(int z) {
		Nativ.zpos(nativUIView, z);
	}

	private void zOrderChanged(JavaView v) {
	}

	/**
	 * bringt sie ganz an die oberste Front. kann auch ein toBack fuer alle
	 * anderen Views bedeuten
	 */
	public void toFront() {
		// Requires a parent. Setting z to one below the last child's z makes setZ(z + 1) see a
		// change, so it runs and puts the view after every child with that top z. Example: last
		// child z 4 gives z 3, then setZ(4).
		if (parentView.childs.size() > 0) {
			z = parentView.childs.get(parentView.childs.size() - 1).z - 1;
			setZ(z + 1);
		}
	}

	public void toBack() {
		Nativ.sendToBack(nativParentView, nativUIView );
		// Takes the first child's z and moves to index 0 directly, without going through setZ.
		if (parentView.childs.size() > 0) {
			z = parentView.childs.get(0).z;
			parentView.childs.remove(this);
			parentView.childs.add(0, this);
		}
	}

	public void refresh() {
		if (needRepaint) {
			needRepaint = false;
		}
	}
	
	public void repaint() {
		Nativ.repaint(nativUIView);
	}
	public boolean isIgnoreEvent() {
		return ignoreEvent;
	}

	public void setIgnoreEvent(boolean ignoreEvent) {
		this.ignoreEvent = ignoreEvent;
	}

	public void setCenter(JvPoint p) {
		center = p;
		// The frame origin is derived from the center with integer halves: center (100, 50) and a
		// 40 x 20 frame give x 80, y 40.
		frame.x = center.x - frame.width / 2;
		frame.y = center.y - frame.height / 2;
		Nativ.setCenter(nativUIView, p.x, p.y);
	}

	public void setCenter(int x, int y) {
		setCenter(new JvPoint(x, y));
	}

	public JvPoint getCenter() {
		// Reads the native view's center, not the center field that setCenter stores.
		return new JvPoint(Nativ.getCenterX(nativUIView), Nativ.getCenterY(nativUIView));
	}

	public void setFrame(int x, int y, int w, int h) {
		this.frame = new Rectangle(x, y, w, h);
		Nativ.setFrame(nativUIView, x, y, w, h);
	}

	public void setBounds(int x, int y, int w, int h) {
		this.bounds = new Rectangle(x, y, w, h);
		Nativ.setBounds(nativUIView, x, y, w, h);
	}

	public void down(int x,int y,int relId,int absId) {

	}

	public void up(int x,int y,int relId, int absId) {

	}

	public void move(int x,int y,int relId,int absId) {

	}

	public void motionEvent(GeneralMotionEvent event) {

	}

	public void setRotateScale(double scaleX, double scaleY, double rotate) {
		// rotate is truncated to int before reaching Nativ, so 45.7 becomes 45.
		Nativ.rotateScaleView(nativUIView, (int) rotate, scaleX, scaleY);
	}

	public void setAlpha(float alpha) {
		Nativ.setAlpha(nativUIView, alpha);
	}

	public double getAlpha() {
		return Nativ.getAlpha(nativUIView);
	}

	public boolean isVisible() {
		return visibility;
	}

	public void setVisibleState(boolean vis) {
		visibility = vis;
		Nativ.setHidden(nativUIView, !vis);
		repaint();
	}

	public void addView(JavaView v) {
		// Detaches v from any earlier parent. The childs.add below is undone by setZ, which
		// removes v again and reinserts it at its z position.
		v.removeView(null);
		v.parentView = this;
		v.nativParentView = nativUIView;
		childs.add(v);
		int z = v.z;
		// Flipping the lowest bit makes v.z differ from z, so setZ(z) does not take its no-change
		// exit. Example: z 4 is stored as 5, then setZ(4) inserts v.
		v.z = z ^ 1;
		v.setZ(z);
	}

	public void removeView(JavaView v) {
		if (parentView != null) {
			synchronized (parentView.childs) {
				parentView.childs.remove(this);
			}
		}
		Nativ.removeFromSuperview(nativUIView);
		parentView = null;
		nativParentView = null;
	}


	public void addAnimation(NativAnimation anim) {

		// Decided before the add: start now if nothing is queued, or if this is a mix animation
		// with no predecessor to wait for.
		boolean startAnim = false;
		if (queue.size() == 0) {
			startAnim = true;
		} else if (anim.getType() == NativAnimation.TYPE_MIXANIM
				&& anim.getFollowOnAnimation() == null) {
			startAnim = true;
		}

		// An animation that changes none of alpha, rotate/scale or center is neither queued nor
		// started.
		if (anim.isAlphaChangeing() || anim.isRotateScaleChangeing() || anim.isCenterChangeing()) {
			queue.add(anim);
			if (startAnim) {
				Nativ.startAnimation(anim);
			}
		}

	}

	public void animationStarted(NativAnimation anim) {
		String sound = (String) anim.getProperty("startsound");
		if (sound != null) {
			Nativ.playSample(sound);
		}

		if (isVisible() == false) {
			setVisibleState(true);
		}
	}

	public void animationFinished(NativAnimation anim) {
		if (anim != null && queue.contains(anim)) {
			queue.remove(anim);
		}

		if (anim.isHideAfterAnim()) {
			anim.view.setVisibleState(false);
		}
		NativAnimation nextAnimation = null;
		if (queue.size() > 0) {
			// Among queued animations that are not running, the first one without a follow-on is
			// the fallback. One whose follow-on is the animation that just finished takes priority
			// and ends the search.
			for (int i = 0; i < queue.size(); i++) {
				NativAnimation tmpAnim = queue.get(i);
				if (tmpAnim.isRunning() == false) {
					if (nextAnimation == null && tmpAnim.followOnAnimation == null) {
						nextAnimation = tmpAnim;
					}
					if (anim.equals(tmpAnim.getFollowOnAnimation())) {
						nextAnimation = tmpAnim;
						break;
					}
				}
			}
			if (nextAnimation != null) {
				Nativ.startAnimation(nextAnimation);
			}
		}
	}

	public void soundFinished(String soundFilename) {
	}

	public final void touchEvent(long id, int x, int y, int screenX, int screenY, int action) {
		// One event object is reused for a whole gesture. After an up or a cancel, the next touch
		// starts with a fresh one.
		if (gme == null) {
			gme = new GeneralMotionEvent();
		}
		gme.event(id, x, y, screenX, screenY, action, System.currentTimeMillis());
		motionEvent(gme);

		if (action == GeneralMotionEvent.ACTION_UP || action == GeneralMotionEvent.ACTION_CANCEL) {
			gme = null;
		}
	}

	public Vector<NativAnimation> getQueue() {
		return queue;
	}

	public void setQueue(Vector<NativAnimation> queue) {
		this.queue = queue;
	}

	public JvPoint localToScreenCoor(JvPoint localPoint) {
		JvPoint c = getCenter();
		// Top-left corner from the native center minus half the frame size, plus the local offset:
		// center (100, 50), frame 40 x 20 and local (5, 5) give (85, 45).
		return new JvPoint(c.x - frame.width / 2 + localPoint.x, c.y - frame.height / 2
				+ localPoint.y);
	}

	public void layout() {
		for (int i = 0; i < childs.size(); i++) {
			childs.get(i).layout();
		}
	}
}
