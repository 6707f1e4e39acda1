/*
 * Shows three scoring-card boxes of one, two and three point columns in a panel that slides out
 * from topRect, stacked vertically or side by side. showState moves through ALLE (all boxes),
 * WERTUNG (the box for the current round moved into the third slot) and NICHTS; hide and show step
 * between these and call animateBoxes, which moves each box to its getBoxPos target.
 * onShowStateChange picks the next state when the panel is hidden or shown, and onCenterChanged
 * keeps the current round's box in reach while the panel is dragged. layout resets the frame for
 * the orientation and re-places the panel at its hidden-state position.
 */
package de.nornelin.game;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

public class WertungskartenView extends HideableView {

	public final static int SHOWSTATE_ALLE = 0;
	public final static int SHOWSTATE_WERTUNG = 1;
	public final static int SHOWSTATE_NICHTS = 2;

	/**
	 * Index 0 is the number field, 1 to 3 the arrow for a box with that many columns, 4 to 9 the
	 * type images picked by card value plus 4.
	 */
	final public static String[] imgNames = {
		"wert_feld.png",
		"wert_r1.png",
		"wert_r2.png",
		"wert_r3.png",
		
		"wert_pavillon.png",
		"wert_serail.png",
		"wert_arkaden.png",
		"wert_gemaecher.png",
		"wert_gaerten.png",
		"wert_tuerme.png",
	};

	float scale;
	/**
	 * Anchor set by setTopRect; every position below is computed from it.
	 */
	Rectangle topRect = new Rectangle();

	boolean vert = false;
	int showState = SHOWSTATE_NICHTS;

	AlhambraBoard board;
	Image imgs[];
	Box[] wertBox;
	ImageView zierde;

	public WertungskartenView(AlhambraBoard board) {
		super(new Rectangle(270,612));

		this.board = board;		
		imgs = new Image[imgNames.length];
		
		for (int i=0;i<imgNames.length;++i)	{
			imgs[i] = MenuMaster.getImageLocal(imgNames[i]);
		}
		
		wertBox = new Box[3];
		for (int i = 0; i < 3; ++i) {
			wertBox[i] = new Box(i + 1);
			wertBox[i].setIgnoreEvent(true);
			// Z of 3, 2, 1 keeps a lower-index box drawn over a higher one that shares its slot.
			wertBox[i].setZ(3 - i);
			addView(wertBox[i]);
		}
				
		zierde = new ImageView("wert_zierde.png");
		zierde.setIgnoreEvent(true);
		addView(zierde);
	}

	public void setTopRect(int x, int y, int w, int h) {
		topRect.setBounds(x, y, w, h);
	}

	@Override
	public JvPoint getHiddenPos() {	// HG

		if (vert) {
			// Vertically the bottom edge ends 44 scaled px below topRect.y, leaving the drag strip
			// visible; beside a non-vertical actionSelView the x is offset by half of both scaled
			// widths.
			if (board.actionSelView.vert) return new JvPoint(topRect.x + (topRect.width / 2), topRect.y - (int) ((getHeight() / 2 - 44) * scale));
			else return new JvPoint(board.actionSelView.getHiddenPos().x + (int) ((board.actionSelView.getWidth() * board.actionSelView.scale + getWidth() * scale) / 2), topRect.y - (int) ((getHeight() / 2 - 44) * scale));
		} else {
			// Horizontally the right edge ends 32 scaled px right of topRect.x, matching the drag
			// strip.
			return new JvPoint((int) (topRect.x - ((getWidth() / 2 - 32) * scale)), (topRect.y + topRect.height / 2));
		}
	}

	public JvPoint getShownPos() { // VG
		if (vert) {
			int dy = 0;
			// With height 612, the center sits 72 scaled px above topRect.y, so the bottom edge is
			// 234 scaled px below it.
			if (showState == SHOWSTATE_WERTUNG) dy = -378;

			if (board.actionSelView.vert) return new JvPoint(topRect.x + (topRect.width / 2), topRect.y + (int) ((getHeight() / 2 + dy) * scale));
			else return new JvPoint(board.actionSelView.getHiddenPos().x + (int) ((board.actionSelView.getWidth() * board.actionSelView.scale + getWidth() * scale) / 2), topRect.y + (int) ((getHeight() / 2 + dy) * scale));
		} else {
			int dx = 0;
			// With width 842, the center sits 119 scaled px left of topRect.x, so the right edge
			// is 302 scaled px to its right.
			if (showState == SHOWSTATE_WERTUNG) dx = -540;
			return new JvPoint((int) (topRect.x + ((getWidth() / 2 + dx) * scale)), (topRect.y + topRect.height / 2));
		}
	}

	protected int getMinX() {
		if (vert) {
			if (board.actionSelView.vert) return topRect.x + (topRect.width / 2);
			else return board.actionSelView.getHiddenPos().x + (int) ((board.actionSelView.getWidth() * board.actionSelView.scale + getWidth() * scale) / 2);
		} else return ((int) (topRect.x - ((getWidth() / 2 - 32) * scale)));
	}

	protected int getMinY() {
		if (vert) return topRect.y - (int) ((getHeight() / 2 - 44) * scale);
		else return topRect.y + topRect.height / 2;
	}

	protected int getMaxX() {
		// Vertically x is fixed; y runs from the hidden position to the fully shown ALLE position.
		if (vert) return getMinX();
		else return (int) (topRect.x + (getWidth() / 2 * scale));
	}

	protected int getMaxY() {
		if (vert) {
			if (board.actionSelView.vert) return topRect.y + (int) (getHeight() / 2 * scale);
			else {
				return topRect.y + (int) (getHeight() / 2 * scale);
			}
		} else return topRect.y + topRect.height / 2;
	}

	/**
	 * Returns true for reasonTabbed, for hiding while ALLE and for showing while NICHTS outside
	 * the small area; every other case returns false.
	 */
	public boolean onShowStateChange(boolean show, boolean reasonTabbed) {
		boolean consumed = true;
		if (!reasonTabbed)
		{
			boolean inSmallArea;
			// True when the leading edge, divided back by scale, lies at least two box lengths
			// before zero.
			if (vert) inSmallArea = ((getCenter().y / scale) - (getHeight() / 2) + wertBox[0].getHeight() * 2 <= 0);
			else {
				inSmallArea = ((getCenter().x / scale) - (getWidth() / 2) + wertBox[0].getWidth() * 2 <= 0);
			}

			switch (showState) {
			case SHOWSTATE_ALLE:
				if (!show)
				{
					if (inSmallArea) showState = SHOWSTATE_WERTUNG;
					return consumed;
				}
				// fall through
			case SHOWSTATE_WERTUNG:
				if (show) {
					hide();
				} else
				{
					showState = SHOWSTATE_NICHTS;
					show();
				}
				break;
			case SHOWSTATE_NICHTS:
				if (show)
				{
					if (inSmallArea) {
						showState = SHOWSTATE_ALLE;
						hide();
					} else return consumed;
				}
				break;
			}

			consumed = false;
		}
		return consumed;
	}

	public void onCenterChanged(Dimension distance) {
		super.onCenterChanged(distance);

		for (int i = 0; i < wertBox.length; ++i) {
			int x, y;
			if (vert) {
				int h = wertBox[i].getHeight();
				x = getWidth() / 2;
				y = h * i + h / 2;
				
				if (i==board.wertung+1) {
					// The current round's box is pushed in by however far the leading edge is past
					// zero; maxY always resolves to the third slot.
					int minY=h/2-(int)((dragCenterStart.y+distance.height)/scale-(getHeight()/2));
					int maxY=(i==board.wertung+1?2:i)*h+h/2;
					
					System.err.println(y + " " + minY + " " + maxY + " "+wertBox[2].getCenter());					
					if (minY>y) y = minY;
					if (maxY<y) y = maxY;
				}
				
			} else {
				int w = wertBox[i].getWidth();
				x = w * i + w / 2;
				y = getHeight() / 2;
				if (i==board.wertung+1) {
					int minX=w/2-(int)((dragCenterStart.x+distance.width)/scale-(getWidth()/2));
					int maxX=(i==board.wertung+1?2:i)*w+w/2;					
					if (minX>x) x = minX;
					if (maxX<x) x = maxX;
				}
			}
			wertBox[i].setCenter(x, y);

		}
	}

	public void hide() {
		int oldShowState = showState;
		switch (showState) {
		case SHOWSTATE_ALLE:
			showState = SHOWSTATE_WERTUNG;
			// Marks the panel hidden but calls super.show under the new state, then moves the
			// boxes into their WERTUNG slots.
			hidden = true;
			super.show();
			animateBoxes();
			break;
		case SHOWSTATE_WERTUNG:
			showState = SHOWSTATE_NICHTS;
		case SHOWSTATE_NICHTS:
		default:
			// Boxes move only when WERTUNG fell through to NICHTS.
			if (oldShowState != showState) animateBoxes();
			super.hide();
			break;
		}
	}

	public void show() {

		int oldShowState = showState;
		if (showState == SHOWSTATE_NICHTS) showState = SHOWSTATE_ALLE;

		if (oldShowState != showState) animateBoxes();

		super.show();
	}

	public void animateBoxes() {
		for (int i = 0; i < wertBox.length; ++i) {
			JvPoint p = getBoxPos(i);

			// Boxes already at their target get no animation.
			if (!wertBox[i].getCenter().equals(p)) {
				NativAnimation anim = new NativAnimation(wertBox[i]);
				anim.setCenter(p);
				anim.setDuration(showDuration);
				anim.setType(NativAnimation.TYPE_MIXANIM);
				anim.setCurve(NativAnimation.CURVE_EASE_OUT);
				wertBox[i].addAnimation(anim);
			}
		}
	}

	protected boolean isInDragRect(int x, int y) {
		// The drag strip is the last 46 px at the bottom when vertical, else the last 32 px at the
		// right.
		if (vert) return (y > getHeight() - 46);
		else return (x > getWidth() - 32);
	}

	public void setVert(boolean vert) {
		if (this.vert != vert) {
			this.vert = vert;
			layout();
		}
	}

	public void setRotateScale(double scaleX, double scaleY, double rotate) {
		scale = (float) scaleX;
		super.setRotateScale(scaleX, scaleY, rotate);
	}

	public JvPoint getBoxPos(int i) {
		// E.g. round 0 moves box 1 onto slot 2, where its z of 2 covers box 2.
		if (showState == SHOWSTATE_WERTUNG && i == board.wertung + 1) i = 2;

		if (vert) return new JvPoint(getWidth() / 2, wertBox[i].getHeight() * i + wertBox[i].getHeight() / 2);
		else {
			return new JvPoint(wertBox[i].getWidth() * i + wertBox[i].getWidth() / 2, getHeight() / 2);
		}
	}

	public void layout() {
		super.layout();

		// Boxes are placed before the frame changes; horizontally slot i is centred at i box
		// widths plus half a width.
		for (int i = 0; i < wertBox.length; ++i) wertBox[i].setCenter(getBoxPos(i)); //Pos der Kartenposition

		zierde.setRotateScale(1, 1, 0);

		float rememberScale = scale;
		setRotateScale(1, 1, 0);		

		if (vert) {
			setFrame(0, 0, 270, 612);
			zierde.setCenter(getWidth() / 2, getHeight() - 23);
		} else {
			// Horizontally the ornament goes to the right edge, turned by -90 at 0.75 scale.
			setFrame(0, 0, 842, 189);
			zierde.setCenter(getWidth() - 16, getHeight() / 2);
			zierde.setRotateScale(0.75, 0.75, -90);
		}

		setRotateScale(rememberScale, rememberScale, 0);

		setCenter(getHiddenStatePos());
	}

	public void repaint() {
		for (int i = 0; i < wertBox.length; ++i) wertBox[i].repaint();
	}

	Image getImage(int i) {
		return imgs[i];
	}

	AlhambraBoard getBoard() {
		return board;
	}

	class Box extends ImageView {

		int columns = 0;

		public Box(int columns) {
			super("wert_box.png");
			this.columns = columns;
		}

		public void draw(Object g) {
			super.draw(g);
			Nativ.setColor(g, 0);
			int wk[][] = getBoard().wertungskartenArray;
			// First value of each column; row i shows wp[j] + i, e.g. box 3, row 2 shows 3 at x
			// 160, 10 at x 100 and 18 at x 40.
			int[] wp = {1, 8, 16};

			Image feld = getImage(0);
			if (wk != null) {
				for (int i = 0; i < wk[columns - 1].length; ++i) {
					// Rows are 31 px apart; the type image comes first, then the columns from
					// right to left.
					Nativ.drawImage(g, getImage(wk[columns - 1][i] + 4), -2, (i * 31 - 3));

					for (int j = 0; j < columns; ++j) {
						int x = (columns - j - 1) * 60 + 40;
						Nativ.drawImage(g, feld, x, (i * 31 + 3));
						Nativ.drawString(g, "Helvetica", 22, "" + (wp[j] + i), x, i * 31 + 3, 59, 30);
					}
				}
			}

			// The arrow image index equals the box's column count.
			Nativ.drawImage(g, getImage(columns + 0), 225, 79); //Pfeil für Wertungskarte
			
			//Border
			Nativ.setColor(g, 0x505050);
			Nativ.drawLine(g, 0, getHeight()-1, getWidth(), getHeight()-1);
		}
	}

}
