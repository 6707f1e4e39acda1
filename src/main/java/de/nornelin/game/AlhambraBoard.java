/*
 * Drives one game screen: it creates the board, market, hand, player and scoring views on fixed z
 * layers, scales and places them for the current screen in layout, and turns server packets into
 * state and animations. getNioData filters incoming Data packets into dataBuffer; rundo runs once
 * per tick and, when no animation, dialog, lock counter or pending view switch holds it back,
 * removes one packet, unpacks it into the public state fields and repaints or animates only the
 * views whose values changed. Local moves leave through sendAction, sendKauf and sendCloseWindow,
 * which set gelegt so no second move is sent before the next packet clears it. localInit needs the
 * views built by construct, and rundo does nothing until localInit has set initDone.
 */
package de.nornelin.game;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.GenericAnimatedImage;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AlhambraMAchievement;
import de.nornelin.menu.AlhambraMConfig;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.SettingsBox;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.AlhambraServer;
import de.nornelin.server.Data;
import de.nornelin.server.Pkg;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;

import java.util.Vector;

/**
 * Receives button and dialog callbacks through the two action methods; the IMG_ constants below
 * are indexes into imageNames and imgs, the SOUND_ constants into sounds.
 */
public class AlhambraBoard extends BaseBoard implements ActionReceiver {
    public static final int IMG_BG=0;
    public static final int IMG_AKTION_RAHMEN=1;
    public static final int IMG_AKTION_HAUPT=2;
    public static final int IMG_AKTION_RESERVE=3;
    public static final int IMG_PLAYER_BG=4;
    public static final int IMG_PLAYER_OVERLAY=5;
    public static final int IMG_MARKET_BG=6;
    public static final int IMG_MARKET_FG=7;
    public static final int IMG_ORNAMENT_BOTTOM=8;
    public static final int IMG_ORNAMENT_BOTTOM_RIGHT=9;
    public static final int IMG_GULDEN=10;
    public static final int IMG_DUKATEN=11;
    public static final int IMG_DENAR=12;
    public static final int IMG_DIRHAM=13;
    /**
     * The thirteen images "1.png" to "13.png" occupy slots 14 to 26, which is why the next
     * constant starts at 27.
     */
    public static final int IMG_NUMBERS=14;
    public static final int IMG_HAND=27;
    public static final int IMG_HAND_CLIPBOARD_TOP=28;
    public static final int IMG_HAND_RESERVE=29;
    public static final int IMG_MAUER_TURM=30;

    /**
     * These share slots 30 to 40 with the isometric constants; in classic view setViewType loads
     * the classic file names into exactly those slots, so the same index reads a different image
     * depending on viewType.
     */
    public static final int IMG_CLASSIC_BRUNNEN=30;
    public static final int IMG_CLASSIC_PAVILLON=31;
    public static final int IMG_CLASSIC_SERAIL=32;
    public static final int IMG_CLASSIC_ARKADEN = 33;
    public static final int IMG_CLASSIC_GEMAECHER = 34;
    public static final int IMG_CLASSIC_GARTEN = 35;
    public static final int IMG_CLASSIC_TURM = 36;
    public static final int IMG_CLASSIC_MAUER_T=37;
    public static final int IMG_CLASSIC_MAUER_R=38;
    public static final int IMG_CLASSIC_MAUER_B=39;
    public static final int IMG_CLASSIC_MAUER_L=40;

    /**
     * In isometric view each building kind has a floor image at the constant's slot and its upper
     * image at the next slot, for example 33 and 34, then 35 and 36.
     */
    public static final int IMG_MAUER_LO_RU=31;
    public static final int IMG_MAUER_RO_LU=32;
    public static final int IMG_BRUNNEN =33;
    public static final int IMG_BRUNNEN_RADAR=53;

    public static final int IMG_PAVILLON=35;
    public static final int IMG_SERAIL=37;
    public static final int IMG_ARKADEN =39;
    public static final int IMG_GEMAECHER=41;
    public static final int IMG_GARTEN =43;
    public static final int IMG_TURM=45;

    public static final int IMG_PAVILLON_PLAETTCHEN=47;
    public static final int IMG_SERAIL_PLAETTCHEN=48;
    public static final int IMG_ARKADEN_PLAETTCHEN=49;
    public static final int IMG_GEMAECHER_PLAETTCHEN=50;
    public static final int IMG_GARTEN_PLAETTCHEN=51;
    public static final int IMG_TURM_PLAETTCHEN=52;
    public static final int IMG_KARTENRUECKSEITE=54;
    public static final int IMG_STARTOK=55;
    public static final int IMG_STARTHAND=56;
    public static final int IMG_HAND_CLIPBOARD_RESERVE=57;
    public static final int IMG_HAND_CLIPBOARD_DIRK=58;
    public static final int IMG_WERT_L=59;
    public static final int IMG_WERT_M=60;
    public static final int IMG_WERT_R=61;
    public static final int IMG_WERT_BG=62;
    public static final int IMG_WERT_BUT_WEITER=63;
    public static final int IMG_BUT_MENU=64;
    public static final int IMG_PAVILLON_PLAETTCHEN_PREIS = 65;
    public static final int IMG_SERAIL_PLAETTCHEN_PREIS = 66;
    public static final int IMG_ARKADEN_PLAETTCHEN_PREIS = 67;
    public static final int IMG_GEMAECHER_PLAETTCHEN_PREIS = 68;
    public static final int IMG_GARTEN_PLAETTCHEN_PREIS = 69;
    public static final int IMG_TURM_PLAETTCHEN_PREIS = 70;
    public static final int IMG_DEFAULT_PLAYER_PIC = 71;
    public static final int IMG_MODUL_BAUHUETTE = 72;
    public static final int IMG_MODUL_BAZAR = 73;
    public static final int IMG_MODUL_GELD = 74;
    public static final int IMG_MODUL_KARTEN = 75;
    public static final int IMG_MODUL_PLAETTCHEN = 76;
    public static final int IMG_MODUL_STADTTOR = 77;
    public static final int IMG_DIRK_CARDS_BG = 78;
    public static final int IMG_DIRK_CARDS_LASCHE = 79;
    public static final int IMG_DIRK_CARDS_VERTIEFUNG = 80;
    public static final int IMG_DIRK_CARDS_TEILER = 81;
    public static final int IMG_AKTION_HAUPT_VERTICAL = 82;
    public static final int IMG_AKTION_RESERVE_VERTICAL = 83;
    public static final int IMG_PLAYER_OVERLAY_ALT = 84;
    public static final int IMG_STAUBWOLKE_0 = 85;
    public static final int IMG_STAUBWOLKE_1 = 86;
    public static final int IMG_STAUBWOLKE_2 = 87;
    public static final int IMG_STAUBWOLKE_3 = 88;
    public static final int IMG_STAUBWOLKE_4 = 89;
    public static final int IMG_STAUBWOLKE_5 = 90;
    public static final int IMG_STAUBWOLKE_6 = 91;
    public static final int IMG_STAUBWOLKE_7 = 92;
    public static final int IMG_STAUBWOLKE_8 = 93;

    public static final int IMG_HAND_CLIPBOARD_BG = 94;
    public static final int IMG_HAND_CLIPBOARD_BTL = 95;
    public static final int IMG_HAND_CLIPBOARD_BT = 96;
    public static final int IMG_HAND_CLIPBOARD_BTR = 97;
    public static final int IMG_HAND_CLIPBOARD_BR = 98;
    public static final int IMG_HAND_CLIPBOARD_BBR = 99;
    public static final int IMG_HAND_CLIPBOARD_BB = 100;
    public static final int IMG_HAND_CLIPBOARD_BBL = 101;
    public static final int IMG_HAND_CLIPBOARD_BL = 102;

    public static final int IMG_PALMEN_START = 103;
    public static final int IMG_BUESCHE_START = 108;

    public static final int IMG_BG_C = 113;
    public static final int IMG_BG_TL = 114;
    public static final int IMG_BG_T = 115;
    public static final int IMG_BG_TR = 116;
    public static final int IMG_BG_R = 117;
    public static final int IMG_BG_BR = 118;
    public static final int IMG_BG_B = 119;
    public static final int IMG_BG_BL = 120;
    public static final int IMG_BG_L = 121;
    public static final int IMG_BUT_REPLAY = 122;

    /**
     * Same order as the sounds array, so playSound(SOUND_KAUF) plays sounds[3].
     */
    public static final int SOUND_CLICK=0;
    public static final int SOUND_EXPLOSION=1;
    public static final int SOUND_GELD_NEHMEN=2;
    public static final int SOUND_KAUF=3;
    public static final int SOUND_PLATZIEREN=4;
    public static final int SOUND_ERROR=5;
    public static final int SOUND_GEBAEUDE_SCHWUPS=6;
    public static final int SOUND_AUSKLAPPEN=7;
    public static final int SOUND_WERTUNG=8;
    public static final int SOUND_KARTEN=9;
    public static final int SOUND_TADA=10;
    public static final int SOUND_SHINING=11;

    /**
     * Values passed to setZ; construct also places views relative to these, such as
     * LAYER_DIALOG-21 for darkView and LAYER_MAINVIEWS-1 for the clipboard views.
     */
    public static final int LAYER_BOARD=1;
    public static final int LAYER_STAUB_ANIM=5;
    public static final int LAYER_MAINVIEWS=10;
    public static final int LAYER_PLAYERVIEWS=20;
    public static final int LAYER_WERTUNG=30;
    public static final int LAYER_DIALOG=40;

    public static final int VIEW_TYPE_ISOMETRIC=0;
    public static final int VIEW_TYPE_CLASSIC=1;
    
    public static final int ZOOM_AUTO = 0;
    public static final int ZOOM_MANUAL = 1;
    public static final int ZOOM_OFF = 2;


    /**
     * Packet types read in rundo; getNioData accepts non-status packets only when typ is at least
     * 200 and they are addressed to the remembered local seat.
     */
    public static final int DATTYP_GAMESTATUS=201;
    public static final int DATTYP_WERTUNG=202;
    public static final int DATTYP_OK=203;
    public static final int DATTYP_OKS=204;
    public static final int DATTYP_GELDANIM=205;
    public static final int DATTYP_TEILANIM=206;
    public static final int DATTYP_RATING=207;
    public static final int DATTYP_ACHIEVE=208;
    /**
     * At 19 this value falls below the 200 threshold that getNioData applies to non-status
     * packets.
     */
    public static final int DATTYP_SOUND=19;
    
    /**
     * Values of phase; the status packet carries it at element 8, which rundo peeks at before
     * unpacking.
     */
    public static final int P_SPIELSTART=0; 
    public static final int P_AKTIONSWAHL=1;
    public static final int P_GELD=2;
    public static final int P_GEBAEUDE=3;
    public static final int P_RESERVEAKTION=4;
    public static final int P_EINBAU=5;
    public static final int P_RESERVE_EINBAU=6;
    public static final int P_RESERVE_AUSBAU=7;
    public static final int P_RESERVE_TAUSCH=8;
    
    public static final int P_WERTUNG=9;
    public static final int P_10=10;
    
    public static final int P_SPIELENDE_EINBAU=19;
    
    public static final int MITSP=6;
    
    /**
     * Slots 30 to 52 of imageNames; in classic view setViewType walks these in order, gives the
     * first eleven the imageClassicNames entries and leaves the rest null.
     */
    public static final int[] ISOMETRIC_IMAGES = 
	 new int[]{30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52};
    static final int scaleFactor=2;
    /**
     * Indexed by the tile art; plaettchenAnim copies the entry into a PlaettchenView, and
     * checkHighlights compares the bits above bit 10 against the summed value of the selected
     * cards.
     */
    public static final int[] TEILE=new int[]{
	0, 2077, 3091, 4118, 5145, 6168, 7188, 8208, 3111, 4140, 5155, 6182, 7201, 8226,
	9248, 4158, 5177, 6204, 6195, 7222, 8244, 8248, 9264, 10288, 5195, 6214, 7235, 7244, 8265, 9281, 9282,
	10304, 11328, 6231, 7259, 8284, 8275, 8281, 9300, 10320, 10321, 10328, 11344, 12370, 7277, 8302, 9318, 9321,
	9324, 10337, 11360, 11362, 11368, 12384, 13412, 152, 156, 147, 162, 169, 166, 177, 185, 188, 182, 196, 201,
	195, 198, 212, 216, 211, 214, 220, 225, 226, 227, 236, 233, 3330, 4353, 5384, 6404, 7427, 8460, 9478, 10505,
	852352, 1212800, 3441024, 2818432, 5013888, 5439872, 6979968, 7668096};

  /**
   * Sort rank per card type (the bits above bit 10) used by sortGeld; type 3 ranks 1 and type 1
   * ranks 3, so type-3 cards come before type-1 cards.
   */
  public final static int geldOrder[]={0,3,2,1,4,5,};

  ActionSelView actionSelView;
  MarketView marketView;
  HandView handView;
  HandClipboardView handClipboardView;
  HandReserveView handReserveView;
  WertungsView wertungsView;
  WertungskartenView wertungskartenView;
  DirkCardsView dirkCardsView;
  public DialogView dialog;
  ImageButton settingsButton;
  
  ImageButton buttonMainmenu;
  ImageButton buttonReplay;
  
  AchivementView currentAchivementView;
  FinishView finishView;
  
  AsyncGameChooseBox asyncChoose;
  
  /**
   * Current phase as last unpacked from a status, scoring or OKS packet; reset sets it to
   * P_AKTIONSWAHL.
   */
  public int phase;
  /**
   * Seat of the local player in the last status packet, or -1 when the packet was for no seat;
   * geld and possibleActions are only filled when it is at least 0.
   */
  public int iAmId;
  /**
   * Seat whose turn it is; -1 after reset so the first status always counts as a player change.
   */
  public int currentPlayer;
  public Vector<String> strings;
  public boolean zweier;
  public IntVector dirk;
  
  public IntVector geld;
  public int neuGeld;
  /**
   * Card count per seat, used to draw face-down hands when the shown seat is not the local one.
   */
  public int geldAnz[];
  public int round;
  /**
   * Per-seat count table from the status packet; rundo stops after unpacking while it is still
   * null, so nothing is laid out before the first status.
   */
  public int[][] anzahl;
  public int[][] wertungspoints = new int[6][8];
  /**
   * Only the local seat's entry is written, from the last element of a status packet; rundo
   * compares it before and after to decide whether actionSelView must update.
   */
  public int[] possibleActions=new int[6];
  public boolean laufendesSpiel;
  public boolean tutorialMode=false;
  public SettingsBox settingsBox;
  /**
   * Three rows of six; when a scoring packet has no array, each row is rebuilt as 0 to 5.
   */
  public int[][] wertungskartenArray = new int[3][6];
  
  public int anzMitSpieler;
  public int selected=0;
  /**
   * Per-seat lists replaced wholesale by each status packet; rundo compares their sizes with the
   * previous ones to decide which boards and radars to relayout.
   */
  public IntVector[] feld = new IntVector[6];
  public IntVector[] reserve = new IntVector[6];
 
  public int wertung;
  public int[] points;
  /**
   * Set by sendData and cleared after every read packet; while true, all send methods do nothing,
   * so one move is sent per server round trip.
   */
  public boolean gelegt;
  /**
   * Tiles waiting on the clipboard for the current player; plaettchenAnim removes entries locally
   * as their animations start.
   */
  public IntVector neu;
    /**
     * Index 0 drives a repaint of modulPlaettchen and index 1 of modulKarten when it changes.
     */
    public int[] stapelHoehen;
    public boolean[] ok;
    /**
     * One entry per market slot; plaettchenAnim sets a slot to -1 at once when its tile is bought,
     * and checkHighlights skips slots below 0.
     */
    public int[] bauhof;
    public int[] offenGeld;
    /**
     * Bit i is set by checkHighlights when the selected cards can pay the tile in market slot i;
     * it is 0 whenever no single-type selection is affordable.
     */
    public int byePositions=0;

    /**
     * Per-seat tiles to place during P_SPIELENDE_EINBAU; only filled from status packets in that
     * phase.
     */
    public IntVector[] neuende = new IntVector[6];

    /**
     * Per-seat start lists, only present in status packets during P_SPIELSTART; reset nulls all
     * six.
     */
    public IntVector[] startGeld = new IntVector[6];
    /**
     * Views for the open market cards, created on the first change of offenGeld and reused
     * afterwards.
     */
    CardView[] openMoney = new CardView[4];
    Vector<AchivementView> achivements = new Vector<AchivementView>();

    /**
     * Ticks the current achievement has been visible; action 6 sets it to 101 so the queue logic
     * treats the view as expired.
     */
    int achivemtVisibleTicker=0;
    Vector<ModulView> activeModulViews = new Vector<ModulView>();
    StartOkView startOkView;
    /**
     * Countdown in ticks until startOkView is shown; -1 means idle and 0 triggers the show.
     */
    int startOKschow=-1;
    boolean spielstartOk=false;
    /**
     * Number of ticks rundo still skips; start sets it to 10.
     */
    int globalDelayCounter=0;
    boolean initDone=false;

    public AlhambraBoard(Rectangle sizeRect) {
	super(sizeRect);
	setClipToBounds(true);
    }

    /**
     * Delays packet handling and all tick work in rundo by ten ticks.
     */
    public void start(){
	globalDelayCounter=10;
    }
    
    /**
     * Builds every child view once per game; layout must run afterwards to give them scales and
     * positions.
     */
    public void construct(MSpiel spiel) {
	super.construct(spiel);
	activeModulViews.clear();
	// Any viewType other than VIEW_TYPE_ISOMETRIC, including the initial -1, yields the classic
	// board; setViewType swaps the board later if the type changes.
	board=viewType==VIEW_TYPE_ISOMETRIC?new BoardView(this,showView):new BoardViewClassic(this,showView);
	board.setZ(LAYER_BOARD);
	addView(board);
	board.layout();
	board.setCenter(getPrefBoardCenter());
	actionSelView=new ActionSelView(this);
	actionSelView.setZ(LAYER_MAINVIEWS);
	addView(actionSelView);
	marketView=new MarketView(this);
	marketView.setZ(LAYER_MAINVIEWS);
	addView(marketView);
	handView=new HandView(this);
	handView.setZ(LAYER_MAINVIEWS);
	addView(handView);
	handClipboardView=new HandClipboardView(this);
	handClipboardView.setZ(LAYER_MAINVIEWS-1);
	handClipboardView.hide();
	addView(handClipboardView);
	handReserveView=new HandReserveView(this);
	handReserveView.setZ(LAYER_MAINVIEWS-1);
	handReserveView.hide();
	addView(handReserveView);
	darkView=new DarkView();
	darkView.setZ(LAYER_DIALOG-21);
	darkView.setVisibleState(false);
	addView(darkView);
	startOkView=new StartOkView(this);
	startOkView.setZ(LAYER_DIALOG-19);
	startOkView.hide();
	addView(startOkView);
	wertungsView=new WertungsView(this);
	wertungsView.setZ(LAYER_WERTUNG);
	wertungsView.hide();
	addView(wertungsView);
	wertungskartenView=new WertungskartenView(this);
	wertungskartenView.setZ(LAYER_DIALOG-18);
	wertungskartenView.hide();
	addView(wertungskartenView);
        // The card and tile modules sit one z step below the market so they slide beneath it; both
        // are also registered in activeModulViews so setMarketHidden moves them with the market.
        modulKarten=new ModulView(this,ModulView.MODUL_KARTEN);
        modulKarten.setZ(marketView.getZ()-1);
        activeModulViews.add(modulKarten);
        addView(modulKarten);
        modulPlaettchen=new ModulView(this,ModulView.MODUL_PLAETTCHEN);
        modulPlaettchen.setZ(marketView.getZ()-1);
        activeModulViews.add(modulPlaettchen);
        addView(modulPlaettchen);

    // Created but not added here; rundo adds it as a child only when the game has two seats and
    // removes it otherwise.
    dirkCardsView=new DirkCardsView(this);
    dirkCardsView.setZ(LAYER_DIALOG-22);
    dirkCardsView.hide();
    dialog=new DialogView();
	dialog.setZ(LAYER_DIALOG);
    addView(dialog);
    dialog.setVisibleState(false);
    settingsButton=new ImageButton("game_settings.png",1,this);
    settingsButton.setZ(LAYER_MAINVIEWS+1);
    addView(settingsButton);

        asyncChoose=new AsyncGameChooseBox(this);
        asyncChoose.setVisibleState(false);
        asyncChoose.setZ(LAYER_DIALOG);
        addView(asyncChoose);
    }

    /**
     * Clears per-game state while keeping the built views.
     */
    public void reset(){
	super.reset();
	phase=P_AKTIONSWAHL;
	if(neu!=null&& !neu.isEmpty()){
	    neu.removeAllElements();
	    handClipboardView.repaint();
	}
	// The reserve view is laid out and repainted for every seat index even when that seat's list
	// was already empty.
	for(int i=0;i<reserve.length;i++){
	    if(reserve[i]!=null&& !reserve[i].isEmpty())
		reserve[i].removeAllElements();
	    handReserveView.layout();
	    handReserveView.repaint();
	}
	handView.setGeld(0);
	currentPlayer=-1;
	iAmId=-1;
	spielstartOk=false;
	for(int z=0;z<6;z++)
	    startGeld[z]=null;
	if(board!=null)
	    board.oldPhase=-1;
	// Restarts the packet throttle so the first non-human packet of the next game is handled as
	// described at bremse.
	bremse=0;
    }
    
    
    /**
     * localInit reloads strings, sounds, buttons and localized images, so layout runs after it to
     * place the new views.
     */
    public void setLanguage(String lang) {
	super.setLanguage(lang);
	localInit();
	layout();
	
    }
    /**
     * Recomputes every scale and position from the screen size; it is called on language and view
     * type changes, on seat count changes and when the start screen opens.
     */
    public void layout() {
	// Computed before screenSize is refreshed, so it is true only when the stored size differs
	// from the native screen, such as on the first call or after a resize; the board is scrolled
	// only then.
	boolean doScroll = !(screenSize.width == Nativ.getScreenWidth() && screenSize.height == Nativ.getScreenHeight());	
	screenSize = MenuMaster.getScreenSize();
	// Computed once: width 1280 and height 800 give about 1509.4, which at density 160 becomes
	// about 9.4; later a value below 6 allows the scoring card view a scale of 1 instead of 0.5.
	if (screenDiagonal < 0)
	    screenDiagonal = (float) Math.sqrt(screenSize.width * screenSize.width + screenSize.height * screenSize.height) / Nativ.getDensity();
	
	setFrame(0, 0, screenSize.width, screenSize.height);
	// Density divided by 264, for example 0.5 at density 132.
	float prefMarketScale = Nativ.getDensity() / 132f / 2;

	// In portrait the market with its modules may take at most half the screen height.
	if (screenSize.width < screenSize.height) {
	    if ((marketView.getHeight() + getModulesHeight()) * prefMarketScale > screenSize.height/2) {
		prefMarketScale = (float) (screenSize.height/2)/(marketView.getHeight() + getModulesHeight());
	    }
	}
	// Player views are 735 wide at scale 1, so a 600 wide screen gives about 0.816.
	float maxPlayerScale = Math.min(screenSize.width / 735f, 1);
	// A two-seat game still lays out three player views; player rows are 129 high, and two or
	// three seats reserve five or six rows of room.
	int mitSpieler=anzMitSpieler==2? 3:anzMitSpieler;
	int playerRows=anzMitSpieler==2?5:anzMitSpieler==3?6:anzMitSpieler;
	
	int playerTopY = 0;
	int bottomY = screenSize.height;
	
	// The market with its side area is 1202 wide at scale 1, so it never grows past the screen
	// width.
	float marketScale = Math.min(prefMarketScale, screenSize.width / 1202f);
	// The hand is 770 wide; below half scale it is recomputed against 690, so width 360 gives 0.52
	// instead of 0.467.
	float handScale = Math.min(1, screenSize.width / 770f);
	if(handScale < 0.5) 
	    handScale = Math.min(1, screenSize.width / 690f);
	// In landscape a small hand is enlarged to a third of the height: at 600 by 590 the scale
	// 0.779 gives 190.9, below 196, so handScale becomes 196/245 = 0.8.
	if(screenSize.width > screenSize.height && (245 * handScale) < screenSize.height/3)
	    handScale = screenSize.height/3 / 245f;

	// Horizontal room left beside the market and beside the hand, used to decide whether the
	// player column must start lower or end higher.
	int playerBreite = (int) (screenSize.width - 1202 * marketScale);
	int radiusBreite = (int) (screenSize.width - 770 * handScale);
	// A first guess from the full height; it is recomputed further down once playerTopY and
	// bottomY are known.
	float playerScale = Math.min((float) getHeight() / (float) (playerRows*129), maxPlayerScale);

	if (screenSize.width < screenSize.height) {
	    // In portrait the market fits the width minus 133, so width 720 gives (720-133)/145, about
	    // 4.05, which the preferred scale then caps.
	    marketScale = Math.min(prefMarketScale, (float) (screenSize.width - 133)/ (float) 290 * 2);
	}

	// When market plus modules and the hand with half its clipboard overflow the height, the
	// market gets two thirds and the hand one third.
	if ((marketView.getHeight() + getModulesHeight()) * marketScale + (handView.getHeight() + handClipboardView.getHeight()/2) * handScale > screenSize.height) {
	    marketScale = (float) (screenSize.height/3*2)/(marketView.getHeight() + getModulesHeight());
	    handScale = (float) (screenSize.height/3)/(handView.getHeight() + handClipboardView.getHeight() * 0.7f);
	}
	
	// If the player column does not fit beside the hand, it ends above the hand at the screen
	// height minus 162 times handScale.
	if (radiusBreite < 150*playerScale) 
	    bottomY = (int) (screenSize.height - 81 * 2 * handScale);
	float actionScale = marketScale * 2;

	// in portrait mode the action view may be turned vertical
	boolean horizontalActionView=true;
	// Portrait chooses between a 622 wide action view in the top strip and a 1039 tall one turned
	// by 90 degrees; the larger fitting scale wins, and the vertical choice moves the players
	// below it at 265 times actionScale.
	if (screenSize.width < screenSize.height) {
	    float frameScaleHorizontal = Math.min(1, (screenSize.width -  580 * marketScale - 174 * playerScale ) / 622f);
	    float frameScaleVertical = Math.min(bottomY / 1039f, maxPlayerScale);
	    if (frameScaleHorizontal > frameScaleVertical) {
		actionScale = frameScaleHorizontal;
	    } else {
		actionScale = Math.min(1, frameScaleVertical);
		playerTopY = (int) (265 * actionScale);
		horizontalActionView = false;
	    }
	}
	// A horizontal action view leaves no room for the 174 wide player column beside the market, so
	// the column starts below a 133 high strip.
	if (horizontalActionView) {
	    if (playerBreite < 174 * playerScale ) {
		playerTopY = (int) (133 * marketScale);
	    }
	}
	// Final player scale fills the height between playerTopY and bottomY with playerRows rows of
	// 129.
	playerScale = Math.min((float) (bottomY - playerTopY) / (float) (playerRows*129)
		, maxPlayerScale);
	
	// Leftover height goes to a vertical action view, capped at 1: bottomY 1800 with five rows at
	// scale 1 uses 645, and (1800-645)/265 is above 1, so actionScale is 1 and the players start
	// at 265.
	if (playerRows * playerScale  * 129 < bottomY - playerTopY) {
	    if (!horizontalActionView) {
		actionScale = Math.min(1, (float) ((bottomY - playerRows*playerScale * 129) / (float) 265));
		playerTopY = (int) (265 * actionScale);
	    }
	}

	// A player view narrower than 0.6 density units on screen switches all player views to the
	// alternative overlay.
	boolean altMode = false;
	if (players[0] != null) {
	    if (((float)players[0].getWidth() * playerScale)/(float)Nativ.getDensity() < 0.6) {
		altMode = true;
	    } else altMode = false;
	}
	// Radars and start lists exist only for seats that have a radar; a two-seat game has none for
	// seat 2.
	for(int i=0;i<mitSpieler;i++){
	    if(players[i]!=null){
		players[i].setAltMode(altMode);
		players[i].setRotateScale(playerScale,playerScale,0);
		players[i].setTop(playerTopY);
		players[i].setCenter(players[i].getHiddenStatePos());
		if(playerRadars[i]!=null){
		    playerRadars[i].setRotateScale(playerScale,playerScale,0);
		    startGeldView[i].setRotateScale(playerScale,playerScale,0);
		    playerRadars[i].setTop(playerTopY);
		    startGeldView[i].setTop(playerTopY);
		    playerRadars[i].setCenter(playerRadars[i].getHiddenStatePos());
		    // A start list that is still moving keeps its place so the running animation is not
		    // cut short.
		    if(!startGeldView[i].animating)
			startGeldView[i].setCenter(startGeldView[i].getHiddenStatePos());
		}
	    }		    
	}
	marketView.setRotateScale(marketScale,marketScale,0);
	// Width between the market and the player column; the horizontal action view, 622 wide at
	// scale 1, is shrunk to fit it.
	float rs = getWidth() - marketView.getWidth() * marketScale - 174 * playerScale;
	if (horizontalActionView)
	    actionScale = Math.min(actionScale, rs/622);
	actionSelView.setRotateScale(actionScale, actionScale, horizontalActionView ? 0 : 90);
	actionSelView.setTopRect((int) (marketView.getWidth() * marketScale), 0, (int) rs, (int) (actionSelView.getHeight() * marketScale)); 
	actionSelView.setCenter(actionSelView.getHiddenStatePos());
	// This smaller actionScale is only used further down to size the scoring card view.
	if (!horizontalActionView) {
	    actionScale = Math.min(actionScale, rs/274);
	}
	// Receives marketView.scale to place the modules and decorations under the market.
	layoutModules(marketView.scale);
	marketView.setCenter(marketView.getHiddenStatePos());
	handView.setRotateScale(handScale,handScale,0);
	// Anchors the hand to the bottom left corner at its scaled size.
	handView.setCenter((int) (handView.getWidth()/2*handScale), screenSize.height - (int) (handView.getHeight()/2*handScale));
	handClipboardView.setRotateScale(handScale,handScale,0);
	handClipboardView.setCenter(handClipboardView.getHiddenStatePos());
	handReserveView.setRotateScale(handScale,handScale,0);
	handReserveView.setCenter(handReserveView.getHiddenStatePos());
		
	// Caps the scale so a 624 high view fits the screen height.
	actionScale = Math.min(actionScale, screenSize.height/624f);
	    // Free height between the market with its modules and the hand with its full clipboard.
	    float wertungsKartenViewTopSpace = (getHeight()  -(handView.getHeight() + handClipboardView.getHeight()) * handScale - 
		    (marketView.getHeight() + getModulesHeight()) * marketScale);
	    
	    // On diagonals below 6 the scoring cards may reach scale 1, otherwise 0.5; the cards also
	    // have to fit 189 high and 842 wide. If this beats actionScale they form a horizontal
	    // strip in the free gap, otherwise they go vertical in the action view's rectangle.
	    float wertscale = Math.min(screenDiagonal < 6 ? 1 : 0.5f, Math.min(wertungsKartenViewTopSpace/189, screenSize.width/842f));
	    Rectangle tr = actionSelView.topRect;

	    if (wertscale > actionScale) {
		wertungskartenView.setRotateScale(wertscale, wertscale, 0);
		wertungskartenView.setVert(false);
		tr = new Rectangle(0, (int) ((marketView.getHeight() + getModulesHeight()) * marketScale),
		    screenSize.width,(int) wertungsKartenViewTopSpace);
	    } else {
		// Large screens with room for more than half scale use a fixed 0.8 for the vertical card
		// view.
		if (screenDiagonal > 6 && actionScale > 0.5f)
		    actionScale = 0.8f;
		wertungskartenView.setRotateScale(actionScale,actionScale,0);
		wertungskartenView.setVert(true);
	    }
	    wertungskartenView.setTopRect(tr.x, tr.y, tr.width, tr.height);
	    wertungskartenView.setCenter(wertungskartenView.getHiddenStatePos());	

	double sovRot = 0.0;
	double sovScale = playerScale;
	
	// When the start list and start view side by side are wider than the screen, the start view is
	// turned into whichever strip is taller: 90 degrees into the strip above the players or -90
	// into the strip below them.
	if (startGeldView[0] != null && (startGeldView[0].getWidth() + startOkView.getWidth()) * playerScale > screenSize.width) {
	    int bh = screenSize.height - bottomY;
	    if (playerTopY >= bh) {
		sovRot = 90;
		if (playerTopY < startOkView.getHeight() * sovScale) {
		    sovScale *= (double)playerTopY / startOkView.getHeight();
		}
	    } else {
		sovRot = -90;
		if (bh < startOkView.getHeight() * sovScale) {
		    sovScale *= (double)bh / (double)startOkView.getHeight();
		}
	    }
	}
	
	startOkView.setRotateScale(playerScale,playerScale,sovRot);
	startOkView.setCenter(startOkView.getHiddenStatePos());
	// The neutral seat's card view exists as a child only in two-seat games, so it is only laid
	// out then.
	if(anzMitSpieler==2){
	    dirkCardsView.layout();
	    dirkCardsView.setRotateScale(playerScale,playerScale,0);
	    dirkCardsView.setCenter(dirkCardsView.getHiddenStatePos());
	}
	// Placed at scale 1 first so its hidden position is computed unscaled, then shrunk to fit the
	// screen.
	wertungsView.setRotateScale(1,1,0);
	wertungsView.setCenter(wertungsView.getHiddenStatePos());
	float s=Math.min(1,Math.min((float)screenSize.width/wertungsView.getWidth(),(float)screenSize.height/wertungsView.getHeight()));
	wertungsView.setRotateScale(s,s,0);

        // The chooser is fitted at twice its size, so it covers at most half the screen in each
        // direction.
        float sas=Math.min(1,Math.min((float)screenSize.width/(asyncChoose.getWidth()*2),(float)screenSize.height/(asyncChoose.getHeight()*2)));
        asyncChoose.setRotateScale(sas,sas,0);


	// Centres the board in the free area left of the 140 wide player column; in portrait
	// vertically between the market bottom and the hand top.
	if (doScroll && showView > -1 && board != null) {
	    int scrollY = screenSize.height/2;
	    if (screenSize.height > screenSize.width) {
		int mh = (int) ((marketView.getHeight() + getModulesHeight()) * marketScale);
		scrollY = mh + (int) ((screenSize.height - mh - (handView.getHeight() + handClipboardView.getHeight()/2) * handScale)/2);
	    }
	    board.doBoardScroll(new JvPoint((int)((screenSize.width - 140*playerScale)/2), scrollY));
	}
	
	// Bottom left corner with a 5 pixel margin, both scaled with the hand.
	settingsButton.setCenter((int) ((screenSize.height > screenSize.width ? (settingsButton.getWidth()/2+5) * handScale : (settingsButton.getWidth()/2+5) * handScale))
		, screenSize.height - (int) ((settingsButton.getHeight()/2+5) * handScale));
	settingsButton.setRotateScale(handScale,handScale,0.0);

	// The dialog starts at 0.8 and shrinks to 80 percent of the screen: width 500 and dialog width
	// 600 give 480, above 400, so sc becomes 400/600, about 0.667.
	float sc=0.8f;
	if(screenSize.width-screenSize.width/5<dialog.getWidth()*sc)
	    sc=Math.min((float)(screenSize.width-screenSize.width/5)/dialog.getWidth(),sc);
	if(screenSize.height-screenSize.height/5<dialog.getHeight()*sc)
	    sc=Math.min((float)(screenSize.height-screenSize.height/5)/dialog.getHeight(),sc);

	dialog.setRotateScale(sc,sc,0);
	dialog.setCenter(screenSize.width/2,screenSize.height/2);
	
	if(settingsBox!=null){
	    settingsBox.setUseableRect(new Rectangle(screenSize));
	    settingsBox.layout();
	}
	// Each end button takes at most 45 percent of the width; they sit at a quarter and three
	// quarters of the width, two thirds down.
	if(buttonMainmenu!=null){
	    float butScale=Math.min(1,screenSize.width*0.45f/buttonMainmenu.getWidth());
	    buttonMainmenu.setRotateScale(butScale,butScale,0);
	    buttonReplay.setRotateScale(butScale,butScale,0);
	    buttonMainmenu.setCenter((int)(screenSize.width*0.25),screenSize.height*2/3);
	    buttonReplay.setCenter((int)(screenSize.width*0.75),screenSize.height*2/3);
	}
	super.layout();
	repaint();
    }
    
    ModulView modulKarten;
    ModulView modulPlaettchen;
    Vector<ModulView> zierElemente = new Vector<ModulView>();
    
    /**
     * Places the card and tile modules side by side under the market, a stretched decoration to
     * their right and another below them, then gives every piece the same vertical offset between
     * its two positions so all slide with the market.
     */
    public void layoutModules(float scale) {
	Vector<ModulView> hiddenPosUpdate = new Vector<ModulView>();
	int cx;
	
	// mb is the market's bottom edge and ml its left edge in its shown position.
	int mb = (int) (marketView.getShownPos().y + marketView.getHeight() * scale/2-1);
	int ml = (int) (marketView.getShownPos().x - marketView.getWidth() * scale/2);
	
	int rows = 1;

	int abstand = 0;
	// Modules sit in one row 110 high at scale 1, centred half a row below the market.
	float rowHeight = 110 * scale;
	int flex = abstand;
	flex += rowHeight/2;
	cx = (int) (ml + modulKarten.getWidth() * scale/2);
	modulKarten.setHiddenStatePos(new JvPoint(), new JvPoint(cx, mb+flex));
	modulKarten.setRotateScale(scale, scale, 0);
	hiddenPosUpdate.add(modulKarten);

	cx = (int)(ml + modulKarten.getWidth() * scale +  modulPlaettchen.getWidth() * scale/2);
	modulPlaettchen.setHiddenStatePos(new JvPoint(), new JvPoint(cx, mb + flex));
	modulPlaettchen.setRotateScale(scale, scale, 0);
	hiddenPosUpdate.add(modulPlaettchen);

	// The row is 516 wide at scale 1; the right decoration fills what the two modules leave.
	int zew = 516 - modulKarten.getWidth() - modulPlaettchen.getWidth();
	ModulView ze;
	float zeScale;
	// The two decorations are created on the first call only; later calls reuse and reposition
	// them.
	if (zierElemente.size() == 0) {
	    ze = new ModulView(this, ModulView.MODUL_ZIRDE_RECHTS);
	    ze.setZ(marketView.getZ()-1);
	    activeModulViews.add(ze);
	    zierElemente.add(ze);
	    addView(ze);
	    ze = new ModulView(this, ModulView.MODUL_ZIRDE_UNTEN);
	    ze.setZ(marketView.getZ()-1);
	    activeModulViews.add(ze);
	    zierElemente.add(ze);
	    addView(ze);
	}
	ze = zierElemente.get(0);
	// Stretches the decoration to twice the remaining width: scale 0.5, zew 100 and an image 50
	// wide give 0.5*100/50*2 = 2.
	zeScale = zew * scale / ze.getWidth() * 2;
	// Since the module widths and zew add up to 516, the centre lands at ml plus 516 times scale.
	cx = (int) (ml + (modulKarten.getWidth() + modulPlaettchen.getWidth() + zew * 2/2) * scale);
	ze.setHiddenStatePos(new JvPoint(), new JvPoint(cx,
		(int) (mb + ze.getHeight() * zeScale/2)));
	ze.setRotateScale(zeScale, zeScale, 0);
	hiddenPosUpdate.add(ze);
	ze = zierElemente.get(1);
	// The lower decoration spans both modules.
	zew = modulKarten.getWidth() + modulPlaettchen.getWidth();
	zeScale = zew * scale / ze.getWidth() * 2;
	cx =  (int) (ml + zew/2*scale*2);
	ze.setHiddenStatePos(new JvPoint(cx, (int)(ze.getHeight() * zeScale/2)), 
		new JvPoint(cx,
		(int) (mb+rowHeight * rows + ze.getHeight() * zeScale/2)));
	ze.setRotateScale(zeScale, zeScale, 0);
	ze.setCenter(ze.getHiddenStatePos());
	
        // dy is the vertical distance between the lower decoration's two positions; the market and
        // every other piece get the same dy.
        int dy = ze.hiddenPos.y - ze.shownPos.y;
        marketView.deltaShowHiddenY = dy;
	// Each piece's hidden position is its shown position shifted by dy and it is moved there, so
	// after layout the market area starts hidden.
	for (int i = 0; i < hiddenPosUpdate.size(); i++) {
	    ModulView mv = hiddenPosUpdate.get(i);
	    mv.hiddenPos.setLocation(mv.shownPos.x, mv.shownPos.y + dy);
	    mv.setCenter(mv.getHiddenStatePos());
	}

    }

    /**
     * Moves the market together with every module and decoration registered in activeModulViews.
     */
    public void setMarketHidden(boolean hide){
	if(hide){
	    for(int i = 0; i < activeModulViews.size(); i++)
		activeModulViews.get(i).hide();
	    marketView.hide();
	}else{
	    for(int i = 0; i < activeModulViews.size(); i++)
		activeModulViews.get(i).show();
	    marketView.show();
	}
    }
    PlayerRadarView[] playerRadars = new PlayerRadarView[6];
    PlayerView[] players=new PlayerView[6];
    PlayerStartMoneyView[] startGeldView=new PlayerStartMoneyView[6];
    /**
     * Fixed height at scale 1 of the module row with its decoration, added to the market height
     * throughout layout.
     */
    public int getModulesHeight() {
        return 214;
    }

    /**
     * Fills with a base colour, then tiles IMG_BG over the whole view; the last row and column may
     * reach past the edges.
     */
    public void draw(Object g){
	Nativ.setColor(g,0xDEC07A);
	Nativ.fillRect(g,0,0,screenSize.width,screenSize.height);
	int dx=imgs[IMG_BG].getImgWidth();
	int dy=imgs[IMG_BG].getImgHeight();

	for(int x=0;x<getWidth();x+=dx){
	    for(int y=0;y<getHeight();y+=dy){
		Nativ.drawImage(g,imgs[IMG_BG],x,y);
	    }
	}
    }
    
    /**
     * Set by a dialog answer; rundo hides the dialog on its next tick and resets this to -1.
     */
    int dialogAction=-1;
    
    /**
     * Codes match the ids given to the buttons: 1 for settings, 5 for the main menu button and 6
     * for replay.
     */
    public void action(int action) {
	if(action==1) {
	    if(dialog.isVisible())
		return;
	    // The settings button is ignored while a dialog is open.
	    settingsBox.loadSettings();
	    settingsBox.setVisibleState(true);
	} else if (action == 5) {
	    MenuMaster.setPage(0);
	} else if (action == 6) {
	    // Replay empties the achievement queue, spins the finish view out over 10 ticks after a 5
	    // tick delay, stops its sounds and restarts the server with the current game setup.
	    achivemtVisibleTicker = 101;
	    achivements.removeAllElements();
	    stopSound(SOUND_SHINING);
	    NativAnimation anim=new NativAnimation(finishView);
	    anim.setAlpha(0.0f);
	    anim.setRotateScale(0.05,0.05,720);
	    anim.setDuration(10);
	    anim.setDelay(5);
	    anim.setHideAfterAnim(true);
	    finishView.getQueue().removeAllElements();
	    finishView.addAnimation(anim);
	    stopSound(SOUND_TADA);
	    MenuMaster.server.reset();
	    MenuMaster.server.start(MenuData.spiel);
	}
    }

    /**
     * Dialog id 2 records the answer for rundo to close; dialog id 4 closes at once and answer 0
     * leaves the game.
     */
    public void action(int actionId,int action) {
	if(actionId==2){
	    dialogAction=action;
	}else if(actionId==4){
	    dialog.setVisibleState(false);
	    if(action==0){
		MenuMaster.server.reset();
		MenuMaster.setPage(0);
	    }
	}
    }


    /**
     * Throttle for packets while a non-human seat is current: from 0 the tick is skipped and the
     * counter becomes 1; the next tick reads a packet, the counter reaches 2 and is reset to 0, so
     * such packets are read every other tick.
     */
    int bremse=0;
    @Override
    public void getNioData(int id, int typ, Data dat) {
	dat.who=id;
	// Peeks at the current seat (element 9) and the copy's own seat (element 11); any other packet
	// type is kept only from the remembered human seat and only when typ is at least 200.
	if(dat.typ==DATTYP_GAMESTATUS){
	    int curPl=(Integer) dat.v.elementAt(9);
	    int iAmId=(Integer)dat.v.elementAt(11);
	    peekCurrentPlayer=curPl;
	    // Updated before the filter, so the check below already uses this copy's seat: with humans
	    // at seats 0 and 1, a status for seat 0's turn is kept from seat 0's copy and dropped from
	    // seat 1's.
	    if(isHumanPlayer(iAmId))
		peekIAmId=iAmId;
	    // Accepted when no one is current and it is seat 0's copy, when the copy has no seat and
	    // seat 0 or none is current, or when it belongs to the remembered human; in each case the
	    // current seat must be unset, the copy's own seat or not human.
	    if(((curPl==-1&&id==0)||
			(iAmId==-1&&(curPl==0||curPl==-1))||
			peekIAmId>-1&& peekIAmId==id)&&
			    (curPl<0||iAmId==curPl||!isHumanPlayer(curPl))){
		// only the latest game status is kept in the buffer
		if(dataBuffer.size()>0&&dataBuffer.get(dataBuffer.size()-1).typ==dat.typ){
		    // lockRead is raised while the trailing status is replaced; rundo does not read while
		    // it is set.
		    lockRead=true;
		    dataBuffer.remove(dataBuffer.size()-1);
		    lockRead=false;
		}
		dataBuffer.add(dat);
	    }
	}else
	    if(id==peekIAmId&&dat.typ>=200)
		dataBuffer.add(dat);
    }
    int peekCurrentPlayer=-1;
    int peekIAmId=-1;
    boolean lockRead=false;
    int counter=0;

    /**
     * Called every tick: expires animations and achievements, handles dialogs and view switches,
     * reads at most one packet through the gate below and refreshes the clipboard and reserve
     * views.
     */
    public void rundo() {
	super.rundo();
	// Nothing runs before localInit has loaded images, sounds and buttons.
	if (!initDone) return;
 	    // Skips ticks after start so the first packets are not read during setup.
 	    if(globalDelayCounter>0){
		globalDelayCounter--;
		return;
	    }
        // In async mode the chooser appears when nothing is buffered, no scoring is shown and the
        // local seat has nothing to do; its buttons refresh every 15 seconds while visible.
        if (MenuMaster.server.modus == Server.MODUS_ASYNC && dataBuffer.isEmpty() && wertungsView.isHidden() && (phase != P_SPIELENDE_EINBAU && currentPlayer != iAmId || phase == P_SPIELENDE_EINBAU && (iAmId == -1 || neuende[iAmId].size() == 0)) && (asyncChoose == null || !asyncChoose.isVisible())) {
            asyncChoose.updateButtons();
            asyncChoose.setVisibleState(true);
            asyncChoose.layout();
            asyncTestAt = System.currentTimeMillis() + 15000;
        }
        else if (MenuMaster.server.modus == Server.MODUS_ASYNC && !dataBuffer.isEmpty() && (asyncChoose != null || asyncChoose.isVisible())) {
            asyncChoose.setVisibleState(false);
        }
        else if (asyncChoose != null && asyncChoose.isVisible() && System.currentTimeMillis() > asyncTestAt) {
            asyncChoose.updateButtons();
            asyncTestAt = System.currentTimeMillis() + 15000;
        }
	    // Removes finished animated images; i-- keeps the index on the element that slid into the
	    // removed place.
	    for (int i = 0; i < animatedImages.size(); i++) {
		GenericAnimatedImage ai = animatedImages.get(i);
		if (!ai.isAnimating()) {
		    animatedImages.remove(i--);
		    ai.removeView(ai);
		}
	    }
	    // Only visible borders advance their fade.
	    for (int i = 0; i < highlightBorderViews.size(); i++) {
		HighlightBorder hb = highlightBorderViews.get(i);
		if (hb.isVisible()) {
		    hb.tick();
		}
	    }
	    // After final scoring the achievements play one at a time: each stays 50 ticks, or 75
	    // below speed 0.6 and 100 below 0.4, then spins out over 10 ticks while the next spins in
	    // 5 ticks later.
	    if (phase == P_WERTUNG && wertung == 2 && wertungsView.isHidden() && !finishView.isVisible() && (achivements.size() > 0 || currentAchivementView != null)) {
		int d = 0;
		int ticker = 50;
		if (Factory.getAlhambraConfig().speed < 0.6f) {
		    ticker = 75;
		}
		if (Factory.getAlhambraConfig().speed < 0.4f) {
		    ticker = 100;
		}
		if (achivemtVisibleTicker <= ticker && currentAchivementView != null) {
		    achivemtVisibleTicker++;
		}
		else {
		    achivemtVisibleTicker = 0;
		    if (currentAchivementView != null) {
			currentAchivementView.removeMeAfterAnimation = true;
			NativAnimation anim = new NativAnimation(currentAchivementView);
			anim.setAlpha(0.0f);
			anim.setRotateScale(0.05, 0.05, 720);
			anim.setDuration(10);
			currentAchivementView.addAnimation(anim);
			d = 5;
			currentAchivementView = null;
		    }
		}
		if (currentAchivementView == null) {
		    if (achivements.size() > 0) {
			currentAchivementView = achivements.remove(0);
			currentAchivementView.setRotateScale(0.05, 0.05, -720);
			currentAchivementView.setAlpha(0);
			currentAchivementView.setCenter(getWidth()/2,getHeight()/2);
			currentAchivementView.setZ(LAYER_DIALOG-1);
			addView(currentAchivementView);
			NativAnimation anim = new NativAnimation(currentAchivementView);
			anim.setAlpha(1.0f);
			anim.setRotateScale(1, 1, 0);
			anim.setDuration(20);
			anim.setDelay(d);
			currentAchivementView.addAnimation(anim);
		    }
		}
	    }
	    // Outside scoring, the end buttons are hidden first and the scoring view on a later tick.
	    if (phase != P_WERTUNG) {
		if (buttonMainmenu != null && buttonReplay != null && (buttonMainmenu.isVisible() || buttonReplay.isVisible())) {
		    buttonMainmenu.setVisibleState(false);
		    buttonReplay.setVisibleState(false);
		}
		else if (!wertungsView.isHidden()){
		    wertungsView.hide();
		}
	    }
	    // Sizes before any packet is read, compared at the end to decide whether the clipboard
	    // needs a new size.
	    int neuSizeOld=0;
	    if(neu!=null)
		neuSizeOld=neu.size();
	    int neuendeSizeOld=0;
	    if(neuende!=null&&currentPlayer>-1&&neuende[showView]!=null)
		neuendeSizeOld=neuende[showView].size();
	    // Animations raise lockCounter to their length plus one, so packets are not read until
	    // they finish.
	    if(lockCounter>0)
		lockCounter--;
	    // Counts down from 50, set when the start screen opens, and shows the start view when it
	    // reaches 0.
	    if(startOKschow>-1){
		startOKschow--;
		if(startOKschow==0)
		    startOkView.show();
	    }
	    // A recorded dialog answer only closes the dialog this tick; no packet is read because the
	    // gate below requires no visible dialog.
	    if(dialogAction>-1){
		dialog.setVisibleState(false);
		dialogAction=-1;				
	    }else 
	    if(!dataBuffer.isEmpty()&&((AlhambraServer)MenuMaster.server).getGameMode()==1){
		if(wertungsView.isHidden()){
		    Data dat=dataBuffer.get(0);
		    if(dat.typ==DATTYP_GAMESTATUS){
			int phs=(Integer)dat.v.elementAt(8);
			int curPl=(Integer)dat.v.elementAt(9);
						
			if(phs!=P_SPIELSTART&&phs!=P_SPIELENDE_EINBAU&&curPl!=currentPlayer&&curPl>-1&&curPl<anzMitSpieler&&isHumanPlayer(curPl)){
			    
			    dialog.setVisibleState(true);
			    dialog.setId(2);
			    dialog.setText(Pkg.GAMES.f(MenuMaster.getText("Dialog_2"),spielerName[curPl]).toString());
			    dialog.setCenter(getWidth()/2,getHeight()/2);
			    handView.setGeld(0);
			}
		    }
		}else{
		    handView.setGeld(0);
		}
	    }
// A packet is read only when nothing is locked or animating, no view switch or dialog is pending,
// scoring is hidden, the start screen is not waiting with start lists present, and the throttle
// allows it.
if(!lockRead&&!dataBuffer.isEmpty()&&switchToViewAt==0
	&&lockCounter==0&&runningAnimations.isEmpty()&&
	!dialog.isVisible()&&wertungsView.isHidden()&&
	!(phase==P_SPIELSTART&&darkView.isVisible()&& !spielstartOk
		&&(this.startGeld[0]==null||(!this.startGeld[0].isEmpty())))&&		
		(phase==P_SPIELSTART||isHumanPlayer(currentPlayer)||bremse++%3!=0)){
	    Data dat=dataBuffer.remove(0);
	    // The throttle cycle ends once the read on count 1 has raised it to 2.
	    if(bremse==2)
		bremse=0;
	    // Snapshots of the previous values; the code after the switch repaints only what differs
	    // from them.
	    int pos=0;
	    int currentPlayerO=currentPlayer;
	    int dirkSizeOld =dirk!=null? dirk.size():0;
	    int anzMitspielerOld=anzMitSpieler;
	    int iAmIdOld=iAmId;
	    int[] offenGeldOld=offenGeld;
	    IntVector geldOld=geld;
	    int[][] anzahlOld=anzahl;
	    int[] feldOld=null;
	    int[] reserveOld=new int[6];
	    int[] bauhofOld=bauhof;
	    int[] stapelHoehenOld=stapelHoehen;
	    int phaseOld=phase;
	    int[] pointsOld=points;
	    int currentAktion = 0;
	    if (currentPlayer > -1) {
		currentAktion = possibleActions[currentPlayer];
	    }
	    boolean justRead=false;
	    switch(dat.typ){
	    case DATTYP_GAMESTATUS:
		// Leaving the start phase closes the start screen, plays the collected tile moves 20 ticks
		// apart and puts the packet back at the front, so it is read again once their lock has run
		// out.
		if(phase==P_SPIELSTART){
		    int pha=(Integer)dat.v.elementAt(8);
		    if(pha!=0&&!startOkView.isHidden()){
			darkView.setVisibleState(false);
			wertungskartenView.setVisibleState(true);
			startOkView.hide();
			for(int t=0;t<anzMitSpieler;t++){
			    startGeldView[t].hide();					
			}
			startOkView.repaint();
			if(dirkAnims.size()>0){
			    int delay = 0;
			    while (dirkAnims.size() > 0) {
				int[] a = dirkAnims.remove(0);
				int from = a[0];
				int to = a[1];
				int teil = a[2];
				int playerId = a[3];
				plaettchenAnim(from, to, teil, playerId, (delay++) * 20, null);
			    }
			    dataBuffer.insertElementAt(dat,0);
			    setGelegt(false);
			    return;
			}
		    }
		}
		// Leaving scoring works the same way: queued tile moves play first and the status is read
		// again afterwards.
		if(phase==P_WERTUNG){
		    int pha=(Integer)dat.v.elementAt(8);
		    if(pha!=P_WERTUNG&&dirkAnims.size()>0){
			int delay=0;
			while(dirkAnims.size()>0){
			    int[] a=dirkAnims.remove(0);
			    int from=a[0];
			    int to=a[1];
			    int art=a[2];
			    int player=a[3];
			    plaettchenAnim(from,to,art,player,(delay++)*20,null);
			}
			dataBuffer.insertElementAt(dat,0);
			setGelegt(false);
			return;
		    }
		}
		
		// Field order is six names, the running flag, the round, phase at 8, current seat at 9,
		// seat count and the copy's own seat at 11, matching the indexes peeked at earlier.
		for(int i=0;i<6;i++){
		    String old= spielerName[i];
		    spielerName[i]=(String)dat.v.elementAt(pos++);
		    if(!spielerName[i].equals(old)&& players[i]!=null)
			players[i].repaint();
		}
		laufendesSpiel=(Boolean)dat.v.elementAt(pos++);
		round=(Integer)dat.v.elementAt(pos++);
		phase=(Integer)dat.v.elementAt(pos++);
		currentPlayer=(Integer)dat.v.elementAt(pos++);
		anzMitSpieler=(Integer)dat.v.elementAt(pos++);
		iAmId=(Integer)dat.v.elementAt(pos++);
		zweier=(Boolean)dat.v.elementAt(pos++);
		anzahl=(int[][])dat.v.elementAt(pos++);
		bauhof=(int[])dat.v.elementAt(pos++);
		offenGeld=(int[])dat.v.elementAt(pos++);
		geldAnz=(int[])dat.v.elementAt(pos++);
		// Previous board sizes per seat, checked below to relayout the board and radar of each
		// seat whose board changed.
		feldOld=new int[anzMitSpieler];
		for(int t=0;t<anzMitSpieler;t++){
		    if(feld[t]!=null)
			feldOld[t]=feld[t].size();
		    feld[t]=(IntVector)dat.v.elementAt(pos++);
		}
		for(int t=0;t<anzMitSpieler;t++){
		    if(reserve[t]!=null)
			reserveOld[t]=reserve[t].size();
		    reserve[t]=(IntVector)dat.v.elementAt(pos++);
		}
		stapelHoehen=(int[])dat.v.elementAt(pos++);
		neu=(IntVector)dat.v.elementAt(pos++);
		neuGeld=(Integer)dat.v.elementAt(pos++);
		// Optional fields move every later index: own cards only when the copy has a seat, the
		// neutral seat's cards only with two seats, end lists only in P_SPIELENDE_EINBAU and start
		// lists only in P_SPIELSTART.
		if(iAmId>-1)
		    geld=(IntVector)dat.v.elementAt(pos++);
		if(anzMitSpieler ==2)
		    dirk=(IntVector)dat.v.elementAt(pos++);
		if(phase==P_SPIELENDE_EINBAU){
		    // -1 never equals a size, so the clipboard size is refreshed after every end placement
		    // status.
		    neuendeSizeOld=-1;
		    for(int t=0;t<anzMitSpieler;t++){
			neuende[t]=(IntVector)dat.v.elementAt(pos++);											
		    }
		}
		if(phase==P_SPIELSTART){
		    for(int t=0;t<anzMitSpieler;t++){											
			IntVector old=startGeld[t];
			startGeld[t]=(IntVector)dat.v.elementAt(pos++);						
			if(startGeldView[t]!=null&&(old==null||old.size()!=startGeld[t].size())	)						
			startGeldView[t].repaint();						
		    }
		}
		// Read last; the own possible action follows only when the copy has a seat.
		ok=(boolean[])dat.v.elementAt(pos++);
		if(iAmId>-1) possibleActions[iAmId]= (Integer) dat.v.elementAt(pos++);
		break;
	    // Scoring packets carry the scoring card array only when they have more than five
	    // elements; without it each of the three rows becomes 0 to 5.
	    case DATTYP_WERTUNG:
		laufendesSpiel=(Boolean)dat.v.elementAt(pos++);
		phase=(Integer)dat.v.elementAt(pos++);
		wertung=(Integer)dat.v.elementAt(pos++);
		points=(int[])dat.v.elementAt(pos++);
		wertungspoints=(int[][])dat.v.elementAt(pos++);
		if(dat.v.size()>5) wertungskartenArray=(int[][])dat.v.elementAt(pos++);
		else wertungskartenArray = null;
		if (wertungskartenArray == null) {
		    wertungskartenArray = new int[3][6];
		    for(int i=0;i<6;i++) {
			wertungskartenArray[0][i] = wertungskartenArray[1][i] = wertungskartenArray[2][i] = i;
		    }
		}
		wertungskartenView.repaint();
		break;
	    // Packets that only set flags are followed at once by a recursive rundo so the next
	    // buffered packet is handled in the same tick.
	    case DATTYP_OK:
		setGelegt((Boolean)dat.v.elementAt(pos++));
		justRead=true;
		break;
	    case DATTYP_OKS:
		phase=(Integer)dat.v.elementAt(pos++);
		ok=(boolean[])dat.v.elementAt(pos++);
		justRead=true;
		break;
	    case DATTYP_GELDANIM:
	    {
		int delay=0;
		// Reads whole triples of from, to and value: six elements give two animations, started 0
		// and 2 ticks late.
		while((pos+2)<dat.v.size()){
		    int from=(Integer)dat.v.elementAt(pos++);
		    int to=(Integer)dat.v.elementAt(pos++);
		    int wert=(Integer)dat.v.elementAt(pos++);
		    geldAnim(from,to,wert,delay);
		    delay+=2;
		}
		break;
	    }
	    case DATTYP_TEILANIM:
	    {
		int from=(Integer)dat.v.elementAt(pos++);
		int to=(Integer)dat.v.elementAt(pos++);
		int art=(Integer)dat.v.elementAt(pos++);
		int playerId=(Integer)dat.v.elementAt(pos++);
		// A count array follows only for a tile owned by a seat and only if the packet has more
		// elements.
		int[] anz = null;
		// In the start and scoring phases, and for tutorial moves to location 13, tile moves are
		// queued in dirkAnims and played when that phase ends.
		if(playerId>-1&&pos<dat.v.size())
		    anz = (int[])dat.v.elementAt(pos++);
		// during game start and scoring the tile animations are collected and played later
		if(phase==P_SPIELSTART||phase==P_WERTUNG|| (tutorialMode && (to == 13)))
		    dirkAnims.add(new int[]{from,to,art,playerId});							 
		else
		    plaettchenAnim(from,to,art,playerId,0,anz);
		break;  
	    }
	    // Achievements are shown only for human seats; each is a name and an int array whose entry
	    // 1 selects the image "A_name_level.png".
	    case DATTYP_ACHIEVE:
		if(isHumanPlayer(dat.who)) {
		    int anzAchiv = (Integer)dat.v.elementAt(pos++);

		    for (int j = 0; j < anzAchiv; j++) {
			String aS = (String)dat.v.elementAt(pos++);
			int[] aDat = (int[])dat.v.elementAt(pos++);

			AlhambraMAchievement ma = (AlhambraMAchievement)MAchievement.getAchievement(aS);
			if (ma != null) {
			    AchivementView av = new AchivementView(this, MenuMaster.getImageLocal("A_" + aS + "_" + aDat[1] + ".png"), ma.name);
			    achivements.add(av);
			}
		    }
		}
		break;
	    }
	    // Every read packet clears gelegt, which lets the send methods work again.
	    setGelegt(false);
	    if(justRead){
		rundo();
		return;
	    }
	    // Flag and animation packets before the first status stop here.
	    if(anzahl==null)
		return;
	    // A new game removes leftover achievements, including one on screen.
	    if(phase==P_SPIELSTART){
		if(currentAchivementView!=null){
		    currentAchivementView.removeView(currentAchivementView);
		    currentAchivementView=null;
		}
		if(achivements.size()>0){
		    achivements.clear();
		}
	    }
	    boolean doLayout=false;
	    // This local flag hides the field of the same name; this.dirk still refers to the neutral
	    // seat's card list.
	    boolean dirk=anzMitSpieler ==2;
	    if(dirk)
		spielerName[2]="Dirk";
	    // A change of seat count creates views for max(3, count) seats and removes the rest; in
	    // two-seat games seat 2 gets no radar or start list, while the neutral card view is
	    // attached.
	    if(anzMitSpieler!=anzMitspielerOld){
		int anz=anzMitSpieler<3?3:anzMitSpieler;
		for(int t=0;t<6;t++){
		    if(t<anz){
			if(players[t]==null){
			    players[t]=new PlayerView(this,t);
			    players[t].setZ(LAYER_DIALOG-19);
			    addView(players[t]);
			}
						
			players[t].setCenter(players[t].getHiddenStatePos());
			players[t].repaint();
			if(playerRadars[t]==null){								
			    if(t!=2||!dirk){
				playerRadars[t]=new PlayerRadarView(this,t);
				playerRadars[t].setZ(LAYER_DIALOG-21);
				addView(playerRadars[t]);
				startGeldView[t]=new PlayerStartMoneyView(this,t);
				startGeldView[t].setZ(LAYER_DIALOG-20);
				startGeldView[t].hide();
				addView(startGeldView[t]);
			    }
			}								
			else {
			    if(t==2&&dirk){
				playerRadars[t].removeView(playerRadars[t]);
				playerRadars[t]=null;
				startGeldView[t].removeView(startGeldView[t]);
				startGeldView[t]=null;
			    }
			}
			if(t==2){
			    if(!dirk&&dirkCardsView.parentView!=null)
				dirkCardsView.removeView(dirkCardsView);
			    else if(dirk&&dirkCardsView.parentView==null)
				addView(dirkCardsView);
			}
			// Radars are shown with fewer than four seats and kept hidden otherwise.
			if(playerRadars[t]!=null){
			    if(anzMitSpieler<4)
				playerRadars[t].show();
			    else
				playerRadars[t].setCenter(playerRadars[t].getHiddenStatePos());
			    startGeldView[t].setCenter(startGeldView[t].getHiddenStatePos());
			}
		    }else{
			if(players[t]!=null){
			    players[t].removeView(players[t]);
			    players[t]=null;						 		
			}
			if(playerRadars[t]!=null){
			    playerRadars[t].removeView(playerRadars[t]);
			    playerRadars[t]=null;
			    startGeldView[t].removeView(startGeldView[t]);
			    startGeldView[t]=null;
			}							
		    }
		}
		wertungsView.layout();
		doLayout=true;
	    }						
	    for(int i=0;i<anzMitSpieler;i++){
		if(players[i]!=null&&!players[i].name.equals(spielerName[i]))
		    players[i].repaint();
	    }
	    if(this.dirk!=null&&(dirkSizeOld !=this.dirk.size())){
		dirkCardsView.repaint();
		doLayout=true;
	    }
	    // Opening the start screen darkens the board, hides the scoring cards, starts a 50 tick
	    // countdown for the start view and shows every start list.
	    if(phase==P_SPIELSTART && !darkView.isVisible() && !spielstartOk &&!tutorialMode ){				
		darkView.setVisibleState(true);
		wertungskartenView.setVisibleState(false);
		startOKschow=50;
		startOkView.repaint();
		layout();												
		for(int t=0;t<anzMitSpieler;t++){
		    startGeldView[t].repaint();
		    startGeldView[t].show();
		}
	    }
	    // Sized three in two-seat games so the neutral seat's counts can be compared too.
	    boolean[] playerRepaint=new boolean[dirk?3:anzMitSpieler];
	    if(dat.typ==DATTYP_GAMESTATUS){
		// At the start of a two-seat game the neutral seat's cards and counts are cleared locally.
		if(phase==P_SPIELSTART&&dirk){
		    this.dirk.removeAllElements();
		    for(int t=0;t<this.anzahl[2].length;t++)
			this.anzahl[2][t]=0;
		}
		for(int i=0;i<anzMitSpieler;i++){
		    // A seat with no previous size or a changed board size gets its radar relaid, and the
		    // board too when that seat is shown.
		    if(this.feld[i]!=null&&(feldOld.length-1<i||feldOld[i]!=this.feld[i].size())){
			if(i==showView){
			    board.layout();
			    board.repaint();
			}
			playerRadars[i].layout();
			playerRadars[i].repaint();
		    }
		}
		for(int i=0;i<(dirk?3:anzMitSpieler);i++){
		    for(int t=0;t<this.anzahl[i].length;t++)
			if(anzahlOld==null||this.anzahl[i][t]!=anzahlOld[i][t]){
			    playerRepaint[i]=true;break;
			}
		}
		if(phase==P_WERTUNG){ handReserveView.repaint();handClipboardView.repaint();} 
	    }	    
	    // In end placement the screen switches to the first human seat that still has tiles,
	    // unless it is already shown.
	    if(phase==P_SPIELENDE_EINBAU){
		for(int i=0;i<anzMitSpieler;i++){
		    if(isHumanPlayer(i)&&neuende!=null&&neuende[i]!=null&&neuende[i].size()>0){
			if(showView!=i){
			    switchToViewAt=System.currentTimeMillis();
			    switchToView=i;
			}else handClipboardView.repaint();
			break;
		    }
		}
	    }
	    // When the screen first learns its seat, it shows that seat's board and recentres it.
	    if(iAmIdOld==-1&&iAmId>-1){
		showView=iAmId;
		board.calcHighlights(0);
		board.setAlhambraCenter(getPrefBoardCenter());
	    }
	    // On a turn change the view follows the new seat after the one second delay when speed is
	    // below 0.4, the seat is human or a tutorial runs.
	    if(currentPlayerO!=currentPlayer&&currentPlayer>-1){
		if(phase!=P_SPIELENDE_EINBAU){
		    if(Factory.getAlhambraConfig().speed<0.4f
			    ||isHumanPlayer(currentPlayer)
			    ||tutorialMode){
			switchToView=currentPlayer;
			switchToViewAt=System.currentTimeMillis();
		    }
		    for(int i=0;i<anzMitSpieler;i++){
			players[i].currentPlayerChanged();
		    }
		    handReserveView.layout();
		}
	    }else if(reserve[showView]!=null&&reserveOld[showView]!=reserve[showView].size()){
		// Relayout the reserve when the shown seat's reserve size changed without a turn change.
		handReserveView.layout();
	    }
	    // A new open card value updates or lazily creates its view; any open card or market slot
	    // change repaints the market once.
	    boolean markthat=false;
	    for(int i=0;offenGeld!=null&&i<offenGeld.length;i++){
		if(offenGeldOld==null||offenGeld[i]!=offenGeldOld[i]){
		    if(openMoney[i]==null){
			openMoney[i]=new CardView(this,offenGeld[i]);
			openMoney[i].location=12;
		    }else{
			openMoney[i].card=offenGeld[i];
			openMoney[i].repaint();
		    }
		    markthat=true;
		}
	    }
	    for(int i=0;!markthat&&i<bauhof.length;i++){
		if(bauhofOld==null||bauhof[i]!=bauhofOld[i]){
		    markthat=true;
		}
	    }		
	    if(markthat)marketView.repaint();
	    for(int i=0;i<anzMitSpieler;i++){
		if(playerRepaint[i]||pointsOld==null||pointsOld[i]!=points[i]) {
		    players[i].repaint();
		}
	    }
	    if(anzMitSpieler==2&&playerRepaint[2])
		players[2].repaint();

	    // The action view and highlights are refreshed on a phase change, on new cards or when the
	    // current seat's possible action changed.
	    if(phaseOld!=phase||neuGeld>0||(currentPlayer>-1 && (currentAktion != possibleActions[currentPlayer])))
		{actionSelView.update();checkHighlights();}
	    
	    // A phase change clears every card and tile selection so none carries into the new phase.
	    if(phaseOld!=phase){
		handView.setSelected(0);
		for(int t=0;t<handView.cardSize;t++)
		    ((CardView)handView.cards.get(t)).setSelected(false);
		if(currentPlayerO>=0&&currentPlayerO<anzMitSpieler)
		    calcHighlights(0);
		handClipboardView.selected=-1;
		handReserveView.selected=-1;
		if(phase==P_WERTUNG){
		    wertungsView.repaint();wertungsView.show();
		    wertungskartenView.animateBoxes();
		    playSound(SOUND_WERTUNG);
		    // Final scoring creates a hidden finish view, which the achievement logic waits on.
		    if(wertung==2){
			finishView=new FinishView(this);
			finishView.setVisibleState(false);
			finishView.setCenter(getWidth()/2,getHeight()/2);
			finishView.setZ(LAYER_WERTUNG);
			addView(finishView);
		    }
		}else if(phaseOld==P_WERTUNG&&phase!=P_WERTUNG){
		    wertungsView.hide();
		}
		// Leaving the reserve swap refreshes the previous current seat's board, radar and player
		// view.
		if(phaseOld==P_RESERVE_TAUSCH){ 
		    board.layout();
		    board.repaint();
		    playerRadars[currentPlayerO].repaint();
		    players[currentPlayerO].repaint();
		}
		// The action view is only offered to a human current seat in phases 1 to 8, except
		// P_EINBAU.
		if(isHumanPlayer(currentPlayer) && phase > P_SPIELSTART && phase <= P_RESERVE_TAUSCH && phase != P_EINBAU) {
		    actionSelView.show();
		} else {
		    actionSelView.hide();
		}
		// During placement phases the market is hidden to free room for the board.
		if((showView==currentPlayer||phase==P_SPIELENDE_EINBAU)){
		    setMarketHidden(phase==P_EINBAU||phase==P_SPIELENDE_EINBAU||	phase==P_RESERVE_EINBAU
			    ||phase==P_RESERVE_AUSBAU||phase==P_RESERVE_TAUSCH);
		}
		if(phase==P_SPIELENDE_EINBAU){
		    for(int t=0;t<anzMitSpieler;t++){
			// Searches round robin from the shown seat: shown seat 2 with four seats checks 2, 3,
			// 0 and 1.
			int idx=(showView+t)%anzMitSpieler;
			if(isHumanPlayer(idx)&&!neuende[idx].isEmpty()){
			    switchToView=idx;
			    switchToViewAt=System.currentTimeMillis();
			    break;
			}
		    }
		}
		System.err.println("Neue Phase: " + phase);
	    }
	    
	    if(phase==P_SPIELENDE_EINBAU){
		for(int i=0;i<anzMitSpieler;i++)
		    players[i].currentPlayerChanged();
	    }
	    // The local seat's own cards are shown face up; any other seat shows as many backs as
	    // geldAnz holds.
	    if(geld!=null&&showView==iAmId){
		if(geldOld==null||geldOld.size()!=geld.size()||!handView.showFront)
					handView.setGeld(geld);									
	      }else if(handView.cardSize!=geldAnz[showView]){
			handView.setGeld(geldAnz[showView]);
	      }
							
	    // Repaints only the modules whose stack height changed.
	    for(int t=0;t<stapelHoehen.length;t++){
		if(stapelHoehenOld==null||stapelHoehen[t]!=stapelHoehenOld[t])
		    switch(t){
		    case 0:modulPlaettchen.repaint();break; 
		    case 1:modulKarten.repaint();break;
		    }
	    }
	    if(doLayout){
		layout();
	    }
	}	
	// A pending switch happens at once in the start phase and otherwise one second after it was
	// scheduled.
	if(switchToViewAt>0&&(phase==P_SPIELSTART||(switchToViewAt+1000<System.currentTimeMillis()))){				
	    switchToViewAt=0;
	    showView=switchToView;
	}
	// When the board still shows another seat, switchView animates to the new one.
	if(showView>-1&&board!=null&&board.pos!=showView){				
	    neuendeSizeOld=-1;
	    switchView(showView);
	}
	// The clipboard changes size when the current seat's tile count changed or, in end placement,
	// the shown seat's list changed.
	if((neu!=null&&neuSizeOld!= neu.size()&& showView==currentPlayer)||
	   (phase==P_SPIELENDE_EINBAU&&neuende[showView]!=null&&neuendeSizeOld!=neuende[showView].size())
	   ){
	    handClipboardView.setNeededPlaettchenSize(phase==P_SPIELENDE_EINBAU?neuende[showView].size(): neu.size());
	    // Tiles leaving a non-empty clipboard clear the board highlights and the clipboard
	    // selection.
	    if(neuSizeOld>0){
		calcHighlights(0);
		handClipboardView.selected=-1;
	    }
	     
	    handClipboardView.repaint();
	    if(neu.size()>0||(phase==P_SPIELENDE_EINBAU&&neuende[showView]!=null&&neuende[showView].size()>0))
		handClipboardView.show();
	    else
		handClipboardView.hide();
	}
		
	// Views queued for hiding are hidden here; if any were, the hand refreshes its cards.
	boolean ref = false;
	while(viewsToHide.size()>0){
	    (viewsToHide.remove(0)).setVisibleState(false);
	    ref = true;
	}
	if (ref)
	    handView.refreshGeld();
    }

    /**
     * Shows the board of the given seat and refits hand, clipboard, reserve, market and highlights
     * to that seat.
     */
    public void switchView(int view){
	// Also runs for the already shown seat while the board is still heading for another one.
	if(view!=showView ||board.nextPos!=view){
	    showView=view;
	    switchToViewAt=0;
	    switchToView=-1;
	    // Other seats' clipboards are sized for four tiles.
	    handClipboardView.setNeededPlaettchenSize(phase==P_SPIELENDE_EINBAU?neuende[showView].size():(showView==currentPlayer?neu.size():4));
	    handReserveView.layout();
	    // During the start phase the board jumps to the seat without animation.
	    if(phase==P_SPIELSTART){
		if(handReserveView.selected>-1)
		    calcHighlights(0);
		board.nextPos=showView;
		board.pos= showView;
		board.layout();
		board.repaint();
		board.setAlhambraCenter(getPrefBoardCenter());
	    }else{
		// Otherwise the board slides out to the left for 12 ticks, and lockCounter holds packet
		// reading for at least 24 ticks.
		NativAnimation anim=new NativAnimation(board);
		anim.setCenter((int) (-board.getWidth()/2 * board.scale),board.getCenter().y);
		anim.setHideAfterAnim(true);
		anim.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
		anim.setDuration(12);
		anim.setProperty("nextPos",new Object());
		board.nextPos=showView;
		board.addAnimation(anim);
		if(handReserveView.selected>-1)
		    calcHighlights(0);
		if(lockCounter<24)
		    lockCounter=24;
	    }
	    // The hand shows face-up cards only for the local seat, otherwise a count of backs.
	    if(showView==iAmId)
		    handView.setGeld(geld);
		else
		    handView.setGeld(geldAnz[showView]);
	    handView.repaint();
	    handClipboardView.repaint();
	    handReserveView.repaint();
	    handReserveView.selected=-1;
		    
	    if(showView==currentPlayer&&neu.size()>0)										
		handClipboardView.show();
	    else
		handClipboardView.hide();
	    if(reserve[showView]!=null&&reserve[showView].size()>0)				
		handReserveView.show();						
	    else
		handReserveView.hide();						
	    // The market hides only in placement phases, and only when the shown seat is current or
	    // during end placement.
	    setMarketHidden((phase==P_SPIELENDE_EINBAU || showView == currentPlayer)&&
			    (phase==P_EINBAU||phase==P_SPIELENDE_EINBAU||	phase==P_RESERVE_EINBAU||phase==P_RESERVE_AUSBAU||phase==P_RESERVE_TAUSCH));
	    checkHighlights();
	    actionSelView.update();
	}
    }

    /**
     * Centre for the board in the free area between market, player column and hand.
     */
    public JvPoint getPrefBoardCenter(){
        int centerX = screenSize.width/2;
        // Landscape centres between the market's right edge and the player column; portrait
        // centres left of a 140 wide column.
        if (marketView != null && players[0] != null) {
            if (screenSize.width > screenSize.height) 
                centerX = (int) (marketView.getWidth() * marketView.scale + (screenSize.width - marketView.getWidth() * marketView.scale - players[0].getWidth() * players[0].scale)/2);
            else
                centerX = (int) ((screenSize.width - (players[0] == null ? 1 : (float)players[0].scale) * 140)/2);
        }
        int centerY = screenSize.height / 2;
        // Portrait centres vertically between the market with its modules and the hand with half
        // its clipboard.
        if (screenSize.height > screenSize.width) {
            int mh = (int) ((marketView.getHeight() + getModulesHeight()) * marketView.scale);
            centerY = mh + (int) ((getHeight() - mh - (handView.getHeight() + handClipboardView.getHeight()/2) * handView.scale)/2);
        }
        
        return new JvPoint(centerX, centerY);
            
    }

    /**
     * Animates one card between locations; the screen state changes here too, not only in the next
     * status packet.
     */
    public void geldAnim(int from,int to,int card,int delay){
	// Bits 10 to 19 give the slot and bits 0 to 9 the location: to = (2<<10)|12 = 2060 gives slot
	// 2 at location 12.
	int fromPos=from>>10&0x3ff;
	int toPos=to>>10&0x3ff;
	int fromLoc=from&0x3ff;
	int toLoc=to&0x3ff;
	System.err.println("CardAnimation: "+card+" from "+fromLoc+" to "+toLoc);
	// Any move into or out of location 12 first shows the market and starts 5 ticks later.
	if((fromLoc==12||toLoc==12)&&marketView.isHidden()){
	    setMarketHidden(false);
	    delay+=5;
	}
	// a new card is laid out from the stack into the market
	if(fromLoc==10&&toLoc==12){
	    openMoney[toPos].card=card;
	    openMoney[toPos].setCenter((int)(-28f*marketView.scale*2f),(int)(266f*marketView.scale*2f));
	    openMoney[toPos].setZ(toPos+11);
	    openMoney[toPos].setRotateScale(marketView.scale*marketView.cardScale,marketView.scale*marketView.cardScale,0);
	    openMoney[toPos].setVisibleState(true);
	    if(openMoney[toPos].parentView==null)
		addView(openMoney[toPos]);
	    NativAnimation anim=new NativAnimation(openMoney[toPos]);
	    anim.setCenter((int)((toPos*56+47)*marketView.scale*2f),(int)(266f*marketView.scale*2f));
	    anim.setDuration(10);
	    anim.setDelay(delay);
	    anim.setCurve(NativAnimation.CURVE_EASE_OUT);
	    anim.setProperty("target",marketView);
	    anim.setProperty("startSound",SOUND_GELD_NEHMEN);
	    openMoney[toPos].addAnimation(anim);
	    openMoney[toPos].location=toLoc;
	    openMoney[toPos].repaint();
	    marketView.repaint();
	    // Raises lockCounter only upward, so a longer animation already running keeps its lock.
	    if(lockCounter<delay+10+1)
		lockCounter=delay+10+1;
	}
	// The flight is shown when speed is not above 0.6, when a human seat is current or in a
	// tutorial.
	if(!(Factory.getAlhambraConfig().speed>0.6f)||isHumanPlayer(currentPlayer)||tutorialMode){
	    MarketView view=null;
	    boolean turnAround=false;
	    CardView cv=null;
	    // Locations below 6 are seats.
	    if(toLoc<6){
		JvPoint cStart=null;
		JvPoint cEnd=null;
		float scaleStart=1f;
		if(toLoc==showView){
		    // The local current seat adds the card to its own list, sorts it and flies the
		    // matching hand card in from the market slot.
		    if(toLoc==currentPlayer&&isHumanPlayer(toLoc)){
			geld.addElement(card);
			sortGeld();
			handView.setGeld(geld);
			// A positive market card is negated to mark its slot as taken; negating again gives
			// the card value back for the face-down flight.
			if(openMoney[fromPos].card>0){
			    openMoney[fromPos].card*=-1;
			    marketView.repaint();
			}
			for(int t=0;t<handView.cardSize;t++){
			    if(((CardView)handView.cards.get(t)).card==card){
				cv=(CardView)handView.cards.get(t);
				cEnd=handView.getCardCenterAt(t);
				if(fromLoc==12){
				    cStart=new JvPoint((int)((fromPos*56+47)*marketView.scale*2f),(int)(266f*marketView.scale*2f));
				    scaleStart=marketView.scale*marketView.cardScale;
				}
				break;
			    }
			}
		    }else{
			// Another shown seat gets one more back, and its last hand card flies in and turns
			// over.
			geldAnz[toLoc]++;
			handView.setGeld(geldAnz[toLoc]);
			if(openMoney[fromPos].card>0){
			    openMoney[fromPos].card*=-1;
			    marketView.repaint();
			}
			if(handView.cardSize>0){
			    cv=(CardView)handView.cards.get(handView.cardSize-1);
			    cv.card=openMoney[fromPos].card*-1;
			    cEnd=handView.getCardCenterAt(handView.cardSize-1);
			    if(fromLoc==12){
				cStart=new JvPoint((int)((fromPos*56+47)*marketView.scale*2f),(int)(266f*marketView.scale*2f));
				scaleStart=marketView.scale*marketView.cardScale;
			    }
			}
			turnAround=true;
		    }
		}else{
		    // For a seat that is not shown, the market card flies to that seat's player view.
		    if(fromLoc==12){
			cv=openMoney[fromPos];
			addView(cv);
			cStart=new JvPoint((int)(-28f*marketView.scale*2f),(int)(266f*marketView.scale*2f));
			scaleStart=marketView.scale*marketView.cardScale;
			cv.setZ(toPos+11);
			view=marketView;
		    }
		    cEnd=players[toLoc].getCenter();
		}
		// Only animates when a card view and both end points were found.
		if(cv!=null&&cStart!=null&&cEnd!=null){
		    cv.setCenter(cStart);
		    cv.setRotateScale(scaleStart,scaleStart,0);
		    NativAnimation anim=new NativAnimation(cv);
		    anim.setCenter(cEnd);
		    anim.setRotateScale(handView.cardScale*handView.scale,handView.cardScale*handView.scale,0);
		    anim.setDuration(getTutorialSlowDown()+15);
		    anim.setDelay(delay);
		    anim.setCurve(NativAnimation.CURVE_EASE_OUT);
		    if(view!=null)
			anim.setProperty("target",view);
		    if(turnAround)
			anim.setProperty("turnAround",turnAround);
		    anim.setProperty("startSound",SOUND_GELD_NEHMEN);
		    cv.addAnimation(anim);
		    cv.location=toLoc;
		    cv.repaint();
		    if(lockCounter<delay+15+getTutorialSlowDown()+1)
			lockCounter=delay+15+getTutorialSlowDown()+1;
		    if(fromLoc==12)
			marketView.repaint();
		}
	    }
	    // A card leaving a seat: for the local current seat the first matching card is used,
	    // preferring one not already flying; for other shown seats the last card not in flight.
	    if(fromLoc<6){
		CardView cvAnim=null;
		if(fromLoc==showView){
		    if(fromLoc==currentPlayer&&isHumanPlayer(fromLoc)){
			for(int t=0;t<handView.cardSize;t++){
			    CardView hc=(CardView)handView.cards.get(t);
			    if(hc.card==card){
				cvAnim=hc;
				if(!hc.flying)
				    break;
			    }
			}
		    }else{
			int t=handView.cardSize-1;
			while(cvAnim==null&&t>=0&&handView.cardSize>0){
			    cvAnim=(CardView)handView.cards.get(t--);
			    if(cvAnim.flying&&t>0)
				cvAnim=null;
			}
		    }
		    // With no usable hand card the whole animation is dropped.
		    if(cvAnim==null)
			return;
		}else{
		    // For a seat not on screen a new card starts at the current seat's player view.
		    cvAnim=new CardView(this,card);
		    addView(cvAnim);
		    cvAnim.setCenter(players[currentPlayer].getCenter());
		    cvAnim.setRotateScale(handView.cardScale,handView.cardScale,0);
		    cvAnim.setZ(19);
		    view=marketView;
		}
		// paid cards fly onto the card stack
		if(toLoc==11){
		    // Paid cards shrink to nothing over the card module.
		    NativAnimation anim=new NativAnimation(cvAnim);
		    anim.setCenter(modulKarten.getCenter());
		    anim.setRotateScale(0.01,0.01,0);
		    anim.setDuration(getTutorialSlowDown()+15);
		    anim.setDelay(delay);
		    anim.setCurve(NativAnimation.CURVE_EASE_OUT);
		    if(view!=null)
			anim.setProperty("target",view);
		    if(turnAround)
			anim.setProperty("turnAround",turnAround);
		    anim.setProperty("startSound",SOUND_GELD_NEHMEN);
		    cvAnim.addAnimation(anim);
		    cvAnim.location=toLoc;
		    cvAnim.repaint();
		    if(lockCounter<delay+15+getTutorialSlowDown()+1)
			lockCounter=delay+15+getTutorialSlowDown()+1;
		}
	    }
	}
    }

    /**
     * Animates one tile between locations and updates nearby local state such as neu, feld and
     * bauhof at once.
     */
    public void plaettchenAnim(int from,int to,int tile,int activePlayer,int delay,int[] anzahl){
	int fromPos=from>>10&0x3ff;
	int toPos=to>>10&0x3ff;
	int fromLoc=from&0x3ff;
	int toLoc=to&0x3ff;
	// tile packs the art in bits 20 to 29 and x and y in bits 10 to 19 and 0 to 9, each offset by
	// 100: (3<<20)|(101<<10)|99 gives art 3, x 1 and y -1.
	int art=tile>>20&0x3ff;
	int x=(tile>>10&0x3ff)-100;
	int y=(tile&0x3ff)-100;
	int[] updateProperty=null;
	int z=2;
	System.err.println("Teil: "+art+", "+x+", "+y+" | "+fromLoc+"("+fromPos+") -> "+toLoc+"("+toPos+")");
	float fromScale=1f;
	float toScale=1f;
	JvPoint fromP=null;
	JvPoint toP=null;
	int duration=15;
	int drawType=PlaettchenView.DRAW_TYPE_ISOMETRIC;
	int startSound=-1;
	int finishSound=-1;
	// The market is shown when it is hidden and the tile comes from location 10, or whenever it
	// comes from location 14.
	if(marketView.isHidden()&&fromLoc==10||fromLoc==14){
	    setMarketHidden(false);
	    delay+=5;
	}
	// new tile from the stack into the market
	if(fromLoc==14&&toLoc==10){
	    fromP=modulPlaettchen.getShownPos();
	    fromScale=0.01f;
	    toP=marketView.getPlaettchenCenter(toPos);
	    toP=marketView.convertLocalToScreen(toP.x,toP.y);
	    toScale=marketView.scale*marketView.plaettchenScale;
	    duration=10;
	    updateProperty=new int[4];
	    updateProperty[0]=toLoc;
	    updateProperty[1]=0;
	    updateProperty[2]=toPos;
	    updateProperty[3]=art;
	    drawType=PlaettchenView.DRAW_TYPE_PLAETTCHEN;
	    z=15;
	}
	// Animations play at speed not above 0.6, in tutorials, or when a human seat is current,
	// except moves from 14 to 13.
	if(!(Factory.getAlhambraConfig().speed>0.6f)||isHumanPlayer(currentPlayer)&&(fromLoc!=14||toLoc!=13)||tutorialMode){
	    // tile goes to the neutral player
	    if((fromLoc==14||fromLoc==11)&&toLoc==13){
		// Moves to location 13 end at seat 2's player view at half its scale.
		startSound=SOUND_AUSKLAPPEN;
		if(fromLoc==14){
		    fromP=modulPlaettchen.getCenter();
		    fromScale=0.01f;
		}else if(showView==activePlayer){
		    fromP=handClipboardView.getPlaettchenCenter(fromPos);
		    fromP=handClipboardView.convertLocalToScreen(fromP.x,fromP.y);
		    fromScale=handClipboardView.scale*handClipboardView.getPlaettchenScale();
		    // The tile leaves the local clipboard list before the flight starts.
		    if(fromPos<neu.size())
			neu.removeElementAt(fromPos);
		    handClipboardView.repaint();
		}
		toP=players[2].getCenter();
		toScale=0.5f*players[2].scale;
		updateProperty=new int[3];
		updateProperty[0]=toLoc;
		updateProperty[1]=0;
		updateProperty[2]=art;
		duration=20;
		drawType=PlaettchenView.DRAW_TYPE_PLAETTCHEN;
		z=25;
	    }
	    // tile from the clipboard into the reserve
	    if(fromLoc==11&&toLoc==12&&showView==activePlayer){
		fromP=handClipboardView.getPlaettchenCenter(fromPos);
		fromP=handClipboardView.convertLocalToScreen(fromP.x,fromP.y);
		// Clipboard to reserve: the tile comes off the end list in end placement, otherwise off
		// neu.
		fromScale=handClipboardView.scale*handClipboardView.getPlaettchenScale();
		(phase==P_SPIELENDE_EINBAU?neuende[activePlayer]:neu).removeElementAt(fromPos);
		handClipboardView.repaint();
		handReserveView.show();
		toP=handReserveView.getShownPos();
		toScale=handReserveView.scale;
		duration=10;
		updateProperty=new int[3];
		updateProperty[0]=toLoc;
		updateProperty[1]=0;
		updateProperty[2]=art;
		drawType=PlaettchenView.DRAW_TYPE_PLAETTCHEN;
		z=15;
	    }
	    // tile bought from the market
	    if(fromLoc==10&&toLoc==11){
		fromP=marketView.getPlaettchenCenter(fromPos);
		fromP=marketView.convertLocalToScreen(fromP.x,fromP.y);
		fromScale=marketView.scale*marketView.plaettchenScale;
		// The slot is emptied locally so the market repaints without the bought tile before the
		// next status arrives.
		bauhof[fromPos]=-1;
		marketView.repaint();
		if(showView==activePlayer){
		    // A human buyer hears a click now and the buy sound when the flight starts.
		    if(isHumanPlayer(activePlayer)){
			playSound(SOUND_CLICK);
			startSound=SOUND_KAUF;
		    }else{
			startSound=SOUND_AUSKLAPPEN;
		    }
		    handClipboardView.show();
		    toP=handClipboardView.getPlaettchenCenter(neu.size());
		    toP=handClipboardView.convertLocalToScreen(toP.x,toP.y);
		    toScale=handClipboardView.scale*handClipboardView.getPlaettchenScale();
		    duration=10;
		    updateProperty=new int[4];
		    updateProperty[0]=toLoc;
		    updateProperty[1]=0;
		    updateProperty[2]=art;
		    updateProperty[3]=activePlayer;
		    drawType=PlaettchenView.DRAW_TYPE_PLAETTCHEN;
		    z=15;
		}else{
		    // A buyer whose board is not shown gets a shorter route to its player view, scaled
		    // with the shown seat's view.
		    toP=players[activePlayer].getCenter();
		    toScale=0.5f*players[showView].scale;
		    duration=20;
		    updateProperty=new int[1];
		    updateProperty[0]=-1;
		    drawType=PlaettchenView.DRAW_TYPE_PLAETTCHEN;
		    z=25;
		}
	    }
	    // tile is placed on the shown board
	    if(toLoc<6&&toLoc==showView){
		toP=board.getPos(x,y);
		toP=board.convertLocalToScreen(toP.x,toP.y);
		toP=board.convertToPlaettchenCenter(toP);
		fromScale=board.scale;
		toScale=fromScale;
		// Tiles placed on the shown board start 100 pixels above the screen.
		fromP=new JvPoint(toP.x,-100);
		updateProperty=new int[3];
		updateProperty[0]=toLoc;
		updateProperty[1]=0;
		updateProperty[2]=tile;
		// In classic view the tile fades in at its place instead of falling, and toP is cleared so
		// the falling flight below is skipped; isometric tiles fall and play the explosion sound.
		if(viewType==VIEW_TYPE_CLASSIC){
		    PlaettchenView pv=getFreeAnimatedPlaettchen();
		    pv.tile=TEILE[art];
		    pv.setDrawType(drawType);
		    pv.repaint();
		    pv.setVisibleState(true);
		    pv.setCenter(toP);
		    pv.setRotateScale(toScale,toScale,0);
		    pv.setAlpha(0.5f);
		    pv.setZ(z);
		    NativAnimation anim=new NativAnimation(pv);
		    anim.setDuration(getTutorialSlowDown()+duration);
		    anim.setAlpha(1.0f);
		    anim.setDelay(delay);
		    anim.setCurve(NativAnimation.CURVE_EASE_OUT);
		    if(updateProperty!=null)
			anim.setProperty("update",updateProperty);
		    if(anzahl!=null)
			anim.setProperty("anzahl",anzahl);
		    pv.addAnimation(anim);
		    if(lockCounter<delay+duration+getTutorialSlowDown()+1)
			lockCounter=delay+duration+getTutorialSlowDown()+1;
		    toP=null;
		}else{
		    finishSound=SOUND_EXPLOSION;
		}
		IntVector vector;
		if(phase==P_SPIELENDE_EINBAU)
		    vector=neuende[toLoc];
		else
		    vector=neu;
		// The placed tile leaves the clipboard list; an empty list hides the clipboard.
		if(fromPos>=0&&fromPos<vector.size()){
		    vector.removeElementAt(fromPos);
		    handClipboardView.setNeededPlaettchenSize(vector.size());
		    calcHighlights(0);
		    handClipboardView.selected=-1;
		    handClipboardView.repaint();
		    if(vector.size()==0)
			handClipboardView.hide();
		}
	    }
	    // tile is removed from the shown board
	    if(fromLoc<6&&fromLoc==showView){
		fromP=board.getPos(x,y);
		fromP=board.convertLocalToScreen(fromP.x,fromP.y);
		fromP=board.convertToPlaettchenCenter(fromP);
		fromScale=board.scale;
		toScale=fromScale;
		toP=new JvPoint(fromP.x,-100);
		// Tiles taken off the shown board leave feld at once and fly up out of view.
		feld[fromLoc].removeElement(tile);
		board.layout();
	    }
	    // Runs only when both end points were set by one of the cases above.
	    if(fromP!=null&&toP!=null){
		PlaettchenView pv=getFreeAnimatedPlaettchen();
		pv.tile=TEILE[art];
		pv.setDrawType(drawType);
		pv.repaint();
		pv.setCenter(fromP);
		pv.setRotateScale(fromScale,fromScale,0);
		pv.setZ(z);
		NativAnimation anim=new NativAnimation(pv);
		anim.setCenter(toP);
		anim.setRotateScale(toScale,toScale,0);
		anim.setDuration(getTutorialSlowDown()+duration);
		anim.setDelay(delay);
		anim.setCurve(NativAnimation.CURVE_EASE_OUT);
		if(updateProperty!=null)
		    anim.setProperty("update",updateProperty);
		if(finishSound>-1)
		    anim.setProperty("finishSound",finishSound);
		if(startSound>-1)
		    anim.setProperty("startSound",startSound);
		if(anzahl!=null)
		    anim.setProperty("anzahl",anzahl);
		pv.addAnimation(anim);
		if(lockCounter<delay+duration+getTutorialSlowDown()+1)
		    lockCounter=delay+duration+getTutorialSlowDown()+1;
	    }
	}
    }

    /**
     * Extra ticks added to every card and tile animation; 0 in this class.
     */
    protected int getTutorialSlowDown(){
	return 0;
    }
			
    /**
     * Sends action code 31 shifted into bits 25 and up, with p in the low bits.
     */
    public synchronized void sendCloseWindow(int who,int p){
	if(!isGelegt())										
	    sendData(who,200,(31<<25)|p,null,null);
    }
	
    /**
     * The action sits in bits 25 and up and was in the low bits: act 3 and was 5 give 100663301.
     */
    public synchronized void sendAction(int who,int act,int was){
	if(!isGelegt()){										
	    int ft=act<<25;
	    sendData(who,200,ft|was,null,null);
	    selected=0;
	    System.out.println("send: "+act+" was="+was);
	    playSound(SOUND_CLICK);
	}
    }
    /**
     * Same as sendAction, but the long is split into two 32 bit halves and the upper half is only
     * sent when it is above 0.
     */
    public synchronized void sendKauf(int who,int act,int was,long geld){
	if(!isGelegt()){										
	    int ft=act<<25;
	    ft|=was;
	    // geld 0x100000002 gives g1 = 2 and g2 = 1.
	    int g1=(int)((geld>>0)&0xffffffff),g2=(int)(((geld>>32))&0xffffffff);
	    if(g2>0)
		sendData(who,200,ft,g1,g2);
	    else
		sendData(who,200,ft,g1,null);
	    selected=0;
	    System.out.println("send: "+act+" was="+was+" geld="+geld);
	}
    }
    

    public synchronized void sendAction(int who,int act,int was,int wo){
	if(!isGelegt()){										
	    int ft=act<<25;
	    sendData(who,200,ft|was,wo,null);
	    selected=0;
	    System.out.println("send: "+act+" was="+was+" geld="+wo);
	    playSound(SOUND_CLICK);
	}
    }
    /**
     * Every outgoing move sets gelegt, blocking further sends until rundo reads the next packet.
     */
    public void sendData(int who,int typ,Integer a,Integer b,Integer c){
	Data dat=makeData(typ);
	dat.v.addElement(a);
	if(b!=null)
	    dat.v.addElement(b);
	if(c!=null)
	    dat.v.addElement(c);			
	setGelegt(true);
	   MenuMaster.server.dataToGame(who,200,dat);
    }
    /**
     * Returns a packet with only its type set; callers add values to its v list.
     */
    public Data makeData(int typ){
	Data dat=new Data();
	dat.typ=typ;
	return dat;
    }
	
    public void setGelegt(boolean liegt){
	gelegt=liegt;
    }
	
    public boolean isGelegt(){
	return gelegt;
    }
    
    /**
     * Draws the text eight times in backcolor, offset by linew in every direction, then once in
     * frontcolor on top.
     */
    public void drawBorderedString(Object g,String txt,String font,int size,int backcolor,int frontcolor,int linew,int x,int y,int w,int h){
	Nativ.setColor(g,backcolor);
	Nativ.drawString(g,font,size,txt,x-linew,y-linew,w,h);
	Nativ.drawString(g, font, size, txt, x, y-linew, w, h);
        Nativ.drawString(g, font, size, txt, x+linew, y-linew, w, h);
        Nativ.drawString(g, font, size, txt, x-linew, y, w, h);
        Nativ.drawString(g, font, size, txt, x+linew, y, w, h);
        Nativ.drawString(g, font, size, txt, x-linew, y+linew, w, h);
        Nativ.drawString(g, font, size, txt, x, y+linew, w, h); 
        Nativ.drawString(g, font, size, txt, x+linew, y+linew, w, h);
        Nativ.setColor(g,frontcolor);
        Nativ.drawString(g,font,size,txt,x,y,w,h);
    }

    /**
     * True only for a seat that is local and not KI.
     */
    boolean isHumanPlayer(int who){
	ServerThread st=MenuMaster.server.getPlayerAtPos(who);
	return st!=null&&st.isLocalPlayer()&&!st.isKI();
    }

    /**
     * Plays and stops samples only when sound is enabled in the configuration.
     */
    public void playSound(int nr){
	AlhambraMConfig ac=Factory.getAlhambraConfig();
	if(ac.sound)
	    Nativ.playSample(sounds[nr]);
    }

    public void stopSound(int nr){
	AlhambraMConfig ac=Factory.getAlhambraConfig();
	if(ac.sound)
	    Nativ.stopSample(sounds[nr]);
    }
    
 /**
  * Ticks left before rundo may read the next packet; animations raise it.
  */
 int lockCounter=0;
 /**
  * Time in milliseconds at which a view switch was scheduled, or 0 when none is pending.
  */
 long switchToViewAt=0;
 int switchToView=0;
 float screenDiagonal = -1;

 Image[] imgs;

 Vector<GenericAnimatedImage> animatedImages = new Vector<GenericAnimatedImage>();

 Vector<Image> staubImages = new Vector<Image>();
    
    Dimension screenSize=new Dimension();

 BoardView board;
 DarkView darkView;

 PlaettchenView dragPlaettchen = null;
 int dragPlaettchenX = -1;
 int dragPlaettchenY = -1;

 /**
  * Tile moves held back during start and scoring, each stored as from, to, art and seat.
  */
 Vector<int[]> dirkAnims=new Vector<int[]>();
 
 /**
  * Packets are not read while this is non-empty.
  */
 Vector<JavaView> runningAnimations=new Vector<JavaView>();

 Vector<JavaView> viewsToHide=new Vector<JavaView>();
 public int viewType=-1;
	
 Vector<PlaettchenView> animatedPlaettchen=new Vector<PlaettchenView>();
 /**
  * Reuses the first pooled tile view that is not flying and creates a new one only when all are
  * busy.
  */
 public PlaettchenView getFreeAnimatedPlaettchen(){
     PlaettchenView pv;
     for(int i=0;i<animatedPlaettchen.size();i++){
	 if(!animatedPlaettchen.get(i).isFlying()){
	     pv=animatedPlaettchen.get(i);
	     return pv;
	 }
     }
     pv=new PlaettchenView(this,0);
     pv.setZ(LAYER_MAINVIEWS+5);
     pv.layout();
     animatedPlaettchen.add(pv);
     addView(pv);
     return pv;
 }

 Vector<HighlightBorder> highlightBorderViews = new Vector<HighlightBorder>();
 
 int currentHighlight = -1;
 
 /**
  * Reuses the first hidden border; new ones are not attached here, checkHighlights adds them to
  * the right parent.
  */
 public HighlightBorder getFreeHighlightBorderView() {
     HighlightBorder hb;
     for (int i = 0; i < highlightBorderViews.size(); i++) {
	 if (!highlightBorderViews.get(i).isVisible()) {
	     hb = highlightBorderViews.get(i);
	     return hb;
	 }
     }
     hb = new HighlightBorder();
     hb.setZ(LAYER_DIALOG - 1);
     hb.setIgnoreEvent(true);
     highlightBorderViews.add(hb);
     return hb;
 }

 
 public void calcHighlights(int aktion){	
     board.calcHighlights(aktion);
 }
 
 /**
  * Puts one fading border on the element the local player must use next; nothing is highlighted
  * unless the shown seat is human and current, or the phase is end placement.
  */
 public void checkHighlights() {
     if ((showView == currentPlayer || phase == P_SPIELENDE_EINBAU) && isHumanPlayer(showView)) {
	     HighlightBorder hb = null;
	     JavaView parent = null;
	     int newCurrentHighlight = -1;
	     switch (phase) {
	     case P_AKTIONSWAHL:
	     case P_RESERVEAKTION:
		 parent = actionSelView;
		 hb = getFreeHighlightBorderView();
		 hb.setFrame(86,-15,267,111);
		 newCurrentHighlight = phase;
		 break;
	     case P_GELD:
		 parent = marketView;
		 hb = getFreeHighlightBorderView();
		 hb.setFrame(-4,447,524,172);
		 newCurrentHighlight = phase;
		 break;
	     case P_EINBAU:
	     case P_SPIELENDE_EINBAU:
		IntVector v;
		 if(phase==P_SPIELENDE_EINBAU)
		    v=neuende[showView];
		else
		    v=neu;
		 // A valid tile selection, or an empty list, means nothing is highlighted; the selection
		 // is still folded into the key so a later change is noticed.
		 if (!((handClipboardView.selected == -1 || handClipboardView.selected > v.size()-1) && !v.isEmpty())) {
		     newCurrentHighlight = (handClipboardView.selected << 10) + phase;
		     hideAllHighlightViews();
		     break;
		 }
		 parent = handClipboardView;
		 hb = getFreeHighlightBorderView();
		 hb.setFrame(56,40,400,108);
		 newCurrentHighlight = phase;
		 break;
	     // The market is highlighted when the selected cards are of one type whose sum pays for
	     // the tile in that type's slot; otherwise the hand itself is outlined.
	     case P_GEBAEUDE:
		 hb = getFreeHighlightBorderView();
		 // sum of the selected money per currency
		 int[] sumMoney = new int[4];
		 int[] selColors = new int[4];
		 for (int i = 0; i < geld.size(); i++) {
		     if ((this.handView.getSelected() >> i & 1) == 1) {
			 // Type is above bit 10 and value in the low 10 bits: selecting cards (1<<10)|4 and
			 // (1<<10)|3 gives a sum of 7 for type 1.
			 int type = geld.elementAt(i) >> 10;
			 int value = geld.elementAt(i) & 0x3ff;
			 sumMoney[type] = sumMoney[type] + value;
			 selColors[type] = 1;
		     }
		 }
		 // Counts only selected types whose market slot still holds a tile.
		 int anzSelColors = 0;
		 boolean ok = false;
		 byePositions = 0;
		 for (int i = 0; i < 4; i++) {
		     if (selColors[i] > 0 && bauhof[i] > -1) {
			 anzSelColors++;
			 if (sumMoney[i] >= TEILE[bauhof[i]] >> 10) {
			     ok = true;
			     byePositions ^= (1 << i);
			     switch (i) {
			     case 0:
				 hb.setFrame(-7,-6,299,237);
				 break;
			     case 1:
				 hb.setFrame(285,223,299,237);
				 break;
			     case 2:
				 hb.setFrame(-7,223,299,237);
				 break;
			     case 3:
				 hb.setFrame(285,-6,299,237);
				 break;
			     }
			 }
		     }
		 }
		 // With more than one usable type selected, no market highlight is shown and byePositions
		 // is cleared.
		 if (anzSelColors == 1 && ok) {
		     parent = marketView;
		 } else {
		     ok = false;
		     parent = handView;
		     hb.setFrame(10,-6,492,174);
		     byePositions = 0;
		 }
		 // The key combines affordability with the phase, so a selection turning affordable
		 // restarts the border.
		 newCurrentHighlight = (ok ? 1 : 0) << 10 | phase;
		 break;
	     case P_RESERVE_EINBAU:
	     case P_RESERVE_TAUSCH:
		if (handReserveView.selected != -1) {
		     newCurrentHighlight = (handReserveView.selected << 10) + phase;
		     hideAllHighlightViews();
		     break;
		 }
		 parent = handReserveView;
		 hb = getFreeHighlightBorderView();
		 hb.setFrame(-5,-2,216,168);
		 newCurrentHighlight = phase;
		 break;
	     default:
		 hideAllHighlightViews();
	     }
	     // Borders are replaced only when the key changes, so repeated calls leave a running fade
	     // alone.
	     if (currentHighlight != newCurrentHighlight) {
		 hideAllHighlightViews();
		 currentHighlight = newCurrentHighlight;

		 if (hb != null) {
		     if (hb.parentView != null && hb.parentView != parent)
			hb.removeView(hb);
		     if (hb.parentView != parent && parent != null)
			 parent.addView(hb);
		     // The market uses its own border shape while buying; all other parents get a
		     // rectangle.
		     if (parent == marketView && phase == P_GEBAEUDE) {
			 hb.setType(HighlightBorder.TYPE_MARKET);
		     } else {
			 hb.setType(HighlightBorder.TYPE_RECTANGLE);
		     }
		     hb.setAlpha(0);
		     hb.setVisibleState(true);
		     hb.fadeIn();
		 }
	     }
     } else {
	 // Seats not under local control never keep a border.
	 hideAllHighlightViews();
	 currentHighlight = -1;
     }
 }

 private void hideAllHighlightViews() {
     for (int i = 0; i < highlightBorderViews.size(); i++) {
	 if (highlightBorderViews.get(i).isVisible()) {
	     highlightBorderViews.get(i).fadeOut();
	 }
     }
 }

    /**
     * Seat whose board, hand and clipboard are on screen; rundo and switchView change it.
     */
    int showView = 0;
 

 /**
  * File names in IMG_ index order; setViewType ignores "_??" when comparing a loaded image's name
  * with an entry.
  */
 public String[] imageNames=new String[]{"bg_homogen.png","aktion_rahmen.png","aktion_haupt.png","aktion_reserve.png",
					"player_bg.png","player_overlay.png",
					"markt_haupt_bg.png","markt_haupt_fg.png","zierde_unten.png","zierde_unten_rechts.png",
					"gulden.jpg","dukaten.jpg","denar.jpg","dirham.jpg",
					"1.png","2.png","3.png","4.png","5.png","6.png","7.png","8.png","9.png","10.png","11.png","12.png","13.png",
					"hand_box.png","hcb_top.png","hand_reserve.png",
					"mauerturm.png","mauer1.png","mauer2.png",
					
					"brunnen_floor.png","brunnen.png",
					"pavillon_floor.png","pavillon.png",
					"serail_floor.png","serail.png",
					 "arkaden_floor.png","arkaden.png",
					 "gemaecher_floor.png","gemaecher.png",
					 "garten_floor.png","garten.png",
					"turm_floor.png","turm.png",
					"pavillonPlaettchen.jpg",
					"serailPlaettchen.jpg",
					 "arkadenPlaettchen.jpg",
					 "gemaecherPlaettchen.jpg",
					 "gartenPlaettchen.jpg",
					"turmPlaettchen.jpg",
					"brunnen_radar.jpg",
					"rueckseite.jpg",
					 "startok.png","starthand.png",
					"hand_ablage_r.png","hand_ablage_d.png",
					"wert_rahmen_l.png","wert_rahmen_m.png","wert_rahmen_r.png",
					"wert_bg.jpg",
					
					"wert_but_weiter_??.png",
					"but_main_menu_??.png",
					
					"pavillonPlaettchenPreis_??.png",
					"serailPlaettchenPreis_??.png",
					"arkadenPlaettchenPreis_??.png",
					"gemaecherPlaettchenPreis_??.png",
					"gartenPlaettchenPreis_??.png",
					"turmPlaettchenPreis_??.png",
					"player_pic.jpg",
					"modul_bauhuette.png",
					 "modul_bazar.png", 
					 "modul_geld.png", 
					 "modul_karten.png", 
					 "modul_plaettchen.png", 
					 "modul_stadttor.png",
					"dirk_lasche_bg.png",
					 "dirk_lasche_lasche.png","dirk_lasche_vertiefung.png","dirk_lasche_teiler.png",
					"aktion_haupt_vertical.png",
					"aktion_reserve_vertical.png",
					"player_overlay_alt.png",
					"staub_0.png","staub_1.png","staub_2.png","staub_3.png","staub_4.png","staub_5.png","staub_6.png","staub_7.png","staub_8.png",
					"hcb_bg.jpg","hcb_tl.png","hcb_t.png","hcb_tr.png","hcb_r.png","hcb_br.png","hcb_b.png","hcb_bl.png","hcb_l.png",
					"palme1.png","palme2.png","palme3.png","palme4.png","palme5.png",
					"busch1.png","busch2.png","busch3.png","busch4.png","redcross.png",
					"bg.jpg","bg_tl.png","bg_t.png","bg_tr.png","bg_r.png","bg_br.png","bg_b.png","bg_bl.png","bg_l.png","but_replay_??.png"};
					  
/**
 * Fills the first eleven ISOMETRIC_IMAGES slots in classic view.
 */
public String[] imageClassicNames=new String[]{"classic_brunnen.jpg",
					  "classic_pavillon.jpg", 
					  "classic_serail.jpg", 
					 "classic_arkaden.jpg", 
					  "classic_gemaecher.jpg", 
					  "classic_garten.jpg", 
					  "classic_turm.jpg",
					 "classic_mauer_t.png",
					  "classic_mauer_r.png",
					  "classic_mauer_b.png",
					  "classic_mauer_l.png",
};
public String[] sounds=new String[]{"sound/click.wav",
					  "sound/explosion_gut.wav",
					  "sound/geld_nehmen.wav",
					  "sound/kauf.wav",
					  "sound/platzieren.wav",
					  "sound/error.wav",
					  "sound/gebaeude_schwups.wav",
					  "sound/ausklappen.wav",
					  "sound/wertung.wav",
					  "sound/karten_dirk.wav",
					  "sound/tada.wav",
					  "sound/shining.wav"
};
 /**
  * Loads images for the configured view type, strings, sounds, localized buttons and price images,
  * then sets initDone so rundo starts working.
  */
 public void localInit() {
	AlhambraMConfig ac=Factory.getAlhambraConfig();
	setViewType(ac.viewIsometric?VIEW_TYPE_ISOMETRIC:VIEW_TYPE_CLASSIC);
for(int i=IMG_STAUBWOLKE_0;i<=IMG_STAUBWOLKE_8;i++)
	    staubImages.add(imgs[i]);
	// getStringsLocal reads from this list.
	strings= Nativ.readResourceFile("strings_" +MenuMaster.language);
	int t;
	for(t=0;t<sounds.length;t++){
						Nativ.loadSample(sounds[t]);	
		}
	wertungsView.localInit();
	
	// The end buttons are rebuilt for the new language with ids 5 and 6, matching action(int).
	if(buttonMainmenu!=null){
	    buttonMainmenu.removeView(buttonMainmenu);
	    buttonMainmenu=null;
	}
	    buttonMainmenu=new ImageButton(imageNames[IMG_BUT_MENU],5,this);
	    buttonMainmenu.setZ(LAYER_DIALOG-11);
	    buttonMainmenu.setVisibleState(false);
	    addView(buttonMainmenu);
	if(buttonReplay!=null){
	    buttonReplay.removeView(buttonReplay);
	    buttonReplay=null;
	}
	    buttonReplay=new ImageButton(imageNames[IMG_BUT_REPLAY],6,this);
	    buttonReplay.setZ(LAYER_DIALOG-11);
	    buttonReplay.setVisibleState(false);
	    addView(buttonReplay);
	   
	    // The settings box is created once and only gets its language updated on later calls.
	    if(settingsBox==null){
		settingsBox=new SettingsBox();
		settingsBox.setZ(LAYER_DIALOG+1);
		addView(settingsBox);
		settingsBox.setVisibleState(false);
	    }
	    settingsBox.setLanguage(MenuMaster.language);
	    asyncChoose.setLanguage(MenuMaster.language);
	    // Reloads the six price images, slots 65 to 70, for the new language.
	    for(int i=IMG_PAVILLON_PLAETTCHEN_PREIS;i<IMG_PAVILLON_PLAETTCHEN_PREIS+6;i++)
		    imgs[i]= MenuMaster.getImageLocal(imageNames[i]);
	    marketView.repaint();
	    initDone=true;
}

 /**
  * Loads or replaces images for the view type and rebuilds the board and layout only when the type
  * actually changes.
  */
 public void setViewType(int type) {
     if (imgs == null) {
	 imgs = new Image[imageNames.length];
     }
     boolean isIsometric = type == VIEW_TYPE_ISOMETRIC;
	// j walks ISOMETRIC_IMAGES alongside i; in classic view slot 30 gets classic_brunnen.jpg and
	// slots 41 to 52 get no image.
	int j = 0;
	for(int i=0;i<imageNames.length;i++){
	    String name = imageNames[i];
	    // in classic view the isometric images are replaced by the classic ones
	    if (!isIsometric && 
		j < ISOMETRIC_IMAGES.length &&
		i == ISOMETRIC_IMAGES[j]) {
		if (j < imageClassicNames.length) {
		    name = imageClassicNames[j++];
		} else {
		    name = null;
		    j++;
		}
	    } 
	    // A loaded image whose name no longer matches its slot's entry is unloaded before the new
	    // one is loaded.
	    if (imgs[i] != null && (name == null || !imgs[i].name.endsWith("/" + name.replace("_??","")))) {
		MenuMaster.unloadImage(imgs[i].name);
		imgs[i] = null;
	    }
	    if(imgs[i]==null){
		if (name != null) {
		    imgs[i]=MenuMaster.getImageLocal(name);
		}

	    }
	}
	if (viewType != type) {
	    viewType = type;
	    for (int i = 0; i < animatedPlaettchen.size(); i++) {
		PlaettchenView pv = animatedPlaettchen.get(i);
		pv.layout();
	    }
	    // The board is rebuilt for the new type at the shown seat and recentred.
	    if (board != null) {
		board.removeView(board);
		board = isIsometric ? new BoardView(this,showView) : new BoardViewClassic(this, showView);
		board.setZ(LAYER_BOARD);
		addView(board);
		board.layout();
		board.setCenter(getPrefBoardCenter());
	    }
	    layout();
	}
	marketView.repaint();

}
 
 public int getViewType() {
     return viewType;
 }
    /**
     * Collects values of lines "name0=", "name1=" and so on in file order, stopping at anz:
     * "Tip0=a" and "Tip1=b" give a and b; slots with no matching line stay null.
     */
    public String[] getStringsLocal(String name,int anz){
	String[] st=new String[anz];
	int a=0;
	for(String s:strings)
	    if(s.startsWith(name+a)&&a<anz)
		st[a++]=s.substring(s.indexOf("=")+1);
	return st;
    }
    
    /**
     * Orders own cards by geldOrder rank of their type, then by value in the low 10 bits:
     * (1<<10)|5 ranks 3 and (3<<10)|2 ranks 1, so the two are swapped.
     */
    public void sortGeld(){
	for(int i=0;i<geld.size()-1;i++)
	    for(int j=i+1;j<geld.size();j++){
		int a=geldOrder[geld.elementAt(i)>>10];
		int b=geldOrder[geld.elementAt(j)>>10];
		int aw=geld.elementAt(i)&0x3ff;
		int bw=geld.elementAt(j)&0x3ff;
		if(a>b||(a==b&&aw>bw)){
		    int h=geld.elementAt(i);
		    geld.setElementAt(geld.elementAt(j),i);
		    geld.setElementAt(h,j);
		}
	    }
    }

    /**
     * Pinch and scroll gestures go straight to the board.
     */
    @Override
    public void motionEvent(GeneralMotionEvent gme) {
	board.handleScaleScroll(gme);
    }

    /**
     * Time in milliseconds for the async chooser's next button refresh.
     */
    long asyncTestAt = 0;
}
