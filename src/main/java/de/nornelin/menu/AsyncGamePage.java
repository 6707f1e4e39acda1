/*
 * Lists the active user's asynchronous games and lets the user open one or create a new one. start
 * picks the active human user, and updateGameList turns the server's list strings into AsyncGame
 * objects. These go into a Vector that the nested GameListView also holds and draws, two rows per
 * game. A tap on a game, or a successful create, goes through startGame to the server and page 7.
 * Any server failure leaves a connection-lost dialog for page 0. layout sizes the scaled menu box
 * and switches between a landscape row and an enlarged portrait arrangement of the controls.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Async;
import de.nornelin.server.AsyncGame;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class AsyncGamePage  extends AlhambraBackgroundView implements Setting.SettingHandler, TextInputListener {
	/**
	 * Draws the box, then fills a white rounded rectangle behind the password field. The field's
	 * frame is unscaled while the field is shown at butScale, so the rectangle is scaled the same
	 * way.
	 */
	class Box extends MenuBoxView {
	
		public Box() {
		
		}
		@Override
		public void draw(Object g) {
			super.draw(g);
			Rectangle r=getTvPassword().getFrame();
			Nativ.setColor(g, 0xffffff);
			// Example: frame width 150 gives 150/2=75 (integer division), times 1.69 = 126.75;
			// with a center x of 300 the left edge is (int)173.25 = 173.
			int x=(int) (getTvPassword().getCenter().x-r.width/2*butScale);
			int y=(int) (getTvPassword().getCenter().y-r.height/2*butScale);
			
			Nativ.fillRoundRect(g, x+1, y+1, (int)(r.width*butScale-3), (int)(r.height*butScale-3), 10);
		}
		
	}
	/**
	 * Set only by start, for a valid non-bot id, or by restoreState; while null, no list is loaded
	 * and action 1 creates no game.
	 */
	AlhambraMUser activeUser=null;
	
	class GameListView extends ListView 
	{
		/**
		 * The same Vector instance as the page's gameList, so updateGameList's clear and add show
		 * up here without rebuilding the view.
		 */
		Vector<AsyncGame>gameList;
		public GameListView(Vector<AsyncGame> gameList) 
		{
			this.gameList = gameList;
		}

		@Override
		public void layout() 
		{
			// Two rows per game; a taller parent wins, rounded down to whole rows. Example: 3
			// games at rowHeight 30 gives 180; a parent of 500 gives 500-500%30=480.
			int height=gameList.size()*rowHeight*2;
			if (parentView!=null && parentView.getHeight()>height)
				height=parentView.getHeight()-(parentView.getHeight()%rowHeight);
			setFrame(0,0,clippedView.getWidth(),height);			
			super.layout();
		}
		@Override
		public void draw(Object g) 
		{
			super.draw(g);
			int y=0;
			// Measured once per draw because every separator uses the same width plus a 10px gap.
			int kommaWidth=Nativ.getStringWidth("Helvetica", 20, ",");
			for (int i=0;i<gameList.size();i++)
			{
				AsyncGame game=gameList.get(i);
				int x=5;
				for (int j=0;j<game.getAnzSpieler();j++)
				{
					String name=game.getPlayerName(j);
					int w=Nativ.getStringWidth("Helvetica", 20, name);
					// Stops with " ..." once the next name plus its separator would reach 10px
					// short of the right edge; later players of that game are not drawn.
					if (x+w+ (j>0?kommaWidth+10:0)>=getWidth()-10)
					{
						Nativ.setColor(g, 0x000000);
						Nativ.drawString(g, "Helvetica", 20, " ...", x, y, w, rowHeight);
						break;
					}
					else
					{
						if (j>0) 
						{
							Nativ.setColor(g, 0x000000);
							Nativ.drawString(g, "Helvetica", 20, ",", x, y, kommaWidth, rowHeight);
							x+=kommaWidth+10;
						}
						// the player whose turn it is is drawn in green
						if (j==game.currentPlayer)
							Nativ.setColor(g, 0x009000);
						else 
							Nativ.setColor(g, 0x000000);
						Nativ.drawString(g, "Helvetica", 20, name, x, y, w, rowHeight);
						x+=w;
					}
				}
				y+=rowHeight;
				x=5;
				// Second row: last move, creation date and extra info, each with underscores and
				// line breaks turned into spaces.
				String[] na=new String[3];
				na[0]=MenuMaster.getText("AsyncMove")+": "+ game.lastMove;
				na[1]=MenuMaster.getText("AsyncCreate")+": "+ game.createDate;
				na[2]=" "+ game.otherInfo;
				
				Nativ.setColor(g, 0x000000);
				for (int j=0;j<na.length;j++)
				{
					String name=na[j].replaceAll("_"," ").replaceAll("\n", " ");
					// Entries of two characters or fewer are not drawn.
					if (name.length()>2 )
					{
						// Adds 10px padding to each entry's width, unlike the names in the first
						// row.
						int w=Nativ.getStringWidth("Helvetica", 20, name)+10;
						if (x+w+ (j>0?kommaWidth+10:0)>=getWidth()-10)
						{
							Nativ.drawString(g, "Helvetica", 20, " ...", x, y, w, rowHeight);
							break;
						}
						else
						{
							if (j>0)
							{
								Nativ.drawString(g, "Helvetica", 20, ",", x, y, kommaWidth, rowHeight);
								x+=kommaWidth+10;
							}					

							Nativ.drawString(g, "Helvetica", 20, name, x, y, w, rowHeight);
							x+=w;
						}
					}
				}
				y+=rowHeight;
			}
		}
		@Override
		public void motionEvent(GeneralMotionEvent event)
		{
			super.motionEvent(event);
			// Acts only when lastAction is 1 and no scroll began, so dragging the list does not
			// start a game.
			if (!scrollStarted && event.lastAction==1)
			{
				// each game occupies two rows
				int idx=event.lastY/(rowHeight*2);
				// A tap below the last game gives an index past the end and is ignored.
				if (idx>=0 && idx<gameList.size()) startGame(gameList.get(idx));
			}
		}
	}
	class Header extends BoxHeader implements ActionReceiver
	{
		String lang;
		/**
		 * Action id 1 comes back to this header's action, not to the page's.
		 */
		ImageButton reload=new ImageButton("reload.png",1,this);
		public Header() 
		{ 
			addView(reload);
		}		
		@Override
		public void layout()
		{
			super.layout();
			// Keeps a 20px margin between the reload button and the header's right edge.
			reload.setCenter(getWidth()-20-reload.getWidth()/2,getHeight()/2);
		}
		@Override
		public void action(int action) {
			if (action==1)
			{
				updateGameList();
				gameListView.repaint();
			}
		}
		
	}
	ImageButton butNewGame;
	ImageView labelPassword;
	/**
	 * Used by Box.draw to place the white backing behind the field.
	 */
	public JavaView getTvPassword() {
		return tvPassword;
	}
	String lang;
	JavaView clippedView;
	/**
	 * Views that layout rescales together. Slots 0 and 1 must be Settings because layout casts
	 * them. Slots 3 and 4 stay null until setLanguage fills them and are skipped while null.
	 */
	JavaView[] changeViews;
	Setting setRegistered;
	Setting setPlayer;
	Header header;
	JavaView tvPassword;
	@Override
	public void setLanguage(String lang) {	
		super.setLanguage(lang);
		// Rebuilds the language-dependent images, the label and the start button only when the
		// given language differs from the stored one.
		if (this.lang==null || !this.lang.equals(lang)) {
			setPlayer.button=MenuMaster.getImageLocal("but_async_anz_??.png");
			setRegistered.button=MenuMaster.getImageLocal("but_async_reg_??.png");
			if (labelPassword!=null)
				labelPassword.removeView(labelPassword);
			
			labelPassword=new ImageView("but_async_pwd_??.png"  );			
			box.addView(labelPassword);
			
			
			if (butNewGame!=null)
				butNewGame.removeView(butNewGame);
			butNewGame=new ImageButton("menu_but_start_game_??.png",1,this);
			box.addView(butNewGame);
			
			// Reads the typed text before resetting the field's properties and passes it back, so
			// the entered password survives the language change.
			String s=Nativ.getText(tvPassword.nativUIView);
			Nativ.setTextViewProp(tvPassword.nativUIView, MenuMaster.getText("Profil_3"), s, 1);
			changeViews[3]=labelPassword;
			changeViews[4]=butNewGame;
			// The new label and button have no position until this layout runs.
			layout();
		}
	}
	
	/**
	 * 1 in the landscape arrangement and 1.69 in portrait; also read by Box.draw.
	 */
	float butScale=1;
	/**
	 * The box's scale, at most 1, so the preferred width fits the usable width.
	 */
	float useScale=1;
	MenuBoxView box;
	GameListView gameListView;
	Vector<AsyncGame> gameList= new Vector<AsyncGame>();
	/**
	 * The first layout runs before setLanguage, while butNewGame is null, so the password row is
	 * skipped until then.
	 */
	public AsyncGamePage(String name, int index) {
		super(name, index);
		box =new Box() ;
		box.setZ(10);
		addView(box);
		clippedView=  new JavaView(new Rectangle());
		clippedView.setClipToBounds(true);
		box.addView(clippedView);
		gameListView=new GameListView(gameList);
		clippedView.addView(gameListView);
		setRegistered=new Setting(this,null,MenuMaster.getImageLocal("sel_async_lock1.png"),MenuMaster.getImageLocal("sel_async_lock0.png"));
		// Value 0 reads as false, since action compares it against 0.5.
		setRegistered.setValue(0);
		box.addView(setRegistered);
		setPlayer=new Setting(this,null,MenuMaster.getImageLocal("sel_async_anz0.png"), MenuMaster.getImageLocal("sel_async_anz1.png"));
		// Player count is value*4+2, so value 0 means 2 players and 1 means 6.
		setPlayer.steps=5;
		setPlayer.setValue( 0);
		box.addView(setPlayer);

		header= new Header();
		box.addView(header);
		
		tvPassword = new JavaView("TextField", new Rectangle(150,40));
		Nativ.setTextViewListener(tvPassword.nativUIView, this);
		
		box.addView(tvPassword);
		changeViews=new JavaView[]{setRegistered,setPlayer, tvPassword,null,null};
		layout();
	}
	long startAt=0;
	@Override
	public void start(int formerPage) {
		super.start(formerPage);
		startAt=System.currentTimeMillis();
		int activId= Factory.getAlhambraConfig().activeId;
		// Without a valid human user, activeUser keeps whatever it held before.
		if (activId > -1 && activId<MUser.user.size() && MUser.user.get(activId).bot==-1)
			activeUser=(AlhambraMUser) MUser.user.get(activId);
		updateGameList();
		// While this is null, getNextGame returns null.
		MenuMaster.server.asyncGame=null;
		layout();
	}
	public void updateGameList() 
	{
		// Cleared first, so without a user or on failure the list shows nothing.
		gameList.clear();
		if (activeUser!=null &&  activeUser.getAsync()!=null)
		{
			Async async=activeUser.getAsync();
			String [] gameStrings=async.getAsyncList();
			// A null list counts as a lost connection: the dialog is queued in modalAfter and page
			// 0 is shown.
			if (gameStrings==null)
			{
				MenuMaster.modalAfter=MenuMaster.server.getConnectionLostDialog();
				MenuMaster.setPage(0);
			}
			else
			{
				// Entries of one character or less are skipped; games whose iAmId is -1 are logged
				// and dropped.
				for (int i=0;i<gameStrings.length;i++)
					if (gameStrings[i].length()>1)
					{
						AsyncGame game=new AsyncGame(activeUser.onlineName, gameStrings[i]);
						if (game.iAmId>-1)
							gameList.add(game);
						else
							System.err.println(gameStrings[i]+" -> Not added to gamelist for user:"+activeUser.onlineName);
						
					}
				
				
				gameListView.repaint();
			}
		}
	}
	
	@Override
	public void rundo() {
		// close dialog 7 once five seconds have passed since start
		if (startAt>0 && startAt+5000<System.currentTimeMillis()) {
			startAt=0;			
			if (MenuMaster.modalDialog !=null)
				if (MenuMaster.modalDialog.getId() ==7)
					MenuMaster.delModalDialog();
			
		}
		
		super.rundo();
	}
	
	@Override
	public void stop() {
		// Dialog 7 belongs to this page; left open it would sit unseen on the next page and take
		// that page's first back.
		if (MenuMaster.modalDialog != null && MenuMaster.modalDialog.getId() == 7)
			MenuMaster.delModalDialog();
		// Runs after the dialog is removed.
		super.stop();
	}
	
	@Override
	public void layout() 
	{
		super.layout();
		// Preferred width 693, widened to the usable width when that is larger.
		Dimension prefSize=new Dimension(450+243,useableRect.height);
		
		// Uses the box width from the previous layout. Example: usable 600 and box 693 give about
		// 0.866; a wider screen is capped at 1.
		useScale=(float)useableRect.width/box.getWidth();	
		if (useScale >1) useScale=1;
		
		if (prefSize.width<useableRect.width)
			prefSize.width=useableRect.width;
		
		int lineHeight=setPlayer.getLandscapeSize().height+5;
		int offy=0;
		boolean distHor=true;
		
		// When three setting lines plus the header exceed half the unscaled height, the box grows
		// by offy and is shifted up by half of it. offy is the top inset minus a fiftieth of the
		// height, capped at those lines plus the header.
		if (lineHeight*3+header.getHeight()>(float)prefSize.height / useScale/2)
		{
			distHor=false;
			offy=useableRect.y-getHeight()/50;
			int myOffy=lineHeight*3+header.getHeight();
			if (myOffy<offy) offy=myOffy;
			prefSize.height+=offy;
			offy/=2;
			
		}
		
		// Scale is reset to 1 so the frame is set in unscaled units, then the scale is reapplied.
		box.setRotateScale(1, 1, 0);
		box.setFrame(0, 0, prefSize.width, (int)(prefSize.height/useScale));
		
		box.setCenter( useableRect.x+useableRect.width/2, useableRect.y+useableRect.height/2-offy);

		box.setRotateScale(useScale, useScale, 0);
		
		header.setFrame(4*2, 4*2, box.getWidth()-4*4, header.getHeight());
		int y;
		boolean portraitMode=false;
		butScale=1;
		// The enlarged portrait arrangement is used only when no vertical growth happened and the
		// header plus three portrait rows at 1.69 fit in half the box height.
		if (  distHor && header.getHeight()+ (setPlayer.getPoertraitSize().height*3*1.69)< (box.getHeight()/2))
		{
			portraitMode=true;
			butScale=1.69f;
			lineHeight=(int) ((setPlayer.getPoertraitSize().height*butScale+5));
			y=box.getHeight() -lineHeight*3;
		
		}
		else
			y=box.getHeight() -lineHeight*3;
		// Children are set back to scale 1 before their landscape mode and positions are set; the
		// loop near the end reapplies butScale.
		for (int i=0;i<changeViews.length; i++)
			if (changeViews[i]!=null)
			{
				changeViews[i].setRotateScale(1,1, 0);
				if (i<2)
				 ((Setting)changeViews[i]).setLandscape(portraitMode ? false : true);	
			}
	
		// setPlayer, setRegistered and the password row are stacked one lineHeight apart, starting
		// three lines above the box bottom.
		setPlayer.setCenter( box.getWidth()/2,y);
		y+=lineHeight;
		setRegistered.setCenter( box.getWidth()/2,y);
		
		y+=lineHeight;
		if (butNewGame!=null  && labelPassword!=null) 
		{
			if (portraitMode==false)
			{
			
				butNewGame.setCenter(    prefSize.width-18-butNewGame.getWidth()/2, y);
				labelPassword.setCenter(    labelPassword.getWidth()/2+18, y);
				// The field fills the gap between label and button with 10px on each side.
				// Example: label right edge at 118 and button left at 500 give l=128, r=490, width
				// 362 and center 309.
				int l=labelPassword.getWidth()+labelPassword.getX()+2*5;
				int r=butNewGame.getX()-2*5;
				tvPassword.setFrame(0, 0, r-l, butNewGame.getHeight());
				tvPassword.setCenter( (r+l)/2, y );
				
				// The list takes the height left after borders, header, start button and 3.5
				// setting heights.
				clippedView.setFrame(box.borderWidth,box.borderWidth+header.getHeight()  
						, box.getWidth()-2*box.borderWidth, (int)(box.getHeight()-box.borderWidth*2-butNewGame.getHeight()-3.5*setPlayer.getHeight()-header.getHeight()));
			}
			else
			{    
				// The button sits on its own line, half a line below the label and field.
				butNewGame.setCenter(     box.getWidth()/2, lineHeight/2+ y);
				labelPassword.setCenter(   (int) (18+labelPassword.getWidth()*butScale/2), y);
				int l=(int) (labelPassword.getCenter().x+labelPassword.getWidth()/2*butScale+2*5);
				int r=box.getWidth()-2*5;
				// The width is divided by butScale because the field is displayed scaled by it.
				tvPassword.setFrame(0, 0, (int) ((r-l)/butScale), butNewGame.getHeight());
				tvPassword.setCenter( (r+l)/2, y );
				
				clippedView.setFrame(box.borderWidth,box.borderWidth+header.getHeight()  
						, box.getWidth()-2*box.borderWidth, (int)(box.getHeight()-box.borderWidth*2-butNewGame.getHeight()-3.5*setPlayer.getHeight()*butScale-header.getHeight()));
			}	
				// Font size is 70% of the field's height.
				Nativ.setTextFontSize(tvPassword.nativUIView,  tvPassword.getHeight()*0.7f);
		
		}
		
		for (int i=0;i<changeViews.length; i++)
			if (changeViews[i]!=null)
				changeViews[i].setRotateScale(butScale,butScale, 0);
		
		
		gameListView.layout();
	
		// Flips the open modal dialog's z between 100 and 99 on every layout; any other z becomes
		// 100.
		if (MenuMaster.modalDialog!=null) ((JavaView)MenuMaster.modalDialog).setZ( ((JavaView)MenuMaster.modalDialog).getZ()==100 ? 99 : 100);
		
	}
	public void startGame(AsyncGame game) 
	{
		// drop pending notifications for this game
		for (int i=0;i<MenuMaster.notifyQueue.size();i++)
		{
			// After a removal, i-- makes the element that moved into slot i get checked too.
			Hashtable<String, String> map=MenuMaster.notifyQueue.get(i);
			if (game.gameId.equals(map.get("gameId")))
				MenuMaster.notifyQueue.removeElementAt(i--);
		}
		// The server is asked to start the game before the page switches to 7.
		MenuMaster.server.startAsyncGame(game,activeUser);
		MenuMaster.setPage(7);
	}
	@Override
	public void action(int action) {
		
		if (action==1 && activeUser!=null)
		{
			try
			{
				// Passes the player count from setPlayer, the registered flag from setRegistered
				// and the field's text as password.
				String id=activeUser.async.createGame((int)(setPlayer.getValue()*4+2), setRegistered.getValue()>0.5f,Nativ.getText(tvPassword.nativUIView));
				// A null id or one starting with "Error" counts as a lost connection.
				if (id==null || id.startsWith("Error"))
				{
					MenuMaster.modalAfter=MenuMaster.server.getConnectionLostDialog();
					MenuMaster.setPage(0);
					return;
				}				
				String [] gameStrings=activeUser.async.getAsyncList();
				if (gameStrings==null)
				{
					MenuMaster.modalAfter=MenuMaster.server.getConnectionLostDialog();
					MenuMaster.setPage(0);
					return;
				}
				
				// The new game is the entry whose first token is exactly its id.
				for (int i=0;i<gameStrings.length;i++)
					if (gameStrings[i].split(" ")[0].equals(id))
					{
						// startGame runs for every entry whose first token equals the id.
						AsyncGame game=new AsyncGame(activeUser.onlineName, gameStrings[i]);
						startGame(game);
					}
				
			}
			catch(Exception e)
			{
				MenuMaster.modalAfter=MenuMaster.server.getConnectionLostDialog();
				MenuMaster.setPage(0);
				return;

			}
		}
		// Reached for other action ids and for action 1 without a user.
		super.action(action);
	}



	@Override
	public void setTipText(Setting settingView) {
		
	}
	@Override
	public void setValuesChanged(boolean prev, Setting setting) {

		if (setting==setPlayer)
			setPlayer.switchButton.setOverlayImage(""+(int)(setPlayer.getValue()*4+2)+".png");
		
	}




	/**
	 * Finds the next game in list order, after the server's current game and wrapping to the
	 * start, where the active user is the player to move; returns null if there is none.
	 */
	public AsyncGame getNextGame() {
		AsyncGame game=null;
		if (MenuMaster.server.asyncGame!=null && activeUser!=null && !activeUser.onlineName.isEmpty())
		{
			// search after the current game first, then wrap around to the games before it
			boolean found=false;
			for (int i=0;i<gameList.size() && game==null;i++)
			{
				if (found) {
					final AsyncGame ag = gameList.get(i);
					for (int j=0;j<ag.playerNames.length;j++)
					{
						if (activeUser.onlineName.equals( ag.playerNames[j]) && j==ag.currentPlayer  ) {
							game=ag;
							break;
						}
					}
				}
				// found is set after the check, so the current game is never itself returned by
				// this pass.
				if (found==false && gameList.get(i).getGameId().equals(MenuMaster.server.asyncGame.getGameId()))
					found=true;
			}
			if (game==null)
			{
				
				for (int i=0;i<gameList.size() && game==null;i++)
				{
					// The wrap-around pass stops at the current game; if that game is not in the
					// list, it scans every game.
					if (gameList.get(i).getGameId().equals(MenuMaster.server.asyncGame.getGameId()))
						break;
					final AsyncGame ag = gameList.get(i);
					for (int j=0;j<ag.playerNames.length;j++)
					{
						if (activeUser.onlineName.equals( ag.playerNames[j]) && j==ag.currentPlayer ) {
							game=ag;
							break;
						}
					}					
				}
			}
		}
		return game;
	}
	@Override
	public void shouldReturn(Object javaView) {
		
	}
	@Override
	public void changeEdit(Object javaView, int onOff) {
		// shift the page up so the edited field stays visible above the keyboard
		int y=(int) (Nativ.getScreenHeight()*0.5);		
		// yd is the field's bottom in screen coordinates: its scaled bottom inside the box plus
		// the box's top edge.
		JavaView jv=(JavaView)javaView;		
		int yd=(int)( ((jv.getY()+jv.getHeight())*useScale + (box.getCenter().y-box.getHeight()*useScale/2) ));
		int d= jv.getHeight()/2-5;
		// Example: screen 800 gives y=400 and d=15; with yd=550, y becomes 400-(550-380)=230. Any
		// onOff other than 0 leaves y at the screen center, which moves the page back.
		if (onOff==0 && y-d<yd)
				y-=(yd-(y-d-5));
		// The page center is never moved below the screen's middle.
		if (y>Nativ.getScreenHeight()/2)
			y=Nativ.getScreenHeight()/2;
		// Animates only when the center actually changes.
		if (y!=getCenter().y)
		{
			NativAnimation anim = new NativAnimation(this);				
			anim.setDuration(5);
			anim.setCenter(Nativ.getScreenWidth()/2, y);
			Nativ.startAnimation(anim);
		}
		
	}
	@Override
	public int getMaxLength(Object javaView) {
		// Limits the password field to 30 characters.
		return 30;
	}
	@Override
	public Serializable[] storeState() {
		// Order is user name, player setting, registered setting, password; restoreState reads the
		// same indices. Returns null without a user.
		return (activeUser!=null ? new Serializable[]{Nativ.castSerializable(activeUser.name), 
		Nativ.castSerializable(new Float(setPlayer.getValue())),Nativ.castSerializable(new Float(setRegistered.getValue())),Nativ.castSerializable(Nativ.getText(tvPassword.nativUIView))}:null);
	
	}
	@Override
	public void restoreState(Object[] stored) {
		if(stored!=null)
		{
			activeUser= (AlhambraMUser) MUser.getUser((String)stored[0]);
			// Creates the user's Async connection if missing, so the later updateGameList can load
			// the list.
			if (activeUser!=null && activeUser.async==null)
				activeUser.async=new Async(Factory.getAsyncGameName(),activeUser.getOnlineName(),activeUser.getOnlinePwd(),Factory.ASYNC_CONNECT_TYPE);
			
			setPlayer.setValue((Float)stored[1]);
			setRegistered.setValue((Float)stored[2]);
			Nativ.setTextViewProp(tvPassword.nativUIView, MenuMaster.getText("Profil_3"),(String)stored[3], 1);
			updateGameList();
		}
	}
}
