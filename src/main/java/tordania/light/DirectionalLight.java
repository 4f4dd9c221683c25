/*
 * A light whose position is a PointRotationY, moved on each update by an optional Effect; the
 * camera passed to update is not used. Ambient, attenuation and intensity are returned as the live
 * fields themselves.
 */
package tordania.light;

import tordania.effects.Effect;
import tordania.scene.PerspectiveCamera;
import tordania.transform.PointRotationY;

public final class DirectionalLight implements Light {

	public float[] color = { 1.0f, 1.0f, 1.0f };
	public float[] direction = { 0, 5, 0 };
	public float intensity = 1.0f;
	public float[] ambient = {0.2f, 0.2f, 0.2f, 1};
	public float[] diffuse = {1, 1, 1, 1};
	/* private attributes */
	private PointRotationY position = new PointRotationY(0, 0, 0, 0);
	private Effect listener = null;
	public float[] attenuation = new float[4];
	
	public DirectionalLight() {		
		// Four attenuation entries, the same values PointLight uses.
		attenuation[0] = 50;
		attenuation[1] = 1.0f;
		attenuation[2] = 0.09f;
		attenuation[3] = 0.032f;
	}

	@Override
	public final void update(PerspectiveCamera camera) {
		// With no listener set, the position stays at its initial zero values.
		if( listener != null )
			listener.apply(position);
	}
	
	public final void setListener(Effect listener) {
		this.listener = listener;
	}

	/* getters & setters */
	@Override
	public final float[] getPosition() { return position.getRawValues(); }

	@Override
	public final float[] getOffset() { return null; }

	@Override
	public final float getIntensity() { return intensity; }

	@Override
	public final float[] getAttenuation() { return attenuation; }

	@Override
	public final float[] getAmbient() { return ambient; }

	@Override
	public final float[] getDiffuse() { return null; }

	
}
