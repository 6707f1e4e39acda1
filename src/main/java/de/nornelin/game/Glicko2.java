package de.nornelin.game;

import java.util.Vector;

/**
 * Glicko-2 rating of one player (Glickman's published procedure). Results are gathered with
 * addResult and applied together by updateValues, as one rating period. Scores are coded as the
 * callers send them: 1 win, 2 draw, 0 loss.
 */
public class Glicko2 {
	static final double SCALE = 173.7178;
	static final double TAU = 0.5;
	static final double EPSILON = 0.000001;

	double mu, phi, sigma;
	// per result: opponent mu, opponent phi, score 0..1, weight
	Vector<double[]> results = new Vector<double[]>();

	public Glicko2(double rating, double deviation, double volatility) {
		mu = (rating - 1500) / SCALE;
		phi = deviation / SCALE;
		sigma = volatility;
	}

	/**
	 * The opponent's values are taken now, so opponents updated earlier in the same round do not
	 * change this result.
	 */
	public void addResult(Glicko2 opp, int score, double weight) {
		double s = score == 1 ? 1 : score == 2 ? 0.5 : 0;
		results.add(new double[] { opp.mu, opp.phi, s, weight });
	}

	static double g(double phi) {
		return 1 / Math.sqrt(1 + 3 * phi * phi / (Math.PI * Math.PI));
	}

	/**
	 * Applies the gathered results and clears them.
	 * 
	 * @return {rating change, deviation change} in the traditional scale
	 */
	public double[] updateValues() {
		double oldRating = getTradRating(), oldDev = getTradDeviation();
		if (results.isEmpty()) {
			phi = Math.sqrt(phi * phi + sigma * sigma);
		} else {
			double vInv = 0, sum = 0;
			for (double[] r : results) {
				double g = g(r[1]);
				double e = 1 / (1 + Math.exp(-g * (mu - r[0])));
				vInv += r[3] * g * g * e * (1 - e);
				sum += r[3] * g * (r[2] - e);
			}
			double v = 1 / vInv;
			double delta = v * sum;
			// new volatility by the Illinois algorithm
			double a = Math.log(sigma * sigma);
			double A = a, B;
			if (delta * delta > phi * phi + v) {
				B = Math.log(delta * delta - phi * phi - v);
			} else {
				int k = 1;
				while (f(a - k * TAU, a, delta, v) < 0)
					k++;
				B = a - k * TAU;
			}
			double fA = f(A, a, delta, v), fB = f(B, a, delta, v);
			while (Math.abs(B - A) > EPSILON) {
				double C = A + (A - B) * fA / (fB - fA);
				double fC = f(C, a, delta, v);
				if (fC * fB <= 0) {
					A = B;
					fA = fB;
				} else {
					fA = fA / 2;
				}
				B = C;
				fB = fC;
			}
			sigma = Math.exp(A / 2);
			double phiStar = Math.sqrt(phi * phi + sigma * sigma);
			phi = 1 / Math.sqrt(1 / (phiStar * phiStar) + 1 / v);
			mu = mu + phi * phi * sum;
			results.clear();
		}
		return new double[] { getTradRating() - oldRating, getTradDeviation() - oldDev };
	}

	double f(double x, double a, double delta, double v) {
		double ex = Math.exp(x);
		double d = phi * phi + v + ex;
		return ex * (delta * delta - phi * phi - v - ex) / (2 * d * d) - (x - a) / (TAU * TAU);
	}

	public double getTradRating() {
		return mu * SCALE + 1500;
	}

	public double getTradDeviation() {
		return phi * SCALE;
	}

	public double getVolatility() {
		return sigma;
	}
}
