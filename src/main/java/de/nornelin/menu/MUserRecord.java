package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.io.Serializable;

/**
 * One profile's best value for one record, stored as the two tokens "recordId value".
 */
public class MUserRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	public String recordId = "";
	public int value = 0;

	public MUserRecord() {
	}

	public MUserRecord(String recordId) {
		this.recordId = recordId;
	}

	public String toData() {
		return MAchievement.encode(recordId) + " " + value;
	}

	/**
	 * A bad value throws NumberFormatException.
	 */
	public static MUserRecord fromData(String dat, int version) {
		MUserRecord ret = Factory.createMUserRecord();
		String f[] = dat.split(" ");
		ret.recordId = MAchievement.decode(f[0]);
		ret.value = Nativ.toInt(f[1]);
		return ret;
	}

	public String getRecordId() {
		return recordId;
	}

	public void checkRecord(int v) {
		if (v > value)
			value = v;
	}

	/**
	 * Makes user the holder of the record when v beats it.
	 * 
	 * @return v when the record changed, else -1
	 */
	public int checkGlobalRecord(MUser user, int v) {
		MRecord rec = MRecord.getRecord(recordId);
		if (rec != null && v > rec.value) {
			rec.value = v;
			rec.holder = user.getName();
			return v;
		}
		return -1;
	}
}
