package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.io.Serializable;
import java.util.Vector;

/**
 * A record kept over all profiles, stored as one space-separated line: id, name, best value and
 * the name of its holder, fields encoded as in MAchievement.
 */
public class MRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private static int anzMember = 4;
	static Vector<MRecord> records = new Vector<MRecord>();
	public String id = "";
	public String name = "";
	public int value = 0;
	public String holder = "";

	public String toData() {
		return MAchievement.encode(id) + " " + MAchievement.encode(name) + " " + value + " "
				+ MAchievement.encode(holder);
	}

	public static MRecord fromData(String dat, int version) {
		MRecord ret = Factory.createMRecord();
		String f[] = dat.split(" ");
		if (f.length >= anzMember) {
			ret.id = MAchievement.decode(f[0]);
			ret.name = MAchievement.decode(f[1]);
			ret.value = Nativ.toInt(MAchievement.decode(f[2]));
			ret.holder = MAchievement.decode(f[3]);
		} else {
			System.err.println("String split error record:" + dat);
			ret = null;
		}
		return ret;
	}

	public static MRecord getRecord(String id) {
		for (int i = 0; i < records.size(); i++) {
			if (id.equals(records.elementAt(i).getId()))
				return records.elementAt(i);
		}
		return null;
	}

	public String getId() {
		return id;
	}
}
