/*
 * Talks to a turn-based game web service through HTTP requests sent with Nativ.getUrlRequest. Each
 * instance holds a game name, user credentials and a chosen server index. Query strings list their
 * parameters by position, separated by "&". Move-style replies are made of lines; the first and
 * last lines are dropped, and each line between them decodes to one Data. The static helpers
 * register or check a user, and parseResponse turns the reply text into null, an empty string or a
 * message.
 */
package de.nornelin.server;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Async implements Serializable {
	private static final long serialVersionUID = 8690144487735545632L;
	public final static int CONNECTION_LIVE_SERVER = 0;
	public final static int CONNECTION_TEST_SERVER = 1;
	public final static int CONNECTION_LOCAL_SERVER = 2;
	private final static int CONNECTION_MANUAL_ENTRY = 3;

	/**
	 * This array is indexed by the CONNECTION_* constants. Its last slot is filled by the
	 * manual-entry constructor, and since the array is static, that URL is shared by every
	 * instance.
	 */
	static final String[] baseUrl = {
			"http://game.boardgames.example:8081/async",
			"http://forum.boardgames.example:8081/async",
			"http://localhost:8081/async", "" };

	String spiel;
	String name;
	String pwd;
	int connectionType = CONNECTION_LIVE_SERVER;

	public Async(String spiel, String name, String pwd) {
		this.spiel = spiel;
		this.connectionType = CONNECTION_LIVE_SERVER;
		register(name, pwd);

	}

	public Async(String spiel, String name, String pwd, int connectionType) {
		this.spiel = spiel;
		this.connectionType = connectionType;
		register(name, pwd);
	}

	public Async(String spiel, String name, String pwd, String connectUrl) {
		this.spiel = spiel;
		this.connectionType = CONNECTION_MANUAL_ENTRY;
		// Writing this static slot changes the manual URL for all existing manual-entry instances
		// as well.
		baseUrl[CONNECTION_MANUAL_ENTRY] = connectUrl;
		register(name, pwd);
	}

	private void register(String name, String pwd) {
		this.name = name;
		this.pwd = pwd;
	}

	/**
	 * Name and password are sent as two positional, encoded parameters.
	 */
	private String getReg() {
		return enc(name) + "&" + enc(pwd);
	}

	/**
	 * A user-entered value URL-encoded, so a "&" or "#" in it stays part of the value.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * The device parameter is added only after a notification id has been set on the server.
	 */
	private static String getDeviceId() {
		return MenuMaster.server.asyncNotificationId != null ? "&dev="
				+ MenuMaster.server.asyncNotificationId : "";
	}

	/**
	 * Null arguments never match, even when the stored fields are null.
	 */
	public boolean isRegistered(String name, String pwd) {
		return name != null && pwd != null && name.equals(this.name)
				&& pwd.equals(this.pwd);
	}

	/**
	 * first query webservice to create a user on the webserver
	 */
	public static String registerUserOnline(String name, String pwd,
			int connectionType) {
		// The connectionType must be a valid index into baseUrl.
		return registerUserOnline(name, pwd, baseUrl[connectionType]);
	}

	public static String registerUserOnline(String name, String pwd,
			String connectUrl) {
		String s = null;
		try {
			// Any exception is swallowed, so the caller sees null, the same as an unknown client
			// error.
			String msg = Nativ.getUrlRequest(connectUrl + "reg?" + enc(name) + "&"
					+ enc(pwd) + "&lang=" + MenuMaster.language);
			s = parseResponse(msg);

		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 
	 * @param name
	 * @param pwd
	 * @param connectionType
	 * @return null if user is not registered, empty string if user is
	 *         registered, else connection or login error
	 */
	public static String isRegisteredUserOnline(String name, String pwd,
			int connectionType) {
		return isRegisteredUserOnline(name, pwd, baseUrl[connectionType]);
	}

	public static String isRegisteredUserOnline(String name, String pwd,
			String connectUrl) {
		String s = null;
		try {
			String msg = Nativ.getUrlRequest(connectUrl + "isreg?" + enc(name) + "&"
					+ enc(pwd) + "&lang=" + MenuMaster.language);
			s = parseResponse(msg);

		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 
	 * @param msg
	 * @return null if unknown client error, empty string on "OK.", else
	 *         connection or login error
	 */
	private static String parseResponse(String msg) {
		String s = null;
		// Replies shorter than 3 characters give null.
		if (msg != null && msg.length() >= 3) {
			if (msg.indexOf("OK.") == 0)
				s = "";
			else {
				// text after " - ", optionally led by a 3-digit error code
				int idx = msg.indexOf(" - ") + 3;
				// If indexOf returns -1, idx becomes 2, which means no " - " was found.
				if (idx > 2) {
					s = msg.substring(idx).trim();
					int idx2 = msg.indexOf(" ", idx);
					if (idx2 - idx == 3) {
						String ret2 = msg.substring(idx2).trim();
						if (!ret2.isEmpty()) {
							String s1 = msg.substring(idx, idx2);
							try {
								Integer.parseInt(s1);
								s = ret2;
							} catch (Exception es) {
							}
						}
					}
				}
			}
		}

		return s;
	}

	public String[] getAsyncList() {
		String games = Nativ.getUrlRequest(baseUrl[connectionType] + "list?"
				+ getReg() + "&lang=" + MenuMaster.language);
		return games == null ? null : games.split("\n");
	}

	public String createGame(int anzSpieler, boolean registeredOnly,
			String gamePassword) {
		String s = gamePassword == null ? "" : gamePassword;
		String id = Nativ.getUrlRequest(baseUrl[connectionType] + "start?"
				+ spiel + "&" + getReg() + "&" + anzSpieler + "&"
				+ registeredOnly + "&" + enc(s));
		// Only the first line of the reply, the game id, is kept.
		return id == null ? null : id.split("\n")[0];
	}

	public Data[] sendData(String gameId, Data dat) {
		String dats = Nativ.getUrlRequest(baseUrl[connectionType] + "move?"
				+ gameId + "&" + getReg() + "&lang=" + MenuMaster.language
				+ getDeviceId() + "&" + Base64.dataToString(dat, true));
		Data[] dr;
		if (dats == null)
			dr = null;
		else {
			String[] res = dats.split("\n");
			dr = new Data[res.length - 2];
			for (int i = 1; i < res.length - 1; i++) {
				dr[i - 1] = Base64.stringToData(res[i]);
			}
		}
		return dr;
	}

	public Data[] examineGame(String gameId) {
		String dats = Nativ.getUrlRequest(baseUrl[connectionType] + "exam?"
				+ gameId + "&" + getReg() + "&lang=" + MenuMaster.language
				+ getDeviceId());
		Data[] dr;
		if (dats == null)
			dr = null;
		else {
			String[] res = dats.split("\n");
			dr = new Data[res.length - 2];
			for (int i = 1; i < res.length - 1; i++) {
				dr[i - 1] = Base64.stringToData(res[i]);
			}
		}
		return dr;
	}

	public Data[] peekGame(String gameId) {
		String dats = Nativ.getUrlRequest(baseUrl[connectionType] + "peek?"
				+ gameId + "&" + getReg());
		Data[] dr;
		if (dats == null)
			dr = null;
		else {
			String[] res = dats.split("\n");
			dr = new Data[res.length - 2];
			for (int i = 1; i < res.length - 1; i++) {
				dr[i - 1] = Base64.stringToData(res[i]);
			}
		}
		return dr;
	}

	public Boolean poll(String gameId) {
		String dats = Nativ.getUrlRequest(baseUrl[connectionType] + "poll?"
				+ gameId + "&" + getReg());
		// The result is true when "true" appears anywhere in the reply, and null when the request
		// failed.
		return dats == null ? null : Boolean.valueOf(dats.indexOf("true") > -1);
	}

}
