package de.nornelin.gen;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import de.nornelin.nativ.Nativ;
import de.nornelin.nativ.android.AndroidImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A box drawn from nine images keeps each edge between its corners.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NinePartViewTest {

	private static final String[] NAMEN = {"np_tl", "np_t", "np_tr", "np_r", "np_br", "np_b", "np_bl", "np_l"};

	@After
	public void tearDown() {
		for (String n : NAMEN) Nativ.imgs.remove(n);
	}

	private static Image bild(String name, int w, int h, int farbe) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(farbe);
		AndroidImage ai = new AndroidImage(name, bm);
		Nativ.imgs.put(name, ai);
		return ai;
	}

	@Test
	public void tiledSidesStopAtTheBottomBorder() {
		// top border 10 high, bottom border 30 high, side tiles 10 x 25 in red
		Image[] bilder = {
				bild("np_tl", 10, 10, Color.BLACK), bild("np_t", 10, 10, Color.BLACK), bild("np_tr", 10, 10, Color.BLACK),
				bild("np_r", 10, 25, Color.RED), bild("np_br", 10, 30, Color.BLUE), bild("np_b", 10, 30, Color.BLUE),
				bild("np_bl", 10, 30, Color.BLUE), bild("np_l", 10, 25, Color.RED), null};
		Bitmap bm = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		NinePartView.draw(new Canvas(bm), bilder, 0, 0, 100, 100, 0);
		// the side tiles fill the height between the borders
		assertEquals(Color.RED, bm.getPixel(5, 65));
		assertEquals(Color.RED, bm.getPixel(95, 65));
		// and leave the bottom corners (from y 70) alone
		assertEquals(Color.BLUE, bm.getPixel(5, 75));
		assertEquals(Color.BLUE, bm.getPixel(95, 85));
	}
}
