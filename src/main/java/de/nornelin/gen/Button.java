package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

/**
 * Text button of DefaultAcceptRefuseWindow: draws its text centered in black over the frame.
 */
public class Button extends JavaView {
	int type;
	String text;

	public Button(Rectangle r) {
		super(r);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public void draw(Object g) {
		if (text != null) {
			Nativ.setColor(g, 0);
			Nativ.drawString(g, text, 0, 0, frame.width, frame.height);
		}
	}
}
