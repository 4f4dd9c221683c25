package tordania.scene;

import android.opengl.Matrix;

public final class PerspectiveCamera extends Camera{
	
	public PerspectiveCamera(){
		this.frustum		=	new Frustum();
	}
	
	/**
	 * Sets the projection matrix to a perspective frustum of the given width.
	 * @param magnitude	The width of the frustum at the near clip plane.
	 */
	public static void	setFrustumWidth(final float magnitude)
	{
		Matrix.setIdentityM(Camera.projectionMatrix, 0);
		final float nearClipPlane = 1.0f;
		// Only the width varies. The height is fixed at 1 (-0.5 to 0.5), near is 1 and far is 350.
		Matrix.frustumM(Camera.projectionMatrix, 0, (0.0f - (magnitude * 0.5f)), ((magnitude * 0.5f) + 0.0f), -0.5f, 0.5f, nearClipPlane, 350.0f);
	}

	/**
	 * Translates + orients the {@link Camera} object inside the scene. The view matrix looks from 
	 * the eye position at the target, with Y as the up axis.
	 */
	@Override
	public final void	updateViewMatrix(){
		Matrix.setIdentityM(this.viewMatrix, 0);
		// Up is fixed to +Y, so an eye straight above the target gives a degenerate view matrix.
		Matrix.setLookAtM(this.viewMatrix, 0, this.eye.x, this.eye.y, this.eye.z, this.target.x, this.target.y, this.target.z, 0, 1, 0);		
	}
	
	/**
	 * Sets the projection matrix to a perspective frustum whose width is the viewport's aspect ratio.
	 */
	public static void 	updateProjection()
	{
	    // Aspect ratio of the viewport.
	    final float ARratio = (float) viewport[2] / (float) viewport[3];

	    final float nearClipPlane = 1f;

	    Matrix.setIdentityM(Camera.projectionMatrix, 0);
	    // The width equals the aspect ratio with a height of 1. For example, 800x480 gives a width
	    // of about 1.667.
	    Matrix.frustumM(Camera.projectionMatrix, 0, (0.0f - (ARratio * 0.5f)), ((ARratio * 0.5f) + 0.0f), -0.5f, 0.5f, nearClipPlane, 350f);
	}
	
	public static float[] getPerspectiveMatrix(){
		return Camera.projectionMatrix;
	}
}
