package app.gl;

import static android.opengl.GLES20.GL_FRAGMENT_SHADER;

/** GLSL Fragment Shader. */
public abstract class FragmentShader extends Shader {

  /**
   * Compiles the fragment shader. Uses the source code returned by {@link #getSource()}
   */
  public final void compile() {
    // Replaces any earlier handle without deleting it, so each compile creates a new GL shader.
    handle = Shader.compileShader(GL_FRAGMENT_SHADER, getSource());
  }
}
