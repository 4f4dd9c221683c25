package tordania.shape;

import android.util.FloatMath;

import tordania.geometry.Vector3;
import tordania.graphics.mesh.Camera;
import tordania.scene.Frustum;

/**
 * Bounding sphere used for pick-ray tests and frustum culling.
 */
public final class Sphere extends HitTest {
	
	float	centerX;
	float	centerY;
	float	centerZ;
	float	radius	=	0.0f;
	
	/**
	 * This constructor always uses a radius of 5.
	 */
	public Sphere(final float x, final float y, final float z) {
		centerX	=	x;
		centerY	=	y;
		centerZ	=	z;
		radius	=	5.0f;
	}
	
	/**
	 * min is used as the center and dia as the radius, exactly as given.
	 */
	public Sphere(final float[] min, final float dia) {
		centerX	=	min[0];
		centerY	=	min[1];
		centerZ	=	min[2];
		radius	=	dia;
	}
	
	@Override
	public final float	intersectRay(final Camera c){
		final float HIT_NONE 	=	-1f;
		
		// The ray to pick with
		Vector3	ray0	=	c.getPosition();
		// The second ray point lies one eye vector beyond the camera position.
		Vector3	ray1	=	Vector3.add(c.getEye(), c.getPosition());
		// Side lengths of the triangle formed by both ray points and the sphere center.
		final float	rayLength	=	FloatMath.sqrt((ray0.x - ray1.x) * (ray0.x - ray1.x)
				+ (ray0.y - ray1.y) * (ray0.y - ray1.y)
				+ (ray0.z - ray1.z) * (ray0.z - ray1.z));
		final float	dist0	=	FloatMath.sqrt((ray0.x - centerX) * (ray0.x - centerX)
				+ (ray0.y - centerY) * (ray0.y - centerY)
				+ (ray0.z - centerZ) * (ray0.z - centerZ));
		final float	dist1	=	FloatMath.sqrt((ray1.x - centerX) * (ray1.x - centerX)
				+ (ray1.y - centerY) * (ray1.y - centerY)
				+ (ray1.z - centerZ) * (ray1.z - centerZ));
		// Heron's formula for the area of the triangle.
		final float	semi	=	(rayLength + dist0 + dist1) / 2.0f;
		// If rounding makes this product negative, sqrt gives NaN. Every comparison below is then
		// false, so the result is HIT_NONE.
		final float	area	=	FloatMath.sqrt((semi - dist1) * ((semi - rayLength) * semi * (semi - dist0)));
		// Distance from the center to the ray line, clamped by the distances to both ray points.
		float	nearest;
		// The triangle height over the ray side is 2 * area / base. For example, area 6 on base 4
		// gives a distance of 3.
		if(rayLength != 0.0f) nearest	=	area * 2.0f / rayLength;
		else nearest	=	area * 2.0f;
		// Clamping to the endpoint distances keeps a point near either ray end from being missed.
		if(dist0 < nearest) nearest	=	dist0;
		if(dist1 < nearest) nearest	=	dist1;
		// The distance from the ray origin to the center is returned, not the distance to the
		// surface hit point.
		return nearest < radius ? dist0 : HIT_NONE;
	}
	
	@Override
	public final boolean intersectsFrustum(final Frustum frust){
		for(int i = 0; i < 6; i++)
        {
		   float  d = frust.getPlanes()[i][0] * centerX + frust.getPlanes()[i][1] * centerY + frust.getPlanes()[i][2] * centerZ + frust.getPlanes()[i][3];
            // The planes are normalized, so d is a signed distance. A sphere is culled only when
            // it lies wholly behind one plane, for example radius 5 at d = -5.
            if(d <= -radius){return false;}
        }
		return true;
	}

	/**
	 * Gets the center of the sphere as a string containing the three coordinates separated by spaces.
	 */
	@Override
	public final String toString(){
		return new String(this.centerX + " " + this.centerY + " " + this.centerZ);
	}
}
