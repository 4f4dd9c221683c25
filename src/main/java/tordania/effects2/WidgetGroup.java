/*
 * Scene that draws up to four grids in a fixed order: background, frame, overlay, foreground. Null
 * grids are skipped. Only createBar fills one of them, the background, using a mask material
 * registered once and shared by every instance. The remaining Scene hooks are empty or return
 * null.
 */
package tordania.effects2;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GameContext;
import tordania.effects.Effect;
import tordania.graphics.mesh.Grid;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.shape.HitTest;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

public final class WidgetGroup implements Scene {

    /**
     * 背景
     */
    private Grid background;
    private Grid frame;
    private Grid overlay;
    private Grid foreground;

    /**
     * Material ids registered on the first createBar call and reused after that.
     */
    private static int[] colors;

    /**
     * 创建条形图
     */
    public final void createBar(int width, int length, int frame) {
        if (colors == null) colors = new int[] { GameContext.getTextureManager().registerMaterialName("maskworld") };
        // The bar spans frame minus length, with one segment per 10 units. Frame 100 and length 40
        // give 60 with 6 segments; integer division gives 0 segments for spans under 10. The
        // parameter frame hides the field of that name.
        background = new Grid(5, frame - length, 1, (frame - length) / 10, 1, (frame - length) / 10);
        background.getMaterial().setTexture(colors[0]);
        // Depth testing is off so the bar draws over whatever is already there.
        background.getState().depthTest = false;

        // Places the bar at X = width, with no offset on the other axes and no rotation.
        PointRotationY model = new PointRotationY(width, 0, 0.0f, 0.0f);
        background.addNode(model);

    }

    @Override
    public final void render(AndroidGL20 gl, Camera camera, Light light) {
        // Draw order sets the layering; with depth testing off, later grids cover earlier ones.
        if (background != null) {
            background.render(gl, camera, light);
        }
        if (frame != null) {
            frame.render(gl, camera, light);
        }
        if (overlay != null) {
            overlay.render(gl, camera, light);
        }
        if (foreground != null) {
            foreground.render(gl, camera, light);
        }
    }

    @Deprecated
    @Override
    public final void setHitTest(HitTest view) {
    }

    @Deprecated
    @Override
    public final HitTest getView() {
        return null;
    }

    @Deprecated
    @Override
    public final void addEffect(Effect e) {
    }

    @Deprecated
    @Override
    public final void addNode(Transform node) {
    }

    @Deprecated
    @Override
    public final Transform getRootNode() {
        return null;
    }

    @Override
    public final void reset() {
        if (background != null) {
            background.reset();
        }
        if (frame != null) {
            frame.reset();
        }
        if (overlay != null) {
            overlay.reset();
        }
        if (foreground != null) {
            foreground.reset();
        }

    }

    @Deprecated
    @Override
    public final Mesh getState() {
        return null;
    }

    @Deprecated
    @Override
    public final RenderState getMaterial() {
        return null;
    }
}
