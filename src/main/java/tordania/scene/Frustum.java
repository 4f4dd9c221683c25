/*
 * Builds the six clipping planes of a camera's view volume from its projection and view matrices,
 * so that shapes such as a sphere can be culled against them. extractPlanes multiplies the two
 * matrices into a scratch array, reads each plane off as the fourth row plus or minus one of the
 * first three, and normalizes it. getPlanes then hands out the same plane array, which holds those
 * values until the next extraction.
 */
package tordania.scene;

import android.util.FloatMath;

public final class Frustum {
	/**
	 * Six planes as (a, b, c, d); a point (x, y, z) is on the inner side when a*x + b*y + c*z + d
	 * is positive, and once normalized that value is its distance from the plane.
	 */
	private float[][] planes;
	/**
	 * Scratch storage for projection times view in column-major order, allocated once and
	 * overwritten on every extraction.
	 */
	private float[] combined;
	
	public Frustum() {
		planes = new float[6][4];
		combined = new float[16];
	}
	
	/**
	 * Extracts the six normalized frustum planes from the projection and view matrices.
	 */
	public final void extractPlanes(final float[] projection, final float[] view){
		/* Concatenate the projection matrix and the view matrix into a single view-projection matrix. */
		this.combined[0] = view[0] *projection[0]+view[1] *projection[4]+view[2] *projection[ 8]+view[3] *projection[12];
		// Each entry is combined[col*4 + row] = sum over k of projection[k*4 + row] * view[col*4 +
		// k], so the result is projection × view; with both as identity, combined is the identity
		// too.
		this.combined[1] = view[0] *projection[1]+view[1] *projection[5]+view[2] *projection[ 9]+view[3] *projection[13];
		this.combined[2] = view[0] *projection[2]+view[1] *projection[6]+view[2] *projection[10]+view[3] *projection[14];
		this.combined[3] = view[0] *projection[3]+view[1] *projection[7]+view[2] *projection[11]+view[3] *projection[15];		
		this.combined[4] = view[4] *projection[0]+view[5] *projection[4]+view[6] *projection[ 8]+view[7] *projection[12];
		this.combined[5] = view[4] *projection[1]+view[5] *projection[5]+view[6] *projection[ 9]+view[7] *projection[13];
		this.combined[6] = view[4] *projection[2]+view[5] *projection[6]+view[6] *projection[10]+view[7] *projection[14];
		this.combined[7] = view[4] *projection[3]+view[5] *projection[7]+view[6] *projection[11]+view[7] *projection[15];
		this.combined[8] = view[8] *projection[0]+view[9] *projection[4]+view[10]*projection[ 8]+view[11]*projection[12];
		this.combined[9] = view[8] *projection[1]+view[9] *projection[5]+view[10]*projection[ 9]+view[11]*projection[13];
		this.combined[10] = view[8] *projection[2]+view[9] *projection[6]+view[10]*projection[10]+view[11]*projection[14];
		this.combined[11] = view[8] *projection[3]+view[9] *projection[7]+view[10]*projection[11]+view[11]*projection[15];
		this.combined[12] = view[12]*projection[0]+view[13]*projection[4]+view[14]*projection[ 8]+view[15]*projection[12];
		this.combined[13] = view[12]*projection[1]+view[13]*projection[5]+view[14]*projection[ 9]+view[15]*projection[13];
		this.combined[14] = view[12]*projection[2]+view[13]*projection[6]+view[14]*projection[10]+view[15]*projection[14];
		this.combined[15] = view[12]*projection[3]+view[13]*projection[7]+view[14]*projection[11]+view[15]*projection[15];
		
		// Extract right frustum plane
		this.planes[0][0] = combined[ 3] - combined[ 0];
		// Row r of a column-major matrix is entries r, r+4, r+8 and r+12; this plane is row 3
		// minus row 0, i.e. x <= w in clip space. With identity matrices it is (-1, 0, 0, 1), the
		// plane x <= 1.
		this.planes[0][1] = combined[ 7] - combined[ 4];
		this.planes[0][2] = combined[11] - combined[ 8];
		this.planes[0][3] = combined[15] - combined[12];
		// Dividing all four coefficients by the length of (a, b, c) makes the plane value a true
		// distance, which the sphere test compares with its radius; (-1, 0, 0, 1) already has
		// length 1 and is unchanged.
		final float // Normalize plane
		invmag0 = (float)1 / FloatMath.sqrt(this.planes[0][0]*this.planes[0][0] + this.planes[0][1]*this.planes[0][1] + this.planes[0][2]*this.planes[0][2]);
		this.planes[0][0] *= invmag0;
		this.planes[0][1] *= invmag0;
		this.planes[0][2] *= invmag0;
		this.planes[0][3] *= invmag0;
		// Extract left frustum plane
		this.planes[1][0] = combined[ 3] + combined[ 0];
		// Row 3 plus row 0, i.e. x >= -w.
		this.planes[1][1] = combined[ 7] + combined[ 4];
		this.planes[1][2] = combined[11] + combined[ 8];
		this.planes[1][3] = combined[15] + combined[12];
		final float // Normalize plane
		invmag1 = (float)1 / FloatMath.sqrt(this.planes[1][0]*this.planes[1][0] + this.planes[1][1]*this.planes[1][1] + this.planes[1][2]*this.planes[1][2]);
		this.planes[1][0] *= invmag1;
		this.planes[1][1] *= invmag1;
		this.planes[1][2] *= invmag1;
		this.planes[1][3] *= invmag1;
		// Extract bottom frustum plane
		this.planes[2][0] = combined[ 3] + combined[ 1];
		// Row 3 plus row 1, i.e. y >= -w.
		this.planes[2][1] = combined[ 7] + combined[ 5];
		this.planes[2][2] = combined[11] + combined[ 9];
		this.planes[2][3] = combined[15] + combined[13];
		final float // Normalize plane
		invmag2 = (float)1 / FloatMath.sqrt(this.planes[2][0]*this.planes[2][0] + this.planes[2][1]*this.planes[2][1] + this.planes[2][2]*this.planes[2][2]);
		this.planes[2][0] *= invmag2;
		this.planes[2][1] *= invmag2;
		this.planes[2][2] *= invmag2;
		this.planes[2][3] *= invmag2;
		// Extract top frustum plane
		this.planes[3][0] = combined[ 3] - combined[ 1];
		// Row 3 minus row 1, i.e. y <= w.
		this.planes[3][1] = combined[ 7] - combined[ 5];
		this.planes[3][2] = combined[11] - combined[ 9];
		this.planes[3][3] = combined[15] - combined[13];
		final float // Normalize plane
		invmag3 = (float)1 / FloatMath.sqrt(this.planes[3][0]*this.planes[3][0] + this.planes[3][1]*this.planes[3][1] + this.planes[3][2]*this.planes[3][2]);
		this.planes[3][0] *= invmag3;
		this.planes[3][1] *= invmag3;
		this.planes[3][2] *= invmag3;
		this.planes[3][3] *= invmag3;
		// Extract far frustum plane
		this.planes[4][0] = combined[ 3] - combined[ 2];
		// Row 3 minus row 2, i.e. z <= w.
		this.planes[4][1] = combined[ 7] - combined[ 6];
		this.planes[4][2] = combined[11] - combined[10];
		this.planes[4][3] = combined[15] - combined[14];
		final float // Normalize plane
		invmag4 = (float)1 / FloatMath.sqrt(this.planes[4][0]*planes[4][0] + this.planes[4][1]*this.planes[4][1] + this.planes[4][2]*this.planes[4][2]);
		this.planes[4][0] *= invmag4;
		this.planes[4][1] *= invmag4;
		this.planes[4][2] *= invmag4;
		this.planes[4][3] *= invmag4;
		// Extract near frustum plane
		this.planes[5][0] = combined[ 3] + combined[ 2];
		// Row 3 plus row 2, i.e. z >= -w; with identity matrices this is (0, 0, 1, 1), the plane z
		// >= -1.
		this.planes[5][1] = combined[ 7] + combined[ 6];
		this.planes[5][2] = combined[11] + combined[10];
		this.planes[5][3] = combined[15] + combined[14];
		final float // Normalize plane
		invmag5 = (float)1 / FloatMath.sqrt(this.planes[5][0]*this.planes[5][0] + this.planes[5][1]*this.planes[5][1] + this.planes[5][2]*this.planes[5][2]);
		this.planes[5][0] *= invmag5;
		this.planes[5][1] *= invmag5;
		this.planes[5][2] *= invmag5;
		this.planes[5][3] *= invmag5;
	}
	/**
	 * Note that the planes are handled as an array of arrays rather than a 2D matrix.
	 * @return The six frustum planes, each as four plane equation coefficients.
	 */
	public final float[][] getPlanes()
	{
		// Returns the internal array itself, so callers see new values after each extractPlanes
		// call, and changes they make alter the stored planes.
		return this.planes;
	}
}
