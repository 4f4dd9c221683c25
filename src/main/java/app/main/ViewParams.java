package app.main;

import app.message.ClipCanvas;
import app.message.Point;

/**
 * The input of one frame as the canvas gathers it: the pointer and its press, move and release
 * points, a tap, the d-pad and the back, menu and centre keys; everything starts cleared.
 */
public final class ViewParams
{
    public ClipCanvas canvas;
    public int x;
    public int y;
    public byte dpadX;
    public byte dpadY;
    public boolean backPressed;
    public boolean menuPressed;
    public boolean centerPressed;
    public boolean tapped;
    public Point pressPoint;
    public Point releasePoint;
    public Point movePoint;
    public final int slotCount;
    public final int[] slots;
    public int padding;
    
    public ViewParams() {
        this.backPressed = false;
        this.menuPressed = false;
        this.centerPressed = false;
        this.tapped = false;
        this.pressPoint = null;
        this.releasePoint = null;
        this.movePoint = null;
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
