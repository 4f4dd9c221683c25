/*
 * Builds a robot test level: a fogged ground grid, a vertically stretched sky sphere, three
 * hit-testable targets, and a HUD of joystick, crosshair, two buttons and a drag pad that all
 * register with one `TouchManager`. A `GameCamera` actor is wired to those controls: the joystick
 * drives its leg controller, the drag pad its body controller, and it receives the fire button,
 * crosshair and target list. Each frame the touch state is updated first, then the robot moves the
 * camera, then the scene, actors and HUD draw in that order. Touches are rejected until `onEnter`
 * has run `updateLoading` and set `ready`.
 */
package tordania.scene2;

import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.CrashReport;
import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.geometry.Axis;
import tordania.geometry.Vector3;
import tordania.light.DirectionalLight;
import tordania.model.ModelLoader;
import tordania.render.BaseRenderable;
import tordania.effects.OrbitEffect;
import tordania.graphics.mesh.Grid;
import tordania.scene3.GameCamera;
import tordania.f.controller.RobotController;
import tordania.f.controller.WalkingRobotController;
import tordania.shader.BumpmapShader;
import tordania.shader.FloatingAlphaShader;
import tordania.texture.EtcTexture;
import tordania.touch.Button2;
import tordania.touch.Crosshair;
import tordania.touch.DragPad;
import tordania.touch.Joystick;
import tordania.touch.TouchManager;
import tordania.transform.EulerTransform;
import tordania.transform.PointRotationY;

import java.util.ArrayList;

public final class RobotScene extends Scene {
    private TouchManager touchController = new TouchManager();
    private GameCamera robot;
    private Crosshair hudMeter;
    private Joystick hudCamera;
    private Button2 hudTopLeft;
    private Button2 hudButton;
    private boolean blinkOn = true;
    private long lastBlinkTime = Clock.now();
    /**
     * The same list object is handed to the robot in `setRenderables`, so the robot sees exactly
     * the targets added here.
     */
    private ArrayList targets = new ArrayList();

    public RobotScene() {
        // Like `SmokeScene`, this sets shape 7 at 3.0 and resets the minimum size, but allows a
        // larger maximum distance of 200.
        setShape(7, 3.0f);
        resetMinSize();
        setMaxSize(200.0f);
        this.light = new DirectionalLight();
        ((DirectionalLight) this.light).setListener(new OrbitEffect(new Vector3(0.0f, 1.0f, 0.0f), Axis.Y));
        this.ready = false;
        // Registers the "bump" and "floatingalpha" shaders before any model loads. The grid and
        // sky then look up a "fog" shader id that this code does not register.
        GameContext.getShaderManager().registerShader("bump", new BumpmapShader());
        GameContext.getShaderManager().registerShader("floatingalpha", new FloatingAlphaShader());
        // A 1000 by 1000 ground grid with normals off and face culling on, textured from
        // "castlemaskwhite".
        BaseRenderable grid = new Grid(1000.0f, 1000.0f, 50, 50, 50, 50);
        EtcTexture etcTexture = new EtcTexture("castlemaskwhite", false, 11);
        etcTexture.getId();
        grid.getState().hasNormals = false;
        grid.getState().cullFace = true;
        grid.getMaterial().loadTexture(etcTexture);
        grid.getMaterial().shader = GameContext.getShaderManager().getShaderId("fog");
        grid.addNode(new PointRotationY(0.0f, 0.0f, 0.0f, 0.0f));
        addActor(grid);
        BaseRenderable loadDrawableNoFlip = ModelLoader.loadDrawableNoFlip("skysphere");
        loadDrawableNoFlip.getMaterial().loadTexture(new EtcTexture("skysphere", false, 11));
        // The faces are inverted so that, with culling on, the sphere's inside faces a camera
        // placed within it. The root scale of (1, 5, 1) stretches it vertically.
        loadDrawableNoFlip.getState().invertFaces();
        loadDrawableNoFlip.getState().cullFace = true;
        loadDrawableNoFlip.getMaterial().shader = GameContext.getShaderManager().getShaderId("fog");
        loadDrawableNoFlip.getState().hasNormals = false;
        loadDrawableNoFlip.addNode(new PointRotationY(0.0f, 0.0f, 0.0f, 0.0f));
        loadDrawableNoFlip.getRootNode().setScale(1.0f, 5.0f, 1.0f);
        addActor(loadDrawableNoFlip);
        loadDrawableNoFlip = ModelLoader.loadDrawable("target");
        // Three "target" models sit at z = -30 with x at 0, 25 and -25, each scaled by 6. Each hit
        // sphere is centred 16 units above the root position.
        loadDrawableNoFlip.addNode(new EulerTransform(0.0f, 0.0f, -30.0f, 0.0f, 0.0f, 0.0f));
        loadDrawableNoFlip.getRootNode().setScale(6.0f);
        // The first target writes its hit centre as literals. The other two read it from their
        // root node position plus 16 in y.
        loadDrawableNoFlip.setHitTest(new tordania.shape.Sphere(0.0f, 16.0f, -30.0f));
        this.targets.add(loadDrawableNoFlip);
        addActor(loadDrawableNoFlip);
        loadDrawableNoFlip = ModelLoader.loadDrawable("target");
        loadDrawableNoFlip.addNode(new EulerTransform(25.0f, 0.0f, -30.0f, 0.0f, 0.0f, 0.0f));
        loadDrawableNoFlip.getRootNode().setScale(6.0f);
        loadDrawableNoFlip.setHitTest(new tordania.shape.Sphere(loadDrawableNoFlip.getRootNode().getPosition(Axis.X), loadDrawableNoFlip.getRootNode().getPosition(Axis.Y) + 16.0f, loadDrawableNoFlip.getRootNode().getPosition(Axis.Z)));
        this.targets.add(loadDrawableNoFlip);
        addActor(loadDrawableNoFlip);
        loadDrawableNoFlip = ModelLoader.loadDrawable("target");
        loadDrawableNoFlip.addNode(new EulerTransform(-25.0f, 0.0f, -30.0f, 0.0f, 0.0f, 0.0f));
        loadDrawableNoFlip.getRootNode().setScale(6.0f);
        loadDrawableNoFlip.setHitTest(new tordania.shape.Sphere(loadDrawableNoFlip.getRootNode().getPosition(Axis.X), loadDrawableNoFlip.getRootNode().getPosition(Axis.Y) + 16.0f, loadDrawableNoFlip.getRootNode().getPosition(Axis.Z)));
        this.targets.add(loadDrawableNoFlip);
        addActor(loadDrawableNoFlip);
        this.hudCamera = new Joystick(tordania.touch.Alignment.LowerLeft);
        // The joystick both follows the finger and moves its button with it. It is the sensor for
        // the robot's walking base controller.
        this.hudCamera.setMoveFollow();
        this.hudCamera.setButtonFollow();
        this.touchController.addTarget(this.hudCamera);
        this.hudMeter = new Crosshair();
        this.touchController.addTarget(this.hudMeter);
        this.hudTopLeft = new Button2(100.0f, 100.0f, 250.0f, tordania.touch.Alignment.LowerLeft);
        this.touchController.addTarget(this.hudTopLeft);
        this.hudButton = new Button2(75.0f, 75.0f, 10.0f, tordania.touch.Alignment.UpperLeft);
        this.hudButton.setTexture(GameContext.getTextureManager().registerMaterialName("particle"));
        this.touchController.addTarget(this.hudButton);
        // The drag pad holds the scene camera and becomes the sensor for the robot body
        // controller.
        DragPad dragPad = new DragPad(this.camera, tordania.touch.Alignment.LowerRight);
        this.touchController.addTarget(dragPad);
        this.robot = new GameCamera();
        this.robot.setBaseController(new WalkingRobotController("robotlegsflying2"));
        this.robot.getBaseController().setSensor(this.hudCamera);
        this.robot.setModelController(new RobotController("robotbodyflying2"));
        ((RobotController) this.robot.getModelController()).setSpeedLimiter(this.robot.getLookOffset());
        this.robot.getModelController().setSensor(dragPad);
        this.robot.setButton(this.hudTopLeft);
        this.robot.setCrosshair(this.hudMeter);
        this.robot.setRenderables(this.targets);
        this.robot.setCameraEnabled(true);
        addActor(this.robot);
        Log.v("TestingLocation", "constructor succeeded");
    }

    @Override
    public final void onEnter() {
        try {
            updateLoading();
            this.ready = true;
        } catch (Exception e) {
            CrashReport.logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public final void drawFrame(AndroidGL20 androidGL20) {
        this.touchController.update();
        // while the button is held, toggle the robot's state at most every 500 ms
        if (!(this.hudButton == null || !this.hudButton.isPressed() || this.robot == null)) {
            if (Clock.now() - this.lastBlinkTime > 500) {
                this.blinkOn = !this.blinkOn;
                this.robot.setCameraEnabled(this.blinkOn);
                this.lastBlinkTime = Clock.now();
            }
        }
        if (this.robot != null) {
            // The robot updates the camera before `super.drawFrame`, so this frame already draws
            // from the moved view.
            this.robot.update(this.camera);
        }
        super.drawFrame(androidGL20);
        this.light.update(this.camera);
        drawActors(androidGL20);
        // The HUD renders after the actors so that it draws on top of them.
        this.touchController.render(androidGL20);
        endOffscreen();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.ready) {
            return false;
        }
        return this.touchController.onTouchEvent(motionEvent);
    }
}
