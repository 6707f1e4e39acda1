/*
 * Draws a scalable framed box from nine border and background images, starting at 50 by 50 with a
 * 22-unit centre overlap on each side and stretch mode turned off.
 */
package de.nornelin.menu;

import de.nornelin.gen.NinePartView;

public class MenuBoxView extends NinePartView {
    int borderWidth = 9;

    public MenuBoxView() {
        super("box_border_tl.png",
                "box_border_t.png",
                "box_border_tr.png",
                "box_border_r.png",
                "box_border_br.png",
                "box_border_b.png",
                "box_border_bl.png",
                "box_border_l.png",
                "box_border_bg.png");
        setFrame(0,0,50,50);
        setCenterOverlap(22,22,22,22);
        setStretchMode(false);
    }
}
