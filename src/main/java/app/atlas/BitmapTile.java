/*
 * Draws a ScaledBitmap into an atlas at the tile's offset, scaling it back to the bitmap's getX()
 * by getY() size when it was decoded with a sample size other than 1.
 */
package app.atlas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import Platform.graphics.ScaledBitmap;

/**
 * An image tile sourced from a ScaledBitmap.
 */
public final class BitmapTile extends Tile {

    ScaledBitmap source;
    private static Paint paint;

    static {
        paint = new Paint();
        paint.setAntiAlias(false);
    }

    public BitmapTile(int atlasIndex, ScaledBitmap bitmap) {
        super(atlasIndex, bitmap.getX(), bitmap.getY());
        this.source = bitmap;
    }

    @Override
    public final void draw(Canvas canvas, Bitmap _atlasBitmap) {
        Bitmap draw = null;
        try {
            // The decoded bitmap is handed back through recycleBitmap in the finally block, even
            // if drawing throws.
            draw = source.decode();
            if (source.getSampleSize() == 1) {
                canvas.drawBitmap(draw, offsetX, offsetY, paint);
            } else {
                // Translating first lets the destination rectangle start at 0,0; the reverse
                // translate restores the shared canvas for the next tile.
                canvas.translate(offsetX, offsetY);
                canvas.drawBitmap(draw, new Rect(0, 0, draw.getWidth(), draw.getHeight()),
                        new Rect(0, 0, source.getX(), source.getY()), paint);
                canvas.translate(-offsetX, -offsetY);
            }
        }
        finally {
            if (draw != null) {
                source.recycleBitmap(draw);
            }
        }
    }
}
