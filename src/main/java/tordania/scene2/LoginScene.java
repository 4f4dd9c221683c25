/*
 * Builds and draws the game's login screen and turns taps on it into login or register callbacks.
 * The constructor loads models and textured planes, places each with a transform node, assigns its
 * shader id and adds it as an actor. It finishes by aiming the camera. onEnter runs updateLoading
 * once and only then marks the scene ready. drawFrame renders every actor each frame in a fixed
 * order, grouped by shader and with blend-mode switches. onTouchEvent keeps touch state in
 * inherited fields and, on a short release, projects two fixed world points to decide which
 * listener given to setListeners fires.
 */
package tordania.scene2;

import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.CrashReport;
import tordania.core.GameContext;
import tordania.geometry.Axis;
import tordania.geometry.Vector3;
import tordania.render.BaseRenderable;
import tordania.graphics.buffer.AnimatedMesh;
import tordania.graphics.buffer.MeshLoader;
import tordania.effects.OscillatingMover;
import tordania.graphics.mesh.Grid;
import tordania.graphics.mesh.Plane;
import tordania.effects2.WaterEffect;
import tordania.light.PointLight;
import tordania.model.ModelLoader;
import tordania.scene.PerspectiveCamera;
import tordania.shader.SkinnedMeshShader;
import tordania.shader2.ShaderType;
import tordania.texture.BitmapTexture;
import tordania.texture.EtcTexture;
import tordania.transform.EulerTransform;
import tordania.transform.PointRotationY;
import tordania.view.ClickListener;
import tordania.picking.RenderResources;

public final
class LoginScene extends Scene {

    /**
     * Scenery loaded from model files; drawFrame activates the matching shader before rendering
     * each group, so changing a shader id here must be mirrored in drawFrame's order of shader
     * switches.
     */
    private BaseRenderable loginBox;
    private BaseRenderable loginCastle;
    private BaseRenderable loginForest;
    private BaseRenderable loginRegister;
    private BaseRenderable loginSign;
    private BaseRenderable loginStones;

    /**
     * Planes built in code and textured from bitmaps; all four turn normals off and use the unlit
     * per-pixel shader.
     */
    private BaseRenderable loginLogo;
    private BaseRenderable loginGrass;
    private BaseRenderable loginSky;
    private BaseRenderable loginClouds;

    /**
     * Five flags drawn with the lit water shader at wave strength 5 and sharing the first flag's
     * texture id.
     */
    private WaterEffect waterFlag1;
    private WaterEffect waterFlag2;
    private WaterEffect waterFlag3;
    private WaterEffect waterFlag4;
    private WaterEffect waterFlag5;
    /**
     * Grid drawn with the shader that the shader manager holds under the name "kea", which
     * drawFrame activates by that name.
     */
    private BaseRenderable keaModel;
    /**
     * Skinned mesh whose shader is created from its own vertex count, so the shader can only be
     * built after MeshLoader has loaded it.
     */
    private AnimatedMesh crowSkeleton;

    public
    LoginScene() {
        super();

        this.setShape(7, 3);
        this.setMaxSize(this.getMaxSize() * 2);

        // The scene's single point light is placed at (5, 5, 0) with w = 1, so it is a position
        // rather than a direction.
        this.light = new PointLight();
        ((PointLight) this.light).position = new float[]{5, 5, 0, 1};


        this.loginBox = ModelLoader.loadDrawable("loginbox", true);
        this.loginBox.getMaterial().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
        this.loginBox.addNode(new PointRotationY(-14.815f, 0, 0, 0));
        addActor(this.loginBox);

        this.loginCastle = ModelLoader.loadDrawable("logincastle", true);
        this.loginCastle.getMaterial().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
        this.loginCastle.addNode(new PointRotationY(22.885f, 17.1f, -89.57f, 0));
        this.loginCastle.getRootNode().setScale(1.1f);
        addActor(this.loginCastle);

        this.loginForest = ModelLoader.loadDrawable("loginforest", true);
        this.loginForest.getMaterial().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
        this.loginForest.addNode(new PointRotationY(70.6f, 0, -29.8f, 0));
        this.loginForest.getRootNode().setScale(1.1f);
        addActor(this.loginForest);

        this.loginRegister = ModelLoader.loadDrawable("loginregister", true);
        this.loginRegister.getMaterial().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
        this.loginRegister.addNode(new PointRotationY(-40, 0, -25, 55.0f));
        addActor(this.loginRegister);

        this.loginSign = ModelLoader.loadDrawable("loginsign2", true);
        this.loginSign.getMaterial().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
        this.loginSign.addNode(new PointRotationY(0, 0, 12.39f, 0));
        this.loginSign.getRootNode().setScale(0.8f);
        addActor(this.loginSign);

        this.loginStones = ModelLoader.loadDrawable("loginstones", true);
        // Only the stones use the per-vertex shader, so drawFrame switches to it just for this one
        // draw.
        this.loginStones.getMaterial().shader = ShaderType.PerVertexTexturedShader.getId();
        this.loginStones.addNode(new PointRotationY(-7, 0, 6, 0));
        this.loginStones.getRootNode().setScale(0.8f);
        addActor(this.loginStones);


        this.loginLogo = new Plane(20f, 4.5f, 1, 1, false, false);
        this.loginLogo.addNode(new EulerTransform(0, 30, 12.39f, 20, 0, 0));
        this.loginLogo.getMaterial().loadTexture(new BitmapTexture("loginlogo", false));
        this.loginLogo.getMaterial().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
        this.loginLogo.getState().hasNormals = false;
        addActor(this.loginLogo);

        this.loginGrass = new Plane(50, 50, 1, 1, false, true);
        this.loginGrass.addNode(new EulerTransform(0, 0.1f, 3.392f, 0, 180.0f, 180.0f));
        this.loginGrass.getMaterial().loadTexture(new BitmapTexture("logingrass", false));
        this.loginGrass.getMaterial().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
        this.loginGrass.getState().hasNormals = false;
        addActor(this.loginGrass);

        this.loginSky = new Plane(440, 220, 1, 1, true, false);
        this.loginSky.addNode(new PointRotationY(0, 90, -175, 0));
        this.loginSky.getMaterial().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();
        this.loginSky.getMaterial().loadTexture(new BitmapTexture("loginsky", false));
        this.loginSky.getState().hasNormals = false;
        addActor(this.loginSky);

        this.loginClouds = new Plane(1200, 200, 4, 1, true, false);
        this.loginClouds.addNode(new PointRotationY(0, 90, -172, 0));
        this.loginClouds.getMaterial().shader = ShaderType.PerPixelTexturedShaderNoLight.getId();

        BitmapTexture cloudTexture = new BitmapTexture("loginclouds", false);
        cloudTexture.dispose();

        this.loginClouds.getMaterial().loadTexture(cloudTexture);
        this.loginClouds.getState().hasNormals = false;
        // Attaches an oscillating mover on the X axis to the cloud strip, which is built from 4
        // segments and is far wider than the 440-unit sky plane behind it.
        this.loginClouds.addEffect(new OscillatingMover(Axis.X, (byte) 0));
        addActor(this.loginClouds);

        // The castle flags are placed relative to the castle's position
        float[] c = this.loginCastle.getRootNode().getRawValues();

        // The first three values of the castle's root node are read once, after its scale was set,
        // and are added to flags 1 to 4. Moving the castle above therefore moves those flags, but
        // a later change to the castle does not.
        this.waterFlag1 = new WaterEffect(ModelLoader.loadDrawable("loginflag", true));
        this.waterFlag1.getMaterial().shader = ShaderType.WaterShaderLighted.getId();
        this.waterFlag1.addNode(new PointRotationY(c[0] + 20.227f, c[1] + 19.205f, c[2], 180));
        this.waterFlag1.getState().hasNormals = false;
        this.waterFlag1.unlighted = false;
        this.waterFlag1.waveStrength = 5;
        addActor(this.waterFlag1);

        // The first flag loads "loginflag" with true and the others with false; flags 2 to 5 are
        // then handed this texture id, so all five draw with one texture.
        int flagTexture = this.waterFlag1.getMaterial().getTexture();

        this.waterFlag2 = new WaterEffect(ModelLoader.loadDrawable("loginflag", false));
        this.waterFlag2.getMaterial().shader = ShaderType.WaterShaderLighted.getId();
        this.waterFlag2.getMaterial().setTexture(flagTexture);
        this.waterFlag2.addNode(new PointRotationY(c[0] + 11.270f, c[1] + 28.38f, c[2] - 8.17f, 180));
        this.waterFlag2.getState().hasNormals = false;
        this.waterFlag2.unlighted = false;
        this.waterFlag2.waveStrength = 5;
        // Tick values differ per flag (1015, 1027, 1041), flags 4 and 5 share 1041, and flag 1
        // keeps whatever value WaterEffect starts with.
        this.waterFlag2.setTicks(1015);
        addActor(this.waterFlag2);

        this.waterFlag3 = new WaterEffect(ModelLoader.loadDrawable("loginflag", false));
        this.waterFlag3.getMaterial().shader = ShaderType.WaterShaderLighted.getId();
        this.waterFlag3.getMaterial().setTexture(flagTexture);
        this.waterFlag3.addNode(new PointRotationY(c[0] - 11.400f, c[1] + 25.19f, c[2] + 1.032f, 180));
        this.waterFlag3.getState().hasNormals = false;
        this.waterFlag3.unlighted = false;
        this.waterFlag3.waveStrength = 5;
        this.waterFlag3.setTicks(1027);
        addActor(this.waterFlag3);

        this.waterFlag4 = new WaterEffect(ModelLoader.loadDrawable("loginflag", false));
        this.waterFlag4.getMaterial().shader = ShaderType.WaterShaderLighted.getId();
        this.waterFlag4.getMaterial().setTexture(flagTexture);
        this.waterFlag4.addNode(new PointRotationY(c[0] - 1.200f, c[1] + 37.51f, c[2] + 5.5f, 180));
        this.waterFlag4.getState().hasNormals = false;
        this.waterFlag4.unlighted = false;
        this.waterFlag4.waveStrength = 5;
        this.waterFlag4.setTicks(1041);
        addActor(this.waterFlag4);

        this.waterFlag5 = new WaterEffect(ModelLoader.loadDrawable("loginflag", false));
        this.waterFlag5.getMaterial().shader = ShaderType.WaterShaderLighted.getId();
        this.waterFlag5.getMaterial().setTexture(flagTexture);
        // Flag 5 uses absolute coordinates rather than the castle offsets, so it stays put if the
        // castle moves.
        this.waterFlag5.addNode(new PointRotationY(-38.75f, 18, -25, 180));
        this.waterFlag5.getState().hasNormals = false;
        this.waterFlag5.unlighted = false;
        this.waterFlag5.waveStrength = 5;
        this.waterFlag5.setTicks(1041);
        addActor(this.waterFlag5);

        this.keaModel = new Grid(40, 90, 6, 13, 1, 1);
        this.keaModel.addNode(new PointRotationY(-32, -0.7f, -70, 0));
        EtcTexture wTex = new EtcTexture("wtr");
        wTex.dispose();

        this.keaModel.getMaterial().loadTexture(wTex);
        // The shader id is looked up by name rather than through ShaderType.
        this.keaModel.getMaterial().shader = GameContext.getShaderManager().getShaderId( "kea" );
        addActor(this.keaModel);

        this.crowSkeleton = MeshLoader.load("crow_ser");
        this.crowSkeleton.addNode(new PointRotationY(-7, 8.79f, 5.3f, 45));
        this.crowSkeleton.getMaterial().loadTextureByName("crow");
        // registerShader stores the skinned shader under "SkeletonCrow" and returns the id written
        // to the material; drawFrame later binds it by that same name.
        this.crowSkeleton.getMaterial().shader = GameContext.getShaderManager().registerShader("SkeletonCrow",
                new SkinnedMeshShader(this.crowSkeleton.getVertexCount()));
        addActor(this.crowSkeleton);

        // Eye and target share y = 16 and x = 0, so the camera looks level along -Z over 55 units
        // toward the scenery.
        this.camera.eye.set(0, 16, 50);
        this.camera.target.set(0, 16, -5);

        Log.v("TestingLocation", "constructor succeeded");
    }

    @Override
    public final void onEnter() {
        try {
            // ready is set only if updateLoading returns without throwing; an exception is sent to
            // the crash logger and printed, and ready keeps its previous value.
            this.updateLoading();
            Log.v("TestingLocation", "initialized");
            this.ready = true;
        } catch (Exception ex) {
            CrashReport.logger.logException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public final void drawFrame(AndroidGL20 gl) {
        // Base frame work runs before any of this scene's draws, and endOffscreen closes the frame
        // after the last one.
        super.drawFrame(gl);

        // The light is refreshed against the current camera before any actor is rendered with it.
        this.light.update(this.camera);

        GameContext.getShaderManager().useShaderOfType(ShaderType.PerPixelTexturedShaderNoLight);
        // The sky is drawn first so that everything after it lands in front.
        this.loginSky.render(gl, this.camera, this.light);
        // Additive blending (source plus destination) lets clouds only brighten the sky; a cloud
        // texel of 0.3 over a sky value of 0.5 gives 0.8.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        this.loginClouds.render(gl, this.camera, this.light);
        // Restores premultiplied source-over blending for the rest of the frame; without it every
        // later object would also be drawn additively.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.loginBox.render(gl, this.camera, this.light);
        this.loginForest.render(gl, this.camera, this.light);
        this.loginGrass.render(gl, this.camera, this.light);
        this.loginCastle.render(gl, this.camera, this.light);
        this.loginRegister.render(gl, this.camera, this.light);
        this.loginSign.render(gl, this.camera, this.light);

        // Actors are grouped by shader so each program is bound once before the actors that use
        // it.
        GameContext.getShaderManager().useShaderOfType(ShaderType.PerVertexTexturedShader);
        this.loginStones.render(gl, this.camera, this.light);
        GameContext.getShaderManager().useShaderOfType(ShaderType.WaterShaderLighted);
        this.waterFlag1.render(gl, this.camera, this.light);
        this.waterFlag2.render(gl, this.camera, this.light);
        this.waterFlag3.render(gl, this.camera, this.light);
        this.waterFlag4.render(gl, this.camera, this.light);

        // Flag 5 reuses the water shader still bound from the flags above.
        this.waterFlag5.render(gl, this.camera, this.light);

        GameContext.getShaderManager().useShaderNamed("kea");
        this.keaModel.render(gl, this.camera, this.light);
        // The unlit shader must be bound again here because the "kea" shader replaced it.
        GameContext.getShaderManager().useShaderOfType(ShaderType.PerPixelTexturedShaderNoLight);
        this.loginLogo.render(gl, this.camera, this.light);
        GameContext.getShaderManager().useShaderNamed("SkeletonCrow");
        this.crowSkeleton.render(gl, this.camera, this.light);

        this.endOffscreen();
    }

    /**
     * Either listener may be left null; onTouchEvent checks each before calling it.
     */
    private ClickListener loginListener;
    private ClickListener registerListener;

    public final
    void setListeners(ClickListener loginListener, ClickListener registerListener) {
        this.loginListener = loginListener;
        this.registerListener = registerListener;
    }

    @Override
    public final
    boolean onTouchEvent(MotionEvent data) {
        // Masking strips the pointer-index bits, so pointer down and up events match the cases
        // below whichever finger caused them.
        int action = data.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            // A first touch records where and when it began. speedZ starts at 0 here and is
            // compared on release. pinchFailed marks one finger down with 1.
            case MotionEvent.ACTION_DOWN:
                this.targetX = data.getX();
                this.targetY = data.getY();
                this.speedZ = 0;
                this.startTime = System.currentTimeMillis();
                this.touchMoved = false;
                this.pinchFailed = 1;
                break;

            case MotionEvent.ACTION_UP:
                // A short tap on one of the signs triggers its listener
                if ((System.currentTimeMillis() - this.startTime) < 750 && this.speedZ < RenderResources.getViewport()[3] * 0.1f) {
                    // Tests the fixed world point (10, 15, 12) against the touch position using
                    // the camera's view matrix and the perspective matrix. The register check
                    // below uses (-10, 15, 12) and runs on its own, so a touch passing both fires
                    // both listeners.
                    if (RenderResources.isBlocked( new Vector3( 10, 15, 12 ), data.getX(), data.getY(),
                            this.camera.getViewMatrix(), PerspectiveCamera.getPerspectiveMatrix())) {
                        if (loginListener != null) {
                            loginListener.onClick();
                        }
                    }

                    if (RenderResources.isBlocked( new Vector3( -10, 15, 12 ), data.getX(), data.getY(),
                            this.camera.getViewMatrix(), PerspectiveCamera.getPerspectiveMatrix())) {
                        if (registerListener != null) {
                            registerListener.onClick();
                        }
                    }
                }
                // Clearing startTime stops this gesture's start time from being reused on a later
                // release.
                this.startTime = 0;
                this.touchMoved = false;
                // falls through to reset the touch mode
            case MotionEvent.ACTION_POINTER_UP:
                this.pinchFailed = 0;
                break;

            // A second finger sets mode 2 and stores the current finger distance as the baseline
            // for pinch handling.
            case MotionEvent.ACTION_POINTER_DOWN:
                this.pinchFailed = 2;
                this.pinchBaseDistance = this.getPinchDistance(data);
                break;

            default:
                break;
        }
        // Every touch event is reported as consumed, whatever its action.
        return true;
    }
}
