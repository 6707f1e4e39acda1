/*
 * A serializable width and height pair; no value is checked, so negative sizes are kept as given.
 */
package de.nornelin.gen;

import java.io.Serializable;

public class Dimension implements Serializable {
	private static final long serialVersionUID = 1L;
	public int width, height;

	public Dimension() {
	}

	public Dimension(int width, int height) {
		setSize(width, height);
	}

	/**
	 * Copies both values, so later changes to d do not reach this one.
	 */
	public Dimension(Dimension d) {
		this(d.width, d.height);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
