/*
 * Hosts the shared menu framework inside an Android activity. postOnCreate records the screen
 * size, installs the asset manager and the base view (with an optional splash screen), hooks
 * keyboard and focus listeners, and calls optional plugins by reflection. It then calls
 * createFramework from a background thread, and createFramework finishes setup on the UI thread.
 * Touches on the base view are hit-tested down the view tree and routed per pointer to the hit
 * view's peer. Lifecycle callbacks save and restore game and page state, pause and resume sounds,
 * stop and start the MenuMaster, and deliver notifications from intents and a local SQLite queue.
 * The static menuMaster outlives a recreated activity, so many branches depend on whether it is
 * already set.
 */
package de.nornelin.nativ.android;

import android.animation.Animator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import de.nornelin.game.TutorialBoard;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.BackgroundView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.BSWConnection;
import de.nornelin.nativ.ISplashScreen;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Async;
import de.nornelin.server.AsyncGame;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;

public class BaseActivity extends Activity implements View.OnTouchListener {
	/**
	 * Static, so it survives activity recreation in the same process; postOnCreate and
	 * createFramework build a new framework only while it is null.
	 */
	public static MenuMaster menuMaster;
	/**
	 * Filled by the first successful getMainActivityClass lookup and reused afterwards.
	 */
	private static Class<?> mainActivityClass;

	/**
	 * Pointer id to the Hit found on its down event; removed on the matching up event and read for
	 * every move.
	 */
	public SparseArray<Hit> motionTargets = new SparseArray<Hit>(10);

	/**
	 * Non-null only while the splash view is shown; createFramework removes that view and clears
	 * this field.
	 */
	public ISplashScreen splashScreen;
	Thread uiThread;

	public BSWConnection[] net = new BSWConnection[4];
	/**
	 * Expected Y of Nativ.base; onBackPressed goes back one page only while the base sits at this
	 * position.
	 */
	float prefferedX = 0;
	float prefferedY = 0;

	/**
	 * Sound name to playback position, filled by pauseAllSounds and replayed by restartAllSounds.
	 */
	HashMap<String, Integer> pausedSounds = new HashMap<String, Integer>();
	Rect visibleRect = new Rect();
	View focusedView = null;

	/**
	 * Extras of the notification that opened the activity, stored with the prefix removed;
	 * loadNotifications delivers them once with flag 1 and then clears this field.
	 */
	protected Hashtable<String, String> startingNotification;
	/**
	 * Set on the UI thread before the database task starts; both return paths of that task reset
	 * it, so only one read runs at a time.
	 */
	protected boolean lockNotificationRead = false;

	protected void postOnCreate(Bundle savedInstanceState) {

		// Allows disk and network access on the UI thread without StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);

		// The layout is rerun only when the display size changed and a framework already exists to
		// lay out.
		if (size.x != Nativ.screenDimensionWidth
				|| size.y != Nativ.screenDimensionHeight) {
			Nativ.screenDimensionWidth = size.x;
			Nativ.screenDimensionHeight = size.y;
			if (menuMaster != null)
				MenuMaster.layout();
		}

		prefferedX = 0;
		prefferedY = 0;

		// Static Nativ code reaches this instance from here on, including after a recreate.
		Nativ.activity = this;
		checkIntentForNotification(this.getIntent());
		try {
			// If the expansion-file wrapper class can be loaded and built with this Activity, it
			// becomes the asset manager; any failure falls back to the plain AssetManagerWrapper.
			Class<?> c = Class
					.forName("de.nornelin.nativ.android.ExpansionfileAssetManagerWrapper");
			Constructor<?> constructor = c.getConstructor(Activity.class);
			Nativ.assetManager = (AssetManagerWrapper) constructor.newInstance(this);
		} catch (Exception e) {
			Nativ.assetManager = new AssetManagerWrapper(this);
		}
		Nativ.paint = new Paint();
		Nativ.onEditorActionListener = new AOnEditorActionListener();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// On the first start in the process, a new base view is created with the splash screen
		// over it; on recreation, the existing Nativ.base is attached to Nativ.fl again.
		if (menuMaster == null) {
			Nativ.base = new AView(this);

			splashScreen = Factory.getSplashScreen();
			if (splashScreen != null) {
				Nativ.fl.addView((View) ((JavaView) splashScreen).nativUIView);
				((JavaView) splashScreen).layout();
				((View) ((JavaView) splashScreen).nativUIView)
						.setOnTouchListener(this);
			}
		} else {
			Nativ.addView(Nativ.fl, Nativ.base);

		}

		Nativ.base.setOnTouchListener(this);

		// Both listeners call checkKeyboardScroll, so the focused field is re-evaluated whenever
		// the layout or the focus changes.
		Nativ.fl.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						checkKeyboardScroll();

					}
				});

		Nativ.fl.getViewTreeObserver().addOnGlobalFocusChangeListener(
				new ViewTreeObserver.OnGlobalFocusChangeListener() {

					@Override
					public void onGlobalFocusChanged(View oldFocus,
							View newFocus) {
						checkKeyboardScroll();
					}
				});
		// Stays true unless ExpansionFileHandler.handleOnCreate returns Boolean.FALSE; if it is
		// false, the framework is not started from here.
		boolean downloadDoneOrNotNeeded = true;
		try {
			// PlayStore Expansionfiles ist vorhanden, dann mit
			// PlayStore-Connector verbinden
			Class<?> c = Class
					.forName("de.nornelin.nativ.android.ExpansionFileHandler");
			Method m = c.getMethod("handleOnCreate",
					new Class[] { Activity.class });
			Boolean retValue = (Boolean) m.invoke(null, this);
			if (retValue != null && !retValue)
				downloadDoneOrNotNeeded = false;
		} catch (Exception e) {
			// kein Playstore Plugin
		}
		
		try {
			// GCM Registrierung
			Class<?> c = Class.forName("de.nornelin.nativ.android.GcmHandler");
			Method m = c.getMethod("handleOnCreate",
					new Class[] { BaseActivity.class });
			m.invoke(null, this);
		} catch (Exception e) {
			// kein GCM Plugin
		}

		if (downloadDoneOrNotNeeded) {

			// A plain thread runs the 500 ms splash delay off the UI thread; createFramework then
			// posts its work back to the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (splashScreen != null) {
						try {
							// Nur zum betrachten des Screens
							Thread.sleep(500);
						} catch (InterruptedException e) {

						}
					}
					createFramework(savedInstanceState);

				}
			}).start();

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkIntentForNotification(intent);
	}

	/**
	 * Runs for the starting intent and for every new intent. Only intents with a gameId extra and
	 * no handled flag are used, and the flag is written back so the same intent is not processed
	 * twice. The collected extras replace any earlier startingNotification.
	 */
	protected void checkIntentForNotification(Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String gameId = extras.getString("de.nornelin.msg.gameId");
				if (gameId != null && !extras.getBoolean("de.nornelin.msg.notificationHandled")) {
					intent.putExtra("de.nornelin.msg.notificationHandled", true);
					startingNotification = new Hashtable<String, String>();
					for (String msgKey : extras.keySet()) {
						if (msgKey.startsWith("de.nornelin.msg.")) {
							// The 16-character prefix "de.nornelin.msg." is removed, so
							// "de.nornelin.msg.gameId" is stored as "gameId".
							startingNotification.put(msgKey.substring("de.nornelin.msg.".length()), extras.getString(msgKey));
						}
					}
					// Does nothing while menuMaster is null; the pending notification is then
					// delivered by the later call in createFramework.
					loadNotifications();
					NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				}
			}
		}
	}

	/**
	 * wird über den OnGlobalLayoutListener auf jeden layoutlauf, auch durch
	 * Tastatur sichtbar/unsichtbar verursacht, aufgerufen
	 */
	public void checkKeyboardScroll() {

		// visibleRect ist immer der sichtbare Bereich des Hauptframes
		Rect rect = new Rect();
		// rect receives the part of the window not covered by system bars or the soft keyboard.
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		// hiernach wird der am tiefsten in der Hierarchie fokussierte
		// Screenteil herausgesucht um am Ende seine Koordinaten zu bilden
		View focused = Nativ.base.getFocusedChild();

		// grep last focused view
		boolean done = false;
		// Follows getFocusedChild downward until it reaches a non-group or a group with no focused
		// child; the result is null if the base has no focused child.
		while (!done) {
			if (focused instanceof ViewGroup) {

				View focused2 = ((ViewGroup) focused).getFocusedChild();
				if (focused2 != null)
					focused = focused2;
				else
					done = true;
			} else
				done = true;
		}

		/*
		 * visible rect is current visible area - not the layed out rect which
		 * contains the keyboard area - so if focused view move to keyboard
		 * space we want it to stay above the keyboard
		 */
		visibleRect = rect;
		focusedView = focused;

		// Only an AEditText with a peer reports a field rectangle; in every other case, only the
		// visible rectangle is passed, with null for the view and the field.
		if (focusedView != null && (focusedView instanceof AEditText)
				&& ((AEditText) focusedView).peer != null) {
			// Offset of Scalings
			float scaleX = focusedView.getScaleX();
			float scaleY = focusedView.getScaleY();
			// Scaling is taken about the view centre: with x 10, width 100 and scale 0.5, px is 50
			// and the left edge becomes 10 + 50 - 25 = 35.
			float px = focusedView.getWidth() / 2f;
			float py = focusedView.getHeight() / 2f;
			float x = focusedView.getX() + px - px * scaleX;
			float y = focusedView.getY() + py - py * scaleY;

			ViewParent vp = focusedView.getParent();
			// Climbs through IAView parents up to the base JavaView's native view, folding each
			// parent's scale and position into x, y and the scale factors. The final rectangle is
			// therefore in that base view's coordinates; for example, x 35 inside an unscaled
			// parent at x 20 becomes 55.
			while (vp instanceof IAView && vp != MenuMaster.baseJavaView.nativUIView) {
				float sx = ((View) vp).getScaleX();
				float sy = ((View) vp).getScaleY();
				float px1 = ((View) vp).getWidth() / 2f;
				float py1 = ((View) vp).getHeight() / 2f;
				scaleX = scaleX * sx;
				scaleY = scaleY * sy;
				x = x * sx + ((View) vp).getX() + px1 - px1 * sx;
				y = y * sy + ((View) vp).getY() + py1 - py1 * sy;
				vp = vp.getParent();
			}

			MenuMaster.onVisibleScreenRectChanged(
					new Rectangle(visibleRect.left, visibleRect.top,
							visibleRect.width(), visibleRect.height()),
					(JavaView) ((AEditText) focusedView).peer, new Rectangle(
							(int) x, (int) y, (int) (focusedView.getWidth() * scaleX),
							(int) (focusedView.getHeight() * scaleY)));
		} else
			MenuMaster.onVisibleScreenRectChanged(new Rectangle(
					visibleRect.left, visibleRect.top, visibleRect.width(),
					visibleRect.height()), null, null);

	}

	/**
	 * creates the menu framework on the UI thread once the screen exists
	 */
	public void createFramework(final Bundle savedInstanceState) {

		// Does nothing if a framework already exists.
		if (menuMaster == null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					menuMaster = new MenuMaster();
					menuMaster.createFramework(Nativ.base);
					
					try {
						// GCM Registrierung
						Class<?> c = Class.forName("de.nornelin.nativ.android.GcmHandler");
						Method m = c.getMethod("sendRegistrationIdToBackend");
						m.invoke(null);
					} catch (Exception e) {
						// kein GCM Plugin
					}
					MenuMaster.layout();
					// Called here with the creation bundle because the restore proceeds only once
					// MenuMaster.initDone is set.
					onRestoreInstanceState(savedInstanceState);

					if (splashScreen != null) {

						Nativ.base.setOnTouchListener(BaseActivity.this);
					}
					// On this first creation, the splash view was attached to Nativ.fl instead of
					// the base, so the base is attached now.
					Nativ.addView(Nativ.fl, Nativ.base);

					// wieder removen
				
					if (splashScreen != null) {
						Nativ.removeFromSuperview(((JavaView) splashScreen).nativUIView);
						splashScreen = null;
					}
					// The running flag keeps this call and onResume from starting the loop twice.
					if (!menuMaster.running)
						menuMaster.start();
					
					// Now that menuMaster exists, the pending starting notification and any queued
					// notifications can be delivered.
					loadNotifications();

				}

			});
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null && MenuMaster.initDone) {
			// Nothing is restored unless a spiel was saved, which onSaveInstanceState does only
			// while a framework existed.
			MSpiel spiel = (MSpiel) savedInstanceState.getSerializable("spiel");
			if (spiel != null) {
				MenuData.spiel = (MSpiel) savedInstanceState
						.getSerializable("spiel");
				int pgNo = savedInstanceState.getInt("page");
				IntVector pageStack = new IntVector(
						savedInstanceState.getIntArray("pageStack"), 1);

				// A recreate in the same process hands back the running game itself; it is kept as
				// it is, because setModus and reset would clear it.
				if (MenuMaster.backGrounds[pgNo].isGamePage()
						&& savedInstanceState.getSerializable("game") != MenuMaster.server.localGame) {
					// modes 0-2 restore a local game
					MenuMaster.server.setModus(savedInstanceState
							.getInt("serverModus"));
					// The mode read from the bundle is applied first, and the switch then works on
					// that mode.
					switch (MenuMaster.server.modus) {
						case Server.MODUS_LOCAL :
						case Server.MODUS_TUTORIAL :
						case Server.MODUS_NETWORK_HOST :
							MenuMaster.server.reset();
							MenuMaster.server.localGame = (SpielInformer) savedInstanceState
									.getSerializable("game");
							if (MenuMaster.server.modus == Server.MODUS_TUTORIAL) {
								// tutorial
								((TutorialBoard) MenuMaster.server.localBoard)
										.setCurrentStep(savedInstanceState
												.getInt("tutorialStep"));
							}
							// If a saved player name no longer resolves to an MUser and that
							// player's type is not 4, ok becomes false, the server is reset, and
							// the restore falls back to page 0 with an empty stack. A type 4
							// player without a user gets a placeholder MUser with bot -2 instead.
							boolean ok = true;
							int anzPlayer = savedInstanceState.getInt("playerAnz");
							for (int i = 0; i < anzPlayer; i++) {
								MUser u = MUser
										.getUser(savedInstanceState.getString("playerMUser"
												+ i));
								if (u == null) {
									if (savedInstanceState.getInt("playerType"
											+ i) != 4) {
										// no kiebitz
										ok = false;
										MenuMaster.server.reset();
										break;
									} else {
										u = Factory.createMuser();
										u.name = savedInstanceState
												.getString("playerMUser" + i);
										u.bot = -2;
									}
								}

								ServerThread st = Factory.createPlayer(savedInstanceState.getInt("playerType"	+ i), u);
								MenuMaster.server.player.add(st);
								// Kiebitz players come back with playing -1, because
								// onSaveInstanceState stores that value for them.
								st.playing = savedInstanceState.getInt("playerPlaying" + i);
							}
							if (!ok) {

								pageStack.removeAllElements();
								pgNo = 0;
							} else {

								// Runs only when every player was rebuilt; the restored game is
								// restarted with the restored spiel.
								MenuMaster.server.initRestart(MenuData.spiel);
								MenuMaster.server.localGame.sendComplete();
							}
							break;
						// An async game needs its saved user; a new Async connection is built from
						// that user's online name and password before the game starts. If the user
						// is missing, navigation falls back to page 0.
						case Server.MODUS_ASYNC :
							MUser u = MUser
									.getUser(savedInstanceState.getString("asyncUser"));
							if (u != null) {
								AsyncGame game = (AsyncGame) savedInstanceState
										.getSerializable("asyncGame");
								u.async = new Async(
										Factory.getAsyncGameName(),
										u.onlineName, u.onlinePwd, Factory.ASYNC_CONNECT_TYPE);
								MenuMaster.server.startAsyncGame(game, u);
							} else {

								pageStack.removeAllElements();
								pgNo = 0;
							}
							break;

					}
				}
				// A background whose state was null at save time has no key, so its restoreState
				// receives null.
				for (int i = 0; i < MenuMaster.backGrounds.length; i++)
					MenuMaster.backGrounds[i]
							.restoreState((Object[]) savedInstanceState
									.getSerializable("backGroundViewState" + i));

				// With a stack of 0,3 and a saved page 5, curPage becomes 3 before setPage(5); an
				// empty stack gives 0.
				MenuMaster.curPage = pageStack.isEmpty()
						? 0
						: pageStack.lastElement();

				MenuMaster.setPage(pgNo);

				// For page 0, including a failed restore, the stack read from the bundle is not
				// installed.
				if (pgNo != 0)
					MenuMaster.pageStack = pageStack;
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved before the framework exists.
		if (menuMaster != null) {
			int pgNo = MenuMaster.curPage;
			BackgroundView pg = MenuMaster.backGrounds[pgNo];

			outState.putIntArray("pageStack", MenuMaster.pageStack.getArray());

			// Game data is written only while the current page is a game page; the keys match
			// those read in onRestoreInstanceState.
			if (pg.isGamePage()) {
				outState.putInt("serverModus", MenuMaster.server.modus);
				// modes 0-2 persist a local game
				switch (MenuMaster.server.modus) {
					case Server.MODUS_LOCAL :
					case Server.MODUS_NETWORK_HOST :
						break;
					case Server.MODUS_TUTORIAL :
						// persist the tutorial step
						outState.putInt(
								"tutorialStep",
								((TutorialBoard) MenuMaster.server.localBoard)
										.getCurrentStep());
						break;
					case Server.MODUS_ASYNC :
						// persist the asyncGame

						outState.putSerializable("asyncGame",
								MenuMaster.server.asyncGame);
						outState.putString("asyncUser",
								MenuMaster.server.asyncUser.name);
						break;
					default :
						break;
				}
				// For each player index, the name, the playing value (-1 for kiebitz players) and
				// the type are written, plus the count; onRestoreInstanceState reads them back by
				// the same index.
				if (MenuMaster.server.modus == Server.MODUS_LOCAL || MenuMaster.server.modus == Server.MODUS_TUTORIAL
						|| MenuMaster.server.modus == Server.MODUS_NETWORK_HOST) {

					int anzPlayer = MenuMaster.server.player.size();
					outState.putInt("playerAnz", anzPlayer);
					for (int i = 0; i < anzPlayer; i++) {
						ServerThread st = MenuMaster.server.player.get(i);
						outState.putString("playerMUser" + i, st.getMuser().name);
						outState.putInt("playerPlaying" + i,st.kiebitz ? -1 : st.playing);
						outState.putInt("playerType" + i, st.type);
					}
					outState.putSerializable("game",
							MenuMaster.server.localGame);
				}
			}
			outState.putInt("page", pgNo);
			outState.putSerializable("spiel", MenuData.spiel);
			for (int i = 0; i < MenuMaster.backGrounds.length; i++) {
				Serializable[] params = MenuMaster.backGrounds[i]
						.storeState();
				if (params != null)
					outState.putSerializable("backGroundViewState" + i, params);
			}
			// Menu data is also persisted each time instance state is saved.
			MenuData.writeData();

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected void onResume() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		if (size.x != Nativ.screenDimensionWidth
				|| size.y != Nativ.screenDimensionHeight) {
			Nativ.screenDimensionWidth = size.x;
			Nativ.screenDimensionHeight = size.y;
			if (menuMaster != null)
				MenuMaster.layout();
		}
		try {
			// GCM Registrierung ?
			Class<?> c = Class.forName("de.nornelin.nativ.android.GcmHandler");
			Method m = c.getMethod("checkPlayServices",
					new Class[] { BaseActivity.class });
			m.invoke(null, this);
		} catch (Exception e) {
			// kein GCM Plugin
		}
		
		
		try {
			// PlayStore-Connector ?
			Class<?> c = Class
					.forName("de.nornelin.nativ.android.ExpansionFileHandler");
			Method m = c.getMethod("handleOnResume",
					new Class[] { Activity.class });
			m.invoke(null, this);
		} catch (Exception e) {
			// kein Playstore-Plugin
		}

		// Restarts the loop that onPause stopped.
		if (menuMaster != null && !menuMaster.running) {
			menuMaster.start();
		}

		loadNotifications();

		restartAllSounds();
		super.onResume();
	}

	protected void loadNotifications() {
		// No read happens before the framework exists or while another read is running.
		if (menuMaster != null && !lockNotificationRead) {
			lockNotificationRead = true;
			AsyncTask<Void, Void, Void> pushDbRead = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// With no starting notification, "noId" is used as the comparison value at the
					// gameId check.
					String startingId = null;
					if (startingNotification != null) {
						startingId = startingNotification.get("gameId");
					}
					if (startingId == null) {
						startingId = "noId";
					}
					SQLiteDatabase db = getApplicationContext().openOrCreateDatabase("notifications.db", Context.MODE_PRIVATE, null);
					// Looks for a table named notifications in sqlite_master; without it, nothing
					// is queued and only the starting notification is delivered.
					Cursor c = db.query("sqlite_master",
							new String[]{"name"}, "name = ?", new String[]{"notifications"}, null, null, null);
					if (c.getCount() == 0) {
						lockNotificationRead = false;
						if (menuMaster != null && startingNotification != null) {
							// The reference is copied, because startingNotification is cleared
							// right after the post and the UI runnable runs later.
							final Hashtable<String, String> note = startingNotification;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									menuMaster.receiveNotification(note, 1);
								}
							});
							startingNotification = null;
						}
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						notificationManager.cancelAll();
						c.close();
						db.close();
						return null;
					}
					c.close();

					// For each unlocked id, its key/value rows are collected into one map,
					// delivered with flag 0 from this background thread, and then deleted from
					// both tables.
					c = db.query("notificationids", new String[]{"id"}, "locked = ?", new String[]{"0"}, null, null,
							null);
					while (c.moveToNext()) {
						String whereArg = "id = ?";
						String[] whereParam = new String[]{String.valueOf(c.getInt(0))};
						Hashtable<String, String> content = new Hashtable<String, String>();
						Cursor c2 = db.query("notifications", new String[]{"msgkey", "msgvalue"}, whereArg, whereParam,
								null, null,
								null);
						while (c2.moveToNext())
							content.put(c2.getString(0), c2.getString(1));
						c2.close();

						// eventuelle Notification steht dem Spiel entgegen
						if (menuMaster == null)
							break;
						// Stops at the first queued note for the game of the starting
						// notification; that note and the ones after it stay in the database, and
						// the starting notification is delivered below.
						if (startingId.equals(content.get("gameId")))
							break;

						menuMaster.receiveNotification(content, 0);
						db.delete("notifications", whereArg, whereParam);
						db.delete("notificationids", whereArg, whereParam);
					}
					c.close();

					lockNotificationRead = false;
					if (menuMaster != null && startingNotification != null) {
						final Hashtable<String, String> note = startingNotification;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								menuMaster.receiveNotification(note, 1);
							}
						});
						startingNotification = null;
					}
					db.close();
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
					return null;
				}
			};
			pushDbRead.execute((Void) null);
		}

	}

	@Override
	protected void onStop() {


		try {
			// PlayStore Expansionfiles ist vorhanden
			Class<?> c = Class.forName("de.nornelin.nativ.android.ExpansionFileHandler");
			Method m = c.getMethod("handleOnStop", new Class[]{Activity.class});
			m.invoke(null, this);
		} catch (Exception e) {
			// kein Playstore-Plugin
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Stops the loop and ends each running animation, iterating over a copy of the keys rather
		// than the live map.
		if (menuMaster != null && menuMaster.running) {
			menuMaster.stop();
			Animator[] anims = Nativ.runningAnimations
					.keySet()
					.toArray(new Animator[Nativ.runningAnimations.size()]);
			for (Animator anim : anims) {
				anim.end();
			}
		}
		pauseAllSounds();

		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		if (size.x != Nativ.screenDimensionWidth
				|| size.y != Nativ.screenDimensionHeight) {
			Nativ.screenDimensionWidth = size.x;
			Nativ.screenDimensionHeight = size.y;
		}
		// While the splash view is attached, only the splash is laid out. Unlike onResume, a
		// layout runs even when the size is unchanged.
		if (splashScreen != null
				&& ((View) ((JavaView) splashScreen).nativUIView).getParent() != null) {
			((JavaView) splashScreen).layout();
		} else if (menuMaster != null)
			MenuMaster.layout();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The mask removes the pointer index bits, so DOWN and POINTER_DOWN for any pointer
		// compare as plain actions.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		Hit hit = null;
		switch (action) {
			case MotionEvent.ACTION_DOWN :
				// A new gesture with targets left over means an earlier up was not seen, so the
				// stale entries are dropped. The case then falls through on purpose to register
				// the first pointer.
				if (motionTargets.size() > 0) {
					Log.e(getClass().getName(), "motionTargets not empty!");
					motionTargets.clear();
				}

			case MotionEvent.ACTION_POINTER_DOWN : {
				int id = event.getPointerId(getIndex(event));

				int idx = 0;
				for (int i = 0; i < event.getPointerCount(); i++) {
					if (event.getPointerId(i) == id) {
						hit = getHitView(v, event, id, i);
						idx = i;
						break;
					}
				}
				// A pointer is registered only for a handling hit on an AView with a peer. Phase 0
				// passes the view-local point and the raw event point; otherwise the event goes to
				// the default handler.
				if (hit != null && hit.handleEvent && hit.view != null
						&& hit.view.peer != null) {
					motionTargets.append(id, hit);
					((JavaView) hit.view.peer).touchEvent(id, hit.lastX,
							hit.lastY, (int) event.getX(idx),
							(int) event.getY(idx), 0);
				} else
					return super.onTouchEvent(event);
				break;
			}
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_POINTER_UP : {
				int id = event.getPointerId(getIndex(event));

				hit = motionTargets.get(id);
				// The up event is delivered as phase 1 after mapping through hit.transform on a
				// copy, so the original event stays unchanged. The Hit's own event is recycled
				// unless it is the event passed into onTouch.
				if (hit != null && hit.handleEvent) {
					motionTargets.remove(id);
					if (!hit.doNotRecycle)
						hit.event.recycle();

					for (int i = 0; i < event.getPointerCount(); i++) {
						if (event.getPointerId(i) == id) {
							MotionEvent ev = MotionEvent.obtain(event);
							ev.transform(hit.transform);
							((JavaView) hit.view.peer).touchEvent(id, (int) ev.getX(i), (int) ev.getY(i), (int) event.getX(i), (int) event.getY(i), 1);
							ev.recycle();
							break;
						}
					}
				} else
					return super.onTouchEvent(event);
				break;
			}
			// Phase 2 goes only to pointers whose view-local position changed; lastX and lastY
			// keep the last sent values. If no pointer changed, the default handler gets the
			// event.
			case MotionEvent.ACTION_MOVE :
				boolean changed = false;
				for (int i = 0; i < event.getPointerCount(); i++) {
					int id = event.getPointerId(i);

					hit = motionTargets.get(id);

					if (hit != null) {
						MotionEvent ev = MotionEvent.obtain(event);
						ev.transform(hit.transform);
						int x = (int) ev.getX(i);
						int y = (int) ev.getY(i);
						if (hit.lastX != x || hit.lastY != y) {
							hit.lastX = x;
							hit.lastY = y;
							((JavaView) hit.view.peer).touchEvent(id, x, y, (int) event.getX(i), (int) event.getY(i), 2);
							changed = true;
						}
						ev.recycle();
					}
				}
				if (!changed)
					return super.onTouchEvent(event);
				break;
			default :
				return super.onTouchEvent(event);
		}
		// Returning true consumes events routed to a target.
		return true;
	}

	public Hit getHitView(View view, MotionEvent event, int id, int idx) {
		// Starts the recursion with an identity matrix. When the root view itself is hit, its
		// event is the caller's event and is marked so the up branch does not recycle it.
		Hit ret = getHitView(view, new Matrix(), event, id, idx);
		if (ret.view == view)
			// view at this level, do not recycle
			ret.doNotRecycle = true;
		return ret;
	}

	/**
	 * Returns null when the point is outside this view, and a non-handling Hit when the view
	 * ignores events. Children are tried from last to first, and the first handling hit wins.
	 * Otherwise an AView becomes the hit itself.
	 */
	public Hit getHitView(View view, Matrix transform, MotionEvent event,
			int id, int idx) {
		Hit ret = null;
		if (!(view instanceof AView))
			// do not transform event
			transform = transform;

		boolean ignoreEvent = false;
		if (view instanceof AView) {

			JavaView jv = (JavaView) ((AView) view).peer;
			// An AView with no peer accepts events; a peer that is invisible or set to ignore
			// events makes the whole subtree ignored.
			if (jv == null || (!jv.ignoreEvent && jv.isVisible()))
				ignoreEvent = false;
			else
				ignoreEvent = true;

		} else
			ignoreEvent = false;
		if (!ignoreEvent) {

			Rectangle fr = new Rectangle(0, 0, view.getWidth(), view.getHeight());
			PointF p = new PointF(event.getX(idx), event.getY(idx));
			// The bounds test is done in this view's local coordinates, from 0 to width and
			// height.
			if (fr.contains((int) p.x, (int) p.y)) {
				if (view instanceof ViewGroup) {

					ViewGroup vg = (ViewGroup) view;
					for (int i = vg.getChildCount() - 1; i >= 0; i--) {
						View child = vg.getChildAt(i);
						MotionEvent transEvent = MotionEvent.obtain(event);
						Matrix im = new Matrix();
						Matrix om = new Matrix(child.getMatrix());
						im.setTranslate(child.getLeft(), child.getTop());
						// om maps child coordinates into the parent, and its inverse maps parent
						// points into the child: with left 40, top 10 and no transform, the point
						// (50,30) becomes (10,20).
						om.setConcat(im, om);
						om.invert(im);

						transEvent.transform(im);
						ret = getHitView(child, transform, transEvent, id, idx);
						if (ret != null && ret.handleEvent) {
							// While unwinding, each level post-multiplies its parent-to-child
							// inverse into the shared matrix. The Hit holds that same matrix, so
							// it ends up mapping root coordinates into the hit view, outermost
							// step first.
							transform.setConcat(transform, im);
							return ret;
						}
						transEvent.recycle();
					}

				}
				// No handling child was found, so this view becomes the hit if it is an AView;
				// otherwise a non-handling Hit is returned.
				if (ret == null || !ret.handleEvent) {
					if (view instanceof AView) {
						ret = new Hit(event, (AView) view, transform,
								(int) p.x, (int) p.y);
					} else
						ret = new Hit();
				}
			}
		} else
			ret = new Hit();

		return ret;
	}

	/**
	 * Result of a hit test; the no-argument constructor marks "no target" by clearing handleEvent.
	 * event holds the coordinates in the view's local space.
	 */
	public class Hit {
		boolean doNotRecycle = false;
		MotionEvent event;
		AView view;
		Matrix transform;
		/**
		 * The last local position sent to the peer; move events are compared against it.
		 */
		int lastX = 0;
		int lastY = 0;
		boolean handleEvent = true;

		public Hit() {
			this.handleEvent = false;
		}

		public Hit(MotionEvent event, AView view, Matrix transform, int x, int y) {
			this.event = event;
			this.view = view;
			this.transform = transform;
			lastX = x;
			lastY = y;
		}
	}

	/**
	 * Extracts the pointer index for POINTER_DOWN and POINTER_UP; for plain DOWN and UP it yields
	 * 0.
	 */
	public int getIndex(MotionEvent event) {
		return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	@Override
	public void onBackPressed() {
		// Goes back one page only when the base is at its preferred Y and the current page is not
		// 0; otherwise the default back handling runs.
		if (Nativ.base.getY() == prefferedY
				&& MenuMaster.curPage != 0) {
			if (MenuMaster.backGrounds == null || MenuMaster.curPage<=-1)
				return;
			MenuMaster.backGrounds[MenuMaster.curPage].back();
		} else
			super.onBackPressed();
	}

	public void pauseAllSounds() {
		// Clears the previous list first, so only sounds playing right now are resumed later.
		pausedSounds.clear();
		for (MediaPlayer snd : Nativ.revSoundMap.keySet()) {
			if (snd.isPlaying()) {
				snd.pause();
				pausedSounds.put(Nativ.revSoundMap.get(snd),
						snd.getCurrentPosition());
			}
		}
	}

	public void restartAllSounds() {
		// Names that no longer have a player in soundMap are skipped; the list is cleared by the
		// next pause.
		for (String name : pausedSounds.keySet()) {
			MediaPlayer snd = Nativ.soundMap.get(name);
			if (snd != null) {
				snd.seekTo(pausedSounds.get(name));
				snd.start();
			}
		}
	}

	/**
	 * Resolves the class of this package's launch intent component and caches it. If the class
	 * cannot be loaded, it returns null and tries again on the next call.
	 */
	public static Class<?> getMainActivityClass(Context context) {
		if (mainActivityClass == null) {
			String packageName = context.getPackageName();
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			String className = launchIntent.getComponent().getClassName();
			try {
				mainActivityClass = Class.forName(className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mainActivityClass;
	}

}
