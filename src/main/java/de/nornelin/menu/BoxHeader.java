/*
 * Draws a header bar from three images: the outer two at their own width and the middle one
 * stretched to fill what is left of the view's width.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class BoxHeader extends JavaView {
	int fontSize=18;
	String font="Helvetica";
	int margin=9;
	int headerHeight=30;
	int fs=fontSize, t=0, h;
	Image[] imgs=new Image[3];
	
	/**
	 * The frame starts as the summed widths and the tallest height, so at first the middle image
	 * is drawn at its natural width.
	 */
	public BoxHeader() {
		super(new Rectangle(0,0,50,50));
		Dimension size=new Dimension();
		for(int i=0;i<3;i++){
			imgs[i]=MenuMaster.getImageLocal("menu_box_header_"+i+".png");
			size.width+=imgs[i].getImgWidth();
			size.height=Math.max(size.height, imgs[i].getImgHeight());
		}
		setFrame(0,0,size.width,size.height);
		h=size.height;
	}
	@Override
	public void draw(Object g) {
		int x=0,w;
		for(int i=0;i<3;i++){
			w=imgs[i].getImgWidth();
			if(i==1){//mitte
				// With outer images 10 wide and a view 100 wide, the middle image is drawn 80 wide
				// starting at x 10.
				w=getWidth()-imgs[0].getImgWidth()-imgs[2].getImgWidth();
				Nativ.drawImage(g, imgs[i], x, 0,w, imgs[i].getImgHeight());
			}else Nativ.drawImage(g, imgs[i], x, 0);
			x+=w;
		}
	}
}
