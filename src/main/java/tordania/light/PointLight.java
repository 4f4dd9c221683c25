/*
 * A light placed at its position moved by an offset, then carried into camera view space on each
 * update; getPosition returns that result. The getters hand out the internal arrays themselves, so
 * callers see later updates and can alter them.
 */
package tordania.light;

import android.opengl.Matrix;

import tordania.scene.PerspectiveCamera;

public final class PointLight implements Light {

	private float[] transform = new float[16];
	public float[] position = {0.0f, 0.0f, 0.0f, 1.0f};
	private float[] localPosition = new float[4];
	private float[] worldPosition = new float[4];
	private float[] attenuation = new float[4];
	public float[] color = { 1.0f, 1.0f, 1.0f };
	private float[] offset = { 0, 2, 0 };
	public float intensity = 1.0f;
	private float[] ambient = {0.2f, 0.2f, 0.2f, 1};
	private float[] diffuse = {0.3f, 0.3f, 0.3f, 1};

	/* getters */
	public final float[] getPosition() { return worldPosition; }
	public final float[] getOffset() { return offset; }
	public final float getIntensity() { return intensity; }
	public final float[] getAttenuation() { return attenuation; }
	public final float[] getAmbient() { return ambient; }
	public final float[] getDiffuse() { return diffuse; }
	
	/* constructor */
	public PointLight() {
		
		attenuation[0] = 50;
		attenuation[1] = 1.0f;
		attenuation[2] = 0.09f;
		attenuation[3] = 0.032f;
		
		// Replaces the field's initial offset of (0, 2, 0) with (0, 5, 0).
		offset[0] = 0f;
		offset[1] = 5f;
		offset[2] = 0f;
	}
	
	/* public methods */
	public final void update(PerspectiveCamera camera) {
		Matrix.setIdentityM(transform, 0);
		Matrix.translateM(transform, 0, offset[0], offset[1], offset[2]);
		// With position (0,0,0,1) and offset (0,5,0), localPosition becomes (0,5,0,1); the w of 1
		// is what lets the translation apply.
		Matrix.multiplyMV(localPosition, 0, transform, 0, position, 0);
		Matrix.multiplyMV(worldPosition, 0, camera.getViewMatrix(), 0, localPosition, 0);
	}
	
	
}
