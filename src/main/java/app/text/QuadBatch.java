/*
 * Collects 2D primitives (textured quads, flat-colored triangles and rectangles, lines) in shared
 * native buffers and draws them with OpenGL ES 2.0 when flushed. Each add method shifts
 * coordinates by the current origin and may clip them against a rectangle. It then appends vertex
 * positions and 16-bit indices, and either extends the last run or starts a new one, keyed by a
 * tile id or a negative marker, so that consecutive primitives with the same key become one
 * glDrawElements call. A textured quad gets its UVs only during flush: queued commands run first,
 * then each QuadVertices writes its UVs. After that the runs are drawn, each with its own shader
 * and blend state, and every counter is reset for the next batch.
 */
package app.text;

import android.opengl.GLES20;

import app.atlas.AtlasManager;
import app.atlas.CropAdjuster;
import app.atlas.QuadVertices;
import app.atlas.Tile;
import app.shader.Shaders;
import app.texture.Rect2;

import Platform.graphics.SimpleGraphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public abstract class QuadBatch {
	/**
	 * The color, index, vertex and UV buffers are static, so all instances share them while each
	 * instance keeps its own counters; adding to two batches before flushing one of them mixes
	 * their data.
	 */
	private static final FloatBuffer colorBuffer;

	private static final CharBuffer indexBuffer;

	private static final FloatBuffer vertexBuffer;
    private static final FloatBuffer uvBuffer;
    public static boolean clipEnabled = true;
    /**
     * Capacity works out to 4300 quads: maxFloats = 4300 * 8 = 34400 floats (two per vertex, four
     * vertices per quad) and maxIndices = 4300 * 6 = 25800. Nothing checks these limits before a
     * put, and writing past the end of an NIO buffer throws BufferOverflowException.
     */
    static int maxVertices = 4300;
    static int maxFloats = maxVertices * 8;
    static int maxIndices = 3 * (2 * maxVertices);
    /**
     * At most 400 runs per flush. runLengths holds each run's index count and runTextures its key:
     * a tile id, -1 for flat-colored triangles and rectangles, -2 for lines, or -100 minus the
     * color for addUvQuad. Starting a 401st run indexes past the arrays.
     */
    static int maxRuns = 400;
    final static int[] runLengths = new int[maxRuns];
    final static int[] runTextures = new int[maxRuns];
	static {
		System.gc();
	    // Every buffer uses native byte order so GL reads the direct memory as written. Colors are
	    // four floats per vertex, addressed by vertex number times 4. Indices are 2-byte chars,
	    // which matches the GL_UNSIGNED_SHORT used when drawing.
	    colorBuffer = ByteBuffer.allocateDirect(maxFloats * 4 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer = ByteBuffer.allocateDirect(maxFloats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer = ByteBuffer.allocateDirect(maxFloats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		indexBuffer = ByteBuffer.allocateDirect(maxIndices * 2).order(ByteOrder.nativeOrder()).asCharBuffer();
	}
	/**
	 * Counts the vertices appended since the last flush. Each new primitive's indices are offset
	 * by it because flush points every attribute at the start of its buffer.
	 */
	int indexBase = 0;
	int triangleCount = 0;
	/**
	 * Float offset into the two-floats-per-vertex position and UV layout, kept equal to
	 * vertexBuffer's position (+8 per quad, +6 per triangle, +4 per line). The color offset is
	 * derived as colorPos / 2 * 4; for example colorPos 8 is vertex 4, so its color starts at
	 * float 16.
	 */
	int colorPos = 0;
	int indexCount = 0;
	int runCount = 0;
    /**
     * Queued commands that flush runs before writing UVs and then clears. flush casts every
     * element to CropAdjuster, so adding any other type fails there with ClassCastException.
     */
    ArrayList commands;
    /**
     * Origin added to every incoming coordinate. translate accumulates it and resetOrigin zeroes
     * it.
     */
    float offsetX = 0.0F;
    float offsetY = 0.0F;
    /**
     * Clip edges are stored already shifted by the origin. The defaults reject anything left of or
     * above 0 but nothing to the right or below.
     */
    float clipLeft = 0.0F;
    float clipRight = Float.MAX_VALUE;
    float clipTop = 0.0F;
    float clipBottom = Float.MAX_VALUE;
    int quadTotal = 0;
    /**
     * One QuadVertices per textured quad in the current batch, with quadTotal counting used slots.
     * The objects survive flush and are refilled through set, so steady-state drawing allocates
     * nothing.
     */
    QuadVertices[] quads;

    public QuadBatch() {
	    // maxIndices / 3 = 8600 slots, one per triangle the index buffer can hold.
	    quads = new QuadVertices[maxIndices / 3];
	    commands = new ArrayList();
	}

    /**
     * Receives a run key that holds a tile id and must return the GL texture name to bind for that
     * run.
     */
    protected abstract int textureForPage(int pageIndex);

	/**
	 * Unpacks ARGB into RGBA floats from 0 to 1 at the color buffer's current position; for
	 * example 0x80FF0000 gives 1, 0, 0, 128/255 ≈ 0.502.
	 */
	private static void putColor(int color) {
		colorBuffer.put((color >>> 16 & 0xFF) / 255.0F);
		colorBuffer.put((color >>> 8 & 0xFF) / 255.0F);
		colorBuffer.put((color >>> 0 & 0xFF) / 255.0F);
		colorBuffer.put((color >>> 24 & 0xFF) / 255.0F);
	}

    public final QuadVertices addQuad(float x1, float y1, float x2, float y2, Tile texture) {
	    // Uses the whole tile, with UVs from 0 to 1.
	    return addQuadUv(x1, y1, x2, y2, texture, 0.0F, 0.0F, 1.0F, 1.0F);
	}

	/**
	 * Returns null and appends nothing when the quad lies wholly beyond a clip edge. Otherwise it
	 * returns the stored QuadVertices, whose texture, slot and UVs are written out during flush.
	 */
	public final QuadVertices addQuadUv(float x1, float y1, float x2, float y2, Tile texture, float u1, float v1, float u2, float v2) {
	    float px1 = this.offsetX + x1;
	    float px2 = this.offsetX + x2;
	    float py1 = this.offsetY + y1;
	    float py2 = this.offsetY + y2;
	    float pu1 = u1;
	    float pv1 = v1;
	    float pu2 = u2;
	    float pv2 = v2;
	    if (clipEnabled) {
	        // The spans are measured before any edge is clipped, so each UV shift is proportional
	        // to the unclipped size. Reversed UVs (u1 > u2) give a negative sU and still
	        // interpolate correctly, for example x 0..100 with u 1..0 and clipLeft 25 gives u1
	        // 0.75.
	        float sW = px2 - px1;
	        float sH = py2 - py1;
	        float sU = pu2 - pu1;
	        float sV = pv2 - pv1;
	        if (px1 < this.clipLeft) {
	            // The quad is rejected only when it lies wholly past the edge. Here px1 < clipLeft
	            // <= px2, so sW is positive and the division below is safe from zero; a quad
	            // ending exactly on the edge survives with zero width.
	            if (px2 < this.clipLeft) return null;
	            // Example: x 0..100, u 0..1, clipLeft 25 gives pu1 = 0 + 1 * 25 / 100 = 0.25 and
	            // px1 = 25.
	            pu1 += sU * (this.clipLeft - px1) / sW;
	            px1 = this.clipLeft;
	        }
	        if (this.clipRight < px2) {
	            if (this.clipRight < px1) return null;
	            pu2 -= sU * (px2 - this.clipRight) / sW;
	            px2 = this.clipRight;
	        }
	        if (py1 < this.clipTop) {
	            if (py2 < this.clipTop) return null;
	            pv1 += sV * (this.clipTop - py1) / sH;
	            py1 = this.clipTop;
	        }
	        if (this.clipBottom < py2) {
	            if (this.clipBottom < py1) return null;
	            pv2 -= sV * (py2 - this.clipBottom) / sH;
	            py2 = this.clipBottom;
	        }
	    }
	    if (this.quads[this.quadTotal] == null) {
	        // colorPos is recorded before it advances, so in flush this quad writes its UVs at the
	        // same float offset as its positions.
	        this.quads[this.quadTotal] = new QuadVertices(texture, this.colorPos, pu1, pv1, pu2, pv2);
	    } else {
	        this.quads[this.quadTotal].set(texture, this.colorPos, pu1, pv1, pu2, pv2);
	    }
	    this.quadTotal++;
	    // Consecutive quads on one tile share a run: three quads on tile 5 make a single run of 18
	    // indices. A primitive with any other key in between starts a new run.
	    if (0 < runCount && runTextures[this.runCount - 1] == texture.id) {
	        runLengths[this.runCount - 1] += 6;
	    } else {
	        runLengths[this.runCount] = 6;
	        runTextures[this.runCount] = texture.id;
	        this.runCount++;
	    }
		// The vertices go in as top-left, top-right, bottom-left, bottom-right (0 to 3), and the
		// triangles (2,1,0) and (2,3,1) together cover the rectangle.
		indexBuffer.put((char)(2 + this.indexBase)).put((char)(1 + this.indexBase)).put((char)this.indexBase);
		indexBuffer.put((char)(2 + this.indexBase)).put((char)(3 + this.indexBase)).put((char)(1 + this.indexBase));
		this.indexCount += 6;
		this.triangleCount += 2;
	    vertexBuffer.put(px1).put(py1);
	    vertexBuffer.put(px2).put(py1);
	    vertexBuffer.put(px1).put(py2);
	    vertexBuffer.put(px2).put(py2);
		this.colorPos += 8;
		this.indexBase += 4;
	    return this.quads[this.quadTotal - 1];
	}

    /**
     * Offsets accumulate across calls. A clip rectangle that is already set does not move with
     * them.
     */
    public final void translate(final float dx, final float dy) {
	    offsetX += dx;
	    offsetY += dy;
	}

    /**
     * Example: with offset (10, 5), setClip(0, 100, 0, 50) stores x 10..110 and y 5..55. Later
     * translate or resetOrigin calls leave these values unchanged.
     */
    public final void setClip(float left, float right, float top, float bottom) {
        clipLeft = offsetX + left;
        clipRight = offsetX + right;
        clipTop = offsetY + top;
        clipBottom = offsetY + bottom;
    }

	/**
	 * Not clipped. Uses run key -1 and emits its indices in reverse order (2,1,0) of the given
	 * points.
	 */
	public final void addTriangle(float x1, float y1, float x2, float y2, float x3, float y3, int color) {
	    float px1 = this.offsetX + x1;
	    float px2 = this.offsetX + x2;
	    float px3 = this.offsetX + x3;
	    float py1 = this.offsetY + y1;
	    float py2 = this.offsetY + y2;
	    float py3 = this.offsetY + y3;
	    if (0 < this.runCount && runTextures[this.runCount - 1] == -1) {
	        runLengths[this.runCount - 1] += 3;
	    } else {
	        runLengths[this.runCount] = 3;
	        runTextures[this.runCount] = -1;
	        this.runCount++;
	    }
		indexBuffer.put((char)(2 + this.indexBase)).put((char)(1 + this.indexBase)).put((char)this.indexBase);
		this.indexCount += 3;
		this.triangleCount += 1;
		((Buffer) colorBuffer).position(this.colorPos / 2 * 4);
		putColor(color);
		putColor(color);
		putColor(color);
	    vertexBuffer.put(px1).put(py1);
	    vertexBuffer.put(px2).put(py2);
	    vertexBuffer.put(px3).put(py3);
		this.colorPos += 6;
		this.indexBase += 3;
	}

    /**
     * Clips the rectangle without touching any UVs. It shares run key -1 with addTriangle, so
     * interleaved triangles and rectangles stay in one run.
     */
    public final void addClippedColor(float x1, float y1, float x2, float y2, int color) {
	    float px1 = this.offsetX + x1;
	    float px2 = this.offsetX + x2;
	    float py1 = this.offsetY + y1;
	    float py2 = this.offsetY + y2;
	    if (clipEnabled) {
	        if (px1 < this.clipLeft) {
	            if (px2 < this.clipLeft) return;
	            px1 = this.clipLeft;
	        }
	        if (this.clipRight < px2) {
	            if (this.clipRight < px1) return;
	            px2 = this.clipRight;
	        }
	        if (py1 < this.clipTop) {
	            if (py2 < this.clipTop) return;
	            py1 = this.clipTop;
	        }
	        if (this.clipBottom < py2) {
	            if (this.clipBottom < py1) return;
	            py2 = this.clipBottom;
	        }
	    }
	    if (0 < this.runCount && runTextures[this.runCount - 1] == -1) {
	        runLengths[this.runCount - 1] += 6;
	    } else {
	        runLengths[this.runCount] = 6;
	        runTextures[this.runCount] = -1;
	        this.runCount++;
	    }
		indexBuffer.put((char)(2 + this.indexBase)).put((char)(1 + this.indexBase)).put((char)this.indexBase);
		indexBuffer.put((char)(2 + this.indexBase)).put((char)(3 + this.indexBase)).put((char)(1 + this.indexBase));
		this.indexCount += 6;
		this.triangleCount += 2;
		((Buffer) colorBuffer).position(this.colorPos / 2 * 4);
		putColor(color);
		putColor(color);
		putColor(color);
		putColor(color);
	    vertexBuffer.put(px1).put(py1);
	    vertexBuffer.put(px2).put(py1);
	    vertexBuffer.put(px1).put(py2);
	    vertexBuffer.put(px2).put(py2);
		this.colorPos += 8;
		this.indexBase += 4;
	}

    /**
     * Ignores any caller UVs and starts from 0..1. The right and bottom cuts use the span left
     * after the left and top cuts together with the remaining (1 - u1). Example: x 0..100 clipped
     * to 25..75 gives u1 0.25, then u2 = 1 - 0.75 * 25 / 75 = 0.75.
     */
    public final QuadVertices addClippedQuad(float x1, float y1, float x2, float y2, Tile texture) {
	    float px1 = this.offsetX + x1;
	    float px2 = this.offsetX + x2;
	    float py1 = this.offsetY + y1;
	    float py2 = this.offsetY + y2;
	    float u1 = 0.0F;
	    float v1 = 0.0F;
	    float u2 = 1.0F;
	    float v2 = 1.0F;
	    if (clipEnabled) {
	        if (px1 < this.clipLeft) {
	            if (px2 < this.clipLeft) return null;
	            u1 += 1.0F * (this.clipLeft - px1) / (px2 - px1);
	            px1 = this.clipLeft;
	        }
	        if (this.clipRight < px2) {
	            if (this.clipRight < px1) return null;
	            u2 -= (1.0F - u1) * (px2 - this.clipRight) / (px2 - px1);
	            px2 = this.clipRight;
	        }
	        if (py1 < this.clipTop) {
	            if (py2 < this.clipTop) return null;
	            v1 += 1.0F * (this.clipTop - py1) / (py2 - py1);
	            py1 = this.clipTop;
	        }
	        if (this.clipBottom < py2) {
	            if (this.clipBottom < py1) return null;
	            v2 -= (1.0F - v1) * (py2 - this.clipBottom) / (py2 - py1);
	            py2 = this.clipBottom;
	        }
	    }
	    if (this.quads[this.quadTotal] == null) {
	        this.quads[this.quadTotal] = new QuadVertices(texture, this.colorPos, u1, v1, u2, v2);
	    } else {
	        this.quads[this.quadTotal].set(texture, this.colorPos, u1, v1, u2, v2);
	    }
	    this.quadTotal += 1;
	    if (0 < this.runCount && runTextures[this.runCount - 1] == texture.id) {
	        runLengths[this.runCount - 1] += 6;
	    } else {
	        runLengths[this.runCount] = 6;
	        runTextures[this.runCount] = texture.id;
	        this.runCount++;
	    }
		indexBuffer.put((char)(2 + this.indexBase)).put((char)(1 + this.indexBase)).put((char)this.indexBase);
		indexBuffer.put((char)(2 + this.indexBase)).put((char)(3 + this.indexBase)).put((char)(1 + this.indexBase));
		this.indexCount += 6;
		this.triangleCount += 2;
	    vertexBuffer.put(px1).put(py1);
	    vertexBuffer.put(px2).put(py1);
	    vertexBuffer.put(px1).put(py2);
	    vertexBuffer.put(px2).put(py2);
		this.colorPos += 8;
		this.indexBase += 4;
	    return this.quads[this.quadTotal - 1];
	}

    /**
     * Not clipped. Run key -2 is drawn with GL_LINES, two indices per line.
     */
    public final void addLine(float x1, float y1, float x2, float y2, int color) {
	    float px1 = this.offsetX + x1;
	    float px2 = this.offsetX + x2;
	    float py1 = this.offsetY + y1;
	    float py2 = this.offsetY + y2;
	    if (0 < this.runCount && runTextures[this.runCount - 1] == -2) {
	        runLengths[this.runCount - 1] += 2;
	    } else {
	        runLengths[this.runCount] = 2;
	        runTextures[this.runCount] = -2;
	        this.runCount++;
	    }
		indexBuffer.put((char)this.indexBase).put((char)(1 + this.indexBase));
		this.indexCount += 2;
		this.triangleCount += 1;
		((Buffer) colorBuffer).position(this.colorPos / 2 * 4);
		putColor(color);
		putColor(color);
	    vertexBuffer.put(px1).put(py1);
	    vertexBuffer.put(px2).put(py2);
		this.colorPos += 4;
		this.indexBase += 2;
	}

    public final void addUvQuad(float x1, float y1, float y2, float x2, int color, Rect2 uv) {
        // Every distinct color gets its own run key, for example color 5 becomes -105. Consecutive
        // quads merge only when their colors match.
        int runKey = -100 - color;
	    float px1 = offsetX + x1;
	    float pu1 = 0.0F + offsetX;
	    float px2 = offsetX + x2;
	    float pu2 = 0.0F + offsetX;
	    float py1 = offsetY + y1;
	    float py2 = offsetY + y2;
	    float pv1 = 0.0F + offsetY;
	    float pv2 = 0.0F + offsetY;
	    if (0 < runCount && runTextures[runCount - 1] == runKey) {
	        runLengths[runCount - 1] += 6;
	    } else {
	        runLengths[runCount] = 6;
	        runTextures[runCount] = runKey;
	        runCount++;
	    }
	    indexBuffer.put((char) (2 + indexBase)).put((char) (1 + indexBase)).put((char) indexBase);
	    indexBuffer.put((char) (2 + indexBase)).put((char) (3 + indexBase)).put((char) (1 + indexBase));
	    indexCount += 6;
	    triangleCount += 2;
	    vertexBuffer.put(px1).put(py1);
	    vertexBuffer.put(pu1).put(py2);
	    vertexBuffer.put(px2).put(pv1);
	    vertexBuffer.put(pu2).put(pv2);
	    ((Buffer) uvBuffer).position(colorPos);
	    uvBuffer.put(uv.right).put(uv.top);
	    uvBuffer.put(uv.left).put(uv.top);
	    uvBuffer.put(uv.right).put(uv.bottom);
	    uvBuffer.put(uv.left).put(uv.bottom);
	    colorPos += 8;
	    indexBase += 4;
	}

    public void flush() {
        // Commands run first, so any change they make to queued QuadVertices is in place before
        // those quads write their UVs.
        for (CropAdjuster command : (ArrayList<CropAdjuster>) commands) command.applyClip();
        for (int i = 0; i < quadTotal; ++i) {
	        quads[i].writeVertices(uvBuffer);
	    }
		((Buffer) vertexBuffer).position(0);
		((Buffer) uvBuffer).position(0);
		((Buffer) indexBuffer).position(0);
		// Index where the current run begins. Runs of 12 and 3 indices, for example, draw from
		// index 0 and then index 12.
		int indexOffset = 0;
		for (int i = 0; i < runCount; i++) {
			// Color runs use straight-alpha blending and the color shader, reading positions and
			// per-vertex colors from offset 0.
			if (runTextures[i] == -1 || runTextures[i] == -2) {
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				GLES20.glDisable(GLES20.GL_TEXTURE_2D);
				Shaders.colorProgram.use();
                GLES20.glUniformMatrix4fv(Shaders.colorProgram.getMvpLocation(), 1, false, SimpleGraphics.surface.getMvpMatrix().values, 0);
				((Buffer) vertexBuffer).position(0);
				GLES20.glEnableVertexAttribArray(Shaders.colorProgram.getPositionLocation());
                GLES20.glVertexAttribPointer(Shaders.colorProgram.getPositionLocation(), 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
				((Buffer) colorBuffer).position(0);
				GLES20.glEnableVertexAttribArray(Shaders.colorProgram.getColorLocation());
                GLES20.glVertexAttribPointer(Shaders.colorProgram.getColorLocation(), 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
            } else if (!AtlasManager.hasRingValue(runTextures[i])) {
                Shaders.textureProgram.use();
                GLES20.glUniformMatrix4fv(Shaders.textureProgram.getMvpLocation(), 1, false, SimpleGraphics.surface.getMvpMatrix().values, 0);
                ((Buffer) vertexBuffer).position(0);
                GLES20.glEnableVertexAttribArray(Shaders.textureProgram.getPositionLocation());
                GLES20.glVertexAttribPointer(Shaders.textureProgram.getPositionLocation(), 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                ((Buffer) uvBuffer).position(0);
                GLES20.glEnableVertexAttribArray(Shaders.textureProgram.getTexCoordLocation());
                GLES20.glVertexAttribPointer(Shaders.textureProgram.getTexCoordLocation(), 2, GLES20.GL_FLOAT, false, 0, uvBuffer);
                GLES20.glEnable(GLES20.GL_TEXTURE_2D);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureForPage(runTextures[i]));
            } else {
                // texture with a separate alpha texture on unit 1
                Shaders.alphaTextureProgram.use();
                GLES20.glUniformMatrix4fv(Shaders.alphaTextureProgram.getMvpLocation(), 1, false, SimpleGraphics.surface.getMvpMatrix().values, 0);
                ((Buffer) vertexBuffer).position(0);
                GLES20.glEnableVertexAttribArray(Shaders.alphaTextureProgram.getPositionLocation());
                GLES20.glVertexAttribPointer(Shaders.alphaTextureProgram.getPositionLocation(), 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                ((Buffer) uvBuffer).position(0);
                GLES20.glEnableVertexAttribArray(Shaders.alphaTextureProgram.getTexCoordLocation());
                GLES20.glVertexAttribPointer(Shaders.alphaTextureProgram.getTexCoordLocation(), 2, GLES20.GL_FLOAT, false, 0, uvBuffer);
                GLES20.glEnable(GLES20.GL_TEXTURE_2D);
                // The sampler uniforms name units 0 and 1, which match the glActiveTexture
                // bindings below.
                GLES20.glUniform1i(GLES20.glGetUniformLocation(Shaders.alphaTextureProgram.getHandle(), "u_Texture"), 0);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(Shaders.alphaTextureProgram.getHandle(), "u_AlphaTexture"), 1);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureForPage(runTextures[i]));
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, AtlasManager.getRingValue(runTextures[i]));
            }
            ((Buffer) indexBuffer).position(indexOffset);
			if (runTextures[i] != -2) {
				// GL_UNSIGNED_SHORT matches the char indices; vertices per flush must stay under
				// 65536.
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, runLengths[i], GLES20.GL_UNSIGNED_SHORT, indexBuffer);
			} else {
				GLES20.glDrawElements(GLES20.GL_LINES, runLengths[i], GLES20.GL_UNSIGNED_SHORT, indexBuffer);
			}
			indexOffset += runLengths[i];
		}
		// Counters and positions go back to zero so the next adds write from the start. The
		// QuadVertices objects stay for reuse.
		indexBase = 0;
		triangleCount = 0;
		colorPos = 0;
		indexCount = 0;
		runCount = 0;
        commands.clear();
        this.quadTotal = 0;
		((Buffer) vertexBuffer).position(0);
		((Buffer) uvBuffer).position(0);
		((Buffer) indexBuffer).position(0);
	}

    public final void resetOrigin() {
	    // Only the origin is cleared, and the clip rectangle stays as it was.
	    offsetX = 0.0F;
	    offsetY = 0.0F;
	}
}
