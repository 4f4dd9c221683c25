/*
 * Drives a 3D castle scene whose camera orbits a centre point on a sphere and can switch into a
 * closer pan mode centred on a picked square. onTouchEvent turns one-finger drags into azimuth and
 * elevation changes. It turns two-finger moves into a ground-plane pan offset and an orbit-size
 * zoom. A pinch-in starts a multi-frame camera move set up by computeStep. drawFrame advances that
 * move one step per frame, then draws the base scene, the actors and four extra effect actors. The
 * touch handler and drawFrame share panning, animating, the step vectors and counters, and
 * pinchFailed, which holds the gesture state: 0 idle, 1 one-finger drag, 2 two-finger gesture.
 */
package tordania.scene2;

import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.protocol.variant.VariantValue;
import app.CrashReport;
import tordania.core.GameContext;
import tordania.picking.RenderResources;
import tordania.geometry.FpsCounter;
import tordania.geometry.Vector3;
import tordania.effects2.CloudEffect;
import tordania.effects2.WallLayout;
import tordania.effects2.WaterEffect;
import tordania.scene4.SceneBuilder;
import tordania.scene4.SceneLoader;
import tordania.light.PointLight;
import tordania.model.ModelLoader;
import tordania.layout.BoardLayout;
import tordania.layout.TileLayerBuilder;
import tordania.shader2.ShaderType;
import tordania.texture.BitmapTexture;
import tordania.transform.PointRotationY;

public final class OrbitScreen extends Scene {
    /**
     * Three water-effect actors drawn after the scene's own actors in drawFrame; floorActor reuses
     * waterActor's texture.
     */
    private WaterEffect castleActor, waterActor, floorActor;
    private WallLayout wallActor;
    protected BoardLayout renderer;

    /**
     * Reset to 0 at the end of each frame that completes without an exception; being static, one
     * value is shared by all instances.
     */
    public static int renderCount = 0;
    private CloudEffect shadowActor;
    /**
     * True while the camera is in pan mode around rotationAxis; each pinch-in that passes its
     * threshold flips it.
     */
    private boolean panning = false;
    /**
     * Set when a pinch-in starts a multi-frame camera move; drawFrame clears it when stepIndex
     * reaches stepFrames.
     */
    private boolean animating = false;
    private Vector3 cameraStep = null;
    private Vector3 targetStep = null;
    /**
     * Frame count of the current move; only entering pan mode recomputes it, so leaving pan mode
     * reuses the count from the last entry.
     */
    private int stepFrames = 10;
    private int stepIndex = 0;

    /**
     * cameraStep spreads the camera's move to getPosition() over stepFrames frames. Every x and z
     * branch works out to (getPosition() - camera.eye) / stepFrames, so the sign follows the
     * direction of travel. For example, camera x 2, target x 8 and 10 frames give a step of 0.6.
     */
    private void computeStep(){
        cameraStep = new Vector3();
        if (camera.eye.x >= 0 && this.getPosition().x >= 0){
            if (!(camera.eye.x > this.getPosition().x))
            cameraStep.x = (this.getPosition().x - camera.eye.x) / stepFrames;
            else cameraStep.x = -(camera.eye.x - this.getPosition().x) / stepFrames;
        }
        else if (camera.eye.x <= 0 && this.getPosition().x <= 0){
            if (camera.eye.x > this.getPosition().x)
                cameraStep.x = (this.getPosition().x - camera.eye.x) / stepFrames;
            else cameraStep.x = -(camera.eye.x - this.getPosition().x) / stepFrames;
        } else if (camera.eye.x <= 0 && this.getPosition().x >= 0){
            cameraStep.x = (this.getPosition().x - camera.eye.x) / stepFrames;
        } else {
            cameraStep.x = -(camera.eye.x - this.getPosition().x) / stepFrames;
        }


        if (camera.eye.z >= 0 && this.getPosition().z >= 0){
            if (!(camera.eye.z > this.getPosition().z))
                cameraStep.z = (this.getPosition().z - camera.eye.z) / stepFrames;
            else cameraStep.z = -(camera.eye.z - this.getPosition().z) / stepFrames;
        }
        else if (camera.eye.z <= 0 && this.getPosition().z <= 0){
            if (camera.eye.z > this.getPosition().z)
                cameraStep.z = (this.getPosition().z - camera.eye.z) / stepFrames;
            else cameraStep.z = -(camera.eye.z - this.getPosition().z) / stepFrames;
        } else if (camera.eye.z <= 0 && this.getPosition().z >= 0){
            cameraStep.z = (this.getPosition().z - camera.eye.z) / stepFrames;
        } else {
            cameraStep.z = -(camera.eye.z - this.getPosition().z) / stepFrames;
        }

        // The y step carries the sign of the move, as x and z do; both drawFrame paths add it.
        if (camera.eye.y > this.getPosition().y){
            cameraStep.y = -(camera.eye.y - this.getPosition().y) / stepFrames;
        }else{
            cameraStep.y = (this.getPosition().y - camera.eye.y) / stepFrames;
        }

        // With camera.target at the origin, the pan path adds this n times and lands target on
        // rotationAxis in x and z. Leaving pan mode zeroes rotationAxis first, so the step becomes
        // target/n and n subtractions bring target back to the origin.
        targetStep = new Vector3();
        targetStep.x = (camera.target.x + rotationAxis.x) / stepFrames;
        targetStep.y = 0;
        targetStep.z = (camera.target.z + rotationAxis.z) / stepFrames;
    }

    /**
     * While drawFrame runs this holds the milliseconds since the previous completed frame ended;
     * between frames it holds that frame's end time.
     */
    private long lastFrameTime2 = 0;

    /**
     * Runs the no-argument constructor first, so wallActor is already looked up before it is added
     * here; the backdrop is built from the given keys.
     */
    public OrbitScreen(VariantValue[] keys) {
        this();

        this.textures = keys;
        backdrop = TileLayerBuilder.createFallbackLayer(this.textures, this);

        addActor(wallActor);
    }

    /**
     * Sets up the orbit shape, light, board layout and the SceneBuilder objects, then the castle,
     * water and floor effect actors; the scene starts not visible but ready.
     */
    public OrbitScreen() {
        setShape(7, 3f);

        light = new PointLight();
        renderer = new BoardLayout(scale);

        this.sceneLoader = new SceneLoader();
        SceneBuilder builder = new SceneBuilder();

        builder.buildCastleScene(this);
        builder.addFountain(this);
        builder.addKing(this);
        picker = builder.createSquare(scale , this);
        // Because of the cast, an object of another type stored under "wall" throws
        // ClassCastException here, and this constructor does not catch it.
        this.wallActor = (WallLayout) sceneLoader.getNamedObject("wall");
        this.shadowActor = builder.createClouds();
        this.shadowActor.getMaterial().setVisible(true);

        // load textures

        BitmapTexture textureBg = new BitmapTexture("water8");
        textureBg.dispose();

        BitmapTexture textCastle = new BitmapTexture("bottomcastle");
        textCastle.dispose();

        this.castleActor = new WaterEffect(ModelLoader.loadDrawable("bottomcastle",false));
        castleActor.addNode(new PointRotationY(0,0,0,0));
        castleActor.getMaterial().loadTexture(textCastle);

        this.waterActor = new WaterEffect();
        waterActor.addNode(new PointRotationY(-13.5f, 0.01f, 6f, 0));
        waterActor.getMaterial().loadTexture(textureBg);

        this.floorActor = new WaterEffect((byte) 0);
        floorActor.addNode(new PointRotationY(0, -0.05f, 0, 0));
        floorActor.getMaterial().setTexture(waterActor.getMaterial().getTexture());
        floorActor.waveStrength = 4.0f;

        this.visible = false;
        this.ready = true;
    }

    @Override
    public final void onEnter() {
        try {
            updateLoading();
            castleActor.reset();
            waterActor.reset();
            floorActor.reset();
        } catch (Exception ex) {
            CrashReport.logger.logException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public final void onTextureReady(int index, VariantValue key) {

    }

    @Override
    public final void drawFrame(AndroidGL20 param) {
        try {
            this.lastFrameTime2 = System.currentTimeMillis() - lastFrameTime2;

            super.drawFrame(param);
            if (animating) {

                // Pan path: eye and target move by their full steps. When stepIndex equals
                // stepFrames the move ends. Setting pinchFailed to 0 stops the pinch that started
                // the move from acting until a new touch begins.
                if (panning) {
                    camera.eye.add(cameraStep);
                    camera.target.add(targetStep);
                    stepIndex++;
                    if (stepIndex == stepFrames) {
                        stepIndex = 0;
                        animating = false;
                        needsUpdate = true;
                        pinchFailed = 0;
                    }
                } else {
                    // The orbit path adds y and subtracts the target step. It also ends early
                    // once the horizontal target-to-camera distance exceeds getSize(), so the
                    // camera cannot overshoot the orbit radius.
                    camera.eye.x += cameraStep.x;
                    camera.eye.y += cameraStep.y;
                    camera.eye.z += cameraStep.z;
                    camera.target.subtract(targetStep);
                    stepIndex++;
                    if (Vector3.distanceXZ(camera.target, camera.eye) > getSize()) {
                        stepIndex = stepFrames;
                    }
                    if (stepIndex >= stepFrames) {
                        stepIndex = 0;
                        animating = false;
                        needsUpdate = true;
                        pinchFailed = 0;
                    }
                }
            }

            // The light is updated after the step above, so it uses this frame's eye and target.
            light.update(camera);
            GameContext.getShaderManager().useShaderOfType(ShaderType.PerPixelTexturedShaderNoLight);
            updateTasks(param);
            drawActors(param);

            this.castleActor.render(param, camera, light);
            this.waterActor.render(param, camera, light);
            this.floorActor.render(param, camera, light);
            this.shadowActor.render(param, camera, light);
            endOffscreen();
            renderCount = 0;
            lastFrameTime2 = System.currentTimeMillis();
        } catch (Exception ex) {
            CrashReport.logger.logException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public final void onTexturesReady(VariantValue[] keys, boolean dataChanged) {
        if (visible) {
            SceneBuilder builder = new SceneBuilder();
            setShape(7, 3f);

            light = new PointLight();
            renderer = new BoardLayout(scale);

            if (sceneLoader == null) this.sceneLoader = new SceneLoader();
            builder.buildCastleScene(this);
            builder.addFountain(this);
            builder.addKing(this);
            picker = builder.createSquare(scale , this);
            this.backdrop = TileLayerBuilder.createFallbackLayer(this.textures, this);

            this.wallActor = (WallLayout) sceneLoader.getNamedObject("wall");
            this.shadowActor = builder.createClouds();
            this.shadowActor.getMaterial().setVisible(true);



            this.visible = false;
            this.ready = true;
        }
        this.textures = keys;
       clearTasks();
        removeActor(this.wallActor);
        if (dataChanged) addActor(this.wallActor);
        backdrop = TileLayerBuilder.createFallbackLayer(keys, this);

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A second finger switches to two-finger mode and records the base finger distance,
            // the midpoint and both finger positions; if pointer 1 cannot be read, pinchFailed
            // goes back to 0.
            case MotionEvent.ACTION_POINTER_DOWN: {
                pinchFailed = 2;
                pinchBaseDistance = getPinchDistance(event);
                try {
                    originX = (event.getX(1) + x) * 0.5f;
                    originY = (event.getY(1) + y) * 0.5f;
                    firstFingerX = event.getX();
                    firstFingerY = event.getY();
                    secondFingerX = event.getX(1);
                    secondFingerY = event.getY(1);
                } catch (Exception ex) {
                    pinchFailed = 0;
                }
                break;
            }

            // Lifting a non-last finger ends the gesture; the remaining finger does nothing until
            // a new ACTION_DOWN sets pinchFailed to 1.
            case MotionEvent.ACTION_POINTER_UP: {
                pinchFailed = 0;
                break;

            }

            case MotionEvent.ACTION_UP: {

                break;
            }

            // offsetZ and targetX hold the last x and y used by the drag; speedZ starts a running
            // total of movement.
            case MotionEvent.ACTION_DOWN: {
                offsetZ = event.getX();
                targetX = event.getY();
                speedZ = 0;
                startTime = System.currentTimeMillis();
                dragStarted = false;
                pinchFailed = 1;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (pinchFailed == 1) {
                    // The drag starts only after either axis moves more than 2.5% of viewport
                    // entry 3, for example 25 when it is 1000. The reference point then resets to
                    // the current touch, so the first step does not jump by the threshold.
                    if (!dragStarted && (Math.abs(offsetZ - x) > RenderResources.getViewport()[3] * 0.025f || Math.abs(targetX - y) > RenderResources.getViewport()[3] * 0.025f)) {
                        dragStarted = true;
                        offsetZ = x;
                        targetX = y;
                    }
                    // speedZ sums movement even before the drag starts; on the event that starts
                    // it the reference was just reset, so that event adds 0.
                    speedZ = speedZ + Math.abs(offsetZ - x) + Math.abs(targetX - y);
                    if (dragStarted) {


                        // Orbit drag: vertical movement changes elevation by defaultZoom/75 per
                        // unit, clamped to 13..70 degrees. Elevation is measured from the
                        // vertical, with 0.017453292 converting degrees to radians. Elevation 60
                        // and size 10 give y 5 and a horizontal radius of about 8.66; azimuth 0
                        // puts the camera on +z.
                        if (!panning) {
                            setElevation(getElevation() + (targetX - y) * (defaultZoom / 75f));
                            if (getElevation() > 70) setElevation(70);
                            if (getElevation() < 13) setElevation(13);
                            this.getPosition().y = FloatMath.cos(getElevation() * 0.017453292f) * getSize();

                            setAzimuth(getAzimuth() + (offsetZ - x) * this.rotationSpeed);
                            this.getPosition().x = FloatMath.sin(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * getSize();
                            this.getPosition().z = FloatMath.cos(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * getSize();
                            // Clouds show only while the camera is more than 1.5 above the cloud
                            // root node's value at index 1.
                            if (this.getPosition().y - 1.5f > shadowActor.getRootNode().getRawValues()[1]) {
                                shadowActor.getMaterial().setVisible(true);
                            } else {
                                shadowActor.getMaterial().setVisible(false);
                            }

                            // The eye is the orbit position shifted by the pan offset held in
                            // getCameraPosition().
                            camera.eye.set(this.getPosition().x + this.getCameraPosition().x, this.getPosition().y + this.getCameraPosition().y, this.getPosition().z + this.getCameraPosition().z);
                        } else {
                            // In pan mode the drag orbits at a fixed radius of 7.5 around
                            // camera.target, with elevation clamped to 13..45 degrees;
                            // getPosition() is left unchanged.
                            setAzimuth(getAzimuth() + (this.offsetZ - x) * this.rotationSpeed);
                            setElevation(getElevation() + (targetX - y) * (defaultZoom / 75f));
                            if (getElevation() > 45) setElevation(45);
                            if (getElevation() < 13) setElevation(13);
                            camera.eye.x = FloatMath.sin(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * 7.5f + camera.target.x;
                            camera.eye.y = FloatMath.cos(getElevation() * 0.017453292f) * 7.5f;
                            camera.eye.z = FloatMath.cos(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * 7.5f + camera.target.z;
                        }
                        // Moving the reference on every event makes each change relative to the
                        // previous move.
                        offsetZ = x;
                        targetX = y;
                    }
                } else if (pinchFailed == 2) {
                    startTime -= 2000;

                    float currentDistance = getPinchDistance(event);

                    speedZ += Math.abs(pinchBaseDistance - currentDistance);
                    // A pinch-in means the fingers came more than 9% of viewport entry 3 closer
                    // than pinchBaseDistance, for example more than 90 for 1000. In pan mode only
                    // this test acts; two-finger panning and zoom are skipped.
                    final boolean pinchedIn = pinchBaseDistance - currentDistance > RenderResources.getViewport()[3] * 0.09F;
                    if (!panning) {

                        try {

                            // These are the second pointer's coordinates. a is the first finger's
                            // move and b the second's since the last event, with y flipped so up
                            // is positive.
                            float currentFirstX = event.getX(1);
                            float currentFirstY = event.getY(1);

                            float a1 = x - firstFingerX, a2 = firstFingerY - y;
                            float b1 = currentFirstX - secondFingerX, b2 = secondFingerY - currentFirstY;
                            float rB1 = FloatMath.sqrt(a1 * a1 + a2 * a2);
                            float rb = FloatMath.sqrt(b1 * b1 + b2 * b2);
                            float dot = a1 * b1 + a2 * b2;
                            float angle = (dot / (rB1 * rb));

                            // both fingers must move in about the same direction and by similar distances
                            boolean failed = false;
                            // angle is the cosine between the two moves, so 0.9 or more means at
                            // most about 26 degrees apart. If a move has zero length the division
                            // gives NaN, which fails this test, so the length check decides. Both
                            // fingers still means not failed; one still and one moving means
                            // failed.
                            if (angle < 0.9f) {
                                failed = true;
                            } else {
                                float s12 = FloatMath.sqrt((x - firstFingerX) * (x - firstFingerX) + (y - firstFingerY) * (y - firstFingerY));
                                float s32 = FloatMath.sqrt((currentFirstX - secondFingerX) * (currentFirstX - secondFingerX) + (currentFirstY - secondFingerY) * (currentFirstY - secondFingerY));

                                // Fails when one finger travelled more than four times as far as
                                // the other, for example 50 against 10.
                                if (s12 > s32 * 4 || s32 > s12 * 4) failed = true;
                            }

                            if (!failed) {
                                // Position/rotation
                                float fixedUnit = (this.defaultZoom * getSize()) / (11000);
                                // The horizontal eye-to-target direction is measured against
                                // lightDirection and upVector. Its angles, put into 0..360 degrees
                                // by which side of the target the eye is on (57.29578 is 180/pi),
                                // give the directions along which a2 and a1 are applied.
                                this.target = new Vector3(camera.target.x - camera.eye.x, 0, camera.target.z - camera.eye.z);
                                float cos1 = Vector3.dot(lightDirection, target) / this.target.length();
                                float cos2 = Vector3.dot(upVector, target) / this.target.length();
                                float angle1, angle2;
                                if (camera.eye.z > camera.target.z) {
                                    angle1 = (float) (Math.acos(cos1) * 57.295780181884766);
                                } else {
                                    angle1 = 360 - (float) (Math.acos(cos1) * 57.295780181884766);
                                }
                                if (camera.eye.x > camera.target.x) {
                                    angle2 = (float) (Math.acos(cos2) * 57.295780181884766);
                                } else {
                                    angle2 = 360 - (float) (Math.acos(cos2) * 57.295780181884766);
                                }
                                this.lookAt.x += fixedUnit * (((FloatMath.cos(0.017453292f * (angle1)) * (a2)) + (FloatMath.cos(0.017453292f * (angle2)) * (a1))));
                                this.lookAt.z += fixedUnit * ((FloatMath.sin((angle1) * 0.017453292f) * (a2)) + (FloatMath.sin((angle2) * 0.017453292f) * (a1)));

                                // lookAt is clamped to a square of side shapeType*scale centred on
                                // the origin; a product of 21 allows -10.5..10.5 on each axis.
                                float size = shapeType * this.scale;

                                if (this.lookAt.x > size * 0.5f) this.lookAt.x = size * 0.5f;
                                if (this.lookAt.x < -size * 0.5f) this.lookAt.x = -size * 0.5f;
                                if (this.lookAt.z > size * 0.5f) this.lookAt.z = size * 0.5f;
                                if (this.lookAt.z < -size * 0.5f) this.lookAt.z = -size * 0.5f;

                                // The clamped offset becomes the pan offset; eye and target both
                                // shift by it, so the view direction stays the same.
                                this.getCameraPosition().set(lookAt);
                                camera.eye.set(this.getPosition().x + this.getCameraPosition().x, this.getPosition().y + this.getCameraPosition().y, this.getPosition().z + this.getCameraPosition().z);
                                camera.target.set(this.rotationAxis.x + this.getCameraPosition().x, this.rotationAxis.y + this.getCameraPosition().y, this.rotationAxis.z + this.getCameraPosition().z);
                            }
                            // Finger references update even when the move failed, so each event is
                            // compared only with the previous one.
                            firstFingerX = x;
                            firstFingerY = y;
                            secondFingerX = currentFirstX;
                            secondFingerY = currentFirstY;

                            // Zoom acts only when the finger distance changed by more than 0.5% of
                            // viewport entry 3.
                            if (Math.abs(pinchBaseDistance - currentDistance) > RenderResources.getViewport()[3] * 0.005f) {

                                float speed = pinchBaseDistance - currentDistance;
                                // Once three speeds are stored, the oldest is dropped and the
                                // speed is the mean of the last three. For example, [10, 20, 30]
                                // plus 40 gives [20, 30, 40] and speed 30. Before that, the raw
                                // speed is used and stored.
                                if (pending.size() >= 3) {
                                    pending.remove(0);
                                    pending.add(pinchBaseDistance - currentDistance);
                                    speed = (pending.get(0) + pending.get(1) + pending.get(2)) / 3;
                                } else pending.add(speed);

                                // Fingers moving together give a positive speed and grow the orbit
                                // size, moving the camera away; the size is then clamped between
                                // getMinSize() and getMaxSize().
                                setSize(getSize() + speed * scaleFactor);
                                if (getSize() > this.getMaxSize()) {
                                    setSize(getMaxSize());
                                }
                                if (getSize() < this.getMinSize()) {
                                    setSize(getMinSize());
                                }
                                getPosition().y = FloatMath.cos(getElevation() * 0.017453292f) * getSize();
                                getPosition().x = FloatMath.sin(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * getSize();
                                getPosition().z = FloatMath.cos(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * getSize();
                                if (this.getPosition().y - 1.5f > shadowActor.getRootNode().getRawValues()[1]) {
                                    shadowActor.getMaterial().setVisible(true);
                                } else {
                                    shadowActor.getMaterial().setVisible(false);
                                }
                                camera.eye.set(getPosition().x + getCameraPosition().x, getPosition().y + getCameraPosition().y, getPosition().z + getCameraPosition().z);
                                // Resetting the base distance after each zoom step makes later
                                // speeds, and the next pinch-in test, measure change from this
                                // point rather than from the gesture's start.
                                pinchBaseDistance = getPinchDistance(event);

                            }
                        } catch (Exception ex) {
                            // A failure reading pointer 1 ends the gesture and reports the event
                            // as not handled.
                            pinchFailed = 0;
                            return false;
                        }
                        // Without a pinch-in, an orbit-mode two-finger event ends here.
                        if (!pinchedIn) return true;
                    }

                    // A pinch-in toggles between orbit and pan mode by starting an animated move;
                    // drawFrame applies it and then sets pinchFailed to 0, ending this gesture.
                    if (pinchedIn) {

                        animating = true;
                        needsUpdate = false;
                        if (!panning) {
                            panning = true;
                            if (getElevation() > 45) setElevation(45);
                            // The pan centre is the picked square's root node x and z at height
                            // -5. The target position sits 7.5 from it at the current azimuth and
                            // an elevation of at most 45, with y not offset by the centre.
                            this.rotationAxis.set(this.picker.getRootNode().getRawValues()[0], -5f, this.picker.getRootNode().getRawValues()[2]);
                            this.getPosition().set(FloatMath.sin(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * 7.5f + this.rotationAxis.x, FloatMath.cos(getElevation() * 0.017453292f) * 7.5f, FloatMath.cos(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * 7.5f + this.rotationAxis.z);
                            // Truncates the distance, divides by 1.5 and truncates again: 12.7
                            // gives 12, then 8. The frame-rate clamps below keep 8 at 40 fps but
                            // make it 7 at 20 fps.
                            stepFrames = (int) ((int) Vector3.distance(camera.eye, this.getPosition()) / 1.5f);
                            Log.v("camera" , "frames " + stepFrames + "    len " + Vector3.distance(camera.eye, this.getPosition()) );
                            if (FpsCounter.fps < 25) {
                                if (stepFrames < 3) stepFrames = 3;
                                if (stepFrames > 7) stepFrames = 7;
                            } else if (FpsCounter.fps < 50) {
                                if (stepFrames < 5) stepFrames = 5;
                                if (stepFrames > 10) stepFrames = 10;
                            } else if (FpsCounter.fps < 70) {
                                if (stepFrames < 8) stepFrames = 8;
                                if (stepFrames > 14) stepFrames = 14;
                            } else {
                                if (stepFrames < 13) stepFrames = 13;
                                if (stepFrames > 20) stepFrames = 20;
                            }

                            this.computeStep();
                        } else {
                            // Leaving pan mode puts the target position back on the orbit sphere
                            // of radius getSize() around the origin.
                            panning = false;
                            this.rotationAxis.set(0, 0, 0);
                            getPosition().y = FloatMath.cos(getElevation() * 0.017453292f) * getSize();
                            getPosition().x = FloatMath.sin(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * getSize();
                            getPosition().z = FloatMath.cos(getAzimuth() * 0.017453292f) * FloatMath.sin(getElevation() * 0.017453292f) * getSize();
                            this.computeStep();
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

}
