/*
 * Draws text labels and bitmaps through QuadBatch, with textures supplied by an AtlasManager. Each
 * draw method looks the image up in the atlas by key, adds it when absent, and queues a quad for
 * the resulting tile. Nine-patches become four quads plus a CropAdjuster command that the base
 * flush runs before UVs are written. flush wraps the base flush with rebuildAll before the draws
 * and balancePages after the counters reset.
 */
package app.text;

import app.atlas.AtlasManager;
import app.atlas.CropAdjuster;
import app.atlas.NinePatchTile;
import app.atlas.QuadVertices;
import app.atlas.Tile;
import app.expression.RectExpression;
import app.resource.ResourceManager;
import app.texture.Rect2;

import Platform.graphics.ScaledBitmap;

public final class TextBatch extends QuadBatch {
    public final AtlasManager glyphCache;

    public TextBatch(int textureSize) {
		glyphCache = new AtlasManager(textureSize);
	}

    /**
     * The TextLine itself is the atlas key, so labels with equal text, style, size and padding
     * share one tile. The label is drawn at the tile's own size, shifted left by padding. Returns
     * the tile width, or 0 when the atlas could not add it.
     */
    public final int drawLabel(float left, float top, TextLine label) {
        Tile preloaded = glyphCache.findTile(label);
        if (preloaded == null) preloaded = glyphCache.addSourceTile(label);
        int labelW = 0;
        if (preloaded != null) {
	        float drawX = left - label.padding;
	        addQuad(drawX, top, drawX + preloaded.width, top + preloaded.height, preloaded);
	        labelW = preloaded.width;
	    }
		return labelW;
	}

    public final void drawImage(float left, float top, float width, float height, ScaledBitmap source, String key) {
        Tile region = glyphCache.findTile(key);
        if (region == null) {
            // When the tile is missing and the bitmap has no data, nothing is drawn or cached, so
            // a later call with loaded data still adds it.
            if (!source.hasData()) return;
            region = glyphCache.addBitmapTile(key, source);
	    }
        if (region != null) addQuad(left, top, left + width, top + height, region);
	}

    public final void drawImageUv(float left, float top, float right, float bottom, ScaledBitmap source, String key, float u1, float v1, float u2, float v2) {
        Tile region = glyphCache.findTile(key);
        if (region == null) {
            if (!source.hasData()) return;
            region = glyphCache.addBitmapTile(key, source);
        }
        if (region != null) addQuadUv(left, top, right, bottom, region, u1, v1, u2, v2);
    }

    public final void drawImageAt(float x, float y, ScaledBitmap source, String key) {
        Tile region = glyphCache.findTile(key);
        if (region == null) {
            if (!source.hasData()) return;
            region = glyphCache.addBitmapTile(key, source);
        }
        if (region != null) addQuad(x, y, x + region.width, y + region.height, region);
    }

    /**
     * The split lines sit at width - xMax and height - yMax; for example width 100 with xMax 20
     * splits at 80. The four quads start at (0, 0), so placement comes entirely from the translate
     * offset. All of them share one atlas tile, and the queued CropAdjuster receives them before
     * flush writes their UVs.
     */
    public final void addNinePatch(RectExpression element, int width, int height) {
        NinePatchTile atlasImage = glyphCache.updateNinePatch(element, width, height);
        if (atlasImage == null) {
            ScaledBitmap source = ResourceManager.images.loadImage(element.name, true);
            if (source == null || !source.hasData()) return;
            atlasImage = glyphCache.addNinePatch(source, element, width, height);
        }
        if (atlasImage != null) {
            int splitX = width - element.xMax;
            int splitY = height - element.yMax;
            QuadVertices frame = addQuad(0.0F, 0.0F, splitX, splitY, atlasImage);
            QuadVertices frame1 = addQuad(splitX, 0.0F, width, splitY, atlasImage);
            QuadVertices frame2 = addQuad(0.0F, splitY, splitX, height, atlasImage);
            QuadVertices frame3 = addQuad(splitX, splitY, width, height, atlasImage);
            CropAdjuster command = new CropAdjuster(frame, frame1, frame2, frame3, atlasImage, width, height);
            commands.add(command);
        }
    }

    public final void drawColoredQuad(float left, float top, float right, float bottom, int color, Rect2 uv) {
        addUvQuad(left, top, right, bottom, color, uv);
    }

    public final void drawImageMirrored(float left, float top, float width, float height, ScaledBitmap source, String key) {
        Tile region = glyphCache.findTile(key);
        if (region == null) {
            if (!source.hasData()) return;
            region = glyphCache.addBitmapTile(key, source);
        }
        // Passing u from 1 to 0 flips the image horizontally. Clipping in addQuadUv still shifts
        // reversed UVs in proportion.
        if (region != null) addQuadUv(left, top, left + width, top + height, region, 1.0f, 0.0f, 0.0f, 1.0f);
    }

    public final void drawImageClipped(float left, float top, float right, float bottom, ScaledBitmap source, String key) {
        Tile region = glyphCache.findTile(key);
        if (region == null) {
            if (!source.hasData()) return;
            region = glyphCache.addBitmapTile(key, source);
        }
        // Uses the quad path whose UVs always start at 0..1 and are recomputed from the clip.
        if (region != null) addClippedQuad(left, top, right, bottom, region);
    }

    public final void resetPen() {
		glyphCache.clearOverlays();
	}

    public final void clearCache() {
		glyphCache.clearDynamic();
	}

    @Override
	protected final int textureForPage(int pageIndex) {
		return glyphCache.getPageTexture(pageIndex);
	}

    @Override
	public final void flush() {
		// rebuildAll runs before any draw is issued, and balancePages runs after the batch
		// counters have been reset.
		glyphCache.rebuildAll();
		super.flush();
		glyphCache.balancePages();
	}
}
