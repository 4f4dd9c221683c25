/*
 * Owns the tiles of one atlas and its GL texture: the add methods register tiles under a key and
 * flag the atlas dirty, and repack drops tiles whose visible flag is false, sorts the rest by
 * size, places them in rows, draws them into a new bitmap and uploads it. The texture is recreated
 * whenever SimpleGraphics.getFrame() returns a value other than the one stored in contextId. Tiles
 * stay only while something marks them visible between markAllUnused and repack.
 */
package app.atlas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import Platform.graphics.ScaledBitmap;
import Platform.graphics.SimpleGraphics;
import app.expression.RectExpression;
import app.text.TextLine;
import tordania.texture2.BitmapCache;

/**
 * Manages an atlas texture. Tracks tiles, packs them, and uploads the packed Bitmap to a GL texture.
 */
public final class TextureAtlas {

    // Orders tiles by descending height, then by descending width.
    private static Comparator sizeComparator = new Comparator() {
        @Override
        public final int compare(Object obj0, Object obj1) {
            // Returns -1 when a sorts first, being taller or of equal height and wider; 0 only for
            // equal sizes.
            int result = -1;
            Tile a = (Tile)obj0;
            Tile b = (Tile)obj1;
            if (a.height <= b.height) {
                if (a.height < b.height) {
                    result = 1;
                } else if (a.width <= b.width) {
                    result = a.width < b.width ? 1 : 0;
                }
            }
            return result;
        }
    };

    private final int size;
    private final int pageIndex;
    /**
     * Value of SimpleGraphics.getFrame() when textureHandle was created; a mismatch makes repack
     * generate a new texture.
     */
    int contextId = 0;
    protected int textureHandle = 0;
    boolean dirty = true;
    HashMap tilesByKey = new HashMap();
    ArrayList tiles = new ArrayList();
    /**
     * Pixel area of the last packed bitmap; AtlasManager also sets it to 1 to reserve an empty
     * overlay.
     */
    public int usedArea = 0;

    public TextureAtlas(int atlasIndex, int size) {
        this.size = nextPowerOfTwo(size);
        this.pageIndex = atlasIndex;
    }

    private static int nextPowerOfTwo(int x) {
        // Starts at 16, or 256 above 128, and doubles: 5 gives 16, 100 gives 128, 300 gives 512, 0
        // gives 16.
        int out = x > 128 ? 256 : 16;
        while (out < x) {
            out *= 2;
        }
        return out;
    }

    public final Tile addSource(TextLine line) {
        Tile result = new SimpleTile(pageIndex, line);
        tilesByKey.put(line, result);
        tiles.add(result);
        dirty = true;
        return result;
    }

    public final Tile findTile(Object key) {
        Tile found = (Tile)tilesByKey.get(key);
        if (found != null) {
            found.visible = true;
        }
        return found;
    }

    public final Tile addBitmapTile(String key, ScaledBitmap bitmap) {
        Tile result = new BitmapTile(pageIndex, bitmap);
        tilesByKey.put(key, result);
        tiles.add(result);
        dirty = true;
        return result;
    }

    public final NinePatchTile addImage(ScaledBitmap bitmap, RectExpression padding, int w, int h) {
        NinePatchTile result = new NinePatchTile(pageIndex, bitmap, padding, w, h);
        tilesByKey.put(padding.name, result);
        tiles.add(result);
        dirty = true;
        return result;
    }

    public final void markAllUnused() {
        for (int i = 0; i < tiles.size(); i++) {
            ((Tile)tiles.get(i)).visible = false;
        }
    }

    public final int estimateUsage() {
        // Counts visible area plus 1 per tile, hidden or not, so only an atlas with no tiles
        // returns 0.
        int total = 0;
        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = (Tile)tiles.get(i);
            if (tile.visible) {
                int width = tile.width;
                int height = tile.height;
                total += (width * height);
            }
            total++;
        }
        return total;
    }

    public final void clear() {
        tilesByKey.clear();
        tiles.clear();
        usedArea = 0;
        // The texture is deleted only if it was created under the current getFrame() value;
        // otherwise textureHandle is kept, and repack replaces it since contextId differs.
        if (contextId == SimpleGraphics.getFrame() && textureHandle != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureHandle}, 0);
            contextId = 0;
            textureHandle = 0;
        }
    }

    public final void repack() {
        // Nothing happens unless tiles changed or the getFrame() value changed since the texture
        // was made.
        if (dirty || contextId != SimpleGraphics.getFrame()) {
            dirty = false;
            if (contextId != SimpleGraphics.getFrame()) {
                contextId = SimpleGraphics.getFrame();
                int[] tex = new int[1];
                GLES20.glGenTextures(1, tex, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                textureHandle = tex[0];
            }
            dirty = false;
            // Drops tiles not marked visible since the last markAllUnused, removing through the
            // iterator so the key set can change while iterating.
            for (Iterator keyIter = tilesByKey.keySet().iterator(); keyIter.hasNext();) {
                Object key = keyIter.next();
                if (!((Tile) tilesByKey.get(key)).visible) {
                    tiles.remove(tilesByKey.get(key));
                    keyIter.remove();
                }
            }
            // With no tiles left the method returns before usedArea is reset and before any
            // upload.
            if (tiles.isEmpty()) {
                return;
            }
            Collections.sort(tiles,sizeComparator);
            Iterator iter = tiles.iterator();
            // Here dirty means not yet placed; setOffset clears it, so each tile is positioned
            // once.
            while (iter.hasNext()) {
                ((Tile) iter.next()).dirty = true;
            }
            usedArea = 0;
            // Rows start with the tallest unplaced tile; the rest of each row is filled
            // with columns of tiles stacked under each other.
            int x0 = 0;
            int yOut = 0;
            int widthDelta = 0;
            int yDrop = 0;
            for (int i = 0; i < tiles.size(); i++) {
                Tile obj = (Tile)tiles.get(i);
                if (obj.dirty) {
                    // x0 is the row's top y and yDrop the previous row's height, with one pixel of
                    // gap; the first row starts at y 1.
                    x0 += (1 + yDrop);
                    yDrop = obj.height;
                    obj.setOffset(0, x0);
                    yOut = 1 + (0 + obj.width);
                    // yIn is the horizontal space left in the row after its first tile and a gap.
                    int yIn = size - obj.width - 1;
                    for (int j = i + 1; j < tiles.size(); j++) {
                        Tile subobj = (Tile)tiles.get(j);
                        if (subobj.dirty && subobj.width <= yIn) {
                            subobj.setOffset(yOut, x0);
                            int deltaYOut = subobj.width;
                            // Later tiles stack below subobj in the same column while their height
                            // still fits the row; the column is as wide as its widest tile.
                            int deltaYIn = yDrop - subobj.height - 1;
                            int deltaXOut = x0 + subobj.height + 1;
                            for (int k = j + 1; k < tiles.size(); k++) {
                                Tile another = (Tile)tiles.get(k);
                                if (another.dirty && another.width <= yIn && another.height <= deltaYIn) {
                                    another.setOffset(yOut, deltaXOut);
                                    if (another.width > deltaYOut) {
                                        deltaYOut = another.width;
                                    }

                                    deltaXOut += (another.height + 1);
                                    deltaYIn -= (another.height + 1);
                                }
                            }
                            // Example, size 256, tiles 50x20, 30x10, 30x8: the first sits at
                            // (0,1), the second at (51,1), the third under it at (51,12), and yOut
                            // becomes 82, so widthDelta is 81.
                            yOut += (deltaYOut + 1);
                            yIn -= (deltaYOut + 1);
                        }
                    }
                }
                if (yOut - 1 > widthDelta) {
                    widthDelta = yOut - 1;
                }
            }
            // In the example the bitmap becomes nextPowerOfTwo(21) = 32 high and
            // nextPowerOfTwo(81) = 128 wide, so usedArea is 4096.
            int nextHeight = nextPowerOfTwo(x0 + yDrop);
            int nextWidth = nextPowerOfTwo(widthDelta);
            usedArea = nextWidth * nextHeight;
            Bitmap bitmap = null;
            try {
                bitmap = BitmapCache.createBitmap(nextWidth, nextHeight, Bitmap.Config.ARGB_8888);
                Canvas buffer = new Canvas(bitmap);
                for (Iterator tileIter = tiles.iterator(); tileIter.hasNext();) {
                    Tile tile = (Tile) tileIter.next();
                    // Coordinates are normalised to the bitmap's size, not to size; each tile
                    // draws into the same bitmap it may read back from.
                    tile.computeTexCoords(nextWidth, nextHeight);
                    tile.draw(buffer, bitmap);
                }

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            } finally {
                // The bitmap is returned to BitmapCache after the upload, or if anything before it
                // throws.
                if (bitmap != null) {
                    BitmapCache.recycleBitmap(bitmap);
                }
            }
        }
    }

    public final int getTextureHandle() {
        return textureHandle;
    }

}
