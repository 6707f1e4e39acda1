/*
 * Extends the base achievement's extra data with a count followed by that many still-to-do text
 * parts. getAdditionalData writes the count and then each non-null part, encoded and
 * space-separated. fromAdditionalData reads data[0] as the count and the next entries as parts.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

public class AlhambraMAchievement extends MAchievement{

    public int anzahlTextBausteine;
    public String[] nochZuErfuellen;
    
    public AlhambraMAchievement(){
    	targets=new int[targetAnz];
    	anzahlTextBausteine=0;
    	nochZuErfuellen=new String[3];
    }
	
	@Override
	protected String getAdditionalData() {
		String ret=""+anzahlTextBausteine;
		for(int i=0;i<anzahlTextBausteine;i++)
			ret+=(nochZuErfuellen[i]!=null?" "+encode(nochZuErfuellen[i]):"");
		return ret;	
	}
	
	@Override
	protected void fromAdditionalData(int version,String[] data) {
		String s;
		anzahlTextBausteine=Nativ.toInt(decode(data[0]));
		nochZuErfuellen=new String[anzahlTextBausteine];
		for(int i=1;i<anzahlTextBausteine+1;i++){
			s=decode(data[i]);
			nochZuErfuellen[i-1]=s;
		}
	}

}
