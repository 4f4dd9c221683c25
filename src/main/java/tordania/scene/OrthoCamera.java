/*
 * Sets an orthographic projection sized to the viewport and a view looking down the negative Z
 * axis at the viewport's centre, so one world unit spans one pixel at scale 1.
 */
package tordania.scene;

import android.opengl.Matrix;

public final class OrthoCamera extends Camera{

	private static float	orthoScale					=	1.0f;
	
	public	static void updateProjection() {
		
		// For an 800 x 480 viewport at scale 1, the bounds are -400 to 400 and -240 to 240.
		final float widthHalf = (-viewport[2] / 2.0f) * OrthoCamera.orthoScale;
		final float widthHiHalf = (viewport[2] / 2.0f) * OrthoCamera.orthoScale;
		final float heightHalf = (-viewport[3] / 2.0f) * OrthoCamera.orthoScale;
		final float heightHiHalf = (viewport[3] / 2.0f) * OrthoCamera.orthoScale;
		
		Matrix.setIdentityM(Camera.projectionMatrix, 0);
		Matrix.orthoM(Camera.projectionMatrix, 0, widthHalf, widthHiHalf, heightHalf, heightHiHalf, -0.1f, 120);
		
	}
	
	@Override
	public final void	updateViewMatrix(){
		float widthHalf = (viewport[2] / 2.0f);
		float heightHalf = (viewport[3] / 2.0f);
		
		Matrix.setIdentityM(this.viewMatrix, 0);
		
		// With the eye at (w/2, h/2, 1) facing (w/2, h/2, 0), world x from 0 to w fills the screen
		// width.
		Matrix.setLookAtM(this.viewMatrix, 0, widthHalf, heightHalf, 1.0f, widthHalf, heightHalf, 0.0f, 0.0f, 1.0f, 0.0f);
		
	}
	
	/**
	 * Returns the View Matrix.
	 * @return The view matrix.
	 */
	@Override
	public final float[] getViewMatrix(){
		return this.viewMatrix;
	}
}
