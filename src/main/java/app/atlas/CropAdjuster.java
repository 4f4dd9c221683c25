/*
 * Rescales the fractional bounds of up to four QuadVertices so a nine-patch drawn at clipX by
 * clipY keeps its fixed edges while cropping. Fractions are relative to the tile's width and
 * height; left and top keep their x range at or below leftExtent, while right and bottom start at
 * rightEdge or later, shifted by spanX. Null quads are skipped.
 */
package app.atlas;

/**
 * Adjusts quad buffer coordinates for nine-patch crops.
 */
public final class CropAdjuster {
    private final NinePatchTile ninePatch;
    private final int clipX;
    private final int clipY;
    private final QuadVertices left;
    private final QuadVertices bottom;
    private final QuadVertices top;
    private final QuadVertices right;

    public CropAdjuster(QuadVertices left, QuadVertices right, QuadVertices top, QuadVertices bottom,
                        NinePatchTile ninePatch, int clipX, int clipY) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.ninePatch = ninePatch;
        this.clipX = clipX;
        this.clipY = clipY;
    }

    public final void applyClip() {
        int patchLeft = ninePatch.padding.xMin;
        int patchRight = ninePatch.padding.xMax;
        int patchBottom = ninePatch.padding.yMin;
        int patchTop = ninePatch.padding.yMax;
        // Example with width 100, padding xMax 20 and clipX 60: clipScaleX 0.6, leftExtent 0.4,
        // rightEdge 0.8, spanX 0.4.
        float clipScaleX = (float)clipX / ninePatch.width;
        float clipScaleY = (float)clipY / ninePatch.height;
        float leftExtent = (float)(clipX - patchRight) / ninePatch.width;
        float bottomExtent = (float)(clipY - patchTop) / ninePatch.height;
        float rightEdge = (float)(ninePatch.width - patchRight) / ninePatch.width;
        float topEdge = (float)(ninePatch.height - patchTop) / ninePatch.height;
        float spanX = rightEdge - leftExtent;
        float spanY = topEdge - bottomExtent;
        if (left != null) {
            left.fracLeft = left.fracLeft * clipScaleX;
            left.fracTop = left.fracTop * clipScaleY;
            // In the example a fracRight of 1.0 becomes min(0.4, 0.6) = 0.4, capping this quad at
            // leftExtent.
            left.fracRight = Math.min(leftExtent, left.fracRight * clipScaleX);
            left.fracBottom = Math.min(bottomExtent, left.fracBottom * clipScaleY);
        }
        if (right != null) {
            // In the example a fracLeft of 0.5 becomes max(0.8, 0.3 + 0.4) = 0.8, so the quad
            // never starts left of rightEdge.
            right.fracLeft = Math.max(rightEdge, right.fracLeft * clipScaleX + spanX);
            right.fracTop = right.fracTop * clipScaleY;
            right.fracRight = right.fracRight;
            right.fracBottom = Math.min(bottomExtent, right.fracBottom * clipScaleY);
        }
        if (top != null) {
            top.fracLeft = top.fracLeft * clipScaleX;
            // The y bounds follow the same rule as x, using clipScaleY, topEdge and spanY derived
            // from the yMax padding.
            top.fracTop = Math.max(topEdge, top.fracTop * clipScaleY + spanY);
            top.fracRight = Math.min(leftExtent, top.fracRight * clipScaleX);
            top.fracBottom = top.fracBottom;
        }
        if (bottom != null) {
            bottom.fracLeft = Math.max(rightEdge, bottom.fracLeft * clipScaleX + spanX);
            bottom.fracTop = Math.max(topEdge, bottom.fracTop * clipScaleY + spanY);
            bottom.fracRight = bottom.fracRight;
            bottom.fracBottom = bottom.fracBottom;
        }
    }
}
