/*
 * Supplies GLSL for a fragment shader that takes color from u_Texture and replaces its alpha with
 * the red channel of u_AlphaTexture, both sampled at the same coordinate.
 */
package app.gl.program;

import app.gl.FragmentShader;

public final class AlphaTextureFragmentShader extends FragmentShader {

  @Override
  protected final String getSource() {
    return 
      "precision mediump float;       \n" +
      "uniform sampler2D u_Texture; \n" +
      "uniform sampler2D u_AlphaTexture;\n" +
      "varying vec2 v_TexCoordinate;\n" +
      "void main()                    \n" +
      "{                              \n" +
      "   gl_FragColor = texture2D(u_Texture, v_TexCoordinate);     \n" +
      "  gl_FragColor.a = texture2D(u_AlphaTexture, v_TexCoordinate).r;\n" +
      "}                              \n";
  }
}
