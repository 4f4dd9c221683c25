/*
 * Holds fractional crop bounds inside one tile and writes the matching texture coordinates for a
 * four-vertex quad into a FloatBuffer; CropAdjuster can rewrite the fractions before writeVertices
 * runs.
 */
package app.atlas;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Texture coordinates of a cropped quad, based on one tile.
 */
public final class QuadVertices {
    int bufferOffset;
    float fracLeft;
    float fracTop;
    float fracRight;
    float fracBottom;
    Tile tile;

    public QuadVertices() {
    }

    public QuadVertices(Tile tile, int bufferOffset, float x0, float y0, float x1, float y1) {
        this.tile = tile;
        this.bufferOffset = bufferOffset;
        this.fracLeft = x0;
        this.fracTop = y0;
        this.fracRight = x1;
        this.fracBottom = y1;
    }

    public final void set(Tile tile, int bufferOffset, float x0, float y0, float x1, float y1) {
        this.tile = tile;
        this.bufferOffset = bufferOffset;
        this.fracLeft = x0;
        this.fracTop = y0;
        this.fracRight = x1;
        this.fracBottom = y1;
    }

    public final void writeVertices(FloatBuffer quadBuffer) {
        // Each coordinate interpolates between the tile's texture edges: texLeft 0.25, texRight
        // 0.5 and fracLeft 0.5 give u0 0.375.
        float u0 = tile.texLeft * (1.0f - fracLeft) + tile.texRight * fracLeft;
        float v0 = tile.texTop * (1.0f - fracTop) + tile.texBottom * fracTop;
        float u1 = tile.texRight * fracRight + tile.texLeft * (1.0f - fracRight);
        float v1 = tile.texBottom * fracBottom + tile.texTop * (1.0f - fracBottom);
        ((Buffer) quadBuffer).position(bufferOffset);
        quadBuffer.put(u0).put(v0);
        quadBuffer.put(u1).put(v0);
        quadBuffer.put(u0).put(v1);
        quadBuffer.put(u1).put(v1);
    }
}
