/*
 * Keeps a set of highlighted board tiles and draws each one as a pulsing two-layer marker.
 * markTile, unmarkTile and unmarkAll edit three parallel lists under the object lock and raise the
 * dirty flag. The lists hold the ids, the tile transforms and the pulse interpolators. render
 * takes no lock: only when dirty does it copy the transforms and interpolators into separate
 * render lists, and it always draws from those copies. For each tile it pulses the scale, derives
 * a light intensity from it, and draws the selection texture and then the border.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.scene2.ResourceLands2d;
import tordania.layout.BoardLayout;
import tordania.core.GameContext;
import tordania.core.Trace;
import tordania.geometry.Axis;
import tordania.render.BaseRenderable;
import tordania.effects.ValueInterpolator;
import tordania.graphics.mesh.Plane;
import tordania.light.DirectionalLight;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.shader2.ShaderType;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

import java.util.ArrayList;
import java.util.List;

public final class LandMarkers extends BaseRenderable {
	private DirectionalLight renderer;
	// marked tiles data
	private List tiles;
	private List renderTiles;
	private List markedIds;
	private List tileScales;
	private List renderScales;
	// control
	private boolean dirty = false;
	// runtime variables
	private boolean reverse = false;
	private float step = 0.0015f;
	private float min = -0.05f;
	private float max = 1.0f;
	private float scale = 1.0f;
	// texture ids
	private int markWorldTexture = GameContext.getTextureManager().registerMaterialName("markworld");
	private int markBorderTexture = GameContext.getTextureManager().registerMaterialName("markborder");

	// render a bottom selection plane
	public LandMarkers() {
		super(new Plane(1.6500001f, 1.6500001f, 1, 1, false, true));
		mesh.depthTest = false;
		transform = new PointRotationY();
		renderer = new DirectionalLight();
		state.setShaderName("landspick");
		// data sets and buffers
		markedIds = new ArrayList();
		renderTiles = new ArrayList();
		tiles = new ArrayList();
		tileScales = new ArrayList();
		renderScales = new ArrayList();
	}

	public final synchronized void markTile(int id) {
		// Index i of markedIds, tiles and tileScales always describes the same tile, so every edit
		// must touch all three lists together.
		markedIds.add(id);
		Trace.debug(getClass(), "mark " + id);
		PointRotationY tile = new PointRotationY();
		if (BoardLayout.hasKey(id)) {
			// user board
			tile.copyFrom(BoardLayout.spotById(id));
		} else {
			// main map, assuming 15x15 topology
			int coordX = id % 15;
			int coordZ = id / 15;
			// Ids outside BoardLayout are placed on a 15-wide grid laid out as a diamond. For
			// example, id 37 gives column 7 and row 2, so x = (2+7-14) × tileSize.x = -5 ×
			// tileSize.x and z = (2-7) × tileSize.y + 0.15.
			tile.setPosition((coordZ + coordX - 14)
					* ResourceLands2d.tileSize.x, 0, (coordZ - coordX)
					* ResourceLands2d.tileSize.y + 0.15f);
		}
		tiles.add(tile);
		ValueInterpolator pulse = new ValueInterpolator(0.95f, 1.05f, 0.00025f);
		pulse.enableLoop();
		tileScales.add(pulse);
		// request update
		dirty = true;
	}

	public final synchronized void unmarkTile(int id) {
		Trace.debug(getClass(), "unmark " + id + " -> " + markedIds.indexOf(id));
		// Both index-based removals run before markedIds loses the id, since both look the id up
		// there. Integer.valueOf makes the last call remove the id by value rather than by
		// position.
		tiles.remove(markedIds.indexOf(id));
		tileScales.remove(markedIds.indexOf(id));
		markedIds.remove(Integer.valueOf(id));
		// request update
		dirty = true;
	}

	public final synchronized void unmarkAll() {
		Trace.debug(getClass(), "unmarkAll ");
		// blank sets and buffers
		markedIds.clear();
		tiles.clear();
		tileScales.clear();
		// request update
		dirty = true;
	}

	// only renders the selectable board
	@Override
	public final void render(AndroidGL20 gl, Camera cam, Light light) {
		// have the user marks been updated?
		if (dirty) {
			// update collections
			renderTiles.clear();
			renderTiles.addAll(tiles);
			renderScales.clear();
			renderScales.addAll(tileScales);
			dirty = false;
		}
		// have marked tiles?
		if (!renderTiles.isEmpty()) {
			// interpolate and render tiles
			for (int i = 0; i < renderTiles.size(); i++) {
				// scale up or down
				((ValueInterpolator) renderScales.get(i))
						.apply((Transform) renderTiles.get(i));
				// light fades as the tile grows
				scale = Math.min(1 - (((PointRotationY) renderTiles.get(i))
						.getScale(Axis.X) - 0.95f) * 10.0f, 0.8f);// max brightness
				// The pulse keeps the X scale between 0.95 and 1.05, so the intensity is 1 capped
				// to 0.8 at 0.95, 0.5 at 1.0 and 0 at 1.05. This check catches values just past
				// the top of the range.
				if (scale < 0) {
					renderer.intensity = 0;
				} else {
					renderer.intensity = scale;
				}
				// Set again for every tile because the border pass below leaves the unlit shader
				// in the shared state.
				state.setShaderName("landspick");
				// draw selection
				state.setTexture(markWorldTexture);
				mesh.drawModel(gl, state, (Transform) renderTiles.get(i), cam,
						renderer);
				// draw border
				state.shader = ShaderType.PerPixelTexturedShaderNoLight
						.getId();
				state.setTexture(markBorderTexture); // tile border
				mesh.drawModel(gl, state, (Transform) renderTiles.get(i), cam,
						renderer);
			}
		}
	}
}
