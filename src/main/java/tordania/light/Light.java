/*
 * Common contract for lights: update each against a camera, then read its position, offset,
 * intensity, attenuation, ambient and diffuse arrays.
 */
package tordania.light;

import tordania.scene.PerspectiveCamera;

public interface Light {
    public void update(PerspectiveCamera camera);
    public float[] getPosition();
    public float[] getOffset();
    public float getIntensity();
    public float[] getAttenuation();
    public float[] getAmbient();
    public float[] getDiffuse();
}
