/*
 * Draws the market board with up to four building tiles from board.bauhof and the open money
 * cards, and turns touches on it into buy or take-money actions through the board. Pressing a tile
 * that cannot be bought enlarges a separate PlaettchenView preview toward the board center, and a
 * later action of type 1 or 3 animates it back. Screen positions for that preview come from the
 * cached scale and the view's hidden-state position, so setRotateScale must run before showTile
 * gives correct results.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class MarketView extends HideableView {
     /**
      * Index into tileRect of the tile being previewed, or -1 when no preview is open; draw skips
      * this tile so it does not appear twice.
      */
     int currentlyShownTile=-1;
     private static final int scaleFactor = 2;
    public int deltaShowHiddenY=0;
     /**
      * Hit and draw areas indexed by bauhof position, in the view's unscaled local coordinates,
      * for example position 0 covers 28..194 on both axes.
      */
     Rectangle tileRect[]={
            new Rectangle(14*scaleFactor,14*scaleFactor,83*scaleFactor,83*scaleFactor),
            new Rectangle(160*scaleFactor,130*scaleFactor,83*scaleFactor,83*scaleFactor),
            new Rectangle(14*scaleFactor,130*scaleFactor,83*scaleFactor,83*scaleFactor),
            new Rectangle(160*scaleFactor,14*scaleFactor,83*scaleFactor,83*scaleFactor)
    };
     /**
      * Last x scale passed to setRotateScale, used to map local points to screen points.
      */
     float scale=1;
     float cardScale=0.518f;
     float plaettchenScale=0.5f;
    PlaettchenView showTile;
    AlhambraBoard board;

    public MarketView(AlhambraBoard board) {
        super(new Rectangle());
        setFrame(0, 0, 290*scaleFactor, 309*scaleFactor);
        // The preview lives on the board rather than inside this view, so it can grow past the
        // market's frame; it starts hidden.
        showTile = new PlaettchenView(board,0);
        showTile.setVisibleState(false);
        showTile.setDrawType(PlaettchenView.DRAW_TYPE_PLAETTCHEN);
        showTile.setZ(38);
        board.addView(showTile);
        this.board = board;
    }

    @Override
    public void draw(Object gc) {
        Nativ.drawImage(gc, board.imgs[AlhambraBoard.IMG_MARKET_BG],0,0); // marktplatz
        if(board.bauhof!=null)
        for (int i=0; i<4; i++) {
            if(board.bauhof[i]>0&&i!=currentlyShownTile){
                Rectangle r=tileRect[i];
                PlaettchenView.drawPlaettchen(board,gc, AlhambraBoard.TEILE[board.bauhof[i]],r.x,r.y,r.width,r.height);
            }
        }
        Nativ.drawImage(gc, board.imgs[AlhambraBoard.IMG_MARKET_FG],0,0); //geldablage
       // money
        for (int i=0; i<board.openMoney.length; i++) {
            if(board.openMoney[i]!=null && board.openMoney[i].card>0 )
                if(!board.openMoney[i].flying && board.openMoney[i].location==12 ){
                    if(board.openMoney[i].card>0)
                    CardView.drawCard(board, gc, board.openMoney[i].card,   (25+(i*56))*scaleFactor, 232*scaleFactor, 44*scaleFactor, 68*scaleFactor, false, false);
                }
        }

    }

    @Override
    public void layout(){
    	super.layout();
    	showTile.layout();
    }

    @Override
    protected boolean isInDragRect(int x,int y){
        return false;
    }

    @Override
    public void motionEvent(GeneralMotionEvent e) {
        if(e.lastAction==0)
        {
            int x=e.lastX,y=e.lastY;
            if(board.phase==AlhambraBoard.P_GELD&&x>50&&x<244*scaleFactor &&y>232*scaleFactor &&y<300*scaleFactor )//MONEY CARDS
            {
                // Maps x to a slot with 112-pixel steps from x=40, for example x=200 gives
                // (200-40)/112=1, which falls inside slot 1 as drawn.
                board.sendAction(board.currentPlayer,2,(x-20*scaleFactor)/112);
            }else
            if(board.phase==AlhambraBoard.P_GEBAEUDE)
            {
                if(board.bauhof!=null)
                for(int i=0;i<4;i++){
                    // only tiles whose position bit is set may be bought
                    if(board.bauhof[i]>0 && tileRect[i].contains(x,y)&&(board.byePositions&(1<<i))>0){
                        board.sendKauf(board.currentPlayer,3,i,board.handView.getSelected());
                        return;
                    }
                }
            }
           if(board.bauhof!=null)
            for(int i=0;i<4;i++){
                // A new preview opens only when none is open, so a second press while one is shown
                // does nothing.
                if(currentlyShownTile<0&&board.bauhof[i]>0 && tileRect[i].contains(x,y)){
                	if(board.phase==AlhambraBoard.P_GEBAEUDE && (board.byePositions&(1<<i))!=0)
                		continue;
                    if(!showTile.isVisible()){
                        showTile(i,true);
                        currentlyShownTile=i;
                        repaint();
                    }
                    return;
                }
            }
        } else if((e.lastAction==1||
                e.lastAction==3)&&currentlyShownTile>-1&&showTile.isVisible())
        {
            // currentlyShownTile is reset only after this call, because showTile refuses to hide
            // while it is -1.
            showTile(currentlyShownTile,false);
            currentlyShownTile=-1;
        }
    }

    public void showTile(int tilePos,boolean show){
    if(show&&!showTile.isVisible()){
        // Empty positions (value 0) are never previewed.
        if(board.bauhof!=null&&board.bauhof[tilePos]>0){
            JvPoint p= getPlaettchenCenter(tilePos);
            p=convertLocalToScreen(p.x,p.y);
            showTile.setCenter(p);
            showTile.setRotateScale(plaettchenScale*scale,plaettchenScale*scale,0.0);
            showTile.tile=AlhambraBoard.TEILE[board.bauhof[tilePos]];
            showTile.setVisibleState(true);
            NativAnimation anim=new NativAnimation(showTile);
            anim.setCenter(board.getWidth()/2, board.getHeight()/2);
            // Local scale shadows the field and fits the tile into 90% of the board's width and
            // height without enlarging it past 1.
            float scale=Math.min(1,Math.min(0.9f*board.getWidth()/showTile.getWidth(),0.9f*board.getHeight()/showTile.getHeight()));
            anim.setRotateScale(scale,scale,0.0);
            anim.setDuration(5);
            anim.setDelay(1);
            anim.setProperty("startSound", 7);
            showTile.addAnimation(anim);
        }
    } else if (!show&&showTile.isVisible()&&currentlyShownTile>-1){
        // The hide animation returns the tile to its market position and small scale, then hides
        // it.
        NativAnimation anim=new NativAnimation(showTile);
        JvPoint p= getPlaettchenCenter(tilePos);
        p=convertLocalToScreen(p.x,p.y);
        anim.setCenter(p);
        anim.setRotateScale(plaettchenScale*scale,plaettchenScale*scale,0.0);
        anim.setDuration(5);
        anim.setHideAfterAnim(true);
        anim.setProperty("update",new int[]{10,2});
        anim.setProperty("startSound", 7);
        showTile.addAnimation(anim);
    }
    }

    @Override
    public void setRotateScale(double d, double s, double r) {
        scale=(float)d;
        super.setRotateScale(d, s, r);
    }

    public JvPoint getPlaettchenCenter(int pos){
        return new JvPoint(tileRect[pos].x+tileRect[pos].width/2, tileRect[pos].y+tileRect[pos].height/2);
    }

    public JvPoint convertLocalToScreen(int x,int y){
        // Treats getHiddenStatePos() as the center: center minus half the scaled size is the
        // top-left corner, to which the scaled local point is added; with width 580, scale 0.5 and
        // center x 145, local x 111 maps to 55.
        return new JvPoint((int)(x*scale+ (getHiddenStatePos().x-(getWidth()/2)*scale)),(int)(y*scale+ (getHiddenStatePos().y-(getHeight()/2)*scale)));
    }

    @Override
    public JvPoint getHiddenPos() {
        // Same as the shown position but moved down by deltaShowHiddenY.
        return new JvPoint((int)((getWidth()/2)*scale),(int)((getHeight()/2)*scale)+deltaShowHiddenY);
    }

    @Override
    public JvPoint getShownPos() {
        // Centers the scaled view so its top-left corner sits at the origin.
        return new JvPoint((int)((getWidth()/2)*scale),(int)((getHeight()/2)*scale));
    }

}
