/*
 * Shows one image, loaded through MenuMaster, at its natural pixel size. The frame, width and
 * height all come from the image measured at construction.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

public class ImageView extends JavaView {

	Dimension size=new Dimension();

	public Image img;
	
	public ImageView(String imageName) {
		super(new Rectangle(0, 0, 50, 50));
		this.img=MenuMaster.getImageLocal(imageName);
		// Measured once here, so getWidth and getHeight report this stored size and do not query
		// Nativ again.
		size.setSize(img.getImgWidth(), img.getImgHeight());
		setFrame(0, 0, size.width, size.height);
	}
	
	public void draw(Object g) {
		Nativ.drawImage(g, img, 0, 0);
	}
	
	public Dimension getSize(){
		return new Dimension(size);
	}
	public int getWidth(){
		return size.width;
	}
	public int getHeight(){
		return size.height;
	}
}
