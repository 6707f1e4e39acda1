/*
 * Menu page for setting up a local single-player game: a scaled box holds six avatar slots plus
 * buttons for adding a profile and starting. Slot 0 takes profiles whose bot value is -1, and
 * slots 1 to 5 take profiles with bot above -1. start() fills the slots from MenuData.spiel or
 * picks defaults, action() opens a ProfilChooser popup for a pressed slot and writes the pick
 * back, and updateSpiel() copies the filled slots into MenuData.spiel. The avatar array, avatarIds
 * and MenuData.spiel are kept in step. setLanguage must run before updateButtons or layout,
 * because those index the buttons array.
 */
package de.nornelin.menu;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.AlhambraServer;
import de.nornelin.server.Server;

import java.util.Vector;

public class SinglePlayerPage extends AlhambraBackgroundView {
	/**
	 * Slot i sends action id AVATAR_PRESSED+i, so ids 10 to 15; the check in action relies on
	 * these staying below AVATAR_CHOOSE.
	 */
	public final static int AVATAR_PRESSED = 10;
	public final static int AVATAR_CHOOSE = 20;
	
	/**
	 * Each value is an index into buttonImageNames and buttons, and also the action id the button
	 * sends.
	 */
	public final static int BUT_NEW_PROFIL=0;
	public final static int BUT_EXTENSIONS=1;
	public final static int BUT_START=2;
	
	AvatarView[] avatar=new AvatarView[6];
	/**
	 * Index into MUser.user of the profile shown in each slot, or -1 when the slot is empty.
	 */
	int[] avatarIds=new int[6];
	/**
	 * Set by layout and reused to place the chooser popup relative to the scaled box.
	 */
	double boxScale=1;
	
	String[] buttonImageNames={"menu_but_new_profil_??.png","menu_but_extensions2_??.png","menu_but_start_game_??.png"};
	ImageButton[] buttons;
	ImageView box =new ImageView("menu_box.png");
	ImageView extensionsBox;
	
	public SinglePlayerPage(String image, int id) {
		super(image, id);
		  addView(box);
		  extensionsBox=new ImageView("menu_extensions_box.png");
		  box.addView(extensionsBox);
		for(int i=0;i<6;i++)
		{
		avatar[i]=new AvatarView(null);
		box.addView(avatar[i]);
		avatar[i].setActionReceiver(this);		
		avatar[i].setActionId(AVATAR_PRESSED+i);
		avatar[i].setRotateScale(0.627, 0.627, 0);
		avatar[i].setBackgroundImage(i==0?AvatarView.BG_HUMAN:AvatarView.BG_ROBO);
		}
		chooser=new ProfilChooser();
		chooser.setVisibleState(false);
		chooser.setZ(10);
		chooser.setActionId(AVATAR_CHOOSE);
		chooser.setActionReceiver(this);
		addView(chooser);
		// Marker entry placed first in the chooser list; picking it empties the slot instead of
		// assigning a profile.
		deleteUser=(AlhambraMUser)Factory.createMuser();
		deleteUser.avatarImage=null;
	}
	
	/**
	 * Rebuilds all buttons on every call, removing old ones first, so repeated language changes do
	 * not stack buttons.
	 */
	public 	void setLanguage(String lang) {
		if(buttons==null)
			buttons=new ImageButton[buttonImageNames.length];
		for(int i = 0;i<buttonImageNames.length; i++) {
			if(buttons[i]!=null)
				buttons[i].removeView(buttons[i]);
			buttons[i]=new ImageButton(buttonImageNames[i],i,this);	
			box.addView(buttons[i]);
		}
		updateButtons();
		super.setLanguage(lang);
	}



	public void updateButtons() {
		buttons[BUT_EXTENSIONS].setEnabled(false);
		// A game can only start with at least two players.
		buttons[BUT_START].setEnabled(MenuData.spiel.getAnzSpieler()>=2);
	}


	@Override
	public void start(int oldId) {
        MSpiel spiel=MenuData.spiel;

        if (spiel.anzSpieler>0) {
            int i;
            for (i=0;i<6;i++) {
                if (i<spiel.anzSpieler) {
                    MUser user=spiel.getPlayer(i);
                    int ui=-1;
                    // A player is valid only in a matching slot; for example a player at index 0
                    // with bot 2 fails this test, ui stays -1, and the saved game is discarded.
                    if ((user.bot==-1 && i==0) || (user.bot>-1&&i>0)) {
                        for (int j=0;j<MUser.user.size();j++)
                            if (user.equals(MUser.user.get(j))) {
                                ui=j;
                                break;
                            }
                    }
                    // An unmatched player replaces the game with a new MSpiel; the anzSpieler==0
                    // branch below then builds defaults if that game is empty.
                    if (ui==-1) {
                        spiel=new MSpiel();
                        MenuData.spiel=spiel;
                        break;
                    }
                    avatar[i].setUser((AlhambraMUser)user);
                    avatarIds[i]=ui;
                    avatar[i].setEditable(user.bot==-1);

                }
                else {
                    avatarIds[i]=-1;
                    avatar[i].setUser(null);
                }
            }
        }
        if (spiel.anzSpieler==0) {
            int i;
            for (i=0;i<6;i++) {
                avatarIds[i]=-1;
                avatar[i].setUser(null);
                avatar[i].setEditable(false);
            }

            AlhambraMUser au;

            // Prefers the configured active profile if its index is in range and its bot value is
            // -1; otherwise the first such profile in the list is used.
            int idx=Factory.getAlhambraConfig().activeId;
            if (idx>-1 && idx<MUser.user.size() && MUser.user.get(idx).bot==-1) {
                au=(AlhambraMUser)MUser.user.get(idx);
                avatar[0].setUser(au);
                avatar[0].setEditable(true);
                avatarIds[0]=idx;
            }
            else {
                for (i=0;i<MUser.user.size();i++) {
                    if (MUser.user.get(i).bot==-1) {
                        avatar[0].setUser((AlhambraMUser)MUser.user.get(i));
                        avatar[0].setEditable(true);
                        avatarIds[0]=i;
                        break;
                    }
                }
            }

            // A default opponent is chosen only when a profile was found for slot 0.
            if (avatarIds[0]>-1) {
                for (i=0;i<MUser.user.size();i++) {
                    int bot=MUser.user.get(i).bot;

                    // Takes the first bot profile, then keeps scanning and replaces it with one
                    // whose bot is 2. Example: bots 0, 1, 2 at indices 3, 4, 5 give index 3, then
                    // skip 4, then take 5 and stop.
                    if (bot>-1 && (avatarIds[1]==-1 || bot==2)) {
                        avatar[1].setUser((AlhambraMUser)MUser.user.get(i));
                        avatar[1].setEditable(false);
                        avatarIds[1]=i;
                        if (bot==2) break;
                    }
                }
            }

            updateSpiel();
            updateButtons();
        }
        ((AlhambraServer)MenuMaster.server).setGameMode(AlhambraServer.GAME_MODE_SINGLE_PLAYER);
        super.start(oldId);
    }

	ProfilChooser chooser;
	AlhambraMUser deleteUser;
	int chooserAvatarId;
	
	public void layout() {
		super.layout();
		Rectangle useableRect=this.useableRect;
		double rot=0;
		
		// scky fits the box unrotated; sckx fits it turned 90 degrees, with width and height
		// swapped. Example: space 600x1000 and box 800x500 give scky 0.75 and sckx 1.2, so the box
		// is rotated and its scale capped to 1.
		float scky=Math.min((float)useableRect.width/(float)box.getWidth(), (float)useableRect.height/(float)box.getHeight());
		float sckx=Math.min((float)useableRect.width/(float)box.getHeight(), (float)useableRect.height/(float)box.getWidth());
		boolean useY=true;
		boxScale=scky;
		if(scky<1&&sckx>scky) {
			rot=90;
			useY=false;
			boxScale=sckx;
		}
		if(boxScale>1)
			boxScale=1;
		
		box.setRotateScale(1, 1, 0);
		box.setCenter(useableRect.x+useableRect.width/2, useableRect.y+useableRect.height/2);
		box.setRotateScale(boxScale, boxScale, rot);
		// These positions use the box's own unscaled coordinates, with a 15 pixel margin from its
		// edges.
		int cbw=buttons[BUT_START].getWidth()/2;
		int cbh=buttons[BUT_START].getHeight()/2;
		int cbdy=buttons[BUT_START].getHeight()+10;
		if(useY) {
			int rx=(box.getWidth()-15)-cbw;
			buttons[BUT_NEW_PROFIL].setCenter(rx, cbh+15);
			buttons[BUT_EXTENSIONS].setCenter(rx, 15+cbh+cbdy);
			buttons[BUT_START].setCenter(rx, box.getHeight()-15-cbh);
			extensionsBox.setCenter(rx, 15+cbh+cbdy+extensionsBox.getHeight()/2);
		} else {
			int ry=442;
			int rx=box.getHeight()/2;
			cbdy=cbdy-6;
			buttons[BUT_NEW_PROFIL].setCenter(ry+cbh, rx);
			buttons[BUT_EXTENSIONS].setCenter(ry+cbh+cbdy, rx);
			buttons[BUT_START].setCenter(ry+cbh+cbdy+extensionsBox.getHeight()+cbdy, rx);
			extensionsBox.setCenter(ry+cbh+cbdy+extensionsBox.getHeight()/2, rx);
		}
		// Children are turned by -rot so they stay upright when the box is rotated.
		extensionsBox.setRotateScale(1, 1, -rot);
		for(int i=0;i<buttons.length;i++)
			buttons[i].setRotateScale(1, 1, -rot);

		for(int i=0;i<6;i++){
			if(useY) {
				// Upright layout is a 3x2 grid with 143 spacing, so slot 4 sits at (227,227); the
				// rotated layout puts two slots per column, with even slots in the lower row.
				avatar[i].setCenter(84+(i%3)*143,84+(i>2?143:0));
			} else {
				avatar[i].setCenter(84+(i/2)*143,84+(i%2==0?143:0));
			}
			avatar[i].setRotateScale(0.627, 0.627,-rot);	
		}
		
		// Keeps an open chooser placed next to its slot after a relayout, using the same math as
		// action.
		if(chooser.isVisible()){
			  int x,y;
			  double sc;
			if(Nativ.getScreenWidth()<Nativ.getScreenHeight()){
				sc=Math.min(1, (double)getHeight()/(double)chooser.getWidth());
				x=(int)(box.getCenter().x+(box.getHeight()*boxScale/2)-(avatar[chooserAvatarId].getCenter().y-30)*boxScale);
				y=getHeight()/2;
			}else{
				sc=Math.min(1, (double)getWidth()/(double)chooser.getWidth());
				x=getWidth()/2;
				y=(int)((avatar[chooserAvatarId].getCenter().y)*boxScale+(box.getCenter().y-(box.getHeight()*boxScale/2))-30*boxScale);
			}
			chooser.setRotateScale(1, 1, rot);
			chooser.setCenter(x, y);
			chooser.setRotateScale(sc, sc, rot);
		}
	}
	
	public void action(int action)
	{
		// The low 10 bits hold the sender id and the next 10 bits a type; 0x40B gives id 11, type
		// 1, meaning slot 1 with type 1. The switch tests the whole value, so buttons match only
		// when the type bits are zero.
		int id=action&0x3ff;
		int type=(action>>10)&0x3ff;
		switch(action)
		{
		case(BUT_NEW_PROFIL): 
		{
            ProfilPage pp=(ProfilPage)MenuMaster.backGrounds[5];
            pp.setCurrentId(-1);
            pp.setSubPage(1);
            MenuMaster.setPage(5);
			break;
		}
		
		case(BUT_START): {
			MenuMaster.server.start(MenuData.spiel);
			MenuMaster.setPage(7);
			}break;
		}
		if(id>=AVATAR_PRESSED&&id<AVATAR_CHOOSE) {//pressed an avatar
			int avatarId=id-AVATAR_PRESSED;
			// Type 1 opens the profile page for the slot's profile; any other type opens the
			// chooser.
			if(type==1) {
                ProfilPage pp=(ProfilPage)MenuMaster.backGrounds[5];
                pp.setCurrentId(avatarIds[avatarId]);
                pp.setSubPage(1);
                MenuMaster.setPage(5);
			} else {
			 //show profil list
			  double rot=0,sc;
			  int x,y;
			  if(Nativ.getScreenWidth()<Nativ.getScreenHeight()){
				  rot=90;
				  sc=Math.min(1, (double)getHeight()/(double)chooser.getWidth());
				  x=(int)(box.getCenter().x+(box.getHeight()*boxScale/2)-(avatar[avatarId].getCenter().y-30)*boxScale);
				  y=getHeight()/2;
			  }else{
				  sc=Math.min(1, (double)getWidth()/(double)chooser.getWidth());
				  x=getWidth()/2;
				  y=(int)((avatar[avatarId].getCenter().y)*boxScale+(box.getCenter().y-(box.getHeight()*boxScale/2))-30*boxScale);
			  }
			  
			  chooser.setRotateScale(1, 1, rot);
			  chooser.setCenter(x, y);
			  chooser.setRotateScale(sc, sc, rot);
			  chooserAvatarId=avatarId;
			  Vector<MUser> list=new Vector<MUser>();
			  MUser user;
			  // The delete entry is offered only for a filled slot other than slot 0, which keeps
			  // slot 0 filled through the chooser.
			  if(avatar[avatarId].user!=null&&avatarId!=0){
				  list.add(deleteUser);
			  }
			  for(int i=0;i<MUser.user.size();i++) {
				  user=MUser.user.get(i);
				  // Profiles with bot -1 already shown in any slot are left out, while bot
				  // profiles may appear in several slots.
				  if((avatarId==0&&user.bot==-1) || (avatarId>0&&user.bot>-1)) {
					  for(int j=0;j<6;j++) {
						  if(avatar[j].user==user&&user.bot==-1) {
							  user=null;
							  break;
						  }
					  }
				  } else {
					  user=null;
				  }
				  if(user!=null){
					  list.add(user);
				  }
			  }
			  chooser.setProfilList(list);
			  if(list.size()>0){
			  chooser.getVisibleAvatarView(0).setBackgroundImage(list.get(0)==deleteUser?AvatarView.BG_DEL:AvatarView.BG_NONE);
			  }
			  chooser.setVisibleState(true);
			}
		} else if(id==AVATAR_CHOOSE) {//a profil action in chooser
			chooser.setVisibleState(false);
			// The type bits carry the index of the picked avatar view inside the chooser.
			AvatarView av=chooser.getAvatarView(type);
			if(av.user!=deleteUser) {
				// Looks the profile up by identity to get its index; if none matches, the slot
				// stays as it was.
				for(int i=0;i<MUser.user.size();i++) {
					MUser user=MUser.user.get(i);
					if(user==av.user) {
						avatar[chooserAvatarId].setUser((AlhambraMUser)user);
						avatar[chooserAvatarId].setEditable(user.bot==-1);
						avatarIds[chooserAvatarId]=i;
						break;	
					}
				}
			}else {
				avatar[chooserAvatarId].setUser(null);
				avatar[chooserAvatarId].setEditable(false);
				avatarIds[chooserAvatarId]=-1;
			}
			updateSpiel();
		}
		updateButtons();
		super.action(action);
	}
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		if(chooser.isVisible())
			chooser.setVisibleState(false);
		super.motionEvent(event);
	}

	/**
	 * Packs the filled slots to the front; slots 0, 2 and 5 filled give players u0, u2, u5, then
	 * three nulls, and a count of 3.
	 */
	public void updateSpiel() {
		MUser[] user=new MUser[6];
		int sp=0;
		for(int i=0;i<6;i++) {
			if(avatar[i].user!=null) {
				user[sp++]=avatar[i].user;
			}	
		}
		MenuData.spiel.setPlayer(user);
		MenuData.spiel.setAnzSpieler(sp);
		MenuData.spiel.setModus(Server.MODUS_LOCAL);
	}
	@Override
	public void restoreState(Object[] data) {
		updateButtons();
	}
}
