/*
 * Mutable integer point whose equality and hash depend only on x and y; the double setter rounds
 * to the nearest integer.
 */
package de.nornelin.gen;

import java.io.Serializable;

/**
 * Integer point; equal when both coordinates are equal.
 */
public class JvPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	public int x, y;

	public JvPoint() {
	}

	public JvPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setLocation(JvPoint p) {
		setLocation(p.x, p.y);
	}

	/**
	 * Rounds half up: 2.5 gives 3, -2.5 gives -2.
	 */
	public void setLocation(double x, double y) {
		setLocation((int) Math.floor(x + 0.5), (int) Math.floor(y + 0.5));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JvPoint && ((JvPoint) o).x == x && ((JvPoint) o).y == y;
	}

	@Override
	public int hashCode() {
		// Example: (1, 2) hashes to 33, as does (0, 33); x and y are public, so a point changed
		// while in a hash set may no longer be found.
		return 31 * x + y;
	}

	@Override
	public String toString() {
		return "JvPoint[x=" + x + ",y=" + y + "]";
	}
}
