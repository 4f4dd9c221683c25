package app.gl;

import static android.opengl.GLES20.GL_VERTEX_SHADER;

/** GLSL Vertex Shader. */
public abstract class VertexShader extends Shader {

  /**
   * Returns the names of the expected attributes of the vertex shader.
   * 
   * @return The names of all the expected attributes of the vertex shader.
   */
  public abstract String[] getAttributeNames();

  /**
   * Compiles the vertex shader. Uses the source code returned by {@link #getSource()}
   */
  public final void compile() {
    // Has to run before ShaderProgram.link, which reads this handle.
    handle = Shader.compileShader(GL_VERTEX_SHADER, getSource());
  }
}
