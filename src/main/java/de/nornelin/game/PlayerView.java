/*
 * Draws one player's panel: avatar, overlay frame, name, score and seven counts taken from the
 * board's per-player arrays, laid out on a 155x129 base and scaled to the target size. As a
 * HideableView it slides between positions derived from the board width, its slot index and `top`,
 * with slots two panel heights apart when three or fewer players play. A highlight image fades in
 * for the current player, or during P_SPIELENDE_EINBAU while its neuende list is non-empty.
 * Presses on the right switch the board's view, and touches on the left strip drag a hidden side
 * view.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AlhambraMUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

public class PlayerView extends HideableView {
	/**
	 * name caches the last board name that was measured; paintName is the possibly shortened text
	 * actually drawn.
	 */
	String name="";
	String paintName="";
	int fontSizeName=14;
	float fontScale;
	ImageView highlightCurrentPlayer;
	boolean altMode=false;
	float scale=1;
	AlhambraBoard board;
	int pos;
	int top=0;
	boolean highlighted=false;
	PlayerView overlay;
	public PlayerView(AlhambraBoard b,int pos){
		super(new Rectangle(0,0,155,129));
		this.board=b;
		this.pos=pos;
		highlightCurrentPlayer=new ImageView("current_player.png");
		highlightCurrentPlayer.setAlpha(0f);
		highlightCurrentPlayer.setCenter(76, 65);
		highlightCurrentPlayer.ignoreEvent=true;
		addView(highlightCurrentPlayer);
	}
	@Override
	public void draw(Object g){
		draw(g,0,0,155,129);
		super.draw(g);
	}
	/**
	 * Scales a base-layout value and truncates toward zero, e.g. co(0.5f,15) gives 7.
	 */
	private int co(float scale,float val){
		return (int) (scale*val);
	}
	// base size 155x129
	public void draw(Object g,int x,int y,int w, int h){
		float scaleX=w/155f;
		float scaleY=h/129f;
		Image player_pic=null;
		if(true){
			String imgName=null;
			if(MenuData.spiel.getPlayer(pos)!=null)
				imgName=((AlhambraMUser)MenuData.spiel.getPlayer(pos)).avatarImage;
			if(imgName!=null && imgName.length()>0)
				player_pic=MenuMaster.getImageLocal(imgName);
			if(player_pic==null)player_pic=MenuMaster.getImageLocal("player_pic.jpg");
		}
		if(player_pic!=null){
			Rectangle r=new Rectangle();
			// The picture fills a 107-unit box at (34,15): the longer side is stretched by the
			// aspect ratio and shifted back by half the overflow to stay centred, e.g. a 200x100
			// image at scale 1 gets width 214 and x 34-53=-19.
			if(player_pic.getImgWidth()>player_pic.getImgHeight()){
				float scale=((float)player_pic.getImgWidth())/player_pic.getImgHeight();
				r.setBounds(x+co(scaleX, 34)-co(scaleX, ((int)(107*scale-107))/2), y+co(scaleY, 15),
						co(scaleX, (int)(107*scale)), co(scaleY, 107));
			}
			else{
				float scale=((float)player_pic.getImgHeight())/player_pic.getImgWidth();
				r.setBounds(x+co(scaleX, 34),y+co(scaleY, 15)-co(scaleY, (int)((107*scale-107)/2)),
						co(scaleX, 107),co(scaleY, (int)(107*scale)));
			}
			Nativ.drawImage(g, player_pic,r.x,r.y,r.width,r.height);
		}
		Nativ.drawImage(g,board.imgs[altMode?AlhambraBoard.IMG_PLAYER_OVERLAY_ALT:AlhambraBoard.IMG_PLAYER_OVERLAY],x,y,co(scaleX, 155),co(scaleY, 129));
		Nativ.setColor(g, 0);
		// Font fitting reruns only when the scale or the board's name changes, so the string is
		// not measured on every frame.
		if(fontScale!=scaleX || !name.equals(board.spielerName[pos])){
			fontScale=scaleX;
			name=paintName=board.spielerName[pos];
			fontSizeName=co(scaleX, 14);
			int len=name.length();
			int strlen=Nativ.getStringWidth("Helvetica", fontSizeName, paintName);
			// shrink the font down to 10 first, then shorten the name
			while(strlen>co(scaleX, 87)){
				if(fontSizeName>10)
					fontSizeName--;
				else{
					// Once size 10 is reached, characters are cut one at a time, e.g. "Alexandra"
					// becomes "Alexandr..." then "Alexand..." until it fits 87 units; at one
					// character the loop stops even if still too wide.
					paintName=name.substring(0, --len)+"...";
					if(len==1)break;
				}
				strlen=Nativ.getStringWidth("Helvetica", fontSizeName, paintName);
			}
		}
		// (14-fontSizeName)/2 moves a shrunk font down, e.g. size 10 adds 2 units.
		Nativ.drawString(g, "Helvetica", fontSizeName, paintName, 
				x+co(scaleX, 51), y+co(scaleY, 15+(14-fontSizeName)/2),co(scaleX, 87), co(scaleY, 17));
		if(board.points!=null)
			board.drawBorderedString(g, board.points[pos]+"", "Helvetica", co(scaleX, 22), 0, 0xffffff, 1, 
					x+co(scaleX, 5),y+co(scaleY, 13), co(scaleX, 40), co(scaleY, 30));
		// The counts normally sit in a bottom row 15.4 units apart, with values of 10 or more
		// getting a wider box and smaller font. In altMode the first six form a four-wide grid
		// (i%4*26+34 across, i/4*40 down), e.g. i=5 gives x 60, y 75, and the seventh takes a
		// double-width box at (86,76).
		for(int i=0;i<7;i++){
			int xp=(int)(34+i*15.4f);
			int yp=91;
			int wp=13;
			int hp=18;
			int fs=16;
			if(board.anzahl[pos][i]<10){
				if(altMode){
					if(i<6){
						xp=i%4*26+34;
						yp=i/4*40+35;
						wp=27;
						hp=40;
						fs=28;
					}
					else{
						xp=86;
						yp=76;
						wp=54;
						hp=40;
						fs=28;
					}
				}
			}
			else{
				xp=(int)(32+i*15.4f);
				yp=93;
				wp=19;
				hp=18;
				fs=12;
				if(altMode){
					if(i<6){
						xp=i%4*26+34;
						yp=i/4*40+41;
						wp=27;
						hp=40;
						fs=20;
					}
					else{
						xp=86;
						yp=76;
						wp=54;
						hp=40;
						fs=28;
					}
				}
			}
			board.drawBorderedString(g, board.anzahl[pos][i]+"", "Helvetica", co(scaleX, fs), 0, 0xffffff, 1,
					x+co(scaleX, xp), y+co(scaleY, yp), co(scaleX, wp), co(scaleY, hp));
		}
	}
	public void setTop(int top){
		this.top=top;
	}
	public void setAltMode(boolean mode){
		// Repaints only when the mode actually changes.
		if(mode!=altMode){
			altMode=mode;
			repaint();
		}
	}
	public void currentPlayerChanged(){
		boolean doHighlight;
		if(board.phase==AlhambraBoard.P_SPIELENDE_EINBAU)
			doHighlight= board.neuende[pos].size()>0;
		else if(board.currentPlayer==pos)
			doHighlight=true;
		else
			doHighlight=false;
		// An animation is started only when the highlight state flips, fading alpha to 1 or 0 over
		// duration 15.
		if(doHighlight!=highlighted){
			highlighted=doHighlight;
			NativAnimation anim=new NativAnimation(highlightCurrentPlayer);
			anim.setAlpha(highlighted?1:0);
			anim.setDuration(15);
			highlightCurrentPlayer.addAnimation(anim);
		}
	}
	@Override
	public JvPoint getHiddenPos() {
		int w= (int) (getWidth()*scale),h=(int) (getHeight()*scale);
		// The hidden centre lies w/2-33 past the board's right edge, so 33 units of the panel stay
		// visible.
		return board.anzMitSpieler<=3
				?new JvPoint(board.getWidth()+w/2-33, top+pos*2*h+h/2)
				:new JvPoint(board.getWidth()+w/2-33, top+pos*h+h/2);
	}
	@Override
	public JvPoint getShownPos() {
		// The shown centre puts the panel's right edge flush with the board's right edge.
		int w= (int) (getWidth()*scale),h=(int) (getHeight()*scale);
		return board.anzMitSpieler<=3
				?new JvPoint(board.getWidth()-w/2, top+pos*2*h+h/2)
				:new JvPoint(board.getWidth()-w/2, top+pos*h+h/2);
	}
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		int x=event.lastX;
		int y=event.lastY;
		// A press (action 0) right of x=35 switches to this player, unless already shown or this
		// is slot 2 in a two-player game.
		if(event.lastAction==0 && x>35 && 
				board.showView!=pos && (pos!=2 || board.anzMitSpieler!=2))
			board.switchView(pos);
		HideableView hv=null;
		// The first touch's x decides the left strip; only a hidden dirkCardsView (two players,
		// slot 2) or a hidden radar (more than three players) is dragged, and a press starts a
		// drag only between y 30 and 100.
		if(event.getTouches(event.lastId).coords.get(0).x<=35){
			if(board.anzMitSpieler==2 && pos==2 && board.dirkCardsView.isHidden())
				hv=board.dirkCardsView;
			else if(board.anzMitSpieler>3 && board.playerRadars[pos].isHidden())
				hv=board.playerRadars[pos];
			if(hv!=null && (event.lastAction!=0 || y>30 && y<100)){
				// lastX is shifted by 15 for handleDrag and then restored, so the event is
				// unchanged afterwards.
				event.lastX-=15;
				hv.handleDrag(event);
				event.lastX+=15;
			}
		}
	}
	@Override
	public void setRotateScale(double scaleX, double scaleY, double rotate) {
		scale=(float) scaleX;
		super.setRotateScale(scaleX, scaleY, rotate);
	}
	/**
	 * Hit test against the scaled box around the centre, edges inclusive.
	 */
	public boolean contains(int x, int y) {
		JvPoint c=getCenter();
		float w=(getWidth()/2)*scale,h=(getHeight()/2)*scale;
		return c.x-w<=x && c.x+w>=x && c.y-h<=y && c.y+h>=y;
	}
}
