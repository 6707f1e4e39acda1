/*
 * Static helpers that build rectangular two- and three-dimensional arrays of a fixed element type
 * from plain int sizes, by passing a dimensions array to java.lang.reflect.Array.newInstance and
 * casting the result. Numeric elements start at zero, booleans at false and object elements at
 * null. A negative size throws NegativeArraySizeException.
 */
package de.nornelin.gen;

import java.lang.reflect.Array;

public class ObjArr {
	public void test(){
		
	}

	public static int[][][] get3Int(int x, int y, int z) {
   		int[]sizes={x,y,z};
   		// Example: get3Int(2, 3, 4) returns 2 arrays, each of 3 rows of 4 zeros.
   		return (int[][][])Array.newInstance(int.class,sizes);

	}

	public static String[][] get2String(int x, int y) {
   		int[]sizes={x,y};
   		return (String[][])Array.newInstance(String.class,sizes);
	}
	public static int[][] get2Int(int x, int y) {
   		int[]sizes={x,y};
   		return (int[][])Array.newInstance(int.class,sizes);
	}
	public static double[][] get2Double(int x, int y) {
   		int[]sizes={x,y};
   		return (double[][])Array.newInstance(double.class,sizes);
	}
	public static boolean[][] get2Bool(int x, int y) {
   		int[]sizes={x,y};
   		return (boolean[][])Array.newInstance(boolean.class,sizes);
	}
	public static long[][] get2Long(int x, int y) {
   		int[]sizes={x,y};
   		return (long[][])Array.newInstance(long.class,sizes);
	}

	public static long[][][] get3Long(int dim1, int dim2, int dim3) {
   		int[]sizes={dim1,dim2,dim3};
   		return (long[][][])Array.newInstance(long.class,sizes);
	}

	public static byte[][] get2Byte(int x, int y) {
   		int[]sizes={x,y};
   		return (byte[][])Array.newInstance(byte.class,sizes);

	}

	public static byte[][][] get3Byte(int x, int y, int z) {
   		int[]sizes={x,y,z};
   		return (byte[][][])Array.newInstance(byte.class,sizes);
	}

	public static short[][] get2Short(int x, int y) {
		int[]sizes={x,y};
   		return (short[][])Array.newInstance(short.class,sizes);
	}

	public static short[][][] get3Short(int x, int y, int z) {
  		int[]sizes={x,y,z};
   		return (short[][][])Array.newInstance(short.class,sizes);
	}

	public static Integer[][] get2Integer(int x, int y) {
		// Built row by row instead of by reflection, with every element null. When x is 0, the
		// result is replaced by a reflective 0 x 0 array, which likewise has no rows.
		Integer[][] ret = new Integer[x][];
		for (int i = 0; i < x; i++) {
			ret[i] = new Integer[y];
		}
		if(x==0){
			int[] sizes = { 0, 0 };
			 ret = (Integer[][]) Array.newInstance(Integer.class, sizes);
		}
		return ret; 
	}

	public static Rectangle[][] get2Rectangle(int x, int y) {
   		int[]sizes={x,y};
   		return (Rectangle[][])Array.newInstance(Rectangle.class,sizes);
	}
}
