/*
 * Routes tiles into 25 text pages, 20 overlay atlases and one dynamic atlas per addNinePatch call,
 * and maps an integer index back to a GL texture handle. Pages get indices 0 to 24, overlays 25 to
 * 44 and dynamic atlases 45 upward, matching the ranges getPageTexture decodes; indices of -100 or
 * below read a static ring of 30 pairs instead. balancePages picks the least used page and overlay
 * for new tiles and hides every page and overlay tile, so only tiles looked up again before
 * rebuildAll survive the repack.
 */
package app.atlas;

import java.util.ArrayList;
import java.util.HashMap;

import Platform.graphics.ScaledBitmap;
import app.text.TextLine;
import app.expression.RectExpression;

/**
 * Tracks and supports all atlases, sources, and lookups.
 */
public final class AtlasManager {
    int baseSize;

    private static int ringIndex = -1;
    private static int[] ringKeys = new int[30];
    private static int[] ringValues = new int[30];
    final int pageCount = 25;
    int currentPage = 0;
    TextureAtlas[] pages = new TextureAtlas[pageCount];
    final int overlayCount = 20;
    int currentOverlay = 0;
    final TextureAtlas[] overlays = new TextureAtlas[overlayCount];
    final HashMap byKey = new HashMap();
    final ArrayList dynamicPages = new ArrayList();
    /**
     * Stores a pair in the next of 30 slots, overwriting the oldest after 30 pushes, and returns
     * the slot; callers encode it as -100 - slot, so slot 0 becomes -100 and slot 29 becomes -129.
     */
    public static int pushPair(int a, int b) {
        ringIndex = (ringIndex + 1) % 30;
        ringKeys[ringIndex] = a;
        ringValues[ringIndex] = b;
        return ringIndex;
    }

    public final int getPageTexture(int dsid) {
        if (dsid <= -100) {
            return ringKeys[-100 - dsid];
        } else if (dsid < pageCount) {
            return pages[dsid].getTextureHandle();
        } else if (dsid < pageCount + overlayCount) {
            return overlays[dsid - pageCount].getTextureHandle();
        } else {
            // Dynamic atlases follow pages and overlays, so dsid 47 reads dynamicPages entry 2.
            return ((TextureAtlas)dynamicPages.get(dsid - overlayCount - pageCount)).getTextureHandle();
        }
    }

    public static int getRingValue(int index) {
        if (index <= -100) {
            return ringValues[-100 - index];
        } else throw new RuntimeException();
    }

    public static boolean hasRingValue(int index) {
        return index <= -100 && ringValues[-100 - index] != 0;
    }

    public AtlasManager(int textureSize) {

        for (int i = 0; i < pages.length; i++) {
            pages[i] = new TextureAtlas(i, textureSize);
        }
        for (int i = 0; i < overlays.length; i++) {
            overlays[i] = new TextureAtlas(pageCount + i, textureSize);
        }
        this.baseSize = textureSize;
    }

    public final Tile addSourceTile(TextLine line) {
        return pages[currentPage].addSource(line);
    }

    public final NinePatchTile addNinePatch(ScaledBitmap bitmap, RectExpression padding, int w, int h) {
        // With distinct names, byKey.size() equals the new atlas's position in dynamicPages, so
        // its index maps back through getPageTexture; the third nine-patch gets 47.
        TextureAtlas atlas = new TextureAtlas(pageCount + overlayCount + byKey.size(), baseSize);
        byKey.put(padding.name, atlas);
        dynamicPages.add(atlas);
        return atlas.addImage(bitmap, padding, w, h);
    }

    public final NinePatchTile updateNinePatch(RectExpression padding, int w, int h) {
        TextureAtlas atlas = (TextureAtlas) byKey.get(padding.name);
        if (atlas != null) {
            Tile t = (Tile) atlas.tilesByKey.get(padding.name);
            if (!(t instanceof NinePatchTile)) {
                return null;
            }
            // Marks the tile in use so the next repack keeps it; a grown tile flags the atlas so
            // it is redrawn at the new size.
            t.visible = true;
            if (((NinePatchTile) t).expandTo(w, h)) {
                atlas.dirty = true;
            }
            return (NinePatchTile) t;
        }
        return null;
    }

    public final void clearDynamic() {
        for (Object i : dynamicPages) {
            ((TextureAtlas) i).clear();
        }
        byKey.clear();
        dynamicPages.clear();
    }


    /**
     * Overlays are searched before pages and the first hit wins; the atlas lookup also marks the
     * tile visible.
     */
    public final Tile findTile(Object key) {
        for (Object i : overlays) {
            Tile t = ((TextureAtlas) i).findTile(key);
            if (t != null) return t;
        }
        for (Object i : pages) {
            Tile t = ((TextureAtlas) i).findTile(key);
            if (t != null) return t;
        }
        return null;
    }

    public final Tile addBitmapTile(String key, ScaledBitmap bitmap) {

        // Only exactly 512x512 or 1024x1024 bitmaps skip this branch; a 512x300 bitmap goes
        // straight onto the current overlay.
        if ((bitmap.getX() != 512 || bitmap.getY() != 512) && (bitmap.getX() != 1024 || bitmap.getY() != 1024)) {
            return overlays[currentOverlay].addBitmapTile(key, bitmap);
        }
        // Large square bitmaps get an overlay of their own when one is free.
        int i = 0;
        for (Object j : overlays) {
            // An overlay counts as free when its usedArea is 0; setting it to 1 reserves it for
            // this bitmap until repack recomputes it or clear resets it.
            boolean notUsed = ((TextureAtlas)j).usedArea == 0 && i != currentOverlay;
            if (notUsed) {
                ((TextureAtlas)j).usedArea = 1;
                return overlays[i].addBitmapTile(key, bitmap);
            }
            i++;
        }
        return overlays[currentOverlay].addBitmapTile(key, bitmap);
    }

    public final void rebuildAll() {
        for (Object i : pages) {
            ((TextureAtlas)i).repack();
        }
        for (Object i : overlays) {
            // estimateUsage adds 1 per tile even when hidden, so 0 means the overlay holds no
            // tiles at all, and clear may then delete its texture.
            if(((TextureAtlas)i).estimateUsage() == 0) {
                ((TextureAtlas)i).clear();
            } else ((TextureAtlas)i).repack();
        }
        for (Object i : byKey.values()) {
            ((TextureAtlas)i).repack();
        }
    }

    public final void balancePages() {
        currentOverlay = 0;
        // Usage must be measured before markAllUnused, because estimateUsage only counts the area
        // of visible tiles; strict less-than keeps the lowest index on ties.
        int i2 = overlays[0].estimateUsage();
        for (int i = 1; i < overlays.length; i++) {
            int j = overlays[i].estimateUsage();
            if (j < i2) {
                currentOverlay = i;
                i2 = j;
            }
        }
        // Every tile is hidden here; any not found again before the next repack is dropped from
        // its atlas.
        for (Object k: overlays) {
            ((TextureAtlas)k).markAllUnused();
        }
        currentPage = 0;
        i2 = pages[0].estimateUsage();
        for (int i = 1; i < pages.length; i++) {
            int j = pages[i].estimateUsage();
            if (j < i2) {
                currentPage = i;
                i2 = j;
            }
        }

        for (Object k : pages) {
            ((TextureAtlas)k).markAllUnused();
        }
    }

    public final void clearOverlays() {
        for (Object i : overlays) {

            ((TextureAtlas)i).clear();
        }
    }

}
