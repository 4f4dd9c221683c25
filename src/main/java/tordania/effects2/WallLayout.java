/*
 * Builds a fixed square wall ring as one static drawable. The constructor registers a single wall
 * texture material and loads each piece model once through ModelLoader. For every placement it
 * attaches a node with a position and a Y angle to that piece, then adds the piece to one
 * ModelGroup. After the last placement the group is built and its mesh state is uploaded with the
 * group's material. That mesh state and material become this renderable's own mesh and state, so
 * all the work happens at construction.
 */
package tordania.effects2;

import tordania.core.GameContext;
import tordania.model.ModelLoader;
import tordania.render.BaseRenderable;
import tordania.render.ModelGroup;
import tordania.texture.EtcTexture;
import tordania.transform.PointRotationY;

public final class WallLayout extends BaseRenderable {

	/**
	 * Each placement has y 0 and puts its piece on a square whose sides lie at x or z equal to
	 * ±18.3. Pieces on the x = ±18.3 sides mostly carry angle ±90, and pieces on the z = ±18.3
	 * sides carry 0 or 180, so each piece turns to run along its side.
	 */
	public WallLayout() {
		/*** walls ***/
		ModelGroup walls = new ModelGroup(GameContext.getTextureManager().registerMaterial(new EtcTexture("wall", false, 10)));
		new ModelLoader();
		// Gate pieces take the midpoints of the x = -18.3 side and the z = 18.3 side. The same
		// loaded object gets a new node before each addEntry, so the group receives it once per
		// placement.
		BaseRenderable wallgate = ModelLoader.loadDrawable("wallgates");
		wallgate.addNode(new PointRotationY(-18.3f,0.0f,0.0f,90.0f));
		walls.addEntry(wallgate);
		wallgate.addNode(new PointRotationY(0.0f,0.0f,18.3f,0.0f));
		walls.addEntry(wallgate);
		// The centre piece fills the two remaining midpoints, z = -18.3 and x = 18.3, so each of
		// the four sides has one middle piece.
		BaseRenderable wallcenter = ModelLoader.loadDrawable("wallcenter");
		wallcenter.addNode(new PointRotationY(0.0f,0.0f,-18.3f,0.0f));
		walls.addEntry(wallcenter);
		wallcenter.addNode(new PointRotationY(18.3f,0.0f,0.0f,90.0f));
		walls.addEntry(wallcenter);
		// Big towers flank each midpoint 2.1 units to either side, two per side and eight in all.
		BaseRenderable walltowerbig = ModelLoader.loadDrawable("walltowerbig");
		walltowerbig.addNode(new PointRotationY(-18.3f,0.0f,2.1f,90.0f));
		walls.addEntry(walltowerbig);
		walltowerbig.addNode(new PointRotationY(-18.3f,0.0f,-2.1f,90.0f));
		walls.addEntry(walltowerbig);
		walltowerbig.addNode(new PointRotationY(2.1f,0.0f,18.3f,0.0f));
		walls.addEntry(walltowerbig);
		walltowerbig.addNode(new PointRotationY(-2.1f,0.0f,18.3f,0.0f));
		walls.addEntry(walltowerbig);
		walltowerbig.addNode(new PointRotationY(2.1f,0.0f,-18.3f,0.0f));
		walls.addEntry(walltowerbig);
		walltowerbig.addNode(new PointRotationY(-2.1f,0.0f,-18.3f,0.0f));
		walls.addEntry(walltowerbig);
		walltowerbig.addNode(new PointRotationY(18.3f,0.0f,2.1f,90.0f));
		walls.addEntry(walltowerbig);
		walltowerbig.addNode(new PointRotationY(18.3f,0.0f,-2.1f,90.0f));
		walls.addEntry(walltowerbig);
		// Angle pieces sit 3.8 from each midpoint, just past the big towers. The angle flips sign
		// or turns by 180 between the two sides of a midpoint: z = 3.8 uses -90 and z = -3.8 uses
		// 90, so each pair mirrors.
		BaseRenderable wallangle = ModelLoader.loadDrawable("wallangle");
		wallangle.addNode(new PointRotationY(-18.3f,0.0f,3.8f,-90.0f));
		walls.addEntry(wallangle);
		wallangle.addNode(new PointRotationY(-18.3f,0.0f,-3.8f,90.0f));
		walls.addEntry(wallangle);
		wallangle.addNode(new PointRotationY(18.3f,0.0f,3.8f,-90.0f));
		walls.addEntry(wallangle);
		wallangle.addNode(new PointRotationY(18.3f,0.0f,-3.8f,90.0f));
		walls.addEntry(wallangle);
		wallangle.addNode(new PointRotationY(3.8f,0.0f,-18.3f,0.0f));
		walls.addEntry(wallangle);
		wallangle.addNode(new PointRotationY(-3.8f,0.0f,-18.3f,180.0f));
		walls.addEntry(wallangle);
		wallangle.addNode(new PointRotationY(3.8f,0.0f,18.3f,0.0f));
		walls.addEntry(wallangle);
		wallangle.addNode(new PointRotationY(-3.8f,0.0f,18.3f,180.0f));
		walls.addEntry(wallangle);
		// Small towers step outward from the midpoints at offsets 5.5 and 8.7 on every side, and
		// the wall segments at 7.2 and 10.4 fall between them.
		BaseRenderable walltowersmall = ModelLoader.loadDrawable("walltowersmall");
		walltowersmall.addNode(new PointRotationY(-18.3f,0.0f,5.5f,90.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(-18.3f,0.0f,-5.5f,90.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(18.3f,0.0f,5.5f,90.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(18.3f,0.0f,-5.5f,90.0f));
		walls.addEntry(walltowersmall);
		
		walltowersmall.addNode(new PointRotationY(5.5f,0.0f,-18.3f,0.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(-5.5f,0.0f,-18.3f,0.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(5.5f,0.0f,18.3f,0.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(-5.5f,0.0f,18.3f,0.0f));
		walls.addEntry(walltowersmall);
		
		walltowersmall.addNode(new PointRotationY(-18.3f,0.0f,8.7f,90.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(-18.3f,0.0f,-8.7f,90.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(18.3f,0.0f,8.7f,90.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(18.3f,0.0f,-8.7f,90.0f));
		walls.addEntry(walltowersmall);
		
		walltowersmall.addNode(new PointRotationY(8.7f,0.0f,-18.3f,0.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(-8.7f,0.0f,-18.3f,0.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(8.7f,0.0f,18.3f,0.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(-8.7f,0.0f,18.3f,0.0f));
		walls.addEntry(walltowersmall);

		// At 11.9 along each side the small towers turn, by ±23 on the z = ±18.3 sides and by ±67
		// on the x = ±18.3 sides. 23 + 67 = 90, the quarter turn between a z side and an x side.
		walltowersmall.addNode(new PointRotationY(-11.9f,0.0f,-18.3f,23.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(-11.9f,0.0f,18.3f,-23.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(11.9f,0.0f,-18.3f,-23.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(11.9f,0.0f,18.3f,23.0f));
		walls.addEntry(walltowersmall);
		
		walltowersmall.addNode(new PointRotationY(-18.3f,0.0f,-11.9f,67.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(-18.3f,0.0f,11.9f,-67.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(18.3f,0.0f,-11.9f,-67.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(18.3f,0.0f,11.9f,67.0f));
		walls.addEntry(walltowersmall);
		
		// These towers lie on the bevel across each corner, near |x| + |z| ≈ 30.3 (14.25 + 16.1 =
		// 30.35), and the two points of a pair swap x and z. The angle is 45 where x and z share a
		// sign and -45 where they differ.
		walltowersmall.addNode(new PointRotationY(-14.25f,0.0f,-16.099998f,45.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(-16.099998f,0.0f,-14.25f,45.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(14.25f,0.0f,-16.099998f,-45.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(16.099998f,0.0f,-14.25f,-45.0f));
		walls.addEntry(walltowersmall);
		
		walltowersmall.addNode(new PointRotationY(-14.25f,0.0f,16.099998f,-45.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(-16.099998f,0.0f,14.25f,-45.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(14.25f,0.0f,16.099998f,45.0f));
		walls.addEntry(walltowersmall);
		walltowersmall.addNode(new PointRotationY(16.099998f,0.0f,14.25f,45.0f));
		walls.addEntry(walltowersmall);
		BaseRenderable wall = ModelLoader.loadDrawable("wallsmall");
		wall.addNode(new PointRotationY(-18.3f,0.0f,7.2f,90.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(-18.3f,0.0f,-7.2f,90.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(18.3f,0.0f,7.2f,90.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(18.3f,0.0f,-7.2f,90.0f));
		walls.addEntry(wall);
		
		wall.addNode(new PointRotationY(7.2f,0.0f,-18.3f,0.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(-7.2f,0.0f,-18.3f,0.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(7.2f,0.0f,18.3f,0.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(-7.2f,0.0f,18.3f,0.0f));
		walls.addEntry(wall);
		
		wall.addNode(new PointRotationY(-18.3f,0.0f,10.4f,90.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(-18.3f,0.0f,-10.4f,90.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(18.3f,0.0f,10.4f,90.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(18.3f,0.0f,-10.4f,90.0f));
		walls.addEntry(wall);
		
		wall.addNode(new PointRotationY(10.4f,0.0f,-18.3f,0.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(-10.4f,0.0f,-18.3f,0.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(10.4f,0.0f,18.3f,0.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(-10.4f,0.0f,18.3f,0.0f));
		walls.addEntry(wall);
		
		// The corner wall segments also sit near |x| + |z| ≈ 30.3 (13.0 + 17.2 = 30.2, 15.13 +
		// 15.13 = 30.26), with the middle one on the diagonal. As with the towers, the angle is 45
		// where x and z share a sign and -45 otherwise.
		wall.addNode(new PointRotationY(-13.0f,0.0f,-17.199999f,45.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(-17.199999f,0.0f,-13.0f,45.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(-15.129999f,0.0f,-15.129999f,45.0f));
		walls.addEntry(wall);
		
		wall.addNode(new PointRotationY(13.0f,0.0f,-17.199999f,-45.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(17.199999f,0.0f,-13.0f,-45.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(15.129999f,0.0f,-15.129999f,-45.0f));
		walls.addEntry(wall);
		
		wall.addNode(new PointRotationY(-13.0f,0.0f,17.199999f,-45.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(-17.199999f,0.0f,13.0f,-45.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(-15.129999f,0.0f,15.129999f,-45.0f));
		walls.addEntry(wall);
		
		wall.addNode(new PointRotationY(13.0f,0.0f,17.199999f,45.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(17.199999f,0.0f,13.0f,45.0f));
		walls.addEntry(wall);
		wall.addNode(new PointRotationY(15.129999f,0.0f,15.129999f,45.0f));
		walls.addEntry(wall);
		
		// This runs after the final addEntry, so building and the upload below cover every
		// placement added above.
		walls.build();
		walls.getState().upload(walls.getMaterial());
		// The mesh is already uploaded, and upload records the generation, so the first draw skips
		// another upload.
		mesh = walls.getState();
		// The group's material replaces this renderable's state, pairing it with the mesh state
		// that was uploaded for that same material.
		state = walls.getMaterial();
	} 
}
