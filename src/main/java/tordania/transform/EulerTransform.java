/*
 * Holds a position, three Euler angles in degrees and a per-axis scale, and builds a 4x4
 * column-major model matrix from them with android.opengl.Matrix. Setters edit the values array or
 * the scale and raise the dirty flag. When that flag is set, getMatrix rebuilds the matrix:
 * translation first, then the rotations in the chosen order, then scale. computeRotation derives
 * an unscaled 3x3 rotation from that matrix, and getRotationMatrix returns it, so computeRotation
 * must run first.
 */
package tordania.transform;

import android.opengl.Matrix;

import tordania.geometry.Axis;
import tordania.geometry.RotationOrder;

public final class EulerTransform implements Transform {
	/**
	 * Selects the order in which getMatrix multiplies in the three axis rotations; the switch has
	 * a case for every constant.
	 */
	public RotationOrder order = RotationOrder.XYZ;
	
	private boolean dirty = true;
	private float[] scale = {1,1,1};
	/**
	 * Indexes 0 to 2 hold the x, y, z position and 3 to 5 hold the x, y, z rotation in degrees, so
	 * an Axis value plus 3 picks its angle.
	 */
	public float[] values;
	public float[] matrix = new float[16];
	private float[] cache;
	
	public EulerTransform() {
		values = new float[6];
	}
	
	public EulerTransform(float x, float y, float z, float rx, float ry, float rz) {
		values = new float[] { x,y,z,rx,ry,rz };
	}
	
	@Override
	public float[] getMatrix() {
		if (dirty) {
			// Wraps each angle by a single step of 360, so 370 becomes 10 and -400 becomes -40,
			// while 725 only reaches 365.
			for (int i=3; i<6; i++) {
				if (values[i] >= 360) {
					values[i] -= 360;
				}
				if (values[i] <= -360) {
					values[i] += 360;
				}
			}
			
			Matrix.setIdentityM(matrix, 0);
			Matrix.translateM(matrix, 0, values[0], values[1], values[2]);
			
			// rotateM post-multiplies, so XYZ gives T*Rx*Ry*Rz: a vertex is turned about Z first,
			// then Y, then X, and is translated last.
			switch (order) {
				case XYZ:
					Matrix.rotateM(matrix, 0, values[3], 1f, 0f, 0f);
					Matrix.rotateM(matrix, 0, values[4], 0f, 1f, 0f);
					Matrix.rotateM(matrix, 0, values[5], 0f, 0f, 1f);
					break;
				case XZY:
					Matrix.rotateM(matrix, 0,  values[3], 1f, 0f, 0f);
					Matrix.rotateM(matrix, 0,  values[5], 0f, 0f, 1f);
					Matrix.rotateM(matrix, 0, values[4],  0f, 1f, 0f);
					break;
				case ZXY:
					Matrix.rotateM(matrix, 0, values[5], 0f, 0f, 1f);
					Matrix.rotateM(matrix, 0, values[3], 1f, 0f, 0f);
					Matrix.rotateM(matrix, 0,  values[4], 0f, 1f, 0f);
					break;
				case ZYX:
					Matrix.rotateM(matrix, 0,  values[5], 0f, 0, 1f);
					Matrix.rotateM(matrix, 0,  values[4], 0f, 1f, 0f);
					Matrix.rotateM(matrix, 0, values[3], 1f, 0f, 0f);
					break;
				case YZX:
					Matrix.rotateM(matrix, 0, values[4], 0, 1f, 0f);
					Matrix.rotateM(matrix, 0, values[5], 0f, 0f, 1f);
					Matrix.rotateM(matrix, 0, values[3], 1f, 0f, 0f);
					break;
				case YXZ:
					Matrix.rotateM(matrix, 0, values[4], 0f, 1f, 0f);
					Matrix.rotateM(matrix, 0, values[3], 1f, 0f, 0f);
					Matrix.rotateM(matrix, 0, values[5], 0f, 0f, 1f);
					break;
				default:
					Matrix.rotateM(matrix, 0, values[3], 1f, 0f, 0f);
					Matrix.rotateM(matrix, 0, values[4], 0f, 1f, 0f);
					Matrix.rotateM(matrix, 0, values[5], 0f, 0f, 1f);
					break;
			}
			
			// Scale is multiplied in last, so it acts on the vertex before any rotation; when all
			// three factors are 1 the call is skipped.
			if (scale[0] != 1 || scale[1] != 1 || scale[2] != 1) {
				Matrix.scaleM(matrix, 0, scale[0], scale[1], scale[2]);
			}
		}
		return matrix;
	}
	
	@Override
	public void computeRotation() {
		// The rotation part of getMatrix as a row-major 3x3, with the scale divided out of its columns.
		float[] m = getMatrix();
		cache = new float[9];
		// Converts column-major to row-major. With an x scale of 2 the first matrix column is
		// doubled, so dividing by scale[0] restores a unit column; a scale of 0 yields non-finite
		// entries.
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				cache[r * 3 + c] = m[c * 4 + r] / scale[c];
	}
	
	@Override
	public void setPosition(Axis axis, float value) {
		values[axis.getValue()] = value;
		dirty = true;
	}
	
	@Override
	public void addPosition(Axis axis, float value) {
		values[axis.getValue()] += value;
		dirty = true;
	}
	
	@Override
	public float getPosition(Axis axis) {
		return values[axis.getValue()];
	}
	
	@Override
	public void setPosition(float x, float y, float z) {
		values[0] = x;
		values[1] = y;
		values[2] = z;
	}
	
	public float getRotation(Axis axis) {
		return values[ axis.getValue() + 3 ];
	}
	
	@Override
	public void setRotation(Axis axis, float degree) {
		values[ axis.getValue() + 3 ] = degree;
		dirty = true;
	}
	
	@Override
	public void addRotation(Axis axis, float degree) {
		values[ axis.getValue() + 3 ] += degree;
		dirty = true;
	}
	
	@Override
	public void setScale(Axis axis, float value) {
		scale[axis.getValue()] = value;
		dirty = true;
	}
	
	@Override
	public float getScale(Axis axis) {
		return scale[axis.getValue()];
	}
	
	@Override
	public void setScale(float x, float y, float z) {
		scale[0] = x;
		scale[1] = y;
		scale[2] = z;
		dirty = true;
	}
	
	@Override
	public void setScale(float scale) {
		this.scale[0] = scale;
		this.scale[1] = scale;
		this.scale[2] = scale;
		dirty = true;
	}

	@Override
	public void setValues(float[] values) {
		// Copies values.length entries, so an array longer than six throws.
		System.arraycopy(values, 0, this.values, 0, values.length);
	}

	@Override
	public float[] getRawValues() {
		return values;
	}
	
	@Override
	public float[] getValues() {
		// Hands out the live array and marks the matrix stale, since the caller may edit it;
		// getRawValues returns the same array without marking it.
		dirty = true;
		return values;
	}
	
	@Override
	public void copyFrom(Transform transform) {
		System.arraycopy( transform.getRawValues(), 0, this.values, 0, 4);
	}
	
	@Override
	public float[] getRotationMatrix() {
		// Null until computeRotation has run, and it does not follow later value changes until
		// that method runs again.
		return cache;
	}
	
}
