package de.nornelin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Glicko2Test {

	/** Glickman's worked example: a win (1) and two losses (0) in one rating period. */
	@Test
	public void glickmanExample() {
		Glicko2 p = new Glicko2(1500, 200, 0.06);
		p.addResult(new Glicko2(1400, 30, 0.06), 1, 1.);
		p.addResult(new Glicko2(1550, 100, 0.06), 0, 1.);
		p.addResult(new Glicko2(1700, 300, 0.06), 0, 1.);
		double[] td = p.updateValues();
		assertEquals(1464.06, p.getTradRating(), 0.01);
		assertEquals(151.52, p.getTradDeviation(), 0.01);
		assertEquals(0.05999, p.getVolatility(), 0.00001);
		assertEquals(1464.06 - 1500, td[0], 0.01);
		assertEquals(151.52 - 200, td[1], 0.01);
	}

	/** Against an equal opponent: win (1) up, draw (2) unchanged, loss (0) down by as much. */
	@Test
	public void scoreCodesMoveTheRatingTheRightWay() {
		double[] r = new double[3];
		int[] code = { 1, 2, 0 };
		for (int i = 0; i < 3; i++) {
			Glicko2 p = new Glicko2(1500, 200, 0.06);
			p.addResult(new Glicko2(1500, 200, 0.06), code[i], 1.);
			p.updateValues();
			r[i] = p.getTradRating();
			assertTrue(p.getTradDeviation() < 200);
		}
		assertTrue(r[0] > 1500);
		assertEquals(1500, r[1], 1e-9);
		assertEquals(1500 - r[0], r[2] - 1500, 1e-9);
	}
}
