package app.gl.program;

import app.gl.FragmentShader;

/** Fragment shader of the colour program: the interpolated vertex colour. */
public final class ColorFragmentShader extends FragmentShader {

  @Override
  protected final String getSource() {
    // OpenGL ES 2.0 fragment shaders have no default float precision, so mediump must be declared.
    return
      "precision mediump float;\n" +
      "varying vec4 v_Color;\n" +
      "void main()\n" +
      "{\n" +
      "   gl_FragColor = v_Color;\n" +
      "}\n";
  }
}
