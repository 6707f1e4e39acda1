/*
 * Builds a settings panel of five Setting controls (language, sound, music, view, speed) and
 * continue, cancel and break buttons, and moves their values to and from the shared
 * AlhambraMConfig. setLanguage has to run before layout, loadSettings or saveSettings, since it
 * loads strings and images and creates the controls those methods dereference. User edits arrive
 * through setValuesChanged, which raises the valuesChanged flag. saveSettings writes the config
 * and applies the changes only while that flag is set. layout places the controls for landscape or
 * portrait and scales the panel to fit useableRect, and action handles the button ids.
 */
package de.nornelin.menu;

import de.nornelin.game.AlhambraBoard;
import de.nornelin.game.AlhambraInformer;
import de.nornelin.game.AlhambraTutorialBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Server;

import java.util.Vector;

public class SettingsBox extends MenuBoxView implements ActionReceiver, Setting.SettingHandler {

	/**
	 * Lines of the "strings_" resource file for MenuMaster.language, read as key=value pairs by
	 * getStringsLocal.
	 */
	Vector<String> strings;
	/**
	 * Indexed by the IMG_* constants, parallel to imageNames.
	 */
	Image[] imgs;

	/**
	 * Four "a"-prefixed strings; action shows index 3 in the cancel dialog.
	 */
	String[] txtCancel;

	ImageButton butContinue;
	ImageButton butCancel;
	ImageButton butBreak;
	
	/**
	 * Sentinel that differs from any real language code, so the first setLanguage call always
	 * builds the controls.
	 */
	String currentLang = "notSet";
	/**
	 * Indexed by the SETTING_* constants.
	 */
	Setting[] settings = new Setting[5];

	public static final int IMG_SETTINGS = 0;
	public static final int IMG_SOUND = 1;
	public static final int IMG_SOUND_ON = 2;
	public static final int IMG_SOUND_OFF = 3;
	public static final int IMG_MUSIC = 4;
	public static final int IMG_MUSIC_ON = 5;
	public static final int IMG_MUSIC_OFF = 6;
	public static final int IMG_SPEED = 7;
	public static final int IMG_SPEED_FAST = 8;
	public static final int IMG_SPEED_SLOW = 9;
	public static final int IMG_VIEW = 10;
	public static final int IMG_VIEW_CLASSIC = 11;
	public static final int IMG_VIEW_ISOMETRIC = 12;
	public static final int IMG_LANGUAGE = 13;
	public static final int IMG_LANGUAGE_EN = 14;
	public static final int IMG_LANGUAGE_DE = 15;
	public static final int IMG_BUT_CONTINUE = 16;
	public static final int IMG_BUT_CANCEL = 17;
	public static final int IMG_BUT_BREAK = 18;

	/**
	 * Order must match the IMG_* constants, because images are looked up by those indices.
	 */
	String[] imageNames = { "settings.png", "but_sound.png", "sound_on.png",
			"sound_off.png", "but_music_??.png", "music_on.png",
			"music_off.png", "but_speed_??.png", "speed_fast.png",
			"speed_slow.png", "but_view_??.png", "view_classic.png",
			"view_isometric.png", "but_language_??.png", "lang_en_sel.png",
			"lang_de_sel.png", "wert_but_weiter_??.png",
			"menu_but_abort_game_??.png", "menu_but_pause_??.png" };

	public static final int SETTING_LANGUAGE = 0;
	public static final int SETTING_SOUND = 1;
	public static final int SETTING_MUSIC = 2;
	public static final int SETTING_VIEW = 3;
	public static final int SETTING_SPEED = 4;

	/**
	 * Builds the panel only when the language differs from the last call. Strings are read for
	 * MenuMaster.language, while l only decides whether to rebuild.
	 */
	public void setLanguage(String l) {
		if (!currentLang.equals(l)) {
			strings = Nativ.readResourceFile("strings_"
					+ MenuMaster.language);
			if (imgs != null) { // reload images with new language
				for (int i = 0; i < imageNames.length; i++) {
					imgs[i] = MenuMaster.getImageLocal(imageNames[i]);
				}
			} else {
				imgs = new Image[imageNames.length];
				for (int i = 0; i < imageNames.length; i++) {
					imgs[i] = MenuMaster.getImageLocal(imageNames[i]);
				}
			}
			// Detaches the old controls before creating new ones, so a rebuild leaves no duplicate
			// controls in the view.
			for (int i = 0; i < settings.length; i++) {
				if (settings[i] != null) {
					settings[i].removeView(settings[i]);
					settings[i] = null;
				}
			}
			// The order of the two state images follows the value mapping in loadSettings: value 0
			// is de, sound or music off, isometric view, or slow speed.
			settings[SETTING_LANGUAGE] = new Setting(this, imgs[IMG_LANGUAGE],
					imgs[IMG_LANGUAGE_DE], imgs[IMG_LANGUAGE_EN]);
			settings[SETTING_SOUND] = new Setting(this, imgs[IMG_SOUND],
					imgs[IMG_SOUND_OFF], imgs[IMG_SOUND_ON]);
			settings[SETTING_MUSIC] = new Setting(this, imgs[IMG_MUSIC],
					imgs[IMG_MUSIC_OFF], imgs[IMG_MUSIC_ON]);
			settings[SETTING_VIEW] = new Setting(this, imgs[IMG_VIEW],
					imgs[IMG_VIEW_ISOMETRIC], imgs[IMG_VIEW_CLASSIC]);
			settings[SETTING_SPEED] = new Setting(this, imgs[IMG_SPEED],
					imgs[IMG_SPEED_SLOW], imgs[IMG_SPEED_FAST]);
			// Fills the new controls from the config and clears valuesChanged before they are
			// shown.
			loadSettings();
			for (int i = 0; i < settings.length; i++) {
				addView(settings[i]);
			}
			if (butContinue != null) {
				butContinue.removeView(butContinue);
			}
			// Continue reports action 1. Cancel and break both report action 2, and layout shows
			// at most one of those two.
			butContinue = new ImageButton(imageNames[IMG_BUT_CONTINUE], 1,
					this);
			addView(butContinue);
			if (butCancel != null) {
				butCancel.removeView(butCancel);
			}
			butCancel = new ImageButton(imageNames[IMG_BUT_CANCEL], 2, this);
			addView(butCancel);
			if (butBreak != null) {
				butBreak.removeView(butBreak);
			}
			butBreak = new ImageButton(imageNames[IMG_BUT_BREAK], 2, this);
			addView(butBreak);
			txtCancel = getStringsLocal("a", 4);
			// Tip texts come from keys s0 to s4 and are assigned by setting index.
			String[] settingsTips = getStringsLocal("s", settings.length);
			for (int i = 0; i < settings.length; i++) {
				settings[i].tipText = settingsTips[i];
			}
		}
		currentLang = l;
	}

	/**
	 * Scans strings once in file order, accepting a line only when it starts with prefix plus the
	 * next expected index and taking the text after its first "=". For example, "s0=Language" then
	 * "s1=Sound" gives {"Language","Sound",…}. Keys out of order are skipped, and slots that are
	 * never found stay null.
	 */
	public String[] getStringsLocal(String prefix, int v) {
		String[] ret = new String[v];
		int cnt = 0;
		for (String string : strings) {
			if (string.startsWith(prefix + cnt) && cnt < v) {
				ret[cnt] = string.substring(string.indexOf("=") + 1);
				cnt++;
			}
		}
		return ret;
	}

	public Image[] getImgs() {
		return imgs;
	}

	@Override
	public void setValuesChanged(boolean changed,Setting s) {
		valuesChanged = changed;
		if (s == settings[SETTING_MUSIC]) {
			AlhambraMConfig ac = Factory.getAlhambraConfig();
			ac.music=settings[SETTING_MUSIC].getValue()>0.5f;
			if (MenuMaster.curPage==-1 || !MenuMaster.backGrounds[MenuMaster.curPage].isGamePage()) {
				MenuMaster.initBackgroundMusic();
			}
		}
	}

	/**
	 * 100x100 placeholder until the page passes its usable area.
	 */
	Rectangle useableRect = new Rectangle(100, 100);

	public void setUseableRect(Rectangle useable) {
		useableRect = useable;
	}

	/**
	 * Maps config to control values: de→0, true→1 for sound and music, isometric→0, and speed
	 * passed through. The flag is cleared so only later edits count.
	 */
	public void loadSettings() {
		AlhambraMConfig ac = Factory.getAlhambraConfig();
		settings[SETTING_LANGUAGE]
				.setValue(MenuMaster.language.equals("de") ? 0 : 1);
		settings[SETTING_SOUND].setValue(ac.sound ? 1 : 0);
		settings[SETTING_MUSIC].setValue(ac.music ? 1 : 0);
		settings[SETTING_VIEW].setValue(ac.viewIsometric ? 0 : 1);
		settings[SETTING_SPEED].setValue(ac.speed);
		settings[SETTING_SPEED].steps = 3;
		valuesChanged = false;
	}

	/**
	 * Set when the user edits a control; it gates saveSettings.
	 */
	boolean valuesChanged = false;

	/**
	 * Converts values back with a 0.5 threshold, so a language value of 0.3 becomes "de". It
	 * writes the config, switches the language if it differs, and pushes the view type to the
	 * local board.
	 */
	public void saveSettings() {
		if (valuesChanged) {
			AlhambraMConfig ac = Factory.getAlhambraConfig();
			String lan=settings[SETTING_LANGUAGE].getValue() < 0.5f ? "de" : "en";
			ac.language = lan;
			ac.sound = settings[SETTING_SOUND].getValue() > 0.5f;
			ac.music = settings[SETTING_MUSIC].getValue() > 0.5f;
			ac.viewIsometric = settings[SETTING_VIEW].getValue() < 0.5f;
			ac.speed = settings[SETTING_SPEED].getValue();
			MenuData.writeConfig();
			valuesChanged=false;
			if (!lan.equals(MenuMaster.language)) { // language changed
				MenuMaster.setLanguage(lan);
			}
			((AlhambraBoard) MenuMaster.server.localBoard)
					.setViewType(ac.viewIsometric ? AlhambraBoard.VIEW_TYPE_ISOMETRIC : AlhambraBoard.VIEW_TYPE_CLASSIC);
			// On a game page, the local game's informer is told to send its complete state.
			if (MenuMaster.backGrounds[MenuMaster.curPage].isGamePage()) {
				((AlhambraInformer)MenuMaster.server.localGame).sendComplete();
			}
		}
	}

	/**
	 * Tooltip currently shown; it is attached to the parent view, not to this box.
	 */
	TipView tip;

	@Override
	public void setTipText(Setting s) {
		// A null setting means hide the tip.
		if (s == null) {
			if (tip != null) {
				tip.removeView(tip);
				tip = null;
			}
		} else {
			tip = new TipView(s.tipText);
			// Measured with the same font and size that TipView.draw uses, plus 10 pixels of
			// padding.
			int w = Nativ.getStringWidth("Helvetica", 14, s.tipText);
			tip.setFrame(0, 0, w + 10, 24);
			JvPoint c = s.getCenter();
			Rectangle r = getFrame();
			// The setting's center is in box coordinates, so the box origin is added because the
			// tip lives in the parent view. The tip is centered on the setting's top edge.
			int x = r.x;
			int y = r.y;
			if (c.y > 42) {
				tip.setCenter(c.x + x, c.y + y - s.getHeight() / 2);
			} else {
				tip.setCenter(c.x + x, c.y + y - s.getHeight() / 2);
			}
			// Shrinks the tip to screen width; a tip 960 wide on a 480 screen scales by 0.5.
			if (tip.getWidth() > Nativ.getScreenWidth()) {
				float s2 = (float) Nativ.getScreenWidth() / tip.getWidth();
				tip.setRotateScale(s2, s2, 0);
			}
			if (parentView != null) {
				parentView.addView(tip);
			}
		}
	}

	@Override
	public void layout() {
		super.layout();
		Dimension r;
		if (useableRect.width > useableRect.height) { // landscape
			r = new Dimension(693, 312);
			int y2 = 39;
			int x2 = 346;
			// Integer division runs first: 235/4 = 58, giving centers at 39, 97, 155, 213 and 271.
			float dy = 235 / (settings.length - 1);
			for (int i = 0; i < settings.length; i++) {
				settings[i].setCenter(x2, (int) (y2 + i * dy));
				settings[i].setLandscape(true);
			}
			if (MenuMaster.curPage > -1
					&& MenuMaster.backGrounds[MenuMaster.curPage].isGamePage()) {
				// Height becomes 360. Buttons sit at y 321, continue at a quarter width, and
				// cancel or break share three quarters, chosen by server modus.
				r.height += 48;
				butContinue.setVisibleState(true);
				butContinue.setCenter(r.width / 4, r.height - 39);
				butCancel.setVisibleState(MenuMaster.server.modus != Server.MODUS_ASYNC);
				butCancel.setCenter(r.width / 4 * 3, r.height - 39);
				butBreak.setVisibleState(MenuMaster.server.modus == Server.MODUS_ASYNC);
				butBreak.setCenter(r.width / 4 * 3, r.height - 39);
			} else {
				butContinue.setVisibleState(false);
				butCancel.setVisibleState(false);
				butBreak.setVisibleState(false);
			}
		} else { // portrait
			r = new Dimension(440, 550);
			int y2 = 61;
			int x2 = r.width / 2;
			// 420/4 = 105, giving centers at 61, 166, 271, 376 and 481.
			float dy = 420 / (settings.length - 1);
			for (int i = 0; i < settings.length; i++) {
				settings[i].setCenter(x2, (int) (y2 + i * dy));
				settings[i].setLandscape(false);
			}
			if (MenuMaster.curPage > -1
					&& MenuMaster.backGrounds[MenuMaster.curPage].isGamePage()) {
				// Height becomes 646, with continue at y 607 and cancel or break stacked above at
				// 559.
				r.height += 96;
				butContinue.setVisibleState(true);
				butContinue.setCenter(r.width / 2, r.height - 39);
				butCancel.setVisibleState(MenuMaster.server.modus != Server.MODUS_ASYNC);
				butCancel.setCenter(r.width / 2, r.height - 87);
				butBreak.setVisibleState(MenuMaster.server.modus == Server.MODUS_ASYNC);
				butBreak.setCenter(r.width / 2, r.height - 87);
			} else {
				butContinue.setVisibleState(false);
				butCancel.setVisibleState(false);
				butBreak.setVisibleState(false);
			}
		}
		// Fits the panel in useableRect but never enlarges it. A 1024x768 area against 693x360
		// gives 1.48, which is clamped to 1.
		float s = Math.min((float) useableRect.width / r.width,
				(float) useableRect.height / r.height);
		if (s > 1) {
			s = 1;
		}
		// Scale is reset to 1 so frame and center are set at design size before the fitting scale
		// is applied.
		setRotateScale(1, 1, 0);
		setFrame(0, 0, r.width, r.height);
		setCenter(useableRect.x + useableRect.width / 2, useableRect.y
				+ useableRect.height / 2);
		setRotateScale(s, s, 0);
	}

	@Override
	public void action(int action) {
		if (action == 1) { // cont
			saveSettings();
			setVisibleState(false);
		} else if (action == 2) { // cancel
			saveSettings();
			setVisibleState(false);
			if (MenuMaster.server.modus != Server.MODUS_ASYNC) {
				AlhambraBoard b = (AlhambraBoard) MenuMaster.server.localBoard;
				b.dialog.setVisibleState(true);
				b.dialog.setId(4);
				b.dialog.setText(txtCancel[3]);
				b.dialog.setCenter(b.getWidth() / 2, b.getHeight() / 2);
				if (b instanceof AlhambraTutorialBoard) {
					((AlhambraTutorialBoard) b).setLockData(false);
				}
			} else {
				MenuMaster.server.reset();
				MenuMaster.back();
			}
		}
	}

	/**
	 * Tooltip drawn as a translucent white box (alpha 200) with a black border around the text.
	 */
	class TipView extends JavaView {
		String txt;

		public TipView(String s) {
			super(new Rectangle(10, 10));
			txt = s;
		}

		@Override
		public void draw(Object g) {
			Nativ.setColor(g, 0xffffff, 200);
			Nativ.fillRect(g, 0, 0, getWidth() - 1, getHeight() - 1);
			Nativ.setColor(g, 0x000000);
			Nativ.drawRect(g, 0, 0, getWidth() - 1, getHeight() - 1);
			Nativ.drawString(g, "Helvetica", 14, txt, 0, 2, getWidth(),
					getHeight());

		}

	}
}
