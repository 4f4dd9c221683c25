package app.gl;

import static android.opengl.GLES20.*;

/** Base class for GLSL Shaders. */
public abstract class Shader {

  /** The native OpenGL handle of the shader. */
  protected int handle;

  /**
   * Compiles a shader.
   * 
   * @param type Shader type.
   * @param source Shader source code.
   * 
   * @return The OpenGL handle of the created shader.
   */
  protected static int compileShader(int type, String source) {
    // glCreateShader returns 0 on failure, so 0 stands for both "could not create" and "failed to
    // compile" below.
    int shader = glCreateShader(type);
    if (shader != 0) {
      // Pass in the shader source.
      glShaderSource(shader, source);

      // Compile the shader.
      glCompileShader(shader);

      // Get the compilation status.
      final int[] compileStatus = new int[1];
      glGetShaderiv(shader, GL_COMPILE_STATUS, compileStatus, 0);

      // If the compilation failed, delete the shader.
      if (compileStatus[0] == 0) {
        // The failed shader is deleted before the throw so its GL object is not left behind.
        glDeleteShader(shader);
        shader = 0;
      }
    }

    if (shader == 0) {
      // The message is the same whatever the cause, and the compile log is never read.
      throw new RuntimeException("Error creating simple shader at enginev20.core.SimpleShader.");
    }

    return shader;
  }

  /** Returns the shader code. */
  protected abstract String getSource();

  /** Gets the native OpenGL handle. */
  public final int getHandle() {
    return handle;
  }
}
