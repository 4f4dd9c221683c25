/*
 * Places an object at a 3D point with a single rotation about the Y axis and an optional scale,
 * and produces a 4x4 column-major model matrix through android.opengl.Matrix. Position and angle
 * live in one four-entry array. Setters change that array or the scale and mark the matrix stale,
 * and getMatrix rebuilds the matrix only when it is stale. computeRotation builds a row-major 3x3
 * Y rotation straight from the angle, which getRotationMatrix returns afterwards.
 */
package tordania.transform;

import android.opengl.Matrix;
import android.util.FloatMath;

import tordania.geometry.Axis;

public final class PointRotationY implements Transform {
	private boolean dirty = true;
	/**
	 * Holds the x, y, z position at indexes 0 to 2 and the Y angle in degrees at index 3.
	 */
	private float[] values = new float[4];
	private float[] scale = {1,1,1};
	private float[] matrix = new float[16];
	private float[] rotationMatrix;
	
	public PointRotationY() {
		this(0,0,0,0);
	}
	
	public PointRotationY(float x, float y, float z, float rotation) {
		this.values[0] = x;
		this.values[1] = y;
		this.values[2] = z;
		this.values[3] = rotation;
	}
	
	@Override
	public float[] getMatrix() {
		if (dirty) {
			// Wraps by one 360 step only, so 400 becomes 40 while 800 becomes 440.
			if (this.values[3] >= 360) {
				this.values[3] -= 360;
			}
			if (this.values[3] <= -360) {
				this.values[3] += 360;
			}
			
			Matrix.setIdentityM(matrix, 0);
			Matrix.translateM(matrix, 0, this.values[0], this.values[1], this.values[2]);
			
			// A zero angle skips the rotation call, because it would only multiply by the
			// identity.
			if (this.values[3] != 0) {
				Matrix.rotateM(matrix, 0, this.values[3], 0f, 1f, 0f);
			}
			
			// The flag is cleared here, yet the scale below is still applied in this same rebuild.
			dirty = false;
			
			if (scale != null) {
				if (scale[0] != 1 || scale[1] != 1 || scale[2] != 1) {
					Matrix.scaleM(matrix, 0, scale[0], scale[1], scale[2]);
				}
			}
		}
		return matrix;
	}
	
	@Override
	public void setPosition(Axis axis, float value) {
		this.values[axis.getValue()] = value;
		this.dirty = true;
	}
	
	@Override
	public void addPosition(Axis axis, float value) {
		this.values[axis.getValue()] += value;
		this.dirty = true;
	}
	
	@Override
	public float getPosition(Axis axis) {
		return this.values[axis.getValue()];
	}
	
	@Override
	public void setPosition(float x, float y, float z) {
		this.values[0] = x;
		this.values[1] = y;
		this.values[2] = z;
		this.dirty = true;
	}
	
	public float getRotation(Axis axis) {
		// Only the Y angle is stored, so any other axis is rejected with IllegalArgumentException.
		if (axis != Axis.Y) {
			throw new IllegalArgumentException("Only Y rotations are allowed for PointRotationY class.");
		}
		return this.values[3];
	}
	
	@Override
	public void setRotation(Axis axis, float degree) {
		if (axis != Axis.Y) {
			throw new IllegalArgumentException("Only Y rotations are allowed int "
					+ "PointRotationY");
		}
		this.values[ 3 ] = degree;
		this.dirty = true;
	}
	
	@Override
	public void addRotation(Axis axis, float degree) {
		if (axis != Axis.Y) {
			throw new IllegalArgumentException("Only Y rotations are allowed in "
					+ "PointRotationY class");
		}
		this.values[3] += degree;
		this.dirty = true;
	}
	
	@Override
	public void setScale(Axis axis, float value) {
		this.scale[axis.getValue()] = value;
		this.dirty = true;
	}
	
	@Override
	public float getScale(Axis axis) {
		return this.scale[axis.getValue()];
	}

	@Override
	public void setValues(float[] values) {
		this.dirty = true;
		// An array longer than four throws ArrayIndexOutOfBoundsException after dirty has already
		// been set.
		System.arraycopy(values, 0, this.values, 0, values.length);
	}
	
	public void setValuesRaw(float[] values) {
		System.arraycopy(values, 0, this.values, 0, values.length);
		this.dirty = true;
	}

	@Override
	public float[] getRawValues() {
		return this.values;
	}
	
	@Override
	public float[] getValues() {
		this.dirty = true;
		return this.values;
	}
	
	@Override
	public void setScale(float scale) {
		this.scale = new float[3];
		this.scale[0] = scale;
		this.scale[1] = scale;
		this.scale[2] = scale;
		this.dirty = true;
	}
	
	@Override
	public void setScale(float x, float y, float z) {
		this.scale = new float[3];
		this.scale[0] = x;
		this.scale[1] = y;
		this.scale[2] = z;
		this.dirty = true;
	}
	
	@Override
	public void copyFrom(Transform transform) {
		this.dirty = true;
		// Copies the other transform's first four raw entries, the position plus its first
		// rotation value, which for an EulerTransform is its X angle.
		System.arraycopy( transform.getRawValues(), 0, this.values, 0, 4);
	}

	@Override
	public float[] getRotationMatrix() {
		return rotationMatrix;
	}
	
	@Override
	public void computeRotation() {
		// Uses the angle as stored, without the wrap done in getMatrix; cos and sin repeat every
		// 360 degrees, so the result is the same.
		float radY = values[3] * 0.017453292F; // degrees to radians
		// Builds a row-major rotation about Y. For example, 90 degrees gives rows (0,0,1),
		// (0,1,0), (-1,0,0) and sends +X to -Z.
		rotationMatrix = new float[] {
				FloatMath.cos(radY),  0f,  FloatMath.sin(radY),
				0f,                   1f,  0f,
				-FloatMath.sin(radY), 0f,  FloatMath.cos(radY)
		};
	}
}
