package tordania.picking;

import android.opengl.GLU;
import android.util.FloatMath;
import android.view.Display;

import tordania.layout.BoardLayout;
import tordania.core.GameContext;
import tordania.geometry.PointF;
import tordania.geometry.Vector3;
import tordania.transform.PointRotationY;

/** Picking helpers. In order for the picking code to work, screen resolution
 * and viewport values need to be known, so RenderResources acts as a central
 * access point for them.
 */
public final class RenderResources {
	/** Current display size variable. Not meant to be altered outside display
	 *  size changed events or first launch */
	private static int[] displaySize;

	/** Current viewport values. */
	private static int[] viewport;

	/** Difference between the display size and the viewport size. */
	private static int[] viewportOffset = new int[2];

	/** Aspect ratio of the current display. */
	private static float aspect = 1.0f;
	
	
	/** Returns the index of the board square under the touch point, -1 if none
	 * can be picked, or 24 if the pick ray passes near one of the raised points */
	public static final int pickSquare(int mapSize, float squareWidth, float touchX, float touchY, float[] mv, float[] proj) {

		/* Calculate the nearest and the farthest touched point */
		Vector3 nearTouch = RenderResources.unproject(touchX, touchY, 0.0f, mv, proj);
		// Window depths 0 and 1 give points on the near and far clip planes. The pick ray runs
		// between them.
		Vector3 farTouch = RenderResources.unproject(touchX, touchY, 1.0f, mv, proj);

		/* Check if the pick ray passes near a point above the board center */
		Vector3 zeroVertex = new Vector3(0.0f, 1.0f, 0.0f);
		// Raised points above the board centre are tested before the ground, with radii shrinking
		// as height grows. Any hit returns 24. isTriangleNear treats its two line points
		// symmetrically, so passing farTouch first changes nothing.
		if(isTriangleNear(farTouch, nearTouch, zeroVertex, 2.5f)) 
			return 24;

		zeroVertex.set(0.0f, 4.5f, 0.0f);
		if(isTriangleNear(farTouch, nearTouch, zeroVertex, 1.0f)) 
			return 24;
		
		zeroVertex.set(0.0f, 6.0f, 0.0f);
		if(isTriangleNear(farTouch, nearTouch, zeroVertex, 0.6f)) 
			return 24;
		
		zeroVertex.set(0.0f, 7.0f, 0.0f);
		if(isTriangleNear(farTouch, nearTouch, zeroVertex, 0.5f)) 
			return 24;

		/* Calculate the 2D plane section of the 3D line */
		float yFactor = -nearTouch.y / (farTouch.y - nearTouch.y);
		float xFactor = nearTouch.x + yFactor * (farTouch.x - nearTouch.x);
		float zFactor = nearTouch.z + yFactor * (farTouch.z - nearTouch.z);

		// The first square whose half-width box holds the ground point decides the result. A
		// listed index returns -1 at once, without checking later squares.
		for(int index = 0; (index < mapSize * mapSize) ; index++) {
			/* Get spot-on-board location */
			PointRotationY spot = BoardLayout.spotAt(index);
			/* Find square index pointed by mouse */
			if(/* Pick point needs to be within square bounds */
					(xFactor < spot.getRawValues()[0] + (squareWidth * 0.5f) && xFactor > spot.getRawValues()[0] - (squareWidth * 0.5f) &&  
						zFactor < spot.getRawValues()[2] + (squareWidth * 0.5f) && zFactor > spot.getRawValues()[2] - (squareWidth * 0.5f))) {
				/* Block picks involving either "forbidden" squares */
				if(index == 3 ||  index == 10 || index == 17 || index == 21 || index == 22 || index == 23)
					return -1;

				return index;
			}
		}

		return -1;
	}

	/**
	 * Returns the point where the pick ray hits the ground plane. 
	 * @param touchX
	 * @param touchY
	 * @param mv
	 * @param proj
	 * @return
	 */
	public static final PointF groundPoint(float touchX, float touchY, float[] mv, float[] proj) {
		/* Calculate the nearest and the farthest touched point */
		Vector3 nearTouch = RenderResources.unproject(touchX, touchY, 0.0f, mv, proj);
		Vector3 farTouch = RenderResources.unproject(touchX, touchY, 1.0f, mv, proj);

		/* Calculate the 2D plane section of the 3D line */
		float yFactor = -nearTouch.y / (farTouch.y - nearTouch.y);
		float xFactor = nearTouch.x + yFactor * (farTouch.x - nearTouch.x);
		float zFactor = nearTouch.z + yFactor * (farTouch.z - nearTouch.z);

		return new PointF(xFactor, zFactor);
	}

	/**
	 * Gets a ground square from the model view, then returns a grid center coordinate.
	 * @param squareWidth
	 * @param touchX
	 * @param touchY
	 * @param mv
	 * @param proj
	 * @return
	 */
	public static final Vector3 groundCell(float squareWidth, float touchX, float touchY, float[] mv, float[] proj) {
		/* Calculate the nearest and the farthest touched point */
		Vector3 nearTouch = RenderResources.unproject(touchX, touchY, 0.0f, mv, proj);
		Vector3 farTouch = RenderResources.unproject(touchX, touchY, 1.0f, mv, proj);

		/* Calculate the 2D plane section of the 3D line */
		float yFactor = -nearTouch.y / (farTouch.y - nearTouch.y);
		float xFactor = nearTouch.x + yFactor * (farTouch.x - nearTouch.x);
		float zFactor = nearTouch.z + yFactor * (farTouch.z - nearTouch.z);

		/* Get grid coordinates by dividing the position by 
		 * half the square width */
		int xModulo = (int) (xFactor / (squareWidth / 2));
		int zModulo = (int) (zFactor / (squareWidth / 2));

		/* Correct the offset */
		if(zModulo > 0) zModulo++;
		else zModulo--;

		if(xModulo > 0) xModulo++;
		else xModulo--;

		xModulo /= 2;
		zModulo /= 2;

		return new Vector3(xModulo *squareWidth, 0.07f ,zModulo * squareWidth);
	}

	/**
	 * Laid out like a viewport, {0, 0, width, height}, so index 2 is width and 3 is height. aspect
	 * is width / height.
	 */
	public static final void updateDisplaySize() {
		/* Context object has the ability to return the default Display object */
		Display display = GameContext.getActivity().getWindowManager().getDefaultDisplay(); 
		
		/* Get the screen's width and height in pixels */
		displaySize = new int[] {0, 0, display.getWidth(), display.getHeight()}; 
		
		/* Calculate display aspect ratio */
		aspect = (float)displaySize[2] / displaySize[3];  // width/h
	}
	
	/**
	 * Must run before any unproject call, which reads viewport[3]. The caller's array is stored,
	 * not copied, so later changes to it take effect here.
	 */
	public static final void setViewport(int[] viewport) {
		/* Context object has the ability to return the default Display object */
		Display display = GameContext.getActivity().getWindowManager().getDefaultDisplay(); 

		/* Get the current viewport offset */
		viewportOffset[0] = display.getWidth() - viewport[2];
		viewportOffset[1] = display.getHeight() - viewport[3];
	
		/* Save viewport values */
		RenderResources.viewport = viewport;
	}
	
	/**
	 * Checks whether the pick ray passes within a distance of 9 of the given point.
	 * @param zeroVertex
	 * @param touchX
	 * @param touchY
	 * @param mv
	 * @param proj
	 * @return
	 */
	public static final boolean isBlocked(Vector3 zeroVertex, float touchX, float touchY, float[] mv, float[] proj) {
		/* Calculate the nearest and the farthest touched point */
		Vector3 nearTouch = RenderResources.unproject(touchX, touchY, 0.0f, mv, proj);
		Vector3 farTouch = RenderResources.unproject(touchX, touchY, 1.0f, mv, proj);

		// Same near test as the raised points in pickSquare, with a fixed radius of 9.
		return isTriangleNear(farTouch, nearTouch, zeroVertex, 9.0f); 
	}
	/**
	 * Checks whether a point is closer than the given distance to the line
	 * through two points, or to one of those points.
	 * @param nearTouch
	 * @param farTouch
	 * @param zeroVertex
	 * @param compareDistance
	 * @return
	 */
	private static final boolean isTriangleNear(Vector3 nearTouch, Vector3 farTouch, Vector3 zeroVertex, float compareDistance) {

		/* Calculate triangle side length */
		float aSide = FloatMath.sqrt( 
				(nearTouch.x - farTouch.x) * (nearTouch.x - farTouch.x) +
				(nearTouch.y - farTouch.y) * (nearTouch.y - farTouch.y) +
				(nearTouch.z - farTouch.z) * (nearTouch.z - farTouch.z));

		float bSide = FloatMath.sqrt( 
				(nearTouch.x - zeroVertex.x) * (nearTouch.x - zeroVertex.x) +
				(nearTouch.y - zeroVertex.y) * (nearTouch.y - zeroVertex.y) +
				(nearTouch.z - zeroVertex.z) * (nearTouch.z - zeroVertex.z));

		float cSide = FloatMath.sqrt( 
				(farTouch.x - zeroVertex.x) * (farTouch.x - zeroVertex.x) + 
				(farTouch.y - zeroVertex.y) * (farTouch.y - zeroVertex.y) + 
				(farTouch.z - zeroVertex.z) * (farTouch.z - zeroVertex.z));

		/* Area size */
		float semiPerimeter = (aSide + bSide + cSide) / 2;
		// Heron's formula gives the triangle area. Twice the area over aSide is the distance from
		// zeroVertex to the line through the two points. For a line along x and the point (0, 3,
		// 0) that distance is 3.
		float plSquare = FloatMath.sqrt(semiPerimeter * (semiPerimeter - aSide) * (semiPerimeter - bSide) * (semiPerimeter - cSide));


		/* Height onto the side between the two line points */
		float aHeight = aSide == 0 ? plSquare * 2 :  plSquare * 2 / aSide;

		/* Save the smallest of the height and the two other sides */
		float minHeight = bSide;
		// Smallest of the line distance and the distances to both line points.
		if(!(minHeight < aHeight)) minHeight = aHeight;
		if(cSide < minHeight) minHeight = cSide;

		/* Set our near value */
		if(minHeight < compareDistance)
			return true;
		else 
			return false;
	}

	
	private static final Vector3 unproject(float winx, float winy, float winz, float[] model, float[] proj) {
		float[] outPos = new float[4];
		// Touch y counts from the top while GL window y counts from the bottom, hence viewport[3]
		// - winy.
		GLU.gluUnProject(winx, viewport[3] - winy, winz, model, 0, proj, 0, viewport, 0, outPos, 0);

		// Divides by w only when it is non-zero. Otherwise the raw coordinates are returned.
		if(outPos[3] != 0.0f) {
			outPos[0] /= outPos[3];
			outPos[1] /= outPos[3];
			outPos[2] /= outPos[3];
		}

		return new Vector3(outPos[0], outPos[1], outPos[2]);
	}

	public static final int[] getDisplaySize() {
		// Filled lazily on first read.
		if(displaySize == null) updateDisplaySize();
		return displaySize;
	}
	
	public static int[] getViewport() {
		return viewport;
	}
}
