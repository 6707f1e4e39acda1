/*
 * A settings row with a slider: a 200-pixel bar starting 100 pixels after switchOffset, a
 * draggable knob, optional end images and tick marks for intermediate steps. Dragging moves the
 * knob freely, and release snaps it to one of steps evenly spaced values in 0..1. Changes and tip
 * requests go to the SettingHandler.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

class Setting extends JavaView{
	ProgressBar pb=new ProgressBar();
	float value=1;
	/**
	 * Number of snap positions including both ends; 2 allows only 0 and 1.
	 */
	int steps=2;
	float dragValue=1;
	boolean dragging=false;
	boolean landscape=true;
	Image button,leftImg,rightImg,switchOverlay;
	JvPoint switchOffset;
	JvPoint butOffset;
	SettingHandler settingHandler;
	OverlayImageView switchButton;
	String tipText="";
	
	public Setting(SettingHandler settingHandler,Image button,Image leftImg,Image rightImg) {
		super(new Rectangle(660,45));
		this.settingHandler=settingHandler;
		this.button=button;
		this.leftImg=leftImg;
		this.rightImg=rightImg;
		switchOffset=new JvPoint(250,0);
		butOffset=new JvPoint(0,0);
		switchButton=new OverlayImageView("switch.png", null);
		switchButton.ignoreEvent=true;
		switchButton.setCenter(550,22);
		addView(switchButton);
	}
	
	public void setLandscape(boolean landscape){
		// The center is kept across the frame change, so the row stays in place while its shape
		// switches.
		if (this.landscape !=landscape){
			this.landscape=landscape;
			JvPoint c=getCenter();
			if (landscape){
				setFrame(0, 0, 660, 45);
				switchOffset.setLocation(250, 0);
				butOffset=new JvPoint(0,3);
			}
			else{
				setFrame(0, 0, 390, 90);
				switchOffset.setLocation(0, 45);
				butOffset=new JvPoint(90,3);
			}
			setCenter(c);
			// Knob x is the bar start plus 200*value; in landscape value 1 gives 550, matching the
			// constructor's position.
			switchButton.setCenter((int)(switchOffset.x+100+(200*value)), switchOffset.y+22);
			repaint();
		}
	}
	
	public Dimension getLandscapeSize(){
		return new Dimension(660, 45);
	}

	public Dimension getPoertraitSize(){
		return new Dimension(390, 90);
	}
	
	@Override
	public void draw(Object g) {
		super.draw(g);
		if (button!=null){
			Nativ.drawImage(g, button, butOffset.x, butOffset.y);
		}
		if (leftImg!=null){
			Nativ.drawImage(g, leftImg, switchOffset.x, switchOffset.y);
		}
		pb.draw(g, switchOffset.x+100, switchOffset.y+13, 200, dragging?dragValue:value);
		if (steps>2){
			Nativ.setColor(g, 0x60);
			// Ticks mark interior steps only: with steps 3, d is 100 and one tick sits at the
			// bar's middle.
			float d=200f/(steps-1);
			for (int i=1;i<steps-1;i++){
				Nativ.fillRect(g, (int)(switchOffset.x+100+i*d), switchOffset.y+9, 2, 25);
			}
		}
		if (rightImg!=null){
			Nativ.drawImage(g, rightImg, switchOffset.x+330, switchOffset.y);
		}
	}
	
	public void setValue(float value){
		if (value>1)
			value=1;
		if (value<0)
			value=0;
		// The handler is told only when the clamped value actually differs.
		if (this.value!=value){
			this.value=value;
			switchButton.setCenter((int)(switchOffset.x+100+(200*value)), switchOffset.y+22);
			settingHandler.setValuesChanged(true, this);
			repaint();
		}
	}
	
	public float getValue(){
		return value;
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		super.motionEvent(event);
		if (event.lastAction==0){
			if (switchButton.getFrame().contains(event.lastX, event.lastY)){
				dragging=true;
				dragValue=value;
			}
			else{
				settingHandler.setTipText(this);
			}
		}
		else if (event.lastAction==2){
			if (dragging){
				// Clamps the finger to the bar and maps it to 0..1; in landscape the bar spans x
				// 350 to 550, so x 450 gives 0.5.
				dragValue=((event.lastX<switchOffset.x+100?switchOffset.x+100:
					(event.lastX>switchOffset.x+300?switchOffset.x+300:event.lastX))-(switchOffset.x+100))/(float)200;
				switchButton.setCenter((int)(switchOffset.x+100+(dragValue*200)), switchOffset.y+22);
				repaint();
			}
		}
		else if (event.lastAction==1){
			if (dragging){
				dragging=false;
				// snap to the nearest step
				float delta=(float)1/(steps-1);
				// Shifting down by half a step before counting up rounds to the nearest step: with
				// steps 2, 0.6 becomes 0.1 and ends on step 1, while 0.4 becomes -0.1 and stays at
				// 0.
				dragValue-=delta/2;
				int step=0;
				while (step*delta<dragValue)
					step++;
				// When the snapped value equals the current one, setValue changes nothing, so the
				// knob is moved back from its drag position here.
				if (step*delta==value){
					switchButton.setCenter((int)(switchOffset.x+100+(value*200)), switchOffset.y+22);
					repaint();
				}
				setValue(step*delta);
			}
			settingHandler.setTipText(null);
		}
		else if (event.lastAction==3){
			dragging=false;
			settingHandler.setTipText(null);
		}
	}
	
	class OverlayImageView extends ImageView {
		Image overlay;

		public OverlayImageView(String imageName,String overlayImageName) {
			super(imageName);
			if (overlayImageName!=null)
				overlay = MenuMaster.getImageLocal(overlayImageName);
		}
		
		public void setOverlayImage(String overlay){
			this.overlay=MenuMaster.getImageLocal(overlay);
			repaint();
		}
		
		@Override
		public void draw(Object g) {
			super.draw(g);
		    if (overlay!=null){
		    	// Fits the overlay within the view less a 10-pixel margin, keeping its aspect: a
		    	// 100x50 overlay in a 60x60 view scales by 0.5 to 50x25, drawn at (5,17).
		    	float scale=Math.min((float)(getWidth()-10) / overlay.getImgWidth(), (float)(getHeight()-10) / overlay.getImgHeight());
			    int w=(int)(overlay.getImgWidth()*scale);
			    int h=(int)(overlay.getImgHeight()*scale);
	    		Nativ.drawImage(g, overlay, (getWidth()-w)/2, (getHeight()-h)/2,w,h);
		    }
        }
	}
	
	/**
	 * A press outside the knob passes the row to setTipText, and release or action 3 passes null.
	 */
	static interface SettingHandler{
		public void setValuesChanged(boolean changed, Setting setting);
		public void setTipText(Setting setting);
	}
}
