/*
 * Holds a 4x4 matrix as 16 floats in the layout android.opengl.Matrix uses.
 */
package app.math;

/**
 * Mutable 4x4 Matrix.
 * 
 * 
 */
public final class Mat4 {

  public final float[] values = new float[16];
  
  public Mat4() {
    
  }
  
  public final void setIdentity() {
    android.opengl.Matrix.setIdentityM(values, 0);
  }
  
  public final void setLookAt(
      float eyeX, float eyeY, float eyeZ, 
      float centerX, float centerY, 
      float upX, float upY) {
    // The look-at target's z and the up vector's z are fixed at 0.
    android.opengl.Matrix.setLookAtM(values, 0, eyeX, eyeY, eyeZ, centerX, centerY, 0, upX, upY, 0);
  }
}
