// Stand-in for the turn-based game server that Async talks to: serves /asyncreg, /asyncisreg, /asynclist, /asyncstart,
// /asyncmove, /asyncexam, /asyncpeek and /asyncpoll on 127.0.0.1, keeps accounts and games in memory and plays each
// game with the project's own AlhambraInformer.
package asyncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import de.nornelin.game.AlhambraInformer;
import de.nornelin.server.Base64;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AsyncServerStandIn {

	/** One seat of a game. What the informer sends it is coded at once, because the informer reuses its arrays. */
	static class Seat extends ServerThread {
		final List<String> sent = new ArrayList<String>();
		int read; // first entry this player has not fetched yet

		@Override
		public void sendDataObject(Data dat) {
			if (dat.typ >= 100 && dat.typ < 5000) dat.v.insertElementAt(playing, 0); // the client removes it again
			sent.add(Base64.dataToString(dat, true));
		}

		List<String> fetch() {
			List<String> l = new ArrayList<String>(sent.subList(read, sent.size()));
			read = sent.size();
			return l;
		}
	}

	static class Game {
		String id, pwd, created, lastMove = "1970-01-01_00:00"; // a date in the 1900s means: no move yet
		int anz;
		boolean regOnly;
		final List<String> names = new ArrayList<String>();
		AlhambraInformer informer; // null until all seats are taken
		Seat[] seats;
	}

	/** The server refuses a request with an HTTP error, which Nativ.getUrlRequest turns into null. */
	static class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg);
		}
	}

	final Map<String, String> accounts = new HashMap<String, String>(); // name -> password, guests included
	final Set<String> registered = new HashSet<String>();
	final List<Game> games = new ArrayList<Game>();
	final Random random = new Random();
	HttpServer http;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		new AsyncServerStandIn().start(port);
		System.out.println("Turn-based stand-in server at http://127.0.0.1:" + port + "/async");
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String[] p = q == null ? new String[0] : q.split("&");
		for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
		int status = 200;
		String body;
		try {
			body = answer(ex.getRequestURI().getPath(), p);
		} catch (Refused r) {
			status = 403;
			body = r.getMessage();
		} catch (RuntimeException e) {
			status = 400;
			body = "Error - " + e;
		}
		byte[] b = (body + "\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	String answer(String path, String[] p) {
		switch (path) {
		case "/asyncreg":
			if (!login(p[0], p[1]) || registered.contains(p[0])) return "Error - 101 This name is already taken.";
			registered.add(p[0]);
			return "OK.";
		case "/asyncisreg":
			if (!registered.contains(p[0])) return "Error - 102 This name is not registered.";
			return accounts.get(p[0]).equals(p[1]) ? "OK." : "Error - 103 Wrong password.";
		case "/asynclist": {
			checkLogin(p[0], p[1]);
			StringBuilder sb = new StringBuilder();
			for (Game g : games)
				if (g.names.contains(p[0])) {
					sb.append(g.id).append(' ').append(g.informer == null ? -1 : g.informer.currentPlayer).append(' ')
							.append(g.lastMove).append(' ').append(g.created).append(' ').append(String.join(" ", g.names));
					if (g.informer != null) sb.append(' ').append(g.informer.getAsyncInfo());
					sb.append('\n');
				}
			return sb.toString();
		}
		case "/asyncstart":
			return startGame(p[0], p[1], p[2], Integer.parseInt(p[3]), Boolean.parseBoolean(p[4]), p.length > 5 ? p[5] : "");
		case "/asyncmove": {
			Seat seat = seat(p);
			if (seat == null) throw new Refused("Error - 106 The game has not started yet.");
			Data dat = Base64.stringToData(p[p.length - 1]);
			Game g = game(p[0]);
			g.informer.doAnswer(dat.typ, seat, dat);
			g.lastMove = now();
			return dataReply(seat.fetch());
		}
		case "/asyncexam": {
			Seat seat = seat(p);
			if (seat == null) return dataReply(new ArrayList<String>());
			seat.read = seat.sent.size();
			game(p[0]).informer.sendComplete(seat);
			return dataReply(seat.fetch());
		}
		case "/asyncpeek": {
			Seat seat = seat(p);
			return dataReply(seat == null ? new ArrayList<String>() : seat.fetch());
		}
		case "/asyncpoll": {
			checkLogin(p[1], p[2]);
			Game g = game(p[0]);
			return String.valueOf(g != null && g.informer != null && g.names.indexOf(p[1]) == g.informer.currentPlayer);
		}
		}
		throw new Refused("Error - 100 Unknown request.");
	}

	/** A waiting game joins the next request with the same player count, kind and password; else a new one is opened. */
	String startGame(String spiel, String name, String pwd, int anz, boolean regOnly, String gamePwd) {
		if (!spiel.equals("Alhambra")) return "Error - 105 Unknown game.";
		if (!login(name, pwd)) return "Error - 103 Wrong password.";
		if (anz < 2 || anz > 6) return "Error - 107 A game needs 2 to 6 players.";
		if (regOnly && !registered.contains(name)) return "Error - 104 Only registered players may take part.";
		Game g = null;
		for (Game w : games)
			if (w.informer == null && w.anz == anz && w.regOnly == regOnly && w.pwd.equals(gamePwd) && !w.names.contains(name)) {
				g = w;
				break;
			}
		if (g == null) {
			g = new Game();
			g.id = String.format("%x-%08x", games.size() + 1, random.nextInt());
			g.anz = anz;
			g.regOnly = regOnly;
			g.pwd = gamePwd;
			g.created = now();
			games.add(g);
		}
		g.names.add(name);
		if (g.names.size() == anz) {
			// seats are registered and joined like AlhambraServer does for a local game
			g.informer = new AlhambraInformer();
			g.informer.construct(0);
			g.seats = new Seat[anz];
			for (int i = 0; i < anz; i++) {
				g.seats[i] = new Seat();
				g.seats[i].setPName(g.names.get(i));
				g.informer.register(g.seats[i]);
				g.informer.join(g.seats[i]);
			}
			g.informer.spielStart();
		}
		return g.id;
	}

	/** The seat of user p[1] in game p[0], or null while the game waits for players. */
	Seat seat(String[] p) {
		checkLogin(p[1], p[2]);
		Game g = game(p[0]);
		if (g == null || !g.names.contains(p[1])) throw new Refused("Error - 108 You are not in this game.");
		return g.informer == null ? null : g.seats[g.names.indexOf(p[1])];
	}

	Game game(String id) {
		for (Game g : games)
			if (g.id.equals(id)) return g;
		return null;
	}

	/** Header line, one coded Data per line, trailer line. */
	static String dataReply(List<String> dats) {
		StringBuilder sb = new StringBuilder("OK.\n");
		for (String s : dats) sb.append(s).append('\n');
		return sb.append("END").toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd_HH:mm").format(new Date());
	}

	/** A name not seen before becomes a guest with this password. */
	boolean login(String name, String pwd) {
		String known = accounts.putIfAbsent(name, pwd);
		return known == null || known.equals(pwd);
	}

	void checkLogin(String name, String pwd) {
		if (!login(name, pwd)) throw new Refused("Error - 103 Wrong password.");
	}
}
