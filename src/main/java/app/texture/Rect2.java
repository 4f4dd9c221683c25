/*
 * Stores four float edges, used as texture coordinates, and FULL covers the whole 0..1 range.
 */
package app.texture;

/**
 * Immutable Rectangle of two points (left,top) and (right,bottom).
 *
 */
public final class Rect2 {
  public static final Rect2 FULL = new Rect2(0,0,1,1);
  
  public final float left;
  public final float top;
  public final float right;
  public final float bottom;
  
  public Rect2(float left, float top, float right, float bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }
  
  @Override
  public final String toString() {
    // Formats as (left,top;right,bottom), e.g. (0.0,0.0;1.0,1.0) for FULL.
    return "("+left+","+top+";"+right+","+bottom+")";
  }
}
