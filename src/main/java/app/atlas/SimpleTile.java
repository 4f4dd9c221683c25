/*
 * Places a TextLine in an atlas, sized from the line's width and height, and draws it by asking
 * the line to render itself at the tile's offset.
 */
package app.atlas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.text.TextLine;

/**
 * An image tile sourced from a TextLine.
 */
public final class SimpleTile extends Tile {
    TextLine source;

    public SimpleTile(int atlasIndex, TextLine line) {
        super(atlasIndex, line.getWidth(), line.getHeight());
        source = line;
    }

    @Override
    public final void draw(Canvas canvas, Bitmap _atlasBitmap) {
        source.draw(canvas, offsetX, offsetY);
    }
}
