/*
 * Page that holds one AboutBox and, after its own layout computes useableRect, gives that area to
 * the box and lays it out.
 */
package de.nornelin.menu;

public class AboutPage extends AlhambraBackgroundView {

	AboutBox box = new AboutBox(); 
	
	public AboutPage(String name, int page) {
		super(name, page);
		addView(box);
	}
	
	@Override
	public void layout() {
		super.layout();
		box.setUseableRect(useableRect);
		box.layout();
	}
	
}
