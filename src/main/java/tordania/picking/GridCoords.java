package tordania.picking;

import android.util.Log;

import tordania.geometry.Vector3;

public final class GridCoords {
	
	/** Used to count square offsets from (0, 0, 0). One row per ring size. */
	private static int[][] ringSizes = {
		{2, 3, 4, 5, 6, 7, 7, 6, 5, 4, 3, 2},
		{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2},
		{2, 3, 4, 5, 6, 7, 8, 9, 9, 8, 7, 6, 5, 4, 3, 2}
	};
	
	/**
	 * Calculates the offset between each square in a given spiral ring and
	 * the square [0, 0, 0]. 
	 * @param offset The number of square counting from [0, 0, 0]
	 * @param ringCount Number of squares in a given square ring.
	 * @return
	 */
	public static int ringOffsetSum(int offset, int ringCount) {
		/* Get the ring we currently in */ 
		int ringIndex = offset / ringCount;
		/* Position inside the ring, counted backwards */
		int position = (ringCount - 1) - (offset - ringIndex * ringCount);
		/* Sum so far */
		int heightSum = 0;
		/* Calculate square distance relative to [0, 0, 0] */
		for(int index = 0; index <= position; index++)
			heightSum += index;
		// The row is picked by ringCount: 15 uses row 1, 9 uses row 2 and any other value uses row
		// 0. position + index must stay below that row's length (12, 28 or 16).
		for(int index = 0; index < ringIndex; index++)
			heightSum += ringSizes[ringCount == 15 ? 1: ringCount == 9 ? 2 : 0][position + index];

		return heightSum;
	}

	/**
	 * Returns cell index based on 3 dimensional coordinates. TDOD: Does not support maps larger than 9x9
	 * @param position
	 * @param cellWidth
	 * @return
	 */
	public static int cellIndex(Vector3 position, float cellWidth) {
		/* Calculate squares index  based by picking position */
		return (int) (((position.z / cellWidth) + 4) * 9 + (position.x / cellWidth) + 4); 
	}
	
	/**
	 * Calculates center of a square map square based on where the user hits
	 * @param squareIndex
	 * @param mapSize
	 * @param squareWidth
	 * @return
	 */
	public static Vector3 squareCenter(int squareIndex, int mapSize, float squareWidth) {
		Vector3 square = null;
		if(squareIndex >= 0 && squareIndex < mapSize * mapSize) {
			square = new Vector3();
			// (mapSize - 1) / 2 is integer division, so the grid centres on the origin for odd
			// sizes. For mapSize 9, index 40 gives column 4 - 4 = 0 and row 0, so the origin.
			// Out-of-range indices return null.
			square.x = ((squareIndex % mapSize) - ((mapSize - 1) / 2)) * squareWidth;
			square.y = 0.0f;
			square.z = ((squareIndex / mapSize) - ((mapSize - 1) / 2)) * squareWidth;
		}
		else Log.v("PositionUpdater", "CountCoords: square number exceeds map size.");
		
		return square;
	}
	
}
