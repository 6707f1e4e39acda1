/*
 * Achievement progress for this game: a named entry starts at zero progress and level, and adds no
 * extra serialized data.
 */
package de.nornelin.menu;

public class AlhambraMUserAchievementProgress extends MUserAchievementProgress
{
	public AlhambraMUserAchievementProgress()
	{
	}
	
	public AlhambraMUserAchievementProgress(String name)
	{
		this.achievementId = name;
		progress=0;
		levelFullfilled=0;
	}
	
	@Override
	protected String getAdditionalData()
	{
		return "";
	}
	
	@Override
	protected void fromAdditionalData(int version, String[] data)
	{
		for (int i=0; i< data.length; ++i)
		{
		}
	}
	
}
