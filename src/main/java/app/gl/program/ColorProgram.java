/*
 * Pairs a color vertex shader with a color fragment shader and caches the MVP uniform and the
 * position and per-vertex color attribute locations.
 */
package app.gl.program;

import static android.opengl.GLES20.*;

import app.gl.ShaderProgram;

public final class ColorProgram extends ShaderProgram {

  private int mvpLocation;
  private int positionLocation;
  private int colorLocation;

  public ColorProgram() {
    super(new ColorVertexShader(), new ColorFragmentShader());
  }

  @Override
  public final void link() {
    // Compiling must precede the base link, which reads the shader handles; the location getters
    // return 0 until link runs.
    vertexShader.compile();
    fragmentShader.compile();

    super.link();

    mvpLocation = glGetUniformLocation(getHandle(), "u_MVPMatrix");
    positionLocation = glGetAttribLocation(getHandle(), "a_Position");
    colorLocation = glGetAttribLocation(getHandle(), "a_Color");
  }

  public final int getPositionLocation() {
    return positionLocation;
  }

  public final int getMvpLocation() {
    return mvpLocation;
  }

  public final int getColorLocation() {
    return colorLocation;
  }

}
