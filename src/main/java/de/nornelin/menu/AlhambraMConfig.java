/*
 * Holds the menu settings: active user index, language, sound, music, isometric view and speed.
 * toData appends them after the base class's entries.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class AlhambraMConfig extends MConfig {

    public int activeId = 0;
    public String language = "notSet";
    public boolean sound = true;
	public boolean music=true;
    public boolean viewIsometric = true;
    public float speed = 0;

    @Override
    public Vector<String> toData() {
        Vector<String> v = super.toData();
        v.add(String.valueOf(activeId));
        v.add(String.valueOf(language));
        // Booleans are stored as 1 or 0, and any other stored value reads back as false.
        v.add(String.valueOf(sound?1:0));
        v.add(String.valueOf(music?1:0));
        v.add(String.valueOf(viewIsometric ? 1 : 0));
        v.add(String.valueOf(speed));
        return v;
    }

    @Override
    public void fromData(Vector<String> data, int version) {
        super.fromData(data,version);
        // Positions 0 to 5 are read in the order toData appends the fields. Extra entries are
        // ignored, and missing ones leave the field defaults.
        for (int i = 0; i < data.size() ; i++) {
            String s = data.get(i);
            switch (i) {
                case 0:
                    activeId = Nativ.toInt(s);
                    break;
                case 1:
                    language = s;
                    break;
                case 2:
                	sound=Nativ.toInt(s)==1;
                    break;
                case 3:
           		 	music = Nativ.toInt(s)==1;
                    break;
                case 4:
                	viewIsometric=Nativ.toInt(s)==1;
                    break;
                case 5:
                    speed = (float) Nativ.toDouble(s);
                    break;
            }
        }
        // The global language changes only when a real language was stored, not the "notSet"
        // default.
        if (!language.equals("notSet"))
        	MenuMaster.language=language;
    }
}
