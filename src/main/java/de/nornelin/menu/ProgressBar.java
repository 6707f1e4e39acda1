/*
 * Draws a 17-pixel-high bar from a left cap, a stretched middle and a right cap, first empty and
 * then filled, clipped to the progress fraction; the six images load once and are shared by all
 * instances.
 */
package de.nornelin.menu;

import de.nornelin.gen.Image;
import de.nornelin.nativ.Nativ;

public class ProgressBar{
	
	static Image[] images=null;
	
	public ProgressBar() {
		if (images==null){
			images=new Image[6];
			String pictures[]={"prog_w_l.png","prog_w_m.png","prog_w_r.png","prog_b_l.png","prog_b_m.png","prog_b_r.png"};
			for (int i=0;i<6;i++){
				String path="pics/"+pictures[i];
				Nativ.loadImage(path);
				Image image=new de.nornelin.gen.Image();
				image.name=path;
				image.path=path;
				images[i]=image;
			}
		}
	}
	
	public void draw(Object g,int x,int y,int w,float progress){
		Nativ.drawImage(g, images[0], x, y);
		Nativ.drawImage(g, images[1], x+8, y, w-16, 17);
		Nativ.drawImage(g, images[2], x+w-8, y);
		if (progress>0){
			// Progress above 1 clamps to full width; with w 200 and progress 0.5 the filled part
			// is clipped to 100 pixels.
			Nativ.setClip(g, x, y, (int)(w*(progress>1?1:progress)), 17);
			Nativ.drawImage(g, images[3], x, y);
			Nativ.drawImage(g, images[4], x+8, y, w-16, 17);
			Nativ.drawImage(g, images[5], x+w-8, y);
			Nativ.clearClip(g);
		}
	}

}
