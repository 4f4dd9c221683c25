package app.gl.program;

import app.gl.VertexShader;

/** Vertex shader of the colour program: transforms the 2-D position and passes the vertex colour on. */
public final class ColorVertexShader extends VertexShader {

  @Override
  public final String[] getAttributeNames() {
    // These names must match the attribute declarations in the source below.
    return new String[] { "a_Position", "a_Color" };
  }

  @Override
  protected final String getSource() {
    // a_Position is a vec4. A 2-D position given as two components gets z = 0 and w = 1 by GLSL's
    // defaults.
    return
      "uniform mat4 u_MVPMatrix;\n" +
      "attribute vec4 a_Position;\n" +
      "attribute vec4 a_Color;\n" +
      "varying vec4 v_Color;\n" +
      "void main()\n" +
      "{\n" +
      "   v_Color = a_Color;\n" +
      "   gl_Position = u_MVPMatrix * a_Position;\n" +
      "}\n";
  }
}
