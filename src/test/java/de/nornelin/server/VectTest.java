/*
 * Round-trips Vect serialization for every element type it carries. fill adds one value of each
 * type, and check reads them back by index with their exact Java types. One test frames a Vect
 * with makeData and rebuilds it the way a socket reader fills its buffer. The other encodes a Data
 * through Base64 and decodes it again.
 */
package de.nornelin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.nornelin.gen.IntVector;

import org.junit.Test;

public class VectTest {

	private static void fill(Vect v) {
		IntVector iv = new IntVector();
		iv.addElement(7);
		iv.addElement(-3);
		v.addElement(42);
		v.addElement("Bürger Stadt");
		v.addElement(true);
		v.addElement(new int[] { 1, -2, 300000 });
		v.addElement(new int[][] { { 1, 2 }, {}, { 3 } });
		v.addElement(new boolean[] { true, false, true });
		v.addElement(iv);
		v.addElement(new String[] { "a", "", "c d" });
	}

	private static void check(Vect v) {
		assertEquals(Integer.valueOf(42), (Integer) v.elementAt(0));
		assertEquals("Bürger Stadt", (String) v.elementAt(1));
		assertEquals(Boolean.TRUE, (Boolean) v.elementAt(2));
		assertArrayEquals(new int[] { 1, -2, 300000 }, (int[]) v.elementAt(3));
		int[][] a = (int[][]) v.elementAt(4);
		assertEquals(3, a.length);
		assertArrayEquals(new int[] { 1, 2 }, a[0]);
		assertArrayEquals(new int[] {}, a[1]);
		assertArrayEquals(new int[] { 3 }, a[2]);
		boolean[] z = (boolean[]) v.elementAt(5);
		assertEquals(3, z.length);
		assertEquals(true, z[0] && !z[1] && z[2]);
		IntVector iv = (IntVector) v.elementAt(6);
		assertEquals(2, iv.size());
		assertEquals(7, iv.elementAt(0));
		assertEquals(-3, iv.elementAt(1));
		assertArrayEquals(new String[] { "a", "", "c d" }, (String[]) v.elementAt(7));
	}

	/** A socket reader's way: header first, then the body into a buffer with spare room. */
	@Test
	public void frameGivesBackEveryElementWithItsType() {
		Vect v = new Vect();
		fill(v);
		v.addElement(null);
		v.addElement(Long.valueOf(1L << 40));
		byte[] out = v.makeData(4711);
		// The first three bytes are the frame length in big-endian order, header included; bytes
		// 00 01 2C give 300.
		int len = ((out[0] & 0xff) << 16) | ((out[1] & 0xff) << 8) | (out[2] & 0xff);
		assertEquals(out.length, len);
		assertEquals(len, v.bc);

		Vect r = new Vect();
		r.b[0] = out[0];
		r.b[1] = out[1];
		r.b[2] = out[2];
		// bc at 3 is the state right after a reader has taken the header.
		r.bc = 3;
		// The extra three bytes leave room past len, so a byte can be set beyond the frame.
		r.ensureCapacity(len + 3);
		System.arraycopy(out, 3, r.b, 3, len - 3);
		r.b[len] = 99; // spare capacity past bc must be ignored
		r.bc = len;
		// toVector returns the id given to makeData and fills the elements from the body.
		assertEquals(4711, r.toVector());
		// Eight elements from fill, plus null and the Long.
		assertEquals(10, r.size());
		check(r);
		assertNull(r.elementAt(8));
		assertEquals(Long.valueOf(1L << 40), (Long) r.elementAt(9));
	}

	@Test
	public void base64GivesBackTypAndEveryElement() {
		Data d = new Data();
		d.typ = 201;
		fill(d.v);
		String s = Base64.dataToString(d, true);
		// The string uses only the URL-safe alphabet, with no '+', '/' or '=' padding.
		assertEquals(true, s.matches("[A-Za-z0-9_-]+"));
		Data back = Base64.stringToData(s);
		assertEquals(201, back.typ);
		// typ travels apart from the elements, so v holds only the eight from fill.
		assertEquals(8, back.v.size());
		check(back.v);
	}
}
