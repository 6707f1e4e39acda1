/*
 * Shows a bordered, horizontally scrolling row of avatar views inside a clipping child view,
 * filled either from a list of users or from the fixed avatar images. Views are created on demand
 * and reused, and entries past the current list are hidden, with anzVisible counting the shown
 * ones. layout() derives the avatar scale from the dialog height and places each view by
 * scrollOff. motionEvent turns drags into a clamped scrollOff, and a tap without a drag into an
 * index sent to the receiver.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NinePartView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

/**
 * This view can be used to get the user to select an avatar image in a horizontally scrolling list
 *
 */
public class ProfilChooser extends NinePartView implements ActionReceiver {

    public final static String[] avatarPics={"av1.png","av2.png","av3.png","av4.png","av5.png","av6.png","av7.png",
    		"av8.png","av9.png","av10.png"};

	int actionId;
	ActionReceiver receiver;
    Vector<AvatarView> avatarList=new Vector<AvatarView>();
    int anzVisible=0;
    int borderWidth=9;
    int spaceWidth=8;
    int clippedX=0,avatarWidth=0;
    /**
     * downX is the last touch x seen, so each move scrolls by the change since the previous event.
     */
    int downX=0,avatarY=0,scrollOff=0;
    /**
     * Largest allowed scrollOff, recomputed in layout(); zero when all avatars fit.
     */
    int maxScrollOff=0;
    float avatarScale=1.0f;
    boolean scrollStarted=false;
    double rot=0;
    JavaView clippedView;
    ImageButton close;

	public ProfilChooser() {
		super("box_border_tl.png", "box_border_t.png", "box_border_tr.png", 
				"box_border_r.png", "box_border_br.png", "box_border_b.png", 
				"box_border_bl.png", "box_border_l.png", "box_border_bg.png");
		setFrame(0, 0, 900, 180);
		setCenterOverlap(22, 22, 22, 22);
		this.setStretchMode(false);
		
		clippedView=new JavaView(new Rectangle(0, 0, 881, 163));
		clippedView.setClipToBounds(true);
		clippedView.setIgnoreEvent(true);
		addView(clippedView);

		close=new ImageButton("but_dialog_no.png", 1000, this);
		close.setRotateScale(0.3,0.3, 0);
		close.setZ(10);
		addView(close);
	}

	
	/**
	 * Put a list of user objects in the dialog begin the dialog with the first user
	 * @param user
	 */
    public void setProfilList(Vector<MUser> user){
        for (int i=0;i<user.size();i++){
            AvatarView av=getAvatarView(i);
            av.setUser((AlhambraMUser) user.get(i));
            av.setVisibleState(true);
        }
        // Hides views left over from a longer earlier list and sets anzVisible to user.size().
        hideRest(user.size()-1);
        scrollOff=0;
        layout();
    }
    
    /**
     * Get the AvatarView at the specified position, or null if it is not visible
     * @param pos
     */
    public AvatarView getVisibleAvatarView(int pos){
    	return pos>=0 && pos<anzVisible?avatarList.get(pos):null;
    }
    
    
	/**
	 * Put the selectable avatar images in the dialog, beginning with the first image
	 */
	public void setAvatarList(){
	    for (int i=0;i<avatarPics.length;i++){
	        AvatarView av=getAvatarView(i);
	        av.setUser(null);
	        av.setAvatarImage(avatarPics[i]);
	        av.setVisibleState(true);
	    }
	    hideRest(avatarPics.length-1);
	    scrollOff=0;
	    layout();
	}

    /**
     * lastPos is the last index that stays shown; passing -1 hides every view and leaves
     * anzVisible at 0.
     */
    protected void hideRest(int lastPos){
	    for (int i=lastPos+1;i<avatarList.size();i++){
	    	avatarList.get(i).setVisibleState(false);
	    }
	    anzVisible=lastPos+1;
    }

    /**
     * Get the specified avatar view, creating views as needed
     * @param pos
     * @return
     */
	protected AvatarView getAvatarView(int pos){
		// Appends views until pos exists, each with the current scale and counter-rotation and
		// ignoring events, so touches reach this dialog.
		while (pos>=avatarList.size()){
			AvatarView av=new AvatarView(null);
			av.setRotateScale(avatarScale, avatarScale, -rot);
			avatarList.add(av);
			av.setIgnoreEvent(true);
			clippedView.addView(av);
		}
	    return avatarList.get(pos);
	}

	@Override
	public void layout() {
		clippedView.setCenter(getWidth()/2, getHeight()/2);
		clippedX=(getWidth()-clippedView.getWidth())/2;
		// With the default height of 180 the scale is 144/220, so avatarWidth is 144, the step
		// xOff is 152 and the first center sits at 9+72=81.
		avatarScale=(float)(getHeight()-36)/220;
		avatarWidth=(int)(220*avatarScale);
		int xOff=avatarWidth+spaceWidth;
		int x=borderWidth+avatarWidth/2;
		avatarY=clippedView.getHeight()/2;
		// For ten avatars in the 881-wide clip view this gives max(0, 10*152-881+9)=648.
		maxScrollOff=Math.max(0, anzVisible*xOff-clippedView.getWidth()+borderWidth);
		for (int i=0;i<anzVisible;i++){
			AvatarView av=avatarList.get(i);
			// Each view is reset to unit scale before it is centered, then scaled again and
			// rotated opposite to the dialog's own rotation.
			av.setRotateScale(1, 1, -rot);
			avatarList.get(i).setCenter(xOff*i+x-scrollOff, avatarY);
			av.setRotateScale(avatarScale, avatarScale, -rot);
		}
		if (rot==0)
			close.setCenter((int)(getWidth()-(close.getWidth()*0.15)-15), (int)(close.getHeight()*0.15+15));
		else
			close.setCenter((int)((close.getWidth()*0.15)+15), (int)(close.getHeight()*0.15+15));
	}

	@Override
	public void action(int action) {
		if (action==1000){
			setVisibleState(false);
		}
		else if (receiver!=null)
			receiver.action(action<<10|actionId);
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		int x=event.lastX;
		if (event.lastAction==0){
			downX=x;
		}
		else{
			if (!scrollStarted){
				int dist=(x>downX?x-downX:downX-x);
				// Scrolling begins only once the distance from the start point, divided by the
				// screen density, exceeds 0.12, so slight movement during a tap does not scroll.
				if (dist/Nativ.getDensity()>0.12)
					scrollStarted=true;
			}
			if (scrollStarted){
				int oldScrollOff=scrollOff;
				int nextScrollOff=scrollOff+downX-x;
				if (nextScrollOff<0)
					scrollOff=0;
				else if (nextScrollOff>maxScrollOff)
					scrollOff=maxScrollOff;
				else
					scrollOff=nextScrollOff;
				downX=x;
				// Repositions with the same formula as layout(), only when the clamp left a real
				// change.
				if (scrollOff!=oldScrollOff){
					int startX=borderWidth+avatarWidth/2;
					int xOff=avatarWidth+spaceWidth;
					for (int i=0;i<anzVisible;i++){
						AvatarView av=avatarList.get(i);
						av.setRotateScale(1, 1, -rot);
						av.setCenter(xOff*i+startX-scrollOff, avatarY);
						av.setRotateScale(avatarScale, avatarScale, -rot);
					}
				}
			}
			else if (event.lastAction==1 && receiver!=null) {
				// a tap without scrolling selects the avatar under the finger
				int xOff=avatarWidth+spaceWidth;
				// Maps the tap to a slot: with clippedX 9, scrollOff 0 and x 200, (200-9-9+4)/152
				// gives index 1; adding half the gap lets a tap just before a slot count for it.
				int idx=(scrollOff+x-clippedX-borderWidth+spaceWidth/2)/xOff;
				if (idx>=0 && idx<anzVisible)
					receiver.action(idx<<10|actionId);
			}
			// Parsed as (scrollStarted && action 1) || action 3, so action 3 always ends the
			// scroll state.
			if (scrollStarted && event.lastAction==1 || event.lastAction==3){
				scrollStarted=false;
			}
		}
	}
	
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	
	public void setActionReceiver(ActionReceiver receiver) {
		this.receiver = receiver;
	}


	@Override
	public void setRotateScale(double scaleX, double scaleY, double rotate) {
		// Avatar views are re-rotated only when the angle changes.
		if (rot!=rotate){
			rot = rotate;
			for (int i=0;i<anzVisible;i++){
				AvatarView av=avatarList.get(i);
				av.setRotateScale(avatarScale, avatarScale, -rot);
			}
		}
		super.setRotateScale(scaleX, scaleY, rotate);
	}
}
