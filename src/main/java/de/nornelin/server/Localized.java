package de.nornelin.server;

/**
 * A text already filled in by Pkg.f.
 */
public class Localized {
	String text;

	public Localized(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
