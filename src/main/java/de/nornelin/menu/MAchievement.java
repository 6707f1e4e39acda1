/*
 * An achievement definition that saves to and loads from a single line of space-separated tokens:
 * id, name, description, target count, each target, then any extra tokens for subclasses.
 * Subclasses add their own fields through `getAdditionalData` and `fromAdditionalData`. `fromData`
 * gets its instance from `Factory`. A static registry holds the loaded definitions and looks them
 * up by id.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.StringTokenizer;
import java.util.Vector;

public class MAchievement {
	/**
	 * The number of fixed leading tokens (id, name, description, target count) in front of the
	 * targets.
	 */
	private static int anzMember = 4;
	static Vector<MAchievement> achievements = new Vector<MAchievement>();
	public String id = "";
	public String name = "";
	public String beschreibung = "";
	public int targetAnz = 1;
	public int targets[];

	public String toData() {
		String add = getAdditionalData();
		// For example, id "a1", name "Big win", an empty description and targets {3, 5} give "a1
		// Big\twin \t 2 3 5".
		String ret = encode(id) + " " + encode(name) + " "
				+ encode(beschreibung) + " " + targetAnz;
		for (int i = 0; i < targetAnz; i++) {
			ret += " " + targets[i];
		}
		// A separating space is added only when a subclass returns extra data.
		return ret + (add.length() == 0 ? "" : " " + add);
	}

	protected String getAdditionalData() {
		return "";
	}

	public static MAchievement fromData(String dat, int version) {
		MAchievement ret = Factory.createMAchievement();
		StringTokenizer st = new StringTokenizer(dat);
		st.countTokens();
		// Splits on single spaces; encoded fields use tabs instead of spaces, so each stays one
		// token.
		String f[] = dat.split(" ");
		if (f.length >= anzMember) {
			ret.id = decode(f[0]);
			ret.name = decode(f[1]);
			ret.beschreibung = decode(f[2]);
			// The target count then decides how many target tokens follow. A line with fewer
			// target tokens than its count makes `f[i+4]` throw.
			ret.targetAnz = Nativ.toInt(decode(f[3]));
			ret.targets = new int[ret.targetAnz];
			for (int i = 0; i < ret.targetAnz; i++) {
				ret.targets[i] = Nativ.toInt(decode(f[i+4]));
			}
			// everything after the targets is passed on to subclasses
			int len=f.length - anzMember - ret.targetAnz;
			String additionalData[]=new String[len];
			if(len>0){
				System.arraycopy(f, anzMember + ret.targetAnz, additionalData, 0, len);
			}
			ret.fromAdditionalData(version, additionalData);
		} else {
			System.err.println("String split error achievement:" + dat);
			// A line with fewer than four tokens yields null after printing the line.
			ret = null;
		}
		return ret;
	}

	protected void fromAdditionalData(int version, String[] data) {
		
	}

	// spaces become tabs so a field stays one token; an empty field is a single tab
	protected static String encode(String txt) {
		if (txt.length()==0) {
			// A lone tab marks an empty field, so an empty field never disappears from the split.
			return "\t";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < txt.length(); i++) {
				char c = txt.charAt(i);
				if (c == ' ')
					c = '\t';
				sb.append(c);
			}
			return sb.toString();
		}
	}

	protected static String decode(String txt) {
		// The lone tab turns back into an empty string. A field that was a single space also
		// encodes to a lone tab, so it comes back empty.
		if ("\t".equals(txt)) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < txt.length(); i++) {
				char c = txt.charAt(i);
				if (c == '\t')
					c = ' ';
				sb.append(c);
			}
			return sb.toString();
		}
	}

	public static MAchievement getAchievement(String n) {
		MAchievement usr = null;
		// Scans the whole registry without stopping, so the last entry with a matching id wins; it
		// returns null if no entry matches.
		for (int i = 0; i < achievements.size(); i++) {
			if (achievements.elementAt(i).getId() != null
					&& achievements.elementAt(i).getId().equals(n)) {
				usr = achievements.elementAt(i);
			}
		}
		return usr;
	}

	public static int getAnzMember() {
		return anzMember;
	}

	public static void setAnzMember(int anzMember) {
		MAchievement.anzMember = anzMember;
	}

	public static Vector<MAchievement> getAchievements() {
		return achievements;
	}

	public static void setAchievements(Vector<MAchievement> achievements) {
		MAchievement.achievements = achievements;
	}

	public String getId() {
		return id;
	}

	public void setId(String i) {
		id = i;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBeschreibung() {
		return beschreibung;
	}

	public void setBeschreibung(String beschreibung) {
		this.beschreibung = beschreibung;
	}

	public int getTargetAnz() {
		return targetAnz;
	}

	public void setTargetAnz(int targetAnz) {
		this.targetAnz = targetAnz;
	}

	public int[] getTargets() {
		return targets;
	}

	public void setTargets(int[] targets) {
		this.targets = targets;
	}

	public boolean equals(Object o){
		boolean z=false;
		if( o!=null && (o instanceof MAchievement)){
			MAchievement t=(MAchievement) o;
			// Two achievements are equal when their ids are equal; names and targets are ignored.
			z=t.id.equals(id);
		}
		return z;
	}
}
