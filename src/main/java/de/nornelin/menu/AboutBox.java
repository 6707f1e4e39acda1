/*
 * Shows four logo images in a rectangle given by the owning page and lays them out as one row, one
 * column or a two-by-two grid, whichever lets them be drawn largest. layout() turns useableRect
 * into one cell rectangle per image. draw() fits each image into its cell and keeps its aspect
 * ratio. A touch-down inside a cell opens the web page for that image's index. setUseableRect must
 * come before layout(), and until layout() runs every cell is null, so draw and touch handling
 * skip them.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class AboutBox extends MenuBoxView implements ActionReceiver {
	
	public static final int IMG_SETTINGS = 0;
	public static final int IMG_SOUND = 1;
	public static final int IMG_SOUND_ON = 2;
	public static final int IMG_SOUND_OFF = 3;
	
	String[] imageNames = {"menu_extensions_box_queen.png", "menu_extensions_box_bsw.png", 
			"menu_extensions_box_kb.png", "menu_extensions_box_cc.png" };
    boolean valuesChanged = false;

	/**
	 * Default size, used only if layout() runs before setUseableRect().
	 */
	Rectangle useableRect = new Rectangle(100, 100);
	
	/**
	 * imgs and imgRects run in parallel with imageNames: index i is the same image in all three.
	 */
	Image[] imgs = new Image[imageNames.length];
	Rectangle[] imgRects = new Rectangle[imageNames.length];
	
	public AboutBox() {
		
		for (int i = 0; i < imageNames.length; i++) {
			imgs[i] = MenuMaster.getImageLocal(imageNames[i]);	
		}
		
	}
	
	public void setUseableRect(Rectangle useableRect) {
		this.useableRect = useableRect;
	}
	
	@Override
    public void action(int action) {
	}

	@Override
	public void layout() {
		super.layout();
		
		setFrame(useableRect.x, useableRect.y, useableRect.width, useableRect.height);
        
        // Every cell gets the size of the widest and tallest image, so all cells are the same
        // size.
        float maxImgWidth = 0;
        float maxImgHeight = 0;
		for (int i = 0; i < imgs.length; i++) {
			if (imgs[i].getImgWidth() > maxImgWidth) maxImgWidth = imgs[i].getImgWidth();
			if (imgs[i].getImgHeight() > maxImgHeight) maxImgHeight = imgs[i].getImgHeight();
		}
		
        int typ = -1;
		// Leaves a 20-pixel margin on each side of the usable area.
		float w = useableRect.width-40;
		float h = useableRect.height-40;
		
		// Each candidate's scale is the smaller of its width fit and its height fit, with 30 or 10
		// pixels kept for gaps. A later candidate wins only if it is strictly larger. For example,
		// with w=560, h=360 and largest image 100x80: row gives min(560/430, 360/80)≈1.30, column
		// gives min(5.6, 360/350)≈1.03, grid gives min(560/210, 360/170)≈2.12, so the grid wins.
		float prefScale = 0;
		
        float testScale;
		
		// four images in one row
        testScale = w / ((4*(maxImgWidth))+30);
		testScale = Math.min(testScale, h / maxImgHeight);
		if (testScale > prefScale) {
			prefScale = testScale;
			typ = 0;
		}
        
		// four images in one column
        testScale = w / maxImgWidth;
        testScale = Math.min(testScale, h / ((4 * (maxImgHeight))+30));
		if (testScale > prefScale) {
			prefScale = testScale;
			typ = 1;
		}
		
		// two by two grid
        testScale = w /((2 * (maxImgWidth))+10);
        testScale = Math.min(testScale, h / ((2 * (maxImgHeight))+10));
		if (testScale > prefScale) {
			prefScale = testScale;
			typ = 2;
		}
		// From here on these hold the scaled cell size.
		maxImgWidth *= prefScale;
		maxImgHeight *= prefScale;
		int d;
		if (typ == 0) {
			// The gap d shares the leftover width, less 40, by four; x then centres four cells and
			// three gaps.
			d = (int) ((useableRect.width-(4 * (maxImgWidth)) -40)/4);
			int x = (int) ((useableRect.width -(4 * (maxImgWidth))-(d*3))/2);
			int y = (int) ((useableRect.height -maxImgHeight)/2);
			for (int i = 0; i < 4; i++) {
				imgRects[i] = new Rectangle(x, y, (int)maxImgWidth, (int)maxImgHeight);
				x += d+maxImgWidth;
			}
		} else if (typ == 1) {
			d = (int) ((useableRect.height -(4 * (maxImgHeight))-40)/4);
			int x = (int) ((useableRect.width -maxImgWidth)/2);
			int y = (int) ((useableRect.height -(4 * (maxImgHeight))-(d*3))/2);
			for (int i = 0; i < 4; i++) {
				imgRects[i] = new Rectangle(x, y, (int)maxImgWidth, (int)maxImgHeight);
				y += d+maxImgHeight;
			}
		} else {
			d = (int) ((useableRect.width -(2 * (maxImgWidth))-40)/2);
			int dv = (int) ((useableRect.height -(2 * (maxImgHeight))-40)/2);
			int x = (int) ((useableRect.width -(2 * (maxImgWidth))-(d))/2);
			int y = (int) ((useableRect.height - (2 * (maxImgHeight))-(dv))/2);
			for (int i = 0; i < 4; i++) {
				// i%2 picks the column. Indices 0 and 1 go in the lower row and 2 and 3 in the
				// upper row.
				imgRects[i] = new Rectangle((int) (x+((i%2)*(d+maxImgWidth))), (int) (y+((i > 1 ? 0 : 1)*(dv+maxImgHeight))), (int)maxImgWidth, (int)maxImgHeight);
			}
		}
		
		
	}
	
	@Override
	public void draw(Object g) {
		super.draw(g);
		if (imgRects != null) {
			for (int i = 0; i < imgRects.length; i++) {
				if (imgRects[i] != null) {
					// The image is scaled to fit the cell without distortion, and the offsets
					// below centre it.
					float scale = Math.min(((float) imgRects[i].width) / imgs[i].getImgWidth(),
							((float) imgRects[i].height) / imgs[i].getImgHeight());
					int iw = (int) (imgs[i].getImgWidth() * scale);
					int ih = (int) (imgs[i].getImgHeight() * scale);
					Nativ.drawImage(g, imgs[i], imgRects[i].x + (imgRects[i].width - iw) / 2,
							imgRects[i].y + (imgRects[i].height - ih) / 2, iw, ih);
				}
			}
		}
	}
	
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// 0: touch down
		if (event.lastAction == 0) {
			// Each cell that contains the touch opens the page for its index, in the same order as
			// imageNames.
			for (int i = 0; i < imgRects.length; i++) {
				if (imgRects[i] != null && imgRects[i].contains(event.lastX, event.lastY)) {
					if (i == 0) {
						Nativ.openBrowser("http://www.game-publisher.example/");
					}
					if (i == 1) {
						Nativ.openBrowser("http://www.boardgame-portal.example/");
					}
					if (i == 2) {
						Nativ.openBrowser("http://www.boardgame-portal.example/KB/");
					}
					if (i == 3) {
						Nativ.openBrowser("http://www.music-archive.example/track/25389");
					}
					
				}
			}
		}
	}
	
}
