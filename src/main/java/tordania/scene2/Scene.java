package tordania.scene2;

import android.opengl.GLES20;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import Platform.ui.GameView;
import app.event.EventType;
import app.message.Node2;
import app.protocol.variant.VariantBlock;
import app.protocol.variant.VariantValue;
import app.texture.Rect2;
import tordania.core.Clock;
import tordania.core.GlState;
import tordania.effects2.PickingCircle;
import tordania.effects2.ProgressScene;
import tordania.effects2.TouchDragHint;
import tordania.geometry.Vector3;
import tordania.light.Light;
import tordania.render.SceneLayer;
import tordania.scene.Camera;
import tordania.scene.PerspectiveCamera;
import tordania.scene4.SceneLoader;

import java.util.ArrayList;
import java.util.Iterator;

/** Abstract base of the screens that draw a 3D scene on an orbiting camera and take touches. */
public abstract class Scene {
	/** Degrees of elevation per 75 pixels of vertical drag; Camera sets 20 on small screens. */
	public static float defaultZoom = 10f;
	/** sceneType of the scene drawn last. */
	public static int currentScene = -1;
	/**
	 * Follows ready at the end of each drawFrame; prepare clears it.
	 */
	private static boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}

	/** Forgets the running scene before the next one is set up. */
	public static void prepare() {
		enabled = false;
		currentScene = -1;
	}

	public static int getGlVersion() {
		return 2;
	}

	public final PerspectiveCamera camera = new PerspectiveCamera();
	public Light light;
	/**
	 * The three lists are drawn in order, so topActors appear over overlays and overlays over
	 * actors.
	 */
	public final ArrayList<tordania.scene4.Scene> actors = new ArrayList<tordania.scene4.Scene>();
	public final ArrayList<tordania.scene4.Scene> overlays = new ArrayList<tordania.scene4.Scene>();
	public final ArrayList<tordania.scene4.Scene> topActors = new ArrayList<tordania.scene4.Scene>();
	/**
	 * Actors waiting for their first upload; loadTotal counts every actor ever queued and drives
	 * getProgress.
	 */
	private final ArrayList<tordania.scene4.Scene> loadQueue = new ArrayList<tordania.scene4.Scene>();
	private int loadTotal = 0;
	public VariantValue[] textures;
	public final ArrayList<ProgressScene> loaders = new ArrayList<ProgressScene>();
	public ProgressScene currentTask;
	public SceneLoader sceneLoader;
	public PickingCircle picker;
	public SceneLayer backdrop;
	public final TouchDragHint state = new TouchDragHint();
	public boolean ready = false;
	public boolean visible = true;
	public boolean offscreen = false;
	public final RenderTarget renderTarget = new RenderTarget();
	public int scaleMode = 0;
	public int sceneType = -1;
	/** Kind of the messages the scene posts to itself through Node2.queue. */
	public int mode = EventType.DEFAULT_MODE;
	public int loadMessage = EventType.DEFAULT_MODE;
	public int loadDoneMessage = EventType.UPDATE;
	public int lastContextId = -1;
	public int displayState = -1;

	// board shape and orbit
	public int shapeType = 1;
	public float scale = 1f;
	public float size, minSize, maxSize, sizeK, sizeM;
	public float elevation = 45f, azimuth = 0f;
	public final Vector3 position = new Vector3();
	private final Vector3 cameraPosition = new Vector3();
	public final Vector3 lookAt = new Vector3();
	public final Vector3 axis = new Vector3();
	public final Vector3 rotationAxis = new Vector3();
	public Vector3 target = new Vector3();
	/** Reference axes that the pan code measures the heading against (acos of the dot product). */
	public final Vector3 lightDirection = new Vector3(-1f, 0f, 0f);
	public final Vector3 upVector = new Vector3(0f, 0f, 1f);
	public float rotationSpeed = 0.25f;
	public float scaleFactor = 0.05f;
	public float zoomSpeed = 0.05f;
	public int orientation = 0, loadMode = 0;
	public float aspectRatio = 1f;

	// touch state
	public int pinchFailed = 0;
	public float pinchBaseDistance = 0f;
	public final ArrayList<Float> pending = new ArrayList<Float>();
	public long startTime = 0;
	public float speedX, speedY;
	public double speedZ;
	public float offsetX, offsetY, offsetZ, targetX, targetY, targetZ, originX, originY;
	public float firstFingerX, firstFingerY, secondFingerX, secondFingerY;
	public int touchMode = 0;
	public boolean touchMoved, dragStarted, dragging, dragReleased, needsRedraw, needsUpdate;

	public void onEnter() {}

	/** Per-frame set-up: offscreen target, pending uploads, view matrix and frustum. */
	public void drawFrame(AndroidGL20 gl) {
		// Offscreen drawing needs a sized target; otherwise the scene draws to the screen.
		if (offscreen && renderTarget.width > 0) {
			renderTarget.bind();
			// The pushed projection is popped by endOffscreen only if the bind happened.
			Camera.pushProjection();
			PerspectiveCamera.setFrustumWidth((float) renderTarget.width / renderTarget.height);
		} else {
			PerspectiveCamera.updateProjection();
		}
		updateTasksPending();
		camera.updateViewMatrix();
		camera.updateFrustum();
		// enabled is updated only after the frame's set-up is done.
		enabled = ready;
	}

	/** Ends the frame begun in drawFrame: back to the screen when drawing offscreen. */
	public void endOffscreen() {
		if (renderTarget.bound) {
			renderTarget.unbind();
			Camera.popProjection();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public void onData(byte[] data) {}

	public void onEvent(VariantBlock block, boolean enabled) {}

	public void onMessage(Node2 message) {}

	public void onUpdate() {}

	public void onHide() {}

	public void onTextureReady(int index, VariantValue value) {
		// textures must already be set and index must lie within it.
		textures[index] = value;
		onTexturesReady(textures, true);
	}

	protected void onTexturesReady(VariantValue[] textures, boolean changed) {
		this.textures = textures;
	}

	/** Advances the progress tasks and drops the finished ones. */
	protected void updateTasks(AndroidGL20 gl) {
		long now = Clock.now();
		Iterator<ProgressScene> i = loaders.iterator();
		while (i.hasNext()) {
			currentTask = i.next();
			// Null entries are skipped but stay in the list; a task is dropped once update returns
			// true.
			if (currentTask != null && currentTask.update(now, gl, camera, light)) {
				i.remove();
			}
		}
	}

	/** Uploads a few of the actors added since the last upload. */
	public void updateTasksPending() {
		// At most 4 uploads per frame, oldest first. Example: 10 actors take three frames (4, 4,
		// 2), and progress after the first frame is 0.4.
		for (int n = 0; n < 4 && !loadQueue.isEmpty(); n++) {
			loadQueue.remove(0).reset();
		}
	}

	/** Uploads every actor still waiting. */
	public void updateLoading() {
		while (!loadQueue.isEmpty()) {
			loadQueue.remove(0).reset();
		}
	}

	/** Share of the added actors uploaded so far, 0..1. */
	public float getProgress() {
		// With nothing queued, progress is 1, and the division by zero is avoided.
		return loadTotal == 0 ? 1f : 1f - (float) loadQueue.size() / loadTotal;
	}

	/** Uploads all actors again (after a context loss). */
	public void reset() {
		// Queued actors are reset directly below, so the queue is emptied without a second upload.
		loadQueue.clear();
		for (int i = 0; i < actors.size(); i++) actors.get(i).reset();
		for (int i = 0; i < overlays.size(); i++) overlays.get(i).reset();
		for (int i = 0; i < topActors.size(); i++) topActors.get(i).reset();
	}

	protected void drawActors(AndroidGL20 gl) {
		for (int i = 0; i < actors.size(); i++) actors.get(i).render(gl, camera, light);
		for (int i = 0; i < overlays.size(); i++) overlays.get(i).render(gl, camera, light);
		for (int i = 0; i < topActors.size(); i++) topActors.get(i).render(gl, camera, light);
	}

	private void queue(tordania.scene4.Scene actor) {
		loadQueue.add(actor);
		loadTotal++;
	}

	public void addActor(tordania.scene4.Scene actor) {
		actors.add(actor);
		queue(actor);
	}

	public void addOverlay(tordania.scene4.Scene actor) {
		overlays.add(actor);
		queue(actor);
	}

	public void addTopActor(tordania.scene4.Scene actor) {
		topActors.add(actor);
		queue(actor);
	}

	public void removeActor(tordania.scene4.Scene actor) {
		// An actor may sit in several lists; it is taken out of all of them and out of the upload
		// queue.
		actors.remove(actor);
		overlays.remove(actor);
		topActors.remove(actor);
		loadQueue.remove(actor);
	}

	/** Drops the progress tasks of the tile layer before it is rebuilt. */
	public void clearTiles() {
		// Each loader also leaves the actor lists and the upload queue before the loader list is
		// cleared.
		for (int i = 0; i < loaders.size(); i++) removeActor(loaders.get(i));
		clearTasks();
	}

	public void clearTasks() {
		loaders.clear();
		currentTask = null;
	}

	public void setRenderListener(GameView view) {}

	/** Size of the offscreen target the scene draws into. */
	public void resize(int width, int height) {
		renderTarget.width = width;
		renderTarget.height = height;
	}

	/** Turns the camera a little further round the target (idle rotation). */
	public void rotateCamera() {
		// 0.5 degrees per call, so 720 calls make a full turn; azimuth is not wrapped.
		setAzimuth(getAzimuth() + 0.5f);
		placeCamera();
	}

	/**
	 * Sets the board shape (7 castle, 99 top-down map, 1 single model) and puts the camera at
	 * its default distance; 2D maps look straight down from
	 * position.y * size.
	 */
	public void setShape(int shapeType, float scale) {
		this.shapeType = shapeType;
		this.scale = scale;
		// The top-down map uses fixed sizes whatever the scale: 1, with 0.5 to 2 allowed.
		if (shapeType == 99) {
			size = 1f;
			maxSize = sizeK = 2f;
			minSize = sizeM = 0.5f;
			position.set(0f, 10f, 0f);
			// The eye sits straight above the target at height 10; target.y is not added.
			camera.eye.set(camera.target.x, position.y * size, camera.target.z);
			return;
		}
		// Example: shape 7 at scale 1 gives size 10.5, maxSize 14 and minSize 3.5.
		size = shapeType * scale * 1.5f;
		maxSize = shapeType * scale * 2f;
		resetMinSize();
		placeCamera();
	}

	/** Orbit offset from elevation (from the vertical), azimuth and size; eye = target + offset. */
	private void placeCamera() {
		// Degrees to radians (pi / 180).
		float el = elevation * 0.017453292f, az = azimuth * 0.017453292f;
		// Elevation 0 looks straight down; 90 is level. Example: elevation 45, azimuth 0, size 10
		// gives (0, 7.07, 7.07).
		position.set((float) (Math.sin(az) * Math.sin(el)) * size, (float) Math.cos(el) * size, (float) (Math.cos(az) * Math.sin(el)) * size);
		camera.eye.set(position.x + camera.target.x, position.y + camera.target.y, position.z + camera.target.z);
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public float getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(float maxSize) {
		this.maxSize = maxSize;
	}

	public float getMinSize() {
		return minSize;
	}

	public void resetMinSize() {
		minSize = shapeType * scale * 0.5f;
	}

	public float getElevation() {
		return elevation;
	}

	public void setElevation(float elevation) {
		this.elevation = elevation;
	}

	public float getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(float azimuth) {
		this.azimuth = azimuth;
	}

	public Vector3 getPosition() {
		return position;
	}

	/** Pan offset added to the orbit position and to the look target. */
	public Vector3 getCameraPosition() {
		return cameraPosition;
	}

	/** 1 when the screen is wider than high, else 0. */
	public int getOrientation() {
		int[] v = Camera.getViewport();
		// The viewport is x, y, width, height.
		return v[2] > v[3] ? 1 : 0;
	}

	public float getPinchDistance(MotionEvent event) {
		// With fewer than two pointers there is no pinch, so 0.
		if (event.getPointerCount() < 2) return 0f;
		float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Texture with a frame buffer that a scene draws into when offscreen is set. */
	public static final class RenderTarget {
		/**
		 * -1 until the first allocate.
		 */
		public int textureId = -1;
		int framebuffer = -1, depthbuffer = -1, width, height, textureWidth, textureHeight, contextId = -1;
		boolean bound = false;

		/** Used part of the texture, which is rounded up to powers of two. */
		public Rect2 getTextureRegion() {
			// Math.max keeps the division finite before the first allocate. Example: width 600 in
			// a 1024 texture gives 0.586.
			return new Rect2(0f, 0f, (float) width / Math.max(1, textureWidth), (float) height / Math.max(1, textureHeight));
		}

		void bind() {
			// a new GL context (or a larger size) needs new objects
			if (contextId != GlState.getContextId() || textureWidth < width || textureHeight < height) allocate();
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
			GLES20.glViewport(0, 0, width, height);
			// Both colour and depth are cleared on every bind.
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			bound = true;
		}

		void unbind() {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			int[] v = Camera.getViewport();
			// Restores the screen's viewport after the offscreen pass.
			GLES20.glViewport(v[0], v[1], v[2], v[3]);
			bound = false;
		}

		private void allocate() {
			// Only the objects of the current context are deleted; ids from an older context are
			// just replaced.
			if (contextId == GlState.getContextId()) {	// grown: the old objects of this context go
				GLES20.glDeleteFramebuffers(1, new int[] {framebuffer}, 0);
				GLES20.glDeleteRenderbuffers(1, new int[] {depthbuffer}, 0);
				GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
			}
			// The next power of two at or above the size: 600 gives 1024 and 512 stays 512, while
			// 1 gives 2.
			textureWidth = Integer.highestOneBit(Math.max(1, width - 1)) << 1;
			textureHeight = Integer.highestOneBit(Math.max(1, height - 1)) << 1;
			contextId = GlState.getContextId();
			int[] ids = new int[1];
			GLES20.glGenTextures(1, ids, 0);
			textureId = ids[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, textureWidth, textureHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			GLES20.glGenFramebuffers(1, ids, 0);
			framebuffer = ids[0];
			GLES20.glGenRenderbuffers(1, ids, 0);
			depthbuffer = ids[0];
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthbuffer);
			// The depth buffer matches the texture size, not the used size.
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, textureWidth, textureHeight);
			// This leaves the new framebuffer bound, and bind binds it again anyway.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthbuffer);
		}
	}
}
