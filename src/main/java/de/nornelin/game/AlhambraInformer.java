/*
 * Runs the server side of a tile-laying game for two to six seats: it builds and shuffles the
 * stacks, checks each action from a client or AI seat and updates shared per-player state.
 * doAnswer passes command 200 to execAction, which decodes the packed action, checks it against
 * the phase field and calls the money, purchase, placement or reserve methods. These set the next
 * phase, which leads on to initRound, wertung or endwertung. Money, reserves and stacks are
 * IntVectors of packed ints read against the teile table. Optional modules flagged in module[]
 * keep side counters in step on every placement, removal and swap.
 */
package de.nornelin.game;

import de.nornelin.gen.IntVector;
import de.nornelin.gen.ObjArr;
import de.nornelin.server.Data;
import de.nornelin.server.Localized;
import de.nornelin.server.Pkg;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;
import de.nornelin.server.SpielOption;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AlhambraInformer extends SpielInformer implements Serializable
{
	final static int alid=57;
	/**
	 * Upper bound on seats. Every per-player array is sized by it, while anzMitSpieler from the
	 * base class holds the number actually playing, so loops that must touch only live players use
	 * anzMitSpieler.
	 */
	final static int mitsp=6;    
	final static long serialVersionUID=7635797730648898679L;
	/**
	 * Money-stack entry for a city gate: 6144 equals 6<<10, so auslegen recognises it by its color
	 * field (a>>10)==6 while its value bits are zero, and ablageGeld receives this constant for
	 * any gate that cannot be laid out.
	 */
	final static int stadttor=6144;
	/**
	 * Set by los to anz, one fifth of the money stack at split time, which is also the spacing
	 * used when the scoring markers are mixed in.
	 */
	public int Stapelsize=0;
	/**
	 * Offsets for the four directions 0-3 as {dx, dy}. Direction i pairs with wall bit i of a
	 * tile, so bit i faces the cell at (x+nachbar[i][0], y+nachbar[i][1]).
	 */
	final static int nachbar[][]={{-1,0},{0,1},{1,0},{0,-1}};
	/**
	 * Diagonal offsets: entry i is nachbar[i] plus nachbar[(i+1)%4], the corner cell between
	 * directions i and i+1, which einbauTest checks when both of those sides are empty.
	 */
	final static int eckennachbar[][]={{-1,1},{1,1},{1,-1},{-1,-1}};
	/**
	 * Opposite direction of each index, e.g. 1 maps to 3. A neighbour in direction i is compared
	 * through its wall mauer[kompnachbar[i]], the one facing back at the tile.
	 */
	final static int kompnachbar[]={2,3,0,1};
	/**
	 * For a wall segment of orientation 0 or 1 (first index), the six segments that share one of
	 * its end points, each given as {orientation, dx, dy} relative to it; isNachbarMauer matches
	 * against these rows to chain outer walls.
	 */
	final static int nachbarMauer[][][]={
			
			{
				{1,-1,0},
				{1,0,0},
				{0,0,-1},
				{1,-1,1},
				{1,0,1},
				{0,0,1}},
				
			{{1,-1,0},
			 {0,0,0},
			 {0,0,-1},
			 {1,1,0},
			 {0,1,0},
			 {0,1,-1}}
	};

           
	String cor2String(int x,int y)
	{
		return x+"."+y;
	}

	/**
	 * Inverse of cor2String: splits at the first dot, so "101.99" gives {101, 99}; a string
	 * without a dot makes substring(0,-1) throw.
	 */
	int[] stringToCor(String s)
	{
		int a[]=new int[2];
		a[1]=Integer.parseInt(s.substring(s.indexOf(".")+1));
		a[0]=Integer.parseInt(s.substring(0,s.indexOf(".")));
		return a;
	}

	/**
	 * Packs x above bit 10 and y into the low ten bits, e.g. (100,101) gives 102400+101 = 102501;
	 * intToCor reverses this only while y stays within 0-1023.
	 */
	int corToInt(int x,int y)
	{
		return (x<<10)+y;
	}
	
	int corToInt(int[] cor)
	{
		return cor[1]+(cor[0]<<10);
	}
	
	int[] intToCor(int i)
	{
		int a[]=new int[2];
		a[1]=i&1023;
		a[0]=i>>10;
		return a;
	}
	
	/**
	 * Adds a wall orientation t above bit 20 to the two-field packing, e.g. (100,101,1) gives
	 * 1048576+102501 = 1151077. aussenmauer stores these keys, and isNachbarMauer reads them back
	 * as {t, x, y} in that order.
	 */
	int corToInt3(int x,int y,int t)
	{
		return (x<<10) + y + (t<<20);
	}
	
	int corToInt3(int[] cor)
	{
		return cor[1]+(cor[0]<<10)+(cor[2]<<20);
	}
	
	/**
	 * Unpacks corToInt3 into {x, y, t}. Here x is masked to ten bits, so all three fields
	 * round-trip only while x and y stay below 1024.
	 */
	int[] intToCor3(int i)
	{
		int a[]=new int[3];
		a[1]=i&1023;
		a[0]=(i>>10)&1023;
		a[2]=i>>20;
		return a;
	}
	
	public static final int teileGrundVersion[]={
			0,2077,3091,4118,5145,6168,7188,8208,
			3111, 4140, 5155, 6182, 7201, 8226, 9248,
			4158, 5177, 6204, 6195, 7222, 8244, 8248, 9264, 10288,
			5195,6214,7235,7244,8265,9281,9282,10304,11328,
			6231,7259,8284,8275,8281,9300,10320,10321,10328,11344,12370,
			7277,8302,9318,9321,9324,10337,11360,11362,11368,12384,
			13412
	};

	/**
	 * Points per scoring. The first index is the scoring round (0-2), the second the rank position
	 * a wertungskarten row assigns to a building sort, the third the place (first to third);
	 * wertung sums consecutive places when players tie.
	 */
	static final int wertungen[][][]={	{{1,0,0},{2,0,0},{3,0,0},{4,0,0},{5,0,0},{6,0,0}},
							{{8,1,0},{9,2,0},{10,3,0},{11,4,0},{12,5,0},{13,6,0}},
							{{16,8,1},{17,9,2},{18,10,3},{19,11,4},{20,12,5},{21,13,6}}};

	/**
	 * 0 = gelb
	 * 1 = orange
	 * 2 = blau
	 * 3 = gruen
	 * 4 = diamant
	 * 5 = wechselstube
	 */
	
	// Sortierreihenfolge: gelb, gruen, blau, orange, diamant, wechselstube
	public static final int geldOrder[]={0, 3, 2, 1, 4, 5};
	
	/**
	 * Indexed by a money entry's color field (value>>10), so index 5 names the exchange entries;
	 * the strings pass through Pkg.GAMES.f for the log lines.
	 */
	static final String geldNamen[]={"Gulden (gelb/yellow)","Dukaten (orange)","Denar (blau/blue)","Dirham (gruen/green)","Diamant (grau)","wechselstube"};
	// pavillon, serail, arkaden, gemaecher, garten, turm, bauhuette, feldlager, bazar
	static final String gebNamen[]={"Pavillon/Pavilion","Serail/Manor","Arkaden/Mezzanine","Gemaecher/Chambers","Garten/Garden","Turm/Tower","Bauhuette","Feldlager","Bazar"};
	/**
	 * Bit-packed description of each tile by tile number, read throughout with shifts. Bits 0-3
	 * are the walls for directions 0-3, bits 4-6 the building sort counted from 1, bits 7-9 the
	 * kind (0 ordinary, 1 hut, 2 camp, 3 bazaar, as the code's own comments name them), bits 10-14
	 * the price. For bazaars, bit 15+sort-1 marks an accepted sort and the bits from 21 up hold
	 * its color. Tile 0 is the start tile, 1-54 the base stack, 55-78 huts, 79-86 camps and 87-94
	 * bazaars, matching the numbers los adds.
	 */
	public static final int teile[]={
			0,2077,3091,4118,5145,6168,7188,8208,3111,4140,5155,6182,7201,8226,
			9248,4158,5177,6204,6195,7222,8244,8248,9264,10288,5195,6214,7235,7244,8265,9281,9282,
			10304,11328,6231,7259,8284,8275,8281,9300,10320,10321,10328,11344,12370,7277,8302,9318,9321,
			9324,10337,11360,11362,11368,12384,13412,152,156,147,162,169,166,177,185,188,182,196,201,
			195,198,212,216,211,214,220,225,226,227,236,233,3330,4353,5384,6404,7427,8460,9478,10505,
			852352,1212800,3441024,2818432,5013888,5439872,6979968,7668096
	};

	// Standardreihenfolge der Wertung ohne Wertungskarten
	static final int kanonischeWertung[] = new int[] { 0,1,2,3,4,5 };
	
	/**
	 * Exchange entries: each has 5 in its color field, and kannKaufen and kartenehmen read its low
	 * bits (&31) as a mask of the money colors it lets the player combine. los mixes two of them
	 * into each of the three middle sub-stacks.
	 */
	static final int[] wechselstuben = new int[]{5123,5125,5129,5126,5130,5132};
	/**
	 * Tile numbers that can be dealt as bonus cards; los shuffles all ten and deals them from the
	 * front.
	 */
	static final int[] bonusKarten = new int[]{7,14,22,23,31,32,42,43,50,53};
	/**
	 * One value per hut, whose bits 4-6 los uses as the pile index, so hut i (tile i+55) joins
	 * pile (bauhuetten[i]>>4)&7.
	 */
	static final int[] bauhuetten = new int[]{136,140,131,146,153,150,161,169,172,166,180,185,179,182,196,200,195,198,204,209,210,211,220,217};
	/**
	 * Diamond money entries with color field 4. kannKaufen and kartenehmen let color 4 pay for a
	 * tile of any market color.
	 */
	static final int[] diamanten = new int[]{4099,4100,4101,4101,4102,4102,4103,4103,4104,4105};
	static final int[] feldlager = new int[]{3330,4353,5384,6404,7427,8460,9478,10505};
	static final int[] bazare    = new int[]{852352,1212800,3441024,2818432,5013888,5439872,6979968,7668096};
	/**
	 * Rank orders for scoring: each row is a permutation of 0-5. initGame puts three distinct
	 * shuffled rows into wertungskartenArray, and wertung reads entry j of a row as the rank
	 * position of building sort j in the wertungen table.
	 */
	static final int[][] wertungskarten = new int[][]{
		{0,4,5,2,1,3},
		{3,2,0,4,1,5},
		{5,1,3,2,0,4},
		{3,4,1,2,0,5},
		{4,5,2,0,3,1},
		{1,2,3,5,4,0},
		{0,3,5,1,2,4},
		{3,2,0,5,4,1},
		{5,1,0,4,3,2},
		{0,3,4,1,5,2},
		{4,1,3,0,5,2},
		{1,5,2,4,3,0},
		{2,3,4,1,0,5},
		{5,0,1,3,2,4},
		{4,5,2,0,1,3},
		{2,0,4,3,5,1},
		{2,0,1,5,4,3},
		{1,4,5,3,2,0}
	};

	/**
	 * Placed tile as stored in feld: pos is its "x.y" key and art its tile number. The constructor
	 * copies the four wall bits of teile[art] into mauer, so neighbour checks can read walls
	 * straight from the placed object.
	 */
	public class Teil implements Serializable
	{
		private static final long serialVersionUID=5373994200683618486L;

		String pos="0.0";
		int art=0;
		int[] mauer=new int[4];
		Teil[] nachbarn=new Teil[4];
		
		public String getPos() {
			return pos;
		}
		public void setPos(String pos) {
			this.pos = pos;
		}
		public int getArt() {
			return art;
		}
		public void setArt(int art) {
			this.art = art;
		}
		public int[] getMauer() {
			return mauer;
		}
		public void setMauer(int[] mauer) {
			this.mauer = mauer;
		}
		public Teil[] getNachbarn() {
			return nachbarn;
		}
		public void setNachbarn(Teil[] nachbarn) {
			this.nachbarn = nachbarn;
		}
		Teil(String p,int a)
		{
			pos=p;
			art=a;
			for (int i=0;i<4;i++)
			{
				mauer[i]=(teile[art]>>i)&1;
				nachbarn[i]=null;
			}
		}
	}

	/**
	 * Millisecond timestamps that matchwertung uses to time each block of logged test games.
	 */
	long RunTime0 = 0;
	long RunTime1 = 0;
	public boolean hasKI = false;
	/**
	 * Per seat, whether kiPlayer holds an AI for it; isKIGame and the confirmation handling in
	 * execAction read this.
	 */
	public boolean isKI[] = new boolean[mitsp];
	public AlhambraKIPlayer kiPlayer[] = new AlhambraKIPlayer[mitsp];
	/**
	 * Transient, so serialising this informer leaves the AI runner out; spielEnde, reset and
	 * matchwertung stop it and set it to null.
	 */
	public transient KiRunner kirun = null;
	/**
	 * Count of remaining automatic test games. While it is above zero, the final scoring hands
	 * results to matchwertung instead of ending the game, and initRound saves the game when AI
	 * seats exist and fewer than ten remain.
	 */
	int testAnz = 0;
	String testLogFile = "";
	int testWins[] = new int[mitsp];
	/**
	 * Set by bestimmeMauerLaenge when a chain of outer walls closes on itself.
	 */
	boolean geschlosseneMauer[] = new boolean[mitsp];
	int testPunkte[] = new int[mitsp];
	boolean zweier=false;
	/**
	 * Game phase as execAction uses it: -1 idle, 0 waiting for start confirmations, 1 choose
	 * action, 2 take money, 3 buy, 4 choose reserve action, 5 place bought tiles, 6-8 reserve
	 * insert, remove and swap, 9 scoring shown, 10 turn over, 19 placing tiles from the final
	 * distribution.
	 */
	public int phase=-1;
	/**
	 * wertung is the number of scorings done minus one. initGame sets -1, a call of auslegen that
	 * meets a marker raises it before calling wertung, and endwertung sets 2 for the last.
	 * rundenstart is the seat whose turn began the current round.
	 */
	int round,rundenstart,reservephase,wertung=0;
	int points[]=new int[mitsp];
	/**
	 * Per player: entries 0-5 hold the points of the last scoring for each building sort, 6 the
	 * wall points and 7 that scoring's total.
	 */
	int wertungspoints[][]=ObjArr.get2Int(mitsp,8);
	/**
	 * Per player: entries 0-5 count buildings of each sort, 6 holds the longest outer wall and 7
	 * the reserve size. In two-player games row 2 counts the dummy pile's ordinary buildings, so
	 * it ranks as a third player.
	 */
	int anzahl[][]=ObjArr.get2Int(mitsp,8);
	IntVector reserve[]=new IntVector[mitsp];
	/**
	 * Each player's money as packed (color<<10)|value, kept sorted by sortGeld. The purchase
	 * methods address entries by index through a bit mask, so this order is what those masks refer
	 * to.
	 */
	IntVector geld[]=new IntVector[mitsp];
	/**
	 * The start tile sits at "100.100", so coordinates stay positive for the 10-bit packings.
	 */
	Hashtable<String,Teil> feld[];
	/**
	 * Outer wall segments as corToInt3 keys. Both cells sharing an edge map to the same key, which
	 * lets mauerBau and reserve add or remove a segment from either side.
	 */
	IntVector aussenmauer[]=new IntVector[mitsp];
	/**
	 * Tiles of the dummy player in two-player games, kept in ascending order after each deal.
	 */
	IntVector dirk=new IntVector();
	/**
	 * The four market tiles. Taking one multiplies it by -1, so a negative value marks an empty
	 * slot that auslegen refills.
	 */
	int[] bauhof=new int[4];
	/**
	 * The four face-up money entries. Taking one negates it, and -100 marks a slot left empty
	 * because the money stack ran out.
	 */
	public int[] offenGeld=new int[4];
	IntVector kartenStapel=new IntVector(54,1);
	IntVector geldStapel=new IntVector(72,36);
	/**
	 * Discard pile for paid money and surplus gates; auslegen shuffles it back into geldStapel
	 * when that stack empties.
	 */
	IntVector ablageGeld=new IntVector(72,36);
	/**
	 * Per-seat confirmations for phases 0 and 9; initRound and los reset them.
	 */
	boolean[] ok=new boolean[mitsp];
	/**
	 * Tiles bought this turn and not yet placed. einbauen consumes them by index and sets phase 10
	 * when the list empties.
	 */
	IntVector neu=new IntVector();
	/**
	 * Per player, market tiles won in the final distribution; used instead of neu while wertung is
	 * 2.
	 */
	IntVector[] neuende=new IntVector[mitsp];
	/**
	 * Total face value of money taken this turn; geldnehmen allows further takes only while it
	 * stays at most 5.
	 */
	int neuGeld=0;
	/**
	 * AI slow-down passed to kirun in initRound. execAction sets it to 9 on actions and to 0 after
	 * a money take.
	 */
	int kisleep=0;
	public boolean[] module=new boolean[10]; // 0 Wesir / 1 Wechselstube / 2 Bonuskarten / 3 Bauhuetten / 4 Stadttore / 5 Diamanten / 6 Feldlager / 7 Wechselgeld / 8 Bazare / 9 Wertungskarten
	boolean[] wesir=new boolean[mitsp];
	
	// Bonuskarten: [Spieler][Karte]
	int bonusKartenSpieler[][]=new int[mitsp][3];
	boolean bonusKartenSpielerCheck[][]=new boolean[mitsp][3];	// wurde/wird Teil benutzt?
	boolean bonusKartenSpielerEinbau[][]=new boolean[mitsp][3]; // ist erlaubt das Teil ein zu bauen?
	
	// Bauhuetten: [Farbe][55-78]
	IntVector bauhuettenAuslage[]=new IntVector[mitsp];
	
	// Stadttore
	boolean auslageStadttor=false;
	/**
	 * Gates each player holds but has not built; geldnehmen raises it and stadttorBenutzen lowers
	 * it.
	 */
	int stadttoreSpieler[]=new int[mitsp];
	/**
	 * Built gates as (x<<20)|(y<<10)|mask, two entries per gate, one on each side of the shared
	 * edge; placements, removals and swaps on those cells are refused.
	 */
	IntVector stadttoreGebaut[]=new IntVector[mitsp];
	
	// Feldlager
	int siegpunkteFeldlager[]=new int[mitsp];
	
	// Wechselgeld
	IntVector wechselgeldSack=new IntVector(24,5);
	/**
	 * Change coins per player and color. The purchase methods number them color by color, so coin
	 * k of a muenzen mask comes after all coins of lower colors.
	 */
	int[][] muenzenSpieler=new int[mitsp][4];
	
	// Bazare
	IntVector bazareAuslage=new IntVector();
	/**
	 * Bazaar points per player, updated on each placement and removal and added to points only at
	 * the final scoring.
	 */
	int siegpunkteBazare[]=new int[mitsp];
	
	// Wertungskarten
	int[][] wertungskartenArray = ObjArr.get2Int(3,mitsp);
	
	
	/**
	 * Registers ten expansion options in the same order as optionsArray in spielStart, so option i
	 * ends up as module[i]; the built-in start option is disabled.
	 */
	public AlhambraInformer()
	{
		// man kann nicht in der option starten
		this.getOption("start").deactivated=true;
		
		// 0. Erweiterung Wesir
		SpielOption wesirOpt=new SpielOption("Wesir", "", "Erweiterung Wesir");
		this.addOption(wesirOpt);
		
		// 1. Erweiterung Wechselstuben
		SpielOption wechselstubenOpt=new SpielOption("Wechselstuben","","Erweiterung Wechselstuben");
		this.addOption(wechselstubenOpt);
		
		// 2. Erweiterung Bonus
		SpielOption bonuskartenOpt=new SpielOption("Bonuskarten","","Erweiterung Bonuskarten");
		this.addOption(bonuskartenOpt);
		
		// 3. Erweiterung
		SpielOption bauhuettenOpt=new SpielOption("Bauhuetten","","Erweiterung Bauhuetten");
		this.addOption(bauhuettenOpt);
		
		// 4. Erweiterung
		SpielOption stadttoreOpt=new SpielOption("Stadttore","","Erweiterung Stadttore");
		this.addOption(stadttoreOpt);
		
		// 5. Erweiterung
		SpielOption diamantenOpt=new SpielOption("Diamanten","","Erweiterung Diamanten");
		this.addOption(diamantenOpt);
		
		// 6. Erweiterung
		SpielOption feldlagerOpt=new SpielOption("Feldlager","","Erweiterung Feldlager");
		this.addOption(feldlagerOpt);
		
		// 7. Erweiterung
		SpielOption wechselgeldOpt=new SpielOption("Wechselgeld","","Erweiterung Wechselgeld");
		this.addOption(wechselgeldOpt);
		
		// 8. Erweiterung
		SpielOption bazareOpt=new SpielOption("Bazare","","Erweiterung Bazare");
		this.addOption(bazareOpt);
		
		// 9. Erweiterung
		SpielOption wertungskartenOpt=new SpielOption("Wertungskarten","","Erweiterung Wertungskarten");
		this.addOption(wertungskartenOpt);

	}
	
	/**
	 * Allocates the per-seat containers before initGame, which only clears them and would
	 * otherwise meet null entries.
	 */
	@Override
	public void construct(int nr)
	{
		super.construct(nr);
		System.out.println("Alhambra - Informer up and waiting for Game");
		feld=new Hashtable[mitsp];
		for (int i=0;i<mitsp;i++)
		{
			feld[i]=new Hashtable<String,Teil>();
			geld[i]=new IntVector();
			reserve[i]=new IntVector();
			neuende[i]=new IntVector();
			aussenmauer[i]=new IntVector();
		}
		initGame();
	}
	
	@Override
	public int getSpielID()
    {
        return 57;
    }

	@Override
	public String getSpielClient()
    {
        return "AlhambraBoard";
    }
	   
    /**
     * Packs the minimum seat count into the high half and the maximum into the low half: (2<<16)+6
     * = 131078.
     */
    @Override
	public int getMinMaxPlayer()
    {
        return (2<<16)+mitsp;
    }
    
    /**
     * Clears currentPlayer before the base class ends the game, then stops and drops the AI
     * runner.
     */
    @Override
	public void spielEnde()
    {
    	currentPlayer=-1;
        super.spielEnde();
        if (this.kirun!=null) kirun.stop();
        kirun=null;
    }

    /**
     * Rebuilds the game state and also forgets all AI seats and test counters, so every seat
     * counts as human until AI players are assigned again.
     */
    @Override
    public void reset()
    {
    	initGame();
    	currentPlayer=-1;
    	super.reset();
        if (this.kirun!=null) { kirun.stop(); kirun=null;}
        for (int i=0;i<mitsp;i++) kiPlayer[i]=null;
        hasKI = false;
        isKI = new boolean[mitsp];
        testWins = new int[mitsp];
        testPunkte = new int[mitsp];
    }
    
    
    
	/**
	 * Copies each enabled option into module[] before initGame and los, which both read module to
	 * decide which stacks, tiles and pieces to add; afterwards the full state goes to every seat.
	 */
	@Override
	public void spielStart()
	{
		System.out.println("Alhambra game started with "+anzMitSpieler+" player.");
		String[] optionsArray=new String[]{"Wesir","Wechselstuben","Bonuskarten","Bauhuetten","Stadttore","Diamanten","Feldlager","Wechselgeld","Bazare","Wertungskarten"};
		for (int i=0;i<optionsArray.length;i++)
		{
			SpielOption spo=getOption(optionsArray[i]);
			if(spo.enabled)
			{
				module[i]=true;
				sendString(this, Pkg.GAMES.f("-- Spieloption: \u00a71 - \u00a72", spo.name,spo.help));
			}
			else
				module[i]=false;
		}		
		super.spielStart();
		round=0;
		initGame();
		los();
		sendComplete();
	}
	
	/**
	 * Resets all per-game state; construct must have created the per-seat containers first. The
	 * scoring-card shuffle runs even when module 9 is off, and the three chosen rows are the
	 * static tables themselves, so they must not be written to.
	 */
	public void initGame()
	{
		bazareAuslage=new IntVector();
		siegpunkteBazare=new int[mitsp];
		bonusKartenSpielerCheck=new boolean[mitsp][3];
		bonusKartenSpielerEinbau=new boolean[mitsp][3]; 
		siegpunkteFeldlager=new int[mitsp];
		stadttoreSpieler=new int[mitsp];
		auslageStadttor=false;
		// 9. Wertungskarten zufaellig setzen
		IntVector wKarten=new IntVector();
		for(int i=0;i<wertungskarten.length;i++) wKarten.addElement(i);
		wKarten.mix(randGen);
		if(module[9])
		{
			for(int j=0;j<3;j++)
			{
				wertungskartenArray[j]=wertungskarten[wKarten.removeFirst()];
			}
		}
		else
		{
			for(int j=0;j<3;j++)
			{
				wertungskartenArray[j]=kanonischeWertung;
			}
		}
		// 7. Erweiterung befuellen des Wechselgeldsacks
		wechselgeldSack.removeAllElements();
		// Fills the change bag with 24 coins: i/6 yields color 0 for i 0-5, color 1 for 6-11 and
		// so on, six coins of each color.
		for(int i=0;i<24;i++) wechselgeldSack.addElement(i/6);
		wechselgeldSack.mix(randGen);
		muenzenSpieler=new int[mitsp][4];
		// Ende Befuellung Wechselgeldsack
		phase=0;round=0;wertung=-1;
		neu.removeAllElements();
		neuGeld=0;
		for (int j=0;j<mitsp;j++)
		{
			points[j]=0;
			geld[j].removeAllElements();
			feld[j].clear();
			reserve[j].removeAllElements();
			aussenmauer[j].removeAllElements();
			points[j]=0;
			for (int i=0;i<8;i++)
			{
				anzahl[j][i]=0;
			}
		}
		kartenStapel.removeAllElements();
		geldStapel.removeAllElements();
		dirk.removeAllElements();		
	}
	
	/**
	 * Deals and lays out a new game after initGame: bonus cards, hut piles, money and tile stacks,
	 * starting money and start tiles, the market, the dummy pile for two players, and finally the
	 * sub-stack split with the two scoring markers. module[] must already be set, and the closing
	 * auslegen call relies on the market built here.
	 */
	public void los()
	{
		
		// Bonuskarten an die Spieler verteilen
		IntVector bKarten=new IntVector();
		for(int i=0;i<10;i++) bKarten.addElement(bonusKarten[i]);
		bKarten.mix(randGen);
		int karten;
		// Two players get three bonus cards each; otherwise the ten cards are split evenly, e.g.
		// four players get 10/4 = 2 and six players get 1.
		if (anzMitSpieler==2) karten=3; else karten = 10/anzMitSpieler;
		for(int i=0;i<anzMitSpieler;i++)
		{
			for(int j=0;j<karten;j++) 
			{	
				bonusKartenSpieler[i][j]=bKarten.removeFirst();
				bonusKartenSpielerEinbau[i][j]=false;
				bonusKartenSpielerCheck[i][j]=false;
			}
		}
		// 3. Bauhuetten jede Farbe eigenen Stapel geben
		for(int i=0;i<mitsp;i++) stadttoreGebaut[i]=new IntVector();
		for(int i=0;i<mitsp;i++) bauhuettenAuslage[i]=new IntVector();
		// Hut i becomes tile i+55 and joins the pile selected by bits 4-6 of its bauhuetten value;
		// each pile is then shuffled on its own.
		for(int i=0;i<24;i++) bauhuettenAuslage[(bauhuetten[i]>>4)&7].addElement(i+55);
		for(int i=0;i<mitsp;i++) bauhuettenAuslage[i].mix(randGen);
		bazareAuslage.removeAllElements();

		phase=0;
		ablageGeld.removeAllElements();
		// Money stack: four colors with values 1-9, each twice, 72 entries packed as
		// (color<<10)|value, e.g. color 2 with value 7 is 2055.
		for (int j=0;j<4;j++)
		{
			for (int i=1;i<10;i++)
			{
				// 2 mal steht 1-9
				geldStapel.addElement((j<<10)|i);
				geldStapel.addElement((j<<10)|i);
			}
		}
		System.out.println("anzmit"+anzMitSpieler);
		// ab 3 Spielern noch einmal 1-9 
		if (anzMitSpieler>2) for (int j=0;j<4;j++)
		{
			for (int i=1;i<10;i++)
			{
				geldStapel.addElement((j<<10)|i);
			}
		}
		if (module[5]) for (int d=0;d<diamanten.length;d++) geldStapel.addElement(diamanten[d]);	// Erweiterung Diamanten
		// Base tiles 1-54 always enter the tile stack; camps (79-86) and bazaars (87-94) join only
		// with their modules.
		for (int i=1;i<55;i++)kartenStapel.addElement(i);
		// Erweiterung Feldlager Karten zu KartenStapel mitnehmen
		if(module[6]) for(int i=0;i<8;i++) kartenStapel.addElement(i+79);
		// Erweiterung Bazare Karten zu KartenStapel mitnehmen
		if(module[8]) for(int i=0;i<8;i++) kartenStapel.addElement(i+87);
		kartenStapel.mix(randGen);
		geldStapel.mix(randGen);
		
		// The seat that needed the fewest money entries to reach 20 starts, ties broken by the
		// smaller total: if one seat reaches 22 with three entries and another reaches 21 with
		// three, the second starts.
		int minsum=1000;
		int minc=1000;
		rundenstart=startSpieler;
		
		// verteile kapital geld
		int geldstapelSize = geldStapel.size();
		for (int i=0;i<anzMitSpieler;i++)
		{
			int sum=0;
			int c=0;
			while (sum<20)
			{
				int s=geldStapel.removeFirst();
				sum+=s&1023;
				c++;
				geld[i].addLast(s);
			}
			geldstapelSize -= c;
			if ((minc>c)||((minc==c)&&(minsum>sum)))
			{
				startSpieler=i;
				rundenstart=i;
				minsum=sum;
				minc=c;
			}
			// Every seat starts with tile 0 at "100.100", the fixed point from which reachability
			// is measured.
			feld[i].put("100.100",new Teil("100.100",0));
			this.sortGeld(i);
		}
		
		// man haelt vor dem ersten ziehen fest, wie viele geldplaettchen noch im stapel sind.
		Stapelsize=geldstapelSize-4; // nach der auslage noch 4 plaettchen...
		
		for (int i=0;i<anzMitSpieler;i++)
		{
			if (this.isKI[i]) {
				this.kiPlayer[i].setKiStart();
			}
		}
		
		// Fills each market slot, diverting drawn bazaars to bazareAuslage and stopping at the
		// first other tile, then lays one money entry per slot.
		for (int i=0;i<4;i++)
		{
			for (int j=0;j<8;j++)
			{
				int a=kartenStapel.removeFirst();
				// wurde eine Bazarkarte gezogen, muss nachgezogen werden
				if(((teile[a]>>7)&7)!=3){
					bauhof[i]=a; break;
				}
				else{
					// bazar in Bazarauslage
					bazareAuslage.addElement(a);
				}
			}
			offenGeld[i]=geldStapel.removeFirst();
		}
		// In two-player games six tiles go to the dummy pile, its ordinary buildings are counted
		// in anzahl row 2, and the pile is sorted ascending by tile number.
		if (anzMitSpieler==2)
		{
			for (int i=0;i<6;i++)
			{
				int h=kartenStapel.removeFirst();
				dirk.addElement(h);
				sendTeilAnim(14,13,new Teil("100.100",h),-1);
				if (((teile[h]>>7)&7)==0) anzahl[2][((teile[h]>>4)&7)-1]++;
			}
			for (int i=0;i<dirk.size()-1;i++)
			{
				for (int j=i+1;j<dirk.size();j++)
				{
					if (dirk.elementAt(j)<dirk.elementAt(i))
					{
						int t1=dirk.elementAt(j);
						int t2=dirk.elementAt(i);
						dirk.setElementAt(t1,i);
						dirk.setElementAt(t2,j);
					}
				}
			}
		}
		// Geldstapel in Teilstapel aufteilen
		int anz=geldStapel.size()/5;
		IntVector stapel2=new IntVector();
		for (int i=0;i<anz;i++)
			stapel2.addElement(geldStapel.removeFirst());
		IntVector stapel3=new IntVector();
		for (int i=0;i<anz;i++)
			stapel3.addElement(geldStapel.removeFirst());
		IntVector stapel4=new IntVector();
		for (int i=0;i<anz;i++)
			stapel4.addElement(geldStapel.removeFirst());
		// Erweiterung Wechselstuben: liegen immer innerhalb der Teilstapel
		if(module[1])
		{
			// Two random exchanges go into each of the three blocks.
			IntVector wechselstubenRandom=new IntVector();
			for(int i=0;i<wechselstuben.length;i++) 
				wechselstubenRandom.addElement(wechselstuben[i]);
			wechselstubenRandom.mix(randGen);
			stapel2.addElement(wechselstubenRandom.removeFirst());
			stapel2.addElement(wechselstubenRandom.removeFirst());
			stapel3.addElement(wechselstubenRandom.removeFirst());
			stapel3.addElement(wechselstubenRandom.removeFirst());
			stapel4.addElement(wechselstubenRandom.removeFirst());
			stapel4.addElement(wechselstubenRandom.removeFirst());
		}
		// Erweiterung Stadttore: Anzahl je nach Spielerzahl in die Teilstapel
		if(module[4]){
			// Gates: two always, then one more for each player above two, spread over the blocks
			// in turn; six players get six.
			stapel2.addElement(stadttor);
			stapel3.addElement(stadttor);
			if(anzMitSpieler>2) stapel4.addElement(stadttor);
			if(anzMitSpieler>3) stapel2.addElement(stadttor);
			if(anzMitSpieler>4) stapel3.addElement(stadttor);
			if(anzMitSpieler>5) stapel4.addElement(stadttor);
		}
		stapel2.mix(randGen);
		stapel3.mix(randGen);
		stapel4.mix(randGen);
		// und jetzt wieder zusammenfuegen
		for (int i=stapel4.size()-1;i>-1;i--)
		{
			// Each insert at index anz+1 pushes the earlier inserts back, so the blocks end up as
			// stapel2, stapel3, stapel4 behind the first anz+1 remaining entries; order inside a
			// block is already random.
			geldStapel.insertElementAt(stapel4.removeFirst(),anz+1);
		}
		for (int i=stapel3.size()-1;i>-1;i--)
		{
			geldStapel.insertElementAt(stapel3.removeFirst(),anz+1);
		}
		for (int i=stapel2.size()-1;i>-1;i--)
		{
			geldStapel.insertElementAt(stapel2.removeFirst(),anz+1);
		}
		// Wertungsmarken (-1) einmischen
		Stapelsize=anz;
		IntVector help=new IntVector();
		for (int i=0;i<anz;i++)
		{
			help.addElement(geldStapel.removeFirst());
		}
		help.addElement(-1);
		help.mix(randGen);
		for (int i=0;i<anz+1;i++)
		{
			geldStapel.insertElementAt(help.removeFirst(),anz);
		}
		for (int i=0;i<anz;i++)
		{
			help.addElement(geldStapel.removeLast());
		}
		help.addElement(-1);
		help.mix(randGen);
		for (int i=0;i<anz+1;i++)
		{
			geldStapel.insertElementAt(help.removeFirst(),anz*3+1);
		}

		
		currentPlayer=rundenstart;
		for (int i=0;i<mitsp;i++) ok[i]=false;
		auslegen();
	}
	
	public boolean offen(int s)
	{
		for (int i=s;i<4;i++)
			if (bauhof[i]<0) return true;
		return false;
	}

	// bauplaettchen und geld auslegen
	public void auslegen()
	{
		// Records whether a scoring marker was drawn; the scoring runs once, after all slots are
		// handled.
		boolean wert=false;
		for (int i=0;i<4;i++)
		{
			// keine Karten mehr zum Nachlegen: Spielende
			if ((kartenStapel.size()==0)&&(this.offen(i)))
			{
				// Starts the final distribution: wertung becomes 2, endwertung runs and the layout
				// loop stops.
				wertung=2;
				endwertung();
				break;
			}			
			// bauplaettchen auslegen
			if (bauhof[i]<0) for (int j=0;j<8;j++)
			{
				// wenn keine karten mehr da sind!
				if (kartenStapel.size()==0)
				{
					// Stepping i back makes the outer loop revisit this slot, where the empty
					// stack and the still-empty slot trigger endwertung.
					i--;
					break;
				}
				int a=kartenStapel.removeFirst();
				// es wurde eine Bazarkarte gezogen, dann muss nachgezogen werden
				if(((teile[a]>>7)&7)!=3){
					bauhof[i]=a; 
					sendTeilAnim(14,(i<<10)|10,new Teil("100.100",bauhof[i]),-1);
					break;
				}
				else{
					// bazar in Bazarauslage
					bazareAuslage.addElement(a);
				}
			}
			// geldplaettchen auslegen
			if (offenGeld[i]<0) for (int j=0;j<6;j++)
			{
				// With no money left the slot is marked -100, which kannZiehen's test for positive
				// entries treats as empty.
				if (geldStapel.size()<=0)
				{
					offenGeld[i]=-100;
					break;
				}
				int a=geldStapel.removeFirst();
				// A gate becomes the single face-up gate, or goes to the discard if one is already
				// showing. Either way the loop draws again for this slot, up to six draws.
				if ((a>>10)==6){
					// liegt schon ein Stadttor aus, kommt das weitere auf die Ablage
					if(auslageStadttor) ablageGeld.addElement(stadttor); 
					else auslageStadttor=true;
				}
				else if (a==-1)
				{
					// A marker only sets the flag; the slot goes on drawing.
					wert=true;
					continue;
				}
				else
				{
					// ok normale auslage
					offenGeld[i]=a;
					sendGeldAnim(10,(i<<10)|12,offenGeld[i]);
					break;
				}
			}
			// wenn alle geldPlaettchen ausgelegt sind dann muss nachgemischt werden
			if (geldStapel.size()==0)
			{
				// Refilling from the discard keeps later draws possible; the discard is shuffled
				// before it moves over.
				ablageGeld.mix(randGen);
				while (ablageGeld.size()>0) geldStapel.addElement(ablageGeld.removeFirst());
			}
		}
		// Pre-increment means the first marker scores round 0 and the second round 1.
		if (wert) wertung(++wertung);
	}
	
	/**
	 * Starts the next turn: the starting seat moves on by one, phase 1 opens, confirmations clear
	 * and the market is refilled, which may trigger a scoring or the end.
	 */
	public void initRound()
	{
		if (this.kirun!=null) kirun.setSlowDown(this.getKisleep());
		phase=1; reservephase=0;neuGeld=0;
		currentPlayer=rundenstart=nexter(rundenstart);
		for (int i=0;i<mitsp;i++) ok[i]=false;
		auslegen();
		if ((isHasKI())&&(testAnz<10)) saveGame();
	}

	/**
	 * Next seat with wrap-around, e.g. with three players 2 gives 0.
	 */
	public int nexter(int nr)
	{
		int i=nr+1;
		if (i==anzMitSpieler) i=0;
		return i;
	}
	
	public int prev(int nr)
	{
		int i=nr-1;
		if (i==-1) i=anzMitSpieler-1;
		return i;
	}
	
	public void weiter()
	{
		sendGameStatus();
	}
	
	/**
	 * Exchange-sorts a player's money by the rank geldOrder gives each color and then by value;
	 * e.g. a green entry (color 3, rank 1) moves ahead of an orange one (color 1, rank 3).
	 */
	public void sortGeld(int curPl)
	{
		for (int i=0;i<geld[curPl].size()-1;i++)
		{
			for (int j=i+1;j<geld[curPl].size();j++)
			{
				int a=geldOrder[(geld[curPl].elementAt(i)>>10)&31];
				int b=geldOrder[(geld[curPl].elementAt(j)>>10)&31];
				int aw=geld[curPl].elementAt(i)&1023;
				int bw=geld[curPl].elementAt(j)&1023;
				// nach Farbe, dann nach Wert
				if ((a>b)||((a==b)&&(aw>bw)))
				{
					int h=geld[curPl].elementAt(i);
					geld[curPl].setElementAt(geld[curPl].elementAt(j),i);
					geld[curPl].setElementAt(h,j);
				}
			}
		}
	}
	
	/**
	 * Decides whether the player can buy any market tile. Money values are summed per color and
	 * change coins are added; with module 1 the colors joined by exchanges share one pooled sum. A
	 * slot is buyable if its tile is present and the sum of its color, or the diamond sum, reaches
	 * its price.
	 */
	public boolean kannKaufen(int curPl)
	{
		int[] sum = new int[5];
		int w1=0,w2=0,s1=0,s2=0;
		for (int i=0;i<geld[curPl].size();i++)
		{
			if (geld[curPl].elementAt(i)>0)
			{
				// Exchanges add no value themselves. A further exchange that shares a color with
				// w1 is merged in, since (a^b)|(a&b) equals a|b: masks 0b0011 and 0b0110 give
				// 0b0111.
				if (((geld[curPl].elementAt(i)>>10))==5){
					int ge=geld[curPl].elementAt(i);
					// wechsler
					if (w1!=0)
					{
						for (int j=0;j<4;j++)
						{
							if ((((w1)>>j)&1)==1 && 1==((ge>>j&1)))
							{
								w1=((ge&31)^w1)|((ge&31)&w1);
								break;
							}
						}
						boolean uebereinstimmung = false;
						if (uebereinstimmung)
						{
							w2=ge&31;
						}
					}
					else w1=ge&31;
					continue;
				}
				sum[(geld[curPl].elementAt(i))>>10]+=(geld[curPl].elementAt(i))&1023;
			}
		}
		if ((w1&w2)>0) 
		{	
			w1=((w1)^w2)|((w1)&w2);
			w2=0;
		}
		// Coins join the money sums here, and s1 becomes the total over all colors in w1. Example:
		// yellow 4, orange 3 and blue 2 under mask 0b0111 give s1 = 9, and with module 1 each of
		// those three colors then counts as 9.
		for (int f=0;f<4;f++)
		{
			sum[f]+=muenzenSpieler[curPl][f];
			if ((((w1)>>f)&1)==1)
				s1+=sum[f];
			if ((((w2)>>f)&1)==1)
				s2+=sum[f];
		}
		if(this.module[1]) for (int i=0;i<4;i++){
			if ((((w1)>>i)&1)==1) sum[i]=s1;
			else if ((((w2)>>i)&1)==1) sum[i]=s2;
		}
		for (int i=0;i<4;i++)
		{
			// kaufen moeglich, wenn Geld der Farbe oder Diamanten den Preis decken
			if ((bauhof[i]>0)&&(sum[i]>=((teile[bauhof[i]]>>10)&31))||(bauhof[i]>0)&&((sum[4]>=(((teile[bauhof[i]]>>10)&31)))))
				return true;
		}
		return false;
	}

	public int[][] getMuenzenSpieler() {
		return muenzenSpieler;
	}
	public void setMuenzenSpieler(int[][] muenzenSpieler) {
		this.muenzenSpieler = muenzenSpieler;
	}
	/**
	 * True while at least one face-up money slot holds a positive entry.
	 */
	public boolean kannZiehen()
	{
		for (int i=0;i<4;i++)
		{
			if (offenGeld[i]>0) return true;
		}
		return false;
	}
	
	/**
	 * Maps the chosen action to a phase: 1 money (phase 2), 0 buying (3), 2 reserve (4), each only
	 * if possible. Otherwise phase stays 1, so the return value reports whether the phase moved
	 * into 2-4.
	 */
	public boolean aktionswahl(int curPl,int a)
	{
		// 1 Aktion: Geld ziehen
		if ((a==1)&&(kannZiehen())) phase=2;
		// 0 Aktion: Plaettchen kaufen
		else if ((a==0)&&(kannKaufen(curPl))) phase=3;
		// 2 Aktion: auf reserve ablegen
		else if ((a==2)&&((reseveEinbauTest(curPl))||(reserveTest(curPl,1))||(reserveTest(curPl,2)))) phase=4;
		if ((phase<2)||(phase>4)) return false;
		return true;
	}
	
	/**
	 * Tests whether reserve tile k could replace some placed tile. The start tile is skipped,
	 * camps swap only with camps, every existing neighbour's facing wall must equal the reserve
	 * tile's wall bit on that side, and with gates a gate cell is excluded.
	 */
	public boolean tauschTest(int curPl,int k){
		int p=teile[reserve[curPl].elementAt(k)];
		// Feldlager nur gegen Feldlager tauschen
		boolean isFeldlagerP = false;
		if(((p>>7)&7)==2) // feldlager
		{
			isFeldlagerP = true; 
		}		
		Enumeration<?> e=feld[curPl].keys();
		while (e.hasMoreElements())
		{
			boolean ok = true;
			String s=(String)e.nextElement();
			Teil t=feld[curPl].get(s);
			if (t==null || t.art==0) continue; // start ueberspringen		
			boolean isFeldlagerT = false;
			if(((teile[t.art]>>7)&7)==2){
				isFeldlagerT = true;
			}
			if(isFeldlagerP != isFeldlagerT) continue; // beide feldlager oder beide kein feldlager
			int[] cor=stringToCor(s);
			for (int i=0;i<4;i++)
			{
				String se=(cor[0]+nachbar[i][0])+"."+(cor[1]+nachbar[i][1]);
				Teil n=feld[curPl].get(se);
				if (n!=null)
					if (((p>>i)&1)!=(n.mauer[kompnachbar[i]]))
					{
						ok=false; 
						break;
					}
			}
			// Erweiterung Stadttore: nicht aufs Stadttor legen
			if(this.module[4]){
				for(int i=0;i<stadttoreGebaut[curPl].size();i++){
					// Gate entries hold x from bit 20 and y in bits 10-19, matching
					// stadttorBenutzen's packing.
					if(cor[0]==(stadttoreGebaut[curPl].elementAt(i)>>20) && cor[1]==((stadttoreGebaut[curPl].elementAt(i)>>10)&1023)){
						ok=false;
					}
				}						
			}
			if (ok) return true;
		}
		return false;
	}
	
	/**
	 * Collects each empty cell orthogonally next to a placed tile once, then tries every reserve
	 * tile there with einbauTest and no gate; the first fit returns true.
	 */
	public boolean reseveEinbauTest(int curPl)
	{
		Vector<String> plaetze=new Vector<String>();
		Enumeration<?> e=feld[curPl].keys();
		while (e.hasMoreElements())
		{
			String s=(String)e.nextElement();
			int[] cor=stringToCor(s);
			for (int i=0;i<4;i++)
			{
				String se=(cor[0]+nachbar[i][0])+"."+(cor[1]+nachbar[i][1]);
				Teil n=feld[curPl].get(se);
				if ((n==null)&&(!plaetze.contains(se))) plaetze.addElement(se);
			}
		}
		for (int j=0;j<plaetze.size();j++)
		{
			int[] cor=stringToCor(plaetze.elementAt(j));
			for (int i=0;i<reserve[curPl].size();i++)
			{
				int p=teile[reserve[curPl].elementAt(i)];
				// ohne Stadttor testen
				if (einbauTest(curPl,p,cor[0],cor[1],0)) return true;
			}
		}
		return false;
	}
	
	/**
	 * typ 0 is insertion, 1 removal, 2 swap. Removal needs a placed tile besides the start tile.
	 * Without gates that alone is enough; with gates each non-gate tile is taken out for a trial,
	 * checked with reseveAusbauTest and put back before the next one.
	 */
	public boolean reserveTest(int curPl,int typ)
	{
		boolean ok;
		if (typ==0)
		{
			// reserveEinbau
			if (reserve[curPl].size()==0) return false;
			return reseveEinbauTest(curPl);
		}
		else if (typ==1){
			// Ausbau
			// muss zwei Plaettchen auf dem Feld haben
			if (feld[curPl].size()<2) return false;
			// Erweiterung Stadttore: Stadttore koennen nicht weggenommen werden
				if(this.module[4])
				{
				Enumeration<?> e=feld[curPl].keys();
				while (e.hasMoreElements())
				{
					String s=(String)e.nextElement();
					Teil t=feld[curPl].get(s);
					if (t.art==0) continue;	// start wird uebersprungen
					int[] cor=stringToCor(s);
					ok=true;
					for (int i=0;i<stadttoreGebaut[curPl].size();i++)
					{
						int tor=(stadttoreGebaut[curPl].elementAt(i));
						if (cor[0]==(tor>>20)&&(cor[1]==((tor>>10)&1023)))
						{
							ok=false;
							break;
						}
					}
					if (!ok) continue;
					// The tile must be absent from feld while reseveAusbauTest walks the paths,
					// and must be restored, since feld is the live board.
					feld[curPl].remove(s);
					ok=reseveAusbauTest(curPl,cor[0],cor[1],teile[t.art]);
					feld[curPl].put(s,t);
					if (ok)
					{
						return true;
					}
				}
				return false;
			}
			else return true;
		}
		else if (typ==2)
		{
			// reserveTauschen
			if (reserve[curPl].size()==0) return false;
			for (int i=0;i<reserve[curPl].size();i++)
			{
				if (tauschTest(curPl,i)) return true;
			}
			return false;
		}
		else return false;
	}
	
	/**
	 * Maps a reserve choice to a phase: 0 swap (8), 1 insert (6), 2 remove (7). execAction later
	 * calls reserve with act equal to that phase, and reserve subtracts 5, so phases 6, 7 and 8
	 * become actions 1, 2 and 3.
	 */
	public boolean reserveaktionswahl(int curPl,int a)
	{
		// 0 Aktion: Reserve tauschen
		if ((a==0)&&(reserveTest(curPl,2))) phase=8;
		// 1 Aktion: Reserve einbauen
		else if ((a==1)&&(reserveTest(curPl,0))) phase=6;
		// 2 Aktion: Bauplaettchen auf Reserve
		else if ((a==2)&&(reserveTest(curPl,1))) phase=7;
		if ((phase<=5)||(phase>=9)) return false;
		return true;
	}
	
	/**
	 * Takes money from face-up slot v (0-3) or, for v of 4 or more, the face-up gate. A slot may
	 * be taken if it is the first take this turn or the total stays at most 5: after 2, taking 3
	 * is allowed and taking 4 is not, while a first take of 7 is allowed but stops further taking.
	 * The taken slot is negated so auslegen refills it.
	 */
	public boolean geldnehmen(int curPl,int v)
	{
		if (v<4)
		{
			if ((offenGeld[v]>=0)&&((neuGeld<=0)||(neuGeld+(offenGeld[v]&1023)<=5)))
			{
				neuGeld+=(offenGeld[v]&1023);
				geld[curPl].addElement(offenGeld[v]);
				sendGeldAnim(v<<10|12,curPl,offenGeld[v]);
				Localized  param = Pkg.GAMES.f("\u00a71 \u00a72", offenGeld[v]&1023,Pkg.GAMES.f(geldNamen[offenGeld[v]>>10]));
				sendString(Pkg.GAMES.f("-- \u00a71 nimmt \u00a72.", this.spielerName[curPl],param));
				offenGeld[v]*=-1;
				// The turn ends by default, goes back to placing if bought tiles wait, and returns
				// to phase 2 if some slot's value bits would keep neuGeld below 6; that last check
				// overrides the others.
				phase=10;
				if (neu.size()>0) phase=5; // liegen noch gekaufte Plaettchen bereit, geht es mit dem Einbauen weiter
				for (int i=0;i<4;i++) if (((offenGeld[i]&1023)>0)&&(neuGeld+(offenGeld[i]&1023)<6)) phase=2;
				sortGeld(curPl);
				return true;
			}
		else return false;
		}
		else if(this.auslageStadttor){
			// A gate may be taken only as the first and then only take of the turn.
			if (neuGeld<=0){ // nur wenn in diesem Zug noch kein Geld genommen wurde
				this.auslageStadttor=false;
				this.stadttoreSpieler[curPl]++;
				phase=10;
				if (neu.size()>0) phase=5; // liegen noch gekaufte Plaettchen bereit, geht es mit dem Einbauen weiter
				return true;
			}
			else return false;
		}
		else return false;
	}
	
	/**
	 * Buys market tile was = v&15 with the money entries selected in mask g1 (bits 0-31) and g2
	 * (bits 32-63) and the coins selected in mask muenzen. The first selected entry fixes the
	 * paying color; the others must match it or be a color covered by a selected exchange, and
	 * exchanges add nothing. The purchase succeeds if the slot is filled, the paying color is the
	 * slot's color, diamond or covered by an exchange, and the total reaches the price.
	 */
	public boolean kartenehmen(int curPl,int v,int g1,int g2,int muenzen)
	{
		int mod=0; if(this.module[8]||this.module[3]) mod = v>>10;
		int was=v&15;
		if (was>=bauhof.length) return false;
		int wert=0;
		int farbe=-1;
		long gl=(long)g1|((long)(g2)<<32);
		boolean[] farben=new boolean[5];
		for(int j=0;j<4;j++) farben[j]=false;
		// Farben der ausgewaehlten Wechselstuben bestimmen
		if(this.module[1])
		{
			// Only the last six money entries are scanned for exchanges, since sortGeld ranks
			// color 5 last; maximum clamps the index at 0 when the player holds fewer entries.
			for (int i=0;i<6;i++)
			{
				int w=geld[curPl].elementAt((this.maximum(geld[curPl].size()-i-1,0)));

				if ((w>>10)==5&&(((gl>>(this.maximum(geld[curPl].size()-i-1,0)))&1)==1)){
					for (int f=0;f<4;f++)
					{
						int wFarbe=w&31;
						if ((((w)&(1<<f))>0))
						{
							farben[f]=true;
						}
					}
				}
			}
		}
		// Every selected entry must be of the paying color or covered by an exchange; one stray
		// color rejects the whole payment.
		for (int i=0;i<geld[curPl].length();i++)
		{
			// Mask bits beyond 51 are ignored.
			if (i<52) if ((((gl)>>i)&1)==1)
			{
				int ge=(geld[curPl].elementAt(i));
				if (farbe==-1) farbe=((ge)>>10);
				if (((ge)>>10)==farbe||((((((ge)>>10)<5)&&(this.module[1])&&(farben[((ge)>>10)])))))
				{
					wert+=ge&1023;
				}
				else if (((ge)>>10)!=5)  // Wechselstuben selbst bringen keinen Wert
				{
					return false;
				}
			}
		}
		// Coins are numbered color by color: with two coins of color 0 and one of color 1, mask
		// bit 2 selects the color-1 coin, so muenzen 0b101 pays one color-0 coin and the color-1
		// coin.
		int sum=0;
		boolean farbeDabei=false;
		for (int f=0;f<4;f++)
		{
			for (int i=0;i<muenzenSpieler[curPl][f];i++)
			{
				if(sum<32 && (muenzen>>sum&1)==1){
					if (farbe==-1) farbe=f;
					if ((f==farbe)||((((((f)<5))&&(this.module[1])&&(farben[(f)])))))
					{
						wert+=1;
					}
					else return false;
				}
				sum++;
			}
			if(f==was&&farben[f]) farbeDabei=true;  // Wechselstube deckt die Farbe des Bauhofplatzes ab
		}
		/***
		 * ob farbe einer wechselstube passt
		 * ob das geld von der farbe der auslage ist
		 * und ob genug geld vorhanden ist
		 ***/
		if (bauhof[was]>=0&&(farbeDabei||farbe==was||farbe==4)&&
			(wert)>=(((teile[bauhof[was]]>>10)&31)))
		{
			// Overpaying sets phase 5, so the tile is placed at once; exact payment returns to
			// phase 1 and the tile waits in neu. With module 7, half the surplus rounded down
			// comes back as random coins from the bag: a price of 8 paid with 11 returns 1 coin.
			phase = 5;
			if (wert==((teile[bauhof[was]]>>10)&31)) phase=1;
			// Erweiterung Wechselgeld: Bei Wechseln Muenzen aus dem Sack hinzuziehen
			else{ if(this.module[7]){
				int rest = (wert-((teile[bauhof[was]]>>10)&31));
					rest = rest/2;
					for(int i=0;i<rest;i++) {
						if(wechselgeldSack.size()>0) muenzenSpieler[curPl][wechselgeldSack.removeFirst()]++;
					} 
				}
			}
			neu.addElement(bauhof[was]);
			
			// create send-array
			Vector<int[]> geldAnim = new Vector<>();
			
			// Selected money is removed from the highest index down, so a removal never shifts
			// indices still to be checked.
			for (int i=geld[curPl].length()-1;i>-1;i--)
			{
				if (((gl>>i)&1)==1)
				{
					int hg=geld[curPl].removeElementAt(i);
					ablageGeld.addElement(hg);
					// line to send-array
					geldAnim.add(new int[] { curPl, 11, hg });
				}
			}
			// send UI-stuff
			sendGeldAnim(geldAnim);
			sendTeilAnim((was<<10)|10,11,new Teil("100.100",bauhof[was]),curPl);
			if(!this.module[6]){
				// mit Feldlagern keine Kaufnachricht
				Localized param = Pkg.GAMES.f("\u00a71 \u00a72", wert,Pkg.GAMES.f(geldNamen[was]));
				sendString(Pkg.GAMES.f("-- \u00a71 kauft fuer \u00a72 ein \u00a73 Plaettchen.",spielerName[curPl],param,gebNamen[((teile[bauhof[was]]>>4)&7)-1]));
			}
			// Negating the slot marks it as bought for auslegen.
			bauhof[was]*=-1;
			// Erweiterung Wechselgeld, bezahlte Muenzen kommen in den Sack
			int s=0;
			// Paid coins go back to the change bag, using the same color-by-color numbering as the
			// check above.
			for (int f=0;f<4;f++)
			{
				for (int i=0;i<muenzenSpieler[curPl][f];i++)
				{
					if(s<32 && (muenzen>>s&1)==1){
						muenzenSpieler[curPl][f]--;
						wechselgeldSack.addElement(f);
						if(wechselgeldSack.size()>24){
						}
					}
					s++;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Takes the top hut of pile was for free and sets phase 5 to place it at once; a positive
	 * money mask or an empty pile refuses.
	 */
	public boolean kartenehmenBauhuetten(int curPl,int v,int g1,int g2,int muenzen)
	{
		int mod=0; if(this.module[8]||this.module[3]) mod = v>>10;
		int was=v&15;
		if (was>=bauhuettenAuslage.length||bauhuettenAuslage[was]==null) return false;
		long gl=(long)g1|((long)(g2)<<32);
		if(gl>0){
			// auswahl Bauhuette war nicht erlaubt
			}
		else if (bauhuettenAuslage[was].size()==0){
			// keine Bauhuette dieser Farbe mehr vorhanden
		}
		else{	
			phase = 5;
			neu.addElement(bauhuettenAuslage[was].removeFirst());
			return true;
		}
		return false;
	}
	
	/**
	 * Buys bazaar was from bazareAuslage. Its color field (bits from 21 up) names a market slot,
	 * and the money paid must equal the price of the tile currently in that slot, under the same
	 * color and exchange rules as kartenehmen. On success the bazaar goes to neu, paid money to
	 * the discard and coins to the bag, and phase 1 lets the player act again; with exact payment
	 * no change is given.
	 */
	public boolean kartenehmenBazare(int curPl,int v,int g1,int g2,int muenzen)
	{
		int mod=0; if(this.module[8]||this.module[3]) mod = v>>10;
		int was=v&15;
		if (was>=bazareAuslage.size()||was>=bauhof.length) return false;
		int wert=0;
		int farbe=-1;
		long gl=(long)g1|((long)(g2)<<32);
		boolean[] farben=new boolean[5];
		for(int j=0;j<4;j++) farben[j]=false;
		// Farben der ausgewaehlten Wechselstuben bestimmen
		if(this.module[1])
		{
			// Exchange colors are collected from the selected entries exactly as in kartenehmen.
			for (int i=0;i<6;i++)
			{
				int w=geld[curPl].elementAt((this.maximum(geld[curPl].size()-i-1,0)));

				if ((w>>10)==5&&(((gl>>(this.maximum(geld[curPl].size()-i-1,0)))&1)==1)){
					for (int f=0;f<4;f++)
					{
						int wFarbe=w&31;
						if ((((w)&(1<<f))>0))
						{
							farben[f]=true;
						}
					}
				}
			}
		}
		for (int i=0;i<geld[curPl].length();i++)
		{
			if (i<52) if ((((gl)>>i)&1)==1)
			{
				int ge=(geld[curPl].elementAt(i));
				if (farbe==-1) farbe=((ge)>>10);
				if (((ge)>>10)==farbe||((((((ge)>>10)<5)&&(this.module[1])&&(farben[((ge)>>10)])))))
				{
					wert+=ge&1023;
				}
				else if (((ge)>>10)!=5)  // Wechselstuben selbst bringen keinen Wert
				{
					return false;
				}
			}
		}
		int sum=0;
		boolean farbeDabei=false;
		for (int f=0;f<4;f++)
		{
			for (int i=0;i<muenzenSpieler[curPl][f];i++)
			{
				if(sum<32 && (muenzen>>sum&1)==1){
					if (farbe==-1) farbe=f;
					if ((f==farbe)||((((((f)<5))&&(this.module[1])&&(farben[(f)])))))
					{
						wert+=1;
					}
					else return false;
				}
				sum++;
			}
			// The bazaar's color takes the place of the market slot index in the exchange check.
			if(f==(teile[bazareAuslage.elementAt(was)]>>21)&&farben[f]) farbeDabei=true;  // Wechselstube deckt die Farbe des Bazars ab
		}
		int bauhofWert=bauhof[teile[bazareAuslage.elementAt(was)]>>21]<0?-1:(teile[bauhof[teile[bazareAuslage.elementAt(was)]>>21]]>>10)&31;
		int bazarFarbe=(teile[bazareAuslage.elementAt(was)]>>21);
		
		// Preis muss genau bezahlt werden; Plaettchen und Geld werden entfernt
		if (bauhof[bazarFarbe]>=0&&(farbeDabei||farbe==(teile[bazareAuslage.elementAt(was)]>>21)||farbe==4)&&
			(wert)==(((teile[bauhof[teile[bazareAuslage.elementAt(was)]>>21]]>>10)&31)))
		{
			phase = 1;
			neu.addElement(bazareAuslage.removeElementAt(was));
			for (int i=geld[curPl].length()-1;i>-1;i--)
			{
				if (((gl>>i)&1)==1)
				{
					int hg=geld[curPl].removeElementAt(i);
					ablageGeld.addElement(hg);
				}
			}
			// Erweiterung Wechselgeld, bezahlte Muenzen kommen in den Sack
			int s=0;
			for (int f=0;f<4;f++)
			{
				for (int i=0;i<muenzenSpieler[curPl][f];i++)
				{
					if(s<32 && (muenzen>>s&1)==1){
						muenzenSpieler[curPl][f]--;
						wechselgeldSack.addElement(f);
						if(wechselgeldSack.size()>24){
						}
					}
					s++;
				}
			}
			return true;
		}
		return false;
	}
	
	private int maximum(int i, int j) {
		if (i>j) return i;
		else return j;
	}

	/**
	 * Tests whether tile bits p fit at (x,y): the cell must be empty, each neighbour's facing wall
	 * must equal the tile's wall bit, and at least one side must connect. An open side connects
	 * unless it joins a camp to a non-camp or a gate is being used. A walled side connects when
	 * the gate mask covers it or the new tile is a camp, but never between two camps.
	 */
	public boolean einbauTest(int curPl,int p,int x,int y,int stadttor)
	{
		String s=x+"."+y;
		boolean weg=false;
		int[] frei=new int[4];
		if (feld[curPl].get(s)!=null) return false;
		for (int i=0;i<4;i++)
		{
			String t=(nachbar[i][0]+x)+"."+(nachbar[i][1]+y);
			Teil n=feld[curPl].get(t);
			if (n!=null)
			{
				frei[i]=1;
				if (((p>>i)&1)!=(n.mauer[kompnachbar[i]])) return false;
				else if (((p>>i)&1)==0) // keine Mauer, dadurch entsteht ein Weg
				{
					weg=true;
					// ein Weg darf nicht zwischen Feldlager und anderem Plaettchen verlaufen
					if (((teile[n.art]>>7)&7)!=2 && ((p>>7)&7)==2 || 
							((teile[n.art]>>7)&7)==2 && ((p>>7)&7)!=2) return false;
					// Stadttor nur an einer Mauer
					if(stadttor>0) return false;
				}else{
					// zwei Feldlager duerfen nicht ueber Mauern aneinander grenzen
					if (((teile[n.art]>>7)&7)==2 && ((p>>7)&7)==2) return false;
					else if(((stadttor>>i)&1)==1 || ((p>>7)&7)==2) 
					{
						weg=true;
					}
				}
			}
		}
		// Shape rules once a connection exists: a tile with neighbours on two opposite sides and
		// the other two sides empty is refused, e.g. neighbours only in directions 1 and 3; so is
		// a tile whose two adjacent empty sides enclose an occupied diagonal cell.
		if (weg)
		{
			for (int i=0;i<2;i++)
			{
				if ((frei[i]==0)&&(frei[i+2]==0)&&(frei[i+1]==1)&&(frei[(i+3)%4]==1)) return false;
			}
			for (int i=0;i<4;i++)
			{
				int next=(i+1)%4;
				if ((frei[i]==0)&&(frei[next]==0))
				{
					String t=(eckennachbar[i][0]+x)+"."+(eckennachbar[i][1]+y);
					Teil n=feld[curPl].get(t);
					if (n!=null) return false;
				}
			}
			return true;
		}
		else return false;
	}
	
	/**
	 * Returns the row of nachbarMauer at which wall kan touches wall org, or -1. Both are
	 * corToInt3 keys read as {t, x, y}; e.g. org (0,100,100) and kan (1,100,100) match row 1,
	 * {1,0,0}.
	 */
	public int isNachbarMauer(int org,int kan)
	{
		int[] o=new int[3],k=new int[3];
		o[0]=org>>20;
		o[1]=(org>>10)&1023;
		o[2]=org&1023;
		k[0]=kan>>20;
		k[1]=(kan>>10)&1023;
		k[2]=kan&1023;
		for (int j=0;j<6;j++)
			if (
					(nachbarMauer[o[0]][j][0]==k[0])&&
					(o[1]+nachbarMauer[o[0]][j][1]==k[1])&&
					(o[2]+nachbarMauer[o[0]][j][2]==k[2])
			) return j;
		return -1;
	}
	
	/**
	 * type 0 updates aussenmauer for a placed tile. Each wall side facing a non-camp neighbour
	 * removes the shared key, because that neighbour had registered it; each wall side facing an
	 * empty cell or a camp adds it. E.g. the wall on direction 2 of (100,100) and the one on
	 * direction 0 of (101,100) are both key (101,100,0). Types 1 and 2 only recompute the length.
	 */
	public boolean mauerBau(int type,int curPl,int p,int x,int y)
	{
		if(type==0) // 0 einbau, 1 ausbau, 2 swap
		{
			for (int i=0;i<4;i++)
			{
				String t=(nachbar[i][0]+x)+"."+(nachbar[i][1]+y);
				Teil n=feld[curPl].get(t);
				if ((n!=null)&&(((teile[n.art]>>7)&7)!=2))
				{
					// Nachbar vorhanden: diese Mauer ist keine Aussenmauer mehr
					if (((p>>i)&1)==1)
					{
						int r=corToInt3(x+(i==2?1:0),y+(i==1?1:0),i%2);
						aussenmauer[curPl].removeElement(r);
					}
				}
				else // kein Nachbar: neue Aussenmauer
				{
					if (((p>>i)&1)==1)
					{	
						aussenmauer[curPl].addElement(corToInt3(x+(i==2?1:0),y+(i==1?1:0),i%2));
					}
				}
			}
		}
		this.bestimmeMauerLaenge(curPl);
		return true;
	}
	
	/**
	 * Measures the longest chain of outer wall segments. A chain starts from any remaining segment
	 * and grows at both ends by segments isNachbarMauer links to it; it is closed off when nothing
	 * more attaches or none remain. The longest count goes to anzahl[curPl][6], which wertung adds
	 * as wall points.
	 */
	public void bestimmeMauerLaenge(int curPl)
	{
		this.geschlosseneMauer[curPl]=false;
		int laenge=0;
		IntVector mauer=(IntVector)aussenmauer[curPl].clone();
		IntVector aktmauer=new IntVector();
		while (mauer.size()>0)
		{
			boolean gefunden=false;
			if (aktmauer.size()<2)
			{
				if (aktmauer.size()==0)
				{
					aktmauer.addElement(mauer.removeElementAt(0));
					gefunden=true;
				}
				if (mauer.size()>0)
				{
					int drin=aktmauer.elementAt(0);
					for (int j=mauer.size()-1;j>-1;j--)
					{
						int neu=mauer.elementAt(j);
						if (isNachbarMauer(drin,neu)>-1)
						{
							aktmauer.addFirst(neu);
							mauer.removeElementAt(j);
							gefunden=true;
							break;
						}
					}
				}
			}
			else
			{
				int drin=aktmauer.elementAt(0);
				int hinten=aktmauer.elementAt(aktmauer.size()-1);
				for (int j=mauer.size()-1;j>-1;j--)
				{
					boolean z=false;
					int neu=mauer.elementAt(j);
					if (isNachbarMauer(drin,neu)>-1)
					{
						aktmauer.addFirst(neu);
						gefunden=true;
						z=true;
					}
					if (isNachbarMauer(hinten,neu)>-1)
					{
						aktmauer.addLast(neu);
						gefunden=true;
						z=true;
					}
					if (z) mauer.removeElementAt(j);
				}
			}
			// A chain of more than two whose ends touch each other is closed, which sets
			// geschlosseneMauer.
			if ((aktmauer.size()>2)&&(isNachbarMauer(aktmauer.elementAt(0),aktmauer.elementAt(aktmauer.size()-1))>-1)) this.geschlosseneMauer[curPl]=true;
			if ((!gefunden)||(mauer.size()==0))
			{
				int l=aktmauer.size();
				if ((l>1)&&(aktmauer.elementAt(0)==aktmauer.elementAt(aktmauer.size()-1))) l--; // geschlossene ketten nicht doppelt zaehlen
				if (l>laenge) laenge=l;
				aktmauer.removeAllElements();
			}
		}
		anzahl[curPl][6]=laenge;
	}
	
	/**
	 * Debug listing of a player's outer walls on stderr.
	 */
	public void ausgabeMauer(int curPl)
	{
		System.err.println(" mauer fuer "+curPl);
		for(int i=0;i<aussenmauer[curPl].size();i++)
		{
			int[] r=intToCor3(aussenmauer[curPl].elementAt(i));
			System.err.println(" type"+r[2]+" x "+r[0]+" y " + r[1]);
		}
	}
	
	public void ausgabeAdd(int neu,int art)
	{
	}

	/**
	 * Places bought tile index was from neu, or from neuende in the final distribution. wo is
	 * (x<<10)|y, e.g. 103524 for (101,100); -1 puts the tile on the reserve, and -2 in two-player
	 * games gives it to the dummy pile. The expansion counters run before feld.put because they
	 * measure the board without the new tile and add its gain.
	 */
	public boolean einbauen(int curPl,int was,int wo,int stadttor)
	{
		int[] v=new int[3];
		v[0]=was;
		// was must index an existing entry of neu, or of neuende while wertung is 2.
		if(this.wertung==2 && v[0]>=neuende[curPl].size() || this.wertung<2 && v[0]>=neu.size() ) return false;
		if(wo>0){
			v[1]=wo>>10;
			v[2]=wo&1023;
		}else {
			v[1]=wo;
		}
		int neuTeil;
		if(this.wertung==2) neuTeil=neuende[curPl].elementAt(v[0]);
		else neuTeil=neu.elementAt(v[0]);
		// auf die Reserve legen
		if (v[1]==-1)
		{
			// The reserve counter anzahl[curPl][7] moves with every tile that enters or leaves the
			// reserve.
			reserve[curPl].addElement(neuTeil);
			sendTeilAnim((v[0]<<10)|11,(reserve[curPl].size()-1)<<10|12, new Teil("100.100",neuTeil),curPl);
			anzahl[curPl][7]++;
		}
		else if (v[1]==-2&&anzMitSpieler==2)
		{
			// Dummy-pile tiles count toward row 2 only when they are ordinary buildings.
			dirk.addElement(neuTeil);
			sendTeilAnim((v[0]<<10)|11,13, new Teil("100.100",neuTeil),curPl);
			if (((teile[neuTeil]>>7)&7)==0) anzahl[2][((teile[neuTeil]>>4)&15)-1]++;
		}
		else
		{
			int x=v[1];
			int y=v[2];
			String s=x+"."+y;
			int p=teile[neuTeil];
			// A refused placement returns before any counter or wall changes, so the state is
			// untouched.
			if (!einbauTest(curPl,p,x,y,stadttor)) return false;
			// Erweiterung Stadttore: Stadttor benutzen
			if(this.module[4] && stadttor>0){
				this.stadttorBenutzen(curPl,x,y,stadttor);
			}
			// Erweiterung Bonuskarten: wird das Teil einer Bonuskarte eingebaut, ist die Karte einsetzbar
			
			if(this.module[2]){
				for (int i=0;i<3;i++){
					if(bonusKartenSpieler[curPl][i]==neuTeil) bonusKartenSpielerEinbau[curPl][i]=true;
				}
			}
			// Erweiterung Bauhuetten
			if(this.module[3]&&(((p>>7)&7)!=3) && (((p>>7)&7)!=2)){
				this.bauhuettenAnzahlZaehlenEinbau(curPl,p,x,y);
			}
			// Erweiterung Feldlager
			if(this.module[6]){
				this.feldlagerPunkteBestimmenEinbau(curPl,p,x,y);
			}
			if(this.module[8]&&(((p>>7)&7)!=1) && (((p>>7)&7)!=2)){
				this.bazarPunkteBestimmenEinbau(curPl,p,x,y);
			}
			// Only ordinary buildings (kind 0) count toward their sort here.
			if (((p>>7)&7)==0) anzahl[curPl][((p>>4)&15)-1]++;
			if ((((p>>7)&7)!=2)) {
				this.mauerBau(0,curPl,p,x,y);
			}
			
			// das eigentliche Einbauen	
			Teil t=new Teil(s,neuTeil);
			feld[curPl].put(s,t);
			sendTeilAnim((v[0]<<10)|11,curPl,t,curPl);
		}
		
		// During normal play phase 10 follows once neu is empty. In the final distribution the
		// phase stays 19 while any player still holds tiles, and the last placement runs the final
		// scoring.
		if (wertung<2)
		{
			neu.removeElementAt(v[0]);
			if (neu.size()==0) phase=10;
		}
		else // Endwertung: Plaettchen aus neuende
		{
			// haben noch Spieler Plaettchen, bleibt es bei Phase 19
			phase = 9;
			neuende[curPl].removeElementAt(v[0]);
			for (int i=0;i<anzMitSpieler;i++) if (neuende[i].size()>0) phase=19;

			if (phase == 9) wertung(2);
		}
		return true;
	}
	
	/**
	 * Hut counting: a hut adds one to its sort for each orthogonal neighbour of that sort on a
	 * side where the hut has no wall; an ordinary building adds one for each neighbouring hut of
	 * its sort on one of its open sides. E.g. a hut open toward two same-sort neighbours raises
	 * the count by 2.
	 */
	private void bauhuettenAnzahlZaehlenEinbau(int curPl, int p, int x, int y){
		int sorte=0; // Sorte = Gebaeudeart der Bauhuette
		int sorteCount=0;
		
		// Bauhuette wird gelegt
		if(((p>>7)&7)==1){
			// Nachbarn in alle vier Himmelsrichtungen pruefen
			sorte = (p>>4)&7;
			for(int i=0;i<4;i++){
				String t=(nachbar[i][0]+x)+"."+(nachbar[i][1]+y);
				Teil n=feld[curPl].get(t);
				if(n!=null)
				{
					int art = n.art;
					int a = (p>>i)&1;
					if(sorte == ((teile[n.art]>>4)&7) && a==0){
						sorteCount++;
					}
				}
			}
			anzahl[curPl][sorte-1]+=sorteCount;
		}
		// normales Gebaeude wird gelegt
		else if(p>0 && ((p>>7)&7)==0) {
			sorte = (p>>4)&7;
			for(int i=0;i<4;i++){
				String t=(nachbar[i][0]+x)+"."+(nachbar[i][1]+y);
				Teil n=feld[curPl].get(t);
				int a = (p>>i)&1;
				if(n!=null && ((teile[n.art]>>7)&7)==1 && sorte == ((teile[n.art]>>4)&7) && a!=0){
				}
				else if(n!=null && ((teile[n.art]>>7)&7)==1 && sorte == ((teile[n.art]>>4)&7) && a==0) sorteCount++;
			}
			anzahl[curPl][sorte-1]+=sorteCount;
		}
	}
	
	/**
	 * Camp points: from (x,y) it walks each direction, counting non-camp tiles until an empty cell
	 * or a camp. A placed camp earns the count of each side on which it has a wall bit; any other
	 * tile earns, for each direction that reaches a camp, the run on its opposite side plus one
	 * for itself. E.g. a camp with a wall bit toward a row of three tiles gives 3.
	 */
	private void feldlagerPunkteBestimmenEinbau(int curPl, int p, int x,
			int y) {
		int punkte = 0;
		int himmelsrichtungCount[]=new int[4];
		boolean feldLagerGefunden[]={false,false,false,false};

		// in jeder der 4 Richtungen Plaettchen bis zum naechsten Feldlager oder zur Luecke zaehlen
		for(int h=0;h<4;h++){
			boolean weiter=true;
			int xx=x;
			int yy=y;
			feldLagerGefunden[h]=false;
			while(weiter){
				xx+=nachbar[h][0];
				yy+=nachbar[h][1];
				String t=(xx+"."+yy);
				Teil n=feld[curPl].get(t);
				if(n==null) weiter=false;
				else if(((teile[n.art]>>7)&7)==2){ // 2 == Feldlager
					weiter=false; 
					feldLagerGefunden[h]=true;
				}
				else{
					himmelsrichtungCount[h]+=1;
				}
			}
		}
		// Feldlager wird gelegt
		if(((p>>7)&7)==2){
			for(int i=0;i<4;i++){
				if(((p>>i)&1)==1){
					punkte+=himmelsrichtungCount[i];
				}
			}
		}
		// anderes Plaettchen wird gelegt
		else  {
			for(int i=0;i<4;i++){
				if(feldLagerGefunden[i]){
					punkte+=himmelsrichtungCount[(i+2)%4]+1; // Feldlager in Richtung i: Plaettchen der Gegenrichtung plus dieses
				}
			}
		}
		siegpunkteFeldlager[curPl]+=punkte; // unten bei wertung punkte dazurechenen
	}
	
	/**
	 * Bazaar points are the number of distinct accepted sorts times the number of accepted
	 * buildings in the eight surrounding cells; a new bazaar with three such buildings of two
	 * sorts gives 2*3 = 6. A new building next to a bazaar adds the difference: a sort already
	 * present adds the number of sorts (2*4 - 2*3 = 2), and a new accepted sort adds (s+1)(n+1) -
	 * s*n, here 3*4 - 2*3 = 6.
	 */
	private void bazarPunkteBestimmenEinbau(int curPl, int p, int x, int y) {
		int punkte = 0;
		String t="";
		// Bazar wird gelegt: passende Gebaeude in den acht umliegenden Feldern zaehlen
		if(((p>>7)&7)==3){
			int sorteCount[]=new int[6];
			// direkte Nachbarn
			for(int i=0;i<4;i++){
				t=(nachbar[i][0]+x)+"."+(nachbar[i][1]+y);
				Teil n=feld[curPl].get(t);
				if(n!=null && ((teile[n.art]>>7)&7)==0) {
					int sorte = (teile[n.art]>>4)&7;
					if(((p>>(15+sorte-1))&1)==1) sorteCount[sorte-1]++;
				}
			}
			// diagonale Nachbarn
			for(int i=0;i<4;i++){
				int j = (i+1)%4;
				t=(nachbar[i][0]+x+nachbar[j][0])+"."+(nachbar[i][1]+y+nachbar[j][1]);
				Teil n=feld[curPl].get(t);
				if(n!=null && ((teile[n.art]>>7)&7)==0) {
					int sorte = (teile[n.art]>>4)&7;
					if(((p>>(15+sorte-1))&1)==1) sorteCount[sorte-1]++;
				}
			}
			int anzahlSorte = 0;
			int anzahl = 0;
			for(int i=0;i<6;i++){
				if(sorteCount[i]>0){
					anzahl+=sorteCount[i];
					anzahlSorte++;
				}
			}
			punkte = anzahlSorte*anzahl;
		} 
		// normales Gebaeude wird gelegt: Zuwachs fuer benachbarte Bazare bestimmen
		else if(((p>>7)&7)==0){
			// Each orthogonal bazaar is recounted without the new building, which is not on the
			// board yet, and then credited with its gain.
			for(int k=0;k<4;k++){
				t=(nachbar[k][0]+x)+"."+(nachbar[k][1]+y);
				Teil nn=feld[curPl].get(t);
				int pp=-1;
				if(nn!=null) pp = teile[nn.art];
				if(nn!=null && ((pp>>7)&7)==3){
					int xx=x+nachbar[k][0];
					int yy=y+nachbar[k][1];
					int sorteCount[]=new int[6];
					for(int i=0;i<4;i++){
						t=(nachbar[i][0]+xx)+"."+(nachbar[i][1]+yy);
						Teil n=feld[curPl].get(t);
						if(n!=null && ((teile[n.art]>>7)&7)==0) {
							int sorte = (teile[n.art]>>4)&7;
							if(((pp>>(15+sorte-1))&1)==1) sorteCount[sorte-1]++;
						}
					}
					for(int i=0;i<4;i++){
						int j = (i+1)%4;
						t=(nachbar[i][0]+xx+nachbar[j][0])+"."+(nachbar[i][1]+yy+nachbar[j][1]);
						Teil n=feld[curPl].get(t);
						if(n!=null && ((teile[n.art]>>7)&7)==0) {
							int sorte = (teile[n.art]>>4)&7;
							if(((pp>>(15+sorte-1))&1)==1) sorteCount[sorte-1]++;
						}
					}
					int anzahlSorte = 0;
					int anzahl = 0;
					for(int i=0;i<6;i++){
						if(sorteCount[i]>0){
							anzahl+=sorteCount[i];
							anzahlSorte++;
						}
					}
					int farbe = (p>>4)&7;
					boolean isFarbe = false;
					if(((pp>>(farbe+15-1))&1)==1) isFarbe = true;
					if(sorteCount[((p>>4)&7)-1]>0){
						// Sorte schon vorhanden: nur die Anzahl steigt
						punkte += anzahlSorte;
					}
					else if(sorteCount[((p>>4)&7)-1]==0 && isFarbe){
						// neue Sorte am Bazar
						anzahlSorte++;
						anzahl++;
						punkte += (anzahlSorte*anzahl)-((anzahlSorte-1)*(anzahl-1));
					}
				}
			}
			// Diagonal bazaars are handled the same way, their cell reached as nachbar[k] plus
			// nachbar[(k+1)%4].
			for(int k=0;k<4;k++){
				int jj = (k+1)%4;
				t=(nachbar[k][0]+x+nachbar[jj][0])+"."+(nachbar[k][1]+y+nachbar[jj][1]);
				Teil nn=feld[curPl].get(t);
				int pp=-1;
				if(nn!=null) pp = teile[nn.art];
				if(nn!=null && ((pp>>7)&7)==3){
					int xx=x+nachbar[k][0]+nachbar[jj][0];
					int yy=y+nachbar[k][1]+nachbar[jj][1];
					int sorteCount[]=new int[6];
					for(int i=0;i<4;i++){
						t=(nachbar[i][0]+xx)+"."+(nachbar[i][1]+yy);
						Teil n=feld[curPl].get(t);
						if(n!=null && ((teile[n.art]>>7)&7)==0) {
							int sorte = (teile[n.art]>>4)&7;
							if(((pp>>(15+sorte-1))&1)==1) sorteCount[sorte-1]++;
						}
					}
					for(int i=0;i<4;i++){
						int j = (i+1)%4;
						t=(nachbar[i][0]+xx+nachbar[j][0])+"."+(nachbar[i][1]+yy+nachbar[j][1]);
						Teil n=feld[curPl].get(t);
						if(n!=null && ((teile[n.art]>>7)&7)==0) {
							int sorte = (teile[n.art]>>4)&7;
							if(((pp>>(15+sorte-1))&1)==1) sorteCount[sorte-1]++;
						}
					}
					int anzahlSorte = 0;
					int anzahl = 0;
					for(int i=0;i<6;i++){
						if(sorteCount[i]>0){
							anzahl+=sorteCount[i];
							anzahlSorte++;
						}
					}
					int farbe = (p>>4)&7;
					boolean isFarbe = false;
					for(int f=0;f<6;f++){
						if(((pp>>(farbe+15-1))&1)==1) isFarbe = true;
					}
					if(sorteCount[((p>>4)&7)-1]>0){
						// Sorte schon vorhanden: nur die Anzahl steigt
						punkte += anzahlSorte;
					}
					else if(sorteCount[((p>>4)&7)-1]==0 && isFarbe){
						// neue Sorte am Bazar
						anzahlSorte++;
						anzahl++;
						punkte += (anzahlSorte*anzahl)-((anzahlSorte-1)*(anzahl-1));
					}
				}
			}
		}
		siegpunkteBazare[curPl]+=punkte; // unten bei wertung punkte dazurechenen
	}
	/**
	 * Checks whether the board stays connected without the tile at (x,y), which the caller has
	 * already removed from feld; gate cells are refused. A flood fill from the start over open
	 * walls collects reachable cells, and every former neighbour must be among them, except camps,
	 * which only trigger the camp check.
	 */
	public boolean reseveAusbauTest(int curPl,int x,int y,int p)
	{	
		// Erweiterung Stadttore: keine wegnahme
		if(this.module[4])
		{
			for(int i=0;i<stadttoreGebaut[curPl].size();i++)
			{
				if(x==(stadttoreGebaut[curPl].elementAt(i)>>20) && y==((stadttoreGebaut[curPl].elementAt(i)>>10)&1023)) return false;
			}
		}
		int k=0;
		boolean z=false;
		Vector<String> erreichbar=new Vector<String>();
		// der Start ist immer erreichbar
		erreichbar.addElement("100.100");
		String s=x+"."+y;
		boolean checkFeldlager = false;
		Teil teil;
		// kein Feldlager: alle ueber Wege erreichbaren Plaettchen sammeln
		if(((p>>7)&7)!=2)
		{
			while (k<erreichbar.size())
			{
				String s1=erreichbar.elementAt(k);
				int[] cor=stringToCor(s1);
				Teil t=feld[curPl].get(s1);
				for (int i=0;i<4;i++)
				{
					String se=(cor[0]+nachbar[i][0])+"."+(cor[1]+nachbar[i][1]);
					Teil n=feld[curPl].get(se);
					if (n!=null)
					{
						if ((t.mauer[i]==0)&&(!erreichbar.contains(n.pos))) erreichbar.addElement(n.pos);
					}
				}
				k++;
			}
			String s1=cor2String(x,y);
			teil=feld[curPl].get(s1);
			for (int i=0;i<4;i++)
			{
				String se=(x+nachbar[i][0])+"."+(y+nachbar[i][1]);
				Teil n=feld[curPl].get(se);
				if (n!=null)
				{
					if (!erreichbar.contains(n.pos))
					{
						if (((teile[n.art]>>7)&7)==2) // 2 Feldlager
						{
							checkFeldlager = true;
						}
						else return false;
					}
				}
			}	
		}
		else
		{
			// Removing a camp skips the path search, since camps carry no paths; only the camp
			// check runs.
			checkFeldlager = true;
		}
		
		// Feldlager muessen an ein erreichbares Plaettchen grenzen
		if(checkFeldlager)
		{
			// Camps join the reached set when they touch a reached cell or any non-camp tile.
			// Passes repeat until one adds nothing, and false is returned when that final pass
			// still finds a camp left out.
			boolean z1=true;
			z=true;
			while (z1)
			{
				z1=false;
				Enumeration<?> e=feld[curPl].keys();
				while (e.hasMoreElements())
				{
					String s1=(String)e.nextElement();
					if (erreichbar.contains(s1)) continue;
					Teil t=feld[curPl].get(s1);
					if (((teile[t.art]>>7)&7)==2) // 2 Feldlager
					{
						z=false;
						int[] cor=stringToCor(s1);
						for (int i=0;i<4;i++)
						{
							String se=(cor[0]+nachbar[i][0])+"."+(cor[1]+nachbar[i][1]);
							if (erreichbar.contains(se))
							{
								erreichbar.add(s1);
								z=true;
								z1=true;
							}
							else
							{
								Teil n=feld[curPl].get(se);
								if ((n!=null)&&(((teile[n.art]>>7)&7)!=2))
								{
									erreichbar.add(s1);
									z=true;
									z1=true;
								}
							}
						}
					}
				}
			}	
		}
		else
		{
			z=true;
		}
		
		return z;
	}
	
	/**
	 * Runs a reserve action. act 6 inserts reserve tile was at wo, 7 moves the tile at wo to the
	 * reserve and 8 swaps them, with wo packed as (x<<10)|y. Afterwards phase is 5 if bought tiles
	 * still wait in neu, otherwise 10.
	 */
	public boolean reserve(int curPl,int act,int was,int wo,int stadttor)
	{
		int[] v=new int[3];
		v[0]=was;  // Teil
		v[1]=wo>>10; // x
		v[2]=wo&1023; // y
		
		// Was will er?
		int aktion= act-5;
			
		if (aktion==1)
		{
			// nehmen und reinbauen
			int x=v[1];
			int y=v[2];
			String s=x+"."+y;
			// The index check keeps elementAt within the reserve.
			if (v[0]<0||v[0]>=reserve[curPl].size()) return false;
			int p=teile[reserve[curPl].elementAt(v[0])];
			if (!einbauTest(curPl,p,x,y,stadttor)) return false;
			
			// Erweiterung Stadttore: Stadttor benutzen
			if(this.module[4] && stadttor>0){
				this.stadttorBenutzen(curPl,x,y,stadttor);
			}
			
			// Erweiterung Bonuskarten: wird das Teil einer Bonuskarte eingebaut, ist die Karte einsetzbar
			if(this.module[2]){
				for (int d=0;d<3;d++){
					if(this.bonusKartenSpieler[curPl][d]==reserve[curPl].elementAt(v[0])) this.bonusKartenSpielerEinbau[curPl][d]=true;
				}
			}		
			// Erweiterung Bauhuetten
			if(this.module[3]&&(((p>>7)&7)!=3) && (((p>>7)&7)!=2)){
				this.bauhuettenAnzahlZaehlenEinbau(curPl,p,x,y);
			}
			
			// Erweiterung Feldlager
			if(this.module[6]){
				this.feldlagerPunkteBestimmenEinbau(curPl,p,x,y);
			}
			if(this.module[8]&&(((p>>7)&7)!=1) && (((p>>7)&7)!=2)){
				this.bazarPunkteBestimmenEinbau(curPl,p,x,y);
			}
			// das eigentliche Einbauen	
			Teil tile = new Teil(s,reserve[curPl].elementAt(v[0]));
			feld[curPl].put(s,tile);			
			sendTeilAnim(12,curPl,tile,curPl);
			reserve[curPl].removeElementAt(v[0]);
			anzahl[curPl][7]--;
			if (((p>>7)&7)==0&&(p>0)) anzahl[curPl][((p>>4)&15)-1]++;
			if ((((p>>7)&7)!=2)) {
				this.mauerBau(0,curPl,p,x,y);
			}
		}
		else if (aktion==2) // 2:
		{
			// wegnehmen und auf reserve legen
			int x=v[1];
			int y=v[2];
			String sorg=x+"."+y;
			boolean ret=true;
			
			int nachbarAnz=0;
				
			// Start und leere Felder koennen nicht weggenommen werden
			if (sorg.equals("100.100")||(feld[curPl].get(sorg)==null)) return false;
			
			// Erweiterung Stadttore: keine wegnahme
			if(this.module[4])
			{
				for(int i=0;i<stadttoreGebaut[curPl].size();i++)
				{
					if(x==(stadttoreGebaut[curPl].elementAt(i)>>20) && y==((stadttoreGebaut[curPl].elementAt(i)>>10)&1023)) return false;
				}
			}
			
			for (int d=0;d<4;d++){
				String t=(nachbar[d][0]+x)+"."+(nachbar[d][1]+y);
				Teil te=feld[curPl].get(t);
				// Wenn ich 4 nachbarn habe, darf ich eines nicht herausnehmen
				if (te!=null) nachbarAnz++;
			}
			 
			// A tile enclosed on all four sides cannot be lifted out.
			if (nachbarAnz==4)	return false;

			
			// The tile is taken out for a trial, so reseveAusbauTest sees the board without it; on
			// failure it is put back unchanged.
			Teil tile=feld[curPl].remove(sorg);
			int part = tile.art;
			int porg=teile[part];
			// als ob es weggenommen worden waere...
			if (!reseveAusbauTest(curPl,x,y,porg))
			{ 
				ret=false;
			}
			if (!ret)
			{
				// wieder zuruecklegen
				feld[curPl].put(sorg,tile);
				return false;
			}

			// wenn es bonus-teil ist, dann den bonus-zaehler zurueckstellen / auschalten
			if(this.module[2]){
				// A played bonus card whose tile is lifted becomes unplayable again, and its extra
				// building count is withdrawn.
				for (int d=0;d<3;d++){
					if(this.bonusKartenSpieler[curPl][d]==part && this.bonusKartenSpielerCheck[curPl][d]){
						this.bonusKartenSpielerEinbau[curPl][d]=false;
						this.bonusKartenSpielerCheck[curPl][d]=false;
						anzahl[curPl][((teile[this.bonusKartenSpieler[curPl][d]]>>4)&15)-1]--;
					}
				}
			}
			// Anzahlen
			if (((porg>>7)&7)==0&&(porg>0)) anzahl[curPl][((porg>>4)&15)-1]--;
			anzahl[curPl][7]++;
			
			// Aussenmauer
			if ((((porg>>7)&7)!=2)) {
				// Outer walls after removal: a wall side that faced empty space disappears, while
				// a side facing a neighbour becomes outer, since that neighbour's matching wall
				// now faces the gap.
				for (int d=0;d<4;d++){
					String t=(v[1]+nachbar[d][0])+"."+(v[2]+nachbar[d][1]);
					Teil te=feld[curPl].get(t);
					if (te==null)  // kein Nachbar: Aussenmauer faellt weg
					{
						if (((porg>>d)&1)==1) aussenmauer[curPl].removeElement(corToInt3(v[1]+(d==2?1:0),v[2]+(d==1?1:0),d%2));
					}
					else // Nachbar: Mauer wird zur Aussenmauer
					{
						if (((porg>>d)&1)==1) aussenmauer[curPl].addElement(corToInt3(v[1]+(d==2?1:0),v[2]+(d==1?1:0),d%2));
					}
				}
			}
			if ((((porg>>7)&7)!=2)) {
				this.mauerBau(1,curPl,porg,v[1],v[2]);
			}
			// Erweiterung Bauhuetten
			if(this.module[3]){
				this.bauhuettenAnzahlZaehlenAusbau(curPl,porg,x,y);
			}
			// Erweiterung Feldlager
			if(this.module[6]){
				this.feldlagerPunkteBestimmenAusbau(curPl,porg,x,y);
			}
			// Erweiterung Bazare
			if(this.module[8]){
				this.bazarPunkteBestimmenAusbau(curPl,porg,x,y);
			}
			reserve[curPl].addElement(part);
			sendTeilAnim(curPl,12,tile,curPl);
		}
		else if (aktion==3) // 3:
		{
			// tauschen
			int x=v[1];
			int y=v[2];
			String s=x+"."+y;
			if (v[0]<0||v[0]>=reserve[curPl].size()) return false;
			int p=teile[reserve[curPl].elementAt(v[0])];
			// Feldlager nur gegen Feldlager tauschen
			boolean isFeldlagerP = false;
			if(((p>>7)&7)==2) // feldlager
			{
				isFeldlagerP = true; 
			}
			// Erweiterung Stadttore: keine veraenderung erlaubt
			if(this.module[4])
			{
				for(int i=0;i<stadttoreGebaut[curPl].size();i++)
				{
					if(x==(stadttoreGebaut[curPl].elementAt(i)>>20) && y==((stadttoreGebaut[curPl].elementAt(i)>>10)&1023)) return false;
				}
			}
			boolean weg=false;
			Teil n=feld[curPl].get(s);
			if (s.equals("100.100")||(n==null)) return false;
			boolean isFeldlagerN = false;
			if(((teile[n.art]>>7)&7)==2) // feldlager
			{
				isFeldlagerN = true; 
			}			
			// Camps swap only with camps, as in tauschTest.
			if(isFeldlagerP != isFeldlagerN) return false; // beide feldlager oder beide kein feldlager
			
			
			// Each neighbour's facing wall must match the new tile, and at least one neighbour
			// must exist.
			for (int d=0;d<4;d++)
			{
				String t=(nachbar[d][0]+x)+"."+(nachbar[d][1]+y);
				Teil n1=feld[curPl].get(t);
				if (n1!=null)
				{
					if (((p>>d)&1)!=(n1.mauer[kompnachbar[d]])) return false;
					else weg=true;
				}
			}
			if (!weg) return false;
			int palt=teile[feld[curPl].get(s).art];
			// Only sides facing empty cells change aussenmauer: a wall the old tile lacked is
			// added and a wall the new one lacks is removed; sides toward neighbours keep matching
			// walls.
			for (int d=0;d<4;d++)
			{
				String t=(nachbar[d][0]+x)+"."+(nachbar[d][1]+y);
				Teil n1=feld[curPl].get(t);
				// es war nicht belegt
				if (n1==null)
				{
					if (((p>>d)&1)==1)
					{
						if (((palt>>d)&1)==0)
						{
							aussenmauer[curPl].addElement(corToInt3(x+(d==2?1:0),y+(d==1?1:0),d%2));
						}
					}
					if (((p>>d)&1)==0)
					{
						if (((palt>>d)&1)==1)
						{
							aussenmauer[curPl].removeElement(corToInt3(x+(d==2?1:0),y+(d==1?1:0),d%2));
						}
					}
				}
			}
			// Erweiterung Bauhuetten: altes Plaettchen abziehen
			if(this.module[3]){
				// Counters for the old tile are withdrawn while it is still on the board; the new
				// tile's gains are added after the old one is removed and before the new one is
				// put.
				this.bauhuettenAnzahlZaehlenAusbau(curPl,palt,x,y);
			}
			// Erweiterung Feldlager
			if(this.module[6]){
				this.feldlagerPunkteBestimmenAusbau(curPl,palt,x,y);
			}
			// Erweiterung Bazare
			if(this.module[8]){
				this.bazarPunkteBestimmenAusbau(curPl,palt,x,y);
			}
			Teil n1=feld[curPl].remove(s);
			sendTeilAnim(curPl,12,n1,curPl);
			// Erweiterung Bauhuetten: neues Plaettchen zaehlen
			if(this.module[3]&&(((p>>7)&7)!=3) && (((p>>7)&7)!=2)){
				this.bauhuettenAnzahlZaehlenEinbau(curPl,p,x,y);
			}
			// Erweiterung Feldlager
			if(this.module[6]){
				this.feldlagerPunkteBestimmenEinbau(curPl,p,x,y);
			}
			// Erweiterung Bazare
			if(this.module[8]&&(((p>>7)&7)!=1) && (((p>>7)&7)!=2)){
				this.bazarPunkteBestimmenEinbau(curPl,p,x,y);
			}
			Teil tile = new Teil(s,reserve[curPl].removeElementAt(v[0]));
			feld[curPl].put(s,tile);
			sendTeilAnim(12,curPl,tile,curPl);
			// wenn n1 ein Bonus-Teil ist, dann den Bonus-Zaehler zurueckstellen
			if(this.module[2]){
				for (int d=0;d<3;d++){
					if(this.bonusKartenSpieler[curPl][d]==n1.art && this.bonusKartenSpielerCheck[curPl][d]){
						this.bonusKartenSpielerEinbau[curPl][d]=false;
						this.bonusKartenSpielerCheck[curPl][d]=false;
						anzahl[curPl][((teile[this.bonusKartenSpieler[curPl][d]]>>4)&15)-1]--;
					}
				}
			}
			if(this.module[2]){
				for (int d=0;d<3;d++){
					if(this.bonusKartenSpieler[curPl][d]==tile.art) this.bonusKartenSpielerEinbau[curPl][d]=true;
				}
			}
			// The own-sort building count is not touched by the counters above, so it is adjusted
			// here by adding the new tile's sort and subtracting the old one's; camps are not
			// counted.
			reserve[curPl].addElement(n1.art);
			if(!isFeldlagerP){
				if(p>0&&((p>>7)&7)==0) anzahl[curPl][((p>>4)&15)-1]++; // immer eines dazu, wenn normales Gebaeude
				if(teile[n1.art]>0&&((teile[n1.art]>>7)&7)==0) anzahl[curPl][((teile[n1.art]>>4)&15)-1]--;
			}
			// Mauerlaenge neu bestimmen
			this.mauerBau(2,curPl,p,v[1],v[2]);
		}
		
		if (neu.size()==0) phase=10;
		else phase=5;
		return true;
	}

	/**
	 * Mirrors bazarPunkteBestimmenEinbau with subtraction: a removed bazaar loses its full value,
	 * and a removed building loses the number of sorts if its sort stays at the bazaar, or s*n -
	 * (s-1)(n-1) if it was the only one of its sort.
	 */
	private void bazarPunkteBestimmenAusbau(int curPl, int p, int x, int y) {
		int punkte = 0;
		String t="";
		// Bazar wird entfernt: seine Punkte abziehen
		if(((p>>7)&7)==3){
			int sorteCount[]=new int[6];
			// direkte Nachbarn
			for(int i=0;i<4;i++){
				t=(nachbar[i][0]+x)+"."+(nachbar[i][1]+y);
				Teil n=feld[curPl].get(t);
				if(n!=null && ((teile[n.art]>>7)&7)==0){
					int sorte = (teile[n.art]>>4)&7;
					if(((p>>(15+sorte-1))&1)==1) sorteCount[sorte-1]++;
				}
			}
			// diagonale Nachbarn
			for(int i=0;i<4;i++){
				int j = (i+1)%4;
				t=(nachbar[i][0]+x+nachbar[j][0])+"."+(nachbar[i][1]+y+nachbar[j][1]);
				Teil n=feld[curPl].get(t);
				if(n!=null && ((teile[n.art]>>7)&7)==0) {
					int sorte = (teile[n.art]>>4)&7;
					if(((p>>(15+sorte-1))&1)==1) sorteCount[sorte-1]++;
				}
			}
			int anzahlSorte = 0;
			int anzahl = 0;
			for(int i=0;i<6;i++){
				if(sorteCount[i]>0){
					anzahl+=sorteCount[i];
					anzahlSorte++;
				}
			}
			punkte = anzahlSorte*anzahl;
		}
		// normales Gebaeude wird entfernt: Verlust benachbarter Bazare bestimmen
		else if(((p>>7)&7)==0){
			for(int k=0;k<4;k++){
				t=(nachbar[k][0]+x)+"."+(nachbar[k][1]+y);
				Teil nn=feld[curPl].get(t);
				int pp=-1;
				if(nn!=null) pp = teile[nn.art];
				if(nn!=null && ((pp>>7)&7)==3){
					int xx=x+nachbar[k][0];
					int yy=y+nachbar[k][1];
					int sorteCount[]=new int[6];
					for(int i=0;i<4;i++){
						t=(nachbar[i][0]+xx)+"."+(nachbar[i][1]+yy);
						Teil n=feld[curPl].get(t);
						if(n!=null && ((teile[n.art]>>7)&7)==0) {
							int sorte = (teile[n.art]>>4)&7;
							if(((pp>>(15+sorte-1))&1)==1) sorteCount[sorte-1]++;
						}
					}
					for(int i=0;i<4;i++){
						int j = (i+1)%4;
						t=(nachbar[i][0]+xx+nachbar[j][0])+"."+(nachbar[i][1]+yy+nachbar[j][1]);
						Teil n=feld[curPl].get(t);
						if(n!=null && ((teile[n.art]>>7)&7)==0) {
							int sorte = (teile[n.art]>>4)&7;
							if(((pp>>(15+sorte-1))&1)==1) sorteCount[sorte-1]++;
						}
					}
					int anzahlSorte = 0;
					int anzahl = 0;
					for(int i=0;i<6;i++){
						if(sorteCount[i]>0){
							anzahl+=sorteCount[i];
							anzahlSorte++;
						}
					}
					if(sorteCount[((p>>4)&7)-1]>1){
						// Sorte bleibt am Bazar vorhanden
						punkte += anzahlSorte;
					}
					else if(sorteCount[((p>>4)&7)-1]==1){
						// Sorte faellt am Bazar weg
						punkte += (anzahlSorte*anzahl)-((anzahlSorte-1)*(anzahl-1));
					}
				}
			}
			for(int k=0;k<4;k++){
				int jj = (k+1)%4;
				t=(nachbar[k][0]+x+nachbar[jj][0])+"."+(nachbar[k][1]+y+nachbar[jj][1]);
				Teil nn=feld[curPl].get(t);
				int pp=-1;
				if(nn!=null) pp = teile[nn.art];
				if(nn!=null && ((pp>>7)&7)==3){
					int xx=nachbar[k][0]+x+nachbar[jj][0];
					int yy=nachbar[k][1]+y+nachbar[jj][1];
					int sorteCount[]=new int[6];
					for(int i=0;i<4;i++){
						t=(nachbar[i][0]+xx)+"."+(nachbar[i][1]+yy);
						Teil n=feld[curPl].get(t);
						if(n!=null && ((teile[n.art]>>7)&7)==0) {
							int sorte = (teile[n.art]>>4)&7;
							if(((pp>>(15+sorte-1))&1)==1) sorteCount[sorte-1]++;
						}
					}
					for(int i=0;i<4;i++){
						int j = (i+1)%4;
						t=(nachbar[i][0]+xx+nachbar[j][0])+"."+(nachbar[i][1]+yy+nachbar[j][1]);
						Teil n=feld[curPl].get(t);
						if(n!=null && ((teile[n.art]>>7)&7)==0) {
							int sorte = (teile[n.art]>>4)&7;
							if(((pp>>(15+sorte-1))&1)==1) sorteCount[sorte-1]++;
						}
					}
					int anzahlSorte = 0;
					int anzahl = 0;
					for(int i=0;i<6;i++){
						if(sorteCount[i]>0){
							anzahl+=sorteCount[i];
							anzahlSorte++;
						}
					}
					if(sorteCount[((p>>4)&7)-1]>1){
						// Sorte bleibt am Bazar vorhanden
						punkte += anzahlSorte;
					}
					else if(sorteCount[((p>>4)&7)-1]==1){
						// Sorte faellt am Bazar weg
						punkte += (anzahlSorte*anzahl)-((anzahlSorte-1)*(anzahl-1));
					}
				}
			}
		}
		siegpunkteBazare[curPl]-=punkte;
	}

	/**
	 * Runs the same walks as feldlagerPunkteBestimmenEinbau and subtracts the result.
	 */
	private void feldlagerPunkteBestimmenAusbau(int curPl, int p, int x, int y) {
		int punkte = 0;
		int himmelsrichtungCount[]=new int[4];
		boolean feldLagerGefunden[]={false,false,false,false};

		// in jeder der 4 Richtungen Plaettchen bis zum naechsten Feldlager oder zur Luecke zaehlen
		for(int h=0;h<4;h++){
			boolean weiter=true;
			int xx=x;
			int yy=y;
			feldLagerGefunden[h]=false;
			while(weiter){
				xx+=nachbar[h][0];
				yy+=nachbar[h][1];
				String t=(xx+"."+yy);
				Teil n=feld[curPl].get(t);
				if(n==null) weiter=false;
				else if(((teile[n.art]>>7)&7)==2){
					weiter=false; 
					feldLagerGefunden[h]=true;
				}
				else{
					himmelsrichtungCount[h]+=1;
				}
			}
		}
		// Feldlager wird entfernt
		if(((p>>7)&7)==2){
			for(int i=0;i<4;i++){
				if(((p>>i)&1)==1){
					punkte+=himmelsrichtungCount[i];
				}
			}
		}
		// anderes Plaettchen wird entfernt
		else  {
			for(int i=0;i<4;i++){
				if(feldLagerGefunden[i]){
					punkte+=himmelsrichtungCount[(i+2)%4]+1;
				}
			}
		}
		siegpunkteFeldlager[curPl]-=punkte;
	}
	
	/**
	 * Counts neighbours as bauhuettenAnzahlZaehlenEinbau does and subtracts them from the sort.
	 */
	private void bauhuettenAnzahlZaehlenAusbau(int curPl, int p, int x, int y) {
		int sorte=0; // Sorte = Gebaeudeart der Bauhuette
		int sorteCount=0;
		
		// Bauhuette wird entfernt
		if(((p>>7)&7)==1){
			// Nachbarn in alle vier Himmelsrichtungen pruefen
			sorte = (p>>4)&7;
			for(int i=0;i<4;i++){
				String t=(nachbar[i][0]+x)+"."+(nachbar[i][1]+y);
				Teil n=feld[curPl].get(t);
				if(n!=null)
				{
					int art = n.art;
					int a = (p>>i)&1;
					if(sorte == ((teile[n.art]>>4)&7) && a==0){
						sorteCount++;
					}
				}
			}
			anzahl[curPl][sorte-1]-=sorteCount;
		}
		// normales Gebaeude wird entfernt
		else if(p>0 && ((p>>7)&7)==0) {
			sorte = (p>>4)&7;
			for(int i=0;i<4;i++){
				String t=(nachbar[i][0]+x)+"."+(nachbar[i][1]+y);
				Teil n=feld[curPl].get(t);
				int a = (p>>i)&1;
				if(n!=null && ((teile[n.art]>>7)&7)==1 && sorte == ((teile[n.art]>>4)&7) && a!=0){
				}
				else if(n!=null && ((teile[n.art]>>7)&7)==1 && sorte == ((teile[n.art]>>4)&7) && a==0) sorteCount++;
			}
			anzahl[curPl][sorte-1]-=sorteCount;
		}
	}
	
	/**
	 * Records a gate with side mask stadttor at (x,y) and the matching entry on the neighbour
	 * across that side with the opposite bit: mask 0b0100 (direction 2) at (100,100) gives
	 * (101,100) with mask 1. The player's held gates drop by one.
	 */
	private void stadttorBenutzen(int curPl,int x, int y,int stadttor){
		
		// speichere neues stadttor bei den gebauten Stadttoren
		stadttoreGebaut[curPl].addElement((x<<20)|(y<<10)|stadttor);
		int xC=x;
		int yC=y;
		int stadttorC=0;
		for(int i=0;i<4;i++){ // Gegenstueck auf dem Nachbarfeld bestimmen
			if(((stadttor>>i)&1)==1){
				stadttorC=1<<(i+2)%4;
				if(i%2==0 ) xC=x-1+i;
				if(i%2==1) yC=y+2-i;
			}
		}
		stadttoreGebaut[curPl].addElement((xC<<20)|(yC<<10)|stadttorC);
		stadttoreSpieler[curPl]--;
	}
	
	/**
	 * Final distribution: each player's money per color (plus coins under module 7) is summed, and
	 * each remaining market tile goes to the single highest holder of its color. Sums 7, 7 and 9
	 * give the tile to the third player; 7, 9 and 9 give it to nobody. Phase 19 follows if any
	 * tile was handed out, otherwise the final scoring runs at once.
	 */
	public void endwertung()
	{
		int geldmax[]=new int[4];
		int max[]=new int[4];
		int summen[][]=ObjArr.get2Int(anzMitSpieler,4);
		boolean verteilt=false;
		for (int j=0;j<anzMitSpieler;j++)
		{
			for (int i=0;i<geld[j].size();i++)
			{
				if ((geld[j].elementAt(i)>0)&&(geld[j].elementAt(i)>>10<4)) summen[j][geld[j].elementAt(i)>>10]+=geld[j].elementAt(i)&1023;
			}
			// Erweiterung Wechselgeld
			if(this.module[7]){
				for (int i=0;i<4;i++) summen[j][i]+=muenzenSpieler[j][i];
			}
		}
		for(int i=0;i<anzMitSpieler;i++){
			if(neuende[i].size()>0) neuende[i].removeAllElements();
		}

		// Plaettchen im Bauhof gehen an den Spieler mit dem meisten Geld der Farbe
		for (int i=0;i<4;i++)
		{
			max[i]=-1;
			if (bauhof[i]>=0) for (int j=0;j<anzMitSpieler;j++)
			{
				if (summen[j][i]>geldmax[i])
				{
					geldmax[i]=summen[j][i];
					max[i]=j;
				}
				else if (summen[j][i]==geldmax[i]){
					// Gleichstand: niemand bekommt das Plaettchen
					max[i]=-1;
				}
			}
			if((bauhof[i]>0) && (max[i]>-1)) {
				neuende[max[i]].addElement(bauhof[i]);
				sendTeilAnim((i<<10)|10,11,new Teil("100.100",bauhof[i]),max[i]);
				bauhof[i]*=-1;
				verteilt=true;
			}
		}
		if (verteilt)
		{
			phase=19;
		}
		else wertung(2);
	}
	
	
	/**
	 * Scores round i (0-2). With two players the dummy row 2 joins as a third. Round i pays places
	 * 1 to i+1 from the wertungen row chosen by this round's rank card. Players tied on a place
	 * share the points of the places they fill, rounded down: two tied first in round 1 on row
	 * {8,1,0} get (8+1)/2 = 4 each. Players without a building of a sort get nothing for it.
	 */
	public void wertung(int i)
	{
		int abrechneAnzahl = anzMitSpieler;
		if(anzMitSpieler == 2) abrechneAnzahl = 3;
		
		int platz[][]=ObjArr.get2Int(abrechneAnzahl,6);
		int[][] platzanz = new int[6][3];	
		for (int j=0;j<abrechneAnzahl;j++)
		{
			for (int k=0;k<6;k++)
			{
				platz[j][k]=1;
				wertungspoints[j][k]=0;				
			}
			wertungspoints[j][7]=0;
			wertungspoints[j][6]=0;
		}
		
		
		// Pairwise, a player's place in a sort rises by one for every other player with more
		// buildings; equal counts share a place, e.g. counts 4, 4 and 2 give places 1, 1 and 3.
		for (int j=0;j<6;j++)
		{
			for (int u=0;u<abrechneAnzahl-1;u++)
			{
				for (int v=u+1;v<abrechneAnzahl;v++)
				{
					if (anzahl[u][j]<anzahl[v][j]) platz[u][j]++;
					else if (anzahl[u][j]>anzahl[v][j]) platz[v][j]++;
				}
			}
		}
	
		
		// platzanz[j][k-1] counts the players on place k for the places this round pays.
		for (int j=0;j<6;j++)
		{
			
			for (int k=1;k<=i+1;k++)
			{
				for (int u=0;u<abrechneAnzahl;u++)
				{
					if (platz[u][j]==k) platzanz[j][k-1]++;
				}
				
			}
		}
		
		for (int k=0;k<=i;k++)
		{
			for (int j=0;j<6;j++)
			{
				int rangFarbe = this.wertungskartenArray[i][j];
				
				int p=0;
				for (int l=0;l<platzanz[j][k];l++)
				{
					// Places beyond third pay nothing, so a tie filling places 3 and 4 shares only
					// the third place's points.
					if (k+l<3) p+=wertungen[i][rangFarbe][k+l];
				}
				for (int u=0;u<abrechneAnzahl;u++)
				{
					if ((platz[u][j]==k+1)&&(anzahl[u][j]>0))
					{
						wertungspoints[u][j]=(p/platzanz[j][k]);
						points[u]+=wertungspoints[u][j];
						wertungspoints[u][7]+=wertungspoints[u][j];
					}
				}
			}
		}
		// Camp points enter the totals at every scoring, bazaar points only at the final one and
		// only into points, and the wall length at every scoring.
		if(this.module[6]){
			for(int m=0;m<anzMitSpieler;m++) { wertungspoints[m][7]+=siegpunkteFeldlager[m]; points[m]+=siegpunkteFeldlager[m]; }
		}
		if(this.module[8]){
			if(i==2){
				for(int m=0;m<anzMitSpieler;m++) points[m]+=siegpunkteBazare[m];
			}
		}
		for (int j=0;j<anzMitSpieler;j++)
		{
			points[j]+=anzahl[j][6];
			wertungspoints[j][7]+=anzahl[j][6];
			wertungspoints[j][6]=anzahl[j][6];
		}
		phase=9;
		trackAchievements();
		// After the final scoring the result is stored, and in test mode matchwertung starts the
		// next game instead of ending this one.
		if (i==2)  // letzte Wertung
		{
			int[] scored = new int[anzMitSpieler];
			int max = 0;
			for (int u=0;u<anzMitSpieler;u++)
			{
				scored[u]=points[u];
				if (max<points[u]) {
					max=points[u];
				}
			}
			// Records
			trackRecords();
			// Speichern des Spiels.
			insertGame(getSpielID(),scored);
			// und Neue Werte berechnen
			calcNewRatings(max);
			sendAchievementChange();
			if (testAnz==0) spielEnde();
			else
			{
				testAnz--;
				matchwertung(scored);
			}
		}
	}

	// for receive from Client or KI-AI
	@Override
	public synchronized void doAnswer(int command, ServerThread pl,Data dat)
    {
        // doAnswer is synchronized, so actions are handled one at a time; only command 200 from a
        // connection whose kiebitz flag is false reaches execAction, with the packed action in
        // element 0.
        switch (command)
        {
            case 200: if (!pl.kiebitz)  execAction(pl.playing,(Integer)dat.v.elementAt(0),dat); break;
            default: break;
        }
    }
    
	// Karten fuer den Dummy-Spieler im 2-Personen-Spiel
    public void dirkKarten()
    {    	
    	// After a scoring the dummy pile draws six more tiles, or a third of the remaining stack
    	// after the second scoring, e.g. 30 left gives 10.
    	int danz=6;
		if (wertung==1) danz=kartenStapel.size()/3;
		
		// es ist im 2 spieler spiel
		if (anzMitSpieler==2)
		{
			// es ist ein karte auf stapel
			if (kartenStapel.size()>0)
			{
				for (int j=0;j<danz;j++)
				{
					int h=kartenStapel.removeFirst();
					dirk.addElement(h);
					
					sendTeilAnim(14,13,new Teil("100.100",h),-1);

					if (((teile[h]>>7)&7)==0) anzahl[2][((teile[h]>>4)&15)-1]++;
				}
				// sortieren
				for (int i=0;i<dirk.size()-1;i++)
				{
					for (int j=i+1;j<dirk.size();j++)
					{
						if (dirk.elementAt(j)<dirk.elementAt(i))
						{
							int t1=dirk.elementAt(j);
							int t2=dirk.elementAt(i);
							dirk.setElementAt(t1,i);
							dirk.setElementAt(t2,j);
						}
					}
				}
			}
		}
    }
    
    /**
     * Decodes act into action a (bits 25-31) and data (low 25 bits); with gates the data is cut to
     * 15 bits and bits 15-18 carry the gate mask. Action 127 steps back, 33 plays bonus cards, and
     * 0, 9 and 19 handle start, scoring and final placement for any seat; turn actions 1-8 run
     * only for currentPlayer in the matching phase. Whether anything ran decides between a
     * rejection reply and waking AI seats.
     */
    public void execAction(int curPl, int act,Data vec)
    {
    	// Aktion in den oberen 7 Bit, Daten in den unteren 25 Bit
    	int a= (act>>25)&127;
		int was= act&33554431;
		
		boolean newAct=false;

			if (a==127)
			{
				// Undo is allowed only before anything is committed: choosing money with nothing
				// taken, buying or a reserve choice go back to phase 1, and a reserve sub-action
				// back to 4.
				if ((phase==2&&neuGeld==0)||phase==3||phase==4) phase=1;
				else if (phase==6||phase==7||phase==8) phase=4;
				sendGameStatus();
			}
			else
			{
				// Auswahl zuruecknehmen und neu waehlen
				if ((a==1)&&((was==0)||(was==1)||(was==2))&&((phase==2&&neuGeld==0)||phase==3)) {phase=1;newAct=true;}
				else if ((a==4)&&((was==0)||(was==1)||(was==2))&&((phase==6||phase==7||phase==8))) {phase=4;newAct=true;}
	
				kisleep=9;
				int stadttor=0;
				if(this.module[4]){
					was= act&32767;
					stadttor= (act>>15)&15;
				}
				
				boolean ret=false;
				
				// Bonuskarten einsetzen
				if(a==33){
					for (int i=0;i<3;i++){
						// Each set bit i plays bonus card i once its tile is built and if it has
						// not been played yet, adding one building of that tile's sort.
						if(((was>>i)&1)==1 && bonusKartenSpielerEinbau[curPl][i]&& !bonusKartenSpielerCheck[curPl][i]) { 
							bonusKartenSpielerCheck[curPl][i]=true;
							anzahl[curPl][((teile[this.bonusKartenSpieler[curPl][i]]>>4)&15)-1]++;
							ret = true;
							sendGeldAnim(curPl,curPl,this.bonusKartenSpieler[curPl][i]|6144);
							sendGameStatus();

							this.sendSound(2);
						}
					}
				}
				if ((curPl > -1) && (a==0) && phase==0)
				{
					// A human seat's confirmation moves on at once; an AI seat's does so only when
					// every seat is an AI.
					boolean aufGehts = isKIGame();
					if (!this.isKI[curPl]) aufGehts = true; // ein menschlicher Spieler startet sofort
					ok[curPl]=true;
					if (aufGehts) {
						phase=1;						
						sendGameStatus();
						this.sendSound(2);
					}
					sendOks();
					ret=true;
				}
				// wertung
				if ((curPl > -1) && (a==9) && (phase==9))
				{
					boolean aufGehts = isKIGame();
					if (!this.isKI[curPl]) aufGehts = true; // ein menschlicher Spieler startet sofort
					ok[curPl]=true;
					if (aufGehts) {
						phase=1;	
						dirkKarten();
						sendGameStatus();
						this.sendSound(2);
					}
					sendOks();
					ret=true;
				}
				
				if ((curPl > -1) && a==19 && phase==19 && neuende[curPl].size()>0)
				{ // Plaettchen der Endwertung einbauen
					int wo=(Integer)vec.v.elementAt(1);
					if (einbauen(curPl,was,wo,stadttor)) {
						if (phase==9) sendWertung();
						sendGameStatus();
						this.sendSound(2);
						ret=true;
					}
				}
	
				if ((curPl > -1) && (curPl == currentPlayer))
				{
					
					// am anfang aktionswahl
					if ((a==1) && (phase==1))
					{
						if (aktionswahl(curPl, was))
						{
							sendGameStatus();
							this.sendSound(2);
							ret=true;
						}else if (newAct) {sendGameStatus(); this.sendSound(2);}
					}
	
					// geld nehmen
					if ((a==2)&&(phase==2))
					{
						if (geldnehmen(curPl,was))
						{
							kisleep=0;
							if (phase==10) initRound();
							if (phase==9) sendWertung();
							sendGameStatus();
							this.sendSound(2);
							ret=true;
						}
					}
					if ((a==3)&&(phase==3))
					{
						int wo=(Integer)vec.v.elementAt(1);
						int wo2 = 0;
						if(vec.v.size()>2) wo2=(Integer)vec.v.elementAt(2);
						int muenzen = 0;
						if(vec.v.size()>3) muenzen=(Integer)vec.v.elementAt(3);
						// 0 Bauhof, 1 Bauhuetten, 2 Bazare
						int mod = (was>>10);
						boolean kauf;
						if(mod==1) kauf=kartenehmenBauhuetten(curPl,was,wo,wo2,muenzen);
						else if(mod == 2) kauf=kartenehmenBazare(curPl,was,wo,wo2,muenzen);
						else kauf=kartenehmen(curPl,was,wo,wo2,muenzen);
						if(kauf)
						{
							// Zug beendet: naechste Runde
							if (phase==10) initRound();
							if (phase==9) sendWertung();
							sendGameStatus();
							this.sendSound(2);
							ret=true;
						}
					}
					else if ((a==4)&&(phase==4))
					{
						if (reserveaktionswahl(curPl, was))
						{
							sendGameStatus();
							this.sendSound(2);
							ret=true;
						}else if (newAct) {sendGameStatus(); this.sendSound(2);}
					}
					else if ((a==5)&&(phase==5))
					{
						int wo=(Integer)vec.v.elementAt(1);
						if (einbauen(curPl,was,wo,stadttor))
						{
							kisleep=9;
							if (phase==10) initRound();
							if (phase==9) sendWertung();
							sendGameStatus();
							this.sendSound(2);
							ret=true;
						}
						else // konnte nicht gelegt werden
						{
							System.err.println("Einbau-fehler:");
						}
					}
					else if ((a>5)&&(a<9)&&(phase==a))
					{
						int wo=(Integer)vec.v.elementAt(1);
						if (reserve(curPl,a,was,wo,stadttor))
						{
							if (phase==10) initRound();
							if (phase==9) sendWertung();
							sendGameStatus();
							this.sendSound(2);
							ret=true;
						}
					}
				}
				// On a rejected action a finished turn is still closed, AI seats that need an
				// answer are woken, and all seats get a plain reply.
				if (!ret)
				{
					// Aktion wurde nicht ausgefuehrt
					if (phase==10) initRound();
					for (int i=0;i<anzMitSpieler;i++) if ((isKI[i])&&(kiPlayer[i].needsToAnswer())) kirun.pushEvent(i,0);
					sendOk();
					this.sendSound(1);
				}
				// Aktion wurde ausgefuehrt
				else
				{
					for (int i=0;i<anzMitSpieler;i++) if ((hasKI)&&(kirun!=null)&&(isKI[i])&&(kiPlayer[i].needsToAnswer())) kirun.pushEvent(i,0);
				}
			}
    }
    
    /**
     * Plays bonus cards as action 33 in execAction does, without sending updates.
     */
    public void execActionErweiterung(int curPl,int act,Data vec)
    {
    	if(act!=0){
    		for (int i=0;i<3;i++){
    			if(((act>>i)&1)==1 && bonusKartenSpielerEinbau[curPl][i]&& !bonusKartenSpielerCheck[curPl][i]){ 
    				bonusKartenSpielerCheck[curPl][i]=true;
    				anzahl[curPl][((teile[this.bonusKartenSpieler[curPl][i]]>>4)&15)-1]++;
    			}
    		}
    	}
    	
    }

	// For send to Client or KI-AI
	public  void sendGameStatus()
    {
		for (int t = 0; t < player.size(); t++)
		{
			ServerThread playerInfo = (ServerThread) player.elementAt(t);
			sendGameStatus(playerInfo);
		}
	}
	
	public void sendWertung(){
		for(int t=0;t<player.size();t++)
		{
			ServerThread playerInfo = (ServerThread) player.elementAt(t);
			sendWertung(playerInfo);
		}
	}
	
	public void sendOk()
	{
		for (int t = 0; t < player.size(); t++)
		{
			ServerThread playerInfo = (ServerThread) player.elementAt(t);
			sendOk(playerInfo);
		}
	}
	
	public void sendOks()
	{
		for (int t = 0; t < player.size(); t++)
		{
			ServerThread playerInfo = (ServerThread) player.elementAt(t);
			sendOks(playerInfo);
		}
	}
	
	/**
	 * Wraps a single animation triple for the list form below.
	 */
	public void sendGeldAnim(int from, int to, int card) {
		Vector<int[]> geldAnim = new Vector<>();
		geldAnim.add(new int[]{from,to,card});
		for (int t = 0; t < player.size(); t++) {
			sendGeldAnim(player.elementAt(t),geldAnim);
		}
	}
	
	public void sendGeldAnim(Vector<int[]> anims) {
		for (int t = 0; t < player.size(); t++) {
			sendGeldAnim(player.elementAt(t),anims);
		}
	}
	
	public void sendTeilAnim(int from, int to, Teil t, int activePlayer) {
		for (int i = 0; i < player.size(); i++) {
			sendTeilAnim(player.elementAt(i),from,to,t,activePlayer);
		}
	}
	
	@Override
	public void sendComplete(){
		sendGameStatus();
		sendWertung();
		sendOk();
	}
	
	/**
	 * Packs each placed tile the way sendTeilAnim does, (art<<20)|(x<<10)|y, e.g. tile 5 at
	 * (100,101) gives 5242880+102400+101 = 5345381.
	 */
	public IntVector getFeld(int j) {
		IntVector i = new IntVector();
		IntVector ret = new IntVector();
		Enumeration<String> e=feld[j].keys();
		while (e.hasMoreElements()){
			Teil p=(Teil)feld[j].get((String)e.nextElement());
			int[] c=stringToCor(p.pos);
			ret.addElement((p.art<<20)|(c[0]<<10)|c[1]);
		}
		return ret;
	}
	
	/**
	 * Builds message 201 with the full state for one seat. The client reads the elements by
	 * position, so their order and the conditional parts (viewer's money, dummy pile, final tiles
	 * in phase 19, everyone's money in phase 0, one block per enabled module) must stay in step
	 * with it.
	 */
	public void sendGameStatus(ServerThread st)
	{ // schickt den kompletten Spielstand an einen Client
		Data dat = st.makeData(201, "AlhambraBoard");
		// Spielernamen
		for (int j=0;j<6;j++)
		{
			if (spieler[j]!=null) dat.v.addElement(spieler[j].getPName());
			else dat.v.addElement(" ");
		}
		dat.v.addElement(new Boolean(laufendesSpiel));
		dat.v.addElement(new Integer(round));
		dat.v.addElement(new Integer(phase));
		dat.v.addElement(new Integer(currentPlayer));
		dat.v.addElement(new Integer(anzMitSpieler));
		dat.v.addElement(new Integer(st.playing));
		dat.v.addElement(new Boolean(this.zweier));
		// Zaehler, Bauhof, offenes Geld, Geldanzahl, Felder und Reserven
		dat.v.addElement(this.anzahl);
		dat.v.addElement(bauhof);
		dat.v.addElement(offenGeld);
		int[] ga=new int[6];
		for (int i=0;i<6;i++) ga[i]=geld[i].size();
		dat.v.addElement(ga);
		for (int j=0;j<anzMitSpieler;j++) {
			IntVector f=getFeld(j);
			dat.v.addElement(f);
		}
		for (int j=0;j<anzMitSpieler;j++) dat.v.addElement(reserve[j]);
		int[] stapel={kartenStapel.size(),geldStapel.size(),ablageGeld.size()};
		dat.v.addElement(stapel);
		// gekaufte Plaettchen und in diesem Zug genommenes Geld
		dat.v.addElement(neu);
		dat.v.addElement(new Integer(neuGeld));
		if (st.playing>-1) dat.v.addElement(geld[st.playing]);
		if (anzMitSpieler==2) dat.v.addElement(dirk);
		// Plaettchen der Endwertung
		if (phase==19) for (int j=0;j<anzMitSpieler;j++) dat.v.addElement(neuende[j]);
		// Startkapital aller Spieler
		if (phase==0) for (int j=0;j<anzMitSpieler;j++) dat.v.addElement(geld[j]);
		dat.v.addElement(ok);
		// moegliche Aktionen des aktiven Spielers als Bitmaske
		int possibleActions = 0;
		if ((st.playing>-1)&&(st.playing==currentPlayer))
		{
			
			if ((phase==1)||(phase==2&&neuGeld==0)||phase==3||phase==4||phase==6||phase==7||phase==8)
			{
				// Bits of possibleActions: 1 draw money, 2 buy, 4 insert from reserve, 8 remove to
				// reserve, 16 swap; a player able to draw and buy gets 3.
				possibleActions= (kannZiehen() ? 1 : 0)|
									(kannKaufen(st.playing)? 1: 0)<<1|
									(reseveEinbauTest(st.playing)? 1 : 0)<<2|
									(reserveTest(st.playing,1) ? 1 : 0)<<3|// 1 ausbautest
									(reserveTest(st.playing,2) ? 1 : 0)<<4;// 2 tauschtest
			}
			else if (phase==2&&neuGeld>0)
			{
				// nach dem ersten Geld darf nur noch Geld genommen werden
				possibleActions= 1;
			}
			
		}
		dat.v.addElement(possibleActions);
		// Erweiterungen:
		dat.v.addElement(this.module);
		for(int i=0;i<this.module.length;i++){
			if(this.module[i]) switch(i){
					case 0: dat.v.addElement(wesir);break;
					case 2:
							int[][] bk=ObjArr.get2Int(this.anzMitSpieler,3);
							for(int j=0;j<this.anzMitSpieler;j++) for(int k=0;k<3;k++)
							{
								// Bonus cards: the viewer sees its own; for others a played card
								// shows its tile, an unplayed one -1 and an empty slot 0.
								if(j==st.playing) bk[j][k]=bonusKartenSpieler[j][k];
								else bk[j][k]=bonusKartenSpieler[j][k]>0?(bonusKartenSpielerCheck[j][k]?bonusKartenSpieler[j][k]:-1):0;
							}
							
							dat.v.addElement(bk);
							if(st.playing >= 0){
								dat.v.addElement(bonusKartenSpielerCheck[st.playing]);
								dat.v.addElement(bonusKartenSpielerEinbau[st.playing]);
							}
							
							break;
					case 3: for(int j=0;j<6;j++){
								if(bauhuettenAuslage[j]!=null && bauhuettenAuslage[j].size()!=0) dat.v.addElement(bauhuettenAuslage[j].elementAt(0));
								else dat.v.addElement(0);
							}
							break;
					case 4: dat.v.addElement(auslageStadttor);
							// This local array shadows the field, so only the viewer's own held
							// gates are sent and subtracted from the free count.
							int[] stadttoreSpieler = new int[6];
							if(st.playing >= 0) stadttoreSpieler[st.playing]=this.stadttoreSpieler[st.playing];
							int stadtToreFrei=6;
							for(int j=0;j<6;j++){
								dat.v.addElement(stadttoreGebaut[j]);
								stadtToreFrei -= stadttoreGebaut[j].size();
								stadtToreFrei -= stadttoreSpieler[j];
							}
							dat.v.addElement(stadtToreFrei);
							break;
					case 7: dat.v.addElement(muenzenSpieler);
							dat.v.addElement(wechselgeldSack.size());
							break;
					case 8: dat.v.addElement(bazareAuslage);
							break;
					default: break;
				}
		}
		st.sendDataObject(dat);
	}
	
	/**
	 * Message 202 carries the scoring state; camp points follow only with module 6.
	 */
	public void sendWertung(ServerThread st)
	{
		Data dat = st.makeData(202, "AlhambraBoard");
		dat.v.addElement(new Boolean(laufendesSpiel));
		dat.v.addElement(new Integer(phase));
		dat.v.addElement(new Integer(wertung));
		dat.v.addElement(points);
		dat.v.addElement(wertungspoints);
		dat.v.addElement(wertungskartenArray);
		if(this.module[6]) dat.v.addElement(siegpunkteFeldlager);
		st.sendDataObject(dat);
	}
	
	public void sendOk(ServerThread st)
	{
		Data dat = st.makeData(203, "AlhambraBoard");
		dat.v.addElement(new Boolean(false));
		st.sendDataObject(dat);
	}
	
	public void sendOks(ServerThread st)
	{
		Data dat = st.makeData(204, "AlhambraBoard");
		dat.v.addElement(new Integer(phase));
		dat.v.addElement(this.ok);
		st.sendDataObject(dat);
	}
	
	/**
	 * Message 205: each animation adds its from, to and money value as three elements.
	 */
	public void sendGeldAnim(ServerThread st,Vector<int[]> anims) {
		Data dat = st.makeData(205, "AlhambraBoard");
		for (int i=0;i<anims.size();i++) {
			int[] anim=anims.get(i);
			dat.v.addElement(anim [0]);
			dat.v.addElement(anim [1]);
			dat.v.addElement(anim [2]);
		}
		st.sendDataObject(dat);
	}

	/**
	 * Message 206: the tile is packed as (art<<20)|(x<<10)|y, and when a player is active that
	 * player's building counters are attached.
	 */
	public void sendTeilAnim(ServerThread st,int from, int to, Teil t, int activePlayer) {
		int[] c=stringToCor(t.pos);
		int ti=(t.art<<20)|(c[0]<<10)|c[1];
		
		Data dat = st.makeData(206, "AlhambraBoard");
		dat.v.addElement(new Integer(from));
		dat.v.addElement(new Integer(to));
		dat.v.addElement(new Integer(ti));
		dat.v.addElement(new Integer(activePlayer));
		if (activePlayer>-1) {
			int[] ac = anzahl[activePlayer];
			dat.v.addElement(ac);
		}
		st.sendDataObject(dat);		
	}
	
	@Override
	public void sendComplete(ServerThread pl){
		sendGameStatus(pl);
		sendWertung(pl);
		sendOk(pl);
	}

	public boolean isHasKI() {
		return hasKI;
	}

	public void setHasKI(boolean hasKI) {
		this.hasKI = hasKI;
	}
	
	/**
	 * True only if every live seat is an AI.
	 */
	public boolean isKIGame() {
		for (int i=0;i<anzMitSpieler;i++) if (!this.isKI[i]) return false;
		return true;
	}

	public boolean[] getIsKI() {
		return isKI;
	}

	public void setIsKI(boolean[] isKI) {
		this.isKI = isKI;
	}

	public AlhambraKIPlayer[] getKiPlayer() {
		return kiPlayer;
	}

	public void setKiPlayer(AlhambraKIPlayer[] kiPlayer) {
		this.kiPlayer = kiPlayer;
	}

	public boolean isZweier() {
		return zweier;
	}

	public void setZweier(boolean zweier) {
		this.zweier = zweier;
	}

	public int getRound() {
		return round;
	}

	public void setRound(int round) {
		this.round = round;
	}

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public int getRundenstart() {
		return rundenstart;
	}

	public void setRundenstart(int rundenstart) {
		this.rundenstart = rundenstart;
	}

	public int getReservephase() {
		return reservephase;
	}

	public void setReservephase(int reservephase) {
		this.reservephase = reservephase;
	}

	public int getWertung() {
		return wertung;
	}

	public int getAnzMitspieler() {
		return anzMitSpieler;
	}
	
	public void setWertung(int wertung) {
		this.wertung = wertung;
	}
	
	public int[] getPoints() {
		return points;
	}

	public void setPoints(int[] points) {
		this.points = points;
	}
	
	public int[][] getWertungspoints() {
		return wertungspoints;
	}

	public void setWertungspoints(int wertungspoints[][]) {
		this.wertungspoints = wertungspoints;
	}

	public int[][] getAnzahl() {
		return anzahl;
	}

	public void setAnzahl(int[][] anzahl) {
		this.anzahl = anzahl;
	}

	public IntVector[] getReserve() {
		return reserve;
	}

	public void setReserve(IntVector[] reserve) {
		this.reserve = reserve;
	}
	
	public IntVector[] getGeld() {
		return geld;
	}

	public void setGeld(IntVector[] geld) {
		this.geld = geld;
	}

	public Hashtable<String, Teil>[] getFeld() {
		return feld;
	}

	public void setFeld(Hashtable<String, Teil>[] feld) {
		this.feld = feld;
	}
	
	public IntVector[] getAussenmauer() {
		return aussenmauer;
	}

	public void setAussenmauer(IntVector[] aussenmauer) {
		this.aussenmauer = aussenmauer;
	}

	public IntVector getDirk() {
		return dirk;
	}

	public void setDirk(IntVector dirk) {
		this.dirk = dirk;
	}

	public int[] getBauhof() {
		return bauhof;
	}

	public void setBauhof(int[] bauhof) {
		this.bauhof = bauhof;
	}

	public int[] getOffenGeld() {
		return offenGeld;
	}

	public void setOffenGeld(int[] offenGeld) {
		this.offenGeld = offenGeld;
	}

	public IntVector getKartenStapel() {
		return kartenStapel;
	}

	public void setKartenStapel(IntVector kartenStapel) {
		this.kartenStapel = kartenStapel;
	}

	public IntVector getGeldStapel() {
		return geldStapel;
	}

	public void setGeldStapel(IntVector geldStapel) {
		this.geldStapel = geldStapel;
	}

	public IntVector getAblageGeld() {
		return ablageGeld;
	}

	public void setAblageGeld(IntVector ablageGeld) {
		this.ablageGeld = ablageGeld;
	}

	public boolean[] getOk() {
		return ok;
	}

	public void setOk(boolean[] ok) {
		this.ok = ok;
	}

	public IntVector getNeu() {
		return neu;
	}

	public void setNeu(IntVector neu) {
		this.neu = neu;
	}

	public int getKisleep() {
		return kisleep;
	}

	public void setKisleep(int kisleep) {
		this.kisleep = kisleep;
	}

	public IntVector[] getNeuende() {
		return neuende;
	}

	public void setNeuende(IntVector[] neuende) {
		this.neuende = neuende;
	}
	
	public int getNeuGeld() {
		return neuGeld;
	}

	public void setNeuGeld(int neuGeld) {
		this.neuGeld = neuGeld;
	}

	public void setTestGames(int anz,String fileName) {
        testAnz=anz;
        testLogFile=fileName;
	}


	
	/**
	 * Test-mode tally: places are ranked as in wertung, and each winner gains a win plus its
	 * points minus the second place's. When testAnz is a multiple of 1000 a line is appended to
	 * testLogFile, the counters reset and AI seat 1 loads parameter set testAnz/1000, e.g. 3000
	 * left gives set 3. Then the next game starts or the AI runner stops.
	 */
	public void matchwertung(int[] punkte){
		// Platzierung nach Punkten bestimmen
		int anzahl = punkte.length;
		int[] platz = new int[anzahl];
		for(int u=0;u<anzahl;u++){
			platz[u]=1;
		}
		for (int u=0;u<anzahl-1;u++){
			for (int v=u+1;v<anzahl;v++){
				if (punkte[u]<punkte[v]) platz[u]++;
				else if(punkte[u]>punkte[v]) platz[v]++;
			}
		}
		for(int u=0;u<anzMitSpieler;u++){
			if(platz[u]==1)
			{
				testWins[u]++;
				testPunkte[u]+=punkte[u];
				// Punkte des Zweitplatzierten abziehen
				for(int flo=0;flo<anzMitSpieler;flo++){
					if(platz[flo]==2) testPunkte[u]-=punkte[flo];
				}
			}
		}
		// alle 1000 Spiele die Ergebnisse ins Log schreiben
		if (RunTime0==0){ RunTime0=System.currentTimeMillis(); }
		int runs=1000;
		if(testAnz%runs==0){
			try{
				int KI=(testAnz/runs);
				FileOutputStream fos = new FileOutputStream(testLogFile,true);
				Date logdate = new Date();
				RunTime1=System.currentTimeMillis();
				double zeit = (RunTime1-RunTime0)/60000; 
				double prozent=(double)testPunkte[0]/((((double)testPunkte[1])+testPunkte[0]));
				String str=" Zeit: "+zeit+"Datum: " + logdate.toString()+"Spieler 1 Siege: "+testWins[0]+" -- "+
						"Spieler 1 prozent Punkte: "+prozent+" -- "
						+"Spieler 2 KI: "+KI+"Spieler 1 Punkte: "+testPunkte[0]+" -- "+
						"Spieler 2 Punkte: "+testPunkte[1]+"\n";
				fos.write(str.getBytes());
				fos.close(); 
				RunTime0=RunTime1;
				testWins[0]=0;
				testPunkte[0]=0;
				testPunkte[1]=0;
				kiPlayer[1].readParams(KI);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		// weitere Testspiele starten oder KI beenden
		if(testAnz>0){
			fortsetzen();
		}else if (this.kirun!=null){
			this.kirun.stop();
			this.kirun=null;
		}
	}
	
	/**
	 * Marks the informer as reset and restarts through spielStart, which runs initGame and los
	 * again.
	 */
	public void fortsetzen(){
		reseted=true;
		spielStart();
		sendGameStatus();
	}
	
	/*
	 * Async Requests
	 */
	public String getAsyncInfo(){
		// wertung+1 gives the scorings done: -1 before the first shows 0.
		return "- "+kartenStapel.size()+" Tiles left, "+(wertung+1)+" Scorings done";
	}
	
	/*
	 * Hooks, hier ohne Funktion
	 */
	public void trackAchievements() {
	}
	public void trackRecords() {
	}
	public void calcNewRatings(int max) {
	}
	public void sendAchievementChange() {		
	}

	/*
	 * Some tools
	 */
	public int[][] get2Int(int a, int b)
	{
		// Builds an a-by-b int array through java.lang.reflect.Array.
		int dims[]={a,b};
		return (int[][])Array.newInstance(int.class,dims);
	}
}
