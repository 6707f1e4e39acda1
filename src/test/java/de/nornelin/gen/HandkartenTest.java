package de.nornelin.gen;

import static org.junit.Assert.assertEquals;

import de.nornelin.nativ.Nativ;
import de.nornelin.nativ.android.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The fanned hand lays out the card views it was last given.
 */
@RunWith(RobolectricTestRunner.class)
public class HandkartenTest {

	private BaseActivity altActivity;

	@Before
	public void setUp() {
		altActivity = Nativ.activity;
		Nativ.activity = Robolectric.buildActivity(BaseActivity.class).get();
	}

	@After
	public void tearDown() {
		Nativ.activity = altActivity;
	}

	private static List<JavaView> karten(int n) {
		List<JavaView> res = new ArrayList<JavaView>();
		for (int i = 0; i < n; i++) res.add(new JavaView(new Rectangle(0, 0, 100, 150)));
		return res;
	}

	@Test
	public void newCardListIsLaidOut() {
		Handkarten hk = new Handkarten(karten(3));
		hk.setPos(500, 600);
		// the hand grows to five new views: each is moved to its place in the row
		List<JavaView> neu = karten(5);
		hk.setKarten(neu);
		for (int i = 0; i < 5; i++) {
			JvPoint p = hk.getViewPosition(i);
			assertEquals(p.x, neu.get(i).center.x);
			assertEquals(p.y, neu.get(i).center.y);
		}
	}
}
