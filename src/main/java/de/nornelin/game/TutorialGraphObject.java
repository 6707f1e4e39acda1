/*
 * Draws and places the tutorial speech bubble: a framed box with optional text, an OK button, a
 * preview image and an arrow on one side pointing at a board element. layout reads the board's
 * current row of Tutorial.flow, finds the screen point that row refers to, lets getMaximumRect
 * pick the largest free side of that point, fits the text there by shrinking the font, then sizes
 * and centres the view so the arrow lands on the point. draw paints purely from the state layout
 * leaves in drawFrame, arrow, arrowOffset, lines, fontSize, image and showButton. motionEvent
 * turns a press on the OK button into changes of board.lockData and board.doStep. Frame images are
 * shared statically across instances, and localInit renders the preview images once.
 */
package de.nornelin.game;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

class TutorialGraphObject extends JavaView

{
    /**
     * Frame, arrow and button images in imageNames order, loaded by the first constructor call and
     * shared by every instance.
     */
    static Image[] imgs;
    /**
     * Indexed like tutImageNames, but draw and layout reach the previews by name in the Nativ
     * off-screen store, not through this array.
     */
    static Image[] tutImgs;
    /**
     * Position matters: draw uses index 0 as the OK button, 1 to 4 as the arrows for sides 0 to 3,
     * and 5 to 13 as the frame's corners, edges and centre.
     */
    public final static String[]imageNames={"but_ok.png","tut_a_b.png","tut_a_l.png","tut_a_t.png","tut_a_r.png",
            "tut_bl.png","tut_tl.png","tut_tr.png","tut_br.png","tut_l.png","tut_t.png",
            "tut_r.png","tut_b.png","tut_center.png"
    };
    /**
     * Each entry is a drawing recipe, a prefix plus an integer; localInit renders it and stores
     * the result under the whole string, which is also the key draw and layout use. Column 7 of a
     * flow row indexes this array.
     */
    public final static String[]tutImageNames={"drawCard(1",
            "drawCard(3079",
            "drawCard(2054",
            "drawCard(1026",
            "drawPlaettchen(5",
            "drawPlaettchen(9",
            "drawPlaettchen(23",
            "drawPlaettchen(26",
            "drawPlaettchen(37",
            "drawPlaettchen(44",
    };
    /**
     * Wrapped text lines, or null when the step has no text.
     */
    String[] lines;
    /**
     * Last alpha requested; lets fadeIn and fadeOut skip queuing an animation when nothing
     * changes.
     */
    float fadeTo=1;
    /**
     * Side the arrow is drawn on: 0 below the box, 1 left, 2 above, 3 right, -1 none. Set by
     * getMaximumRect or by the whole-board case in layout.
     */
    int arrow = 0;
    /**
     * Shift of the arrow along its side past the 15-pixel corner, so it still points at the target
     * when the bubble is clamped at a board edge.
     */
    int arrowOffset = 0;
    AlhambraTutorialBoard board;
    boolean showButton = true;
    /**
     * Index into tutImageNames of the preview to show, or -1.
     */
    int image = -1;
    /**
     * The box itself within the view's frame; layout offsets it by 90 when the arrow sits left or
     * above, since the arrow image fills that strip.
     */
    Rectangle drawFrame = new Rectangle(220, 104);
    /**
     * Current text size; layout starts from coD(12) and may lower it.
     */
    int fontSize = 12;

    public TutorialGraphObject(AlhambraTutorialBoard board) {
        super(new Rectangle(220, 194));
        this.board = board;
        // Only the first instance loads; later ones reuse the static array.
        if (imgs == null) {
            imgs = new Image[imageNames.length];
            for (int i = 0; i < imageNames.length; i++) {
                imgs[i] = MenuMaster.getImageLocal(imageNames[i]);
            }
        }
    }
    /**
     * Renders each recipe into an off-screen surface and stores it by name, once per process
     * because tutImgs is static and set here.
     */
    public void localInit(){
        if (tutImgs == null) {
            tutImgs = new Image[tutImageNames.length];
            for (int i = 0; i < tutImageNames.length; i++) {
                // The number after the 15-character prefix, e.g. 23 from "drawPlaettchen(23",
                // indexes AlhambraBoard.TEILE to get the tile drawn at 200x200.
                if (tutImageNames[i].startsWith("drawPlaettchen(")) {
                    Object gr = Nativ.createOffScreen(200, 200);
                    int tile = AlhambraBoard.TEILE[Integer.parseInt(tutImageNames[i].substring(15))];
                    PlaettchenView.drawPlaettchen(board, gr, tile, 0, 0, 200, 200);
                    Nativ.storeOffScreen(tutImageNames[i]);
                } else if (tutImageNames[i].startsWith("drawCard(")) {
                    Object gr = Nativ.createOffScreen(131, 200);
                    // The number after the 9-character prefix is passed straight through as the
                    // card value.
                    int card = Integer.parseInt(tutImageNames[i].substring(9));
                    CardView.drawCard(board, gr, card, 0, 0, 134, 200, false, false);
                    Nativ.storeOffScreen(tutImageNames[i]);
                } else
                    tutImgs[i] = MenuMaster.getImageLocal(tutImageNames[i]);
            }
        }
    }
    public void draw(Object g) {
        // Nine-slice frame: the four 15x15 corners keep their size, the four edges stretch between
        // corners and the centre fills the rest, so any box from 30x30 up keeps clean borders.
        Nativ.drawImage(g, imgs[5], drawFrame.x, drawFrame.y + drawFrame.height - 15);
        Nativ.drawImage(g, imgs[6], drawFrame.x, drawFrame.y);
        Nativ.drawImage(g, imgs[7], drawFrame.x + drawFrame.width - 15, drawFrame.y);
        Nativ.drawImage(g, imgs[8], drawFrame.x + drawFrame.width - 15, drawFrame.y + drawFrame.height - 15);
        Nativ.drawImage(g, imgs[9], drawFrame.x, drawFrame.y + 15, 15, drawFrame.height - 30);
        Nativ.drawImage(g, imgs[10], drawFrame.x + 15, drawFrame.y, drawFrame.width - 30, 15);
        Nativ.drawImage(g, imgs[11], drawFrame.x + drawFrame.width - 15, drawFrame.y + 15, 15, drawFrame.height - 30);
        Nativ.drawImage(g, imgs[12], drawFrame.x + 15, drawFrame.y + drawFrame.height - 15, drawFrame.width - 30, 15);
        Nativ.drawImage(g, imgs[13], drawFrame.x + 15, drawFrame.y + 15, drawFrame.width - 30, drawFrame.height - 30);
        // Each arrow sits in the 90-pixel strip just outside the box, starting 15 in from the
        // corner plus arrowOffset; arrow -1 draws none.
        switch (arrow) {
            case 0:
                Nativ.drawImage(g, imgs[1], drawFrame.x + 15 + arrowOffset, drawFrame.y + drawFrame.height);
                break;
            case 1:
                Nativ.drawImage(g, imgs[2], drawFrame.x - 90, drawFrame.y + 15 + arrowOffset);
                break;
            case 2:
                Nativ.drawImage(g, imgs[3], drawFrame.x + 15 + arrowOffset, drawFrame.y - 90);
                break;
            case 3:
                Nativ.drawImage(g, imgs[4], drawFrame.x + drawFrame.width, drawFrame.y + 15 + arrowOffset);
        }
        // Button centred horizontally, its bottom 25 above the box bottom (15 border plus 10 gap);
        // motionEvent hit-tests from the same top-left.
        if (showButton)
            Nativ.drawImage(g, imgs[0], drawFrame.x + (drawFrame.width - imgs[0].getImgWidth()) / 2, drawFrame.y + drawFrame.height - 15 - 10 - imgs[0].getImgHeight());
        if (lines != null) {
            Nativ.setColor(g, 0x000000);
            // Text starts 25 below the box top, each line taking fontSize + 2, the same height
            // layout reserved per line.
            int y = 25;
            for (int i = 0; i < lines.length; i++) {
                Nativ.drawString(g, "Helvetica", fontSize, lines[i], drawFrame.x + 10, drawFrame.y + y, drawFrame.width - 20, fontSize + 2);
                y += fontSize + 2;
            }
        }
        // Preview centred horizontally and stacked above the button with a 10 gap; with no button
        // its bottom is 30 above the box bottom.
        if (image > -1) {
            Nativ.drawImage(g, tutImageNames[image], (drawFrame.width - Nativ.getImageWidth(tutImageNames[image])) / 2
                    + drawFrame.x, drawFrame.y + drawFrame.height - 30 -
                        (showButton?(imgs[0].getImgHeight() + 10):0) - Nativ.getImageHeight(tutImageNames[image]));


        }

    }

    public void layout() {
        super.layout();
        // Does nothing while hidden or when currentStep is outside Tutorial.flow, so the last
        // placement stays.
        if (isVisible() && board.currentStep >= 0 && board.currentStep < Tutorial.flow.length) {
            // Undoes any earlier fade; no animation is queued if already at full alpha.
            fadeIn();
            int[] step = Tutorial.flow[board.currentStep];
            // Column 7 picks the preview, column 6 == 1 shows the button, column 3 the kind of
            // target, columns 4 and 5 refine it, column 0 the text.
            image = step[7] > -1 ? step[7] : -1;
            int imageH;
            // Reserve the preview's height plus a 10-pixel gap.
            if (image > -1)
                imageH = Nativ.getImageHeight(tutImageNames[image]) + 10;
            else
                imageH = 0;
            Rectangle r = new Rectangle();
            // 40x40 is padding for border and margins; the button adds 126 width and 64 height.
            Dimension pref = new Dimension(40, 40);
            showButton = step[6] == 1;
            // ignoreEvent is set exactly when no button is shown.
            ignoreEvent = !showButton;
            if (showButton) {
                pref.width += 126;
                pref.height += 64;
            }
            JvPoint target = null;
            // Each case finds target, the point the arrow should touch, and r, the area the bubble
            // may fill; most first show the view they point at.
            switch (step[3]) {
                case 0://board
                    // Whole board less a 10 margin, no arrow and no target, so placement falls to
                    // the step[4] side choice further down.
                    r.setBounds(10, 10, board.getWidth() - 20, board.getHeight() - 20);
                    arrow = -1;
                    break;
                case 1:
                    if (board.marketView.isHidden())
                        board.setMarketHidden(false);
                    target = board.marketView.getShownPos();
                    target.y += board.marketView.scale * 150;
                    // step[4] == 0 moves up 120 from the +150 (net +30 scaled); step[5] then picks
                    // a cell in a two-row grid, column step[5]/2, row step[5]%2. E.g. step[5] = 3
                    // gives y += 180s - 150s = +30s and x += 210s - 130s = +80s, s being the
                    // market scale; step[5] = 0 gives -150s and -130s.
                    if (step[4] == 0) {
                        target.y -= board.marketView.scale * 120;
                        if (step[5] > -1) {
                            int ox = step[5] / 2;
                            int oy = step[5] % 2;
                            target.y += oy * board.marketView.scale * 180 - board.marketView.scale * 150;
                            target.x += ox * board.marketView.scale * 210 - board.marketView.scale * 130;
                        }
                    }
                    // Net +200 scaled below the shown position.
                    if (step[4] == 1) {
                        target.y += board.marketView.scale * 50;
                    }
                    r = getMaximumRect(target);
                    break;
                case 2:
                    if (board.marketView.isHidden())
                        board.setMarketHidden(false);
                    target = board.marketView.getPlaettchenCenter(step[4]);
                    target.y += board.marketView.scale * 150;
                    r = getMaximumRect(target);
                    break;
                case 3:
                    if (board.marketView.isHidden())
                        board.setMarketHidden(false);
                    // Fixed point in market units at twice the scale; e.g. step[4] = 2 at scale
                    // 0.5 gives (47 + 112, 266) = (159, 266).
                    target = new JvPoint((int) ((47 + (step[4] * 56)) * board.marketView.scale * 2), (int) (266 * board.marketView.scale * 2));
                    r = getMaximumRect(target);
                    break;
                case 4://spieltafel
                    if (board.actionSelView.isHidden())
                        board.actionSelView.show();
                    target = board.actionSelView.getShownPos();
                    // The slot strip (x 101 to 338 of the 352-wide view) is centred 44 right of the view's centre; slots are 73 apart.
                    if (step[4] > -1) {
                        // The slot offset runs along whichever axis the view is laid out in; e.g.
                        // step[4] = 2 gives 146 - 29 = 117 scaled units from the shown point,
                        // step[4] = 0 gives -29.
                        if (board.actionSelView.vert)
                            target.y += (int) (((step[4] * 73) - 29) * board.actionSelView.scale);
                        else
                            target.x += (int) (((step[4] * 73) - 29) * board.actionSelView.scale);
                    } else {
                        // With no slot the arrow points at a fixed spot off the shown point,
                        // different for vertical and horizontal layouts.
                        if (board.actionSelView.vert) {
                            target.x -= (43) * board.actionSelView.scale;
                            target.y += (59) * board.actionSelView.scale;
                        } else {
                            target.x += (47) * board.actionSelView.scale;
                            target.y += (50) * board.actionSelView.scale;
                        }
                    }
                    r = getMaximumRect(target);
                    break;
                case 5://inventory
                    target = board.handView.getCenter();
                    // 70 scaled units above the hand's centre.
                    target.y -= board.handView.scale * 70;
                    r = getMaximumRect(target);
                    break;
                case 6://his inventory
                    if (board.handClipboardView.isHidden())
                        board.handClipboardView.show();
                    // A tile centre is local to the view and must be converted to screen
                    // coordinates; step[5] picks one of two marked rectangles instead.
                    if (step[4] > -1) {
                        target = board.handClipboardView.getPlaettchenCenter(step[4]);
                        target = board.handClipboardView.convertLocalToScreen(target.x, target.y);
                    } else if (step[5] > -1) {
                        if (step[5] == 0) {
                            int x = board.handClipboardView.dirkRect.x + (board.handClipboardView.dirkRect.width / 2);
                            int y = board.handClipboardView.dirkRect.y + (board.handClipboardView.dirkRect.height / 2);
                            target = board.handClipboardView.convertLocalToScreen(x, y);
                        } else if (step[5] == 1) {
                            int x = board.handClipboardView.reserveRect.x + (board.handClipboardView.dirkRect.width / 2);
                            int y = board.handClipboardView.reserveRect.y + (board.handClipboardView.dirkRect.height / 2);
                            target = board.handClipboardView.convertLocalToScreen(x, y);
                        }
                    } else
                        target = board.handClipboardView.getShownPos();
                    r = getMaximumRect(target);
                    break;
                case 7://his reserve
                    if (board.handReserveView.isHidden())
                        board.handReserveView.show();
                    if (step[4] > -1) {
                        target = board.handReserveView.getPlaettchenCenter(step[4]);
                        target = board.handReserveView.convertLocalToScreen(target.x, target.y);
                    } else
                        target = board.handReserveView.getShownPos();
                    r = getMaximumRect(target);
                    break;
                case 8://modulfelder
                    if (board.marketView.isHidden())
                        board.setMarketHidden(false);
                    // Negative step[4] points in the market's column at the module cards' height;
                    // 0 and 1 point at the two module views.
                    if (step[4] < 0)
                        target = new JvPoint(board.marketView.getShownPos().x,
                                board.modulKarten.getCenter().y);
                    else if (step[4] == 0)
                        target = board.modulKarten.getShownPos();
                    else if (step[4] == 1)
                        target = board.modulPlaettchen.getShownPos();
                    r = getMaximumRect(target);
                    break;
                case 9://player
                    // step[4] selects the player; step[5] == 0 shifts into the panel, with smaller
                    // offsets in altMode.
                    target = board.players[step[4]].getShownPos();
                    if (step[5] == 0) {
                        if(board.players[step[4]].altMode){
                            target.x+=35* board.players[step[4]].scale;
                            target.y+=35* board.players[step[4]].scale;
                        }else {
                            target.x += 54 * board.players[step[4]].scale;
                            target.y += 40 * board.players[step[4]].scale;
                        }
                    }
                    r = getMaximumRect(target);
                    break;
                case 10://wertungsbox
                    target = board.wertungsView.getShownPos();
                    // 168 scaled units below the top of the shown box (it may still be sliding in),
                    // kept at least 200 from the top, then moved down step[4] rows of 36 scaled units.
                    target.y += (int) (board.wertungsView.scale * (168 - board.wertungsView.getHeight() / 2));
                    if (target.y < 200)
                        target.y = 200;
                    target.y += (int) (board.wertungsView.scale * step[4] * 36);
                    r = getMaximumRect(target);
                    break;
            }
            // Space taken by the arrow strip on the chosen side, removed from r before fitting
            // text.
            int arrowW = (arrow == 1 || arrow == 3) ? 90 : 0;
            int arrowH = (arrow == 0 || arrow == 2) ? 90 : 0;
            if (step[0] > -1) {
                // Text width starts at 300 density-scaled and is cut to r's width less the arrow
                // strip and 40 padding.
                int tw = coD(300);
                if (tw > (r.width - arrowW - 40))
                    tw = r.width - arrowW - 40;
                String txt = board.tutorialStrings[step[0]];
                fontSize = coD(12);
                lines = board.getBubbleArray(txt, "Helvetica", fontSize, tw);
                // Shrink one point at a time until the lines fit the height left after the arrow,
                // 40 padding and 64 for the button, stopping at size 5. E.g. r.height 400 with a
                // top arrow and a button leaves 400 - 90 - 40 - 64 = 206, which holds 14 lines at
                // size 12.
                while (fontSize > 5 &&
                        lines.length * (fontSize + 2) > (r.height - arrowH) - 40 - (showButton ? 64 : 0)) {
                    lines = board.getBubbleArray(txt, "Helvetica", --fontSize, tw);

                }
                // Try to also make room for the preview, going no lower than 10 and working on
                // copies; if it still doesn't fit, the preview is dropped and the earlier fit
                // kept. E.g. 206 available less imageH 110 leaves 96: 6 lines at size 12, 8 at
                // size 10.
                if (imageH > 0) {
                    int tmpFontSize = fontSize;
                    String[] tmpLines = lines;
                    while (tmpFontSize > 10 &&
                            (tmpFontSize + 2) * tmpLines.length > ((r.height - arrowH) - 40 - (showButton ? 64 : 0)) - imageH) {
                        tmpFontSize--;
                        tmpLines = board.getBubbleArray(txt, "Helvetica", tmpFontSize, tw);
                    }
                    if ((tmpFontSize + 2) * tmpLines.length > ((r.height - arrowH) - 40 - (showButton ? 64 : 0)) - imageH)
                        image = -1;
                    else {
                        lines = tmpLines;
                        fontSize = tmpFontSize;
                    }
                }
                // tw + 50 covers the 10-pixel text insets plus the border; height adds the text
                // block and 18, capped to the room in r.
                pref.width = Math.max(pref.width, tw + 50);
                pref.height += lines.length * (fontSize + 2) + 18;
                if (pref.height > (r.height - arrowH))
                    pref.height = r.height - arrowH;
            } else
                lines = null;
            // Preview height is added after the cap, and only if the preview survived fitting.
            if (imageH > 0 && image > -1) {
                pref.height += imageH;
            }
            // The view grows 90 on the arrow side; for left and top arrows drawFrame moves 90 in
            // so the strip comes first.
            switch (arrow) {
                case 0:
                    drawFrame.setBounds(0, 0, pref.width, pref.height);
                    setFrame(0, 0, pref.width, pref.height + 90);
                    break;
                case 1:
                    drawFrame.setBounds(90, 0, pref.width, pref.height);
                    setFrame(0, 0, pref.width + 90, pref.height);
                    break;
                case 2:
                    drawFrame.setBounds(0, 90, pref.width, pref.height);
                    setFrame(0, 0, pref.width, pref.height + 90);
                    break;
                case 3:
                    drawFrame.setBounds(0, 0, pref.width, pref.height);
                    setFrame(0, 0, pref.width + 90, pref.height);
                    break;
                default:
                    drawFrame.setBounds(0, 0, pref.width, pref.height);
                    setFrame(0, 0, pref.width, pref.height);
                    break;

            }
            JvPoint p = new JvPoint();
            int w = getWidth();
            int h = getHeight();
            int bw = board.getWidth();
            int bh = board.getHeight();
            arrowOffset = 0;
            // Arrow on top or bottom: the bubble's left edge is placed so the arrow, 34 into its
            // image plus the 15 corner, lands on target.x, then clamped 10 inside the board; the
            // leftover becomes arrowOffset, clamped to 0..w-97. E.g. bw 1000, w 300, target.x 980:
            // x = 931 clamps to 690, offset 980 - 690 - 49 = 241 clamps to 203.
            if (target != null && (arrow == 0 || arrow == 2)) {
                int x = target.x - 34 - 15;
                if (x < 10)
                    x = 10;
                else if (x > bw - w - 10)
                    x = bw - w - 10;
                arrowOffset = (target.x - x) - 15 - 34;
                if (arrowOffset < 0)
                    arrowOffset = 0;
                else if (arrowOffset > w - 30 - 67)
                    arrowOffset = w - 30 - 67;
                p.x = w / 2 + x;
                // Arrow 0 puts the view's bottom edge at target.y, arrow 2 its top edge.
                p.y = target.y - (arrow == 2 ? -1 : 1) * (h / 2);
            } else if (target != null && (arrow == 1 || arrow == 3)) {
                int y = target.y - 34 - 15;
                if (y < 10)
                    y = 10;
                else if (y > bh - h - 10)
                    y = bh - h - 10;
                arrowOffset = (target.y - y) - 15 - 34;
                if (arrowOffset < 0)
                    arrowOffset = 0;
                else if (arrowOffset > h - 30 - 67)
                    arrowOffset = h - 30 - 67;
                p.x = target.x - (arrow == 1 ? -1 : 1) * (w / 2);
                p.y = h / 2 + y;
            } else
                switch (step[4]) {
                    case 0:
                        p.x = bw / 2;
                        p.y = h / 2 + 10;
                        break;
                    case 1:
                        p.x = w / 2 + 10;
                        p.y = bh / 2;
                        break;
                    case 2:
                        p.x = bw / 2;
                        p.y = bh - 10 - (h / 2);
                        break;
                    case 3:
                        p.x = bw - 10 - (w / 2);
                        p.y = bh / 2;
                        break;
                    default:
                        p.x = bw / 2;
                        p.y = bh / 2;
                }
            setCenter(p);
            repaint();
        }
    }

    /**
     * Compares the areas of the board strips above, below, left and right of p and returns the
     * largest, inset 10 from the board edges; ties go to above, then below, then left. The arrow
     * is set to point from the bubble toward p: above gives 0, below 2, left 3, right 1. E.g. a
     * 1000x600 board and p = (800, 300): above and below 300000 each, left 480000, right 120000,
     * so arrow 3 and (10, 10, 800, 580).
     */
    private Rectangle getMaximumRect(JvPoint p) {
        int w = board.getWidth();
        int h = board.getHeight();
        int a = w * (p.y);
        int b = w * (h - p.y);
        int c = (p.x) * h;
        int d = (w - p.x) * h;
        Rectangle rectangle;
        if (a >= b && a >= c && a >= d) {
            arrow = 0;
            rectangle = new Rectangle(10, 10, w - 20, (p.y) - 10);
        } else if (b >= a && b >= c && b >= d) {
            arrow = 2;
            rectangle = new Rectangle(10, (p.y), w - 20, h - (p.y) - 10);
        } else if (c >= a && c >= b && c >= d) {
            arrow = 3;
            rectangle = new Rectangle(10, 10, p.x, h - 20);
        } else {
            arrow = 1;
            rectangle = new Rectangle(p.x, 10, w - (p.x) - 10, h - 20);
        }
        return rectangle;
    }

    /**
     * Handles only action 0 while the button is visible; the hit box is a fixed 128x54 from the
     * button's drawn top-left, not the image size.
     */
    @Override
    public void motionEvent(GeneralMotionEvent gme) {
        if (gme.lastAction == 0 && showButton) {
            int x = gme.lastX;
            int y = gme.lastY;
            if (x > drawFrame.x + (drawFrame.width - imgs[0].getImgWidth()) / 2 && x < drawFrame.x + (drawFrame.width - imgs[0].getImgWidth()) / 2 + 128 &&
                    y > drawFrame.y + drawFrame.height - 15 - 10 - imgs[0].getImgHeight() &&
                    y < drawFrame.y + drawFrame.height - 15 - 10 - imgs[0].getImgHeight() + 54) {
                // With lockData set, a press clears it and advances only when the next flow row
                // has the same column 1 value as the current one; otherwise it advances through
                // doStep.
                if (board.lockData) {
                    board.lockData = false;
                    // if the data was already updated, pressing ok instead of the hand does the step
                    if (board.currentStep + 1 < Tutorial.flow.length) {
                        if (Tutorial.flow[board.currentStep][1] == Tutorial.flow[board.currentStep + 1][1])
                            board.doStep = true;
                    }
                } else
                    board.doStep = true;
            }
        }
    }

    /**
     * Density relative to 132, e.g. 264 gives 2.0.
     */
    public float getDensityScale() {
        return Nativ.getDensity() / 132f;
    }

    /**
     * Scales by density and truncates toward zero, e.g. coD(12) gives 24 at 2.0 and 10 at 0.9.
     */
    public int coD(int val) {
        return (int) (getDensityScale() * val);
    }


    /**
     * Queues a mix animation of duration 5 to alphaTo only when it differs from the last requested
     * alpha, so repeated calls don't stack animations.
     */
    public void fadeOut(float alphaTo) {
        if(fadeTo!=alphaTo) {
            fadeTo = alphaTo;
            NativAnimation anim = new NativAnimation(this);
            anim.setType(NativAnimation.TYPE_MIXANIM);
            anim.setDuration(5);
            anim.setAlpha(fadeTo);
            addAnimation(anim);
        }
    }

    /**
     * Same as fadeOut toward full alpha; layout calls it on every pass, and it animates only after
     * a fade-out.
     */
    public void fadeIn() {
        if(fadeTo!=1) {
            fadeTo = 1;
            NativAnimation anim = new NativAnimation(this);
            anim.setType(NativAnimation.TYPE_MIXANIM);
            anim.setDuration(5);
            anim.setAlpha(fadeTo);
            addAnimation(anim);
        }

    }
}
