package app.main;

import app.message.ClipCanvas;
import app.message.Point;

/**
 * Mutable holder of view placement and state; everything starts hidden, disabled, unfocusable,
 * unpressed and without click, hover or release points.
 */
public final class ViewParams
{
    public ClipCanvas owner;
    public int x;
    public int y;
    public byte alignX;
    public byte alignY;
    public boolean visible;
    public boolean enabled;
    public boolean focusable;
    public boolean pressed;
    public Point onClick;
    public Point onHover;
    public Point onRelease;
    public final int slotCount;
    public final int[] slots;
    public int padding;
    
    public ViewParams() {
        this.visible = false;
        this.enabled = false;
        this.focusable = false;
        this.pressed = false;
        this.onClick = null;
        this.onHover = null;
        this.onRelease = null;
        // slotCount is fixed at 3 and matches the length of slots.
        this.slotCount = 3;
        this.slots = new int[3];
        this.padding = 0;
    }
    
    @Override
    public final String toString() {
        return "CLASS{88}";
    }
}
