/*
 * Pairs the texture vertex shader with the plain texture fragment shader and caches the MVP
 * uniform and the position and texture-coordinate attribute locations.
 */
package app.gl.program;

import static android.opengl.GLES20.*;

import app.gl.ShaderProgram;

public final class TextureProgram extends ShaderProgram {
  
  private int mvpLocation;
  private int positionLocation;
  private int texCoordLocation;

  public TextureProgram() {
    super(new TextureVertexShader(), new TextureFragmentShader());
  }

  @Override
  public final void link() {
    // Compiling must come before the base link, which attaches the shader handles; the getters
    // return 0 until link has run.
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
