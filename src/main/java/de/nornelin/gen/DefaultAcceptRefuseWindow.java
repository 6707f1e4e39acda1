/*
 * Base for a vote dialog with accept, refuse and back-to-menu buttons above a word-wrapped
 * message; subclasses supply the background, buttons, font and geometry. localInit must run before
 * setText or updateAcceptRefuse, because both use the buttons it creates. updateAcceptRefuse shows
 * or hides the window and its buttons, then calls setText. setText wraps the message, resizes the
 * frame to fit the lines and re-centres it.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class DefaultAcceptRefuseWindow extends JavaView {
	/**
	 * -1 stands for no action, and updateAcceptRefuse hides the whole window for any negative
	 * type.
	 */
	int actionTyp=-1;
	String[] lines = {""};
	/**
	 * Holds wrapped lines keyed by width, font, size and text joined together; entries are never
	 * removed.
	 */
	HashMap<String, String[]> textArrayCache = new HashMap<String, String[]>();
	public Button accept, refuse, back;
	
	JavaView parrent;
	
	public DefaultAcceptRefuseWindow(JavaView parrent) {
		super(new Rectangle(0, 0, 400, 150));
		this.parrent=parrent;
	}
	
	public void localInit() {
		accept = createAcceptButton();
		accept.setType(0);
		addView(accept);
		refuse = createRefuseButton();
		refuse.setType(0);
		addView(refuse);
		back = createBackToMenuButton();
		back.setType(0);
		addView(back);
		accept.setText(MenuMaster.getText("Zustimmen"));
		refuse.setText(MenuMaster.getText("Ablehnen"));
		back.setText(MenuMaster.getText("Zurueck zum Menue"));
		repaint();
	}

	public void setText(int actionTyp,String txt) {
		this.actionTyp = actionTyp;
		if (txt.isEmpty()) {
			lines = new String[] { "" };
		} else {
			// Wraps to the current frame width less a 20 px margin, measured before the frame is
			// resized below.
			lines = getBubbleArray(txt, getFontName(), getFontSize(), frame.width - 20);
		}

		int buttonHeight = getButtonHeight();
		// Height grows 20 px per line; for example, button height 40 and three lines give 40 + 70
		// + 60 = 170.
		setFrame(0, 0, 400, buttonHeight+70 + lines.length * 20);
		setCenter(getFrameCenter());

		// With a zero button height the buttons keep their old places. Otherwise accept sits at a
		// quarter of the width, refuse at three quarters and back in the middle, all at the same
		// height.
		if (buttonHeight > 0) {
			accept.setCenter(frame.width / 4, frame.height - buttonHeight);
			refuse.setCenter((frame.width / 4) * 3, frame.height - buttonHeight);
			back.setCenter(frame.width / 2, frame.height - buttonHeight);
		}

	}

	public void draw(Object g) {
		drawBackground(g);
		int w = frame.width;
		Nativ.setColor(g, getFontColor());
		for (int i = 0; i < lines.length; i++) {
			// Line i is drawn at y = 36 + 20*i, matching the 20 px per line reserved in setText.
			Nativ.drawString(g, getFontName(), getFontSize(), lines[i], 5, i * 20 + 36, w - 10, 100);
		}
	}

	/**
	 * Greedy word wrap that first splits at the platform line separator, then appends words while
	 * the measured width stays within maxWidth.
	 */
	public String[] getBubbleArray(String s, String font, int size, int maxWidth) {
		String[] ret = textArrayCache.get(maxWidth + font + size + s);
		if (ret == null) {
			ArrayList<String> list = new ArrayList<String>();
			String[] lines = s.split(Nativ.getSplitString());
			for (int j = 0; j < lines.length; j++) {
				String[] words = lines[j].split(" ");
				String line = "";
				for (int i = 0; i < words.length; i++) {
					String leerZeichen = line.isEmpty() ? "" : " ";
					int width = Nativ.getStringWidth(font, size, line + leerZeichen + words[i]);
					if (width > maxWidth) {
						// A word wider than maxWidth on its own is placed on a line by itself
						// rather than being cut.
						if (line.isEmpty()) {
							list.add(words[i]);
						} else {
							list.add(line);
							line = words[i];
						}
					} else {
						line += leerZeichen + words[i];
					}
				}
				// An empty source line adds nothing, so blank lines disappear from the result.
				if (!line.isEmpty())
					list.add(line);
			}
			ret = list.toArray(new String[list.size()]);
			textArrayCache.put(maxWidth + font + size + s, ret);
		}
		return ret;
	}

	public void updateAcceptRefuse(int actionTyp, String actionText, boolean canVote) {
		System.err.println("updateAcceptRefuse("+actionTyp+", "+actionText+", "+canVote+")");

		if (actionTyp > -1) {
			setVisibleState(true);
			accept.setVisibleState(canVote);
			refuse.setVisibleState(canVote);
			// Back is shown only for action types of 10 and above, regardless of canVote.
			back.setVisibleState(actionTyp < 10 ? false : true);
			setText(actionTyp, actionText);
		} else {
			setVisibleState(false);
		}
	}
	
	
	public abstract void drawBackground(Object g);
	public abstract Button createBackToMenuButton();
	public abstract Button createRefuseButton();
	public abstract Button createAcceptButton();
	public abstract int getButtonHeight();
	public abstract JvPoint getFrameCenter();
	public abstract int getFontColor();
	public abstract String getFontName();
	public abstract int getFontSize();
	
}
