/*
 * Plays a horizontal strip image as a frame animation. Each step() call advances one frame,
 * wrapping around, but only while the view is visible and running. draw shifts the strip left so
 * the current width-wide frame sits at the origin.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

public class AnimatedImage extends JavaView {
	
	boolean run;
	
	Image img;
	int step;
	int steps;
	int width;
	int height;
	
	public AnimatedImage(Image img, int width, int height){
		super(new Rectangle(0, 0, width, height));
		setCenter(width/2,height/2);
		this.img=img;
		// The frame count is the strip width divided by the frame width; for example, a 400 px
		// strip with 100 px frames gives 4 steps.
		steps=Nativ.getImageWidth(img.name)/width;
		this.width=width;
		this.height=height;
		run=false;
		start();
	}
	
	public void step(){
		if(visibility&&run){
			step=(step+1)%steps;
			repaint();
		}
	}
	
	public void start(){
		run=true;
	}
	
	public void stop(){
		run=false;
	}
	
	public void setStep(int step){
		// Clamps to 0..steps-1, so setStep(9) on 4 frames shows frame 3.
		this.step=Math.max(0,Math.min(steps-1,step));
	}
	
	public void draw(Object gr){
		Nativ.drawImage(gr,img,-width*step,0);
	}
	
}
