package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.io.Serializable;

/**
 * One profile's progress on one achievement, stored as the three tokens "id progress level",
 * then the subclass data when there is any.
 */
public class MUserAchievementProgress implements Serializable {
	private static final long serialVersionUID = 1L;
	private static int anzMember = 3;
	public String achievementId = "";
	public int progress = 0;
	public int levelFullfilled = 0;

	public MUserAchievementProgress() {
	}

	public String toData() {
		String add = getAdditionalData();
		String ret = MAchievement.encode(achievementId) + " " + progress + " " + levelFullfilled;
		return ret + (add.length() == 0 ? "" : " " + add);
	}

	protected String getAdditionalData() {
		return "";
	}

	public static MUserAchievementProgress fromData(String dat, int version) {
		MUserAchievementProgress ret = Factory.createMUserAchievementProgress();
		String f[] = dat.split(" ");
		if (f.length >= anzMember) {
			ret.achievementId = MAchievement.decode(f[0]);
			ret.progress = Nativ.toInt(f[1]);
			ret.levelFullfilled = Nativ.toInt(f[2]);
			String additionalData[] = new String[f.length - anzMember];
			System.arraycopy(f, anzMember, additionalData, 0, additionalData.length);
			ret.fromAdditionalData(version, additionalData);
		} else {
			System.err.println("String split error achievement progress:" + dat);
			ret = null;
		}
		return ret;
	}

	protected void fromAdditionalData(int version, String[] data) {
	}

	/**
	 * Raises levelFullfilled over every target the progress reaches. Achievements with six text
	 * pieces keep a bit mask per kind, so their set bits count.
	 * 
	 * @return the level now reached
	 */
	public int checkFullfillment() {
		MAchievement ach = MAchievement.getAchievement(achievementId);
		if (ach != null) {
			int value = progress;
			if (ach instanceof AlhambraMAchievement && ((AlhambraMAchievement) ach).anzahlTextBausteine == 6)
				value = Integer.bitCount(progress);
			while (levelFullfilled < ach.targetAnz && value >= ach.targets[levelFullfilled])
				levelFullfilled++;
		}
		return levelFullfilled;
	}

	public String getAchievementId() {
		return achievementId;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void incProgress() {
		progress++;
	}
}
