/*
 * Draws a highlight frame around a region and lets a shine image sweep across it from time to
 * time. setType chooses the frame, either a nine-part rectangle or a single market image. The
 * shine lives in a clipped child, so it only appears inside the frame. fadeIn starts the shine
 * countdown that tick runs down, and blink performs one sweep.
 */
package de.nornelin.game;

import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.NinePartView;
import de.nornelin.gen.Rectangle;

public class HighlightBorder extends JavaView {

    public static int TYPE_RECTANGLE = 0;
    public static int TYPE_MARKET = 1;
    protected int type = TYPE_RECTANGLE;

    NinePartView rectBorder;
    ImageView marketBorder;
    JavaView clippedView;
    ImageView shineView;

    /**
     * Ticks left until the next shine; zero means no shine is scheduled.
     */
    int ticker = 0;

    public HighlightBorder() {
        super(new Rectangle());

        rectBorder = new NinePartView("highlight_border_tl.png", "highlight_border_t.png",
                "highlight_border_tr.png", "highlight_border_r.png", "highlight_border_br.png",
                "highlight_border_b.png", "highlight_border_bl.png", "highlight_border_l.png", null);
        rectBorder.setZ(10);
        rectBorder.ignoreEvent = true;
        addView(rectBorder);

        marketBorder = new ImageView( "highlight_border_market.png");
        marketBorder.setZ(10);
        marketBorder.ignoreEvent = true;
        marketBorder.setVisibleState(false);
        addView(marketBorder);

        clippedView = new JavaView(new Rectangle());
        clippedView.setZ(5);
        clippedView.ignoreEvent = true;
        clippedView.setClipToBounds(true);
        addView(clippedView);

        shineView = new ImageView( "shine.png");
        shineView.ignoreEvent = true;
        shineView.setVisibleState(false);
        clippedView.addView(shineView);
    }

    public void setType(int type) {
        // Acts only when the type actually changes; the market frame narrows the clip area by a
        // further 65 units on the right.
        if (type == TYPE_MARKET && this.type != type) {
            rectBorder.setVisibleState(false);
            marketBorder.setVisibleState(true);
            clippedView.setFrame(10, 10, getWidth() - 85, getHeight() - 20);
        } else if (type == TYPE_RECTANGLE && this.type != type) {
            rectBorder.setVisibleState(true);
            marketBorder.setVisibleState(false);
            clippedView.setFrame(10, 10, getWidth() - 20, getHeight() - 20);
        }

        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void fadeIn() {
        // The first shine comes ten ticks after fading in.
        ticker = 10;
        NativAnimation anim = new NativAnimation(this);
        anim.setDuration(5);
        anim.setAlpha(1);
        anim.setHideAfterAnim(false);
        addAnimation(anim);
    }

    public void fadeOut() {
        NativAnimation anim = new NativAnimation(this);
        anim.setDuration(5);
        anim.setAlpha(0);
        anim.setHideAfterAnim(true);
        addAnimation(anim);
    }

    public void tick() {
        if (ticker > 0) {
            ticker--;
            if (ticker == 0) {
                blink(0);
                // Math.random lies in [0, 1), so the next shine follows after 150 to 249 ticks.
                ticker = (int) (150 + Math.random() * 100);
            }
        }
    }

    public void blink(int delay) {
        // The shine starts with its center half its width left of the edge and ends half its width
        // past the right edge, so it crosses the frame fully and then hides.
        shineView.setCenter(-shineView.getWidth() / 2, getHeight() / 2);
        shineView.setVisibleState(true);

        NativAnimation anim = new NativAnimation(shineView);
        anim.setCenter(getWidth() + shineView.getWidth() / 2, getHeight() / 2);
        anim.setDuration(8);
        anim.setDelay(delay);
        anim.setHideAfterAnim(true);
        shineView.addAnimation(anim);
    }

    @Override
    public void setFrame(int x, int y, int w, int h) {
        super.setFrame(x, y, w, h);

        // The children are null while the superclass constructor runs, so their layout waits until
        // they exist.
        if (rectBorder != null) {
            rectBorder.setFrame(0, 0, w, h);
            marketBorder.setFrame(0, 0, w, h);
            clippedView.setFrame(5, 5, w - 10, h - 10);

            // Scales the shine to the frame height: a 120-high frame with a 60-high image gives a
            // scale of 2.
            float scale = (float) h / shineView.getHeight();
            shineView.setRotateScale(scale, scale, 0);

            // Replaces the default clip frame with the inset for the current type.
            if (type == TYPE_MARKET) {
                clippedView.setFrame(10, 10, w - 85, h - 20);
            } else if (type == TYPE_RECTANGLE) {
                clippedView.setFrame(10, 10, w - 20, h - 20);
            }
        }
    }
}
