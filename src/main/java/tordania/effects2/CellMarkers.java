package tordania.effects2;

import android.opengl.GLES20;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Trace;
import tordania.geometry.Axis;
import tordania.geometry.Point;
import tordania.render.BaseRenderable;
import tordania.effects.ValueInterpolator;
import tordania.graphics.mesh.Plane;
import tordania.light.DirectionalLight;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.scene2.Scene;
import tordania.shader2.ShaderType;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

import java.util.ArrayList;
import java.util.List;

/** A straightforward implementation of a cyclic color effect for marking
 * tiles or placing around */
public final class CellMarkers extends BaseRenderable {
	/**
	 * Light used only to vary brightness per cell; the light passed to render is ignored.
	 */
	private DirectionalLight renderer;
	// marked tiles data
	private List cells;
	/**
	 * Parallel to cells and scales: the same index refers to the same cell in all three.
	 */
	private List positions;
	private List renderPositions;
	private List scales;
	private List renderScales;
	// control
	private int offsetX = 0;
	private int offsetY = 0;
	private boolean dirty = false;
	// runtime variables
	private float scale = 1.0f;

	// render a bottom selection plane
	public CellMarkers() {
		super(new Plane(1.1f, 1.1f, 1, 1, false, true));
		state.loadTextureByName("markworld");
		transform = new PointRotationY();
		renderer = new DirectionalLight();
		state.setShaderName("landspick");
		// data sets and buffers
		cells = new ArrayList();
		renderPositions = new ArrayList();
		positions = new ArrayList();
		scales = new ArrayList();
		renderScales = new ArrayList();
	}

	/**
	 * The position uses the origin current at mark time; calling setOrigin later does not move
	 * existing marks.
	 */
	public final synchronized void markCell(int x, int z) {
		Trace.debug(getClass(), "mark " + x + " " + z);
		cells.add(new Point(x, z));
		positions.add(new PointRotationY(x - offsetX, 0, z - offsetY, 0));
		ValueInterpolator pulse = new ValueInterpolator(0.95f, 1.05f, 0.00025f);
		pulse.enableLoop();
		scales.add(pulse);
		// request update
		dirty = true;
	}

	/**
	 * Only the first cell matching x and z is removed; an unknown cell changes nothing and leaves
	 * the dirty flag alone.
	 */
	public final synchronized void unmarkCell(int x, int z) {
		Trace.debug(getClass(), "unmark " + x + " " + z);
		int index = -1;
		boolean match = false;
		for (int i = 0; i < cells.size(); i++) {
			match = ((Point) cells.get(i)).x == x && ((Point) cells.get(i)).y == z;
			if (match) {
				index = i;
				break;
			}
		}
		// remove
		if (index != -1) {
			positions.remove(index);
			cells.remove(index);
			scales.remove(index);
			// request update
			dirty = true;
		}
	}

	/**
	 * Not synchronized, and applies only to cells marked after the call.
	 */
	public final void setOrigin(int x, int z) {
		offsetX = x;
		offsetY = z;
	}

	public final synchronized void unmarkAll() {
		Trace.debug(getClass(), "unmarkAll ");
		// blank sets and buffers
		cells.clear();
		positions.clear();
		scales.clear();
		// request update
		dirty = true;
	}

	// only renders the selectable board
	@Override
	public final void render(AndroidGL20 gl, Camera cam, Light light) {
		// have the user marks been updated?
		if (dirty) {
			// update collections
			renderPositions.clear();
			renderPositions.addAll(positions);
			renderScales.clear();
			renderScales.addAll(scales);
			dirty = false;
		}
		// have marked tiles?
		if (!renderPositions.isEmpty()) {
			// Marks are drawn only when shaders are supported; otherwise only the shader id is
			// changed and nothing is drawn.
			if (Scene.getGlVersion() == 2) {
				// nice transparent effect
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
						GLES20.GL_ONE_MINUS_SRC_ALPHA);
				for (int i = 0; i < renderPositions.size(); i++) {
					// scale up or down
					((ValueInterpolator) renderScales.get(i))
							.apply((Transform) renderPositions.get(i));
					// light fades as the cell grows
					scale = Math.min(1 - (((PointRotationY) renderPositions.get(i))
							.getScale(Axis.X) - 0.95f) * 10.0f, 0.8f);// max brightness
					if (scale < 0) {
						renderer.intensity = 0;
					} else {
						renderer.intensity = scale;
					}
					mesh.drawModel(gl, state, (Transform) renderPositions.get(i),
							cam, renderer);
				}
				// restore
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			} else {
				state.shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
			}
		}
	}
}
