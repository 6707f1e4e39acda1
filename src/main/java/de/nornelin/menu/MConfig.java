package de.nornelin.menu;

import java.util.Vector;

/**
 * Saves configuration to string lines and reads it back; this base class writes nothing and reads
 * nothing.
 */
public class MConfig {

	public MConfig() {
		super();
	}
	public Vector<String> toData(){
		return new Vector<String>();
	}
	public void fromData(Vector<String> data,int version){
	}
}
