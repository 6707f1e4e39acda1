package de.nornelin.gen;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * Growable list of ints with the Vector methods plus queue access at both ends. Indices run from
 * 0 to size()-1; an index outside that range throws ArrayIndexOutOfBoundsException.
 */
public class IntVector implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private int[] data;
	private int count = 0;
	/**
	 * Slots added when the array is full; 0 or less doubles the array instead.
	 */
	private int increment;

	public IntVector() {
		this(10, 0);
	}

	public IntVector(int capacity, int increment) {
		data = new int[Math.max(capacity, 1)];
		this.increment = increment;
	}

	/**
	 * Starts with a copy of all values of data.
	 */
	public IntVector(int[] data, int increment) {
		this(data.length, increment);
		System.arraycopy(data, 0, this.data, 0, data.length);
		count = data.length;
	}

	private void ensureCapacity(int min) {
		if (min > data.length) {
			int n = data.length + (increment > 0 ? increment : data.length);
			data = Arrays.copyOf(data, Math.max(n, min));
		}
	}

	private void checkIndex(int index) {
		if (index < 0 || index >= count) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
		}
	}

	public int size() {
		return count;
	}

	public int length() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public int elementAt(int index) {
		checkIndex(index);
		return data[index];
	}

	public int lastElement() {
		return elementAt(count - 1);
	}

	public void setElementAt(int value, int index) {
		checkIndex(index);
		data[index] = value;
	}

	public void addElement(int value) {
		ensureCapacity(count + 1);
		data[count++] = value;
	}

	public void addLast(int value) {
		addElement(value);
	}

	public void addFirst(int value) {
		insertElementAt(value, 0);
	}

	/**
	 * Index size() appends; the elements from index on move up by one.
	 */
	public void insertElementAt(int value, int index) {
		if (index < 0 || index > count) {
			throw new ArrayIndexOutOfBoundsException(index + " > " + count);
		}
		ensureCapacity(count + 1);
		System.arraycopy(data, index, data, index + 1, count - index);
		data[index] = value;
		count++;
	}

	/**
	 * Returns the removed value.
	 */
	public int removeElementAt(int index) {
		int ret = elementAt(index);
		System.arraycopy(data, index + 1, data, index, count - index - 1);
		count--;
		return ret;
	}

	public int removeFirst() {
		return removeElementAt(0);
	}

	public int removeLast() {
		return removeElementAt(count - 1);
	}

	/**
	 * Removes the first element equal to value; false if there is none.
	 */
	public boolean removeElement(int value) {
		for (int i = 0; i < count; i++) {
			if (data[i] == value) {
				removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	public void removeAllElements() {
		count = 0;
	}

	/**
	 * A new array holding exactly the size() values.
	 */
	public int[] getArray() {
		return Arrays.copyOf(data, count);
	}

	/**
	 * Shuffles in place; the same seed gives the same order.
	 */
	public void mix(Random rnd) {
		for (int i = count - 1; i > 0; i--) {
			int j = rnd.nextInt(i + 1);
			int h = data[i];
			data[i] = data[j];
			data[j] = h;
		}
	}

	public void mix() {
		mix(new Random());
	}

	/**
	 * Ascending order.
	 */
	public void sort() {
		Arrays.sort(data, 0, count);
	}

	/**
	 * The copy has its own array, so changing one vector leaves the other as it was.
	 */
	@Override
	public Object clone() {
		try {
			IntVector ret = (IntVector) super.clone();
			ret.data = data.clone();
			return ret;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
