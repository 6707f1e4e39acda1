/*
 * Draws a 220 by 220 player tile with the avatar picture, or one of four background pictures when
 * there is none, cropped to the inner square. An optional edit icon, a name bar and the frame go
 * on top. The images shared by all tiles are loaded once, by the first constructor, into static
 * fields. setUser and setAvatarImage pick the picture and work out where it sits, draw uses that
 * rectangle, and a touch reports actionId to the ActionReceiver set beforehand.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class AvatarView extends JavaView {
	
	public static final int BG_NONE=-1;
	public static final int BG_DEL=0;
	public static final int BG_HUMAN=1;
	public static final int BG_ROBO=2;
	public static final int BG_HUMAN_ROBO=3;
	

	/**
	 * Static, so the shared images are loaded only by the first AvatarView built.
	 */
	static boolean imageInitDone=false;
	static Image borderImage,defaultAvatarImage,editImage,nameBgImage;
	static Image[] bgImages;
	static Rectangle bgRect=new Rectangle();

	int actionId;
	AlhambraMUser user;
	Image avatarImage;
	int bgImg=BG_NONE;
	boolean editable=false;
	String name="",paintName="";
	ActionReceiver receiver;
	int fontSizeName;
	Rectangle avatarRect=new Rectangle();
	
    
	public AvatarView(String avatarImageName) {
		super(new Rectangle(0,0,220,220));
		if(!imageInitDone) initPics();
		setAvatarImage(avatarImageName);
	}
	public void initPics(){
		imageInitDone=true;
		borderImage=MenuMaster.getImageLocal("menu_player_border.png");
		defaultAvatarImage=MenuMaster.getImageLocal("av1.png");
		editImage=MenuMaster.getImageLocal("menu_player_edit.png");
		nameBgImage=MenuMaster.getImageLocal("menu_player_name_bg.png");

		bgImages=new Image[]{	
				MenuMaster.getImageLocal("menu_player_del_bg.png"),
				MenuMaster.getImageLocal("menu_player_human_bg.png"),
				MenuMaster.getImageLocal("menu_player_robo_bg.png"),
				MenuMaster.getImageLocal("menu_player_robo_human_bg.png")};
		// The background rectangle is sized from the first background image and used for all four.
		// The short side is fitted to 170 and the long side is centred and overflows, to be cut
		// off by the clip in draw.
		if(bgImages[0].getImgWidth()>bgImages[0].getImgHeight()){//wide
			float scale=(float)bgImages[0].getImgWidth()/bgImages[0].getImgHeight();
			bgRect.setBounds(25-(int)(170*scale-170)/2, 25, (int)(170*scale), 170);
		}else{ //high
			float scale=(float)bgImages[0].getImgHeight()/bgImages[0].getImgWidth();
			bgRect.setBounds(25, 25-(int)((170*scale-170)/2), 170, (int)(170*scale));
		}

	}
	
	public void setUser(AlhambraMUser user){
		this.user=user;
		if(user==null) setAvatarImage(null);
		else setAvatarImage(user.avatarImage);
	}
	
	public AlhambraMUser getUser(){
		return user;
	}
	
	/**
	 * A null name leaves no picture, so draw falls back to the background; an empty name, or one
	 * whose load gives null, uses the default avatar.
	 */
	public void setAvatarImage(String avatarImageName){
		avatarImage=null;
		if(avatarImageName!=null && avatarImageName.length()>0) 
			avatarImage=MenuMaster.getImageLocal(avatarImageName);
		if(avatarImage==null && avatarImageName!=null) avatarImage=defaultAvatarImage;
		if(avatarImage!=null){
			// For a 340 by 170 image, scale is 2, the width becomes 340 and x becomes 25 minus 85,
			// so -60, which keeps the picture centred on the 170 square starting at 25.
			if(avatarImage.getImgWidth()>avatarImage.getImgHeight()){//wide
				float scale=(float)avatarImage.getImgWidth()/avatarImage.getImgHeight();
				avatarRect.setBounds(25-(int)(170*scale-170)/2, 25, (int)(170*scale), 170);
			}else{ //high
				float scale=(float)avatarImage.getImgHeight()/avatarImage.getImgWidth();
				avatarRect.setBounds(25, 25-(int)((170*scale-170)/2), 170, (int)(170*scale));
			}
		}
		repaint();
	}
	
	public void setBackgroundImage(int img){
		// Only -1 to 3 are accepted, and an unchanged value skips the repaint.
		if(img>=BG_NONE && img<4 && bgImg!=img){
			bgImg=img;
			repaint();
		}
	}
	
	@Override
	public void draw(Object g) {
		if(avatarImage!=null){
			// The clip limits drawing to the 172 square around the 170 content area, cropping the
			// overflowing side of the scaled picture.
			Nativ.setClip(g, 24,24, 172, 172);
			Nativ.drawImage(g,avatarImage,avatarRect.x, avatarRect.y,avatarRect.width, avatarRect.height);
			Nativ.clearClip(g);
			if(isEditable()) Nativ.drawImage(g,editImage,190-editImage.getImgWidth(), 220-editImage.getImgHeight());
		}else if(bgImg>BG_NONE){ //draw background
			Nativ.setClip(g, 24,24, 172, 172);
			Nativ.drawImage(g, bgImages[bgImg], bgRect.x, bgRect.y, bgRect.width, bgRect.height);
			Nativ.clearClip(g);
		}
		if(user!=null && user.name.length()>0){//draw name bg bar
			// The screen name is measured again only when the user's name has changed or nothing
			// is cached yet, since measuring it may loop.
			if(!name.equals(user.name) || (user.name!=null && !user.name.isEmpty() && (paintName==null || paintName.isEmpty()))){
				name=user.name;
				paintName=user.getScreenName();
				//draw Name
				fontSizeName=20;
				int width,len=name.length();
				width=Nativ.getStringWidth("Helvetica",fontSizeName,paintName);
				// While the text is wider than 170, one more character is dropped and "..."
				// appended, stopping at one character even if it is still too wide.
				while(width>170){
					if(fontSizeName>20) fontSizeName--;
					else{
						paintName=user.getScreenName().substring(0, --len)+"...";
						if(len==1) break;
					}
					width=Nativ.getStringWidth("Helvetica", fontSizeName,paintName);
				}
			}
		}else paintName=null;
		if(paintName!=null){
			Nativ.setColor(g, 0);
			Nativ.drawImage(g,nameBgImage,25,25);
			Nativ.drawString(g, "Helvetica",fontSizeName,paintName,25,25,170,35);
		}
		// The frame is drawn last so it overlays the picture and the name bar.
		Nativ.drawImage(g,borderImage,0,0);
	}
	
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		if(event.lastAction==0 && receiver!=null){
			// a touch on the edit icon sets the 0x400 flag on the action id
			if(isEditable() && event.lastX>=190-editImage.getImgWidth() && event.lastY>=220-editImage.getImgHeight()) receiver.action(actionId|0x400);
			else receiver.action(actionId);
		}

	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	public boolean isEditable() {
		return editable;
	}
	
	public void setActionReceiver(ActionReceiver receiver) {
		this.receiver = receiver;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
}
