package de.nornelin.server;

import java.io.Serializable;

/**
 * Man kann Spieloptionen vor Spiel beginn am Client liegegen auf dem Server festgelegt werden
 * NutzerOption (für Clienten und meniinterne Steuerung)
 */

public class SpielOption implements Serializable{

private static final long serialVersionUID = 8571286001728472838L;
public String help = "";
public String name;

public boolean enabled = false;
/**
 * setOptionsFromString skips deactivated options entirely.
 */
public boolean deactivated = false;

protected int paramCount = 0;
protected String[] param = null;
public boolean fixed = false;

/**
 * anzP is not stored; paramCount stays 0.
 */
public SpielOption(String nam, int anzP){
	name = nam;
	}

public SpielOption(String nam, String namP, Object hlp){
	name = nam;
	help = String.valueOf(hlp);
	}

public SpielOption[] toOptionArray(){
	return new SpielOption[] { this};
	}

public String getName(){
	return name;
	}

}
