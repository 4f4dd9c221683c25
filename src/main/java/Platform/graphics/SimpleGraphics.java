/*
 * Turns style expressions, text and simple shapes into draw calls on a TextBatch that each
 * instance owns, inside a clip and translation set by the caller. drawElement picks a layout by
 * the runtime class of an Expression: tiled, mirrored, sliced, cropped, aligned or stretched
 * images, nine-patches and colored boxes. Text is measured and drawn with an Android Paint built
 * from the current SimpleFormat, and characters in the glyph range are drawn as images. The
 * camera, alpha mask, glyph map, base text size, typeface cache and frame counter are static, so
 * all instances share them. setSize must run before any translate or draw, and setStyle must run
 * before any measuring; finish flushes the batch and resets the view.
 */
package Platform.graphics;

import app.CrashReport;
import app.expression.Expression;
import app.expression.IntConstant;
import app.expression.MaxExpression;
import app.expression.MaxPairExpression;
import app.expression.NamedConstantExpression;
import app.expression.NamedExpression;
import app.expression.NamedFlagExpression;
import app.expression.NamedHighHashExpression;
import app.expression.NamedLeafExpression;
import app.expression.NamedLowHashExpression;
import app.expression.NamedNullExpression;
import app.expression.NamedPlainExpression;
import app.expression.NamedRefExpression;
import app.expression.NamedScaledExpression;
import app.expression.NamedZeroExpression;
import app.expression.PairExpression;
import app.expression.ParamExpression;
import app.expression.ProxyExpression;
import app.expression.RectExpression;
import app.camera.Camera;
import app.message.Cell;
import app.resource.ResourceManager;
import app.serial2.Widget;
import app.text.TextBatch;
import app.text.TextLine;
import app.text.style.SimpleFormat;
import app.texture.Rect2;
import style.DefaultStyleSheet;
import style.StyleSheet;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import start.MainActivity;

public abstract class SimpleGraphics {

	/**
	 * Replaced by every setSize, panned by translate and reset by resetView; translate and
	 * resetView dereference it, so both fail until setSize has run.
	 */
	public static Camera surface;
	/**
	 * Maps a font file name to its Typeface so each asset loads once; the whole map is dropped
	 * after any load failure.
	 */
	private static Map typefaceCache = new HashMap();


	/**
	 * Kept in byte range by nextFrame and read back through getFrame.
	 */
	private static int frameCounter = 1;
	/**
	 * Zero until the first setSize, which makes every size from createPaint zero until then.
	 */
	private static float baseTextSize = 0;
	protected static StyleSheet defaultTexture = new DefaultStyleSheet();
	/**
	 * When set, each char from 0xF5A1 up to 0xF5A1 + length - 1 indexes this array for an image
	 * name and is drawn as that image instead of as text.
	 */
	public static String[] glyphMap = null;
	public static int alphaMask = 0xFF000000; // alpha = 100%
	private static int lineGap = 4;
	private SimpleFormat currentStyle;
	int viewWidth, viewHeight;
	public StyleSheet texture;
	public int textureMode;
	float logicalWidth, logicalHeight;
	private GLSurfaceView surfaceView;
	private Paint paint;
	private boolean cacheDisabled = false;
	private SimpleFormat lastStyle = null;
	/**
	 * Right edge and y of the previous run, which drawRun uses to join a following run;
	 * lastTextSize holds a y coordinate, not a size.
	 */
	private int lastTextEnd = 0;
	private int lastTextSize = 0;
	/**
	 * offsetX and offsetY hold the clip origin in current coordinates; extentX and extentY hold
	 * the net translation since the last resetView.
	 */
	int clipX = -1000;
	int clipY = -1000;
	float offsetX = 0;
	float offsetY = 0;
	float extentX = 0;
	float extentY = 0;

	/**
	 * The value 1 means no color: setStyle leaves it without the alpha mask, and measureRange
	 * treats outline and glow the same way.
	 */
	int strokeColor = 1;
	int fillColor = 0;
	boolean shadow = false;
	final TextBatch primitives;

	public SimpleGraphics(int capacity)
	{
		primitives = new TextBatch(capacity);
	}


	/**
	 * Builds a new Paint on every call, so loops should measure through an instance with a
	 * prepared Paint instead.
	 */
	public static int measureWidth(SimpleFormat pr, String run) {

		Paint p = createPaint(pr);
		return measureWidthWithPaint(p, pr, run);
	}

	public static int measureWidthWithPaint(Paint p, SimpleFormat format, String run) {

		return measureRange(p, format, run, 0, run.length());
	}

	/**
	 * Returns the pixel width of run[start, end). Padding comes first: 2 for an outline and
	 * |glowOffsetX| + 2 * glowRadius for a glow. For example, glowOffsetX -3 and glowRadius 2 add
	 * 7. With a glyph map, each glyph char loses its own text width and gains its image width; if
	 * the image is missing, that char counts as zero.
	 */
	private static int measureRange(Paint p, SimpleFormat pr, String run, int start, int end) {
		int w=0;
		// Extra pixels are added for an outline or a glow (a color other than 1).
		if (pr.colorOutline != 1)
			w +=2;
		if (pr.colorGlow != 1)
			w += Math.abs(pr.glowOffsetX) + 2*pr.glowRadius;

		if (glyphMap != null) {
			// there is a glyph map
			float measured = p.measureText(run, start, end);
			for (int i=start;i<end;i++) {
				char c = run.charAt(i);
				if (0xF5A1 <= c && c < 0xF5A1 + glyphMap.length) {
					measured -= p.measureText(""+c);
					ScaledBitmap img = ResourceManager.INSTANCE.loadImage(glyphMap[c - 0xF5A1], false);
					if (img != null)
						measured += (float) img.getX();
				}
			}
			return w + (int) measured;
		}

		return w + (int) p.measureText(run, start, end);
	}

	private int measureText(String run) {
		return measureWidthWithPaint(paint, currentStyle, run);
	}


	/**
	 * Draws exp into a width by height box at the current origin. A negative size or null exp
	 * draws nothing. A ParamExpression is looked up once in texture, and a null result matches no
	 * branch. Exceptions are printed and logged, not thrown.
	 */
	private void drawElement(Expression exp, int width, int height) {
		if (width < 0 || height < 0)
			return;
		if (exp == null)
			return;
		try {
			// Resolve parameter reference through texture registry
			if (exp instanceof ParamExpression) {
				if (texture == null)
					return;
				exp = texture.lookup(((ParamExpression) exp).code);
			}

			// Handle composite/wrapper expressions that delegate to an inner expression
			if (exp instanceof ProxyExpression) {
				// The inner expression is inset by valueE on the left, valueB at the top, valueD
				// on the right and valueC at the bottom. With width 100, valueE 10 and valueD 5,
				// it is drawn at x 10 with width 85.
				ProxyExpression nfe = (ProxyExpression) exp;
				drawAtOffset(nfe.inner, nfe.valueE, nfe.valueB,
						width - nfe.valueE - nfe.valueD, height - nfe.valueB - nfe.valueC);
			} else if (exp instanceof MaxExpression) {
				MaxExpression re = (MaxExpression) exp;
				drawElement(re.left, width, height);
				drawElement(re.right, width, height);
			} else if (exp instanceof MaxPairExpression) {
				// Takes left only when the view is wider than tall; a square view takes right.
				if (viewWidth > viewHeight)
					drawElement(((MaxPairExpression) exp).left, width, height);
				else
					drawElement(((MaxPairExpression) exp).right, width, height);
			} else {
				// Handle named resource expressions
				if (exp instanceof NamedExpression) {
					// A column of image copies is scaled so that a whole number of rows fills the
					// height. These copies go at the left edge, with mirrored copies at the right.
					// With height 100 and image height 40, rows is 3 and each copy is 33.33 high.
					// The +0.99999 overlaps rows to hide gaps from float rounding.
					if (exp instanceof NamedHighHashExpression) {
						String imgs = ((NamedExpression) exp).name;
						ScaledBitmap img = ResourceManager.INSTANCE.loadImage(imgs, true);
						if (img == null)
							return;
						int iw = img.getX(), ih = img.getY();
						int rows = height / ih + 1;
						float imgHeight = (float) height / rows;
						float imgWidth = imgHeight * iw / ih;
						float offset = 0;
						while (offset < height) {
							primitives.drawImage(0, offset, imgWidth, imgHeight + 0.99999f, img, imgs);
							primitives.drawImageMirrored(width - imgWidth, offset, imgWidth, imgHeight + 0.99999f, img, imgs);
							offset += imgHeight;
						}
					} else if (exp instanceof NamedLowHashExpression) {
						// The image is scaled to full height with its aspect kept; a 20x40 image
						// at height 80 becomes 40 wide. It is drawn at the left and mirrored at
						// the right.
						String name = ((NamedExpression) exp).name;
						ScaledBitmap bmp = ResourceManager.INSTANCE.loadImage(name, true);
						if (bmp == null)
							return;
						int iw = bmp.getX() * height / bmp.getY();
						primitives.drawImage(0, 0, iw, height, bmp, name);
						primitives.drawImageMirrored(width - iw, 0, iw, height, bmp, name);
					} else if (exp instanceof NamedZeroExpression) {
						// Tiles are stretched so that whole tiles fill the box exactly. With width
						// 100 and image width 30, cols is 4 and each tile is 25 wide.
						String name = ((NamedExpression) exp).name;
						ScaledBitmap bmp = ResourceManager.INSTANCE.loadImage(name, true);
						if (bmp == null)
							return;
						int iw = bmp.getX(), ih = bmp.getY();
						int cols = width / iw + 1;
						int rows = height / ih + 1;
						float tileWidth = (float) width / cols;
						float tileHeight = (float) height / rows;
						for (float y = 0; y < height; y += tileHeight) {
							for (float x = 0; x < width; x += tileWidth) {
								primitives.drawImage(x, y, tileWidth + 0.99999f, tileHeight + 0.99999f, bmp, name);
							}
						}
					} else if (exp instanceof RectExpression) {
						// This branch sits inside the NamedExpression test, so it runs only for
						// RectExpression objects that are also NamedExpression.
						primitives.addNinePatch((RectExpression) exp, width, height);
					} else if (exp instanceof NamedNullExpression) {
						String nested = ((NamedExpression) exp).name;
						ScaledBitmap img = ResourceManager.INSTANCE.loadImage(nested, true);
						if (img == null)
							return;
						primitives.drawImageClipped(0, 0, width, height, img, nested);
					} else if (exp instanceof NamedLeafExpression) {
						// Three-slice stretch along x, where drawImageUv takes corner coordinates.
						// In a wide image each cap is a square of the image: height 20 gives cap
						// 10. leftEdge is ih / iw / 2, so 0.125 for 64x16. A tall image gives a
						// cap scaled by aspect with edge 0.5. The middle slice stretches between
						// the caps.
						String starts = ((NamedExpression) exp).name;
						ScaledBitmap ts = ResourceManager.INSTANCE.loadImage(starts, true);
						if (ts == null)
							return;
						int iw = ts.getX(), ih = ts.getY();
						int capWidth;
						float leftEdge;
						if (iw > ih) {
							capWidth = height / 2;
							leftEdge = (float) ih / iw / 2;
						} else {
							capWidth = height / 2 * iw / (ih > 0 ? ih : 1);
							leftEdge = 0.5f;
						}
						int rightStart = width - capWidth;
						float rightEdge = 1 - leftEdge;
						int leftEnd;
						// The box is narrower than two caps. With width 12 and cap 10, rightStart
						// is 2. Then leftEnd is 6, leftEdge is 6 * 0.125 / 10 = 0.075 and
						// rightEdge is (6 * 0.875 + 4) / 10 = 0.925, so the middle slice shrinks
						// to nothing.
						if (capWidth > rightStart) {
							// caps overlap: meet in the middle and rescale the texture edges
							leftEnd = width / 2;
							leftEdge = leftEnd * leftEdge / capWidth;
							rightEdge = ((width - leftEnd) * rightEdge + (leftEnd - rightStart)) / (width - rightStart);
							rightStart = leftEnd;
						} else {
							leftEnd = capWidth;
						}
						primitives.drawImageUv(0, 0, leftEnd, height, ts, starts, 0, 0, leftEdge, 1);
						primitives.drawImageUv(leftEnd, 0, rightStart, height, ts, starts, leftEdge, 0, rightEdge, 1);
						primitives.drawImageUv(rightStart, 0, width, height, ts, starts, rightEdge, 0, 1, 1);

					} else if (exp instanceof NamedRefExpression) {
						// Same three-slice math as the horizontal case, applied along y with caps
						// sized from the width.
						String src = ((NamedExpression) exp).name;
						ScaledBitmap src2 = ResourceManager.INSTANCE.loadImage(src, true);
						if (src2 == null)
							return;
						int iw = src2.getX(), ih = src2.getY();
						int capHeight;
						float topEdge;
						if (ih > iw) {
							capHeight = width / 2;
							topEdge = (float) iw / ih / 2;
						} else {
							capHeight = width / 2 * ih / (iw > 0 ? iw : 1);
							topEdge = 0.5f;
						}
						int bottomStart = height - capHeight;
						float bottomEdge = 1 - topEdge;
						int topEnd;
						if (capHeight > bottomStart) {
							// caps overlap: meet in the middle and rescale the texture edges
							topEnd = height / 2;
							topEdge = topEnd * topEdge / capHeight;
							bottomEdge = ((height - topEnd) * bottomEdge + (topEnd - bottomStart)) / (height - bottomStart);
							bottomStart = topEnd;
						} else {
							topEnd = capHeight;
						}
						primitives.drawImageUv(0, 0, width, topEnd, src2, src, 0, 0, 1, topEdge);
						primitives.drawImageUv(0, topEnd, width, bottomStart, src2, src, 0, topEdge, 1, bottomEdge);
						primitives.drawImageUv(0, bottomStart, width, height, src2, src, 0, bottomEdge, 1, 1);
					} else if (exp instanceof NamedPlainExpression) {
						// Same vertical three-slice as NamedRefExpression, but each slice's v
						// range is reversed.
						String src = ((NamedExpression) exp).name;
						ScaledBitmap src2 = ResourceManager.INSTANCE.loadImage(src, true);
						if (src2 == null)
							return;
						int iw = src2.getX(), ih = src2.getY();
						int capHeight;
						float topEdge;
						if (ih > iw) {
							capHeight = width / 2;
							topEdge = (float) iw / ih / 2;
						} else {
							capHeight = width / 2 * ih / (iw > 0 ? iw : 1);
							topEdge = 0.5f;
						}
						int bottomStart = height - capHeight;
						float bottomEdge = 1 - topEdge;
						int topEnd;
						if (capHeight > bottomStart) {
							// caps overlap: meet in the middle and rescale the texture edges
							topEnd = height / 2;
							topEdge = topEnd * topEdge / capHeight;
							bottomEdge = ((height - topEnd) * bottomEdge + (topEnd - bottomStart)) / (height - bottomStart);
							bottomStart = topEnd;
						} else {
							topEnd = capHeight;
						}
						// texture is drawn upside down
						primitives.drawImageUv(0, 0, width, topEnd, src2, src, 0, 1, 1, bottomEdge);
						primitives.drawImageUv(0, topEnd, width, bottomStart, src2, src, 0, bottomEdge, 1, topEdge);
						primitives.drawImageUv(0, bottomStart, width, height, src2, src, 0, topEdge, 1, 0);
					} else if (exp instanceof NamedConstantExpression) {
						String src = ((NamedExpression) exp).name;
						ScaledBitmap bmp = ResourceManager.INSTANCE.loadImage(src, true);
						if (bmp == null)
							return;
						// Draws a square as big as the larger side, centered and clipped. At
						// 100x60, pad is 20, so the square spans y -20 to 80 around the box center
						// 30.
						if (width > height) {
							int pad = (width - height) / 2;
							primitives.drawImageClipped(0, -pad, width, width - pad, bmp, src);
						} else {
							int pad = (height - width) / 2;
							primitives.drawImageClipped(-pad, 0, height - pad, height, bmp, src);
						}
					} else if (exp instanceof NamedFlagExpression) {
						String n = ((NamedExpression) exp).name;
						byte align = ((NamedFlagExpression) exp).flag;
						ScaledBitmap im = ResourceManager.INSTANCE.loadImage(n, true);
						if (im == null)
							return;
						// The low two bits of the flag set horizontal alignment and the next two
						// set vertical: 1 is left or top, 2 is right or bottom, and 0 or 3
						// centers. For example, flag 6 places the image right and top.
						int px = width - im.getX();
						int py = height - im.getY();
						switch (align & 0x3) {
							case 0:
							case 3:
								px /= 2;
								break;
							case 1:
								px = 0;
								break;
						}
						switch ((align >> 2) & 0x3) {
							case 0:
							case 3:
								py /= 2;
								break;
							case 1:
								py = 0;
								break;
						}
						primitives.drawImageAt(px, py, im, n);
					} else if (exp instanceof NamedScaledExpression) {
						String name = ((NamedExpression) exp).name;
						ScaledBitmap bmp = ResourceManager.INSTANCE.loadImage(name, true);
						if (bmp == null)
							return;
						primitives.drawImage(0, 0, width, height, bmp, name);
					} else {
						// Fallback for any other named expression: the image is centered at its
						// own size, using integer halves.
						String nes = ((NamedExpression) exp).name;
						ScaledBitmap bmp = ResourceManager.INSTANCE.loadImage(nes, true);
						if (bmp == null)
							return;
						primitives.drawImageAt((width) / 2 - bmp.getX() / 2, (height) / 2 - bmp.getY() / 2, bmp, nes);
					}
				}
				// Handle colored rectangle expressions
				if (exp instanceof PairExpression) {
					PairExpression pe = (PairExpression) exp;
					primitives.addClippedColor(0, 0, width, height, (alphaMask | pe.second));
					primitives.addClippedColor(1, 1, width - 1, height - 1, (alphaMask | pe.first));
				} else if (exp instanceof IntConstant) {
					IntConstant ce = (IntConstant) exp;
					primitives.addClippedColor(0, 0, width, height, (alphaMask | ce.value));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashReport.logger.logException(e);
		}
	}

	/**
	 * Height of one text line: descent minus ascent from a fresh Paint, plus lineGap.
	 */
	public static int lineHeight(SimpleFormat tdsf) {

		Paint p = createPaint(tdsf);
		return (int) (p.descent() - p.ascent()) + lineGap ;
	}

	/**
	 * Returns the x where the run ends. If the previous run was on the same y with an equal style
	 * and ended 1 to 99 pixels to the left, the gap goes into the TextLine and counting starts at
	 * the old end. For example, old end 50 and x 60 give toSubtract 10 and start 50.
	 */
	private int drawRun(String run, int x, int y) {
		int toSubtract = 0;
		// continue a run drawn just before on the same line with the same style
		if (!cacheDisabled && lastTextSize == y && lastTextEnd < x &&
				(x - lastTextEnd) < 100 && currentStyle.equals(lastStyle))
			toSubtract = x - lastTextEnd;

		int start = x - toSubtract;
		lastTextEnd = primitives.drawLabel(x, y, new TextLine(run, currentStyle, baseTextSize, toSubtract)) + start;
		lastTextSize = y;
		lastStyle = currentStyle;
		return lastTextEnd;
	}

	public static void setAlphaMask(int alphaTransparency) {

		// Keeps only the low byte as alpha: 0x80 and 0x180 both give 0x80000000.
		alphaMask = ((alphaTransparency & 0xFF) << 24);
	}

	public static byte getFrame() {
		return (byte) frameCounter;
	}

	private int measureSubstring(String run, int start, int end) {

		return measureRange(paint, currentStyle, run, start, end);
	}


	/**
	 * size 0, 1 and 2 scale baseTextSize by 1, 1.4 and 1.8, times scale, then truncate; any other
	 * size leaves the Paint's default. A named font is bold only through the georgia swap;
	 * DEFAULT_BOLD applies only when no font is named.
	 */
	private static Paint createPaint(SimpleFormat pr) {
		Paint rval = new Paint();
		switch (pr.size) {
			case 0:
				rval.setTextSize((int) (baseTextSize * pr.scale));
				break;
			case 1:
				rval.setTextSize((int) (baseTextSize * 1.4f * pr.scale));
				break;
			case 2:
				rval.setTextSize ((int) (baseTextSize * 1.8f * pr.scale));
				break;
		}
		String fontChoice = pr.getFontName();
		if (pr.bold > 0 && "georgia.ttf".equals(fontChoice))
			fontChoice = "georgiab.ttf";

		if (fontChoice != null) {
			if (fontChoice != null) {
				try {
					if (!typefaceCache.containsKey(fontChoice)) {
						// Loads from the fonts asset folder through the active activity, so an
						// activity must exist when this first runs.
						typefaceCache.put(fontChoice, Typeface.createFromAsset(MainActivity.activeInstance.getAssets(), "fonts" + File.separator + fontChoice));
						Log.i("Typeface added to GS map", "font " + fontChoice + " added to D_GraphicsSimple typefaces map");
					}
					rval.setTypeface((Typeface) typefaceCache.get(fontChoice));
				} catch (Exception e) {
					e.printStackTrace();
					// After the fallback, the cache is cleared, so every font reloads on its next
					// use.
					rval.setTypeface(Typeface.DEFAULT);
					typefaceCache = new HashMap();
				}
			}
		} else if (pr.bold > 0) {
			rval.setTypeface (Typeface.DEFAULT_BOLD);
		} else {
			rval.setTypeface (Typeface.DEFAULT);
		}
		if (pr.italic > 0) {
			rval.setTextSkewX (-0.25f);
		}
		rval.setColor((alphaMask | pr.colorText));
		return rval;
	}

	public static void nextFrame() {

		// The int counter is set to -128 as soon as it reaches 127, so getFrame cycles from -128
		// to 126, starting at 1.
		frameCounter++;
		if (frameCounter == 127) {
			frameCounter = -128;
		}
	}

	public static float getTextSize() {
		return baseTextSize;
	}

	public static void init() {
	}

	/**
	 * Returns original if it fits. If not, it finds the longest prefix that fits in maxLen minus
	 * the width of "...". The search steps 6, then 3, then 1 characters, backing off after each
	 * overshoot, which saves measurements on long strings. If fewer than 2 characters fit, only
	 * "..." is returned.
	 */
	protected final String ellipsizeEnd(String original, int maxLen) {
		int widthToFit = measureText(original);

		int remainingWidth = maxLen;

		if (widthToFit > remainingWidth) {
			remainingWidth -= measureText("..."); // width available for truncated part

			int len = original.length();

			// search for the longest prefix that still fits
			// increase 6 characters at a time
			int pos = 6;
			while (pos < len && measureSubstring(original, 0, pos) <= remainingWidth)
				pos += 6;
			pos -= 6;
			// increase 3 characters at a time from there
			while (pos < len && measureSubstring(original, 0, pos) <= remainingWidth)
				pos += 3;
			pos -= 3;
			if (pos < 0)
				pos = 0;
			// single characters from there
			while (pos < len && measureSubstring(original, 0, pos) <= remainingWidth)
				pos += 1;
			pos--;
			if (pos < 2)
				return "...";
			return original.substring(0, pos) + "...";
		}
		return original;
	}

	/**
	 * Keeps the end of the string: walks back one char at a time while the suffix fits in maxLen
	 * minus the width of ell, then puts ell in front. A null ell counts as empty. A null original
	 * or an exception gives null.
	 */
	public final String ellipsizeStart(String original, String ell, int maxLen) {
		try {
			if (original != null) {
				int widthToFit = measureText(original);
				if (widthToFit <= maxLen)
					return original;
				maxLen -= (ell != null && ell.length() > 0)? measureText(ell) :0;
				if (ell == null)
					ell = "";

				int pos = original.length() - 1;
				int end = original.length();
				while (pos > 0 && measureSubstring(original, pos, end) <= maxLen )
					pos--;
				return ell + original.substring(pos+1, original.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Moves the batch and the camera together. offsetX and offsetY move the other way so the clip
	 * stays put on screen, and the extents add up the net shift. Each call needs a matching
	 * inverse, as drawAtOffset does.
	 */
	public final void translate(float x, float y) {

		offsetX -= x;
		offsetY -= y;
		extentX += x;
		extentY += y;
		primitives.translate(x, y);
		surface.pan(x,y);
	}

	/**
	 * The batch takes the x range, then the y range, as start and end pairs.
	 */
	public final void setClip(float x, float y, float w, float h) {
		offsetX = x;
		offsetY = y;
		primitives.setClip(x, x + w, y, y + h);
		logicalWidth = w;
		logicalHeight = h;
	}

	public final void drawTexturedRect(float x, float y, float w, float h, int color, Rect2 tex) {
		primitives.drawColoredQuad(x, y, w, h, color, tex);
	}

	/**
	 * paint is null until setSize or setStyle has run.
	 */
	public void setColor(int c) {
		fillColor = c | alphaMask;
		paint.setColor(c | alphaMask);
	}

	/**
	 * The first call fixes baseTextSize: a 720x1280 view gives 720 / 17 = 42 in integer math.
	 * Later calls keep that size but replace the shared camera.
	 */
	public final void setSize(int width, int height) {

		surface = new Camera(width, height);
		viewWidth = width;
		viewHeight = height;
		logicalWidth = width;
		logicalHeight = height;
		int powOfTwoWidth = 1;
		int powOfTwoHeight = 1;
		while (powOfTwoWidth < viewWidth) {
			powOfTwoWidth *= 2;
		}
		while (powOfTwoHeight < viewHeight) {
			powOfTwoHeight *= 2;
		}
		if (baseTextSize == 0)
			baseTextSize = Math.min(width, height) / 17;

		paint = new Paint();
	}

	public final void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		primitives.addTriangle(x1, y1, x2, y2, x3, y3, fillColor);
	}

	/**
	 * Moves the origin by tx, ty, draws exp there, then undoes the move so the caller's origin is
	 * kept.
	 */
	public final void drawAtOffset(Expression exp, int tx, int ty, int width, int height) {
		translate(tx, ty);
		drawElement(exp, width, height);
		translate(-tx, -ty);
	}

	/**
	 * The cell's cellX and cellY give the origin; its x and y give the box size.
	 */
	public final void drawAtPoint(Expression exp, Cell gs) {
		translate(gs.cellX, gs.cellY);
		drawElement(exp, gs.x, gs.y);
		translate(-gs.cellX, -gs.cellY);
	}

	/**
	 * The widget's position gives the origin and its size gives the box.
	 */
	public final void drawWithBounds(Expression exp, Widget gui) {
		translate(gui.posX, gui.posY);
		drawElement(exp, gui.getWidth(), gui.getHeight());
		translate(-gui.posX, -gui.posY);
	}

	/**
	 * A background of 1 stays 1, meaning none, without the alpha mask; shadow turns on when
	 * underline is positive. A new Paint is built on every call.
	 */
	public final void setStyle(SimpleFormat form) {

		currentStyle = form;
		strokeColor = form.colorBackground;
		fillColor = currentStyle.colorText | alphaMask;
		if (strokeColor != 1)
			strokeColor |= alphaMask;
		shadow = form.underline > 0;
		paint = createPaint(form);
	}

	/**
	 * A null sheet is ignored; otherwise it also replaces the static defaultTexture shared by all
	 * instances.
	 */
	public final void setTexture(StyleSheet t, int tm) {
		if (t != null) {
			texture = t;
			defaultTexture = t;
			textureMode = tm;
		}
	}

	public final void setSurfaceView(GLSurfaceView bgc) {
		surfaceView = bgc;
	}

	/**
	 * Splits run at glyph chars. Each text part goes through drawRun, whose result moves x on.
	 * Each glyph image is drawn raised by a tenth of its height, and x moves by its width even if
	 * drawCachedImage skips it for lacking data. A missing image adds no space.
	 */
	public final void drawText(String run, int x, int y) {

		if (run != null) {
			if (glyphMap != null) {
				int runStart = 0;
				int i;
				for (i = 0; i < run.length(); i++) {
					char c = run.charAt(i);
					if (0xF5A1 <= c && c < 0xF5A1 + glyphMap.length) {
						// there is a glyph in the map
						if (runStart < i)
							x = drawRun(run.substring(runStart, i), x, y);
						ScaledBitmap img = ResourceManager.INSTANCE.loadImage(glyphMap[c - 0xF5A1], false);
						if (img != null) {
							drawCachedImage(glyphMap[c - 0xF5A1], img, x, y-img.getY()/10);
							x += img.getX();
						}
						runStart = i + 1;
					}
				}
				if (runStart < i)
					drawRun(run.substring(runStart, i), x, y);
			} else {
				drawRun(run, x, y);
			}
		}
	}

	public final void drawCachedImage(String id, ScaledBitmap ti, int x, int y) {
		if (ti != null && ti.hasData())
			primitives.drawImageAt(x, y, ti, id);
	}

	public final void drawCachedImageScaled(String id, ScaledBitmap ti, int x, int y, int w, int h) {
		if (ti != null && ti.hasData())
			primitives.drawImage(x, y, w, h, ti, id);
	}

	/**
	 * true stops drawRun from joining a run to the previous one.
	 */
	public final void setCacheDisabled(boolean disabled) {
		cacheDisabled = disabled;
	}

	/**
	 * Returns -1 for null text.
	 */
	public final int textWidth(String text) {
		int rval = -1;
		if(text != null)
		{
			rval = measureSubstring(text, 0, text.length());
		}
		return rval;
	}

	public final int measureEllipsized(String text, int maxLen) {

		return measureText(ellipsizeEnd(text, maxLen));
	}

	/**
	 * Keeps the start of the string: grows the prefix while it fits in maxLen minus the width of
	 * ell, then appends ell. If prefixes of length 1 to 4 fit and 5 does not, the first 4 chars
	 * are kept.
	 */
	public final String ellipsizeLeft(String original, String ell, int maxLen) {
		try {
			if (original != null) {
				int widthToFit = measureText(original);
				if (widthToFit <= maxLen)
					return original;
				maxLen -= (ell != null && ell.length() > 0)? measureText(ell) :0;
				if (ell == null)
					ell = "";

				int pos = 1;
				int end = original.length();
				while (pos > 0 && measureSubstring(original, 0, pos) <= maxLen )
					pos++;
				return original.substring(0, pos - 1) + ell;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public final void flush() {

		// Only resets the pen; finish is what calls flush on the batch.
		primitives.resetPen();
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {

		primitives.addLine (x1, y1, x2, y2, fillColor);
	}

	public final void drawInBounds(Expression e,  Widget parent)
	{
		drawElement(e, parent.getWidth(), parent.getHeight());
	}

	public final int measureString(String text) {

		return measureText(text);
	}

	/**
	 * Returns how many trailing chars do not fit; a prefix fits only if it is strictly narrower
	 * than maxLen. For a 10-char text whose 7-char prefix fits, pos stops at 8, giving 10 - 8 + 1
	 * = 3. If all fit, the result is 0; null or empty text also gives 0.
	 */
	public final int charsFitting(String text, int maxLen)
	{
		int rval = 0;
		try {
			if (text != null && text.length() > 0) {
				int pos = 1;
				int end = text.length();
				while (pos <= end && measureSubstring(text, 0, pos) < maxLen)
					pos++;

				// number of characters that do not fit
				rval = end - pos + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rval;
	}

	/**
	 * Has no early return for text that fits: it always reserves two widths of ell and wraps the
	 * kept suffix in ell on both sides.
	 */
	public final String ellipsizeBoth(String original, String ell, int maxLen) {
		String rval = null;
		try {
			if (original != null) {
				maxLen -= (ell != null && ell.length() > 0)? measureText(ell) * 2 :0;
				if (ell == null)
					ell = "";

				int pos = original.length() - 1;
				int end = original.length();
				while (pos > 0 && measureSubstring(original, pos, end) <= maxLen )
					pos--;
				rval = ell + original.substring(pos+1, original.length()) + ell;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rval;
	}

	public final void drawFrame(int x1, int y1, int x2, int y2) {
		// Uses a fixed opaque color and ignores fillColor.
		primitives.addLine(x1, y1, x2, y2, 0xFF4F1F09);
	}

	/**
	 * Returns the first suffix length, counted from 1, whose width passes maxLen plus the ellipsis
	 * width. It returns -1 if no suffix up to length - 1 passes, or on an exception such as null
	 * text.
	 */
	public final int findFitIndex(String text, String ellipsis, int maxLen) {
		try {
			int end = text.length();
			int limit = maxLen + measureText(ellipsis);
			for (int i = 1; i < text.length(); i++) {
				if (measureText(text.substring(end - i, end)) > limit)
					return i;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;

	}

	public final void drawBorder(int x1, int y1, int w, int h) {
		// Four lines from corner (x1, y1) to corner (x1 + w, y1 + h), drawn in fillColor.
		float x2 = (x1 + w), y2 = (y1 + h);
		primitives.addLine(x1, y1, x1, y2, fillColor);
		primitives.addLine(x2, y1, x2, y2, fillColor);
		primitives.addLine(x1, y1, x2, y1, fillColor);
		primitives.addLine(x1, y2, x2, y2, fillColor);
	}

	public final void endBatch() {

		primitives.clearCache();
	}

	public final void fillRect(int x, int y, int w, int h) {
		// The batch takes corner coordinates, so the size is turned into an end point here.
		primitives.addClippedColor(x, y, x + w, y + h, fillColor);
	}

	public final int getWidth() {
		return viewWidth;
	}

	public final int getHeight() {
		return viewHeight;
	}

	public final void finish() {
		// Flushes the batch before resetting, so this frame's translation and clip do not carry
		// over to the next one.
		primitives.flush();
		resetView();
	}

	public final int getLogicalWidth() {
		return (int) logicalWidth;
	}

	public final int getLogicalHeight() {
		return (int) logicalHeight;
	}

	public final int getOffsetX() {
		return (int) offsetX;
	}

	public final int getOffsetY() {
		return (int) offsetY;
	}

	public final void resetView() {

		// Clears the extents and camera, then resets the clip to the full view, which also
		// restores the logical size and zero offsets.
		extentX = 0f;
		extentY = 0f;
		surface.reset();
		primitives.resetOrigin();
		setClip(0, 0, viewWidth, viewHeight);
	}

	public final int getExtentX() {
		return (int) extentX;
	}

	public final int getExtentY() {
		return (int) extentY;
	}

	@Override
	public String toString() {
		return "CLASS{98}";
	}
}
