package de.nornelin.menu;

import de.nornelin.nativ.Nativ;
import de.nornelin.server.Async;

import java.io.Serializable;
import java.util.Vector;

/**
 * A profile, human (bot -1), tutorial opponent (bot -2) or computer (bot 0..3 = level). Stored
 * as one space-separated line, fields encoded as in MAchievement: name, bot, onlineName,
 * onlinePwd, then the subclass data.
 */
public class MUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private static int anzMember = 4;
	public static Vector<MUser> user = new Vector<MUser>();
	public String name = "";
	public int bot = -1;
	public String onlineName = "";
	public String onlinePwd = "";
	public Async async;

	public MUser() {
	}

	/**
	 * The subclass data is always appended, even when empty.
	 */
	public String toData() {
		return MAchievement.encode(name) + " " + bot + " " + MAchievement.encode(onlineName) + " "
				+ MAchievement.encode(onlinePwd) + " " + getAdditionalData();
	}

	protected String getAdditionalData() {
		return "";
	}

	/**
	 * Everything after the base fields goes to fromAdditionalData, empty tokens included; null
	 * when the line has too few fields.
	 */
	public static MUser fromData(String dat, int version) {
		MUser ret = Factory.createMuser();
		String f[] = dat.split(" ");
		if (f.length >= anzMember) {
			ret.name = MAchievement.decode(f[0]);
			ret.bot = Nativ.toInt(MAchievement.decode(f[1]));
			ret.onlineName = MAchievement.decode(f[2]);
			ret.onlinePwd = MAchievement.decode(f[3]);
			String additionalData[] = new String[f.length - anzMember];
			System.arraycopy(f, anzMember, additionalData, 0, additionalData.length);
			ret.fromAdditionalData(version, additionalData);
		} else {
			System.err.println("String split error user:" + dat);
			ret = null;
		}
		return ret;
	}

	protected void fromAdditionalData(int version, String[] data) {
	}

	public static MUser getUser(String name) {
		for (int i = 0; i < user.size(); i++) {
			if (user.elementAt(i).name.equals(name))
				return user.elementAt(i);
		}
		return null;
	}

	public String getScreenName() {
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOnlineName() {
		return onlineName;
	}

	public void setOnlineName(String onlineName) {
		this.onlineName = onlineName;
	}

	public String getOnlinePwd() {
		return onlinePwd;
	}

	public void setOnlinePwd(String onlinePwd) {
		this.onlinePwd = onlinePwd;
	}

	public Async getAsync() {
		return async;
	}

	public void setAsync(Async async) {
		this.async = async;
	}

	/**
	 * Equality is by name, so a profile restored from a Bundle matches its stored twin.
	 */
	public boolean equals(Object o) {
		return o instanceof MUser && ((MUser) o).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}
}
