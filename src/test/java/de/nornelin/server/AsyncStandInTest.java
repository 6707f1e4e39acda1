package de.nornelin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import asyncserver.AsyncServerStandIn;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Turn-based play through Async, as the app calls it, against the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncStandInTest {

	private static AsyncGame find(Async async, String name, String id) {
		for (String line : async.getAsyncList())
			if (line.split(" ")[0].equals(id)) return new AsyncGame(name, line);
		return null;
	}

	/** The last game status among the data, with the seat id still at v[0]. */
	private static Data lastStatus(Data[] data) {
		Data status = null;
		for (Data d : data)
			if (d.typ == 201) status = d;
		return status;
	}

	@Test
	public void registerCreateMoveAndPeek() throws Exception {
		AsyncServerStandIn standIn = new AsyncServerStandIn();
		standIn.start(8081);
		int connectType = Factory.ASYNC_CONNECT_TYPE;
		String language = MenuMaster.language;
		Server server = MenuMaster.server;
		try {
			Factory.ASYNC_CONNECT_TYPE = Async.CONNECTION_LOCAL_SERVER;
			MenuMaster.language = "en";
			MenuMaster.server = new AlhambraServer();
			int t = Factory.ASYNC_CONNECT_TYPE;
			assertEquals("", Async.registerUserOnline("anna", "pw1", t));
			assertEquals("", Async.registerUserOnline("bert", "pw2", t));
			assertEquals("This name is already taken.", Async.registerUserOnline("anna", "other", t));
			// "&" and "#" are part of a password, not the end of it
			assertEquals("", Async.registerUserOnline("carl", "pw&3", t));
			assertEquals("", Async.registerUserOnline("dora", "pw#4", t));
			assertEquals("Wrong password.", Async.isRegisteredUserOnline("carl", "pw", t));
			assertEquals("Wrong password.", Async.isRegisteredUserOnline("dora", "pw#5", t));
			assertEquals("", Async.isRegisteredUserOnline("carl", "pw&3", t));
			assertEquals("", Async.isRegisteredUserOnline("dora", "pw#4", t));

			Async anna = new Async(Factory.getAsyncGameName(), "anna", "pw1", t);
			Async bert = new Async(Factory.getAsyncGameName(), "bert", "pw2", t);
			String id = anna.createGame(2, true, "secret");
			// the second request with the same count and password takes the free seat
			assertEquals(id, bert.createGame(2, true, "secret"));
			AsyncGame gameA = find(anna, "anna", id);
			AsyncGame gameB = find(bert, "bert", id);
			assertEquals(0, gameA.getiAmId());
			assertEquals(1, gameB.getiAmId());

			int moverSeat = gameA.getCurrentPlayer();
			Async mover = moverSeat == 0 ? anna : bert;
			Async other = moverSeat == 0 ? bert : anna;
			assertEquals(0, lastStatus(other.examineGame(id)).v.elementAt(9)); // phase: start money
			mover.examineGame(id);
			Data ok = new Data();
			ok.typ = 200;
			ok.v.addElement(0); // accept the start money
			mover.sendData(id, ok);
			Data choose = new Data();
			choose.typ = 200;
			choose.v.addElement((1 << 25) | 1); // only the current player may choose to take money
			mover.sendData(id, choose);

			Data status = lastStatus(other.peekGame(id));
			assertNotNull(status);
			assertEquals(1 - moverSeat, status.v.elementAt(0)); // seat id the client removes
			assertEquals(2, status.v.elementAt(9)); // phase: taking money
			assertEquals(moverSeat, status.v.elementAt(10)); // current player
			assertEquals(1 - moverSeat, status.v.elementAt(12)); // the status's own receiver
			assertEquals(0, other.peekGame(id).length);
		} finally {
			standIn.stop();
			Factory.ASYNC_CONNECT_TYPE = connectType;
			MenuMaster.language = language;
			MenuMaster.server = server;
		}
	}
}
