/*
 * Central static hub for the menu layer. createFramework builds the root view, the page
 * backgrounds, the music player and a local server, then shows page 0. setPage and back move
 * between pages with animations and keep a history stack. The class also holds the text table for
 * the current language, a per-language image cache and a notification queue, and it forwards
 * incoming network vectors to the chat and the server. run, or runLike on the caller's thread,
 * ticks the server and the current page. createFramework must run before setLanguage, setPage or
 * rundo, since they use backGrounds and server.
 */
package de.nornelin.menu;

import de.nornelin.gen.ChatField;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;
import de.nornelin.server.Server;
import de.nornelin.server.Vect;

import java.util.Hashtable;
import java.util.Vector;

public class MenuMaster implements Runnable
{
	/**
	 * One view per page; curPage and every value on pageStack index into this array.
	 */
	public static BackgroundView[] backGrounds;
	public static BackgroundMusicPlayer backgroundMusic;
	public static Object base;
	public static JavaView baseJavaView;
	public static IGamePage gamePage;
	public static INetworkPage netPage;
	public static INotificationListener notificationListener;
	public static Server server;
	public  boolean running = false;
	/**
	 * run checks this once per loop pass, and start resets it so the same instance can be started
	 * again.
	 */
	public  boolean quit = false;
	public static boolean initDone = false;
	
	/**
	 * Holds at most one entry per "gameId" value, because receiveNotification drops older entries
	 * with the same id before adding.
	 */
	public static Vector<Hashtable<String,String>> notifyQueue = new Vector<Hashtable<String,String>>();
	
	/**
	 * -1 means no page shown yet; setPage then skips the outgoing animation and does not push onto
	 * pageStack.
	 */
	public static int curPage = -1;
	public static String language = null;
	public static boolean soundFlag = true;
	private static Hashtable<String, String> texte = new Hashtable<String,String>();

	
	static ChatField chat = new ChatField( 0,0,0,10,10);

	static IDialog modalDialog = null;
	/**
	 * Dialog id to open once the next page switch ends; -1 means none, and it is reset after use.
	 */
	public static int modalAfter = -1;
	/**
	 * The key leaves out the language part of the path, so a language change replaces the entry
	 * instead of adding a second one.
	 */
	private static Hashtable<String, Image> localLoadedImages = new Hashtable<String, Image>();	//local images by their language-independent access name
	/**
	 * Back history of page indices: setPage pushes the page it leaves, pops when the target is on
	 * top, and clears it at page 0.
	 */
	public static IntVector pageStack = new IntVector();
	public static Vector<VisibleScreenRectChangedListener> vsrcListener = new Vector<VisibleScreenRectChangedListener>();

	/**
	 * 
	 * @param     key is for german "Spielen" 
	 * @return  to german language a "Spielen"
	 * @see setLanguage()
	 */
	public static String getText(String key)
	{
		// A missing key yields the key itself, so untranslated text shows its lookup key.
		String ret = texte.get(key);
		return ret != null ? ret : key;
	}
	
	/**
	 *
	 * @param  lang "de" or "en"
	 */
	static boolean isSupportetLanguage(String lang)
	{
		return lang != null && (lang.equals("de") || lang.equals("en"));
	}
	
	/**
	 *
	 * Load resource file lang[lang] and use format
	 * <br />orginal text1=newText1
	 * <br />orginal text2=newText2
	 *
	 * @param  lang "de" or "en"
	 */
	public static void setLanguage(String lang)
	{
		// null or unsupported codes fall back to the device language if that is "de", else to
		// "en".
		if (!isSupportetLanguage(lang))
		{
			if (Nativ.getLanguage().equals("de"))
				lang = "de";
			else
				lang = "en";
		}
		
		// Reload is skipped when the language is already active; createFramework sets language to
		// null first to force a load.
		if (!lang.equals(language))
		{
			texte.clear();
			Vector<String> tex = Nativ.readResourceFile("lang"+lang);
			
			for(int i=0;i<tex.size();i++)
			{
				String line = tex.elementAt(i);
				// Splits at the first "=", so "a=b=c" gives key "a" and value "b=c"; lines without
				// "=" are skipped, and a later duplicate key wins.
				int sep = line.indexOf("=");
				if (sep > -1)
				{
					texte.put(line.substring(0,sep), line.substring(sep+1) );
				}
			}
			
			language = lang;
			/* reset background images */
			for (int i = 0; i < backGrounds.length; i++)
			{
				if (backGrounds[i] != null)
					backGrounds[i].setLanguage( lang);
			}
			
			if (server != null && server.localBoard != null)
			{
				server.localBoard.setLanguage(lang);
			}
		}
	}
	
	/**
	 * 
	 * @return  actual size of screenWidth and screenHeight
	 */
	public static Dimension getScreenSize()
	{
		return new Dimension( Nativ.getScreenWidth(), Nativ.getScreenHeight());
	}
	
	/**
	 * Start a Thread for running
	 */
	public void start()
	{
		quit = false;
		new Thread(this,"MenuMaster").start();
	}
	
	/**
	 * Stops the run
	 */
	public void stop()
	{
		quit = true;
	}

	public  boolean receiveNotification(Hashtable<String,String> note, int execMode)
	{
		for (int i=0;i<notifyQueue.size();i++)
		{
			// i-- after remove keeps the loop on the element that moved into slot i.
			if (notifyQueue.get(i).get("gameId").equals( note.get("gameId") ))
			{
				notifyQueue.remove(i--);
			}
		}
		notifyQueue.add(note);
		
		// Returns the listener's answer, or true when no listener is set.
		return  notificationListener != null ? notificationListener.onNewNotification(note, execMode) : true;
	}
	
	public  void receiveNotificationID(String  id)
	{
		// server must be non-null, which holds once createFramework has run.
		server.asyncNotificationId = id;
		
		if (notificationListener != null)
		{
			notificationListener.onNewNotificationId(id);
		}
	}
	
	public static void setNotificationListener(INotificationListener listener)
	{
		notificationListener = listener;
	}
	
	public static INotificationListener getNotificationListener()
	{
		return  notificationListener;
	}
	
	/**
	 * 
	 * @param visibleRect	in screenSize
	 * @param focusedTextView
	 * @param focusedTextViewScreenRect
	 */
	public static void onVisibleScreenRectChanged(Rectangle visibleRect, JavaView focusedTextView, Rectangle focusedTextViewScreenRect)
	{
		VisibleScreenRectChangedEvent vsrcEvent = new VisibleScreenRectChangedEvent(visibleRect, focusedTextView, focusedTextViewScreenRect);
		// Listeners run first, and any of them can consume the event to suppress the built-in
		// shift below.
		for (int i=0; i<vsrcListener.size(); i++)
		{
			vsrcListener.get(i).visibleScreenRectChanged(vsrcEvent);
		}	
		
		if (!vsrcEvent.isConsumed())
		{
			if (focusedTextView != null && focusedTextViewScreenRect != null)
			{
				Dimension d = getScreenSize();
				// Acts only when the focused view's rectangle overlaps the screen at least partly.
				if (focusedTextViewScreenRect.x <= d.width && focusedTextViewScreenRect.x + focusedTextViewScreenRect.width >= 0 &&
					focusedTextViewScreenRect.y <= d.height && focusedTextViewScreenRect.y + focusedTextViewScreenRect.height >= 0)
				{
					//${delta} < 0  - der view liegt unterhalb der sichtbaren Zone; um ihn sichtbar zu machen, um ${delta} anheben
					//${delta} > 0  - der view liegt oberhalb der sichtbaren Zone; keine Animation nötig
					int deltaY = visibleRect.height - (focusedTextViewScreenRect.y + focusedTextViewScreenRect.height);
					
					// Example: visible height 400 and view bottom at 500 give deltaY -100, so the
					// center moves from H/2 to H/2-100 and lifts the content 100 px; a positive
					// deltaY keeps H/2 and returns the view to its rest position.
					JvPoint c = new JvPoint(Nativ.getScreenWidth()/2, 
							 				Math.min(Nativ.getScreenHeight()/2, Nativ.getScreenHeight()/2 + deltaY)
							 				);
					// No animation when the root is already at the target, so repeated events add
					// nothing.
					if (!c.equals(baseJavaView.getCenter()))
					{
						NativAnimation anim = new NativAnimation(baseJavaView);
						anim.setCenter(c);
						anim.setDuration(4);
						anim.setType(1);
						anim.setCurve(2);
						baseJavaView.addAnimation(anim);
					}
				}
			}
		}
	}
	
	public static void addVisibleScreenRectChangedListener(VisibleScreenRectChangedListener vsrcListener)
	{
		MenuMaster.vsrcListener.add(vsrcListener);
	}
	
	public static void removeVisibleScreenRectChangedListener(VisibleScreenRectChangedListener vsrcListener)
	{
		MenuMaster.vsrcListener.remove(vsrcListener);
	}
	
	public static Image getImageLocal(String name)
	{
		Image image;
		
		// Example: with language "de", "btn_??.png" gives accessName "pics/btn.png" and path
		// "pics/btn_de.png"; without "_??" both are equal.
		String path = "pics/"+name;
		String accessName = path;
		int idx = path.indexOf("_??");
		if (idx > -1)
		{
			accessName = path.substring(0,idx) + path.substring(idx+3);	// removing the language part  => key for localLoadedImages
			path 	   = path.substring(0,idx) + "_" +language+ path.substring(idx+3);
		}

		// A hit needs the same path too, so after a language change the old native image under
		// accessName is unloaded and the new one loaded.
		if (localLoadedImages.containsKey(accessName) && localLoadedImages.get(accessName).path.equals(path))
		{
			image = localLoadedImages.get(accessName);
		} else
		{		
			Nativ.unloadImage(accessName);
			Object nativImage = Nativ.loadImage(path);
			// The language-specific image is stored under the language-free name and its path
			// entry dropped, so views using accessName get the current language.
			if (nativImage != null && !path.equals(accessName))
			{
				Nativ.storeImage(accessName, nativImage);					//store the image under the basic name
				Nativ.unloadImage(path);
			}

			// An Image entry is created and cached even when loadImage returned null.
			image = new Image();
			image.name=accessName;
			image.path = path;	
			localLoadedImages.put(accessName, image);
		}

		return image;
	}
	
	public static void unloadImage(String name)
	{
		String path = "pics/"+name;
		String accessName = path;
		int idx = path.indexOf("_??");
		if (idx > -1)
		{
			accessName = path.substring(0,idx) + path.substring(idx+3);	// removing the language part  => key for localLoadedImages
			path 	   = path.substring(0,idx) + "_" +language+ path.substring(idx+3);	
		}
		
		// The native image is unloaded only for names this cache knows.
		if (localLoadedImages.containsKey(accessName))
		{
			localLoadedImages.remove(accessName);
			Nativ.unloadImage(accessName);
		}
	}
	

	public  void createFramework(Object baseView)
	{
		curPage = -1;
		MenuData.startUp();
		base = baseView;
		
		baseJavaView = new JavaView(new Rectangle( getScreenSize() ));
		Nativ.addView(base, baseJavaView.nativUIView);

		/* Background-Images */
		String backLang = language;
		if (language == null)
			language = Nativ.getLanguage();
		if (!language.equals("de") && !language.equals("en"))
			language = "en";
		
		backGrounds = Factory.createBackgrounds();
		backgroundMusic = new BackgroundMusicPlayer("sound/bg.mp3");
		
		language = null;
		if (backLang == null)
			backLang = Nativ.getLanguage();
		setLanguage( backLang);
		
		MenuData.readData();

		// If several backgrounds report the network or game role, the last one wins.
		for (int i = 0; i < backGrounds.length; i++)
		{
			baseJavaView.addView(backGrounds[i]);
			backGrounds[i].setLanguage(language);
			if (backGrounds[i].isNetworkPage())
				netPage = (INetworkPage)backGrounds[i];
			if (backGrounds[i].isGamePage())
				gamePage = (IGamePage)backGrounds[i];
		}

		server = Factory.createServer();
		server.setModus( Server.MODUS_LOCAL );
		
		initBackgroundMusic();
		initDone = true;
		// With curPage at -1, page 0 appears at once without animation.
		setPage( 0);
	}
	
	public static void initBackgroundMusic()
	{
		if (Factory.getMusicState())
			backgroundMusic.start();
		else
			backgroundMusic.stop();
	}

	public static void layout()
	{
		baseJavaView.setFrame( 0, 0, Nativ.getScreenWidth(), Nativ.getScreenHeight());
		baseJavaView.layout();
	}

	public static void delModalDialog()
	{
		if (modalDialog != null)
		{
			((JavaView)modalDialog).removeView((JavaView)modalDialog);
			modalDialog = null;
		}
	}

	public static void addModalDialog(int id)
	{
		// Any previous dialog is removed first; the new one joins the current page at z 100, so
		// curPage must be 0 or more.
		IDialog dia = Factory.createModalDialog(id);
		dia.setId( id);
		delModalDialog();
		modalDialog = dia;
		
		backGrounds[ curPage].addView( (JavaView)dia);
		backGrounds[ curPage].layout();
		((JavaView)dia).setZ(100);
	}
	
	public static void setPage(int pg)
	{
		if (curPage!=pg)
		{
			// The outgoing page stops, drops to z 0, then shrinks to 70% scale and fades out over
			// 15 units, hidden afterwards.
			if (curPage > -1 )
			{
				if (backGrounds[ curPage ] != null)
				{
					backGrounds[ curPage ].setZ( 0);
					backGrounds[ curPage ].stop();
					NativAnimation anim = new NativAnimation( backGrounds[ curPage ]);	// default animation for all the pages before swapping to new page
					anim.setRotateScale( backGrounds[ curPage ].scale * 0.7, backGrounds[ curPage ].scale * 0.7, 0);
					anim.setAlpha( 0);
					anim.setDuration( 15);
					anim.setHideAfterAnim(true);
					backGrounds[ curPage ].addAnimation( anim);
				}
			}

			// A target on top of the stack counts as a back move and is popped. Example: stack
			// [0,2], on page 5, setPage(2) leaves [0]; otherwise the current page is pushed.
			if (pageStack.size() > 0 && pageStack.lastElement() == pg)
				pageStack.removeLast();
			else
			if (curPage > -1)
				pageStack.addElement( curPage);
				
			Dimension d = getScreenSize();
			int oldPage = curPage;
			curPage = pg;

			backGrounds[pg].layout();
			if (oldPage > -1)
			{
				// The incoming page starts off-screen at 1.5 screen widths, transparent and at
				// 130% scale, then slides to the center.
				backGrounds[pg].setCenter( (int)(d.width*1.5), d.height / 2);
				backGrounds[pg].setAlpha(0);
				backGrounds[pg].setRotateScale( backGrounds[ pg ].scale * 1.3, backGrounds[ pg ].scale * 1.3, 0);
				backGrounds[pg].setZ( 1);
				backGrounds[pg].setVisibleState( true);
				NativAnimation anim = new NativAnimation( backGrounds[pg]);	// default animation for all the pages after swapping to the new page
				anim.setRotateScale( backGrounds[ pg ].scale, backGrounds[ pg ].scale, 0);
				anim.setAlpha(1);
				anim.setCenter( d.width / 2, d.height / 2);
				anim.setDuration( 15);
				Nativ.startAnimation(anim);
			} else
			{
				backGrounds[pg].setCenter( d.width / 2, d.height / 2);
				backGrounds[pg].setAlpha( 1);
				backGrounds[pg].setRotateScale( backGrounds[ pg ].scale, backGrounds[ pg ].scale, 0);
				backGrounds[pg].setZ( 1);
				backGrounds[pg].setVisibleState( true);
			}
			// Gets the previous page index, -1 on the first show.
			backGrounds[pg].start( oldPage);

			// Game pages stop the music whatever the setting; other pages follow
			// Factory.getMusicState.
			if (backGrounds[pg].isGamePage())
			{
				if (Factory.getMusicState())
					backgroundMusic.stop();
				else
					backgroundMusic.stop();
			} else
			{
				if (Factory.getMusicState())
					backgroundMusic.start();
				else
					backgroundMusic.stop();
			}

			if (modalAfter > -1)
			{
				addModalDialog( modalAfter);
				modalAfter = -1;
			}			
			// Page 0 is the root, so its history is cleared.
			if (curPage == 0)
				pageStack.removeAllElements();
		}
	}
	
	public static void back()
	{
		// Back closes an open dialog first and changes the page only when no dialog is open.
		if (modalDialog != null)
		{
			delModalDialog();
		}
		else
		if (pageStack.size() > 0)
		{
			setPage( pageStack.lastElement());
		}
	}

	@Override
	public  void run()
	{
		// Ticks about every 60 ms until stop; an interrupt is printed and the loop goes on.
		running=true;
		while (!quit)
		{
			try{
				Thread.sleep(60);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			rundo();
		}
		running=false;
	}
	
	public  void runLike()
	{
		// One tick on the caller's thread, for hosts that drive their own loop.
		rundo();
	}
	
	public  void rundo()
	{
   		server.rundo();
   		// The bounds check skips the page tick when no page is shown.
   		if (curPage>-1 && curPage < backGrounds.length)
   			backGrounds[ curPage ].rundo();
	}
	
	
	public static  void receiveVect(int id, int typ, Vect v)
	{
		try
		{
			// Types up to 5 also go to the chat; any type reaches the server as Data with source 0
			// once the server exists.
			if (typ<=5)
	   			chat.receiveVect(id, typ, v);
	   		if (server != null)
	   		{
	   			Data dat = new Data();
	   			dat.typ = typ;
	   			dat.v = v;
	   			server.receiveData( 0, dat);
	   		}
		} catch (Exception e)
		{
			// Any exception during dispatch sends the UI back to page 0.
			setPage( 0);
		}
   			
	}
	

	public static  void sendString(String text)
	{
		sendString(0, text);
	}
	
	public static  void sendString(int id, String text)
	{
   		Vect v = new Vect();
   		v.putString(text);
   		// Sent with type 1; the one-argument overload uses id 0.
   		Nativ.sendData(  id, 1, v);
	}

	public static  void resetBack(int reason)
	{
		// Every entry of backGrounds must be non-null here.
		for( BackgroundView bgV:backGrounds)
		{
			bgV.resetBack( reason);
		}
	}
	
}
