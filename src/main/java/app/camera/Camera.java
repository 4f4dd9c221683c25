/*
 * Builds a cached orthographic model-view-projection matrix for a 2D view and rebuilds it only
 * after a dirty flag is set. getMvpMatrix first rebuilds the projection and the view center if
 * needed. It then rebuilds the look-at view from the center plus the summed pan and multiplies
 * projection by view. pan and reset only change the pan offsets and mark the view dirty, so the
 * cost falls on the next getMvpMatrix call.
 */
package app.camera;

import android.opengl.Matrix;
import android.util.FloatMath;
import app.math.Mat4;

public final class Camera {
  
  private float width;
  private float height;

  private Mat4 viewMatrix = new Mat4();
  private Mat4 projectionMatrix = new Mat4();
  private Mat4 mvpMatrix = new Mat4();
  private boolean projectionDirty = true;
  private boolean viewDirty = true;

  private float panX = 0;
  private float panY = 0;
  private float rotation = 0;
  private float zoom = 1;
  private float centerX = 0;
  private float centerY = 0;
  
  boolean mirrored = false;
  
  private boolean centerAtOrigin = false;

  public Camera(float width, float height) {
    this.width = width;
    this.height = height;
  }

  public final Mat4 getMvpMatrix() {
    if(projectionDirty) {
      projectionMatrix.setIdentity();
      // The box grows with zoom, e.g. width 800 at zoom 2 spans -800..800.
      Matrix.orthoM(projectionMatrix.values, 0, -width/2*zoom, width/2*zoom, -height/2*zoom, height/2*zoom, 0.5f, 40.0f);
      if(centerAtOrigin) {
        centerX = 0;
        centerY = 0;
      }
      else {
        // Putting the eye at half the scaled size moves world (0,0) to a corner of the view
        // instead of its center.
        centerX = width/2*zoom;
        centerY = height/2*zoom;
      }
    }
    if(viewDirty || projectionDirty) {
      viewMatrix.setIdentity();
      if(mirrored) {
        viewMatrix.setLookAt(centerX + panX, centerY + panY, 1.0f, centerX + panX, centerY + panY, FloatMath.sin(-rotation), FloatMath.cos(-rotation));
      }
      else {
        viewMatrix.setLookAt(centerX + panX, centerY + panY, -1, centerX + panX, centerY + panY, FloatMath.sin(rotation), -FloatMath.cos(rotation));
      }
      mvpMatrix.setIdentity();
      Matrix.multiplyMM(mvpMatrix.values, 0, projectionMatrix.values, 0, viewMatrix.values, 0);
      // Both flags clear only after the product is stored.
      projectionDirty = false;
      viewDirty = false;
    }
    return mvpMatrix;
  }
  
  public final void pan(float x, float y) {
    panX += x;
    panY += y;
    viewDirty = true;
  }
  
  public final void reset() {
    panX = 0;
    panY = 0;
    viewDirty = true;
  }
}
