/*
 * Draws a full-screen layered background with a centred logo and, once a download state is
 * reported, adds a progress bar and status text under the logo. The constructor asks the native
 * layer to load each picture and adds a hidden button. layout() fits the view to the screen and
 * places the button, while draw() recomputes every image position from the screen size on each
 * frame. updateProgress and downloadStateChanged only store values and request a repaint, and draw
 * reads those values back, so the download display appears only after the state moves above -1.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.ISplashScreen;
import de.nornelin.nativ.Nativ;

public class SplashScreen extends JavaView implements ISplashScreen{
	/**
	 * draw and layout use fixed indices into this array: 0 is the background, 1 the top piece, 2
	 * and 3 the left and right pillars, 4 the logo, 5 the wall, 6 the hammer, 7 the purse, and 8
	 * and 9 the pieces hung under the top at the left and right.
	 */
	String[] imageNames={
		"menu_bg_bg.jpg",
		"s0_menu_bg_tor_top.png",
		"menu_bg_tor_left.png",
		"menu_bg_tor_right.png",
		"logo.png",
		"menu_bg_mauer.png",
		"menu_bg_hammer.png",
		"menu_bg_geldbeutel.png",
		"s1_menu_bg_tor_top.png",
		"s2_menu_bg_tor_top.png",
	};
	Rectangle useableRect=new Rectangle();
	float useableRectScale=1.0f;
	Rectangle progressRect=new Rectangle();
	/**
	 * The fraction handed to the progress bar, set by updateProgress as progress/total, so a zero
	 * total yields infinity or NaN rather than an exception.
	 */
	public float progress = -0.5f;
	int speed=0;
	long timeRemaining=0;
	long total=0;
	long overallPprogress=0;

	/**
	 * A value of -1 means the text size is recomputed on the next draw; layout resets it so a new
	 * screen width gets a new fit.
	 */
	int fontSize=-1;
	/**
	 * While this stays -1, draw shows only the centred logo; state 4 shows byte counts and speed,
	 * and any other state shows currentDownloadMessage.
	 */
	int currentDownloadState=-1;
	String currentDownloadMessage="";
	Image[] bgImages;
	
	public SplashScreen()
	{
		super(new Rectangle(0, 0, 1024, 768));
		bgImages=new Image[imageNames.length];	
		int i;
		for(i=0;i<imageNames.length;i++)
		{
			String file="pics/"+imageNames[i];
			// The native loader receives the path, and the Image built below carries the same
			// string as its name and path.
			Nativ.loadImage(file);
			Image img=new Image();
			img.name=file;
			img.path=file;
			bgImages[i]=img;
		}		
		pb=new ProgressBar();
		button=new Button();
		// The button stays hidden until setButtonText receives non-null text.
		button.setVisibleState(false);		
		addView(button);
	}
	ProgressBar pb;
	Button button;
	
	class Button extends ImageButton
	{
		String txt;
		/**
		 * setText resets this to 44, and draw lowers it one step at a time until the Helvetica
		 * width is at most 340, so the shrunken size persists until the text changes.
		 */
		int fs=44;
		public Button(){
			super("but_neutral.png",-1,null);
		}
		public void setText(String txt)
		{
			this.txt=txt;
			fs=44;
			repaint();
		}
		public void draw(Object g)
		{
			super.draw(g);
			if(txt!=null)
			{
				while (Nativ.getStringWidth("Helvetica", fs, txt)>340)
					fs--;
				Nativ.setColor(g,0);
				// The baseline drops as the font shrinks, using integer division: fs 38 gives
				// 16+6/6=17.
				Nativ.drawString(g,"Helvetica", fs, txt, 40, 16+(44-fs)/6, 360, 44);
			}
		}
	};
	
	public void layout(){
		Dimension dim=new Dimension(Nativ.getScreenWidth(), Nativ.getScreenHeight());
		setFrame(0,0,dim.width,dim.height);
		// Cover scaling takes the larger ratio so the background fills both axes, e.g. a 1024x768
		// image on a 2048x1000 screen gives max(1.30, 2.0)=2.0.
		float bgScale=Math.max((float)dim.height/bgImages[0].getImgHeight(),(float)dim.width/bgImages[0].getImgWidth());			
		float logoScale=Math.max(dim.height/5.0f/bgImages[4].getImgHeight(),dim.width/3.0f/bgImages[4].getImgWidth());
		useableRectScale=(float)dim.width/bgImages[1].getImgWidth();
		
		// useableRect is horizontally centred, 700 top-scaled units wide, and spans from the logo
		// bottom down to 150 background-scaled units above the screen bottom.
		int logoBottom=(int)(useableRectScale*80+(bgImages[4].getImgHeight()*logoScale));
		int rectBotoom=dim.height-(int)(150*bgScale);
		int rectWidth=(int)(700*useableRectScale);
		useableRect.setBounds((dim.width-rectWidth)/2, logoBottom, rectWidth, rectBotoom-logoBottom);
		
		int logoHeight=(int)(bgImages[4].getImgHeight()*logoScale);
		// Centres the button horizontally, 31 px above the bottom of a vertically centred logo.
		button.setCenter(dim.width/2,(dim.height-logoHeight)/2+logoHeight-31);
		fontSize=-1;
	}
	
	public void draw(Object g){
		// Any exception thrown while drawing is caught and dropped, leaving that frame partly
		// drawn.
		try
		{
			Dimension dim=new Dimension(Nativ.getScreenWidth(), Nativ.getScreenHeight());
			int i;
			float bgScale=Math.max((float)dim.height/bgImages[0].getImgHeight(),(float)dim.width/bgImages[0].getImgWidth());
			int bgHeight=(int)(bgImages[0].getImgHeight()*bgScale);
			int bgWidth=(int)(bgImages[0].getImgWidth()*bgScale);
			// The background is bottom-aligned and horizontally centred, so any overflow is cut
			// off at the top and sides.
			Nativ.drawImage(g,bgImages[0],(dim.width-bgWidth)/2,dim.height-bgHeight,bgWidth,bgHeight);
			// The wall is scaled to the screen width and sits on the bottom edge; the hammer and
			// purse reuse this scale so they line up with it.
			float wallScale=(float)dim.width/bgImages[5].getImgWidth();
			int wallHeight=(int)(bgImages[5].getImgHeight()*wallScale);
			int wallWidth=(int)(bgImages[5].getImgWidth()*wallScale);
			Nativ.drawImage(g,bgImages[5],(dim.width-wallWidth)/2,dim.height-wallHeight,wallWidth,wallHeight);
			
			int topWidth=dim.width;
			// The top piece spans the screen width, and pieces 8 and 9 use the same scale, hanging
			// under it at the left and right edges.
			float topScale=(float)topWidth/bgImages[1].getImgWidth();
			int topHeight=(int)(bgImages[1].getImgHeight()*topScale);
			int topLeftHeight=(int)(bgImages[8].getImgHeight()*topScale);
			int topLeftWidth=(int)(bgImages[8].getImgWidth()*topScale);
			int topRightHeight=(int)(bgImages[9].getImgHeight()*topScale);
			int topRightWidth=(int)(bgImages[9].getImgWidth()*topScale);
			Nativ.drawImage(g,bgImages[1], 0,0,topWidth,topHeight);
			Nativ.drawImage(g,bgImages[8], 0,topHeight,topLeftWidth,topLeftHeight);
			Nativ.drawImage(g,bgImages[9], dim.width-topRightWidth,topHeight, topRightWidth,topRightHeight);
			
			int pillarWidth=(int)(bgImages[2].getImgWidth()*topScale);
			// Each pillar tile is stretched to the scaled height of images 2 and 8 combined and
			// repeated from below the right piece until past the screen bottom.
			int pillarHeight=(int)((bgImages[2].getImgHeight()+bgImages[8].getImgHeight())*topScale);
			for(i=topHeight+topRightHeight;i<dim.height;i+=pillarHeight)
			{
				Nativ.drawImage(g,bgImages[2], 0,i,pillarWidth,pillarHeight);
				Nativ.drawImage(g,bgImages[3], dim.width-pillarWidth,i, pillarWidth,pillarHeight);
			}
			
			int hammerHeight=(int)(bgImages[6].getImgHeight()*wallScale);
			int hammerWidth=(int)(bgImages[6].getImgWidth()*wallScale);
			int hammerLeft;
			// When the top piece reaches lower than the hammer's top plus 20 scaled pixels, the
			// hammer moves right to 1.25 pillar widths; otherwise it sits at 0.9.
			if(topHeight>dim.height-wallHeight-hammerHeight*0.8+20*topScale)
				hammerLeft=pillarWidth+pillarWidth/4;
			else
				hammerLeft=(int)(pillarWidth*0.9);
			Nativ.drawImage(g,bgImages[6], hammerLeft,dim.height-wallHeight-(int)(hammerHeight*0.8),hammerWidth,hammerHeight);
			
			int purseHeight=(int)(bgImages[7].getImgHeight()*wallScale);
			int purseWidth=(int)(bgImages[7].getImgWidth()*wallScale);
			// The purse is placed at two thirds of the width using integer math (1000/3*2 = 666)
			// and rises 60% of its height above the wall.
			Nativ.drawImage(g,bgImages[7], (dim.width/3*2),dim.height-wallHeight-(int)(purseHeight*0.6),purseWidth,purseHeight);
			
			float wScale=(float)useableRect.width/bgImages[4].getImgWidth();
			float hScale=(float)useableRect.height/bgImages[4].getImgHeight();
			// The smaller ratio fits the logo inside useableRect while keeping its aspect ratio.
			float logoScale=Math.min(wScale,hScale);

			int logoWidth=(int)(bgImages[4].getImgWidth()*logoScale);
			int logoHeight=(int)(bgImages[4].getImgHeight()*logoScale);
			if(currentDownloadState>-1){
				// The logo moves up by 100 px, but the bar is positioned from the unshifted logo
				// bottom, so it ends up 110 px below the drawn logo.
				Nativ.drawImage(g,bgImages[4], (dim.width-logoWidth)/2, (dim.height-logoHeight)/2-100,logoWidth,logoHeight);
				pb.draw(g, (dim.width-logoWidth)/2,(dim.height-logoHeight)/2+logoHeight+10,logoWidth,progress);
				
				if(fontSize<0){
					fontSize=50;
					String sWidthTest="Speed: 88888 kB/s Time remaining: 00:00:00 hrs";
					// Shrinks the font until the widest expected status line fits in 90% of the
					// screen width, stopping at 1.
					while((fontSize>1)&&(Nativ.getStringWidth("Helvetica", fontSize, sWidthTest)>Nativ.getScreenWidth()*0.9)){
						fontSize--;
					}
				}
				
				long op=overallPprogress;
				String ops=" B";
				// Divides by the largest unit strictly exceeded, truncating: exactly 1024 stays
				// "1024 B", and 1,572,864 becomes "1 MB".
				if(op>1024*1024*1024){
					op/=(1024*1024*1024);
					ops=" GB";
				}
				else if(op>1024*1024){
					op/=(1024*1024);
					ops=" MB";
				}
				else if(op>1024){
					op/=1024;
					ops=" kB";
				}
				long t=total;
				String ts=" B";
				if(t>1024*1024*1024){
					t/=(1024*1024*1024);
					ts=" GB";
				}
				else if(t>1024*1024){
					t/=(1024*1024);
					ts=" MB";
				}
				else if(t>1024){
					t/=1024;
					ts=" kB";
				}
				long ti=timeRemaining/1000;
				long hrs=ti/60/60;
				long min=(ti%(60*60))/60;
				long sec=ti%(60);
				
				// Seconds are padded unless shown alone, and minutes are padded only after hours:
				// 3,725,000 ms gives "1:02:05 hrs", 65,000 gives "1:05 min", 5,000 gives "5 sec".
				String tis=(hrs>0?hrs+":":"")+(!((hrs<=0)&&(min<=0))?
						((min>=10?min:(hrs>0?"0":"")+min)+":"):"")+
						(sec>=10?sec:(((hrs<=0)&&(min<=0))?"":"0")+sec)+
						(hrs>0?" hrs":min>0?" min":" sec");
				
				String s1=op+ops+" / "+t+ts+" downloaded.";
				String s2=("Speed: "+speed+" kB/s Time remaining: "+tis);
				
				// The first line starts 40 px below the centred logo bottom, and the second sits
				// fontSize+5 px lower.
				int top=(dim.height-logoHeight)/2+logoHeight+40;
				// grey outline around the text
				Nativ.setColor(g, 0x707070);
				// The text is drawn at the eight one-pixel offsets before the white copy is drawn
				// on top.
				for(int dx=-1;dx<2;dx++){
					for(int dy=-1;dy<2;dy++){
						if(((dx==0)&&(dy==0))) continue;
						if(currentDownloadState==4){
							Nativ.drawString(g, "Helvetica", fontSize, s1, dx, dy+top, Nativ.getScreenWidth(), 20);
							Nativ.drawString(g, "Helvetica", fontSize, s2, dx, dy+top+fontSize+5, Nativ.getScreenWidth(), 20);
						} else {
							Nativ.drawString(g, "Helvetica", fontSize, currentDownloadMessage, dx, dy+top, Nativ.getScreenWidth(),80);
						}
					}
				}
				
				Nativ.setColor(g, 0xFFFFFF);
				if(currentDownloadState==4){
					Nativ.drawString(g, "Helvetica", fontSize, s1, 0, top, Nativ.getScreenWidth(), 20);
					Nativ.drawString(g, "Helvetica", fontSize, s2, 0, fontSize+top+5, Nativ.getScreenWidth(), 20);
				}else{
					Nativ.drawString(g, "Helvetica", fontSize, currentDownloadMessage, 0, top, Nativ.getScreenWidth(),80);
				}
				
			}
			else
				Nativ.drawImage(g,bgImages[4],(dim.width-logoWidth)/2,(dim.height-logoHeight)/2,logoWidth,logoHeight);
		}
		catch(Exception e)
		{
		}
	}
	public void updateProgress(long total,long progress,long time, float speed){
		// Divides in double precision before narrowing to float.
		this.progress=((float)(((double)progress)/total));
		this.total=total;
		this.overallPprogress=progress;
		this.timeRemaining=time;
		// The speed is truncated to a whole kB/s for display.
		this.speed=(int)speed;
		repaint();
	}
	public void setButtonText(String text,int actionId){
		// Null hides the button; any other text shows it and sets the action id sent on press.
		if(text==null){
			button.setVisibleState(false);
		}else{
			button.setVisibleState(true);
			button.setText(text);
			button.action=actionId;
		}
	}
	public void downloadStateChanged(int newState,String message){
		System.err.println("Download-State changed to: "+newState+" ("+message+")");
		switch(newState){
		case 5: //Download complete
			// State 5 fills the bar and zeroes the time and speed; since it is not 4, the message
			// text is drawn rather than the byte counts.
			progress=1;
			overallPprogress=total;
			timeRemaining=0;
			speed=0;
			repaint();
			break;
		default:
		}
		currentDownloadState=newState;
		currentDownloadMessage=message;
		repaint();
	}
	public void setActionReceiver(ActionReceiver actionReceiver){
		button.setReceiver(actionReceiver);
	}
}
