/*
 * Represents one styled line of text, serves as the hash key for atlas caching, and renders itself
 * onto an Android Canvas. The Paint, width, height and ascent are computed lazily on the first
 * getWidth, getHeight or draw call, from a Paint built from the style and size. Typefaces loaded
 * from assets are cached in a static map shared by all instances. draw layers background,
 * underline, glow, outline and fill (optionally a gradient), and each effect is on only when its
 * style color is not 1.
 */
package app.text;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;

import app.text.style.SimpleFormat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import start.MainActivity;

public final class TextLine {
    public final String text;
    /**
     * Shared across instances and used only for background rectangles; its color is set before
     * every use.
     */
    static Paint sharedPaint = new Paint();
    private static Map<String, Typeface> typefaceCache = new HashMap<>();
    /**
     * Extra pixels added to every line's height.
     */
    private static int linePadding = 4;
    public final float padding;
    private final SimpleFormat style;
    private final float textSize;
    private final int hash;
    Paint paint = null;
    private int width;
    private int height;
    private int ascent;

    public TextLine(final String text, final SimpleFormat style, final float textSize, final float padding) {
        this.text = text;
		this.style = style;
		this.textSize = textSize;
		this.padding = padding;
        // Fixed at construction, with size and padding folded in after scaling; for example
        // textSize 12 and padding 2 add 120200. Equal instances get equal hashes because equals
        // compares the same four fields, provided the style's hashCode agrees with its equals.
        hash = text.hashCode() ^ style.hashCode() ^ (int) (textSize * 10000.0f + padding * 100.0f);
    }

    private static Paint createPaint(final SimpleFormat spec, final float sizeMultiplier) {
	    Paint measurePaint = new Paint();
	    measurePaint.setAntiAlias(true);
        measurePaint.setLinearText(true);
	    // Sizes 0, 1 and 2 scale by 1, 1.4 and 1.8, then truncate to int; for example multiplier
	    // 20, scale 1 and size 1 give 28. Any other size value leaves the Paint's default text
	    // size.
	    switch (spec.size) {
		    case 0:
	            measurePaint.setTextSize((int) (sizeMultiplier * spec.scale));
	            break;
		    case 1:
	            measurePaint.setTextSize((int) (1.4f * sizeMultiplier * spec.scale));
	            break;
		    case 2:
	            measurePaint.setTextSize((int) (1.8f * sizeMultiplier * spec.scale));
	            break;
	    }
        String fontName = spec.getFontName();
		// Bold swaps the file only for this one font. Other named fonts with bold set get no bold
		// face, unlike the path where the font name is null.
		if (spec.bold > 0 && "georgia.ttf".equals(fontName)) fontName = "georgiab.ttf";
		if (fontName != null) {
		    try {
				// Each font file is loaded once and then reused. A failure falls back to the
				// default typeface and empties the whole cache, so every font reloads on its next
				// use.
				if (!typefaceCache.containsKey(fontName)) {
					typefaceCache.put(fontName, Typeface.createFromAsset(MainActivity.activeInstance.getAssets(), "fonts" + File.separator + fontName));
                    Log.i("Typeface added to TAF map", "font " + fontName + " added to C_TextAndFont typefaces map");
				}
				measurePaint.setTypeface(typefaceCache.get(fontName));
			} catch (Exception ex) {
                ex.printStackTrace();
				measurePaint.setTypeface(Typeface.DEFAULT);
				typefaceCache = new HashMap<>();
			}
		} else {
			if (spec.bold > 0) measurePaint.setTypeface(Typeface.DEFAULT_BOLD);
            else measurePaint.setTypeface(Typeface.DEFAULT);
		}
		if (spec.italic > 0) measurePaint.setTextSkewX(-0.25f);
		// Forcing the high byte to 0xFF makes the color fully opaque, whatever alpha the style
		// holds.
		measurePaint.setColor(0xFF000000 | spec.colorText);
	    return measurePaint;
	}

	private void measure() {
		paint = createPaint(style, textSize);
		// Android reports ascent as negative, so the height is descent - ascent + 4; for example
		// ascent -15 and descent 4 give 23. The width includes padding and is truncated to int.
		ascent = (int) paint.ascent();
	    width = (int) (Platform.graphics.SimpleGraphics.measureWidthWithPaint(paint, style, text) + padding);
		height = (int) (paint.descent() - ascent) + linePadding;
	}

    public final int getWidth() {
        if (paint == null) measure();
		return width;
	}

    public final void draw(final Canvas canvas, float left, float top) {
        if (paint == null) measure();
	    // The value 1 marks an unset color here and for the outline, glow and gradient.
	    if (style.colorBackground != 1) {
		    sharedPaint.setColor(0xFF000000 | style.colorBackground);
		    canvas.drawRect(left, top, left + width, top + height, sharedPaint);
		}
        // Drawn 2 px above the bottom across the full width, padding included, using the text
        // paint and color.
        if (style.underline > 0) canvas.drawLine(left, top + height - 2.0f, left + width, top + height - 2.0f, paint);
		int widthCompensation = 0;
		// An outline shifts text right by 1 px, and a glow shifts it by its radius plus any
		// negative x offset, so the effects are not clipped on the left.
		if (style.colorOutline != 1) widthCompensation += 1;
		if (style.colorGlow != 1) {
            if (style.glowOffsetX < 0) widthCompensation -= style.glowOffsetX;
			widthCompensation += style.glowRadius;
		}
		// The glow pass is drawn first, beneath the text, with a blur mask. Afterwards the mask
		// and text color are restored so later passes draw unblurred.
		if (style.colorGlow != 1) {
			paint.setColor(0xFF000000 | style.colorGlow);
	        MaskFilter saved = paint.getMaskFilter();
	        switch (style.glowBlur) {
		        case INNER:
	            paint.setMaskFilter(new BlurMaskFilter(style.glowRadius, BlurMaskFilter.Blur.INNER));
	            break;
		        case NORMAL:
	            paint.setMaskFilter(new BlurMaskFilter(style.glowRadius, BlurMaskFilter.Blur.NORMAL));
	            break;
		        case OUTER:
	            paint.setMaskFilter(new BlurMaskFilter(style.glowRadius, BlurMaskFilter.Blur.OUTER));
	            break;
		        case SOLID:
	            paint.setMaskFilter(new BlurMaskFilter(style.glowRadius, BlurMaskFilter.Blur.SOLID));
	            break;
		    }
            canvas.drawText(text, widthCompensation + padding + left + style.glowOffsetX, top - ascent + style.glowOffsetY, paint);
	        paint.setMaskFilter(saved);
			paint.setColor(0xFF000000 | style.colorText);
		}
		// Four copies offset 1 px left, right, up and down form the outline, and the fill pass
		// then draws on top.
		if (style.colorOutline != 1) {
			paint.setColor(0xFF000000 | style.colorOutline);
            canvas.drawText(text, widthCompensation + padding + left - 1.0f, top - ascent, paint);
            canvas.drawText(text, widthCompensation + padding + left + 1.0f, top - ascent, paint);
            canvas.drawText(text, widthCompensation + padding + left, top - ascent - 1.0f, paint);
            canvas.drawText(text, widthCompensation + padding + left, top - ascent + 1.0f, paint);
			paint.setColor(0xFF000000 | style.colorText);
		}
	    if (style.colorGradient != 1) {
		    Shader old = paint.getShader();
		    // Vertical gradient from the text color at the top to the gradient color at the bottom
		    // of the line. The previous shader is restored afterwards so this paint is left
		    // unchanged.
		    LinearGradient vg = new LinearGradient(0.0f, top, 0.0f, top + getHeight(), 0xFF000000 | style.colorText, 0xFF000000 | style.colorGradient, Shader.TileMode.CLAMP);
		    paint.setShader(vg);
            canvas.drawText(text, widthCompensation + padding + left, top - ascent, paint);
		    paint.setShader(old);
		} else {
            canvas.drawText(text, widthCompensation + padding + left, top - ascent, paint);
	    }
	}

    public final int getHeight() {
        if (paint == null) measure();
		return height;
	}

    @Override
	public final boolean equals(final Object o) {
        // Sizes and padding are compared as exact floats, so values differing by any rounding make
        // distinct keys.
        return (o == null || getClass() != o.getClass())
                ? false
                : (text.equals(((TextLine)o).text)
                && this.style.equals(((TextLine)o).style)
                && textSize == ((TextLine)o).textSize
                && padding == ((TextLine)o).padding);
    }

	@Override
	public final int hashCode() {
        return hash;
	}
}
