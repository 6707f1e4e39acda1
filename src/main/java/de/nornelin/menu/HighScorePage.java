/*
 * Hosts a `HighScoreBox` and two image buttons above it. Each button sends its index to the box as
 * an action that switches the shown list. `setLanguage` creates the buttons, and `layout` reads
 * `buttons[0]` and `buttons[1]`, so `setLanguage` must run before `layout`. `storeState` and
 * `restoreState` keep the shown list and its scroll offset.
 */
package de.nornelin.menu;

import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.nativ.Nativ;

import java.io.Serializable;

public class HighScorePage extends AlhambraBackgroundView {

	public static final int BUT_HIGHSCORE = 0;
	public static final int BUT_ARCHIEVEMENTS = 1;
	JavaView[] tViews;
	ImageButton buttons[];
	String buttonImageNames[] = new String[] { "menu_but_highscore.png",
			"menu_but_archievements.png" };

	String highscoreHeader[] = new String[5];
	String archievementHeader[] = new String[3];

	ProgressBar progress=new ProgressBar();
	HighScoreBox box = new HighScoreBox();

	public HighScorePage(String name, int menuNum) {
		super(name, menuNum);
		addView(box);
	}

	public void setLanguage(String lang) {
		box.setLanguage(lang);
		if (buttons == null) {
			buttons = new ImageButton[buttonImageNames.length];
		}
		for (int i = 0; i < buttonImageNames.length; i++) {
			if( buttons[i]!=null){
				// Removes the old button before it is replaced, so each language change leaves one
				// button per name.
				buttons[i].removeView(buttons[i]);				
			}
			buttons[i] = new ImageButton(buttonImageNames[i], i, box);
			addView(buttons[i]);
		}
		super.setLanguage(lang);
	}

	public void start(int formerPage) {
		box.start(formerPage);
		super.start(formerPage);
	}
	public Serializable[] storeState(){
		// Stores the mode value and the current list's scroll offset. The mode values 0 and 1
		// equal the button ids, which `restoreState` relies on.
		return new Serializable[]{Nativ.castSerializable(box.show),Nativ.castSerializable(box.currentList.curScrollOff)};
	}
	public void restoreState(Object[] stored) {
		int show=(Integer) stored[0];
		if( show==BUT_HIGHSCORE){
			// Switches only if the restored mode differs from the current one, because `action`
			// ignores the mode already shown.
			box.action(BUT_HIGHSCORE);
		}else if (show==BUT_ARCHIEVEMENTS){
			box.action(BUT_ARCHIEVEMENTS);
		}
		box.currentList.curScrollOff=(Integer) stored[1];
		// `layout` clamps the restored offset in case the list is now shorter.
		box.currentList.layout();
	}
	
	public void layout() {
		super.layout();
		
		box.setUseableRect(useableRect);
		box.layout();
		// The top edge is the box centre minus half its scaled height. The buttons are centred on
		// that edge, each shifted by half its scaled width, so they meet at the box centre.
		int top=(int) (box.getCenter().getY()-box.getHeight()*box.scale/2);
		buttons[0].setCenter((int) (box.getCenter().getX()-(buttons[0].getWidth()/2)*box.scale), top);
		buttons[1].setCenter((int) (box.getCenter().getX()+(buttons[1].getWidth()/2)*box.scale), top);
		buttons[0].setRotateScale(box.scale, box.scale, 0);
		buttons[1].setRotateScale(box.scale, box.scale, 0);
	}
}
