/*
 * Renders one player's tile layout as an isometric board that can be scrolled and zoomed, and
 * turns touches on it into board actions. layout decodes the packed entries of board.feld[pos]
 * into DrawTile objects, stores them in the toDraw grid and in the sorted drawOrder list, sizes
 * the frame in 384-pixel steps, seeds plants and keeps the board in place on screen; draw then
 * paints everything from that state. Touches pass through motionEvent into handleScaleScroll for
 * one-finger scrolling and two-finger scaling. handlePlaettchenDrag moves a dragged tile view and
 * sends the drop as an encoded cell. calcHighlights, einbauTest and ausbauTest read toDraw, so
 * they see the grid built by the latest layout call.
 */
package de.nornelin.game;

import de.nornelin.gen.AlhambraObjArr;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.ObjArr;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class BoardView extends AnimatedView 
 {
 /**
  * Flat list of x,y pixel offset pairs inside one cell. Plant entries store the even index of a
  * pair, so index 2 selects the pair 121,24.
  */
 private static final int[] PALM_POS=new int[]{95,17, 121,24, 77,26, 53,34, 80,41, 134,46, 102,59};
 /**
  * Same pair layout as PALM_POS, used for plant type 1. It holds 17 pairs, and at most five of
  * them are chosen per cell.
  */
 private static final int[] BUSH_POS=new int[]{113,16,85,26, 138,35, 106,38, 165,39, 72,42, 47,44, 130,54, 182,55, 36,58, 155,60, 96,63, 58,66, 113,74, 142,76, 79,82, 112,100};

 static int offX=125; // half Tile Width
 static int offY=62; // half Tile Height
 /**
  * Orthogonal {dx,dy} steps in the side order used by the DrawTile.mauer bits 0 to 3 and by
  * einbauTest.
  */
 static final int[][] NEIGHBOUR=new int[][]{{-1,0},{0,1},{1,0},{0,-1}};
 /**
  * CORNERNEIGHBOUR[i] is the diagonal cell between NEIGHBOUR[i] and NEIGHBOUR[(i+1)%4]; for
  * example {-1,0} and {0,1} give {-1,1}.
  */
 static final int[][] CORNERNEIGHBOUR=new int[][]{{-1,1},{1,1},{1,-1},{-1,-1}};
 /**
  * Index of the opposite side: side 0 faces side 2 and side 1 faces side 3, so a neighbour's
  * matching wall is n.mauer[COMPNEIGHBOUR[i]].
  */
 static final int[] COMPNEIGHBOUR=new int[]{2,3,0,1};
 /**
  * Board index that pos switches to when an animation tagged nextPos finishes; the constructor
  * starts it equal to pos.
  */
 int nextPos;
 
 /**
  * startX and startY shift raw isometric positions so the leftmost and topmost tiles land at 152
  * and 114. offXPos and offYPos map board coordinates to toDraw indices. translateX and translateY
  * place that content inside the frame.
  */
 int startX=0,startY=0,offXPos=0,offYPos=0,translateX=0,translateY=0,fieldWidth=0,fieldHeight=0;
 /**
  * Touch ids of the first and second finger; -1 means the slot is free.
  */
 long activeTouchID1=-1,activeTouchID2=-1;
 JvPoint touchPos1=null,touchPos2=null,scrollPos=null;
 boolean scrollStarted=false;
 float distance=0;
 boolean scaleStarted=false;
 float startScale=1;
 JvPoint scaleStartAt=new JvPoint();
 /**
  * Selects touch zoom handling as AlhambraBoard.ZOOM_MANUAL, ZOOM_AUTO or ZOOM_OFF, as tested in
  * handleScaleScroll.
  */
 int zoomMode=AlhambraBoard.ZOOM_MANUAL;
 /**
  * Orientation the plants were last generated for: 0 when the screen is narrower than tall, 1
  * otherwise. The start value -1 makes the first layout treat it as changed.
  */
 int mode=-1;

 //0 = bei geklickter taste scale weg und zoom animieren
 //1 = bei loslassen scale weg
 //2 = garnicht scrollable

 DrawTile[][] toDraw=new DrawTile[0][0];
 float scale=1; //scale in relation to game zoom
 float maxScale=1;
 float minScale=1;
 float prefScale=1;
 /**
  * Time of the first release in auto or off zoom mode. While it is 0, the auto zoom in
  * handleScaleScroll can still fire on a press.
  */
 long scaleInStart=0;
 /**
  * Tell whether the dragged tile is shown shrunk over a drop zone, or scaled to board size over a
  * highlighted cell. handlePlaettchenDrag animates when either flag changes.
  */
 boolean dragPlaettchenScaledSmall=false,dragPlaettchenToBoardScale=false;
 /**
  * Cells marked by calcHighlights with showIt true: new tile-7 markers in the placement phases, or
  * existing tiles in the reserve phases.
  */
 Vector<DrawTile> highlights=new Vector<DrawTile>();
 /**
  * Tiles sorted by drawY, then drawX, so later entries paint over earlier ones.
  */
 Vector<DrawTile> drawOrder=new Vector<DrawTile>();
 /**
  * Phase seen at the last plant check; a change lets layout regenerate plants at P_SPIELSTART.
  */
 int oldPhase=-1;

 AlhambraBoard board;
 int pos;
 
 /**
  * One map per board index 0 to 5, keyed by "x,y" cell coordinates. In each value, row 0 holds the
  * cell and each further row holds the type, even offset index and variant of one plant.
  */
 Vector<HashMap<String,int[][]>> plants;
 
 
 public BoardView(AlhambraBoard board,int pos) 
  {
  // The starting frame is one tile image, 304 by 228; layout resizes it later.
  super(board,new Rectangle(304,228));
  this.board=board;
  this.pos=nextPos=pos;
  plants=new Vector<HashMap<String,int[][]>>();
  // Six maps are created, so plants.get(pos) works for any pos from 0 to 5.
  for (int i1=0;i1<6;i1++)
   {
   plants.add(new HashMap<String,int[][]>());
   }
  };

 /**
  * Rebuilds all drawing state from board.feld[pos] and resizes the frame while keeping cell 0,0 at
  * the same place on screen.
  */
 public void layout()
  {
  int oldWidth=getWidth();
  int oldHeight=getHeight();
  //neuen zoom ermitteln
  JvPoint p;
  // Frame position of cell 0,0 under the previous startX and translate values. It is taken before
  // they are reset so the shift can be undone below.
  JvPoint oldCenterPlaettchen=getPos(0,0);
  oldCenterPlaettchen.x+=translateX;
  oldCenterPlaettchen.y+=translateY;
  int mode=(Nativ.getScreenWidth()<Nativ.getScreenHeight())?0:1;
  if (mode!=this.mode)
   {
   this.mode=mode;
   // Plants were placed for the other orientation, so they are dropped and regenerated further
   // down.
   plants.get(pos).clear();
   }
  Vector<String> buildingOnFields=new Vector<String>();
  // startX and startY stay 0 during the loop, so getPos returns raw offsets; these are shifted
  // once the minimum is known.
  startX=0;
  startY=0;
  // All extents start at 0, so cell 0,0 and its position always fall inside the measured range,
  // even when every tile lies on one side of it.
  int minX=0,minY=0,maxX=0,maxY=0,minPX=0,minPY=0,maxPX=0,maxPY=0;
  int x,y;
  ArrayList<DrawTile> toDrawRaw=new ArrayList<DrawTile>();
  for (int i=0;(board.feld[pos]!=null)&&(i<board.feld[pos].size());i++)
   {
   int p1=board.feld[pos].elementAt(i);
   // Each entry packs three 10-bit fields: tile kind in bits 20 to 29, x in bits 10 to 19 and y in
   // bits 0 to 9, each coordinate stored plus 100. For example, 0x00019064 decodes to art 0, x 0
   // and y 0.
   int art=(p1>>20)&0x3ff;
   x=((p1>>10)&0x3ff)-100;
   y=(p1&0x3ff)-100;
   p=getPos(x,y);
   if (p.x<minPX) minPX=p.x;
   else if (p.x>maxPX) maxPX=p.x;
   if (p.y<minPY) minPY=p.y;
   else if (p.y>maxPY) maxPY=p.y;

   if (x<minX) minX=x;
   else if (x>maxX) maxX=x;
   if (y<minY) minY=y;
   else if (y>maxY) maxY=y;

   toDrawRaw.add(new DrawTile(x,y,p.x,p.y,AlhambraBoard.TEILE[art]));
   buildingOnFields.add(x+","+y);
   }
  // Shifts positions so the smallest x lands at 152 and the smallest y at 114. The map offsets add
  // 1, so toDraw keeps an empty border cell on every side.
  startX=-minPX+152;
  startY=-minPY+114;
  offXPos=-minX+1;
  offYPos=-minY+1;

  // Tile span plus 608 and 456, which is two tile images per axis.
  fieldWidth=(maxPX-minPX+608);
  fieldHeight=(maxPY-minPY+456);

  //ermittle minimale und bevorzugte scale stufe
  Dimension d=MenuMaster.getScreenSize();
  // minScale is half the fit ratio on the tighter axis. For a 1920 by 1080 screen and a 1216 by
  // 912 field it is min(0.789, 0.592) = 0.592, and prefScale becomes min(maxScale, 0.888).
  minScale=Math.min(((float)d.width/(float)fieldWidth)*.5f,((float)d.height/(float)fieldHeight)*.5f);
  if (minScale>maxScale) minScale=maxScale;
  prefScale=Math.min(maxScale,minScale*1.5f);

  int PlaettchenWidth=fieldWidth;int PlaettchenHeight=fieldHeight;

  //ermittle screenlage, scroll nur wen blick auf felder vorhanden  aus fieldwidthxheight ermitteln
  int prefW=(((Nativ.getScreenWidth()-200)/384)+1)*384+768;
  // Centres the content origin in the frame; in portrait the next lines move it down by a fifth of
  // the height.
  translateX=prefW/2-startX-152;
  int prefH=(((Nativ.getScreenHeight()-200)/384)+1)*384+768;
  translateY=prefH/2-startY-114;
  if (Nativ.getScreenHeight()>Nativ.getScreenWidth())
    translateY+=prefH/5;
  int w=prefW;
  // startX equals -minPX+152, so this loop runs while translateX is negative and adds 384 to both
  // translation and width each time; the y loop below works the same way.
  while (-minPX+152>startX+translateX)
    {translateX+=384;w+=384;}
  // Widens the frame until it reaches 456 past the rightmost tile position.
  while (w<startX+translateX+maxPX+304+152)
    {w+=384;}
  int h=prefH;
  while (-minPY+114>startY+translateY)
    {translateY+=384;h+=384;}
  while (h<startY+translateY+maxPY+228+114)
    {h+=384;}

  //fill data draw array
  toDraw=AlhambraObjArr.get2DrawTile(maxY-minY+3,maxX-minX+3);
  // Grid rows are y and columns x, each sized span plus 3 to hold the border cells. For x from -1
  // to 2 there are 6 columns, and tile x=-1 lands in column 1.
  for (DrawTile tile:toDrawRaw)
   {
   toDraw[tile.y-minY+1][tile.x-minX+1]=tile;
   // Applies the final start offset to positions that were computed with startX at 0.
   toDraw[tile.y-minY+1][tile.x-minX+1].drawX+=startX;
   toDraw[tile.y-minY+1][tile.x-minX+1].drawY+=startY;
   }

  //fill plants
  if ((oldPhase!=board.phase)||(plants.get(pos).isEmpty()))
   {
   // Plants are rerolled only at P_SPIELSTART or when the map is empty, and only on a phase change
   // or an empty map, so other phase changes keep the existing plants.
   if ((board.phase==AlhambraBoard.P_SPIELSTART)||(plants.get(pos).isEmpty()))
    {
    plants.get(pos).clear();
    for (int y1=-4;y1<5;y1++)
     for (int x1=-4;x1<5;x1++)
      {
      // Each cell of the 9 by 9 area around the origin gets one plant type, 0 or 1.
      int type=(int)(Math.random()*2);
      int anzMarker=(int)(Math.sqrt(x1*x1+y1*y1));
      int anz=0;
      // The whole-number distance plus a random value below 5 is truncated. The centre cell gets 0
      // to 4 and thus 5, 5, 4, 3 or 2 plants; corner 4,4 (distance 5) gets 5 to 9 and at most one
      // plant.
      anzMarker=(int)(anzMarker+Math.random()*5);
      if (anzMarker<2) anz=5;
      else if (anzMarker<3) anz=4;
      else if (anzMarker<4) anz=3;
      else if (anzMarker<5) anz=2;
      else if (anzMarker<6) anz=1;
      // This local array shadows the plants field, hence this.plants when it is stored.
      int[][] plants=ObjArr.get2Int(anz+1,3); //x,y, then type,pos,nr
      plants[0][0]=x1;
      plants[0][1]=y1;
      if (anz>0)
       {
       int[] p1;
       if (type==0) p1=PALM_POS;
       else p1=BUSH_POS;
       // Shuffles all pair indices and takes the last anz, giving distinct positions; sorting
       // keeps the chosen plants in list order.
       IntVector v=new IntVector();
       for (int i1=0;i1<p1.length/2;i1++) v.addElement(i1);
       v.mix();
       IntVector v2=new IntVector();
       for (int i1=0;i1<anz;i1++) v2.addElement(v.removeLast());
       v2.sort();
       for (int i1=0;i1<anz;i1++)
        {
        int idx=v2.elementAt(i1);
        plants[i1+1][0]=type;
        // Stored doubled so it points directly at the x value of the pair.
        plants[i1+1][1]=idx*2;
        // Variant 0 to 4 for type 0 and 0 to 3 for type 1; draw adds it to the base image index.
        plants[i1+1][2]=(int)(Math.random()*((type==0)?5:4));
        }
       }
      this.plants.get(pos).put(x1+","+y1,plants);
      }
    }
   oldPhase=board.phase;
   }

  // Removes plants from cells that hold a tile; the scan covers the tile range widened by 2 and
  // checks each coordinate against buildingOnFields.
  for (int y1=minY-2;y1<=maxY+2;y1++)
   for (int x1=minX-2;x1<=maxX+2;x1++)
    {
    String coor=x1+","+y1;
    if (buildingOnFields.contains(coor))
     this.plants.get(pos).remove(coor);//entferne pflanzen wo hauser auf dem feld
    }

  // Sorts with DrawTile.compareTo, by drawY then drawX; draw relies on this order for painting and
  // for grouping rows.
  Collections.sort(toDrawRaw);
  drawOrder.clear();drawOrder.addAll(toDrawRaw);
  JvPoint centerPlaettchen=getPos(0,0);
  centerPlaettchen.x+=translateX;
  centerPlaettchen.y+=translateY;

  // The frame is redone only when size or origin position changed. The new centre is moved by the
  // origin's shift relative to the frame middle, times scale, so the board does not jump.
  if ((oldWidth!=w)||(oldHeight!=h)||(!centerPlaettchen.equals(oldCenterPlaettchen)))
   {
   JvPoint oldCenter=this.getCenter();
   int cX=(int)(oldCenter.x+((w/2-centerPlaettchen.x)-(oldWidth/2-oldCenterPlaettchen.x))*this.scale);
   int cY=(int)(oldCenter.y+((h/2-centerPlaettchen.y)-(oldHeight/2-oldCenterPlaettchen.y))*this.scale);
   // Scale is reset to 1 before setFrame and reapplied after it, so the frame takes unscaled
   // sizes.
   this.setRotateScale(1,1,0);
   this.setFrame(0,0,w,h);
   this.setRotateScale(this.scale,scale,0);
   this.setCenter(cX,cY);
   }

  super.layout();
  }


 /**
  * Paints layers back to front: background, plants, placement markers, tile bases, then the upper
  * tile parts row by row.
  */
 public void draw(Object g)
  {
  int w=getWidth();
  int h=getHeight();
  // Corners, edges and centre are filled with 384-pixel pieces; layout keeps width and height
  // multiples of 384, so the pieces meet exactly.
  Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_BG_TL],0,0);
  Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_BG_TR],w-384,0);
  Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_BG_BR],w-384,h-384);
  Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_BG_BL],0,h-384);
  for (int x=384;x<w-384;x+=384)
   {
   Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_BG_T],x,0);
   Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_BG_B],x,h-384);
   }
  for (int y=384;y<h-384;y+=384)
   {
   Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_BG_R],w-384,y);
   Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_BG_L],0,y);
   }
  for (int x=384;x<w-384;x+=384)
   for (int y=384;y<h-384;y+=384)
    Nativ.drawImage(g,board.imgs[AlhambraBoard.IMG_BG_C],x,y);

  // Plants are drawn only inside this rectangle: inset 40 at top and left, with larger margins at
  // right and bottom.
  Rectangle r=new Rectangle(40,40,getWidth()-80-44,getHeight()-80-69);
  // A failure while drawing plants is printed and skipped, so highlights and tiles are still
  // drawn.
  try
   {
   for (int[][] drawPlants:plants.get(pos).values())
    {
    JvPoint p=getPos(drawPlants[0][0],drawPlants[0][1]);
    // 27 and 89 are the same cell offsets that hit uses; the translation moves the point into the
    // frame.
    p.x+=translateX+27;
    p.y+=translateY+89;
    for (int x=1;x<drawPlants.length;x++)
     if (drawPlants[x][0]>-1)
      {
      int[] coors;
      if (drawPlants[x][0]==0)
       coors=PALM_POS;
      else
       coors=BUSH_POS;
      int x2=coors[drawPlants[x][1]];
      int y2=coors[drawPlants[x][1]+1];
      // The image index is base 103 for type 0 or 108 otherwise, plus the stored variant.
      int img=(drawPlants[x][0]==0?103:108)+drawPlants[x][2];
      // A plant outside r gets type -1 and is skipped on every later draw until the plants are
      // regenerated.
      if (r.contains(p.x+x2,p.y+y2))
       {
       Nativ.drawImage(g,board.imgs[img],p.x+x2,p.y+y2);
       }
      else
       drawPlants[x][0]=-1; //erkenne das er ausgeblendet ist, sodas er nicht mehr geprueft wird
      }
    }
   }
  catch (Exception e)
   {
   e.printStackTrace();
   }
  // Only entries with tile 7 are painted here; reserve-phase highlights show through the
  // highlighted flag of the tile itself.
  for (int i=0;i<highlights.size();i++)
   {
   DrawTile dt=highlights.get(i);
   if (dt.tile==7)
    PlaettchenView.drawHighlighted(true,g,dt.tile,dt.drawX+translateX,dt.drawY+translateY,304,228);
   }
  // Part 0 of every tile is painted first, so all bases lie below all upper parts.
  for (int i=0;i<drawOrder.size();i++)
   {
   DrawTile dt=drawOrder.get(i);
   PlaettchenView.drawIsometric(board,g,dt.tile,0,dt.drawX+translateX,dt.drawY+translateY,304,228,dt.highlighted);
   }

  //rows
  int end=0;
  ArrayList<DrawTile> row=new ArrayList<DrawTile>();
  // Groups consecutive drawOrder entries into a row. Because the list is sorted, a row ends at the
  // first larger drawY, and the next row starts after end.
  for (int start=0;start<drawOrder.size();start=end+1)
   {
   row.clear();
   DrawTile dt=drawOrder.get(start);
   for (int i=start;i<drawOrder.size();i++)
    {
    DrawTile dt2=drawOrder.get(i);
    if (dt.drawY<dt2.drawY) break; //bin nicht mehr in row
    row.add(dt2);
    end=i;
    }
   // Set after a tile with an RB or RT wall so the next tile in the same row skips its left tower;
   // it resets at each row.
   boolean dontDrawLeftTower=false;
   for (int i=0;i<row.size();i++)
    {
    DrawTile dt1=row.get(i);
    // Parts 1 to 3 of one tile are painted before the next tile of the row.
    for (int part=1;part<4;part++)
     PlaettchenView.drawIsometric(board,g,dt1.tile,part,dt1.drawX+translateX,dt1.drawY+translateY,304,228,dt1.highlighted,dontDrawLeftTower);
    if (PlaettchenView.isWall_RB(dt1.tile)||PlaettchenView.isWall_RT(dt1.tile))
     dontDrawLeftTower=true;
    else
     dontDrawLeftTower=false;
    }
   }
  }


 /**
  * Tracks up to two touch ids to drive scrolling and pinch zoom. Action 0 opens a touch, 2 moves
  * it, and 1 or 3 ends it.
  */
 public void handleScaleScroll(GeneralMotionEvent gme)
  {
  int x=gme.lastX;int y=gme.lastY;
  // A pinch survives only while manual zoom is active.
  scaleStarted=scaleStarted&&(zoomMode==AlhambraBoard.ZOOM_MANUAL);
  if ((gme.lastAction==0)&&(zoomMode!=AlhambraBoard.ZOOM_OFF))
   {
   // A new id goes to slot 1 if it is free, otherwise to slot 2 in manual mode. When both slots
   // hold other ids, the event is ignored entirely.
   if ((activeTouchID1!=-1)&&(activeTouchID1!=gme.lastId))
    {
    if ((activeTouchID2!=-1)&&(activeTouchID2!=gme.lastId))
     return;
    else if (zoomMode==AlhambraBoard.ZOOM_MANUAL)
     activeTouchID2=gme.lastId;
    }
   else if (activeTouchID1==-1)
    activeTouchID1=gme.lastId;
   // A second finger starts a pinch: the scale, finger midpoint and finger distance are recorded,
   // and scrollPos is cleared.
   if (gme.lastId==activeTouchID2)
    {
    touchPos2=new JvPoint(gme.lastScreenX,gme.lastScreenY);
    scaleStarted=true;
    startScale=scale;
    scaleStartAt.setLocation((touchPos1.x+touchPos2.x)/2,(touchPos1.y+touchPos2.y)/2);
    distance=getFingerDistance();
    scrollPos=null;
    return;
    }
   else if (gme.lastId==activeTouchID1)
    touchPos1=new JvPoint(gme.lastScreenX,gme.lastScreenY);
   }
  else if ((gme.lastAction==1)||(gme.lastAction==3))
   {
   switch (zoomMode)
    {
    case AlhambraBoard.ZOOM_AUTO:
    case AlhambraBoard.ZOOM_OFF:
     if (activeTouchID1==gme.lastId)
      {
      activeTouchID1=-1;
      // The first release stamps scaleInStart, which stops the auto zoom below from firing again.
      scaleInStart=System.currentTimeMillis();
      }
     else
      return;
     break;
    case AlhambraBoard.ZOOM_MANUAL:
     //zoom mit finger
     if (activeTouchID1==gme.lastId)
      {
      // When the first finger lifts during a pinch, slot 2 moves to slot 1 and the old id is
      // parked in slot 2. The check just below then frees slot 2 and returns.
      if (activeTouchID2>-1)
       {
       long tmpId=activeTouchID1;
       activeTouchID1=activeTouchID2;
       touchPos1=touchPos2;
       activeTouchID2=tmpId;
       }
      else
       {
       activeTouchID1=-1;
       touchPos1=null;
       // Lifting the only finger after a pinch ends the pinch and returns before the scroll
       // handling.
       if (scaleStarted)
        {
        scaleStarted=false;
        return;
        }
       }
      }
     if (activeTouchID2==gme.lastId)
      {
      activeTouchID2=-1;
      touchPos2=null;
      return;
      }
     break;
    }
   }

  // In auto mode the first press animates the zoom to prefScale. The target centre is offset from
  // the view middle opposite to the touch, scaled by prefScale.
  if ((!scrollStarted)&&(scaleInStart==0)&&(zoomMode==AlhambraBoard.ZOOM_AUTO))
   {
   if (gme.lastAction==0)
    {
    JvPoint p=new JvPoint(getWidth()/2+(int)((getWidth()/2-x)*(prefScale)),getHeight()/2+(int)((getHeight()/2-y)*(prefScale)));
    checkScrollPos(p,prefScale);
    startBoardScale(prefScale,p,null,true);
    scrollStarted=true;
    }
   }

  if (zoomMode!=AlhambraBoard.ZOOM_OFF)
   {
   // scrollPos anchors a scroll only for a single finger; it is not set while a second finger is
   // down.
   if ((gme.lastAction==0)&&(scrollPos==null)&&(activeTouchID2==-1))
    {
    scrollPos=new JvPoint(gme.lastScreenX,gme.lastScreenY);
    }
   else if (gme.lastAction==2)
    {
    if ((!scrollStarted)&&(scrollPos!=null))
     {
     float dist=getDistance(scrollPos.x,scrollPos.y,gme.lastScreenX,gme.lastScreenY);
     // Scrolling starts only once the distance divided by screen density exceeds 0.12, so a short
     // tap does not scroll.
     if (dist/Nativ.getDensity()>0.12)
      scrollStarted=true;
     }

    if ((scrollStarted)&&(!scaleStarted))
     {
     // The centre follows the finger delta, clamped by checkScrollPos. The anchor then moves to
     // the current point, so each event adds only its own delta.
     JvPoint p=getCenter();
     p.x+=gme.lastScreenX-scrollPos.x;
     p.y+=gme.lastScreenY-scrollPos.y;
     checkScrollPos(p,scale);
     scrollPos.setLocation(gme.lastScreenX,gme.lastScreenY);
     doBoardScroll(p);
     }
    if (zoomMode==AlhambraBoard.ZOOM_MANUAL)
     {
     //zoom mit finger
     if (activeTouchID1==gme.lastId)
      touchPos1.setLocation(gme.lastScreenX,gme.lastScreenY);
     else if (activeTouchID2==gme.lastId)
      touchPos2.setLocation(gme.lastScreenX,gme.lastScreenY);
     if ((scaleStarted)&&(activeTouchID2!=-1))
      {
      float newDistance=getFingerDistance();
      // The new scale is the old one times the distance ratio, then clamped. For example, fingers
      // moving from 200 to 300 apart take scale 0.6 to 0.9.
      float scale=this.scale/distance*newDistance;
      if (scale>maxScale) scale=maxScale;
      if (scale<minScale) scale=minScale;
      if (this.scale!=scale)
       {
       // The centre moves by the midpoint's movement since the last event, times scale; then the
       // midpoint is stored again.
       JvPoint p=new JvPoint(getCenter().x-(int)((scaleStartAt.x-((touchPos1.x+touchPos2.x)/2))*(scale)),getCenter().y-(int)((scaleStartAt.y-((touchPos1.y+touchPos2.y)/2))*(scale)));
       scaleStartAt.setLocation((touchPos1.x+touchPos2.x)/2,(touchPos1.y+touchPos2.y)/2);
       checkScrollPos(p,scale);
       startBoardScale(scale,p,null,false);
       }
      // Distance is updated even when clamping leaves scale unchanged, so the next ratio is
      // measured from here.
      distance=newDistance;
      }
     }
    }
   else if ((gme.lastAction==1)||(gme.lastAction==3))
    {
    scrollPos=null;
    if (scrollStarted)
     {
     scrollStarted=false;
     }
    }
   }
  }

 /**
  * Moves the view in board.dragPlaettchen with the finger, snaps it to drop targets, and on
  * release sends the drop as a board action. src is the view that delivered the event.
  */
 public void handlePlaettchenDrag(GeneralMotionEvent event,JavaView src)
  {
  // Previous finger position, used for the default placement.
  int oldX=board.dragPlaettchenX;
  int oldY=board.dragPlaettchenY;
  board.dragPlaettchenX=event.lastScreenX;
  board.dragPlaettchenY=event.lastScreenY;
  PlaettchenView pv=board.dragPlaettchen;
  if (pv!=null)
   {
   // Both flags are recomputed for this event and compared with their old values to pick the scale
   // animation at the end.
   boolean oldDragPlaettchenScaledSmall=dragPlaettchenScaledSmall;
   dragPlaettchenScaledSmall=false;
   boolean oldDragPlaettchenToBoardScale=dragPlaettchenToBoardScale;
   dragPlaettchenToBoardScale=false;
   JvPoint c=null;
   boolean clipboardFrameContains,reserveFrameContains;
   float additionalScale=1;
   if (src==board.handClipboardView)
    clipboardFrameContains=board.handClipboardView.contains(event.lastScreenX,event.lastScreenY);
   else
    clipboardFrameContains=false;
   if (src==board.handReserveView)
    reserveFrameContains=board.handReserveView.contains(event.lastScreenX,event.lastScreenY);
   else
    reserveFrameContains=false;

   if (event.lastAction==0)
    {
    // A new drag starts at scale 0.1, half-transparent, 76 times scale above the finger. Marking
    // it as shrunk before makes the end of this method animate it up to scale 1.
    pv.setRotateScale(.1,.1,0);
    pv.setAlpha(.6f);
    pv.setCenter(board.dragPlaettchenX,board.dragPlaettchenY-(int)(76*scale));
    pv.setZ(22);
    board.addView(pv);
    oldDragPlaettchenScaledSmall=true;
    dragPlaettchenScaledSmall=false;
    }
   else if (event.lastAction==2)
    {
    //convert screen to local pos
    JvPoint localP=convertScreenToLocal(board.dragPlaettchenX,board.dragPlaettchenY);
    //make hit on pos
    JvPoint hit=hit(localP.x,localP.y);
    // Drop zones are tested in order: players[2] in a two-player game during P_EINBAU or
    // P_SPIELENDE_EINBAU; then the visible reserve view; then highlighted board cells, unless the
    // finger is over the clipboard; and last the clipboard's reserveRect and dirkRect.
    if ((board.anzMitSpieler==2)&&(board.phase==AlhambraBoard.P_EINBAU||board.phase==AlhambraBoard.P_SPIELENDE_EINBAU)&&(board.players[2].contains(event.lastScreenX,event.lastScreenY)))
     {
     JvPoint pvc=board.players[2].getCenter();
     Dimension pvd=new Dimension(board.players[2].getWidth(),board.players[2].getHeight());
     // Snaps to a point 84 right of and 70 below the top-left corner of players[2].
     int x=pvc.x-pvd.width/2+84;
     int y=pvc.y-pvd.height/2+70;
     c=new JvPoint(x,y);
     dragPlaettchenScaledSmall=true;
     additionalScale=board.players[2].scale;
     }
    else if (((board.phase==AlhambraBoard.P_EINBAU)||(board.phase==AlhambraBoard.P_SPIELENDE_EINBAU))&&(!board.handReserveView.isHidden())&&(reserveFrameContains))
     {
     c=new JvPoint(event.lastScreenX,event.lastScreenY);
     dragPlaettchenScaledSmall=true;
     additionalScale=board.handReserveView.scale;
     }
    else if (!clipboardFrameContains)
     {
     for (int i=0;i<highlights.size();i++)
      {
      DrawTile dt=highlights.get(i);
      // Only a highlighted cell under the finger snaps the tile to that cell's centre at board
      // scale.
      if ((dt.x==hit.x)&&(dt.y==hit.y))
       {
       c=convertToPlaettchenCenter(convertLocalToScreen(dt.drawX,dt.drawY));
       dragPlaettchenToBoardScale=true;
       break;
       }
      }
     }
    else if (((board.phase==AlhambraBoard.P_EINBAU)||(board.phase==AlhambraBoard.P_SPIELENDE_EINBAU))&&(src==board.handClipboardView))
     {
     int x=event.lastX;int y=event.lastY;
     // Rectangles are tested only below y 47 in the clipboard's own coordinates.
     if (y>47)
      {
      if ((board.handClipboardView.selected>-1)&&(board.handClipboardView.reserveRect.contains(x,y)))
       {
       JvPoint hcvc=board.handClipboardView.getCenter();
       Rectangle r=board.handClipboardView.reserveRect;
       // Screen centre of reserveRect: the clipboard centre minus the rectangle centre's offset
       // from the view middle, times the clipboard scale.
       c=new JvPoint((int)(hcvc.x-(board.handClipboardView.getWidth()/2-r.x-r.width/2)*board.handClipboardView.scale),(int)(hcvc.y-(board.handClipboardView.getHeight()/2-r.y-r.height/2)*board.handClipboardView.scale));
       }
      else if ((board.anzMitSpieler==2)&&(board.handClipboardView.dirkRect.contains(x,y)))
       {
       JvPoint hcvc=board.handClipboardView.getCenter();
       Rectangle r=board.handClipboardView.dirkRect;
       c=new JvPoint((int)(hcvc.x-(board.handClipboardView.getWidth()/2-r.x-r.width/2)*board.handClipboardView.scale),(int)(hcvc.y-(board.handClipboardView.getHeight()/2-r.y-r.height/2)*board.handClipboardView.scale));
       }
      if ((c!=null)&&(!dragPlaettchenScaledSmall))
       {
       dragPlaettchenScaledSmall=true;
       additionalScale=board.handClipboardView.scale;
       }
      }
     }
    if (c==null)
     {
     int dx=oldX-board.dragPlaettchenX;
     int dy=oldY-board.dragPlaettchenY;
     // oldX-dx equals the new finger x, so the tile follows the finger, raised by 76 times scale.
     c=new JvPoint(oldX-dx,oldY-dy-(int)(76*scale));
     }

    board.dragPlaettchen.setCenter(c);
    }
   else if (event.lastAction==1)
    {
    if ((board.anzMitSpieler==2)&&(board.phase==AlhambraBoard.P_EINBAU||board.phase==AlhambraBoard.P_SPIELENDE_EINBAU)&&(board.players[2].contains(event.lastScreenX,event.lastScreenY)))
     {
     // Drops are sent with -2 for players[2] and -1 for the reserve, using the clipboard
     // selection.
     board.sendAction(board.showView,board.phase,board.handClipboardView.selected,-2);
     }
    else if (((board.phase==AlhambraBoard.P_EINBAU)||(board.phase==AlhambraBoard.P_SPIELENDE_EINBAU))&&(!board.handReserveView.isHidden())&&(board.handReserveView.contains(event.lastScreenX,event.lastScreenY)))
     {
     board.sendAction(board.showView,board.phase,board.handClipboardView.selected,-1);
     }
    else if (!clipboardFrameContains)
     {
     JvPoint localP=convertScreenToLocal(board.dragPlaettchenX,board.dragPlaettchenY);
     JvPoint hit=hit(localP.x,localP.y);
     int selected=-1;
     // Phases 5 and 19 take the selection from the clipboard, and 6 and 8 from the reserve. In any
     // other phase selected stays -1 and nothing is sent.
     switch (board.phase)
      {
      case 5:
      case 19:
       selected=board.handClipboardView.selected;
       break;
      case 6:
      case 8:
       selected=board.handReserveView.selected;
       break;
      }
     if (selected>-1)
      {
      // The cell is packed the way layout decodes entries: x+100 from bit 10 up and y+100 in the
      // low 10 bits. For example, cell 1,-2 becomes (101<<10)|98 = 103522.
      board.sendAction(pos,board.phase,selected,((hit.x+100)<<10)|(hit.y+100));
      }
     }
    }
   // Release or cancel ends the drag. The view is removed, the shared drag fields are reset to
   // null and -1, and highlights are recomputed with tile 0, which skips the placement branch.
   if ((event.lastAction==1)||(event.lastAction==3))
    {
    pv.removeView(pv);
    board.dragPlaettchen=null;
    board.dragPlaettchenX=-1;
    board.dragPlaettchenY=-1;
    board.calcHighlights(0);
    }
   NativAnimation anim=null;
   // Board-scale changes are handled first. A change of the shrink flag then replaces that
   // animation, so shrinking wins when both flags flip.
   if (!oldDragPlaettchenToBoardScale&&dragPlaettchenToBoardScale)
    {
    anim=new NativAnimation(pv);
    anim.setRotateScale(scale,scale,0);
    }
   else if (oldDragPlaettchenToBoardScale&&!dragPlaettchenToBoardScale)
    {
    anim=new NativAnimation(pv);
    anim.setRotateScale(1,1,0);
    }

   if (oldDragPlaettchenScaledSmall&&!dragPlaettchenScaledSmall)
    {
    anim=new NativAnimation(pv);
    anim.setRotateScale(1,1,0);
    }
   else if (!oldDragPlaettchenScaledSmall&&dragPlaettchenScaledSmall)
    {
    anim=new NativAnimation(pv);
    // The shrunk size is 0.18 times the scale of the target view.
    anim.setRotateScale(.18*additionalScale,.18*additionalScale,0);
    }

   if (anim!=null)
    {
    anim.setType(NativAnimation.TYPE_MIXANIM);
    anim.setDuration(5);
    pv.addAnimation(anim);
    }
   }
  }

 /**
  * Inverse of convertLocalToScreen. It subtracts the view's scaled left edge and translateX, then
  * divides by scale, giving coordinates in the space that getPos and hit use.
  */
 public JvPoint convertScreenToLocal(int x,int y)
  {
  return new JvPoint((int)((x-(getCenter().x-(getWidth()/2-translateX)*scale))/scale),(int)((y-(getCenter().y-(getHeight()/2-translateY)*scale))/scale));
  }

 /**
  * Multiplies by scale and adds the screen position of the untranslated content origin: the centre
  * minus half the width, plus translateX, all scaled.
  */
 public JvPoint convertLocalToScreen(int x,int y)
  {
  return new JvPoint((int)(x*scale+(getCenter().x-(getWidth()/2-translateX)*scale)),(int)(y*scale+(getCenter().y-(getHeight()/2-translateY)*scale)));
  }

 /**
  * Moves a tile's top-left screen point to its centre by half of the 304 by 228 image, scaled. The
  * passed point itself is changed and returned.
  */
 public JvPoint convertToPlaettchenCenter(JvPoint p)
  {
  p.x+=(int)(152*scale);p.y+=(int)(114*scale);
  return p;
  }

 /**
  * A release that did not scroll during P_RESERVE_AUSBAU sends the cell under the finger, packed
  * like other cell actions. The event then also goes to scroll and zoom handling.
  */
 public void motionEvent(GeneralMotionEvent gme)
  {
  if ((gme.lastAction==1)&&(!scrollStarted)&&(board.phase==AlhambraBoard.P_RESERVE_AUSBAU))
   {
   JvPoint p=hit(gme.lastX-translateX,gme.lastY-translateY);
   board.sendAction(pos,board.phase,0,((p.x+100)<<10)|(p.y+100));
   }
  handleScaleScroll(gme);
  }

 /**
  * Inverse of getPos, measured from the cell reference point at offX+27, offY+89 past the start
  * offset. A point 125 right of and 62 below that reference gives x = 249/250 and y = -1/248,
  * which round to cell 1,0.
  */
 public JvPoint hit(int x,int y)
  {
  JvPoint p=new JvPoint();
  int dx=x-(offX+27+startX);
  int dy=y-(offY+89+startY);
  // offset of 1000 keeps the rounding correct for negative coordinates
  p.setLocation((int)(1.0/(offX*2)*(dy*2+dx)+1000.5)-1000,(int)(1.0/(offY*4)*(dy*2-dx)+1000.5)-1000);
  return p;
  }

 /**
  * One step in x moves 125 right and 62 down, and one step in y moves 125 left and 62 down, so
  * cell 1,1 lies 124 straight below cell 0,0.
  */
 public JvPoint getPos(int x,int y)
  {
  JvPoint p=new JvPoint();
  p.setLocation((x-y)*offX+startX,(x+y)*offY+startY);
  return p;
  }

 /**
  * Needs both touch points, which are set while a pinch is active.
  */
 float getFingerDistance()
  {
  return getDistance(touchPos1.x,touchPos1.y,touchPos2.x,touchPos2.y);
  }

 float getDistance(int x1,int y1,int x2,int y2)
  {
  int x=x2-x1;
  int y=y1-y2;
  return (float)Math.sqrt(x*x+y*y);
  }

 /**
  * No clamping happens here; the shown caller passes a point already limited by checkScrollPos.
  */
 void doBoardScroll(JvPoint p)
  {
  setCenter(p);
  }

 public JvPoint convertToAlhambraCenter(JvPoint p)
  {
  return convertToAlhambraCenter(p.x,p.y);
  }

 /**
  * Adds to x,y the scaled offset from the frame middle to the middle of the field area, taking
  * translateX and fieldWidth/2 into account.
  */
 public JvPoint convertToAlhambraCenter(int x,int y)
  {
  return new JvPoint((int)((getWidth()/2-translateX-fieldWidth/2)*scale)+x,(int)((getHeight()/2-translateY-fieldHeight/2)*scale)+y);
  }

 public void setAlhambraCenter(JvPoint p)
  {
  setAlhambraCenter(p.x,p.y);
  }

 public void setAlhambraCenter(int x,int y)
  {
  setCenter(convertToAlhambraCenter(x,y));
  }

 /**
  * Keeps the centre within half the scaled view size of the screen middle, so the screen middle
  * stays inside the view. With a 2688-wide view at scale 0.5 on a 1920 screen, x stays between 288
  * and 1632.
  */
 void checkScrollPos(JvPoint p,float scale)
  {
  int w2=(int)((getWidth()/2)*scale);
  int h2=(int)((getHeight()/2)*scale);
  Dimension d=MenuMaster.getScreenSize();
  int dw2=d.width/2;
  int dh2=d.height/2;
  if (p.x<dw2-w2)
   p.x=dw2-w2;
  else if (p.x>dw2+w2)
   p.x=dw2+w2;

  if (p.y<dh2-h2)
   p.y=dh2-h2;
  else if (p.y>dh2+h2)
   p.y=dh2+h2;
  }

 /**
  * The scale field is set at once even when animating, so conversions already use the target
  * scale. property tags the animation for animationFinished.
  */
 void startBoardScale(float scale,JvPoint center,String property,boolean animate)
  {
  if (animate)
   {
   NativAnimation anim=new NativAnimation(this);
   anim.setRotateScale(scale,scale,0);
   anim.setType(NativAnimation.TYPE_MIXANIM);
   anim.setCenter(center);
   anim.setDuration(5);
   if (property!=null)
    anim.setProperty(property,true);
   this.addAnimation(anim);
   }
  else
   {
   this.setRotateScale(scale,scale,0);
   this.setCenter(center);
   }
  this.scale=scale;
  }

 public void calcHighlights(int tile)
  {
  calcHighlights(tile,true);
  }


  /**
   * Holds one placed or candidate tile: its board cell x,y, its pixel position before translation,
   * its tile code, and the walls and category read from that code.
   */
  public class DrawTile implements Comparable<DrawTile>
   {
   int tile,x,y,drawX,drawY,cat;
   boolean[] mauer=new boolean[4];
   boolean highlighted=false;

   public DrawTile(int x,int y,int drawX,int drawY,int tile)
    {
    this.x=x;this.y=y;this.drawX=drawX;this.drawY=drawY;setTile(tile);
    }

   public void setTile(int tile)
    {
    this.tile=tile;
    // Bits 0 to 3 are the walls on the four sides in NEIGHBOUR order. Bits 7 to 9 give cat, which
    // einbauTest compares with 2.
    for (int i=0;i<4;i++) mauer[i]=(((tile>>i)&1)==1);
    cat=(tile>>7)&7;
    }

   public String toString()
    {
    return "DrawTile ["+x+", "+y+"]";
    }

   /**
    * Orders by drawY, then drawX, ascending; a null argument counts as equal.
    */
   public int compareTo(DrawTile dt)
    {
    int i=0;
    if (dt!=null)
     i=((dt.drawY<drawY)||((dt.drawY==drawY)&&(dt.drawX<drawX)))?1:((dt.drawY==drawY)&&(dt.drawX==drawX))?0:-1;
    return i;
    }
   }

  /**
   * Finds the cells the current phase allows for tile. With showIt false it fills a new list and
   * leaves the flags, the highlights field and the display untouched.
   */
  public Vector<DrawTile> calcHighlights(int tile,boolean showIt)
   {
   Vector<DrawTile> highlights;
   if (showIt)
    highlights=this.highlights;
   else
    highlights=new Vector<DrawTile>();
   // rep becomes true if anything was highlighted before or is now, so the repaint also clears old
   // marks.
   boolean rep=(highlights.size()>0);
   highlights.clear();
   for (int y=0;y<toDraw.length;y++)
    for (int x=0;x<toDraw[0].length;x++)
     if (toDraw[y][x]!=null)
      {
      if ((!rep)&&(toDraw[y][x].highlighted)) rep=true;
      if (showIt)
       toDraw[y][x].highlighted=false;
      }
   // In the placement phases each empty grid cell is tested with einbauTest, and each passing cell
   // gets a new tile-7 marker. The border rows and columns of toDraw let cells beside the
   // outermost tiles qualify.
   if ((tile!=0)&&((board.phase==AlhambraBoard.P_EINBAU)||(board.phase==AlhambraBoard.P_RESERVE_EINBAU)||(board.phase==AlhambraBoard.P_SPIELENDE_EINBAU)))
    {
    for (int y=0;y<toDraw.length;y++)
     for (int x=0;x<toDraw[0].length;x++)
      {
      JvPoint p=getPos(x-offXPos,y-offYPos);
      DrawTile dt=new DrawTile(x-offXPos,y-offYPos,p.x,p.y,tile);
      if (einbauTest(dt,x,y,0))
       {
       dt.setTile(7);
       highlights.add(dt);
       rep=true;
       }
      }
    }
   else if (board.phase==AlhambraBoard.P_RESERVE_TAUSCH)
    {
    int type=PlaettchenView.getType(tile);
    if (type>0)
     {
     boolean l=PlaettchenView.isWall_LT(tile);
     boolean t=PlaettchenView.isWall_RT(tile);
     boolean b=PlaettchenView.isWall_LB(tile);
     boolean r=PlaettchenView.isWall_RB(tile);
     for (int y=0;y<toDraw.length;y++)
      for (int x=0;x<toDraw[0].length;x++)
       if (((board.phase==AlhambraBoard.P_RESERVE_TAUSCH)||(toDraw[y][x]==null))&&(((board.phase==AlhambraBoard.P_RESERVE_TAUSCH)&&(toDraw[y][x]!=null))||(board.phase!=AlhambraBoard.P_RESERVE_TAUSCH)))
        {
        // A cell passes when each present neighbour's facing wall equals the tile's wall on that
        // side, at least one such side is open on both tiles, and no empty neighbour already
        // touches 3 or more tiles.
        boolean okWeg=false;
        boolean okMauer=true;
        boolean okLuecke=true;
        boolean mauer;
        if ((y>0)&&(toDraw[y-1][x]!=null))
         {
         mauer=PlaettchenView.isWall_LB(toDraw[y-1][x].tile);
         if ((!mauer)&&(!t)) okWeg=true;
         okMauer&=mauer==t;
         }
        if ((x>0)&&(toDraw[y][x-1]!=null))
         {
         mauer=PlaettchenView.isWall_RB(toDraw[y][x-1].tile);
         if ((!mauer)&&(!l)) okWeg=true;
         okMauer&=mauer==l;
         }
        if ((y<toDraw.length-2)&&(toDraw[y+1][x]!=null))
         {
         mauer=PlaettchenView.isWall_RT(toDraw[y+1][x].tile);
         if ((!mauer)&&(!b)) okWeg=true;
         okMauer&=mauer==b;
         }
        if ((x<toDraw[0].length-2)&&(toDraw[y][x+1]!=null))
         {
         mauer=PlaettchenView.isWall_LT(toDraw[y][x+1].tile);
         if ((!mauer)&&(!r)) okWeg=true;
         okMauer&=mauer==r;
         }
        // The gap check runs only for cells away from the grid border.
        if ((x>0)&&(y>0)&&(y<toDraw.length-1)&&(x<toDraw[y].length-1))
         {
         int test[][]=new int[][]{{y-1,x},{y+1,x},{y,x-1},{y,x+1}};
         for (int i=0;i<4;i++)
          {
          if (toDraw[test[i][0]][test[i][1]]==null)
           {
           okLuecke&=getAnzNeighbours(test[i][1],test[i][0])<3;
           }
          }
         }

        if (okMauer&&okWeg&&okLuecke)
         {
         JvPoint p=getPos(x-offXPos,y-offYPos);
         if (board.phase==AlhambraBoard.P_RESERVE_TAUSCH)
          {
          // Only tiles with a code above 0 are offered.
          if (toDraw[y][x].tile>0)
           {
           if (showIt)
            toDraw[y][x].highlighted=true;
           highlights.add(toDraw[y][x]);
           }
          }
         else
          highlights.add(new DrawTile(x-offXPos,y-offYPos,p.x,p.y,7));
         rep=true;
         }
        }
     }
    }
   else if (board.phase==AlhambraBoard.P_RESERVE_AUSBAU)
    {
    // Each tile with a code above 0 is lifted out of the grid while ausbauTest runs and put back
    // afterwards, so the test sees the board without it.
    for (int y=0;y<toDraw.length;y++)
     for (int x=0;x<toDraw[0].length;x++)
      {
      DrawTile test=toDraw[y][x];
      if ((test!=null)&&(test.tile>0))
       {
       toDraw[y][x]=null;
       if (ausbauTest(x,y))
        {
        if (showIt)
         test.highlighted=true;
        highlights.add(test);
        rep=true;
        }
       toDraw[y][x]=test;
       }
      }
    }
   if (rep)
    {
    if (showIt)
     repaint();
    }
   return highlights;
   }

  /**
   * Counts the occupied orthogonal neighbours of grid cell x,y, from 0 to 4, ignoring sides past
   * the grid edge.
   */
  private int getAnzNeighbours(int x,int y)
   {
   int c=0;
   if ((x>0)&&(toDraw[y][x-1]!=null)) c++;
   if ((x<toDraw[y].length-1)&&(toDraw[y][x+1]!=null)) c++;
   if ((y>0)&&(toDraw[y-1][x]!=null)) c++;
   if ((y<toDraw.length-1)&&(toDraw[y+1][x]!=null)) c++;
   return c;
   }

  /**
   * Returns null outside the grid as well as for empty cells, so callers can probe the border
   * freely.
   */
  private DrawTile getDrawTile(int x,int y)
   {
   if ((y<0)||(y>=toDraw.length)||(x<0)||(x>=toDraw[y].length))
    return null;
   else
    return toDraw[y][x];
   }

  /**
   * Checks whether dt may go into grid cell x,y. Each side with a neighbour needs a matching wall;
   * open joins need the same cat-2 status on both tiles; two cat-2 tiles may not meet at a wall;
   * and at least one side must count as a path.
   */
  public boolean einbauTest(DrawTile dt,int x,int y,int stadttor) //stadttor  S H x x bitweise
   {
   boolean weg=false;
   boolean frei[]=new boolean[4];

   // An occupied cell is always refused.
   if (getDrawTile(x,y)!=null) return false;
   for (int i=0;i<4;i++)
    {
    DrawTile n=getDrawTile(NEIGHBOUR[i][0]+x,NEIGHBOUR[i][1]+y);
    if (n!=null)
     {
     frei[i]=false;
     if (dt.mauer[i]!=n.mauer[COMPNEIGHBOUR[i]])
      return false;
     else if (!dt.mauer[i])
      {
      weg=true;
      if (((n.cat!=2)&&(dt.cat==2))||((n.cat==2)&&(dt.cat!=2)))
       return false;
      // Any nonzero stadttor forbids joining through an open side.
      if (stadttor>0)
       return false;
      }
     else
      {
      if ((n.cat==2)&&(dt.cat==2))
       return false;

      // A walled side still counts as a path when stadttor has bit i set or dt has cat 2.
      if ((((stadttor>>i)&1)==1)||(dt.cat==2))
       weg=true;
      }
     }
    else
     frei[i]=true;
    }
   if (weg)
    {
    // Refuses a cell that is empty on both x sides while both y sides are occupied, or the
    // reverse.
    for (int i=0;i<2;i++)
     if ((frei[i])&&(frei[i+2])&&(!frei[i+1])&&(!frei[(i+3)%4]))
      return false;
    // Refuses a cell with two adjacent empty sides whose diagonal cell between them is occupied.
    for (int i=0;i<4;i++)
     {
     int next=(i+1)%4;
     if ((frei[i]&&frei[next])&&(getDrawTile(CORNERNEIGHBOUR[i][0]+x,CORNERNEIGHBOUR[i][1]+y)!=null))
      return false;
     }
    return true;
    }
   // A cell with no path side is refused.
   return false;
   }

  /**
   * Tells whether the tile at grid cell x,y can be removed so that each occupied neighbour stays
   * reachable. A flood fill starts at the grid cell of board 0,0, moves through sides open on both
   * tiles and never enters x,y. Precondition: the origin cell holds a tile.
   */
  public boolean ausbauTest(int x,int y)
   {
   int tile,cor[];
   boolean mauer;
   Vector<String> erreichbar=new Vector<String>();
   // erreichbar serves as both the fill queue and the visited set. Entries are corToString keys;
   // board 0,0 becomes "100.100".
   erreichbar.addElement(corToString(offXPos,offYPos));
   String s=corToString(x,y);
   // A tile with four neighbours is always refused.
   if (getAnzNeighbours(x,y)==4) return false;
   // The loop bound grows as cells are appended, giving a breadth-first walk.
   for (int k=0;k<erreichbar.size();k++)
    {
    cor=stringToCor(erreichbar.elementAt(k));
    tile=toDraw[cor[1]][cor[0]].tile;
    boolean l=PlaettchenView.isWall_LT(tile);
    boolean t=PlaettchenView.isWall_RT(tile);
    boolean b=PlaettchenView.isWall_LB(tile);
    boolean r=PlaettchenView.isWall_RB(tile);
    // A step goes only into an occupied cell other than x,y, and only when this tile's side and
    // the neighbour's facing side both lack walls.
    if ((cor[1]>0)&&(toDraw[cor[1]-1][cor[0]]!=null)&&((cor[1]-1!=y)||(cor[0]!=x)))
     {
     mauer=PlaettchenView.isWall_LB(toDraw[cor[1]-1][cor[0]].tile);
     if ((!mauer)&&(!t))
      {
      s=corToString(cor[0],cor[1]-1);
      if (!erreichbar.contains(s))
       erreichbar.add(s);
      }
     }
    if ((cor[0]>0)&&(toDraw[cor[1]][cor[0]-1]!=null)&&((cor[1]!=y)||(cor[0]-1!=x)))
     {
     mauer=PlaettchenView.isWall_RB(toDraw[cor[1]][cor[0]-1].tile);
     if ((!mauer)&&(!l))
      {
      s=corToString(cor[0]-1,cor[1]);
      if (!erreichbar.contains(s))
       erreichbar.add(s);
      }
     }
    if ((cor[1]<toDraw.length-2)&&(toDraw[cor[1]+1][cor[0]]!=null)&&((cor[1]+1!=y)||(cor[0]!=x)))
     {
     mauer=PlaettchenView.isWall_RT(toDraw[cor[1]+1][cor[0]].tile);
     if ((!mauer)&&(!b))
      {
      s=corToString(cor[0],cor[1]+1);
      if (!erreichbar.contains(s))
       erreichbar.add(s);
      }
     }
    if ((cor[0]<toDraw[0].length-2)&&(toDraw[cor[1]][cor[0]+1]!=null)&&((cor[1]!=y)||(cor[0]+1!=x)))
     {
     mauer=PlaettchenView.isWall_LT(toDraw[cor[1]][cor[0]+1].tile);
     if ((!mauer)&&(!r))
      {
      s=corToString(cor[0]+1,cor[1]);
      if (!erreichbar.contains(s))
       erreichbar.add(s);
      }
     }
    }

   // Every occupied neighbour of x,y must have been reached.
   if ((y>0)&&(toDraw[y-1][x]!=null))
    {
    s=corToString(x,y-1);
    if (!erreichbar.contains(s)) return false;
     }
   if ((x>0)&&(toDraw[y][x-1]!=null))
    {
    s=corToString(x-1,y);
    if (!erreichbar.contains(s)) return false;
    }
   if ((y<toDraw.length-2)&&(toDraw[y+1][x]!=null))
    {
    s=corToString(x,y+1);
    if (!erreichbar.contains(s)) return false;
    }
   if ((x<toDraw[0].length-2)&&(toDraw[y][x+1]!=null))
    {
    s=corToString(x+1,y);
    if (!erreichbar.contains(s)) return false;
    }
   return true;
   }

  /**
   * The key holds board coordinates plus 100, separated by a dot; grid cell offXPos+1, offYPos
   * gives "101.100".
   */
  public String corToString(int x,int y)
   {
   return (x-offXPos+100)+"."+(y-offYPos+100);
   }

  /**
   * Inverse of corToString, returning grid x then grid y.
   */
  public int[] stringToCor(String s)
   {
   int cor[]=new int[]{Integer.parseInt(s.substring(0,s.indexOf(".")))-100+offXPos,Integer.parseInt(s.substring(s.indexOf(".")+1))-100+offYPos};
   return cor;
   }

 /**
  * When an animation tagged nextPos ends, the view switches to board nextPos and rebuilds. It
  * zooms to prefScale if that board's player is current, then jumps to the right and slides to the
  * preferred board centre with ease in and out.
  */
 public void animationFinished(NativAnimation finishedAnim)
  {
  super.animationFinished(finishedAnim);
  if (finishedAnim.getProperty("nextPos")!=null)
   {
   pos=nextPos;//inc pos, and make an add animation for other side
   layout();
   repaint();
   if (board.currentPlayer==pos)
    startBoardScale(prefScale,getCenter(),null,false);
   JvPoint c=board.getPrefBoardCenter();
   c=convertToAlhambraCenter(c.x,c.y);
   // The start point lies right of the frame by half the scaled width, at the target height.
   setCenter(getWidth()+(int)((getWidth()/2)*scale),c.y);
   NativAnimation anim=new NativAnimation(this);
   anim.setCenter(c);
   anim.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
   anim.setDuration(12);
   addAnimation(anim);
   }
  }
 }
