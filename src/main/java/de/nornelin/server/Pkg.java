/*
 * Builds Localized texts by substituting up to nine arguments into a template, where each
 * placeholder is the marker "\247" followed by the argument's 1-based position. The f overloads
 * pack their arguments into an array and hand it to the array form of format. That form replaces
 * each numbered placeholder in turn through the single-value form. GAMES is one shared instance.
 */
package de.nornelin.server;

/**
 * Dieses Paket beschreibt das Default Bundle f√ºr die Spiele, das Grundlagh der dynamischen Lokalisation
 */

public class Pkg{

/**
 * The class has no fields, so all callers can share this one instance.
 */
public static final Pkg GAMES = new Pkg();


public Localized f(String s, Object par1){
	return new Localized(format(s, "\247", new Object[] {par1}));
	}

public Localized f(String s, Object par1, Object par2){
	return new Localized(format(s, "\247", new Object[] {par1, par2}));
	}

public Localized f(String s, Object par1, Object par2, Object par3){
	return new Localized(format(s, "\247", new Object[] {par1, par2, par3}));
	}

public Localized f(String s, Object par1, Object par2, Object par3, Object par4){
	return new Localized(format(s, "\247", new Object[] {par1, par2, par3, par4}));
	}

public Localized f(String s, Object par1, Object par2, Object par3, Object par4, Object par5){
	return new Localized(format(s, "\247", new Object[] {par1, par2, par3, par4, par5}));
	}

public Localized f(String s, Object par1, Object par2, Object par3, Object par4, Object par5, Object par6){
	return new Localized(format(s, "\247", new Object[] {par1, par2, par3, par4, par5, par6}));
	}

public Localized f(String s, Object par1, Object par2, Object par3, Object par4, Object par5, Object par6, Object par7){
	return new Localized(format(s, "\247", new Object[] {par1, par2, par3, par4, par5, par6, par7}));
	}

public Localized f(String s, Object par1, Object par2, Object par3, Object par4, Object par5, Object par6, Object par7, Object par8){
	return new Localized(format(s, "\247", new Object[] {par1, par2, par3, par4, par5, par6, par7, par8}));
	}

public Localized f(String s, Object par1, Object par2, Object par3, Object par4, Object par5, Object par6, Object par7, Object par8, Object par9){
	return new Localized(format(s, "\247", new Object[] {par1, par2, par3, par4, par5, par6, par7, par8, par9}));
	}

public Localized f(String s){
	// No substitution happens here: the text is wrapped unchanged, even if it contains
	// placeholders.
	return new Localized(s);
	}

public static String format(String s, String sc, Object[] param){
	String ret = s;
	// Placeholder i+1 gets param[i]; for example "\2471 vs \2472" with {"A","B"} becomes "A vs B".
	// Only single-digit placeholders are built, which covers the at most nine arguments of f.
	for(int i=0; i<param.length; i++){
		ret = format(ret, sc+(i+1), param[i]);
		}
	return ret;
	}

public static String format(String s, String sc, Object param){
	int pos = -1;
	String ret = s;
	// The loop runs until indexOf finds no more matches, so every copy of the same placeholder is
	// replaced. A null param is inserted as the text "null" by string concatenation.
	do{
		pos = ret.indexOf(sc);
		if(pos > 0){
			ret = ret.substring(0,pos)+param+ret.substring(sc.length()+pos);
			}
		else if(pos == 0){
			// A match at position 0 has nothing before it, so only the tail after the marker is
			// kept behind the value.
			ret = param+ret.substring(sc.length()+pos);
			}
		}
	while(pos >= 0);
	return ret;
	}


}
