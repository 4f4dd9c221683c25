/*
 * Common contract for placing an object: position, rotation and scale setters feed getMatrix,
 * which returns a 4x4 matrix.
 */
package tordania.transform;

import tordania.geometry.Axis;

public interface Transform {
	public float[] getMatrix();
	public void setPosition(Axis axis, float value);
	public void addPosition(Axis axis, float value);
	public float getPosition(Axis axis);
	public void setPosition(float x, float y, float z);
	public void setRotation(Axis axis, float value);
	public void addRotation(Axis axis, float value);
	public void setScale(Axis axis, float value);
	public float getScale(Axis axis);
	public void setScale(float scale);
	public void setScale(float x, float y, float z);
	public void setValues(float[] values);
	public float[] getRawValues();
	/**
	 * Both implementations mark the matrix stale here, because the returned array is live.
	 */
	public float[] getValues();
	public void copyFrom(Transform transform);
	/**
	 * Must run before getRotationMatrix, which returns the 3x3 matrix this call builds.
	 */
	public void computeRotation();
	public float[] getRotationMatrix();
}
