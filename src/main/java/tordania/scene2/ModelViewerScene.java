/*
 * Shows one model in a scene that renders offscreen, or, for models outside the castle list,
 * exposes a shared texture and the model's region of it instead. The id constructor decides which
 * path applies and sets `loaded`. When `loaded` is true, `drawFrame` renders the scaled model into
 * the offscreen target. When it is false, `drawFrame` only refreshes the texture ids. The getters
 * return whichever texture and bounds the chosen path produced. Turning spins the camera on a
 * horizontal circle around the model, either by one-finger drag or automatically once touches have
 * stopped for 1500 ms.
 */
package tordania.scene2;

import android.util.FloatMath;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.CrashReport;
import app.texture.Rect2;
import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.model.ModelLoader;
import tordania.render.BaseRenderable;
import tordania.scene4.RenderState;
import tordania.scene4.SceneLoader;
import tordania.picking.RenderResources;
import tordania.texture.EtcTexture;
import tordania.texture2.MaterialManager;
import tordania.transform.PointRotationY;

public final class ModelViewerScene extends Scene {
    private PointRotationY transform;
    private AndroidGL20 glApi = new AndroidGL20();
    private long lastTouchTime;
    private BaseRenderable model;
    private boolean loaded = true;
    private Rect2 textureBounds = null;
    private EtcTexture renderTarget2 = null;
    private int textureId = -1;
    private int alphaTextureId = 0;

    public ModelViewerScene() {
        try {
            this.camera.target.set(0.0f, 1.5f, 0.0f);
            setElevation(70.0f);
            setShape(1, 3.0f);
            this.sceneLoader = new SceneLoader();
            this.ready = true;
            // Starting 2000 ms in the past puts the elapsed time over the 1500 ms threshold in
            // `drawFrame`, so automatic rotation begins on the first frame.
            this.lastTouchTime = Clock.now() - 2000;
            this.scaleMode = 2;
        } catch (Exception e) {
            CrashReport.logger.logException(e);
            e.printStackTrace();
        }
    }

    public ModelViewerScene(int modelId) {
        this();
        this.model = null;
        try {
            int index;
            // model 37 is stored under id 370
            if (modelId == 37) {
                modelId = 370;
            }
            this.model = this.sceneLoader.getObject(modelId);
            // Ids 101 and 102 skip the castle lookup and texture swap and are always shown as
            // rendered models.
            if (!(modelId == 101 || modelId == 102)) {
                this.loaded = false;
                int[] modelIds = this.sceneLoader.getCastleIds();
                index = 0;
                // Linear search of the castle ids. A match marks the model as renderable and stops
                // at the first hit.
                while (index < modelIds.length) {
                    if (modelId == modelIds[index]) {
                        this.loaded = true;
                        // Castle models other than 22 take buffer handle 1 as their texture; 22
                        // keeps its own.
                        if (modelId != 22) {
                            RenderState material = this.model.getMaterial();
                            material.setTexture(SceneLoader.getBufferHandle(1));
                        }
                        try {
                            this.model.getState().upload(this.model.getMaterial());
                        } catch (Exception e) {
                            CrashReport.logger.logException(e);
                            e.printStackTrace();
                            // If uploading the state fails, the model is replaced by the one named
                            // "b" plus the id, loaded through `ModelLoader`.
                            new ModelLoader();
                            this.model = ModelLoader.loadDrawable("b" + modelId, false);
                        }
                        break;
                    } else {
                        index++;
                    }
                }
                // Models not found in the castle list are textured with buffer handle 2 and stay
                // unrendered.
                if (!this.loaded) {
                    RenderState material2 = this.model.getMaterial();
                    material2.setTexture(SceneLoader.getBufferHandle(2));
                }
            } else {
                this.loaded = true;
            }
            if (this.loaded) {
                // scale the model so it fits a volume 3.3 high with a radius of 2.0
                float[] vertices = this.model.getState().vertices.data;
                float maxHeight = 0.0f;
                float maxRadius = 0.0f;
                // Vertices are packed x, y, z, so a stride of 3 reads each one. Radius is measured
                // in the XZ plane; height is the largest y.
                for (index = 0; index < vertices.length; index += 3) {
                    float sqrt = FloatMath.sqrt((vertices[index] * vertices[index]) + (vertices[index + 2] * vertices[index + 2]));
                    if (sqrt > maxRadius) {
                        maxRadius = sqrt;
                    }
                    if (vertices[index + 1] > maxHeight) {
                        maxHeight = vertices[index + 1];
                    }
                }
                // Example: maxHeight 6.6 and maxRadius 1.0 give min(0.5, 2.0) = 0.5. The y offset
                // is 1.5 - 6.6*0.5/2 = -0.15, which centres the span from 0 to the scaled height
                // on y = 1.5, the camera target height.
                float scale = Math.min(3.3f / maxHeight, 2.0f / maxRadius);
                this.transform = new PointRotationY(0.0f, 1.5f - ((maxHeight * scale) / 2.0f), 0.0f, 0.0f);
                this.transform.setScale(scale);
                return;
            }
            // Reached only when `loaded` is false, because the rendered path returns above.
            // Records the model's UV rectangle and the texture ids of the handle-2 material so the
            // getters can expose them.
            if (this.model != null) {
                this.textureBounds = uvBounds(this.model.getState().texCoords.data);
                this.renderTarget2 = (EtcTexture) MaterialManager.getMaterial(SceneLoader.getBufferHandle(2));
                this.textureId = this.renderTarget2.getTextureId();
                this.alphaTextureId = this.renderTarget2.getAlphaTextureId();
            }
        } catch (Exception e) {
            CrashReport.logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public final void onEnter() {
        try {
            if (this.model != null) {
                this.model.reset();
            }
        } catch (Exception e) {
            CrashReport.logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public final void drawFrame(AndroidGL20 androidGL20) {
        try {
            if (this.loaded) {
                this.offscreen = true;
                // Auto-rotation runs only when the last drag is at least 1500 ms old.
                if (Clock.now() - this.lastTouchTime >= 1500) {
                    rotateCamera();
                }
                super.drawFrame(androidGL20);
                if (this.model != null) {
                    this.model.addNode(this.transform);
                    this.model.render(androidGL20, this.camera, null);
                }
                endOffscreen();
            } else if (this.renderTarget2 != null) {
                // The unrendered path draws nothing and re-reads both texture ids from the
                // handle-2 texture each frame.
                this.renderTarget2.getId();
                this.textureId = this.renderTarget2.getTextureId();
                this.alphaTextureId = this.renderTarget2.getAlphaTextureId();
            }
        } catch (Exception e) {
            CrashReport.logger.logException(e);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.originX = motionEvent.getX();
                this.originY = motionEvent.getY();
                this.speedZ = 0.0f;
                this.startTime = System.currentTimeMillis();
                this.dragStarted = false;
                // `pinchFailed` 1 marks a one-finger drag in progress. `ACTION_MOVE` only rotates
                // while it holds, and `ACTION_UP` clears it.
                this.pinchFailed = 1;
                break;
            case MotionEvent.ACTION_UP:
                if (System.currentTimeMillis() - this.startTime < 750) {
                    RenderResources.getViewport();
                }
                this.startTime = 0;
                this.dragStarted = false;
                this.pinchFailed = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.pinchFailed == 1) {
                    this.speedZ += Math.abs(this.originX - x) + Math.abs(this.originY - y);
                    // Horizontal movement times `rotationSpeed` changes the azimuth in degrees.
                    // The eye is placed on a circle of radius `getSize()` in the XZ plane,
                    // converting degrees to radians with pi/180, and its y is left unchanged.
                    setAzimuth(getAzimuth() + ((this.originX - x) * this.rotationSpeed));
                    getPosition().x = FloatMath.sin(getAzimuth() * 0.017453292f) * getSize();
                    getPosition().z = FloatMath.cos(getAzimuth() * 0.017453292f) * getSize();
                    this.camera.eye.x = getPosition().x;
                    this.camera.eye.z = getPosition().z;
                    this.originX = x;
                    this.originY = y;
                    // Stamping the drag time pauses auto-rotation in `drawFrame` for 1500 ms.
                    this.lastTouchTime = Clock.now();
                }
                break;
        }
        return true;
    }

    /** Smallest rectangle holding the model's texture coordinates (its region of the atlas). */
    private static Rect2 uvBounds(float[] uv) {
        // The bounds start inverted (left and top at 1, right and bottom at 0) so that the first
        // pair replaces them. With no pairs, the result stays (1, 1, 0, 0). Coordinates are read
        // as u, v pairs, and a trailing odd value is ignored.
        float left = 1f, top = 1f, right = 0f, bottom = 0f;
        for (int i = 0; i + 1 < uv.length; i += 2) {
            left = Math.min(left, uv[i]);
            right = Math.max(right, uv[i]);
            top = Math.min(top, uv[i + 1]);
            bottom = Math.max(bottom, uv[i + 1]);
        }
        return new Rect2(left, top, right, bottom);
    }

    public final int getAlphaTextureId() {
        return this.alphaTextureId;
    }

    public final int getTextureId() {
        // Rendered models report the inherited offscreen `renderTarget`'s texture. Unrendered ones
        // report the handle-2 texture id captured earlier.
        return this.loaded ? this.renderTarget.textureId : this.textureId;
    }

    public final Rect2 getTextureBounds() {
        // Matches `getTextureId`: the offscreen target's region when rendered, otherwise the UV
        // bounds from `uvBounds`. Those bounds stay null if no model was found.
        return this.loaded ? this.renderTarget.getTextureRegion() : this.textureBounds;
    }
}
