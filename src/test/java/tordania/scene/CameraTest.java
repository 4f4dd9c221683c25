/*
 * Checks the perspective camera on an 800x400 viewport. The view matrix moves the target in front
 * of the eye, the projection maps the near plane's edges to the clip edges, the frustum keeps or
 * culls spheres, and the static projection stack restores matrices in last-in, first-out order.
 */
package tordania.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.Matrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tordania.core.GameContext;
import tordania.core.GlState;
import tordania.shape.Sphere;

/** The perspective camera's view, projection, frustum culling and projection stack. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	private PerspectiveCamera camera;

	@Before
	public void setUp() {
		GameContext.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		// 800 by 400 gives an aspect of 2.
		GlState.setViewport(800, 400);
		camera = new PerspectiveCamera();
		// The eye sits 20 units up the z axis and looks back at the origin, so the view direction
		// is -z.
		camera.eye.set(0, 0, 20);
		camera.target.set(0, 0, 0);
		camera.updateViewMatrix();
		camera.updateFrustum();
	}

	@Test
	public void viewAndProjectionPlaceTheTargetAtTheScreenCentre() {
		float[] eyeSpace = new float[4];
		Matrix.multiplyMV(eyeSpace, 0, camera.getViewMatrix(), 0, new float[] { 0, 0, 0, 1 }, 0);
		// The origin ends up 20 units in front of the eye, along eye-space -z.
		assertArrayEquals(new float[] { 0, 0, -20, 1 }, eyeSpace, 1e-4f);
		float[] clip = new float[4];
		Matrix.multiplyMV(clip, 0, Camera.getProjectionMatrix(), 0, new float[] { 1, 0.5f, -1, 1 }, 0);
		// a point on the near plane's right/top edge (width = aspect 2, height 1) lands on the edge
		assertEquals(1f, clip[0] / clip[3], 1e-4f);
		assertEquals(1f, clip[1] / clip[3], 1e-4f);
		// An NDC z of -1 puts the point on the near plane, which lies at eye distance 1.
		assertEquals(-1f, clip[2] / clip[3], 1e-4f);
	}

	@Test
	public void frustumKeepsPointsInsideAndCullsPointsOutside() {
		assertTrue(new Sphere(new float[] { 0, 0, 0 }, 1).intersectsFrustum(camera.getFrustum()));
		// Inside at x = 15, outside at x = 30: at depth 20, with half-height 0.5 per unit of
		// depth, the half-width is 20 × 0.5 × 2 = 20.
		assertTrue(new Sphere(new float[] { 15, 0, 0 }, 1).intersectsFrustum(camera.getFrustum()));
		assertFalse(new Sphere(new float[] { 30, 0, 0 }, 1).intersectsFrustum(camera.getFrustum()));
		// z = 30 lies behind the eye at z = 20.
		assertFalse(new Sphere(new float[] { 0, 0, 30 }, 1).intersectsFrustum(camera.getFrustum()));
		// 420 units from the eye; the test expects this to be beyond the far plane.
		assertFalse(new Sphere(new float[] { 0, 0, -400 }, 1).intersectsFrustum(camera.getFrustum()));
	}

	@Test
	public void nestedProjectionsAreRestoredInOrder() {
		float[] first = Camera.getProjectionMatrix().clone();
		Camera.pushProjection();
		// The orthographic projection replaces the current matrix after the perspective one has
		// been saved.
		OrthoCamera.updateProjection();
		float[] second = Camera.getProjectionMatrix().clone();
		Camera.pushProjection();
		PerspectiveCamera.setFrustumWidth(3);
		// Each pop restores the matrix from the matching push, so the change made by
		// setFrustumWidth is discarded.
		Camera.popProjection();
		assertArrayEquals(second, Camera.getProjectionMatrix(), 0f);
		Camera.popProjection();
		assertArrayEquals(first, Camera.getProjectionMatrix(), 0f);
	}
}
