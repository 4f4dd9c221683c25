package app.gl.program;

import app.gl.VertexShader;

/** Vertex shader of the textured programs: transforms the 2-D position and passes the texture coordinate on. */
public final class TextureVertexShader extends VertexShader {

  @Override
  public final String[] getAttributeNames() {
    // These names must match the attribute declarations in the source below.
    return new String[] { "a_Position", "a_TexCoordinate" };
  }

  @Override
  protected final String getSource() {
    // Only the position is transformed; the texture coordinate passes through as given.
    return
      "uniform mat4 u_MVPMatrix;\n" +
      "attribute vec4 a_Position;\n" +
      "attribute vec2 a_TexCoordinate;\n" +
      "varying vec2 v_TexCoordinate;\n" +
      "void main()\n" +
      "{\n" +
      "   v_TexCoordinate = a_TexCoordinate;\n" +
      "   gl_Position = u_MVPMatrix * a_Position;\n" +
      "}\n";
  }
}
