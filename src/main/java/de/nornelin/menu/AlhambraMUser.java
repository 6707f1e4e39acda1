/*
 * Holds a player's game counters, Glicko-2 rating values and per-achievement and per-record
 * progress, and turns them into and back from one space-separated token string. getAdditionalData
 * writes eight fixed tokens, then an achievement count with its entries, then a record count with
 * its entries. fromAdditionalData reads that layout by position. Both init and the read path add a
 * fresh entry for each achievement and record defined in MAchievement and MRecord that the user
 * lacks, so each defined id has an entry afterwards.
 */
package de.nornelin.menu;

import de.nornelin.game.Glicko2;
import de.nornelin.gen.ObjArr;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class AlhambraMUser extends MUser
{
	/*
	 * Alhambra Definitionen
	 */
	public String avatarImage="";
	int anzSpiele=0;
	int anzSiege=0;
	int anzPunkte=0;
	// Skilling
	public double ratingGlicko = 1500;
	public double ratingGlickoDev= 350;
	public double ratingVolatility= 0.06;

	
	/**
	 * Number of achievement entries written by getAdditionalData. init and the read path set it to
	 * the defined achievement count.
	 */
	int achievementAnz=0;

	// Achievements
	Vector<AlhambraMUserAchievementProgress> progress = new Vector<AlhambraMUserAchievementProgress>();
	
	// statistische Auswertung
	int recordAnz = 0;
	public Vector<MUserRecord> records = new Vector<MUserRecord>();


	public AlhambraMUser()
	{
	}

	/**
	 * Makes the entry counts equal the defined counts and appends a zeroed entry for every defined
	 * achievement or record id not yet present. Existing entries are kept, so calling it again
	 * adds nothing.
	 */
	public void init()
	{
		achievementAnz = MAchievement.achievements.size();
		recordAnz = MRecord.records.size();
				
		for (int i = 0; i < MAchievement.achievements.size(); ++i)
		{
			String achievementId = MAchievement.achievements.elementAt(i).getId();
			if (findAchievement(achievementId) == null)
			{
				AlhambraMUserAchievementProgress achievementProgress = new AlhambraMUserAchievementProgress(achievementId);
				progress.add(achievementProgress);
			}
		}
		
		for (int i = 0; i < MRecord.records.size(); ++i)
		{
			String recordId = MRecord.records.elementAt(i).getId();
			if (findRecord(recordId) == null)
			{
				MUserRecord userRecord = new MUserRecord(recordId);
				records.add(userRecord);
			}
		}
		
	}
	@Override
	protected String getAdditionalData()
	{
		// A null avatar is written as an empty string, so the numeric tokens stay in place.
		String ret = ((avatarImage!=null ? avatarImage : ""));
		ret += " " + anzSpiele;
		ret += " " + anzSiege;
		ret += " " + anzPunkte;
		ret += " " + ratingGlicko;
		ret += " " + ratingGlickoDev;
		ret += " " + ratingVolatility;
		
		ret += " " + achievementAnz;
		
		// Loops on achievementAnz rather than on progress.size(), so the written count and the
		// entries agree. The reader takes three tokens per entry.
		for (int i = 0; i < achievementAnz; ++i)
			ret += " " + progress.elementAt(i).toData();
		
		// The reader expects this count followed by two tokens per record entry.
		ret += " " + recordAnz;
		for (int i = 0; i < records.size(); ++i)
		{
			ret += " " + records.elementAt(i).toData();
		}


		return ret;
		
	}
	@Override
	protected void fromAdditionalData(int version, String[] data)
	{
		// Only tokens 0 to 7 have fixed meanings. The avatar is taken verbatim, and each number
		// that fails to parse becomes 0.
		for (int i=0; i< data.length && i < 8; ++i)
		{
			String s = data[i];
			switch (i)
			{
			case 0: // Avatar image
				avatarImage = s;
				break;
			case 1: // anzspiele
				try
				{
					anzSpiele = Nativ.toInt(s);
				}
				catch (NumberFormatException e)
				{
					anzSpiele=0;
				}
				break;
			case 2: // anz siege
				try
				{
					anzSiege= Nativ.toInt(s);
				}
				catch (NumberFormatException e)
				{
					anzSiege=0;
				}
				break;
			case 3: // anz punkte
				try
				{
					anzPunkte= Nativ.toInt(s);
				}
				catch (NumberFormatException e)
				{
					anzPunkte=0;
				}
				break;
			case 4: // glicko
				try
				{
					ratingGlicko = Nativ.toDouble(s);
				}
				catch (NumberFormatException e)
				{
					ratingGlicko=0;
				}
				break;
			case 5: // glicko deviation
				try
				{
					ratingGlickoDev= Nativ.toDouble(s);
				}
				catch (NumberFormatException e)
				{
					ratingGlickoDev=0;
				}
				break;
			case 6: // volatility
				try
				{
					ratingVolatility= Nativ.toDouble(s);
				}
				catch (NumberFormatException e)
				{
					ratingVolatility=0;
				}
				break;
			case 7: // achievements
				try
				{
					achievementAnz= Nativ.toInt(s);
				}
				catch (NumberFormatException e)
				{
					achievementAnz=0;
				}
				break;
			}
		}

		// Uses the stored count, before any fill-up. For example, achievementAnz 2 puts
		// achievement entries at tokens 8 to 13, the record count at 14 and record pairs from 15.
		int recordPos = 8 + achievementAnz * 3;
		// The data.length bound stops early on short input. Any entries missing past that point
		// are filled in below.
		for (int i= 8; i < data.length && i < (achievementAnz * 3 + 8); i+= 3)
		{
			String entry = data[i] + " " + data[i+1]+ " " + data[i + 2];
			AlhambraMUserAchievementProgress achievementProgress = (AlhambraMUserAchievementProgress)MUserAchievementProgress.fromData(entry, version);
			progress.add(achievementProgress);
		}
		// Runs when the stored count is below the defined count or the data ends before all
		// entries. Ids already read are kept and only absent ones are added.
		if (achievementAnz < MAchievement.achievements.size() || data.length < (achievementAnz * 3 + 8))
		{ // auffuellen bis definierte Anzahl Achievements
			achievementAnz = MAchievement.achievements.size();
			for (int i = 0; i < MAchievement.achievements.size(); ++i)
			{
				String achievementId = MAchievement.achievements.elementAt(i).getId();
				if (findAchievement(achievementId) == null)
				{
					AlhambraMUserAchievementProgress achievementProgress = new AlhambraMUserAchievementProgress(achievementId);
					progress.add(achievementProgress);
				}
			}
			
		}			
		// Records
		// startpos = 8+anzachievements*3, with the stored count, not the one filled up above
		try {
		// Catching Exception also covers recordPos lying beyond the end of data, which yields a
		// count of 0.
		recordAnz = Nativ.toInt(data[recordPos]);
		}
		catch (Exception e)
		{ recordAnz=0;}
		
		for (int i= recordPos+1; i < data.length && i < (recordPos+1+recordAnz*2); i+= 2)
		{
			try {
			String entry = data[i] + " " + data[i+1];
			MUserRecord userRecord = MUserRecord.fromData(entry, version);
			records.add(userRecord);
			}
			catch (NumberFormatException e)
			{ 
				// A count of 0 ends the loop at once, because its bound becomes recordPos+1. It
				// also makes the fill-up below run.
				recordAnz=0;
			}
		}		
		// Adds a zeroed record for each defined record id still absent. It uses the same rule as
		// the achievement fill-up.
		if (recordAnz < MRecord.records.size() || data.length < (recordPos+1+recordAnz*2))
		{ // auffuellen bis definierte Anzahl records
			recordAnz = MRecord.records.size();
			for (int i = 0; i < MRecord.records.size(); ++i)
			{
				String recordId = MRecord.records.elementAt(i).getId();
				if (findRecord(recordId) == null)
				{
					MUserRecord userRecord= new MUserRecord(recordId);
					records.add(userRecord);
				}
			}
			
		}			
	}

	public Vector<String> getAchievementIds()
	{
		Vector<String> ret = new Vector<String>();
		for (int i = 0; i < progress.size(); ++i)
		{
			String id = progress.elementAt(i).getAchievementId();
			ret.addElement(id);
		}
		return ret;
	}

	/**
	 * Linear search that returns the first entry with an equal id, or null. init and the fill-up
	 * rely on null to find missing ids.
	 */
	public AlhambraMUserAchievementProgress findAchievement(String achievementId)
	{
		for (int i = 0; i < progress.size(); ++i)
		{
			AlhambraMUserAchievementProgress achievementProgress = progress.elementAt(i);
			String id = achievementProgress.getAchievementId();
			if (id.equals(achievementId)) return achievementProgress;
		}
		return null;
		
	}
	public MUserRecord findRecord(String recordId)
	{
		for (int i = 0; i < records.size(); ++i)
		{
			MUserRecord userRecord = records.elementAt(i);
			String id = userRecord.getRecordId();
			if (id.equals(recordId)) return userRecord;
		}
		return null;
		
	}
	
	public void incAnzSpiele()
	{
		++anzSpiele;
	}
	public void incAnzSiege()
	{
		++anzSiege;
	}
	public void incAnzPunkte(int punkte)
	{
		anzPunkte += punkte;
	}

	/**
	 * Copies rating, deviation and volatility from the given Glicko2 result.
	 */
	public void updateGlicko(int playerIndex, Glicko2 glicko2)
	{
		ratingGlicko=glicko2.getTradRating();
		ratingGlickoDev = glicko2.getTradDeviation();
		ratingVolatility = glicko2.getVolatility();
		
	}
	public String getAvatarImage()
	{
		return avatarImage;
	}
	public void setAvatarImage(String avatarImage)
	{
		this.avatarImage = avatarImage;
	}
	public int getAnzSpiele()
	{
		return anzSpiele;
	}
	public void setAnzSpiele(int anzSpiele)
	{
		this.anzSpiele = anzSpiele;
	}
	public int getAnzSiege()
	{
		return anzSiege;
	}
	public void setAnzSiege(int anzSiege)
	{
		this.anzSiege = anzSiege;
	}
	public int getAnzPunkte()
	{
		return anzPunkte;
	}
	public void setAnzPunkte(int anzPunkte)
	{
		this.anzPunkte = anzPunkte;
	}

	public int getRankingValue()
	{
		// Rating minus twice the deviation, with +0.5 and truncation to round. For example, 1620.4
		// and 80 give 1620.4-160+0.5=1460.9, so 1460. The defaults 1500 and 350 give 800.
		return (int) (ratingGlicko - 2.0 * ratingGlickoDev+0.5);
	}
	
	/** Recorddaten des Spielers
	 * 
	 * @return je Record: 0=Name des Records; 1=Wert
	 */
	public String[][] getRecords()
	{
		// One row per user record, in the order of the records vector.
		String ret[][] = ObjArr.get2String(records.size(),2);
		for (int i=0; i < records.size(); ++i)
		{
			MUserRecord userRecord= records.elementAt(i);
			// Resolves the display name through the record definition with this id.
			MRecord record = MRecord.getRecord(userRecord.recordId);
			ret[i][0] = record.name;
			ret[i][1] = "" + userRecord.value;
		}
		return ret;
	}
	public double getRatingGlicko()
	{
		return ratingGlicko;
	}
	public void setRatingGlicko(double ratingGlicko)
	{
		this.ratingGlicko = ratingGlicko;
	}
	public double getRatingGlickoDev()
	{
		return ratingGlickoDev;
	}
	public void setRatingGlickoDev(double ratingGlickoDev)
	{
		this.ratingGlickoDev = ratingGlickoDev;
	}
	public double getRatingVolatility()
	{
		return ratingVolatility;
	}
	public void setRatingVolatility(double ratingVolatility)
	{
		this.ratingVolatility = ratingVolatility;
	}
	public int getAchievementAnz()
	{
		return achievementAnz;
	}
	public void setAchievementAnz(int achievementAnz)
	{
		this.achievementAnz = achievementAnz;
	}
	public Vector<AlhambraMUserAchievementProgress> getProgress()
	{
		return progress;
	}
	public void setProgress(Vector<AlhambraMUserAchievementProgress> progress)
	{
		this.progress = progress;
	}
	
}
