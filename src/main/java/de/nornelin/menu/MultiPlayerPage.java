/*
 * Runs the menu page where a multiplayer game is set up. The first sub-page offers a choice
 * between pass-and-play and turn-based online play; the pass-and-play sub-page shows six avatar
 * slots, a profile chooser popup, and new-profile and start buttons. Slot contents are kept in the
 * avatar views and avatarIds, and updateSpiel copies them into MenuData.spiel after every change.
 * Choosing turn-based opens a connection dialog, and the next rundo call polls the server once to
 * decide between an error dialog and the online page. layout fits the box to the usable area,
 * turning it 90 degrees when that gives a larger scale.
 */
package de.nornelin.menu;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.AlhambraServer;
import de.nornelin.server.Async;
import de.nornelin.server.Server;

import java.io.Serializable;
import java.util.Vector;

public  class MultiPlayerPage extends AlhambraBackgroundView {
    
    /**
     * Set in start only when the configured activeId points to a stored profile whose bot value is
     * -1.
     */
    AlhambraMUser activeUser = null;
    AvatarView [] avatar = new AvatarView[6];
    /**
     * Per slot, the index of its user in MUser.user, or -1 for an empty slot.
     */
    int [] avatarIds = new int[6];
    ProfilChooser chooser;
    /**
     * Slot that opened the chooser; it receives the pick and places the chooser in layout.
     */
    int chooserAvatarId;
    /**
     * Entry with a null avatar image, offered first in the chooser to empty an occupied slot.
     */
    AlhambraMUser deleteUser;
    
    /**
     * Slot i sends AVATAR_PRESSED+i (10 to 15); action accepts ids from 10 up to 19 as slot
     * presses.
     */
    public static final int AVATAR_PRESSED  = 10;
    public static final int AVATAR_CHOOSE   = 20;
    /**
     * These indexes are both positions in buttons and the action ids the buttons send;
     * BUT_PASS_AND_PLAY is also the subPage value of the slot view.
     */
    public static final int BUT_NEW_PROFIL = 0;
    public static final int BUT_EXTENSIONS = 1;
    public static final int BUT_START      = 2;
    public static final int BUT_PASS_AND_PLAY = 3;
    public static final int BUT_TURNBASED     = 4;
    /**
     * helpButtons index is id minus HELP_TURNBASED, so 107 is entry 0 and 108 is entry 1.
     */
    public static final int HELP_PASS_AND_PLAY = 108;
    public static final int HELP_TURNBASED = 107;
    
    ImageButton [] buttons;
    ImageButton [] helpButtons;
    double boxScale = 1;
    /**
     * 0 shows the mode choice; BUT_PASS_AND_PLAY (3) shows the slots.
     */
    int subPage = 0;
    
    /**
     * Set when the turn-based dialog opens and cleared by the first rundo call that then polls.
     */
    boolean startAsync = false;
    
    /**
     * Builds the box, six slot views at scale 0.627, the hidden chooser on z 10 and two hidden
     * help buttons; buttons stays null until setLanguage runs, so setSubPage, layout and
     * updateButtons need setLanguage first.
     */
    public MultiPlayerPage( String name,int id) {
    	super(name,id);
    	box = new ImageView("menu_box.png");
    	addView(box);
    	extensionsBox = new ImageView("menu_extensions_box.png");
    	box.addView(extensionsBox);
    	for (int i=0; i < 6; i++) {
    	    avatar[i] = new AvatarView(null);
    	    box.addView(avatar[i]);
    	    avatar[i].setActionReceiver(this);
    	    avatar[i].setActionId(AVATAR_PRESSED+i);
    	    avatar[i].setRotateScale(0.627, 0.627, 0);
    	    avatar[i].setBackgroundImage(AvatarView.BG_HUMAN);
    	}
    	chooser = new ProfilChooser();
    	chooser.setVisibleState(false);
    	chooser.setZ(10);
    	chooser.setActionId(AVATAR_CHOOSE);
    	chooser.setActionReceiver(this);
    	addView(chooser);
    	deleteUser = (AlhambraMUser) Factory.createMuser();
    	deleteUser.avatarImage=null;
    	helpButtons = new ImageButton[2];
    	for (int i = 0 ; i < helpButtons.length; i++) {
    		helpButtons[i] = new ImageButton("fragezeichen.png", HELP_TURNBASED+i, this);
    		helpButtons[i].setVisibleState(false);
    		box.addView(helpButtons[i]);
    	}
    }
   
   
	/**
	 * Order must match the BUT_ indexes, because setLanguage gives button i the action id i.
	 */
	String[] buttonImageNames= new String[]{
			"menu_but_new_profil_??.png",
			"menu_but_extensions2_??.png", 
			"menu_but_start_game_??.png", 
			"menu_but_pap.png", 
			"menu_but_online.png"};
	ImageView box;
	ImageView extensionsBox;
    
	/**
	 * Rebuilds all five buttons hidden on each call; setSubPage decides later which of them become
	 * visible.
	 */
	public void setLanguage(String lang) {
    	  if (buttons==null) {
    	    buttons= new ImageButton[buttonImageNames.length];
    	  }
    	  for (int i=0; i < buttonImageNames.length; i++) {
    		  if (buttons[i]!=null) {
    			  buttons[i].removeView(buttons[i]);
    		  }
    	    buttons[i]=new ImageButton(buttonImageNames[i],i,this);
    	    buttons[i].setVisibleState(false);
    	    box.addView(buttons[i]);
    	  }
    	  updateButtons();
    	  super.setLanguage(lang);
	 }
	 /**
	  * Extensions stays disabled; start needs the pass-and-play view and at least two players in
	  * the game.
	  */
	 public void updateButtons() {
    	  buttons[BUT_EXTENSIONS].setEnabled(false);
    	  buttons[BUT_START].setEnabled(subPage==BUT_PASS_AND_PLAY && MenuData.spiel.getAnzSpieler() >= 2);
    	  
	 }
	 

    /**
     * Fills the slots from the game held in MenuData.spiel, or from the profiles when that game
     * has no players.
     */
    public void start(int formerPage) {
        int activId = Factory.getAlhambraConfig().activeId;
        if (activId > -1 && activId < MUser.user.size() && MUser.user.get(activId).bot == -1)
            activeUser = (AlhambraMUser) MUser.user.get(activId);
        MSpiel spiel = MenuData.spiel;
        int id;
        if (spiel.anzSpieler>0) {
                    for (int i = 0; i < 6; i++) {
                    	
                    	if (i < spiel.anzSpieler) {
                    		// Only players with a negative bot value are looked up in MUser.user
                    		// by equals; anyone left at -1 replaces the game with a new MSpiel and
                    		// stops filling slots.
                    		MUser user = spiel.getPlayer(i);
                    		id = -1;
                    		if (user.bot < 0) { 
                    			for (int j = 0; j < MUser.user.size(); j++) {
                    				if (user.equals(MUser.user.get(j))) {
                    					id = j;
                                        break;
                                    }
                            	}
                    		}
                            if (id == -1) {
                            	spiel = new MSpiel();
                            	MenuData.spiel = spiel;
                    			break;
                            }
                    		avatar[i].setUser((AlhambraMUser) user);
                    		avatarIds[i] = id;
                    		avatar[i].setEditable(user.bot==-1);
                    	} else {
                    		avatarIds[i] = -1;
                    		avatar[i].setUser(null);
                   	}
                }
            }
        // Empties all slots, then puts the active user, or else the first profile whose bot is -1,
        // into slot 0.
        if (spiel.anzSpieler == 0) {
                	//Vorbelegung
            for (int i = 0; i < 6; i++) {
                avatarIds[i] = -1;
                avatar[i].setUser(null);
                avatar[i].setEditable(false);
                }
            if (activeUser == null) {
                for (int i = 0; i < MUser.user.size(); i++) {
                    if (MUser.user.get(i).bot == -1) {
                        avatar[0].setUser((AlhambraMUser) MUser.user.get(i));
                    	avatar[0].setEditable(true);
                        avatarIds[0] = i;
                        break;
                            }
                            }
                        } else {
                    avatar[0].setUser(activeUser);
                    avatar[0].setEditable(true);
                    avatarIds[0] = activId;
                    }
                    updateSpiel(); 
                }
        // Only entry with formerPage 0 resets to the mode choice; other entries keep the current
        // sub-page.
        if (formerPage == 0) {
            setSubPage(0);
        }
                super.start(formerPage);
            }
        
    /**
     * Any value other than BUT_PASS_AND_PLAY gives the mode-choice view.
     */
    public void setSubPage(int subPage) {
        this.subPage= subPage;
        switch (subPage) {
        default:
	    buttons[BUT_NEW_PROFIL].setVisibleState(false);
	    buttons[BUT_EXTENSIONS].setVisibleState(false);
	    buttons[BUT_START].setVisibleState(false);
	    buttons[BUT_PASS_AND_PLAY].setVisibleState(true);
	    buttons[BUT_TURNBASED].setVisibleState(true);
	    for (int i = 0; i < avatar.length;i++) {
		avatar[i].setVisibleState(false);
	    }
	    extensionsBox.setVisibleState(false);
            break;
        case BUT_PASS_AND_PLAY:
	    buttons[BUT_NEW_PROFIL].setVisibleState(true);
	    buttons[BUT_EXTENSIONS].setVisibleState(true);
	    buttons[BUT_START].setVisibleState(true);
	    buttons[BUT_PASS_AND_PLAY].setVisibleState(false);
	    buttons[BUT_TURNBASED].setVisibleState(false);
	    for (int i = 0; i < avatar.length;i++) {
		avatar[i].setVisibleState(true);
	    }
	    extensionsBox.setVisibleState(true);
            break;

        }
	layout();
    }
    /**
     * Scales the box to fit, turning it 90 degrees when that fits larger, then places buttons,
     * slots, chooser and help buttons in the box's own coordinates.
     */
    public void layout() {
    	super.layout();
        boolean vertical = false;
       updateButtons();
       Rectangle useableRect = this.useableRect;
       float rot = 0, useScaleVer, useScaleHor;
       useScaleVer = (float)useableRect.width/box.getWidth();
       // useScaleHor is the fit after turning, with box width and height swapped. Example: usable
       // 600x1000, box 800x500 gives upright min(0.75, 2) = 0.75 and turned min(1.2, 1.25) = 1.2,
       // so the box turns and the scale is then capped to 1.
       useScaleHor = Math.min((float)useableRect.width/box.getHeight(),(float)useableRect.height/box.getWidth());
       useScaleVer = Math.min(useScaleVer,(float)useableRect.height/box.getHeight());
       vertical = true;
       boxScale = useScaleVer;
       // Turning is chosen only when the upright box would have to shrink.
       if (useScaleVer < 1 && useScaleHor > useScaleVer) {
    	   rot=90; 
    	   vertical=false;
    	   boxScale=useScaleHor;
       }
       
       if (boxScale > 1) {
    	   boxScale=1;
       }
       box.setRotateScale(1, 1, 0);
       
       box.setCenter(useableRect.x + useableRect.width/2,	
    		   useableRect.y + useableRect.height/2);
       
      box.setRotateScale(boxScale, boxScale, rot);
       
       // Half sizes of the start button; cbdy is its height plus a 10 px gap, the step between
       // stacked controls.
       int cbw = buttons[BUT_START].getWidth()/2;
       int cbh = buttons[BUT_START].getHeight()/2;
       int cbdy= buttons[BUT_START].getHeight()+10;
       
       // Upright: the right column sits 15 px inside the right edge, and the two choice buttons
       // sit at one and three quarters of the width, on the upper third while visible.
       if (vertical) {
           int rx = box.getWidth()-15-cbw;
           int x1 = box.getWidth()/4;
           int x2 = x1*3;
           int y1 = box.getHeight()/3;
           int y2 = y1*2;
           
         buttons[BUT_NEW_PROFIL].setCenter(rx, 15+cbh);
         buttons[BUT_EXTENSIONS].setCenter(rx, 15+cbh+cbdy);
         buttons[BUT_START].setCenter(rx, box.getHeight()-15-cbh);
         extensionsBox.setCenter(rx, 15+cbh+cbdy+extensionsBox.getHeight()/2);
         if (buttons[BUT_PASS_AND_PLAY].isVisible()) {
         	buttons[BUT_PASS_AND_PLAY].setCenter(x1, y1);
             } else {
         	buttons[BUT_PASS_AND_PLAY].setCenter(x1,box.getHeight()/2);
             }
         if (buttons[BUT_PASS_AND_PLAY].isVisible()) {
             	buttons[BUT_TURNBASED].setCenter(x2, y1);
                 } else {
             	buttons[BUT_TURNBASED].setCenter(x2,box.getHeight()/2);
                 }
       } else {
           // Turned: controls run along the box's x axis from 442, centred on half the box height,
           // which rx holds here.
           int ry = 442;
           int rx = box.getHeight()/2;
           cbdy -= 6;
               
         buttons[BUT_NEW_PROFIL].setCenter(cbh+ry, rx);
         buttons[BUT_EXTENSIONS].setCenter(cbh+ry+cbdy, rx);
         buttons[BUT_START].setCenter(cbh+ry+cbdy+extensionsBox.getHeight()+cbdy, rx);
         extensionsBox.setCenter(cbh+ry+cbdy+extensionsBox.getHeight()/2,rx);

         // Visible choice buttons are spread evenly: with c visible the step is width/(c+1), so
         // two land at a third and two thirds of the width; with none visible nothing is placed.
         int [] buttonOrder= {BUT_PASS_AND_PLAY,BUT_TURNBASED};
         int c=0;
         for (int i=0; i < buttonOrder.length;i++) {
            if (buttons[buttonOrder[i]].isVisible()) {
        	c++;
            }
         }
         int d= box.getWidth()/(c+1);
         int y1=d;
         for (int i=0; i < buttonOrder.length;i++) {
            if (buttons[buttonOrder[i]].isVisible()) {
        	buttons[buttonOrder[i]].setCenter(y1,rx);
        	y1+=d;
            }
         }
       }
       // Children turn by -rot so they stay upright on screen while the box turns.
       extensionsBox.setRotateScale(1,1, -rot);
      for (int i=0; i < buttons.length;i++) {
	  // The two choice buttons shrink to 0.9 only in the turned layout.
	  if (i>=BUT_PASS_AND_PLAY && !vertical) {
	      buttons[i].setRotateScale(0.9, 0.9, -rot);
	  } else { 
	      buttons[i].setRotateScale(1, 1, -rot);
	  }
      }
      // 143 px grid offset by 84. Upright it has three columns and two rows (slot 3 lands at
      // 84,227); turned it has pairs along x with even slots in row 1 (slot 3 lands at 227,84).
      for(int i=0; i < 6; i++) {
	  if (vertical) {
	      avatar[i].setCenter((i%3)*143+84, (i>2?1: 0)*143+84);
	  } else {
	      avatar[i].setCenter((i/2)*143+84, (i%2==0?1: 0)*143+84);
	  }
	  avatar[i].setRotateScale(0.627, 0.627, -rot);
      }
      // Keeps an open chooser beside its slot, using the same placement as when it was opened in
      // action.
      if (chooser.isVisible()) {
    	        int x, y;
    	        double scale;
    	        if (Nativ.getScreenWidth() < Nativ.getScreenHeight()) {
    	            scale = Math.min(1, (double)getHeight() / chooser.getWidth());
    	            x = (int) (box.getCenter().x + box.getHeight()*boxScale/2 -(avatar[chooserAvatarId].getCenter().y-30)*boxScale);
    	            y = getHeight()/2;
    	        } else {
    	            scale = Math.min(1, (double)getWidth() / chooser.getWidth());
    	            x = getWidth()/2;
    	            y = (int) (avatar[chooserAvatarId].getCenter().y*boxScale + (box.getCenter().y
    	                    -box.getHeight()*boxScale/2) -30*boxScale);
    	        }
    	        // Scale is reset before centring and the final scale is applied afterwards.
    	        chooser.setRotateScale(1, 1, rot);
    	        chooser.setCenter(x,y);
    	        chooser.setRotateScale(scale, scale, rot);
    	      }
	for (int i=0; i < helpButtons.length;i++) {
		helpButtons[i].setRotateScale(1, 1, -rot);
	}
	layoutHelpButton(HELP_PASS_AND_PLAY,buttons[BUT_PASS_AND_PLAY]);
	layoutHelpButton(HELP_TURNBASED,buttons[BUT_TURNBASED]);
	}
	/**
	 * Shows the help button only while its reference button is visible: below it in landscape, to
	 * its right in portrait. The gap is half of both heights plus 10, for example heights 100 and
	 * 40 give 80.
	 */
	protected void layoutHelpButton(int helpButtonId, JavaView referenceView) {
		int id=helpButtonId-HELP_TURNBASED;
		if (referenceView.isVisible()) {
			helpButtons[id].setVisibleState(true);
			JvPoint c = referenceView.getCenter();
			int h1 = referenceView.getHeight();
			int h2 = helpButtons[id].getHeight();
			if (Nativ.getScreenWidth()>Nativ.getScreenHeight()) {
				helpButtons[id].setCenter(c.x,c.y+(h1+h2)/2+10);
			} else {
				helpButtons[id].setCenter(c.x+(h1+h2)/2+10,c.y);
			}
		} else {
			helpButtons[id].setVisibleState(false);
		}
	}
	// low 10 bits: action id, next 10 bits: action type
    public void action(int action) {
    	// Example: 1036 = (1 << 10) | 12 decodes to id 12 with type 1, a profile-edit press on
    	// slot 2.
    	int actionId= action & 1023;
    	int actionType = (action >> 10) & 1023;
    	// The switch compares the raw value, so button cases match only when the type bits are
    	// zero; slot and chooser events are handled by the decoded checks below.
    	switch (action) {
        case BUT_EXTENSIONS:
    		break;
        case BUT_TURNBASED:
        	// Needs an active user whose online name and password are both longer than 2
        	// characters; otherwise dialog 11 opens.
        	if (activeUser!=null && activeUser.onlineName.length()>2 && activeUser.onlinePwd.length()>2) {
        		((AlhambraServer)MenuMaster.server).setGameMode(AlhambraServer.GAME_MODE_MULTI_PLAYER_TURNBASED);
        		if (activeUser!=null && activeUser.onlineName.length()>2 && !activeUser.onlinePwd.isEmpty()) {
        			// The existing Async is kept only if it reports being registered with the same
        			// name and password; otherwise a new one is made.
        			if (activeUser.getAsync()==null || !activeUser.getAsync().isRegistered(activeUser.getOnlineName(), activeUser.getOnlinePwd())) {
        				activeUser.setAsync(new Async(Factory.getAsyncGameName(), activeUser.getOnlineName(), activeUser.getOnlinePwd(), Factory.ASYNC_CONNECT_TYPE));
        			}
        			// Dialog 6 stays open while rundo does the poll on its next call.
        			MenuMaster.addModalDialog(6);
        			startAsync=true;
        		}
        		break;
        	}
        	MenuMaster.addModalDialog(11);
        	break;
        case BUT_PASS_AND_PLAY: {
    		setSubPage(action);
    		((AlhambraServer)MenuMaster.server).setGameMode(action-BUT_PASS_AND_PLAY+1);
    		break;
    	}
        case BUT_START:
	    	MenuMaster.server.start(MenuData.spiel);
        	MenuMaster.setPage(7);
		    break;
    	// Opens the profile page (background 5) with id -1 and sub-page 1 to create a profile.
    	case BUT_NEW_PROFIL: {
			ProfilPage pp = (ProfilPage)MenuMaster.backGrounds[5];
			pp.setCurrentId(-1);
			pp.setSubPage(1);
			MenuMaster.setPage(5);
		    break;}
    	case (HELP_PASS_AND_PLAY):
    	case 	(HELP_TURNBASED):
    		addMessageDialog(MenuMaster.getText("Help_"+(actionId-99)));
    		break;
    	default:
    		break;
    	}
    	if (actionId >= AVATAR_PRESSED && actionId < AVATAR_CHOOSE) {
			int avatarId = actionId-AVATAR_PRESSED;
    	    // Type 1 opens the slot's profile for editing; an empty slot passes id -1, as the
    	    // new-profile button does.
    	    if (actionType==1) {
    			ProfilPage pp=(ProfilPage)MenuMaster.backGrounds[5];
    			pp.setCurrentId(avatarIds[avatarId]);
    			pp.setSubPage(1);
    			MenuMaster.setPage(5);
    	    } else {
    	    	int x,y;
    	    	double scale;
    	    	double rot=0;
    	    	// In portrait the chooser turns 90 degrees and is placed against the box's right
    	    	// edge from the slot's y; in landscape it is centred horizontally, 30 box units
    	    	// above the slot.
    	    	if (Nativ.getScreenWidth() < Nativ.getScreenHeight()) {
    	    		rot=90;
    	    		scale = Math.min(1, (double)getHeight() / chooser.getWidth());
    	    		x = (int) (box.getCenter().x + box.getHeight()*boxScale/2 -(avatar[avatarId].getCenter().y-30)*boxScale);
    	    		y = getHeight()/2;
    	    	} else {
    	    		scale = Math.min(1, (double)getWidth() / chooser.getWidth());
    	    		x = getWidth()/2;
    	    		y = (int) (avatar[avatarId].getCenter().y*boxScale + (box.getCenter().y 
    	    				-box.getHeight()*boxScale/2) -30*boxScale);
    	    	}
    	    	chooser.setRotateScale(1, 1, rot);
    	    	chooser.setCenter(x,y);
    	    	chooser.setRotateScale(scale, scale, rot);
    	    	chooserAvatarId = avatarId;
    	    	// The list holds the delete entry first when the slot is occupied, then every
    	    	// profile whose bot is -1 and that no slot already shows.
    	    	Vector<MUser> list = new Vector<>();
    	    	if (avatar[avatarId].user!=null) {
    	    		list.add(deleteUser);
    	    	}
    	    	for (int i=0; i < MUser.user.size(); i++) {
    	    		MUser user = MUser.user.get(i);
    	    		if (user.bot==-1) {
    	    			for (int j=0;j<6;j++) {
    	    				if (avatar[j].user==user && user.bot==-1) {
    	    					user=null;
    	    					break;
    	    				}
    	    			}
    	    		} else {
    	    			user=null;
    	    		}
    	    		if (user!=null) {
    	    			list.add(user);
    	    		}
    	    	}
    	    	chooser.setProfilList(list);
    	    	// Only the first visible entry gets a special background, the delete marker when
    	    	// it is deleteUser.
    	    	if (list.size()>0)
    	    	  chooser.getVisibleAvatarView(0).setBackgroundImage(list.get(0)==deleteUser? AvatarView.BG_DEL : AvatarView.BG_NONE);
    	    	chooser.setVisibleState(true);
    	    }
    	
		} else if (actionId==AVATAR_CHOOSE) {
			chooser.setVisibleState(false);
			AvatarView av = chooser.getAvatarView(actionType);
			if (av.user!=deleteUser) {
                for (int i=0; i < MUser.user.size(); i++) {
	    		    MUser user = MUser.user.get(i);
			    if (user==av.user) {
				avatar[chooserAvatarId].setUser((AlhambraMUser) user);
				avatar[chooserAvatarId].setEditable(user.bot==-1);
				avatarIds[chooserAvatarId]= i;
				break;
			    }
			}
			} else {
				avatar[chooserAvatarId].setUser(null);
				avatar[chooserAvatarId].setEditable(false);
				avatarIds[chooserAvatarId]=-1;
			}
			updateSpiel();
		}
    	// Runs after every action, since slot changes can change the player count the start button
    	// depends on.
    	updateButtons();
		super.action(action);
    }
	/**
	 * Opens a generic modal dialog (-1) and shows the message with only the first button.
	 */
	private void addMessageDialog(String message) {
		MenuMaster.addModalDialog(-1);
		((DialogView)MenuMaster.modalDialog).setText(message);
		((DialogView)MenuMaster.modalDialog).setButtonsVisible(true, false);
	}
    
    /**
     * startAsync is cleared first, so each turn-based press polls once. A null reply or an
     * exception brings up dialog 5; on success the dialog closes, modalAfter is set to 7 and page
     * 9 opens.
     */
    public void rundo() {
    	if (startAsync) {
    		startAsync=false;
    		boolean ok=true;
    		try {
    			if (activeUser.getAsync().poll("nothing") == null) {
    				MenuMaster.addModalDialog(5);
    				ok=false;
    			}
    		} catch (Exception e) {
    			MenuMaster.addModalDialog(5);
    			ok=false;
    		}
    		if (ok) {
    			MenuMaster.delModalDialog();
    			MenuMaster.modalAfter= 7;
    			MenuMaster.setPage(9);
    		}
    	}
        super.rundo();
    }
    /**
     * From the slot view, back returns to the mode choice rather than leaving the page.
     */
    public void back() {
    	if (subPage> 0) {
    		setSubPage(0);
    	} else {
    		MenuMaster.back();
    	}
    }
    /**
     * Any motion event closes an open chooser before the base class handles the event.
     */
    public void motionEvent(GeneralMotionEvent event) {
        if (chooser.isVisible()) {
            chooser.setVisibleState(false);
        }
        super.motionEvent(event);
    }
    /**
     * Packs filled slots to the front: slots 0 and 3 filled give players [slot 0, slot 3, null,
     * null, null, null] and a count of 2. The game is always set to local mode.
     */
    public void updateSpiel() {
        MUser [] user= new MUser[6];
        int j=0;
    	for (int i=0; i < 6; i++) {
            if (avatar[i].user!=null) {
                user[j++]= avatar[i].user;
            }
	}
        MenuData.spiel.setPlayer(user);
        MenuData.spiel.setAnzSpieler(j);
        MenuData.spiel.setModus(Server.MODUS_LOCAL);
    }
	/**
	 * Only the sub-page is saved; start rebuilds the slots from MenuData.spiel.
	 */
	public Serializable[] storeState() {
		return new Serializable[]{
			Nativ.castSerializable(new Integer(subPage))};
	}
	/**
	 * Restores the sub-page and sets the game mode with the same formula as the pass-and-play
	 * button.
	 */
	public void restoreState(Object[] stored) {
		int subPage=(Integer) stored[0];
	    setSubPage(subPage);
		((AlhambraServer)MenuMaster.server).setGameMode(subPage-BUT_PASS_AND_PLAY+1);
		
	}
}
