/*
 * Keeps a single sprite, taken from an event payload, at the bottom centre of the view. The
 * constructor only posts a sized event through Node2.sharedOffset. setElement stores the payload
 * sprite and adds it to the canvas. handleEvent positions it on layout, draws it in screen
 * coordinates on render, and passes all other events straight through.
 */
package tordania.effects2;

import Platform.Browser.C_Canvas;

import app.event.EventType;
import app.message.Node2;
import app.chat.AnimatedSprite;
import tordania.core.GlState;
import tordania.scene.Camera;

/**
 * 元素保持器，在屏幕底部居中显示一个元素
 */
public final class ElementHolder { 

    /**
     * element 元素
     */
    private AnimatedSprite element = null;
    /**
     * 是否显示
     */
    private boolean shown = false;

    /**
     * 屏幕状态
     */
    private int screenState = -1;
    /**
     * Filled from viewport entries 2 and 3 on layout; the constructor arguments are not stored
     * here.
     */
    private int width;
    private int height;

    /**
     * 向事件队列发送事件
     */
    public ElementHolder(int width, int height) {

        // Only posts the size through Node2.sharedOffset; layout sizes come later from the camera
        // viewport.
        Node2.sharedOffset.handleEvent(new Node2(width, height, null));
    }

    /**
     * 隐藏
     */
    public final void hide() {
        C_Canvas.removeWidget(element);
    }

    /**
     * 显示
     */
    public final void show() {
        if (element != null) {
            C_Canvas.addWidget(element);
        }
    }

    /**
     * 事件处理
     */
    public final void handleEvent(Node2 event) {
        if (element != null) {
            // The layout places the element at the bottom centre of the view (UPDATE, which it waited for, never comes to a scene).
            if (event.code == EventType.LAYOUT) {

                // The viewport is re-read only when the GL context id changes.
                if (screenState != GlState.getContextId()) {
                    height = Camera.getViewport()[2];
                    width = Camera.getViewport()[3];
                    screenState = GlState.getContextId();
                }

                element.handleEvent(event);

                // Centres horizontally on the stored viewport entry 2 and places the bottom edge
                // on entry 3. With 1920, 1080 and a 400 by 100 element, the result is (760, 980).
                element.posX = (height - element.width) / 2;
                element.posY = width - element.height;
            } else if (event.code == EventType.RENDER) {
                float x = event.target.screenInfo.getOffsetX();
                float y = event.target.screenInfo.getOffsetY();
                // Removes the screen offset for the draw and puts it back in finally.
                event.target.screenInfo.translate(-x, -y);
                try {
                    element.handleEvent(event);
                } finally {
                    event.target.screenInfo.translate(x, y);
                }
            } else {
                element.handleEvent(event);
            }
        }
    }

    /**
     * 从事件中设置元素并显示
     */
    public final void setElement(Node2 event) {

        // The payload must be an AnimatedSprite or the cast throws.
        element = (AnimatedSprite) event.payload;

        element.stopRecovery();
        C_Canvas.addWidget(element);

        shown = true;
    }

}
