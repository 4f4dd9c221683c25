/*
 * Contract for touch widgets: update positions them, render draws them, and touchDown reports
 * whether the widget claimed a touch.
 */
package tordania.touch;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.scene.Camera;

/**
 * <b>Required data for a GUI widget.</b>
 */
public interface Widget {

    void update();

    void render(AndroidGL20 gl, Camera c);

    boolean touchDown(float x, float y);

    boolean touchDragged(float x, float y);

    void dispose();

    void touchUp();
}
