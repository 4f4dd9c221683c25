package tordania.scene;

import tordania.geometry.Vector3;
import tordania.picking.RenderResources;
import tordania.scene2.Scene;

import java.util.Stack;

public abstract class Camera {

	/**
	 * The projection and viewport are static and shared by every camera, so each subclass's
	 * updateProjection overwrites the other's.
	 */
	protected static float[]	projectionMatrix	=	new float[16];
	protected static int[]		viewport			=	new int[4];
	protected Frustum			frustum;
	protected float[]			viewMatrix			=	new float[16];
	private static float		aspectRatio			=	1.0f;
	// Saved projection matrices, and the buffer they are copied into.
	private static Stack<float[]>	matrixStack;
	private static float[]		scratchMatrix;
	
	static
	{
		matrixStack	=	new Stack<float[]>();
		scratchMatrix	=	new float[16];
	}
	
	public	Vector3		eye			=	new Vector3(0,  10.0f, 15.0f);
	public	Vector3		target		=	new Vector3(0,  0,     0);
	
	public static void pushProjection(){
		System.arraycopy(Camera.projectionMatrix, 0, Camera.scratchMatrix, 0, 16);
		// Each push stores its own copy, so nested pushes restore their own matrices.
		Camera.matrixStack.push(Camera.scratchMatrix.clone());
	}
	
	public static void setViewport(int width, int height){
		int[] nViewport	=	new int[4];
		nViewport[2] = width;
		nViewport[3] = height;
		Camera.viewport	=	nViewport;
		
		// A height of 0 makes this ratio Infinity or NaN.
		Camera.aspectRatio    = (float) width / (float) height;
		
		// Small screens get a different default zoom.
		if(Math.min(width, height) < 350)
		{
			Scene.defaultZoom = 20;
		}
		
		// Update the viewport on OpenGL.
		RenderResources.setViewport(Camera.viewport);
	}
	
	public static void popProjection(){
		// Popping an empty stack throws EmptyStackException.
		System.arraycopy(Camera.matrixStack.pop(), 0, Camera.projectionMatrix, 0, 16);
	}
	
	public static int[] getViewport () {
		return Camera.viewport;
	}
	
	public static float[] getProjectionMatrix() {
		return Camera.projectionMatrix;
	}
	
	public void	updateViewMatrix(){}
	
	/**
	 * Gets the view matrix bound to this {@link Camera} object.
	 * @return The view matrix.
	 */
	public float[]	getViewMatrix(){
		return	this.viewMatrix;
	}
	
	
	/**
	 * Recomputes the frustum planes from the projection and view matrices.
	 */
	public final void	updateFrustum()
	{
		// frustum is null unless a subclass sets it, as PerspectiveCamera does. Calling this on an
		// OrthoCamera throws NullPointerException.
		this.frustum.extractPlanes(Camera.projectionMatrix, this.viewMatrix);
	}

	/**
	 * Gets the frustum bound to this {@link Camera} object. Used in view-frustum culling operations.
	 * @return The frustum, or null if this camera has none.
	 */
	public final Frustum	getFrustum(){
		return	this.frustum;
	}
	
	/**
	 * Gets the camera position in 3D World Space.
	 * @return The eye position.
	 */
	public final Vector3	getEye()
	{
		return this.eye;
	}
}
