/*
 * Holds a padded bitmap and a target size at least as large as the bitmap; draw builds the
 * enlarged image inside the atlas bitmap, and expandTo only grows the target, after which
 * TextureAtlas redraws the tile on its next repack. As draw uses them, xMin and yMin are where the
 * repeated region starts from the left and top, while xMax and yMax are the widths of the right
 * and bottom strips kept unstretched.
 */
package app.atlas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import Platform.graphics.ScaledBitmap;
import app.expression.RectExpression;

/**
 * A nine-patch texture tile.
 */
public final class NinePatchTile extends Tile {
    RectExpression padding;
    ScaledBitmap source;
    private static Paint paint;

    static {
        paint = new Paint();
        paint.setAntiAlias(false);
    }

    /**
     * Both sizes are at least the bitmap's own; a 40x30 bitmap with minimums 100 and 10 gives a
     * 100x30 tile.
     */
    public NinePatchTile(int atlasIndex, ScaledBitmap bitmap, RectExpression padding, int minWidth, int minHeight) {
        super(atlasIndex, Math.max(bitmap.getX(), minWidth), Math.max(bitmap.getY(), minHeight));
        this.source = bitmap;
        this.padding = padding;
    }

    // Draws the corners from the source bitmap and stretches the middle by copying
    // already drawn parts of the atlas bitmap.
    @Override
    public final void draw(Canvas canvas, Bitmap _atlasBitmap) {
        // Destination rects are tile-local after this translate, but source rects on _atlasBitmap
        // are not affected by it, so they add offsetX and offsetY explicitly.
        canvas.translate(offsetX, offsetY);
        try {
            Bitmap draw = null;
            try {
                draw = source.decode();

                int padLeft = padding.xMin;
                int padRight = padding.xMax;
                int padBottom = padding.yMin;
                int padTop = padding.yMax;

                int bw = draw.getWidth();
                int bh = draw.getHeight();
                Rect src = new Rect();
                Rect dst = new Rect();

                // Copies the source's upper-left block, everything but the right strip and bottom
                // strip, unscaled.
                src.left = 0;
                src.top = 0;
                src.right = bw - padRight;
                src.bottom = bh - padTop;
                canvas.drawBitmap(draw, src, src, paint);

                // Each pass copies atlas columns from padLeft up to w0 into w0 onward, doubling
                // the filled span until width - padRight. With bw 30, padLeft and padRight 10,
                // width 100: [10,20) to [20,30), [10,30) to [30,50), [10,50) to [50,90), then w0
                // is 90 and the loop stops.
                src.left = offsetX + padLeft;
                src.top = offsetY;
                src.bottom = offsetY + (bh - padTop);
                dst.top = 0;
                dst.bottom = bh - padTop;
                int w0 = bw - padRight;
                int w1 = w0 + w0 - padLeft;
                while (w0 < width - padRight) {
                    src.right = offsetX + w0;
                    dst.left = w0;
                    dst.right = w1;
                    // A pass that would overrun the right strip is trimmed on both rects by the
                    // same amount, keeping the copy unscaled; with width 80 the third pass copies
                    // [10,30) to [50,70).
                    if (w1 > width - padRight) {
                        int clip = w1 - (width - padRight);
                        src.right -= clip;
                        dst.right -= clip;
                    }
                    canvas.drawBitmap(_atlasBitmap, src, dst, paint);
                    w0 = w1;
                    w1 = w1 + w0 - padLeft;
                }

                // The right strip is placed against the tile's right edge, after the stretched
                // span.
                src.left = bw - padRight;
                src.top = 0;
                src.right = bw;
                src.bottom = bh - padTop;
                dst.left = width - padRight;
                dst.top = 0;
                dst.right = width;
                dst.bottom = bh - padTop;
                canvas.drawBitmap(draw, src, dst, paint);

                // Repeats whole rows from padBottom downward, now full width, so the stretched
                // columns are carried along.
                src.left = offsetX;
                src.top = offsetY + padBottom;
                src.right = offsetX + width;
                dst.left = 0;
                dst.right = width;
                int h0 = bh - padTop;
                int h1 = h0 + h0 - padBottom;
                while (h0 < height - padTop) {
                    src.bottom = offsetY + h0;
                    dst.top = h0;
                    dst.bottom = h1;
                    if (h1 > height - padTop) {
                        int clip = h1 - (height - padTop);
                        src.bottom -= clip;
                        dst.bottom -= clip;
                    }
                    canvas.drawBitmap(_atlasBitmap, src, dst, paint);
                    h0 = h1;
                    h1 = h1 + h1 - padBottom;
                }

                // The bottom-left block goes into the last padTop rows; the next loop copies from
                // these just-drawn rows, so it must come first.
                src.left = 0;
                src.top = bh - padTop;
                src.right = bw - padRight;
                src.bottom = bh;
                dst.left = 0;
                dst.top = height - padTop;
                dst.right = bw - padRight;
                dst.bottom = height;
                canvas.drawBitmap(draw, src, dst, paint);

                src.left = offsetX + padLeft;
                src.top = offsetY + height - padTop;
                src.bottom = offsetY + height;
                dst.top = height - padTop;
                dst.bottom = height;
                w0 = bw - padRight;
                w1 = w0 + w0 - padLeft;
                while (w0 < width - padRight) {
                    src.right = offsetX + w0;
                    dst.left = w0;
                    dst.right = w1;
                    if (w1 > width - padRight) {
                        int clip = w1 - (width - padRight);
                        src.right -= clip;
                        dst.right -= clip;
                    }
                    canvas.drawBitmap(_atlasBitmap, src, dst, paint);
                    w0 = w1;
                    w1 = w1 + w0 - padLeft;
                }

                // Bottom-right corner from the source's last padRight columns and padTop rows.
                src.left = bw - padRight;
                src.top = bh - padTop;
                src.right = bw;
                src.bottom = bh;
                dst.left = width - padRight;
                dst.top = height - padTop;
                dst.right = width;
                dst.bottom = height;
                canvas.drawBitmap(draw, src, dst, paint);
            }
            finally {
                // Returns the decoded bitmap even if a draw throws; the outer finally then undoes
                // the translate.
                if (draw != null) {
                    source.recycleBitmap(draw);
                }
            }
        }
        finally {
            canvas.translate(-offsetX, -offsetY);
        }
    }

    /**
     * Grows each dimension only; returns true when either grew, so a smaller request leaves the
     * tile unchanged and returns false.
     */
    public final boolean expandTo(int width, int height) {
        boolean dirt = false;
        if (this.width < width) {
            this.width = width;
            dirt = true;
        }
        if (this.height < height) {
            this.height = height;
            dirt = true;
        }
        return dirt;
    }
}
