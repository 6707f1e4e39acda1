/*
 * Converts a list of typed elements to a byte frame and back. makeData writes a 3-byte length
 * placeholder, the typ and every element via write, then fills in the total and keeps the frame in
 * b and bc. toVector reads the typ and elements from b up to bc via read, replacing the list's
 * contents. write and read must agree on tags and layout.
 */
package de.nornelin.server;

import de.nornelin.gen.IntVector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * The elements of one message and their byte frame: 3 bytes big-endian total length (header
 * included), the typ as 4 bytes, then each element as a tag byte and its value. Every element
 * comes back with its Java type.
 */
public class Vect extends Vector<Object> {
	private static final long serialVersionUID = 1L;
	/**
	 * These tag values go into every frame, so changing one makes frames written earlier read back
	 * as another type or fail.
	 */
	static final int T_NULL = 0, T_INTEGER = 1, T_STRING = 2, T_BOOLEAN = 3, T_INTS = 4, T_INTS2 = 5,
			T_BOOLEANS = 6, T_INTVECTOR = 7, T_STRINGS = 8, T_LONG = 9;

	/**
	 * Holds the last frame written by makeData, or the bytes toVector will read; the initial 3
	 * bytes cover only the length header.
	 */
	public byte[] b = new byte[3];
	/**
	 * Count of valid bytes in b; toVector reads only up to it, so it must be set together with b.
	 */
	public int bc = 0;

	public Vect() {
	}

	/**
	 * Grows b to at least n bytes and keeps its content.
	 */
	public void ensureCapacity(int n) {
		// Overrides Vector.ensureCapacity, so it grows the byte buffer b rather than the element
		// storage.
		if (b.length < n)
			b = Arrays.copyOf(b, n);
	}

	public void putString(String s) {
		addElement(s);
	}

	/**
	 * Writes the frame into a new b of exactly bc bytes and returns it.
	 */
	public byte[] makeData(int typ) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		try {
			// Length placeholder, because the total is only known once all elements are written.
			o.writeByte(0);
			o.writeByte(0);
			o.writeByte(0);
			o.writeInt(typ);
			for (int i = 0; i < size(); i++)
				write(o, elementAt(i));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		b = bo.toByteArray();
		bc = b.length;
		// Example: typ plus one Integer gives 3 + 4 + 1 + 4 = 12 bytes, stored as 0, 0, 12; three
		// bytes hold totals up to 16,777,215.
		b[0] = (byte) (bc >> 16);
		b[1] = (byte) (bc >> 8);
		b[2] = (byte) bc;
		return b;
	}

	/**
	 * Replaces the elements by those in b[3..bc) and returns the typ; b stays as it is.
	 */
	public int toVector() {
		removeAllElements();
		// Skips the 3 length bytes without checking them; bc alone bounds the read.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, 3, bc - 3));
		try {
			int typ = in.readInt();
			// Reads elements until the bytes run out; a frame cut inside an element throws
			// EOFException, wrapped below as IllegalStateException.
			while (in.available() > 0)
				addElement(read(in));
			return typ;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void write(DataOutputStream o, Object e) throws IOException {
		if (e == null) {
			o.writeByte(T_NULL);
		} else if (e instanceof Integer) {
			o.writeByte(T_INTEGER);
			o.writeInt((Integer) e);
		} else if (e instanceof String) {
			o.writeByte(T_STRING);
			writeString(o, (String) e);
		} else if (e instanceof Boolean) {
			o.writeByte(T_BOOLEAN);
			o.writeBoolean((Boolean) e);
		} else if (e instanceof int[]) {
			o.writeByte(T_INTS);
			writeInts(o, (int[]) e);
		} else if (e instanceof int[][]) {
			o.writeByte(T_INTS2);
			int[][] a = (int[][]) e;
			o.writeInt(a.length);
			for (int[] r : a)
				writeInts(o, r);
		} else if (e instanceof boolean[]) {
			o.writeByte(T_BOOLEANS);
			boolean[] a = (boolean[]) e;
			o.writeInt(a.length);
			for (boolean z : a)
				o.writeBoolean(z);
		} else if (e instanceof IntVector) {
			o.writeByte(T_INTVECTOR);
			IntVector a = (IntVector) e;
			o.writeInt(a.size());
			for (int i = 0; i < a.size(); i++)
				o.writeInt(a.elementAt(i));
		} else if (e instanceof String[]) {
			o.writeByte(T_STRINGS);
			String[] a = (String[]) e;
			o.writeInt(a.length);
			for (String s : a)
				writeString(o, s);
		} else if (e instanceof Long) {
			o.writeByte(T_LONG);
			o.writeLong((Long) e);
		} else {
			throw new IllegalArgumentException("Vect: no frame type for " + e.getClass().getName());
		}
	}

	static Object read(DataInputStream in) throws IOException {
		int tag = in.readByte();
		switch (tag) {
		case T_NULL:
			return null;
		case T_INTEGER:
			return in.readInt();
		case T_STRING:
			return readString(in);
		case T_BOOLEAN:
			return in.readBoolean();
		case T_INTS:
			return readInts(in);
		case T_INTS2: {
			int[][] a = new int[in.readInt()][];
			for (int i = 0; i < a.length; i++)
				a[i] = readInts(in);
			return a;
		}
		case T_BOOLEANS: {
			boolean[] a = new boolean[in.readInt()];
			for (int i = 0; i < a.length; i++)
				a[i] = in.readBoolean();
			return a;
		}
		case T_INTVECTOR: {
			IntVector a = new IntVector();
			for (int n = in.readInt(); n > 0; n--)
				a.addElement(in.readInt());
			return a;
		}
		case T_STRINGS: {
			String[] a = new String[in.readInt()];
			for (int i = 0; i < a.length; i++)
				a[i] = readString(in);
			return a;
		}
		case T_LONG:
			return in.readLong();
		}
		throw new IOException("Vect: unknown frame type " + tag);
	}

	// length -1 stands for null, both for strings and int arrays
	static void writeString(DataOutputStream o, String s) throws IOException {
		// -1 keeps null apart from the empty string, which writes length 0.
		if (s == null) {
			o.writeInt(-1);
		} else {
			// The length counts UTF-8 bytes, not chars: "é" writes length 2.
			byte[] u = s.getBytes("UTF-8");
			o.writeInt(u.length);
			o.write(u);
		}
	}

	static String readString(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		byte[] u = new byte[n];
		in.readFully(u);
		return new String(u, "UTF-8");
	}

	static void writeInts(DataOutputStream o, int[] a) throws IOException {
		if (a == null) {
			o.writeInt(-1);
		} else {
			o.writeInt(a.length);
			for (int x : a)
				o.writeInt(x);
		}
	}

	static int[] readInts(DataInputStream in) throws IOException {
		int n = in.readInt();
		// Mirrors writeInts: -1 gives back null, so T_INTS2 rows can be null.
		if (n < 0)
			return null;
		int[] a = new int[n];
		for (int i = 0; i < n; i++)
			a[i] = in.readInt();
		return a;
	}
}
