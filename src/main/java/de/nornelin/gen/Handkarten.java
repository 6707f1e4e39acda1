/*
 * Lays out a fanned hand of card views along a baseline at (px, py). Cards near the pointer widen
 * toward maximumSize and rise, neighbours within range taper along a cosine curve, and all other
 * cards shrink to minimumSize. Motion events re-run init with the pointer position and tell
 * listeners about hover changes and releases over a card; updateViewPositions then centres and
 * scales each view from the karten rectangles. karten and kartenViews are indexed in parallel, so
 * the view list must hold at least limit entries.
 */
package de.nornelin.gen;

import java.util.List;

public class Handkarten {

	public static final int ZOOM_CARD = 0;
	public static final int FIXED_CARD = 1;

	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_RIGHT = 1;
	public static final int ALIGN_LEFT = 2;

	int px, py;

	int cardMode = FIXED_CARD; // zoom/fixed mode
	int alignment = ALIGN_RIGHT; // center, right, left

	/**
	 * One layout rectangle per card, replaced by setKarten with exactly limit entries.
	 */
	Rectangle[] karten = new Rectangle[24];
	Dimension cardSize = new Dimension(100, 150);
	Dimension scaledCardSize = new Dimension(100, 150);

	/**
	 * range is the number of neighbours on each side that taper; minimumSize and maximumSize are
	 * the layout widths of distant and hovered cards.
	 */
	int range = 2, minimumSize = 10, maximumSize = 75;

	int lastMX = -1;
	int lastMY = -1;
	HandkartenListener[] listeners = new HandkartenListener[0];

	float scale = 1.0f;
	int initIndex = -1;
	
	List<JavaView> kartenViews;

	/**
	 * Overrides the field defaults, so a new hand starts centred in zoom mode.
	 */
	public Handkarten(List<JavaView> kartenViews, int limit){
		this.kartenViews = kartenViews;
		this.alignment = ALIGN_CENTER;
		this.cardMode = ZOOM_CARD; 
		setKarten(kartenViews, limit);
	}
	public Handkarten(List<JavaView> kartenViews){
		this(kartenViews, kartenViews.size());
	}
	
	public void addHandkartenListener(HandkartenListener listener) {
		if (listeners != null) {
			if (listeners == null)
				listeners = new HandkartenListener[0];
			// Listeners are compared by identity, and one already registered is not added twice.
			for (HandkartenListener l : listeners)
				if (l == listener)
					return;

			HandkartenListener[] tmp = new HandkartenListener[listeners.length + 1];
			System.arraycopy(listeners, 0, tmp, 0, listeners.length);
			tmp[listeners.length] = listener;
			listeners = tmp;
		}
	}

	/**
	 * Removes the listener by identity by copying the array around it into one that is one entry
	 * shorter.
	 */
	public void removeKingdomBuilderGameListener(HandkartenListener listener) {

		if (listener != null) {
			if (listeners == null)
				listeners = new HandkartenListener[0];

			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] == listener) {
					HandkartenListener[] tmp = new HandkartenListener[listeners.length - 1];
					if (i > 0)
						System.arraycopy(listeners, 0, tmp, 0, i);
					if (i < listeners.length - 1)
						System.arraycopy(listeners, i + 1, tmp, i, listeners.length - 1 - i);
					listeners = tmp;
				}
			}
		}
	}

	public void setMinimumSize(int minimumSize) {
		this.minimumSize = minimumSize;
	}

	public void setMaximumSize(int maximumSize) {
		this.maximumSize = maximumSize;
	}

	public void setCardMode(int cardMode) {
		this.cardMode = cardMode;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setKarten(List<JavaView> karten) {
		setKarten(karten, karten.size());
	}

	/**
	 * Rectangles start side by side at the unscaled card size, then init reapplies the last
	 * pointer position so any hover survives the reset.
	 */
	public void setKarten(List<JavaView> kartenViews, int limit) {
		this.kartenViews = kartenViews;
		karten = new Rectangle[limit];

		for (int i = 0; i < limit; i++)
			karten[i] = new Rectangle(cardSize.width * i, 0, cardSize.width, cardSize.height);

		init(-1, lastMX, lastMY);
		updateViewPositions();
	}

	public void setCardSize(Dimension cardSize) {
		setCardSize(cardSize.width, cardSize.height);
	}

	public void setCardSize(int width, int height) {
		this.cardSize = new Dimension(width, height);
		scaledCardSize = new Dimension((int) (width * scale), (int) (height * scale));
	}

	/**
	 * Each call recomputes every rectangle from the baseline and the pointer (x, y); pass -1, -1
	 * for the resting layout.
	 */
	public void init(int target, int x, int y) {
		// -700 means no card is under the pointer; every card then takes the first branch below
		// and gets minimumSize.
		int index = -700;
		double across = 0;
		int maxAscend = 30;

		// get index/across at mouse pos

		for (int i = 0; i < karten.length; i++) {
			// Top of the hit box. In fixed mode this is py - 30 - h + h/2 - scaledH/2, so py 500
			// with 150 px cards gives 320, and the box runs 180 px down to 500.
			int cy = py - maxAscend - cardSize.height + ((cardMode == FIXED_CARD) ? cardSize.height : karten[i].height) / 2 - ((cardMode == FIXED_CARD) ? scaledCardSize.height : karten[i].height) / 2;
			JvPoint p = getViewPosition(i);
			Rectangle check;
			if (p != null)
				check = new Rectangle(p.x - scaledCardSize.width / 2, cy, scaledCardSize.width, cardSize.height + maxAscend);
			else {
				check = new Rectangle(karten[i]);
				if (cardMode == FIXED_CARD)
					check = new Rectangle(karten[i].x, karten[i].y, cardSize.width, cardSize.height);
			}

			// Later cards overwrite earlier ones, so the highest index under the pointer wins.
			// across is the fraction into the box, for example 0.25 for 25 px into a 100 px box.
			if (check.contains(x, y)) {
				index = i;
				across = (double) (x - check.x) / (check.width);
			}
		}

		initIndex = index;

		for (int i = 0; i < karten.length; i++) {

			if ((i < index - range) || (i > range + index)) {
				karten[i].width = minimumSize;
				karten[i].y = py - cardSize.height;
			} else if (i == index) {
				karten[i].width = maximumSize;
				karten[i].y = py - cardSize.height - maxAscend;
			} else if (i < index) {
				// Shifts the cosine by across. With range 2, min 10 and max 75, at across 0 the
				// left neighbour gets 10 + 64 = 74 and the right gets 10 + 32 = 42, while at
				// across 0.5 both get 65.
				karten[i].width = (int) (minimumSize + Math.round((maximumSize - minimumSize - 1) * (Math.cos((i - index - across + 1) / range * Math.PI) + 1) / 2));
				karten[i].y = py - cardSize.height - (int) (maxAscend * (Math.cos((i - index - across + 1) / range * Math.PI) + 1) / 2);
			} else {
				karten[i].width = (int) (minimumSize + Math.round((maximumSize - minimumSize - 1) * (Math.cos((i - index - across) / range * Math.PI) + 1) / 2));
				karten[i].y = py - cardSize.height - (int) (maxAscend * (Math.cos((i - index - across) / range * Math.PI) + 1) / 2);
			}

		}

		// The strip's length when all cards are at minimum width and one is at full width; for
		// example, 24 cards, min 10 and width 100 give 240 + 90 = 330.
		int lt = karten.length * minimumSize + (cardSize.width - minimumSize);
		int tw = 0;

		for (int i = 0; i < karten.length; i++)
			tw += karten[i].width;

		int c = px - lt / 2;

		int wf = x - c;
		if (wf < 0)
			wf = 0;
		if (wf > lt)
			wf = lt;

		if (lt > 0 && index > -700)
			c = px - lt / 2 + (wf) * lt / lt - (wf) * tw / lt;

		for (int i = 0; i < karten.length; i++) {
			// Height follows the width at the card's aspect ratio.
			karten[i].height = karten[i].width * cardSize.height / cardSize.width;
			karten[i].x = c;
			c += karten[i].width;
		}

	}

	public void setPos(int x, int y) {
		px = x;
		py = y;
		init(-1, lastMX, lastMY);
		updateViewPositions();
	}

	/**
	 * Uses screen coordinates, not view-local ones.
	 */
	public void motionEvent(GeneralMotionEvent gme) {

		int x = gme.lastScreenX;
		int y = gme.lastScreenY;

		int oldIndex = initIndex;

		if (gme.lastAction == GeneralMotionEvent.ACTION_DOWN || gme.lastAction == GeneralMotionEvent.ACTION_MOVE) {
			init(-1, x, y);
			lastMX = x;
			lastMY = y;

			// cardHoover fires only when the hovered index changes, including a change to -700
			// when the pointer leaves the cards.
			if (listeners != null && initIndex != oldIndex)
				for (HandkartenListener l : listeners)
					l.cardHoover(initIndex);

		} else if (gme.lastAction == GeneralMotionEvent.ACTION_UP) {

			int index = -1;
			int maxAscend = 30;

			// Uses the same hit test as init, with -1 as the no-card value; cardSelect is sent
			// only when the release lands on a card.
			for (int i = 0; i < karten.length; i++) {
				int cy = py - maxAscend - cardSize.height + ((cardMode == FIXED_CARD) ? cardSize.height : karten[i].height) / 2 - ((cardMode == FIXED_CARD) ? scaledCardSize.height : karten[i].height) / 2;
				JvPoint p = getViewPosition(i);
				Rectangle check;
				if (p != null)
					check = new Rectangle(p.x - scaledCardSize.width / 2, cy, scaledCardSize.width, cardSize.height + maxAscend);
				else {
					check = new Rectangle(karten[i]);
					if (cardMode == FIXED_CARD)
						check = new Rectangle(karten[i].x, karten[i].y, cardSize.width, cardSize.height);
				}

				if (check.contains(x, y))
					index = i;
			}

			if (index > -1) {

				if (listeners != null)
					for (HandkartenListener l : listeners)
						l.cardSelect(index);

			}

			// Clears the stored pointer so that later setPos or setKarten calls lay out the
			// resting hand.
			lastMX = -1;
			lastMY = -1;
			init(-1, -1, -1);

		} else if (gme.lastAction == GeneralMotionEvent.ACTION_CANCEL) {
			lastMX = -1;
			lastMY = -1;
			init(-1, -1, -1);
		}

		updateViewPositions();
	}

	/**
	 * Gives the card's centre, scaled about px on x only. For example, at scale 0.5 with px 400, a
	 * centre at 500 maps to 200 + 250 = 450, and y is not scaled.
	 */
	public JvPoint getViewPosition(int index) {
		int offsetX = (int) (px - px * scale);
		int x = karten[index].x;
		int viewX = offsetX + (int) (((cardMode == FIXED_CARD ? cardSize.width : karten[index].width) / 2 + (x)) * scale);
		int y = karten[index].y;
		int viewY = (cardMode == FIXED_CARD ? cardSize.height : karten[index].height) / 2 + (y);
		return new JvPoint(viewX, viewY);
	}

	public void updateViewPositions() {
		// Computed once from the first positioned view and applied to all of them, so the scaled
		// card size fits while keeping the aspect ratio; a 200x300 view in 100x150 gives 0.5.
		float cardScale = -1;

		for (int i = 0; i < karten.length; i++) {
			JvPoint p = getViewPosition(i);
			if (p != null) {
				JavaView cv = kartenViews.get(i);
				if (cardScale < 0)
					cardScale = Math.min(((float) scaledCardSize.width) / cv.getWidth(), ((float) scaledCardSize.height) / cv.getHeight());
				cv.setRotateScale(cardScale, cardScale, 0);
				cv.setCenter(p);
			}
		}
	}

	/**
	 * Changes only view positions and sizes; the karten rectangles and hit boxes keep unscaled
	 * widths.
	 */
	public void setScale(float scale) {
		scaledCardSize = new Dimension((int) (cardSize.width * scale), (int) (cardSize.height * scale));
		this.scale = scale;
		updateViewPositions();
	}

}
