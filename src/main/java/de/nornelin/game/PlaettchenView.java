/*
 * Draws one packed tile integer in either the isometric or the classic board view, and applies
 * board-state changes carried by its animations when they end. Static helpers unpack the tile's
 * bit fields: wall flags in bits 0 to 3, type in bits 4 to 6, category in bits 7 to 9 and cost in
 * bits 10 to 15. The draw methods read those fields and paint image layers through Nativ. The
 * instance keeps drawType, highlighted and scale, and layout resizes the frame to match the view
 * type and draw type. When an animation finishes, its "update" property selects which board
 * collection changes, then dependent views are laid out or repainted and this view is queued in
 * viewsToHide.
 */
package de.nornelin.game;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.GenericAnimatedImage;
import de.nornelin.gen.Image;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class PlaettchenView extends AnimatedView {
	/**
	 * The two values setDrawType accepts; 0 draws the bare isometric tile and 1 draws the framed
	 * version from drawPlaettchen.
	 */
	static final int DRAW_TYPE_PLAETTCHEN=1;
	static final int DRAW_TYPE_ISOMETRIC=0;
	/**
	 * Compared against getCategory results; animationFinished uses CAT_GEBAEUDE to decide whether
	 * a third-player building count goes up.
	 */
	static final int CAT_GEBAEUDE = 0;
	static final int CAT_BAUHUETTE = 1;
	static final int CAT_FELDLAGER = 2;
	static final int CAT_BAZAR = 3;
	
	/**
	 * Packed tile value that every draw method decodes with the static getters below.
	 */
	int tile;
	int drawType;
	boolean highlighted=false;
	int target=-1;
	/**
	 * Copy of the last X scale passed to setRotateScale, so layout can restore it after a resize
	 * and dust clouds can start at the same size.
	 */
	float scale=1;
	
	/**
	 * Starts at 304x228, the isometric tile size; the classic view shrinks it to 250x250. drawType
	 * starts at 0, which is DRAW_TYPE_ISOMETRIC.
	 */
	public PlaettchenView( AlhambraBoard board, int tile) {
		super(board, new Rectangle(304, 228));
		if (board.viewType==AlhambraBoard.VIEW_TYPE_CLASSIC) {
			setFrame(0, 0, 250, 250);
			}
		this.tile=tile;
	}
	public void draw( Object g) {
		// The first else pairs with the inner drawType test, the second with this view-type test,
		// so the classic view ignores drawType.
		if (board.getViewType()==AlhambraBoard.VIEW_TYPE_ISOMETRIC)
			if (drawType==DRAW_TYPE_ISOMETRIC) {
				drawIsometric(board,g,tile,0,0,getWidth(), getHeight(),highlighted);
	        }
			else {
	            	drawPlaettchen(board,g, tile, 0,0,  getWidth(),getHeight());
	            }
		else drawClassicPlaettchen(board,g, tile, 0,0,  getWidth(), getHeight(),highlighted);
		// super.draw is called only after the tile has been painted.
		super.draw(g);
		
	}
	public void setRotateScale(double scaleX, double scaleY, double rotate) {
		scale=(float)scaleX;
		super.setRotateScale(scaleX, scaleY, rotate);
	}

	/**
	 * Target sizes: in the isometric view, 304x228 for the bare tile and 332x332 for the framed
	 * one; in the classic view always 250x250.
	 */
	public void layout() {
		super.layout();
		Dimension d;
		if (drawType==DRAW_TYPE_ISOMETRIC) {
			if (board.getViewType()==AlhambraBoard.VIEW_TYPE_ISOMETRIC)
				d = new Dimension(304,228);
			else
				d = new Dimension(250,250);
		}
		else {
			if (board.getViewType()==AlhambraBoard.VIEW_TYPE_ISOMETRIC)
				d = new Dimension(332,332);
			else
				d = new Dimension(250,250);
		}
		// Resizes only on a size change; the centre is kept so the tile grows or shrinks in place.
		if (d.width != getWidth() || d.height != getHeight()) {
			JvPoint c = getCenter();
			// Saved before the next call because setRotateScale is overridden here and would
			// overwrite scale with 1.
			float backScale=scale;
			// The scale is reset to 1 with no rotation so setFrame receives unscaled sizes; the
			// saved scale is then applied again with rotation 0.
			setRotateScale(1, 1, 0);
			setFrame(0, 0, d.width, d.height);
			setCenter(c);
			setRotateScale(backScale, backScale, 0);
		}
	}

	public void setDrawType(int drawType) {
		// Values outside 0 and 1, or the current value, are ignored and cause no relayout.
		if (this.drawType != drawType && (drawType>=0 && drawType<=1)) {
			this.drawType = drawType;
			layout();
		}
	}
	
/**
 * Example: tile 0x1C35 gives cost 7, type 3, category 0, and low bits 0101, which set the LT and
 * RB walls.
 */
public static int getCost(int tile) {
	return (tile>>10) & 0x3f;
	
}
public static int getType(int tile) {
	return (tile>>4) & 7;
	
}

public static int getCategory(int tile) {
    return (tile >> 7) & 7;
}

public static boolean isWall_LT(int tile) {
	return (tile&1)==1;
}
public static boolean isWall_LB(int tile) {
	return (tile&2)==2;
}
public static boolean isWall_RB(int tile) {
	return (tile&4)==4;
}
public static boolean isWall_RT(int tile) {
	return (tile&8)==8;
}

/**
 * Maps types 0 to 7 to 24-bit RGB values; any other type gives 0.
 */
public static int getColorForType(int type) {
	switch (type) {
	case 0: return 0xFFF600;
	case 1: return 0x00B3E3;
	case 2: return 0xE30419;
	case 3: return 0x714217;
	case 4: return 0xFFFFFF;
	case 5: return 0x009335;
	case 6: return 0xB95799;
	case 7: return 0x00FF00;
	default:
		return 0;
	}	
}

  /**
   * Paints parts 0 to 3 in order on the same graphics object, so later parts overlay earlier ones.
   */
  public static void drawIsometric(AlhambraBoard board,Object g,int tile,int x,int y,int w,int h,boolean highlighted) {
	  if (board.getViewType()==AlhambraBoard.VIEW_TYPE_ISOMETRIC)
		  for (int part=0;part<4;part++)
			  drawIsometric(board,g,tile,part,x,y,w,h,highlighted);
	  else drawClassicPlaettchen(board,g, tile, x, y, w, h, highlighted);
  }

   public static void drawIsometric(AlhambraBoard board,Object g,int tile,int part,int x,int y,int w,int h,boolean hightlighted) {
	   
		    drawIsometric(board,g,tile,part,x,y,w,h,hightlighted,false);
	   
   }
   
   /**
    * x and y are multiplied by the scale inside drawScaled, so callers pass them in unscaled
    * 304x228 tile space, not in screen pixels.
    */
   public static void drawIsometric(AlhambraBoard board,Object g,int tile,int part,int x,int y,int w,int h,boolean hightlighted,boolean dontDrawLeftTower) {
	   if (board.getViewType()==AlhambraBoard.VIEW_TYPE_CLASSIC){
		   drawClassicPlaettchen(board,g, tile, x, y, w, h, hightlighted);
	       return;
	   }
	  
	   int typ = getType(tile);
	   // Images come in pairs per type: IMG_BRUNNEN+2*typ is the base layer drawn in part 0 and
	   // the next index is the upper layer drawn in part 2.
	   int type = (typ) * 2;
	    // Equivalent to typ < 7; type 7 has no images and only gets the highlight.
	    if (type < 14) {
	          boolean lt = ((tile & 1) == 1);
	          boolean rt = ((tile & 8) == 8);
	          boolean lb = ((tile & 2) == 2);
	          boolean rb = ((tile & 4) == 4);
	          float scaleX_ = w / 304f;
	          float scaleY_ = h / 228f;
	          // Part 0 is the base layer plus the highlight diamond, part 1 the back tower and the
	          // two upper walls, part 2 the upper layer, and part 3 the front towers and lower
	          // walls.
	          if (part==0) {
	          drawScaled(g,board.imgs[AlhambraBoard.IMG_BRUNNEN + type], scaleX_, scaleY_, x+27,y+89);
	          if (hightlighted) {
	        	  drawHighlighted(true,g, typ,x,y,w,h);
	          }
	          }
	          if (part==1) {
	          if (lt || rt) {
	              drawScaled(g,board.imgs[AlhambraBoard.IMG_MAUER_TURM],  scaleX_, scaleY_, x + 125, y +0);
	              if (lt) {
	            	  drawScaled(g,board.imgs[AlhambraBoard.IMG_MAUER_LO_RU], scaleX_, scaleY_, x + 33, y +55);
	              }
	              if (rt) {
	                  drawScaled(g,board.imgs[AlhambraBoard.IMG_MAUER_RO_LU], scaleX_, scaleY_, x + 158, y +55);
	              }
	          }
	          }
	          if (part==2) {
	          if (!hightlighted) {
	        	  drawScaled(g,board.imgs[AlhambraBoard.IMG_BRUNNEN + type+1], scaleX_, scaleY_, x + 38, y + 19);
	          }
	          else {
	        	  // Builds a tinted copy under the fixed name "colorfilterImage", draws it by name
	        	  // and unloads it, so each call reuses that name.
	        	  Nativ.getColorfilteredImage( board.imgs[AlhambraBoard.IMG_BRUNNEN+type+1].name, "colorfilterImage",0x60FF60);
	        	  drawScaled(g,"colorfilterImage", scaleX_, scaleY_, x + 38, y + 19);
	        	  Nativ.unloadImage("colorfilterImage"); 
	        	  
	          }
	          }
	          if (part==3) {
	          if (lt || lb) {
	              // dontDrawLeftTower skips only the tower at (0,62); the lower-left wall is still
	              // drawn.
	              if (!dontDrawLeftTower)  
	            	  drawScaled(g,board.imgs[AlhambraBoard.IMG_MAUER_TURM], scaleX_, scaleY_, x +0, y +62);
	              if (lb) drawScaled(g,board.imgs[AlhambraBoard.IMG_MAUER_RO_LU], scaleX_, scaleY_, x +33, y +118);
	              
	          }
	          if (rt || rb) {
	              drawScaled(g,board.imgs[AlhambraBoard.IMG_MAUER_TURM], scaleX_, scaleY_, x +250, y +62);
	              if (rb) drawScaled(g,board.imgs[AlhambraBoard.IMG_MAUER_LO_RU], scaleX_, scaleY_, x +158, y +118);
	          }
	          if (lb || rb) {
	              drawScaled(g,board.imgs[AlhambraBoard.IMG_MAUER_TURM], scaleX_, scaleY_, x +125, y +125);
	          }
	          }
	          
	        } else {
	        	if (hightlighted) {
	        		drawHighlighted(true,g, typ,x,y,w,h);
	        	}
	        }
	    
	    
	}
   
   /**
    * Corners of the highlight diamond in 304x228 tile space: top, right, bottom, left.
    */
   static final int[] highlightPolyX = new int[] { 152, 277, 152,  27 };
   static final int[] highlightPolyY = new int[] {89,151,214,151 };
   
   public static void drawHighlighted( boolean isIsometric,Object g,int type,int x,int y,int w,int h) {
	   if (isIsometric) {
	    float scaleX = w/304f;
	    float scaleY = h/228f;
	    int[] px = new int[4];
	    int[] py = new int[4];
	    for (int i=0;i<4;i++) {
	    	// x is scaled along with the corner, the same convention drawScaled uses. Example:
	    	// w=152, h=114 gives scale 0.5 and corners (76,44), (138,75), (76,107), (13,75) for
	    	// x=y=0.
	    	px[i] = (int)(x*scaleX+highlightPolyX[i]*scaleX);
	    	py[i] = (int)(y*scaleY+highlightPolyY[i]*scaleY);
	    }
	    Nativ.setColor(g,0x00FF00,120);
	    Nativ.fillPolygon(g,px,py,4);
	   }
	   else {
		   // The classic branch covers the whole tile; here x and y are used as pixels without
		   // scaling.
		   float scaleX = w/500f;
		    float scaleY = h/500f;
		    Nativ.setColor(g,0x00FF00,120);
		    Nativ.fillRect(g,x, y, (int)(500*scaleX),(int)(500*scaleY));
	   }
    }
   
   /**
    * Builds the framed tile in 332x332 space: a background indexed by type, the isometric tile
    * inset, a label image indexed by type and a cost image indexed by cost.
    */
   public static void drawPlaettchen(AlhambraBoard board,Object g,int tile,int x,int y,int w,int h) {
	   if (board.getViewType()==AlhambraBoard.VIEW_TYPE_CLASSIC) {
		   drawClassicPlaettchen(board,g, tile, x, y, w, h, false);
		   return;
	   }
        
		int typ = getType(tile);
		int costs = getCost(tile);
		  
		float scaleX = w/332f;
		float scaleY = h/332f;
		drawScaled(g,board.imgs[46 + typ], scaleX, scaleY, (int)(x/scaleX), (int)(y/scaleY));
		// Converts the position into the inner tile's own space so the scale inside drawIsometric
		// cancels out. Example: w=h=166 gives scaleX 0.5, an inner size of 166x124 and an inner
		// scale of about 0.546; x is divided by 0.5, multiplied by 304/332, then by 166/304 again,
		// which gives back x. The y coordinate shifts down by 28 units of 332 space.
		drawIsometric(board, g,tile,(int)((x/scaleX)*(304.0/332.0)),(int)(((y+28*scaleY)/scaleY)*(304.0/332.0)),(int)(332f*scaleX),(int)(249f*scaleY),false);
		drawScaled(g,board.imgs[64 + typ], scaleX, scaleY, (int)((x/scaleX)+18),(int)((y/scaleY)+218));
		// Drawn directly rather than through drawScaled, so x and y are real pixels here and the
		// image is stretched to 90x50 scaled units.
		Nativ.drawImage(g, board.imgs[13 + costs], (int)(x+210f*scaleX), (int)(y+252f*scaleY), (int)(90f*scaleX), (int)(50f*scaleY));
   }
   
	/**
	 * Classic layout in 500x500 space; type 7 draws nothing, and type 0 gets neither a cost image
	 * nor a name.
	 */
	public static void drawClassicPlaettchen(AlhambraBoard board,Object g,int tile,int x,int y,int w,int h,boolean highlighted) {
		 	int typ = getType(tile);
			int costs = getCost(tile);
			float scaleX = w/500f;
			float scaleY = h/500f;
			if (typ<7) {
	          drawScaled(g,board.imgs[AlhambraBoard.IMG_CLASSIC_BRUNNEN + typ], scaleX, scaleY, (int)(x/scaleX), (int)(y/scaleY));
	          if (typ>0)
	        	  Nativ.drawImage(g, board.imgs[13 + costs], (int)(x+301f*scaleX), (int)(y+358f*scaleY), (int)(120f*scaleX), (int)(66f*scaleY));
	          if (highlighted) {
	        	  drawHighlighted(false,g,typ/2,x,y,w,h);
	          }
	          // Six localized names under key "w", read at typ-1 for types 1 to 6.
	          String[] plaettchenNamen = board.getStringsLocal("w", 6);
	          if (typ>0)
	          {
	        	  Nativ.setColor(g,0);
	              Nativ.drawString(g,"Times New Roman",w/10,plaettchenNamen[typ - 1], x-w/8, y+(int)((float)h/1.37), w,h);
	          }
	          // Walls are drawn after the name, so they paint over it where they overlap.
	          if (isWall_RT(tile)) { // rt
	              drawScaled(g,board.imgs[AlhambraBoard.IMG_CLASSIC_MAUER_T], scaleX, scaleY, (int)(x/scaleX),(int)(y/scaleY));
	          }
	          if (isWall_RB(tile)) { // rb
	              // The expression reduces to x/scaleX + 436, an offset of 436 in unscaled 500
	              // space; the LB wall below uses the same pattern for y.
	              drawScaled(g,board.imgs[AlhambraBoard.IMG_CLASSIC_MAUER_R], scaleX, scaleY, (int)(((x + 436f*scaleX))/scaleX),  (int)(y/scaleY));
	          }
	          if (isWall_LB(tile)) { // lb
	              drawScaled(g,board.imgs[AlhambraBoard.IMG_CLASSIC_MAUER_B], scaleX, scaleY, (int)(x/scaleX), (int)(((y + 436*scaleY))/scaleY));
	          }
	          if (isWall_LT(tile)) { // lt
	              drawScaled(g,board.imgs[AlhambraBoard.IMG_CLASSIC_MAUER_L], scaleX, scaleY, (int)(x/scaleX), (int)(y/scaleY));
	          }
	        }
	}
	 /**
	  * Coordinates are multiplied by the scale as well as the size; with an exact scale of 1 the
	  * image is drawn at its natural size.
	  */
	 private static void drawScaled(Object g,String imgName,float scaleX,float scaleY,int x,int y) {
	    	if (scaleX==1 && scaleY==1) {
	    		Nativ.drawImage(g,imgName,x,y);
	    	}
	    	else {
	    	Nativ.drawImage(g,imgName, (int)(x*scaleX), (int)(y*scaleY),(int)(Nativ.getImageWidth(imgName)*scaleX),(int)(Nativ.getImageHeight(imgName)*scaleY));
	    }
	}
	
	 private static void drawScaled(Object g,Image img,float scaleX,float scaleY,int x,int y) {
	    	if (scaleX==1 && scaleY==1) {
	    		Nativ.drawImage(g,img,x,y);
	    	}
	    	else {
	    	Nativ.drawImage(g,img, (int)(x*scaleX), (int)(y*scaleY),(int)(img.getImgWidth()*scaleX),(int)(img.getImgHeight()*scaleY));
	    }
	}

	 /**
	  * Time of the last dust cloud started by this view; clouds less than 300 ms apart are
	  * skipped.
	  */
	 long lastCloud=0;
		public void animationFinished(NativAnimation anim) {
			super.animationFinished(anim);	
			// Layout of update: [0] picks the target (0 to 5 is a player index, 10 to 13 are board
			// pools), [1] is the operation, with 0 meaning add, [2] is the element or slot, and
			// [3] is the value used by case 10.
			int[] update = (int[])anim.getProperty("update");
			if (update!=null) {
				switch (update[0]) {
				case 0: case 1: case 2: case 3: case 4: case 5:
					if (update[1]==0) { //add
						board.feld[update[0]].addElement(update[2]);
						// The dust cloud appears only in the isometric view and is centred and
						// scaled like this tile.
						if (System.currentTimeMillis()-lastCloud>300 && board.viewType==AlhambraBoard.VIEW_TYPE_ISOMETRIC) {
							GenericAnimatedImage ai=new GenericAnimatedImage(new Rectangle(373,317));
							ai.setRunOnce(true);
							ai.setDuration(1.0);
							ai.setImages(board.staubImages);
							ai.setCenter(getCenter());
							ai.setRotateScale(scale, scale, 0);
							ai.setZ(AlhambraBoard.LAYER_STAUB_ANIM);
							board.addView(ai);
							board.animatedImages.add(ai);
							ai.start();
							lastCloud=System.currentTimeMillis();
						}
					}
					else {
						board.feld[update[0]].removeElement(update[2]);
					}
					// The radar for that player is laid out again because its cell size and
					// offsets are computed from feld.
					board.playerRadars[update[0]].layout();
					board.playerRadars[update[0]].repaint();
					board.board.layout();
					board.board.repaint();
					// An optional "anzahl" array replaces that player's counts.
					int[] anzahl = (int[])anim.getProperty("anzahl");
					if (anzahl!=null) {
						board.anzahl[update[0]] = anzahl;
						board.players[update[0]].repaint();
					}
					break;
				case 10:
					if (update[1]==0)
						board.bauhof[update[2]] = update[3];
					else {
						if (update[1]==2); // das bauhof teil bei dirk ist unverändert
						else
							board.bauhof[update[2]] = -1;
					}
 					board.marketView.repaint();
					break;
				case 11:
					if (update[1]==0)
						{
						// Adds the element only if it is not already in neu; removeElement handles
						// the other operations.
						boolean doAdd=true;
						for (int i=0;i<board.neu.size();i++) {
							if (board.neu.elementAt(i) == update[2]) {
								doAdd=false;
								break;
								}
							}
						if (doAdd)
							board.neu.addElement(update[2]);
						}
					else
						board.neu.removeElement(update[2]);
					board.handClipboardView.repaint();
					break;
				case 12:
					// Uses the current player's reserve, not update[0].
					if (update[1]==0)
						board.reserve[board.currentPlayer].addElement(update[2]);
					else
						board.reserve[board.currentPlayer].removeElement(update[2]);
					board.handReserveView.repaint();
					break;
				case 13: // dirk geld anzeigen
					if (update[1]==0) {
						board.dirk.addElement(update[2]);
						board.dirkCardsView.layout();
						board.dirkCardsView.repaint();
						// Only adds are handled; a building tile also raises the count for player
						// slot 2 at index type-1.
						if (getCategory(AlhambraBoard.TEILE[update[2]]) == CAT_GEBAEUDE) {
                            board.anzahl[2][getType(AlhambraBoard.TEILE[update[2]]) - 1]++;
                            }
						board.players[2].repaint();
					}
					break;
				}
				// Queued for any non-null update, including codes no case matches.
				board.viewsToHide.add(this);
			}
			// The finish sound plays whether or not an update was present.
			Integer sound = (Integer)anim.getProperty("finishSound");
			if (sound!=null)
				board.playSound(sound);
		}
		
		
	    public void animationStarted(NativAnimation anim) {
	    	super.animationStarted(anim);
	    	Integer sound = (Integer)anim.getProperty("startSound");
	    	if (sound!=null)
	    		board.playSound(sound);
	    }
}
