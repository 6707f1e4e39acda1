package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.io.Serializable;

public class SettingsPage extends AlhambraBackgroundView {
	SettingsBox box = new SettingsBox();
	
	/**
	 * Page hosting a single SettingsBox.
	 */
	public SettingsPage(String name, int id) {
		super(name, id);
		addView(box);
	}

	public void setLanguage(String language) {
		box.setLanguage(language);
		super.setLanguage(language);
	}

	@Override
	public void layout() {
		super.layout();
		box.setUseableRect(useableRect);
		box.layout();
	}

	@Override
	public void start(int predecessor) {
		super.start(predecessor);
		// Reloads from the config on every entry unless edits are pending, which only a recreate
		// (restoreState) brings back to this page, since back saves them.
		if (!box.valuesChanged)
			box.loadSettings();
		box.setVisibleState(true);
		layout();
	}

	@Override
	public void back() {
		box.saveSettings();
		super.back();
	}
	
	/**
	 * One Float per setting, in SETTING_* order. restoreState reads them back by the same index.
	 */
	public Serializable[] storeState() {
		Serializable[] ret = new Serializable[box.settings.length];
		for (int j = 0; j< ret.length;j++) {
			ret[j] = Nativ.castSerializable(new Float(box.settings[j].getValue()));
		}
		return ret;
	}

	public void restoreState(Object[] serialized) {
		for (int j = 0; j< serialized.length;j++) {
			box.settings[j].setValue((Float) serialized[j]);
		}
		
	}
}
