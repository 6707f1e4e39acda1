/*
 * Checks the int list's removal, insertion and end operations, that a seeded shuffle keeps every
 * element and gives the same order for the same seed, and that a clone shares no storage with its
 * source. Each test builds its list through a constructor, changes it, and compares what getArray
 * returns with the expected contents.
 */
package de.nornelin.gen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/**
 * The card and money stacks of the game and the AI's search copies are IntVectors.
 */
public class IntVectorTest {

	private static IntVector of(int... values) {
		return new IntVector(values, 1);
	}

	@Test
	public void removeElementRemovesFirstOccurrenceOfValue() {
		IntVector v = of(7, 3, 7, 9);
		// Only the first 7 is removed, so the later 7 moves to index 1. A value that is not
		// present returns false and leaves the size at three.
		assertTrue(v.removeElement(7));
		assertArrayEquals(new int[] { 3, 7, 9 }, v.getArray());
		assertFalse(v.removeElement(4));
		assertEquals(3, v.size());
	}

	@Test
	public void insertElementAtShiftsTheRest() {
		IntVector v = new IntVector(2, 1);
		v.addElement(1);
		v.addElement(2);
		v.insertElementAt(5, 1);
		// After the first insert the size is 3, so inserting at index 3 appends: [1, 5, 2] becomes
		// [1, 5, 2, 6].
		v.insertElementAt(6, 3);
		assertArrayEquals(new int[] { 1, 5, 2, 6 }, v.getArray());
	}

	@Test
	public void removeFirstAndLastReturnTheEnds() {
		IntVector v = of(4, 5, 6);
		v.addFirst(3);
		assertEquals(3, v.removeFirst());
		assertEquals(6, v.removeLast());
		assertArrayEquals(new int[] { 4, 5 }, v.getArray());
	}

	@Test
	public void mixWithSeedKeepsElementsAndRepeats() {
		IntVector a = new IntVector(54, 1);
		IntVector b = new IntVector(54, 1);
		for (int i = 0; i < 54; i++) {
			a.addElement(i);
			b.addElement(i);
		}
		// Both lists get a Random with the same seed, so equal results show that mix draws only
		// from the generator it is given.
		a.mix(new Random(42));
		b.mix(new Random(42));
		int[] sorted = a.getArray();
		Arrays.sort(sorted);
		assertArrayEquals(b.getArray(), a.getArray());
		// With 54 elements an unchanged order is all but impossible, so a result equal to the
		// sorted copy would mean mix did nothing.
		assertFalse(Arrays.equals(sorted, a.getArray()));
		for (int i = 0; i < 54; i++) {
			assertEquals(i, sorted[i]);
		}
	}

	@Test
	public void cloneIsDeep() {
		IntVector v = of(1, 2, 3);
		IntVector c = (IntVector) v.clone();
		c.setElementAt(9, 0);
		c.removeLast();
		v.addElement(4);
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, v.getArray());
		assertArrayEquals(new int[] { 9, 2 }, c.getArray());
	}
}
