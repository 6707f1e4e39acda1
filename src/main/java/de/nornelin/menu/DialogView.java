/*
 * Modal yes/no box drawn on a menu box image. setId chooses the text from the "Dialog_" key, which
 * buttons show, and their layout. Both buttons report to this dialog, yes as 0 and no as 1. action
 * closes the dialog and then does what the current id calls for, on the profile page, the local
 * board or the notification queue.
 */
package de.nornelin.menu;

import de.nornelin.game.AlhambraBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class DialogView extends ImageView implements IDialog ,ActionReceiver{

	int actionId=-1;
	ImageButton but_yes;
	ImageButton but_no;
	String text;
	Rectangle textRect=new Rectangle();
	
	
	public DialogView() {
		super("menu_box.png");
		addView(but_yes=new ImageButton("but_dialog_yes.png",0,this));
		addView(but_no=new ImageButton("but_dialog_no.png",1,this));
	}
	public DialogView(int id){
		this();
		setId(id);
	}
	@Override
	public void action(int action) {
		// Every answer closes the dialog at once, except a yes for id 1, which first asks the
		// profile page to delete the profile and then closes.
		if(actionId!=1 || action==1) MenuMaster.delModalDialog();
		switch(actionId){
		case 1:
			if(action==0){
				((ProfilPage)MenuMaster.backGrounds[5]).action(ProfilPage.BUT_DEL_PROFIL);
				MenuMaster.delModalDialog();
			}
			break;
		case 2:
			// The answer is passed on together with the id, and only when a local board exists.
			if(MenuMaster.server.localBoard!=null) ((AlhambraBoard)MenuMaster.server.localBoard).action(actionId,action);
			break;
		case 4:
			if(MenuMaster.server.localBoard!=null) ((AlhambraBoard)MenuMaster.server.localBoard).action(actionId,action);
			break;
		case 10:
			if(action==0){//open message
				// An activNotificationId of -1 means no notification is pending, so then neither
				// answer touches the queue.
				if(AlhambraBackgroundView.activNotificationId>-1){
					((MainPage)MenuMaster.backGrounds[0]).onNewNotification(MenuMaster.notifyQueue.remove(AlhambraBackgroundView.activNotificationId),1);
					AlhambraBackgroundView.activNotificationId=-1;
				}
			}else{ //remove message
				if(AlhambraBackgroundView.activNotificationId>-1){
					MenuMaster.notifyQueue.removeElementAt(AlhambraBackgroundView.activNotificationId);
				}
			}
			// closed above already; a dialog MainPage opened instead (20, 21) stays
			if(MenuMaster.modalDialog==this) MenuMaster.delModalDialog();
			break;
		case 11:
		{
			if(action==0){//go to profil
				AlhambraMConfig ac=Factory.getAlhambraConfig();
				((ProfilPage)MenuMaster.backGrounds[5]).setCurrentId(ac.activeId);
				MenuMaster.setPage(5);
			}
		}break;
		case 13:
		{
			ProfilPage pp=(ProfilPage)MenuMaster.backGrounds[MenuMaster.curPage];
			if(action==0){
				// The dialog closes and the page goes back only when saving succeeds; after that
				// dialog 3 is opened.
				if(pp.saveCurrentUser()){
					MenuMaster.delModalDialog();
					pp.back();
					MenuMaster.addModalDialog(3);
				}
			}else{
				// The flag is raised only for the call to back and cleared right after.
				pp.ignoreNotSaved=true;
				pp.back();
				pp.ignoreNotSaved=false;
			}
		}break;
		
		}
		
	}
	public void updateButtons() {
		//layoutet in layout
		switch(actionId){
		case 2:
		case 3:
		case 5:
		case 7:
		case 8:
		case 9:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
			but_yes.setVisibleState(true);
			but_no.setVisibleState(false);
			break;
		case 6:
			but_yes.setVisibleState(false);
			but_no.setVisibleState(false);
			break;
		default:
			but_yes.setVisibleState(true);
			but_no.setVisibleState(true);
		};
	}
	public void setButtonsVisible(boolean yes,boolean no){//button yes and no are forced to set visible
		but_yes.setVisibleState(yes);
		but_no.setVisibleState(no);
		layout();
	}
	@Override
	public void layout() {
		// Buttons sit 20 pixels above the bottom edge; in a 400 wide box two visible buttons go to
		// x 100 and 300, and a single one to 200.
		if(but_yes.isVisible() && but_no.isVisible()){
			but_yes.setCenter(getWidth()/4,getHeight()-20-but_yes.getHeight()/2);
			but_no.setCenter(getWidth()/4*3,getHeight()-20-but_no.getHeight()/2);
		}else if(but_yes.isVisible()){
			but_yes.setCenter(getWidth()/2,getHeight()-20-but_yes.getHeight()/2);
		}else if(but_no.isVisible()){
			but_no.setCenter(getWidth()/2,getHeight()-20-but_no.getHeight()/2);
		}
		// The text area keeps a 20 pixel margin and ends above the buttons, using the yes button's
		// height.
		textRect.setBounds(20,20,getWidth()-40,getHeight()-50-but_yes.getHeight());
		super.layout();
	}
	@Override
	public void draw(Object g) {
		super.draw(g);
		Nativ.setColor(g, 0);
		// Texts longer than 250 characters use size 20 instead of 24.
		if(text!=null) Nativ.drawString(g, "Helvetica", (text.length()>250)?20:24, text, textRect.x,textRect.y,textRect.width,textRect.height);
	}
	@Override
	public void setId(int id) {
		// A repeated id changes nothing; a negative id clears the text, otherwise the text,
		// buttons and layout follow the new id.
		if(id!=actionId ){
			actionId=id;
			if(id<0) setText(null);
			else setText(MenuMaster.getText("Dialog_"+id));
			updateButtons();
			layout();
		}
		
	}
	@Override
	public int getId() {
		return actionId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
		repaint();
	}


}
