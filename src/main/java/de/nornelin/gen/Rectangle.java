package de.nornelin.gen;

import java.io.Serializable;

/**
 * Integer rectangle with the java.awt.Rectangle meaning: the right and bottom edges are exclusive.
 */
public class Rectangle implements Serializable {
	private static final long serialVersionUID = 1L;
	public int x, y, width, height;

	public Rectangle() {
	}

	public Rectangle(int width, int height) {
		this(0, 0, width, height);
	}

	public Rectangle(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public Rectangle(Rectangle r) {
		this(r.x, r.y, r.width, r.height);
	}

	public Rectangle(Dimension d) {
		this(0, 0, d.width, d.height);
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Example: x 10 with width 5 contains 10 to 14, not 15.
	 */
	public boolean contains(int px, int py) {
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
