package de.nornelin.server;

/**
 * Carries a Data as text for the async HTTP requests: its Vect frame in URL-safe Base64 without
 * padding.
 */
public class Base64 {

	/**
	 * The flag is ignored: the text is always URL-safe, as it travels in a query.
	 */
	public static String dataToString(Data d, boolean urlSafe) {
		return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(d.v.makeData(d.typ));
	}

	public static Data stringToData(String s) {
		Data d = new Data();
		d.v.b = java.util.Base64.getUrlDecoder().decode(s);
		d.v.bc = d.v.b.length;
		d.typ = d.v.toVector();
		return d;
	}
}
