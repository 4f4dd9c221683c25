package tordania.picking;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.opengl.GLU;
import android.opengl.Matrix;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.geometry.Vector3;
import tordania.layout.BoardLayout;
import tordania.scene.Camera;

/** A screen point is mapped through the camera back to the board slot drawn under it. */
@RunWith(RobolectricTestRunner.class)
public class PickingTest {
	private final float[] mv = new float[16];
	private final float[] proj = new float[16];

	@Before
	public void setUp() {
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		// The viewport is set before use, since screenOf reads it back through
		// Camera.getViewport().
		GlState.setViewport(480, 800);
		// The result is dropped: the constructor fills the static table that spotAt reads.
		new BoardLayout(3f);	// the castle board: 7x7 squares of width 3
		// The eye is at (0, 30, 25), looking at the origin with y up.
		Matrix.setLookAtM(mv, 0, 0f, 30f, 25f, 0f, 0f, 0f, 0f, 1f, 0f);
		Matrix.perspectiveM(proj, 0, 45f, 480f / 800f, 1f, 200f);
	}

	/** Where the board point (x, 0, z) is drawn, in touch coordinates (y from the top). */
	private float[] screenOf(float x, float z) {
		float[] win = new float[3];
		GLU.gluProject(x, 0f, z, mv, 0, proj, 0, Camera.getViewport(), 0, win, 0);
		// GL window y grows from the bottom, so it is flipped by the viewport height to give touch
		// y.
		return new float[] { win[0], Camera.getViewport()[3] - win[1] };
	}

	@Test
	public void screenPointPicksTheSlotUnderIt() {
		for (int slot : new int[] { 0, 30, 44, 17, 24 }) {
			float[] spot = BoardLayout.spotAt(slot).getRawValues();
			// The touch lands 0.4 off the centre, inside a square of width 3 (half width 1.5), so
			// picking works off-centre too.
			float[] touch = screenOf(spot[0] + 0.4f, spot[2] - 0.4f);
			int expected = slot == 17 ? -1 : slot;	// 17 is one of the squares that can't be picked
			assertEquals(expected, RenderResources.pickSquare(7, 3f, touch[0], touch[1], mv, proj));
		}
		// (30, 30) lies beyond the board's half width of 7 × 3 / 2 = 10.5.
		float[] off = screenOf(30f, 30f);
		assertEquals(-1, RenderResources.pickSquare(7, 3f, off[0], off[1], mv, proj));
	}

	@Test
	public void groundCellsAndSlotNumbers() {
		float[] touch = screenOf(7.2f, -4.1f);
		Vector3 cell = RenderResources.groundCell(3f, touch[0], touch[1], mv, proj);
		assertEquals(6f, cell.x, 0.001f);	// nearest square centre: (6, -3)
		assertEquals(-3f, cell.z, 0.001f);
		// On a 9-wide grid, the origin is the middle cell: row 4, column 4, so 4 × 9 + 4 = 40.
		assertEquals(40, GridCoords.cellIndex(new Vector3(0f, 0f, 0f), 3f));
		// A cell one row and two columns from the middle survives the round trip from centre back
		// to index.
		assertEquals(40 + 9 + 2, GridCoords.cellIndex(GridCoords.squareCenter(40 + 9 + 2, 9, 3f), 3f));
		// the diagonal order numbers every square of a board once
		for (int size : new int[] { 7, 9, 15 }) {
			Set<Integer> seen = new HashSet<>();
			for (int i = 0; i < size * size; i++) seen.add(GridCoords.ringOffsetSum(i, size));
			assertEquals(size * size, seen.size());
		}
	}
}
