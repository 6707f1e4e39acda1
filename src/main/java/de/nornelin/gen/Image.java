/*
 * Names an image whose pixel width and height are requested from Nativ by name on each call.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

public class Image {
	public String path;
	public String name;

	public int getImgWidth() {
		return Nativ.getImageWidth(name);
	}

	public int getImgHeight() {
		return Nativ.getImageHeight(name);
	}

}
