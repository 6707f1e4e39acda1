/*
 * Shows a menu box with two lists that take turns in a clipped area below a header: a ranked table
 * of all players, and the achievement progress of the active user. The constructor builds the
 * header, the clip view and both lists, and starts with the achievement list. `action` swaps which
 * list sits in `clippedView`, and the header picks its column titles and `XW` positions by `show`.
 * `layout` fits the fixed 693-wide box into `useableRect` by scaling. `start` refreshes both lists
 * from `MUser.user` and the active config id.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.ObjArr;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

import java.util.HashMap;
import java.util.Vector;

public class HighScoreBox extends MenuBoxView implements ActionReceiver {
	JavaView[] tViews;
	HashMap<String, Image> archievements = new HashMap<String, Image>();
	/**
	 * Must match the list the constructor puts in first, because `action` only swaps lists when
	 * `show` differs from the requested value.
	 */
	int show = SHOW_ARCHIEVEMENT;
	String buttonImageNames[] = new String[] { "menu_but_highscore.png",
			"menu_but_archievements.png" };
	public static final int SHOW_HIGHSCORE = 0;
	public static final int SHOW_ARCHIEVEMENT = 1;

	String highscoreHeader[] = new String[5];
	String archievementHeader[] = new String[3];

	// column x position and width, per list type (highscore, achievements)
	static final int XW[][][] = { { { 11, 89 }, { 100, 254 }, { 354, 100 }, {
			454, 100 }, { 554, 100 } }, { { 11, 150 }, { 161, 343 },
			{ 504, 150 }, } };

	Header top;
	JavaView clippedView;
	HighscoreView highscoreList;
	AchievementView achievementList;
	ListView currentList;
	ProgressBar progress = new ProgressBar();
	/**
	 * Holds this placeholder until the page passes its own rectangle through `setUseableRect`
	 * before calling `layout`.
	 */
	Rectangle useableRect=new Rectangle(100,100);

	public void setUseableRect(Rectangle useableRect) {
		this.useableRect = useableRect;
	}

	public HighScoreBox() {
		setFrame(0, 0,693,500);
		setZ(10);
		top = new Header();
		top.setZ(10);
		addView(top);
		// Centres the header horizontally, with its top edge 8 pixels below the box top.
		top.setCenter(getWidth() / 2, top.getHeight() / 2+8);
		clippedView = new JavaView(new Rectangle());
		// The list area starts 19 in from the left and 8 below the header, is 20 narrower than the
		// header, and takes the remaining height minus 17.
		clippedView.setFrame(19, top.getHeight()+8, top.getWidth() - 20,
				getHeight() - top.getHeight()-17);
		// Lists can be taller than this area; clipping hides rows outside it while `ListView`
		// moves the list by its scroll offset.
		clippedView.setClipToBounds(true);
		addView(clippedView);
		highscoreList = new HighscoreView();
		highscoreList.update();
		achievementList = new AchievementView();
		// Six rows, which is room for two achievements at three rows each, until `setUser` resizes
		// the list to the user's entries.
		achievementList.setFrame(0, 0, clippedView.getWidth(), achievementList.rowHeight * 6);
		currentList = achievementList;
		clippedView.addView(currentList);
		// Runs after `addView` because `ListView.layout` needs `parentView` to compute and clamp
		// the scroll range.
		currentList.layout();
	}

	public int getShow() {
		return show;
	}

	public JavaView[] getTViews() {
		return tViews;
	}
	float scale=1;
	public void layout() {
		super.layout();
		Dimension prefSize=new Dimension(693,useableRect.height);
		// For example, a usable width of 500 and a width of 693 give a scale of about 0.72. The
		// frame height then becomes the usable height divided by 0.72, so the scaled box exactly
		// fills the usable height. Scale is capped at 1, so the box never grows.
		float useScale=(float) useableRect.width/getWidth();
		if( useScale>1) useScale=1;
		// The scale is set to 1 while the frame and centre are set, and the real scale is applied
		// afterwards.
		setRotateScale(1,1,0);
		setFrame(0, 0,prefSize.width,(int) (prefSize.height/useScale));
		setCenter(useableRect.x+useableRect.width/2, useableRect.y+useableRect.height/2);
		setRotateScale(useScale, useScale, 0);
		// Recomputed because the box height changed above; the list area follows the new height.
		clippedView.setFrame(19, top.getHeight()+8, top.getWidth() - 20,
				getHeight() - top.getHeight()-17);
	}

	public void setLanguage(String lang) {
		String s = MenuMaster.getText("HighscoreHeader");
		highscoreHeader = s.split(Nativ.getSplitString());
		s = MenuMaster.getText("AchievementHeader");
		archievementHeader = s.split(Nativ.getSplitString());
		MenuMaster.getImageLocal("menu_high_human.png");
		MenuMaster.getImageLocal("menu_high_ki.png");
	}

	public void start(int formerPage) {
		// A valid index selects that stored user. An id of -1 shows a freshly created, initialized
		// user. Any other id leaves the previous user in place.
		int id = Factory.getAlhambraConfig().activeId;
		highscoreList.update();
		if( id>=0 && id<MUser.user.size()){
			achievementList.setUser((AlhambraMUser) MUser.user.get(id));
		}else if (id==-1){
			AlhambraMUser user=(AlhambraMUser) Factory.createMuser();
			user.init();
			achievementList.setUser(user);
		}
	}

	public void action(int action) {
		// the lower 10 bits hold the button id
		int id = action & 0x3ff;
		switch (id) {
		case HighScorePage.BUT_HIGHSCORE:
			if (show != SHOW_HIGHSCORE) {
				show = SHOW_HIGHSCORE;
				// The swap steps are the same in both cases: the old list leaves the clip view,
				// the new one is added, and `layout` clamps its scroll offset to the clip height.
				currentList.removeView(currentList);
				currentList = highscoreList;
				clippedView.addView(currentList);
				currentList.layout();
				// The header is repainted because its column titles depend on `show`.
				top.repaint();
			}
			break;
		case HighScorePage.BUT_ARCHIEVEMENTS:
			if (show != SHOW_ARCHIEVEMENT) {
				show = SHOW_ARCHIEVEMENT;
				currentList.removeView(currentList);
				currentList = achievementList;
				clippedView.addView(currentList);
				currentList.layout();
				top.repaint();
			}
			break;
		}
	}
	public void setRotateScale(double scaleX,double scaleY,double rotate){
		super.setRotateScale(scaleX, scaleY, rotate);
		// Keeps the horizontal factor so `HighScorePage` can place its buttons in scaled
		// coordinates.
		scale=(float) scaleX;
	}
	class HighscoreView extends ListView {
		String[][] list = new String[0][4];

		public void update() {
			// Builds a new vector sorted by ranking value, highest first. The comparison is
			// strict, so a user equal to existing entries goes after them, and users with equal
			// scores keep their `MUser.user` order.
			Vector<AlhambraMUser> user = new Vector<AlhambraMUser>();
			// insertion sort by ranking value, highest first
			for (int i = 0; i < MUser.user.size(); i++) {
				int index = -1;
				AlhambraMUser u = (AlhambraMUser) MUser.user.get(i);
				for (int j = 0; j < user.size(); j++) {
					if (u.getRankingValue() > user.elementAt(j)
							.getRankingValue()) {
						index = j;
						break;
					}
				}
				if (index == -1) {
					user.addElement(u);
				} else {
					user.insertElementAt(u, index);
				}
			}
			list = ObjArr.get2String(user.size(), 5);
			// Equal scores share a place and the next score skips ahead; for example, scores 50,
			// 50, 30 give "1.", "1.", "3.".
			int platz = 1;
			int score = -1;
			for (int i = 0; i < list.length; i++) {
				AlhambraMUser u = user.get(i);
				if (score != u.getRankingValue()) {
					platz = i + 1;
					score = u.getRankingValue();
				}
				list[i][0] = String.valueOf(platz) + ".";
				list[i][1] = u.getScreenName();
				// A `bot` value of -1 or below picks the human icon; any other value picks the bot
				// icon.
				list[i][2] = u.bot > -1 ? "menu_high_ki.png"
						: "menu_high_human.png";
				list[i][3] = String.valueOf(u.anzSiege) + "/"
						+ String.valueOf(u.anzSpiele);
				list[i][4] = String.valueOf(u.getRankingValue());
			}
			// Resizes to one row per user, for example 4 users × 26 = 104 pixels; `layout` then
			// clamps the scroll offset to the new height.
			if (rowHeight * list.length != getHeight()) {
				setFrame(0, 0, clippedView.getWidth(), rowHeight * list.length);
				layout();
			}
			repaint();
		}

		public void draw(Object g) {
			super.draw(g);
			Nativ.setColor(g, 0);
			int y = 0;
			for (int i = 0; i < list.length; i++) {
				for (int j = 0; j < list[i].length; j++) {
					String s;
					// A missing cell is drawn as the text "null".
					if( list[i][j]==null){
						s="null";
					}else{
						s=list[i][j];
					}
					if (j == 2) {
						// column 2 holds the human/bot icon
						Nativ.drawImage(g, "pics/" + list[i][j], XW[0][j][0]
								+ (XW[0][j][1] - 24) / 2-10, (rowHeight - 24) / 2+y);
					} else {
						// Text cells are drawn 10 pixels left of the column start in `XW`,
						// matching the header offset.
						Nativ.drawString(g, "Helvetica", 20, s, XW[0][j][0]-10,
								y, XW[0][j][1], rowHeight);
					}
				}
				y += rowHeight;
			}
		}
	}

	class Header extends BoxHeader {
		public Header() {
		}

		public void draw(Object g) {
			super.draw(g);
			Nativ.setColor(g, 0);
			// Reads the outer box's mode, which selects both the title array and the matching `XW`
			// row.
			int show = getShow();
			String[] s;
			if (show == SHOW_HIGHSCORE) {
				s = highscoreHeader;
			} else {
				s = archievementHeader;
			}
			// Each title part takes its position from `XW[show][i]`, so a header text may split
			// into at most 5 parts for highscores and 3 for achievements.
			for (int i = 0; i < s.length; i++) {
				Nativ.drawString(g, font, fs, s[i], XW[show][i][0], t,
						XW[show][i][1], h);
			}
		}
	}

	class AchievementView extends ListView {
		AlhambraMUser user = null;
		Vector<String> loadedImages=new Vector<String>();

		public AchievementView() {
			// Loads and stores the shared background image once per view, for use under every
			// achievement icon.
			Nativ.storeImage("pics/achievement_bg.png", Nativ
					.loadImage("pics/achievement_bg.png"));
		}

		public void draw(Object g) {
			super.draw(g);
			if (user != null) {
				// The 75-pixel icon is centred in the first column: 11 + (150 − 75) / 2 − 10 = 38.
				// Vertically it sits (78 − 75) / 2 = 1 pixel into its three-row block.
				int xAchivement = XW[1][0][0] + (XW[1][0][1] - 75) / 2-10;
				int yAchivement = (rowHeight * 3 - 75) / 2;
				Nativ.setColor(g, 0);
				for (int i = 0; i < user.progress.size(); i++) {
					// Each achievement takes three rows: name, then description, then the
					// remaining-goal text and the progress bar.
					int y = rowHeight * i * 3;
					Nativ.drawImage(g, "pics/achievement_bg.png", xAchivement, y
							+ yAchivement);
					AlhambraMUserAchievementProgress aap = user.progress
							.get(i);
					AlhambraMAchievement ma = (AlhambraMAchievement) MAchievement
							.getAchievement(aap.achievementId);
					// Entries whose id is not in the achievement registry still get the
					// background, but nothing else.
					if (ma != null) {
						Nativ.drawImage(g, "pics/A_" + aap.achievementId + "_"
								+ aap.levelFullfilled + ".png", xAchivement, y
								+ yAchivement);
						Nativ.drawString(g, "Helvetica", 20, ma.name,
								XW[1][1][0]-10, y, XW[1][1][1], rowHeight);
						Nativ.drawString(g, "Helvetica", 10, ma.beschreibung,
								XW[1][1][0]-10, rowHeight + y+5, XW[1][1][1], rowHeight);
						if (aap.levelFullfilled < 4) {
							if (ma.anzahlTextBausteine == 3) {
								// The text reads part 0, then the count still missing, then part 1
								// when exactly one is missing or part 2 otherwise. For example, a
								// target of 10 with progress 7 gives part 0, "3", part 2.
								if( ma.targets[aap.levelFullfilled]-aap.progress==1){
									Nativ.drawString(g, "Helvetica", 10,
											ma.nochZuErfuellen[0]
													+ " "
													+ (ma.targets[aap.levelFullfilled] - aap.progress)
													+ " " + ma.nochZuErfuellen[1],
											XW[1][1][0]-10, rowHeight * 2 + y+5, XW[1][1][1], rowHeight);
								}else{
									Nativ.drawString(g, "Helvetica", 10,
											ma.nochZuErfuellen[0]
													+ " "
													+ (ma.targets[aap.levelFullfilled] - aap.progress)
													+ " " + ma.nochZuErfuellen[2],
											XW[1][1][0]-10, rowHeight * 2 + y+5, XW[1][1][1], rowHeight);									
								}
							} else if( ma.anzahlTextBausteine == 6){
								// progress is a bit mask; count the set bits
								int erfuellt=0;
								// Only the lower six bits are counted; for example, progress
								// 0b101101 counts 4.
								for (int f=0;f<6;f++){
									if(((aap.progress>>f)&1)==1){
										erfuellt++;
									}
								}
								if( ma.targets[aap.levelFullfilled]-erfuellt==1){
									Nativ.drawString(g, "Helvetica", 10,
											ma.nochZuErfuellen[0]
													+ " "
													+ (ma.targets[aap.levelFullfilled] - erfuellt)
													+ " "	+ ma.nochZuErfuellen[1],
											XW[1][1][0]-10, rowHeight * 2 + y+5, XW[1][1][1], rowHeight);
								}else{
									Nativ.drawString(g, "Helvetica", 10,
											ma.nochZuErfuellen[0]
													+ " "
													+ (ma.targets[aap.levelFullfilled] - erfuellt)
													+ " "	+ ma.nochZuErfuellen[2],
											XW[1][1][0]-10, rowHeight * 2 + y+5, XW[1][1][1], rowHeight);									
								}
							} else if ( ma.anzahlTextBausteine==5){
								// Five-part texts show part 0 followed by the part for the next
								// level, `levelFullfilled + 1`.
								Nativ.drawString(g, "Helvetica", 10,
										ma.nochZuErfuellen[0]
												+ " "
												+ ma.nochZuErfuellen[aap.levelFullfilled+1],
										XW[1][1][0]-10, rowHeight * 2 + y+5, XW[1][1][1], rowHeight);
							}else if ( ma.anzahlTextBausteine==4){
								// Four-part texts show the single part at index `levelFullfilled`.
								Nativ.drawString(g, "Helvetica", 10,
										ma.nochZuErfuellen[aap.levelFullfilled],
										XW[1][1][0]-10, rowHeight * 2 + y+5, XW[1][1][1], rowHeight);
							}
						}
						// The bar sits on the middle row in the third column and shows progress
						// over the current target; for example, 7 / 10 fills 0.7.
						if (aap.levelFullfilled < ma.targetAnz) {
							progress.draw(g, XW[1][2][0]+5, rowHeight + y + (rowHeight-17)/2,
									XW[1][2][1]-10 ,
									(float) aap.progress / ma.targets[aap.levelFullfilled]);
						}
					}
				}
			}
		}

		public void setUser(AlhambraMUser user) {
			this.user = user;
			// Starts from every name in `loadedImages` and crosses off the ones this user still
			// needs; whatever is left gets unloaded below.
			Vector<String> removeImages=new Vector<String>(loadedImages);
			for (int i = 0; i < user.progress.size(); i++) {
				AlhambraMUserAchievementProgress aap = user.progress
						.get(i);
				String imageName = "pics/A_" + aap.achievementId + "_"
						+ aap.levelFullfilled + ".png";
				// Loads only icons whose names are not already in `loadedImages`.
				if( ! loadedImages.contains(imageName)){
					Object img = Nativ.loadImage(imageName);
					Nativ.storeImage(imageName, img);
				}
				removeImages.remove(imageName);
			}
			for (int i=0;i<removeImages.size();i++){
				Nativ.unloadImage(removeImages.get(i));
			}
			// Three rows per progress entry; the list is resized and re-laid-out only when that
			// height changes.
			if (rowHeight * user.progress.size() * 3 != getHeight()) {
				setFrame(0, 0, clippedView.getWidth(), rowHeight
						* user.progress.size() * 3);
				layout();
			}
			repaint();
		}
	}
}
