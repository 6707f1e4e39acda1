/*
 * Draws one side module of the table, chosen by type, or one of two ornament strips, and for the
 * card and tile stacks shows their remaining heights. The bottom ornament (MODUL_ZIRDE_UNTEN) is
 * the only type that can be dragged from anywhere inside it. When its center moves or it is hidden
 * or shown, it moves, hides or shows every other active module view and the market view with it,
 * so the group behaves as one panel. Hidden and shown positions stay null until setHiddenStatePos
 * is called.
 */
package de.nornelin.game;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class ModulView extends HideableView {

    public static final int MODUL_BAUHUETTE=0;
    public static final int MODUL_BAZAR=1;
    public static final int MODUL_GELD=2;
    public static final int MODUL_KARTEN=3;
    public static final int MODUL_PLAETTCHEN=4;
    public static final int MODUL_STADTTOR=5;
    /**
     * Ornament types start at 100 so draw can tell them apart from module types, which index
     * module images.
     */
    public static final int MODUL_ZIRDE_RECHTS=100;
    public static final int MODUL_ZIRDE_UNTEN=101;
    public static final int STAPEL_KARTEN =0;
    public static final int STAPEL_GELD=1;
    public static final int STAPEL_GELDABLAGE =2; // ablage in modul
    private static final int scaleFactor = 2;
    AlhambraBoard board;
    JvPoint hiddenPos;
    JvPoint shownPos;
    int type;
    public ModulView(AlhambraBoard board,int type) {
        super(new Rectangle());
        this.board=board;
        this.type=type;
        // The stack modules and the right ornament set ignoreEvent; the bottom ornament clears it
        // so it can receive drags.
        switch (type){
            case MODUL_BAUHUETTE:
                setFrame(0, 0, 172*scaleFactor,110*scaleFactor);
                break;
            case MODUL_BAZAR:
                setFrame(0, 0, 172*scaleFactor,55*scaleFactor);
                break;
            case MODUL_GELD:
            case MODUL_KARTEN:
            case MODUL_PLAETTCHEN:
            case MODUL_STADTTOR:
                setFrame(0, 0, 86*scaleFactor,55*scaleFactor);
                ignoreEvent=true;
                break;
            case MODUL_ZIRDE_RECHTS:
                setFrame(0,0,172*scaleFactor,110*scaleFactor);
                ignoreEvent=true;
                break;
            case MODUL_ZIRDE_UNTEN:
                // Only the width is doubled here; the height of 100 is used as it stands.
                setFrame(0,0,344*scaleFactor,100);
                ignoreEvent=false;
                break;
        }
    }

    @Override
    public JvPoint getHiddenPos() {
        return hiddenPos;
    }

    @Override
    public JvPoint getShownPos(){
        return shownPos;
    }

    /**
     * Takes the hidden position first and the shown position second.
     */
    public void setHiddenStatePos(JvPoint hidden,JvPoint shown){
        shownPos=shown;
        hiddenPos=hidden;
    }

    @Override
    public void onCenterChanged(Dimension distance){
        if(type==MODUL_ZIRDE_UNTEN) {
            for (int i = 0; i < board.activeModulViews.size(); i++) {
                HideableView hv = board.activeModulViews.get(i);
             if (hv != this){
                JvPoint c=hv.getHiddenStatePos();
                // Each other view is moved by the same distance from its own hidden-state
                // position, keeping the group's layout intact.
                hv.setCenter(c.x+distance.width, c.y+distance.height);
             }
            }
            JvPoint c=board.marketView.getHiddenStatePos();
            board.marketView.setCenter(c.x+distance.width, c.y+distance.height);
             System.err.println(distance);
        }
        super.onCenterChanged(distance);
    }
    @Override
    public void onViewStateChanged(){
        if(type==MODUL_ZIRDE_UNTEN){
            for (int i=0;i<board.activeModulViews.size();i++) {
                HideableView hv= board.activeModulViews.get(i);
                if(hv!=this){
                if(hidden)
                    hv.hide();else
                    hv.show();
                }
            }
            if(hidden)
                board.marketView.hide();else
                board.marketView.show();
        }
        super.onViewStateChanged();
    }

    @Override
    public void draw(Object gc) {
        if(type<100)
        Nativ.drawImage(gc, board.imgs[AlhambraBoard.IMG_MODUL_BAUHUETTE + type],0,0);
        switch(type){
            case MODUL_KARTEN:
                // Card stack height is stapelHoehen[1] and tile stack height stapelHoehen[0]; 0 is
                // shown before the heights are known.
                board.drawBorderedString(gc,""+(board.stapelHoehen!=null? board.stapelHoehen[1] :0),"Helvetica",36,0,0xFFFFFF,1,108,16,60,60);
                break;
            case MODUL_PLAETTCHEN:
                board.drawBorderedString(gc,""+(board.stapelHoehen!=null? board.stapelHoehen[0] :0),"Helvetica",36,0,0xFFFFFF,1,110,16,60,60);
                break;
            case MODUL_ZIRDE_RECHTS:
                Nativ.drawImage(gc,board.imgs[AlhambraBoard.IMG_ORNAMENT_BOTTOM_RIGHT],0,0);
                break;
            case MODUL_ZIRDE_UNTEN:
                Nativ.drawImage(gc,board.imgs[AlhambraBoard.IMG_ORNAMENT_BOTTOM],0,0);
                break;
        }
    }

    @Override
    protected boolean isInDragRect(int x,int y){
    	return type==MODUL_ZIRDE_UNTEN;
    }
}
