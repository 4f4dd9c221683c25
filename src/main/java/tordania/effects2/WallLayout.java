package tordania.effects2;

import tordania.core.GameContext;
import tordania.model.ModelLoader;
import tordania.render.BaseRenderable;
import tordania.render.ModelGroup;
import tordania.texture.EtcTexture;
import tordania.transform.PointRotationY;

/**
 * Static wall ring built once at construction: every piece is merged into one textured group, so
 * after this the object only carries the combined mesh and state.
 */
public final class WallLayout extends BaseRenderable {

	public WallLayout() {
		/*** walls ***/
		ModelGroup walls = new ModelGroup(GameContext.getTextureManager().load(new EtcTexture("wall", false, 10)));
		new ModelLoader();
		// One renderable per model is reused; each setTransform is followed by add, so the group
		// must capture the pose at add time or every copy would end up at the last transform.
		BaseRenderable wallgate = ModelLoader.load("wallgates");
		// Walls sit on a square of half-width 18.3 on the x and z axes; pieces on the x = ±18.3
		// sides turn 90 degrees, pieces on the z = ±18.3 sides keep 0.
		wallgate.setTransform(new PointRotationY(-18.3f,0.0f,0.0f,90.0f));
		walls.add(wallgate);
		wallgate.setTransform(new PointRotationY(0.0f,0.0f,18.3f,0.0f));
		walls.add(wallgate);
		BaseRenderable wallcenter = ModelLoader.load("wallcenter");
		wallcenter.setTransform(new PointRotationY(0.0f,0.0f,-18.3f,0.0f));
		walls.add(wallcenter);
		wallcenter.setTransform(new PointRotationY(18.3f,0.0f,0.0f,90.0f));
		walls.add(wallcenter);
		BaseRenderable walltowerbig = ModelLoader.load("walltowerbig");
		// Big towers flank each gate or centre piece at ±2.1 along its side, giving eight towers
		// in all, two per side.
		walltowerbig.setTransform(new PointRotationY(-18.3f,0.0f,2.1f,90.0f));
		walls.add(walltowerbig);
		walltowerbig.setTransform(new PointRotationY(-18.3f,0.0f,-2.1f,90.0f));
		walls.add(walltowerbig);
		walltowerbig.setTransform(new PointRotationY(2.1f,0.0f,18.3f,0.0f));
		walls.add(walltowerbig);
		walltowerbig.setTransform(new PointRotationY(-2.1f,0.0f,18.3f,0.0f));
		walls.add(walltowerbig);
		walltowerbig.setTransform(new PointRotationY(2.1f,0.0f,-18.3f,0.0f));
		walls.add(walltowerbig);
		walltowerbig.setTransform(new PointRotationY(-2.1f,0.0f,-18.3f,0.0f));
		walls.add(walltowerbig);
		walltowerbig.setTransform(new PointRotationY(18.3f,0.0f,2.1f,90.0f));
		walls.add(walltowerbig);
		walltowerbig.setTransform(new PointRotationY(18.3f,0.0f,-2.1f,90.0f));
		walls.add(walltowerbig);
		BaseRenderable wallangle = ModelLoader.load("wallangle");
		// Angle pieces at ±3.8 face outward from the side's middle, so the two on one side get
		// opposite rotations (-90/90 or 0/180).
		wallangle.setTransform(new PointRotationY(-18.3f,0.0f,3.8f,-90.0f));
		walls.add(wallangle);
		wallangle.setTransform(new PointRotationY(-18.3f,0.0f,-3.8f,90.0f));
		walls.add(wallangle);
		wallangle.setTransform(new PointRotationY(18.3f,0.0f,3.8f,-90.0f));
		walls.add(wallangle);
		wallangle.setTransform(new PointRotationY(18.3f,0.0f,-3.8f,90.0f));
		walls.add(wallangle);
		wallangle.setTransform(new PointRotationY(3.8f,0.0f,-18.3f,0.0f));
		walls.add(wallangle);
		wallangle.setTransform(new PointRotationY(-3.8f,0.0f,-18.3f,180.0f));
		walls.add(wallangle);
		wallangle.setTransform(new PointRotationY(3.8f,0.0f,18.3f,0.0f));
		walls.add(wallangle);
		wallangle.setTransform(new PointRotationY(-3.8f,0.0f,18.3f,180.0f));
		walls.add(wallangle);
		BaseRenderable walltowersmall = ModelLoader.load("walltowersmall");
		// Small towers repeat along each side at 5.5 and 8.7 from the middle, mirrored on all four
		// sides.
		walltowersmall.setTransform(new PointRotationY(-18.3f,0.0f,5.5f,90.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(-18.3f,0.0f,-5.5f,90.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(18.3f,0.0f,5.5f,90.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(18.3f,0.0f,-5.5f,90.0f));
		walls.add(walltowersmall);
		
		walltowersmall.setTransform(new PointRotationY(5.5f,0.0f,-18.3f,0.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(-5.5f,0.0f,-18.3f,0.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(5.5f,0.0f,18.3f,0.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(-5.5f,0.0f,18.3f,0.0f));
		walls.add(walltowersmall);
		
		// Wall segments at 7.2 and 10.4 fill the gaps between the towers at 5.5, 8.7 and 11.9.
		walltowersmall.setTransform(new PointRotationY(-18.3f,0.0f,8.7f,90.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(-18.3f,0.0f,-8.7f,90.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(18.3f,0.0f,8.7f,90.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(18.3f,0.0f,-8.7f,90.0f));
		walls.add(walltowersmall);
		
		walltowersmall.setTransform(new PointRotationY(8.7f,0.0f,-18.3f,0.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(-8.7f,0.0f,-18.3f,0.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(8.7f,0.0f,18.3f,0.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(-8.7f,0.0f,18.3f,0.0f));
		walls.add(walltowersmall);

		// At 11.9 each side starts to bend toward the corner, so the towers turn by ±23 degrees;
		// the same spots on the x sides use ±67, which is 90 minus 23.
		walltowersmall.setTransform(new PointRotationY(-11.9f,0.0f,-18.3f,23.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(-11.9f,0.0f,18.3f,-23.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(11.9f,0.0f,-18.3f,-23.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(11.9f,0.0f,18.3f,23.0f));
		walls.add(walltowersmall);
		
		walltowersmall.setTransform(new PointRotationY(-18.3f,0.0f,-11.9f,67.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(-18.3f,0.0f,11.9f,-67.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(18.3f,0.0f,-11.9f,-67.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(18.3f,0.0f,11.9f,67.0f));
		walls.add(walltowersmall);
		
		// Corner towers are placed in swapped pairs, (14.25, 16.1) and (16.1, 14.25), and turned
		// 45 degrees, with the sign set by the quadrant.
		walltowersmall.setTransform(new PointRotationY(-14.25f,0.0f,-16.099998f,45.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(-16.099998f,0.0f,-14.25f,45.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(14.25f,0.0f,-16.099998f,-45.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(16.099998f,0.0f,-14.25f,-45.0f));
		walls.add(walltowersmall);
		
		walltowersmall.setTransform(new PointRotationY(-14.25f,0.0f,16.099998f,-45.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(-16.099998f,0.0f,14.25f,-45.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(14.25f,0.0f,16.099998f,45.0f));
		walls.add(walltowersmall);
		walltowersmall.setTransform(new PointRotationY(16.099998f,0.0f,14.25f,45.0f));
		walls.add(walltowersmall);
		BaseRenderable wall = ModelLoader.load("wallsmall");
		wall.setTransform(new PointRotationY(-18.3f,0.0f,7.2f,90.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(-18.3f,0.0f,-7.2f,90.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(18.3f,0.0f,7.2f,90.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(18.3f,0.0f,-7.2f,90.0f));
		walls.add(wall);
		
		wall.setTransform(new PointRotationY(7.2f,0.0f,-18.3f,0.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(-7.2f,0.0f,-18.3f,0.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(7.2f,0.0f,18.3f,0.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(-7.2f,0.0f,18.3f,0.0f));
		walls.add(wall);
		
		wall.setTransform(new PointRotationY(-18.3f,0.0f,10.4f,90.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(-18.3f,0.0f,-10.4f,90.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(18.3f,0.0f,10.4f,90.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(18.3f,0.0f,-10.4f,90.0f));
		walls.add(wall);
		
		wall.setTransform(new PointRotationY(10.4f,0.0f,-18.3f,0.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(-10.4f,0.0f,-18.3f,0.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(10.4f,0.0f,18.3f,0.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(-10.4f,0.0f,18.3f,0.0f));
		walls.add(wall);
		
		// Each corner has three wall pieces: two swapped points (13.0, 17.2) and one on the
		// diagonal at 15.13, all turned ±45 degrees to close the bend.
		wall.setTransform(new PointRotationY(-13.0f,0.0f,-17.199999f,45.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(-17.199999f,0.0f,-13.0f,45.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(-15.129999f,0.0f,-15.129999f,45.0f));
		walls.add(wall);
		
		wall.setTransform(new PointRotationY(13.0f,0.0f,-17.199999f,-45.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(17.199999f,0.0f,-13.0f,-45.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(15.129999f,0.0f,-15.129999f,-45.0f));
		walls.add(wall);
		
		wall.setTransform(new PointRotationY(-13.0f,0.0f,17.199999f,-45.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(-17.199999f,0.0f,13.0f,-45.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(-15.129999f,0.0f,15.129999f,-45.0f));
		walls.add(wall);
		
		wall.setTransform(new PointRotationY(13.0f,0.0f,17.199999f,45.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(17.199999f,0.0f,13.0f,45.0f));
		walls.add(wall);
		wall.setTransform(new PointRotationY(15.129999f,0.0f,15.129999f,45.0f));
		walls.add(wall);
		
		// Build must come after the last add, and upload after build, so the GPU gets the full
		// merged mesh.
		walls.build();
		walls.getMesh().upload();
		// The mesh is already uploaded, so it is marked clean to skip another upload on the first
		// draw.
		mesh = walls.getMesh(); mesh.dirty = false;
		state = walls.getState();
	} 
}
