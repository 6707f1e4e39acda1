/*
 * Builds an a-by-b two-dimensional BoardView.DrawTile array by reflection, with every element
 * null.
 */
package de.nornelin.gen;

import de.nornelin.game.BoardView;

import java.lang.reflect.Array;

public class AlhambraObjArr extends ObjArr{
	
	public static BoardView.DrawTile[][] get2DrawTile(int a, int b){
		return (BoardView.DrawTile[][]) Array.newInstance(BoardView.DrawTile.class, new int[] { a, b });
	};

}
