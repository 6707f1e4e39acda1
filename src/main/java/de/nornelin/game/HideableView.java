/*
 * Base for a view that rests at one of two positions, shown or hidden, which the subclass supplies
 * through getShownPos and getHiddenPos. hide and show flip the hidden flag and then move the view
 * to the position for the new state, animated when the view is visible and attached, otherwise at
 * once. handleDrag follows one touch at a time and clamps the view inside the box spanned by the
 * two positions. On release it decides from the drag direction whether to show or hide, while a
 * tap toggles the state. Subclasses can veto a change through onShowStateChange and follow
 * movement through onCenterChanged and onViewStateChanged.
 */
package de.nornelin.game;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

    /**
 * Can be shown and hidden.
 * set the positions of the two states and this class drags it there
 *
 */


public abstract class HideableView extends JavaView {

    //both positions are considered as bounds for dragging

    protected boolean hidden = false;
    /**
     * When set, the hide animation makes the view invisible at its end, and show makes it visible
     * again first.
     */
    protected boolean hideAfterHideAnim = false;
    //animation lengths
    protected int hideDuration = 5;
    protected int showDuration = 5;

    /**
     * dragDownAt is the screen point of the first down; dragCenterStart is the view's center when
     * dragging began.
     */
    public boolean dragging = false;
    public JvPoint dragDownAt = new JvPoint();
    public JvPoint dragCenterStart = new JvPoint();
    /**
     * Pointer id of the tracked touch, or -1 while none is tracked; events from other pointers are
     * ignored.
     */
    long dragTouchId = -1;

    public HideableView(String classname, Rectangle frame) {
        super(classname, frame);
    }

    public HideableView() {
    }

    public HideableView(Rectangle frame) {
        super(frame);
    }
    
    public void hide() {
        if (!hidden) {
            // The flag is set before the move because getHiddenStatePos reads it to pick the
            // target.
            hidden = true;
            if (isVisible() && parentView != null) {
                NativAnimation anim = new NativAnimation(this);
                anim.setCenter(getHiddenStatePos());
                anim.setDuration(hideDuration);
                anim.setType(NativAnimation.TYPE_MIXANIM);
                anim.setCurve(NativAnimation.CURVE_EASE_OUT);
                anim.setHideAfterAnim(hideAfterHideAnim);
                addAnimation(anim);
                onViewStateChanged();
            } else {
                 // Without a parent, or while invisible, the view jumps straight to its target.
                 setCenter(getHiddenStatePos());
            }
        }
    }

    public void show() {
        if (hidden) {
            hidden = false;
            // Hiding may have made the view invisible, so it is made visible again before
            // visibility is checked for the animation.
            if(hideAfterHideAnim)
                this.setVisibleState(true);
            if (isVisible() && parentView != null) {
                NativAnimation anim = new NativAnimation(this);
                anim.setCenter(getHiddenStatePos());
                anim.setDuration(showDuration);
                anim.setType(NativAnimation.TYPE_MIXANIM);
                anim.setCurve(NativAnimation.CURVE_EASE_OUT);
                addAnimation(anim);
                onViewStateChanged();
            } else {
                 setCenter(getHiddenStatePos());
            }
        }
    }

    public final JvPoint getHiddenStatePos() {
        // Returns the resting position for the state the flag holds now, so hide and show call it
        // after flipping the flag.
        return hidden ? getHiddenPos() : getShownPos();

    }

    public boolean isHidden() {
        return hidden;
    }


    /**
     * Subclasses narrow the area where a down may start a drag or a tap may toggle; by default the
     * whole view counts.
     */
    protected boolean isInDragRect(int x, int y) {
        return true;
    }

    /**
     * Drag bounds, and the side the shown position lies on, captured once when a drag starts.
     */
    int dragMinX;
    int dragMinY;
    int dragMaxX;
    int dragMaxY;
    boolean dragShowAtMaxX;
    boolean dragShowAtMaxY;

    @Override
    public void motionEvent(GeneralMotionEvent event) {
        super.motionEvent(event);
        // A down outside the drag area is dropped; later events still go through, so a drag
        // already under way keeps being tracked.
        if (event.lastAction == 0 && !isInDragRect(event.lastX, event.lastY)) {
            return;
        }
        handleDrag(event);

    }

    // actions: 0 down, 1 up, 2 move, 3 cancel
    public void handleDrag(GeneralMotionEvent event) {
        super.motionEvent(event);
        if (event.lastAction == 0 || dragTouchId == event.lastId) {
            int x = event.lastScreenX, y = event.lastScreenY;
            if (event.lastAction == 0) {
                // A second down while a touch is already tracked does not restart the drag.
                if (dragTouchId < 0) {
                    dragDownAt.setLocation(x, y);
                    dragTouchId = event.lastId;
                }
            } else if (event.lastAction == 2) {
                int dx = x - dragDownAt.x, dy = y - dragDownAt.y;
                // Movement counts as a drag only once the distance, divided by the screen density,
                // passes 0.12, so small jitter during a tap does not move the view.
                if (!dragging && Math.sqrt(dx * dx + dy * dy) / Nativ.getDensity() > 0.12) {
                    dragging = true;
                    dragCenterStart.setLocation(getCenter());
                    dragMinX = getMinX();
                    dragMinY = getMinY();
                    dragMaxX = getMaxX();
                    dragMaxY = getMaxY();
                    JvPoint sp = getShownPos();
                    // Records, for each axis, whether showing means moving toward the larger
                    // coordinate.
                    dragShowAtMaxX = sp.x == dragMaxX;
                    dragShowAtMaxY = sp.y == dragMaxY;
                }
                if (dragging) {
                    JvPoint c = new JvPoint(dragCenterStart.x + dx, dragCenterStart.y + dy);
                    // With bounds 100 to 300 and a start at 200, a move of +150 gives 350, which
                    // is clamped to 300.
                    if (c.x < dragMinX) c.x = dragMinX; else if (c.x > dragMaxX) c.x = dragMaxX;
                    if (c.y < dragMinY) c.y = dragMinY; else if (c.y > dragMaxY) c.y = dragMaxY;
                    setCenter(c);
                    onCenterChanged(new Dimension(c.x - dragCenterStart.x, c.y - dragCenterStart.y));
                }

            } else if (event.lastAction == 1) {
                int dx = x - dragDownAt.x, dy = y - dragDownAt.y;
                JvPoint c = new JvPoint(dragCenterStart.x + dx, dragCenterStart.y + dy);
                // True when a drag left the view away from the resting position of its current
                // state.
                boolean updatePosition = dragging && (hidden && !getHiddenPos().equals(getCenter()) || !hidden && !getShownPos().equals(getCenter()));
                if (dragging) {
                    // The decision uses the axis on which the two positions lie farther apart.
                    if (dragMaxX - dragMinX > dragMaxY - dragMinY) {
                        if (dragShowAtMaxX) {
                            // Moving toward the shown side shows, and any other release hides,
                            // each only if onShowStateChange agrees.
                            if (c.x > dragCenterStart.x) {
                                if (onShowStateChange(true, false)) {
                                    show();
                                    updatePosition = false;
                                }
                            } else {
                                if (onShowStateChange(false, false)) {
                                    hide();
                                    updatePosition = false;
                                }
                            }
                        } else {
                            if (c.x < dragCenterStart.x) {
                                if (onShowStateChange(true, false)) {
                                    show();
                                    updatePosition = false;
                                }
                            } else {
                                if (onShowStateChange(false, false)) {
                                    hide();
                                    updatePosition = false;
                                }
                            }
                        }

                    } else {
                        if (dragShowAtMaxY) {
                            if (c.y > dragCenterStart.y) {
                                if (onShowStateChange(true, false)) {
                                    show();
                                    updatePosition = false;
                                }
                            } else {
                                if (onShowStateChange(false, false)) {
                                    hide();
                                    updatePosition = false;
                                }
                            }
                        } else {
                            if (c.y < dragCenterStart.y) {
                                if (onShowStateChange(true, false)) {
                                    show();
                                    updatePosition = false;
                                }
                            } else {
                                if (onShowStateChange(false, false)) {
                                    hide();
                                    updatePosition = false;
                                }
                            }
                        }
                    }
                    // A vetoed change leaves the view off its resting position. Flipping the flag
                    // here lets the call below, which only acts when the flag differs, move it
                    // back. For example, a shown view whose hide was refused gets hidden set to
                    // true, and show then returns it to the shown position.
                    if (updatePosition) {
                        hidden = !hidden;
                    }
                }
                // A tap without a drag inside the drag area toggles the state, with reasonTabbed
                // set to true.
                if ((!dragging && isInDragRect(event.lastX, event.lastY) && onShowStateChange(!hidden, true)) || updatePosition) {
                    if (hidden) {
                        show();
                    } else {
                        hide();
                    }
                }
            }
            // Releasing or cancelling ends tracking so the next down can start a new drag. A
            // cancelled drag goes back to the resting position of the current state.
            if (event.lastAction == 1 || event.lastAction == 3) {
                if (event.lastAction == 3 && dragging) {
                    // Flipping first makes show or hide act, which sends the view back to its
                    // current state's position.
                    hidden = !hidden;
                    if (hidden) {
                        show();
                    } else {
                        hide();
                    }
                }
                dragTouchId = -1;
                dragging = false;
            }

        }


    }

    protected int getMinX() {
        // The four bounds form the box spanned by the shown and hidden positions.
        return Math.min(getShownPos().x, getHiddenPos().x);
    }

    protected int getMinY() {
        return Math.min(getShownPos().y, getHiddenPos().y);
    }

    protected int getMaxX() {
        return Math.max(getShownPos().x, getHiddenPos().x);
    }

    protected int getMaxY() {
        return Math.max(getShownPos().y, getHiddenPos().y);
    }

    //override to handle event

    public void onCenterChanged(Dimension distance) {

    }



    /**
     * Called when an animated show or hide starts; a jump without animation does not call it.
     */
    public void onViewStateChanged() {

    }

    /**override to handle event
     *  return false to prevent the state change
     */

    public boolean onShowStateChange(boolean show, boolean reasonTabbed) {
        // Returning false keeps the current state; reasonTabbed tells a tap apart from a drag
        // release.
        return true;
    }


    public abstract JvPoint getHiddenPos();
    public abstract JvPoint getShownPos();

}
