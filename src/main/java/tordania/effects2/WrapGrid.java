/*
 * Holds a fixed 30 by 30 grid of small integer codes in two layers and answers lookups that wrap
 * past the edges on both axes. The constructor fills the table once through setCell, and
 * lookupWrapped is the only read path; cells that are never set read as 0. The class implements
 * Scene, but each Scene method either does nothing or returns null, so it draws nothing and keeps
 * no nodes, effects or hit test.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.light.Light;
import tordania.effects.Effect;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.scene.Camera;
import tordania.shape.HitTest;
import tordania.transform.Transform;

public final class WrapGrid implements Scene
{
	/**
	 * Side length of the square grid; lookupWrapped wraps both coordinates modulo this value, so
	 * valid indexes run from 0 to 29.
	 */
	private final int size = 30;
	private int dims = 3;
	/**
	 * Indexed as [x][y][layer]. The last dimension has length 2, so only layers 0 and 1 exist, and
	 * any other layer index throws ArrayIndexOutOfBoundsException in setCell or lookupWrapped.
	 */
	private int[][][] table = new int[size][size][2];

	/**
	 * Codes 1 through 11 are written to layer 1, and codes 12, 13 and 15 to layer 0. The calls run
	 * in order, and a later call to the same cell and layer replaces an earlier one, so reordering
	 * them can change the table.
	 */
	public WrapGrid()
	{
		setCell(1, 1, 4, 0);
		// The 1 written at (28, 0) here is later replaced by 8 at the same cell and layer, so
		// lookups there return 8.
		setCell(1, 1, 28, 0);
		setCell(1, 1, 11, 1);
		setCell(1, 1, 19, 1);
		setCell(1, 1, 23, 1);
		// Likewise, (29, 4) is rewritten with 8 further down, so its final code is 8, not 1.
		setCell(1, 1, 29, 4);
		setCell(1, 1, 13, 6);
		setCell(1, 1, 25, 6);
		setCell(1, 1, 0, 7);
		setCell(1, 1, 10, 7);
		setCell(1, 1, 29, 7);
		setCell(1, 1, 28, 8);
		setCell(1, 1, 5, 9);
		setCell(1, 1, 18, 9);
		setCell(1, 1, 23, 9);
		setCell(1, 1, 8, 10);
		setCell(1, 1, 17, 10);
		setCell(1, 1, 14, 11);
		setCell(1, 1, 20, 13);
		setCell(1, 1, 15, 15);
		setCell(1, 1, 24, 15);
		setCell(1, 1, 29, 15);
		// (1, 16) is set again with 9 further down, so it reads 9.
		setCell(1, 1, 1, 16);
		setCell(1, 1, 9, 16);
		setCell(1, 1, 14, 17);
		setCell(1, 1, 19, 17);
		setCell(1, 1, 10, 18);
		setCell(1, 1, 28, 20);
		// (12, 22) is overwritten with 8 later on.
		setCell(1, 1, 12, 22);
		setCell(1, 1, 9, 24);
		setCell(1, 1, 16, 24);
		setCell(1, 1, 24, 24);
		setCell(1, 1, 20, 26);
		setCell(1, 1, 10, 28);
		setCell(1, 1, 25, 28);
		setCell(2, 1, 1, 4);
		setCell(2, 1, 29, 5);
		setCell(2, 1, 8, 9);
		setCell(2, 1, 22, 11);
		setCell(2, 1, 7, 12);
		setCell(2, 1, 8, 14);
		setCell(2, 1, 17, 14);
		setCell(2, 1, 27, 14);
		setCell(2, 1, 26, 15);
		setCell(2, 1, 4, 16);
		setCell(2, 1, 25, 17);
		setCell(2, 1, 27, 17);
		setCell(2, 1, 18, 18);
		setCell(2, 1, 14, 20);
		setCell(2, 1, 8, 23);
		setCell(2, 1, 15, 25);
		setCell(3, 1, 16, 1);
		setCell(3, 1, 1, 2);
		setCell(3, 1, 17, 2);
		setCell(3, 1, 24, 3);
		setCell(3, 1, 7, 4);
		setCell(3, 1, 16, 5);
		setCell(3, 1, 21, 6);
		setCell(3, 1, 8, 7);
		setCell(3, 1, 5, 8);
		setCell(3, 1, 13, 9);
		setCell(3, 1, 11, 12);
		// (10, 15) is overwritten with 8 later on.
		setCell(3, 1, 10, 15);
		setCell(3, 1, 19, 16);
		setCell(3, 1, 8, 17);
		setCell(3, 1, 3, 19);
		setCell(3, 1, 22, 20);
		setCell(3, 1, 6, 21);
		setCell(3, 1, 1, 22);
		setCell(3, 1, 11, 22);
		setCell(3, 1, 21, 22);
		setCell(3, 1, 29, 22);
		setCell(3, 1, 26, 24);
		setCell(3, 1, 27, 25);
		setCell(3, 1, 4, 27);
		setCell(3, 1, 16, 27);
		setCell(3, 1, 19, 28);
		setCell(3, 1, 22, 28);
		setCell(4, 1, 13, 0);
		setCell(4, 1, 21, 1);
		setCell(4, 1, 9, 3);
		setCell(4, 1, 28, 3);
		setCell(4, 1, 15, 6);
		setCell(4, 1, 27, 6);
		setCell(4, 1, 27, 8);
		setCell(4, 1, 25, 10);
		setCell(4, 1, 4, 11);
		setCell(4, 1, 1, 14);
		setCell(4, 1, 28, 14);
		setCell(4, 1, 13, 15);
		setCell(4, 1, 18, 15);
		setCell(4, 1, 12, 19);
		setCell(4, 1, 20, 19);
		setCell(4, 1, 10, 21);
		setCell(4, 1, 27, 22);
		setCell(4, 1, 18, 23);
		setCell(4, 1, 8, 25);
		setCell(4, 1, 1, 28);
		setCell(4, 1, 7, 28);
		setCell(4, 1, 14, 29);
		setCell(4, 1, 26, 29);
		setCell(5, 1, 10, 1);
		setCell(5, 1, 22, 4);
		setCell(5, 1, 24, 9);
		setCell(5, 1, 27, 16);
		setCell(5, 1, 26, 19);
		setCell(5, 1, 13, 21);
		setCell(5, 1, 7, 22);
		setCell(5, 1, 16, 22);
		setCell(5, 1, 13, 27);
		setCell(6, 1, 29, 1);
		setCell(6, 1, 15, 3);
		setCell(6, 1, 11, 4);
		setCell(6, 1, 27, 4);
		setCell(6, 1, 14, 7);
		setCell(6, 1, 9, 8);
		setCell(6, 1, 16, 8);
		setCell(6, 1, 5, 10);
		setCell(6, 1, 20, 10);
		setCell(6, 1, 2, 12);
		setCell(6, 1, 18, 12);
		setCell(6, 1, 28, 12);
		setCell(6, 1, 25, 13);
		setCell(6, 1, 6, 14);
		setCell(6, 1, 9, 19);
		setCell(6, 1, 16, 20);
		setCell(6, 1, 25, 21);
		setCell(6, 1, 5, 24);
		setCell(6, 1, 12, 25);
		setCell(6, 1, 19, 25);
		setCell(6, 1, 24, 28);
		setCell(6, 1, 29, 29);
		setCell(7, 1, 13, 5);
		setCell(7, 1, 4, 6);
		setCell(7, 1, 2, 8);
		setCell(7, 1, 14, 13);
		setCell(7, 1, 22, 16);
		setCell(7, 1, 2, 17);
		setCell(7, 1, 28, 17);
		setCell(8, 1, 8, 0);
		setCell(8, 1, 28, 0);
		setCell(8, 1, 0, 1);
		setCell(8, 1, 15, 1);
		setCell(8, 1, 23, 2);
		setCell(8, 1, 4, 3);
		setCell(8, 1, 17, 3);
		setCell(8, 1, 29, 4);
		setCell(8, 1, 11, 6);
		setCell(8, 1, 4, 7);
		setCell(8, 1, 20, 7);
		setCell(8, 1, 24, 7);
		setCell(8, 1, 7, 8);
		setCell(8, 1, 12, 9);
		setCell(8, 1, 29, 9);
		setCell(8, 1, 19, 11);
		setCell(8, 1, 5, 12);
		setCell(8, 1, 12, 12);
		setCell(8, 1, 23, 12);
		setCell(8, 1, 29, 12);
		setCell(8, 1, 10, 15);
		setCell(8, 1, 15, 17);
		setCell(8, 1, 28, 18);
		setCell(8, 1, 18, 19);
		setCell(8, 1, 8, 20);
		setCell(8, 1, 23, 20);
		setCell(8, 1, 27, 20);
		setCell(8, 1, 12, 22);
		setCell(8, 1, 25, 23);
		setCell(8, 1, 17, 25);
		setCell(8, 1, 1, 27);
		setCell(8, 1, 23, 27);
		setCell(8, 1, 28, 28);
		setCell(8, 1, 13, 29);
		setCell(9, 1, 2, 0);
		setCell(9, 1, 12, 0);
		setCell(9, 1, 24, 1);
		setCell(9, 1, 18, 4);
		setCell(9, 1, 8, 5);
		setCell(9, 1, 12, 7);
		setCell(9, 1, 28, 7);
		setCell(9, 1, 1, 9);
		setCell(9, 1, 17, 9);
		setCell(9, 1, 21, 13);
		setCell(9, 1, 9, 14);
		setCell(9, 1, 26, 14);
		setCell(9, 1, 1, 16);
		setCell(9, 1, 7, 18);
		setCell(9, 1, 28, 22);
		setCell(9, 1, 11, 23);
		setCell(9, 1, 22, 25);
		setCell(9, 1, 5, 26);
		setCell(9, 1, 12, 26);
		setCell(10, 1, 18, 0);
		setCell(10, 1, 9, 1);
		setCell(10, 1, 13, 2);
		setCell(10, 1, 19, 3);
		setCell(10, 1, 2, 4);
		setCell(10, 1, 22, 5);
		setCell(10, 1, 5, 6);
		setCell(10, 1, 16, 7);
		setCell(10, 1, 22, 8);
		setCell(10, 1, 11, 10);
		setCell(10, 1, 24, 11);
		setCell(10, 1, 8, 12);
		setCell(10, 1, 3, 13);
		setCell(10, 1, 16, 15);
		setCell(10, 1, 26, 16);
		setCell(10, 1, 12, 18);
		setCell(10, 1, 22, 18);
		setCell(10, 1, 24, 20);
		setCell(10, 1, 4, 21);
		setCell(10, 1, 19, 21);
		setCell(10, 1, 1, 24);
		setCell(10, 1, 26, 26);
		setCell(10, 1, 18, 28);
		setCell(11, 1, 20, 1);
		setCell(11, 1, 5, 2);
		setCell(11, 1, 28, 2);
		setCell(11, 1, 13, 4);
		setCell(11, 1, 24, 5);
		setCell(11, 1, 7, 6);
		setCell(11, 1, 16, 6);
		setCell(11, 1, 3, 8);
		setCell(11, 1, 9, 11);
		setCell(11, 1, 28, 11);
		setCell(11, 1, 1, 12);
		setCell(11, 1, 15, 13);
		setCell(11, 1, 22, 14);
		setCell(11, 1, 7, 16);
		setCell(11, 1, 18, 17);
		setCell(11, 1, 11, 19);
		setCell(11, 1, 28, 19);
		setCell(11, 1, 3, 20);
		setCell(11, 1, 17, 21);
		setCell(11, 1, 9, 22);
		setCell(11, 1, 23, 23);
		setCell(11, 1, 8, 24);
		setCell(11, 1, 3, 26);
		setCell(11, 1, 15, 27);
		setCell(11, 1, 23, 29);
		// From here on, every call writes layer 0, which layer-1 lookups never see. The two layers
		// are independent per cell: (1, 4), for example, holds 2 in layer 1 and 12 in layer 0.
		setCell(12, 0, 6, 0);
		setCell(12, 0, 8, 1);
		setCell(12, 0, 19, 2);
		setCell(12, 0, 5, 2);
		setCell(12, 0, 11, 3);
		setCell(12, 0, 1, 4);
		setCell(12, 0, 8, 4);
		setCell(12, 0, 4, 5);
		setCell(12, 0, 6, 6);
		setCell(12, 0, 16, 6);
		setCell(12, 0, 7, 7);
		setCell(12, 0, 18, 7);
		setCell(12, 0, 25, 8);
		setCell(12, 0, 27, 1);
		setCell(12, 0, 21, 9);
		setCell(12, 0, 1, 11);
		setCell(12, 0, 16, 11);
		setCell(12, 0, 25, 11);
		setCell(12, 0, 1, 13);
		setCell(12, 0, 28, 10);
		setCell(12, 0, 19, 13);
		setCell(12, 0, 1, 15);
		setCell(12, 0, 9, 14);
		setCell(12, 0, 15, 14);
		setCell(12, 0, 25, 16);
		setCell(12, 0, 5, 16);
		setCell(12, 0, 29, 16);
		setCell(12, 0, 3, 17);
		setCell(12, 0, 11, 17);
		setCell(12, 0, 23, 17);
		setCell(12, 0, 1, 19);
		setCell(12, 0, 13, 19);
		setCell(12, 0, 16, 19);
		setCell(12, 0, 29, 20);
		setCell(12, 0, 2, 21);
		setCell(12, 0, 17, 21);
		setCell(12, 0, 26, 21);
		setCell(12, 0, 0, 24);
		setCell(12, 0, 13, 24);
		setCell(12, 0, 23, 24);
		setCell(12, 0, 5, 25);
		setCell(12, 0, 26, 25);
		setCell(12, 0, 10, 25);
		setCell(12, 0, 16, 26);
		setCell(12, 0, 24, 26);
		setCell(12, 0, 8, 29);
		setCell(12, 0, 28, 29);
		setCell(13, 0, 17, 0);
		setCell(13, 0, 18, 2);
		setCell(13, 0, 7, 3);
		setCell(13, 0, 23, 3);
		setCell(13, 0, 26, 5);
		setCell(13, 0, 9, 5);
		setCell(13, 0, 29, 5);
		setCell(13, 0, 1, 6);
		setCell(13, 0, 3, 7);
		setCell(13, 0, 27, 7);
		setCell(13, 0, 21, 8);
		setCell(13, 0, 26, 8);
		setCell(13, 0, 8, 9);
		setCell(13, 0, 16, 9);
		setCell(13, 0, 11, 11);
		setCell(13, 0, 6, 12);
		setCell(13, 0, 9, 12);
		setCell(13, 0, 2, 13);
		setCell(13, 0, 16, 14);
		setCell(13, 0, 8, 15);
		setCell(13, 0, 28, 16);
		setCell(13, 0, 20, 16);
		setCell(13, 0, 17, 18);
		setCell(13, 0, 2, 20);
		setCell(13, 0, 13, 20);
		setCell(13, 0, 26, 20);
		setCell(13, 0, 0, 23);
		setCell(13, 0, 25, 24);
		setCell(13, 0, 12, 27);
		setCell(13, 0, 17, 26);
		setCell(13, 0, 9, 28);
		setCell(13, 0, 20, 28);
		setCell(13, 0, 6, 29);
		// Code 14 is never written in either layer, so lookups can return only the codes set here
		// or 0.
		setCell(15, 0, 7, 0);
		setCell(15, 0, 25, 0);
		setCell(15, 0, 5, 1);
		setCell(15, 0, 0, 2);
		setCell(15, 0, 11, 2);
		setCell(15, 0, 24, 2);
		setCell(15, 0, 20, 3);
		setCell(15, 0, 4, 4);
		setCell(15, 0, 7, 5);
		setCell(15, 0, 0, 5);
		setCell(15, 0, 14, 5);
		setCell(15, 0, 13, 7);
		setCell(15, 0, 28, 6);
		setCell(15, 0, 29, 8);
		setCell(15, 0, 4, 9);
		setCell(15, 0, 26, 9);
		setCell(15, 0, 15, 10);
		setCell(15, 0, 23, 10);
		setCell(15, 0, 29, 10);
		setCell(15, 0, 0, 12);
		setCell(15, 0, 27, 13);
		setCell(15, 0, 13, 13);
		setCell(15, 0, 21, 12);
		setCell(15, 0, 3, 14);
		setCell(15, 0, 6, 15);
		setCell(15, 0, 8, 13);
		setCell(15, 0, 25, 14);
		setCell(15, 0, 17, 15);
		setCell(15, 0, 14, 16);
		setCell(15, 0, 3, 18);
		setCell(15, 0, 10, 18);
		setCell(15, 0, 16, 18);
		setCell(15, 0, 11, 19);
		setCell(15, 0, 1, 20);
		setCell(15, 0, 12, 20);
		setCell(15, 0, 25, 20);
		setCell(15, 0, 27, 22);
		setCell(15, 0, 19, 23);
		setCell(15, 0, 24, 23);
		setCell(15, 0, 9, 23);
		setCell(15, 0, 27, 26);
		setCell(15, 0, 29, 24);
		setCell(15, 0, 0, 26);
		setCell(15, 0, 9, 27);
		setCell(15, 0, 14, 27);
		setCell(15, 0, 29, 28);
		setCell(15, 0, 3, 29);
		setCell(15, 0, 19, 29);
		setCell(15, 0, 23, 29);
	}
	
	/**
	 * No wrapping happens here: x and y must be 0 to 29 and dim 0 or 1, or the array access
	 * throws.
	 */
	private void setCell(int type, int dim, int x, int y)
	{
		table[x][y][dim] = type;
	}
	
	// Looks up the cell at (x + xx, y + yy), wrapping around the grid edges.
	public int lookupWrapped(int dim, int x, int y, float xx, float yy)
	{
		// The float offsets are cast to int before adding, which truncates toward zero, so xx =
		// 2.9 moves two cells and xx = -0.9 moves none. Java's % keeps the sign of the left
		// operand, so the result lies between -29 and 29.
		int x2 = ((int) xx + x) % size;
		int y2 = ((int) yy + y) % size;

		// One addition of size brings a negative remainder into range. For example, x = 0 and xx =
		// -1 give -1 % 30 = -1, which becomes 29; x = 29 and xx = 1 give 30 % 30 = 0 with no
		// correction.
		if(x2 < 0)
		{
			x2 += size;

		}

		// The same correction applies on the second axis, e.g. y = 5 and yy = -40 give -35 % 30 =
		// -5, which becomes 25.
		if(y2< 0)
		{
			y2+= size;
		}

		// dim is neither wrapped nor checked, so only 0 and 1 are valid; the result is the stored
		// code, or 0 for a cell never set.
		return table[x2][y2][dim];
	}

	/**
	 * The Scene methods below keep no state: the getters return null and the mutators discard
	 * their argument. Any caller that expects a root node, hit test, mesh or material from this
	 * object gets null.
	 */
	@Deprecated
	@Override
	public HitTest getView()
	{
		return null;
	}

	/**
	 * Draws nothing, so placing this object in a render loop has no visual effect.
	 */
	@Override
	public void render(AndroidGL20 gl, Camera camera, Light light)
	{}

	@Deprecated
	@Override
	public void setHitTest(HitTest view)
	{}

	@Deprecated
	@Override
	public void addEffect(Effect effect)
	{}

	@Deprecated
	@Override
	public void addNode(Transform model3d)
	{}

	@Deprecated
	@Override
	public Transform getRootNode()
	{
		return null;
	}

	/**
	 * reset leaves the table untouched, so the codes written in the constructor survive it.
	 */
	@Deprecated
	@Override
	public void reset()
	{}

	@Deprecated
	@Override
	public Mesh getState()
	{
		return null;
	}

	@Deprecated
	@Override
	public RenderState getMaterial()
	{
		return null;
	}
}
