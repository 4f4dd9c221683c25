package app.gl.program;

import app.gl.FragmentShader;

/** Fragment shader of the texture program: the texel at v_TexCoordinate. */
public final class TextureFragmentShader extends FragmentShader {

  @Override
  protected final String getSource() {
    // The texel is written unchanged, alpha included; no colour is mixed in.
    return
      "precision mediump float;\n" +
      "uniform sampler2D u_Texture;\n" +
      "varying vec2 v_TexCoordinate;\n" +
      "void main()\n" +
      "{\n" +
      "   gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n" +
      "}\n";
  }
}
