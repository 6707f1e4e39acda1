/*
 * Draws a bordered box from nine images in the order top-left, top, top-right, right,
 * bottom-right, bottom, bottom-left, left, center, either stretching the edges and center or
 * tiling them. The setImages methods check the set and fill a missing edge with its opposite edge
 * before storing it. draw repeats that check, measures the border thickness from the images, and
 * paints the center first, then the corners and edges over it. The static draw overloads paint the
 * same layout into any given rectangle.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

public class NinePartView extends JavaView{

	/**
	 * Index of the image that stands in for a missing one: top and bottom swap (1 and 5), right
	 * and left swap (3 and 7), and -1 marks corners, which are required. Index 8, the center, is
	 * not checked.
	 */
	private static final int[] REPLACEMENTS = new int[] { -1, 5, -1, 7, -1, 1, -1, 3 };
	protected Image images[] = new Image[9];
	protected boolean stretchMode = true;
	/**
	 * Used only in tiling mode: how far repeated tiles overlap each other and spill past the inner
	 * area.
	 */
	int overlap = 0;
	/**
	 * Extra pixels by which the center reaches under the top, right, bottom and left borders.
	 */
	int ct = 0, cr = 0, cb = 0, cl=0;

	public NinePartView(Image tl, Image t, Image tr, Image r, Image br, Image b, Image bl, Image l,
			Image center) {
		super(new Rectangle());
		setImages(tl, t, tr, r, br, b, bl, l, center);
	}

	public NinePartView(String tl, String t, String tr, String r, String br, String b, String bl,
			String l, String center) {
		super(new Rectangle());
		setImages(tl, t, tr, r, br, b, bl, l, center);
	}

	public NinePartView(Image[] images) {
		super(new Rectangle());
		setImages(images);
	}

	public NinePartView(String[] images) {
		super(new Rectangle());
		setImages(images);
	}

	public void setImages(String tl, String t, String tr, String r, String br, String b, String bl,
			String l, String center) {
		setImages(new String[] { tl, t, tr, r, br, b, bl, l, center });
	}

	public void setImages(String[] names) {
		if (names.length != 9) {
			throw new IllegalArgumentException(
					"Es muessen 9 Namen uebergeben werden. center, t oder b und l oder r duerfen null sein.");
		}
		for (int i = 0; i < 8; i++) {
			// Names are all checked before any image is loaded, so a rejected set loads nothing.
			// Null names stay null here and are filled from their opposite by setImages(Image[]).
			if (names[i] == null && (REPLACEMENTS[i] < 0 || names[REPLACEMENTS[i]] == null)) {
				throw new NullPointerException("Name " + i + " ist null.");
			}
		}
		Image[] images = new Image[9];
		for (int i = 0; i < 9; i++) {
			if (names[i] != null) {
				images[i] = MenuMaster.getImageLocal(names[i]);
			}
		}
		setImages(images);
	}

	public void setImages(Image tl, Image t, Image tr, Image r, Image br, Image b, Image bl,
			Image l, Image center) {
		setImages(new Image[] { tl, t, tr, r, br, b, bl, l, center });
	}

	public void setImages(Image[] images) {
		if (images.length != 9) {
			throw new IllegalArgumentException(
					"Es muessen 9 Bilder uebergeben werden. center, t oder b und l oder r duerfen null sein.");
		}
		for (int i = 0; i < 8; i++) {
			if (images[i] == null && (REPLACEMENTS[i] < 0 || images[REPLACEMENTS[i]] == null)) {
				throw new NullPointerException("Bild " + i + " ist null.");
			}
			// Fills the gap in the caller's own array, which then becomes the stored array.
			if (images[i] == null) {
				images[i] = images[REPLACEMENTS[i]];
			}
		}
		this.images = images;
	}
	public void setStretchMode(boolean stretchMode) {
		this.stretchMode = stretchMode;
	}
	public boolean isStretchMode() {
		return stretchMode;
	}
	public void setOverlap(int overlap) {
		this.overlap = overlap;
	}
	public int getOverlap() {
		return overlap;
	}
	public void setCenterOverlap(int ct, int cr, int cb, int cl) {
		this.ct = ct;
		this.cr = cr;
		this.cb = cb;
		this.cl = cl;
	}
	public int getCenterOverlapTop() {
		return ct;
	}
	public int getCenterOverlapRight() {
		return cr;
	}
	public int getCenterOverlapBottom() {
		return cb;
	}
	public int getCenterOverlapLeft() {
		return cl;
	}
	
	@Override
	public void draw(Object g) {
		// Draws at the origin of the view's own coordinates using its current frame size.
		draw(g, images, stretchMode, 0, 0, getWidth(), getHeight(), overlap, ct, cr, cb, cl);
	}
	
	public static void draw(Object g, Image[] images, int x, int y, int w, int h, int overlap) {
		draw(g, images, false, x, y, w, h, overlap, 0, 0, 0, 0);
	}
	public static void draw(Object g, Image[] images, int x, int y, int w, int h, int ct, int cr, int cb, int cl){
		draw(g, images, true, x, y, w, h, 0, ct, cr, cb, cl);
	}

	/**
	 * @param overlap gibt den Ueberlapp der wiederholten images in den Seiten an
	 */
	protected static void draw(Object g, Image[] images, boolean stretchMode, int x, int y,
			int w, int h, int overlap, int ct, int cr, int cb, int cl) {
		if (images.length != 9) {
			throw new IllegalArgumentException(
					"Es muessen 9 Bilder uebergeben werden. center darf null sein.");
		}
		for (int i = 0; i < 8; i++) {
			if (images[i] == null && (REPLACEMENTS[i] < 0 || images[REPLACEMENTS[i]] == null)) {
				throw new NullPointerException("Bild " + i + " ist null.");
			}
			if (images[i] == null) {
				images[i] = images[REPLACEMENTS[i]];
			}
		}
		int dims[][] = new int[9][2];
		for (int i = 0; i < 9; i++) {
			if (images[i] != null) {
				dims[i][0] = images[i].getImgWidth();
				dims[i][1] = images[i].getImgHeight();
			}
		}
		Rectangle innerRect = new Rectangle();
		// Each border is as thick as the largest image along it. Example: w 100, h 60, left 10,
		// right 12, top 8, bottom 6 give an inner rectangle at (x + 10, y + 8) of 78 x 46.
		int dl = Math.max(dims[0][0], Math.max(dims[6][0], dims[7][0]));
		int dt = Math.max(dims[0][1], Math.max(dims[1][1], dims[2][1]));

		int dr = Math.max(dims[2][0], Math.max(dims[3][0], dims[4][0]));
		int db = Math.max(dims[4][1], Math.max(dims[5][1], dims[6][1]));

		innerRect.x = x + dl;
		innerRect.y = y + dt;
		innerRect.width = w - dl - dr;
		innerRect.height = h - dt - db;

		if (images[8] != null) {
			if (stretchMode) {
				// The center is stretched over the inner rectangle, enlarged by the four center
				// overlaps.
				Nativ.drawImage(g, images[8], innerRect.x - cl, innerRect.y - ct, innerRect.width + cl + cr,
						innerRect.height + ct + cb);
			} else {
				Nativ.create(g,0,0, w - dr + cr + overlap, h - db + cb + overlap);
				int cw = dims[8][0];
				int ch = dims[8][1];
				// Tiles step by image size minus overlap, for example 20 - 2 = 18, so overlap must
				// be smaller than each tile's width and height for the step to be positive.
				for (int cx = innerRect.x - cl - overlap; cx < innerRect.x + innerRect.width + overlap
						* 2 + cl + cr; cx += (cw - overlap)) {
					for (int cy = innerRect.y - ct - overlap; cy < innerRect.y + innerRect.height
							+ overlap * 2 + ct + cb; cy += (ch - overlap)) {
						Nativ.drawImage(g, images[8], cx, cy);
					}
				}
				Nativ.release(g, 0, 0);
			}
		}
		// Corners keep their natural size and sit just outside the inner rectangle's corners.
		Nativ.drawImage(g, images[0], innerRect.x - dims[0][0], innerRect.y - dims[0][1]);
		Nativ.drawImage(g, images[2], innerRect.x + innerRect.width, innerRect.y - dims[2][1]);
		Nativ.drawImage(g, images[4], innerRect.x + innerRect.width, innerRect.y + innerRect.height);
		Nativ.drawImage(g, images[6], innerRect.x - dims[6][0], innerRect.y + innerRect.height);

		if (stretchMode) {
			Nativ.drawImage(g, images[1], innerRect.x, innerRect.y - dims[1][1], innerRect.width,
					dims[1][1]);
			Nativ.drawImage(g, images[3], innerRect.x + innerRect.width, innerRect.y, dims[3][0],
					innerRect.height);
			Nativ.drawImage(g, images[5], innerRect.x, innerRect.y + innerRect.height,
					innerRect.width, dims[5][1]);
			Nativ.drawImage(g, images[7], innerRect.x - dims[7][0], innerRect.y, dims[7][0],
					innerRect.height);
		} else {

			Nativ.create(g, x, y, w - dr + overlap, h);
			// Top and bottom edges are tiled across the inner width between Nativ.create and
			// Nativ.release, with a region that ends overlap pixels past the start of the right
			// border.
			for (int bx = innerRect.x - overlap; bx < innerRect.x + innerRect.width + overlap * 2; bx += (dims[1][0] - overlap)) 
			 {
				Nativ.drawImage(g, images[1],bx, innerRect.y - dims[1][1]);
			}
			for (int bx = innerRect.x - overlap; bx < innerRect.x + innerRect.width + overlap * 2; bx += (dims[5][0] - overlap)) 
			{
				Nativ.drawImage(g,images[5],bx, innerRect.y + innerRect.height);
			}
			Nativ.release(g,x,y);

			Nativ.create(g, x, y, w, h - db + overlap);
			for (int by = innerRect.y - overlap; by < innerRect.y + innerRect.height + overlap * 2; by += (dims[3][1] - overlap)) {
				Nativ.drawImage(g, images[3], innerRect.x + innerRect.width, by);
			}
			for (int by = innerRect.y - overlap; by < innerRect.y + innerRect.height + overlap * 2; by += (dims[7][1] - overlap)) {
				Nativ.drawImage(g, images[7], innerRect.x - dims[7][0], by);
			}
			Nativ.release(g,x,y);	
		}

	}
}
