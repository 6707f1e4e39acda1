/*
 * Draws a layered menu background scaled to the screen and computes useableRect, the free area
 * between the logo and a bottom band where subclasses place their content. layout() also sizes and
 * centres a modal dialog whose parent is this view, and centres the back button in the band below
 * useableRect. The button's action code 99 goes back through MenuMaster. rundo() polls
 * MenuMaster.notifyQueue every 1000 calls on non-game pages with no dialog open and shows a dialog
 * for the first notification meant for a local user. start() moves the counter so the first check
 * comes 51 calls after a page is entered.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Pkg;

import java.util.Hashtable;

public class AlhambraBackgroundView extends BackgroundView implements ActionReceiver {

	/**
	 * Used by index: 0 backdrop, 1 full-width top piece, 2 and 3 left and right pillars, 4 logo, 5
	 * wall, 6 hammer, 7 purse, 8 and 9 drawn under the top piece at the left and right.
	 */
	String[] imageNames = { "menu_bg_bg.jpg", "s0_menu_bg_tor_top.png", "menu_bg_tor_left.png", "menu_bg_tor_right.png",
			"logo.png", "menu_bg_mauer.png", "menu_bg_hammer.png", "menu_bg_geldbeutel.png",
			"s1_menu_bg_tor_top.png", "s2_menu_bg_tor_top.png" };

	Rectangle useableRect = new Rectangle();
	float useableRectScale = 1;
	Image[] bgImages = new Image[imageNames.length];
	ImageButton mainmenuButton;
	/**
	 * Static, so the polling count carries on across page instances.
	 */
	static int notificationCheck = 1;
	/**
	 * Set to the queue index of the notification whose dialog rundo() opened.
	 */
	public static int activNotificationId = -1;

	public AlhambraBackgroundView(String name, int page) {
		super(name, page);
		for (int i = 0; i < imageNames.length; i++) {
			bgImages[i] = MenuMaster.getImageLocal(imageNames[i]);
		}

		mainmenuButton = new ImageButton("but_back_??.png", 99, this);
		// Pages 0 and 7 get no back button, though layout() still positions it.
		if (page > 0 && page != 7) {
			addView(mainmenuButton);
		}
	}

	@Override
	public void setLanguage(String lang) {
		super.setLanguage(lang);
		layout();
	}

	public boolean hasLogo() {
		return true;
	}

	@Override
	public void layout() {
		super.layout();

		Dimension dim = MenuMaster.getScreenSize();

		// The larger ratio lets the backdrop cover the whole screen and crop the other side; a
		// 1024x768 backdrop on 1280x720 gives max(0.9375, 1.25)=1.25.
		float bgScale = Math.max(((float) dim.height) / bgImages[0].getImgHeight(),
				((float) dim.width / bgImages[0].getImgWidth()));
		float logoScale = Math.max(dim.height / 5.0f / bgImages[4].getImgHeight(),
				dim.width / 3.0f / bgImages[4].getImgWidth());
		// Maps the top piece's width onto the screen width; the 80, 150 and 700 below are in that
		// image's pixel units, and this equals topScale in draw().
		useableRectScale = ((float) dim.width) / bgImages[1].getImgWidth();
		// The 80 matches the logo's top offset in draw(), so useableRect starts just under the
		// logo.
		int logoBottom = (int) (useableRectScale * 80 + (logoScale * bgImages[4].getImgHeight()));
		if (!hasLogo()) logoBottom = (int) (useableRectScale * 150);
		
		int rectBotoom = dim.height - (int) (bgScale * 150);

		int rectWidth = (int) (useableRectScale * 700);
		useableRect.setBounds((dim.width - rectWidth) / 2, logoBottom, rectWidth, rectBotoom - logoBottom);
		
		// The dialog's scale is at most 0.8 and shrinks further if it would overflow this view. It
		// is centred horizontally, and its top sits one fifth of the leftover height down.
		if (MenuMaster.modalDialog != null && ((JavaView) MenuMaster.modalDialog).parentView == this) {
			JavaView dia = (JavaView) MenuMaster.modalDialog;
			float scale = Math.min(useableRectScale, 0.8f);
			if (getWidth() < dia.getWidth() * scale) scale = ((float)getWidth()) / dia.getWidth();
			if (getHeight() < dia.getHeight() * scale) scale = ((float)getHeight()) / dia.getHeight();
			float xOff = getWidth() / 2;
			float yOff = (getHeight() - dia.getHeight() * scale) / 5;
			dia.setRotateScale(1, 1, 0);
			dia.setCenter((int) xOff, (int) (yOff + dia.getHeight() / 2 * scale));
			dia.setRotateScale(scale, scale, 0);
		}
		
		// The button is centred in the band below useableRect and shrinks when the band is shorter
		// than the button plus 10; a 50-pixel band and a 60-pixel button give 50/70≈0.71.
		int y = useableRect.y + useableRect.height;
		int h = getHeight() - y;
		mainmenuButton.setCenter(getWidth() / 2, y + h / 2);
		if (h < mainmenuButton.getHeight() + 10) {
			float scale = ((float) h) / (mainmenuButton.getHeight() + 10);
			mainmenuButton.setRotateScale(scale, scale, 0);
		} else {
			mainmenuButton.setRotateScale(1, 1, 0);
		}
	}

	@Override
	public void draw(Object g) {

		Dimension dim = MenuMaster.getScreenSize();

		float bgScale = Math.max(((float) dim.height) / bgImages[0].getImgHeight(),
				((float) dim.width) / bgImages[0].getImgWidth());
		int bgHeight = (int) (bgImages[0].getImgHeight() * bgScale);
		int bgWidth = (int) (bgImages[0].getImgWidth() * bgScale);
		// The backdrop is centred horizontally and aligned to the bottom of the screen.
		Nativ.drawImage(g, bgImages[0], (dim.width - bgWidth) / 2, dim.height - bgHeight, bgWidth, bgHeight);

		// The wall spans the full width at the bottom, and its scale also sizes the hammer and the
		// purse.
		float wallScale = ((float) dim.width) / bgImages[5].getImgWidth();
		int wallHeight = (int) (bgImages[5].getImgHeight() * wallScale);
		int wallWidth = (int) (bgImages[5].getImgWidth() * wallScale);
		Nativ.drawImage(g, bgImages[5], (dim.width - wallWidth) / 2, dim.height - wallHeight, wallWidth, wallHeight);

		int topWidth = dim.width;
		float topScale = (float) topWidth / bgImages[1].getImgWidth();
		int topHeight = (int) (bgImages[1].getImgHeight() * topScale);
		int topLeftHeight = (int) (bgImages[8].getImgHeight() * topScale);
		int topLeftWidth = (int) (bgImages[8].getImgWidth() * topScale);
		int topRightHeight = (int) (bgImages[9].getImgHeight() * topScale);
		int topRightWidth = (int) (bgImages[9].getImgWidth() * topScale);
		Nativ.drawImage(g, bgImages[1], 0, 0, topWidth, topHeight);
		Nativ.drawImage(g, bgImages[8], 0, topHeight, topLeftWidth, topLeftHeight);
		Nativ.drawImage(g, bgImages[9], dim.width - topRightWidth, topHeight, topRightWidth, topRightHeight);
		
		int pillarWidth = (int) (bgImages[2].getImgWidth() * topScale);
		int pillarHeight = (int) ((bgImages[2].getImgHeight() + bgImages[8].getImgHeight()) * topScale);
		// Pillars are tiled downward from below the right-hand piece until the screen bottom. Each
		// tile's height also includes image 8's height.
		for (int y = topHeight + topRightHeight; y < dim.height; y += pillarHeight) {
			Nativ.drawImage(g, bgImages[2], 0, y, pillarWidth, pillarHeight);
			Nativ.drawImage(g, bgImages[3], dim.width - pillarWidth, y, pillarWidth, pillarHeight);
		}

		int hammerHeight = (int) (bgImages[6].getImgHeight() * wallScale);
		int hammerWidth = (int) (bgImages[6].getImgWidth() * wallScale);
		// When the top piece reaches lower than the hammer's top edge plus 20 scaled pixels, the
		// hammer moves to 1.25 pillar widths from the left; otherwise it sits at 0.9.
		int i = (topHeight > dim.height - wallHeight - hammerHeight * 0.8 + 20*topScale ? pillarWidth + pillarWidth / 4 : (int) (pillarWidth * 0.9));
		Nativ.drawImage(g, bgImages[6], i, dim.height - wallHeight - (int) (hammerHeight * 0.8),
				hammerWidth, hammerHeight);

		int purseHeight = (int) (bgImages[7].getImgHeight() * wallScale);
		int purseWidth = (int) (bgImages[7].getImgWidth() * wallScale);
		// The purse sits two thirds across, with 60% of its height above the wall's top.
		Nativ.drawImage(g, bgImages[7], (dim.width / 3) * 2, dim.height - wallHeight - (int) (purseHeight * 0.6),
				purseWidth, purseHeight);
		
		if (hasLogo()) {
			// Must stay the same as the logo scale in layout(), which places useableRect below the
			// logo.
			float logoScale = Math.max(dim.height / 5.0f / bgImages[4].getImgHeight(),
					dim.width / 3.0f / bgImages[4].getImgWidth());
			int logoWidth = (int) (bgImages[4].getImgWidth() * logoScale);
			int logoHeight = (int) (bgImages[4].getImgHeight() * logoScale);
			Nativ.drawImage(g, bgImages[4], (dim.width - logoWidth) / 2, (int) (80 * topScale), logoWidth, logoHeight);
		}

		

	}

	@Override
	public void action(int action) {
		if (action == 99) {
			back();
		}
	}
	
	@Override
	public void back() {
		MenuMaster.back();
	}
	
	@Override
	public void rundo() {
		super.rundo();
		if (!isGamePage() && MenuMaster.modalDialog == null) {
			// Checks only when the count reaches 1000, then restarts from 1.
			if (notificationCheck++ % 1000 == 0) {
				notificationCheck = 1;
				for (int i = 0; i < MenuMaster.notifyQueue.size(); i++) {
					Hashtable<String, String> notification = MenuMaster.notifyQueue.get(i);
					String message = notification.get("message");
					String username = notification.get("username");
					if (username != null && message != null) {
						int onlineUser = -1;
						AlhambraMConfig ac = Factory.getAlhambraConfig();
						// The active user is tried first; only if that fails are all users with
						// bot == -1 searched by online name.
						if (ac.activeId > -1 && ac.activeId < MUser.user.size()) {
							MUser user = MUser.user.get(ac.activeId);
							if (user.bot == -1) {
								if (username.equals(user.onlineName)) {
									onlineUser = ac.activeId;
								}
							}
						}
						if (onlineUser < 0) {
							for (int j = 0; j < MUser.user.size(); j++) {
								MUser user = MUser.user.get(j);
								if (user.bot == -1) {
									if (username.equals(user.onlineName)) {
										onlineUser = j;
										break;
									}
								}
							}
						}
						// Shows only the first matching notification per check and leaves it in
						// the queue. layout() then runs so the new dialog is sized.
						if (onlineUser > -1) {
							activNotificationId = i;
							MenuMaster.addModalDialog(10);
							((DialogView) MenuMaster.modalDialog).setText( Pkg.GAMES.f(MenuMaster.getText("Dialog_10"), message).toString());
							layout();
							break;
						}
					} else {
						// Entries missing a message or username are dropped, and i-- keeps the
						// loop from skipping the next one.
						MenuMaster.notifyQueue.removeElementAt(i);
						i--;
					}
				}
			}
		}
	}
	
	@Override
	public void start(int formerPage) {
		super.start(formerPage);
		// Makes the first check fall 51 calls after the page starts instead of up to 1000.
		notificationCheck = 950;
	}
}
