/*
 * Base for an image placed in an atlas: repack sets its pixel offset, computeTexCoords turns
 * offset and size into 0 to 1 texture coordinates, and subclasses draw their pixels at that
 * offset.
 */
package app.atlas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A small image in a texture.
 */
public abstract class Tile {
    public final int id;
    public int width;
    public int height;

    int offsetX;
    int offsetY;
    public float texLeft;
    public float texRight;
    public float texTop;
    public float texBottom;
    /**
     * Cleared by markAllUnused and set again by lookups; repack drops tiles left false.
     */
    public boolean visible = true;
    public boolean dirty = true;

    public Tile(int atlasIndex, int width, int height) {
        this.width = width;
        this.height = height;
        this.id = atlasIndex;
    }

    public final void setOffset(int atlasX, int atlasY) {
        this.offsetX = atlasX;
        this.offsetY = atlasY;
        dirty = false;
    }

    public abstract void draw(Canvas canvas, Bitmap _atlasBitmap);

    public final void computeTexCoords(int atlasWidth, int atlasHeight) {
        // Offset 51 and width 30 in a 128-wide atlas give texLeft 51/128 and texRight 81/128.
        texLeft = (float)offsetX / atlasWidth;
        texRight = (float)(offsetX + width) / atlasWidth;
        texTop = (float)offsetY / atlasHeight;
        texBottom = (float)(offsetY + height) / atlasHeight;
    }

    @Override
    public String toString() {
        return super.toString()+" "+ width   +" "+height;
    }
}
