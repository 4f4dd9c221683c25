/*
 * Pairs the texture vertex shader with the alpha-texture fragment shader and caches the uniform
 * and attribute locations that callers feed before drawing.
 */
package app.gl.program;

import static android.opengl.GLES20.*;

import app.gl.ShaderProgram;

public final class AlphaTextureProgram extends ShaderProgram {
  
  private int mvpLocation;
  private int positionLocation;
  private int texCoordLocation;

  public AlphaTextureProgram() {
    super(new TextureVertexShader(), new AlphaTextureFragmentShader());
  }

  @Override
  public final void link() {
    // Both shaders compile before the base link, which reads their handles; locations are only
    // valid once link has run.
    vertexShader.compile();
    fragmentShader.compile();

    super.link();

    mvpLocation = glGetUniformLocation(getHandle(), "u_MVPMatrix");
    positionLocation = glGetAttribLocation(getHandle(), "a_Position");
    texCoordLocation = glGetAttribLocation(getHandle(), "a_TexCoordinate");
  }
  
  public final int getPositionLocation() {
    return positionLocation;
  }
  
  public final int getMvpLocation() {
    return mvpLocation;
  }
  
  public final int getTexCoordLocation() {
    return texCoordLocation;
  }

}
