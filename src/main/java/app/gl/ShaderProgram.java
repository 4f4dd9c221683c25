package app.gl;

import static android.opengl.GLES20.*;

/** Base class for GLSL shader programs. */
public abstract class ShaderProgram {

  /**
   * Shared by every program so use() can skip redundant glUseProgram calls; it must be cleared
   * whenever GL's bound program may have changed.
   */
  private static ShaderProgram current = null;
  
  /**
   * Clears the currently active program.
   */
  public static void clearCurrent() {
    current = null;
  }

  protected final VertexShader vertexShader;
  protected final FragmentShader fragmentShader;

  /** The native OpenGL handle of the program. */
  protected int handle;

  /**
   * Creates a ShaderProgram with the specified shaders.
   * 
   * @param vertexShader The vertex shader of the program.
   * @param fragmentShader The fragment shader of the program.
   */
  public ShaderProgram(VertexShader vertexShader, FragmentShader fragmentShader) {
    this.vertexShader = vertexShader;
    this.fragmentShader = fragmentShader;
  }

  /**
   * Sets this program as the active program.
   */
  public final void use() {
    // Compares instances, so relinking the same object does not rebind the new handle until
    // current is cleared.
    if(current != this) {
      glUseProgram(handle);
      current = this;
    }
  }

  /** Gets the native OpenGL handle. */
  public final int getHandle() {
    return handle;
  }

  /** Links the vertex and fragment shaders into a program. */
  public void link() {
    final int vertexShaderHandle = vertexShader.getHandle();
    final int fragmentShaderHandle = fragmentShader.getHandle();
    // The list order fixes attribute locations: the name at index i is bound to location i.
    final String[] attributes = vertexShader.getAttributeNames();

    int program = glCreateProgram();

    if (program != 0) {
      // Bind the vertex shader to the program.
      glAttachShader(program, vertexShaderHandle);

      // Bind the fragment shader to the program.
      glAttachShader(program, fragmentShaderHandle);

      // Bind attributes
      if (attributes != null) {
        final int size = attributes.length;
        for (int i = 0; i < size; i++) {
          // Attribute bindings only take effect at link time, so they must come before
          // glLinkProgram.
          glBindAttribLocation(program, i, attributes[i]);
        }
      }

      // Link the two shaders together into a program.
      glLinkProgram(program);

      // Get the link status.
      final int[] linkStatus = new int[1];
      glGetProgramiv(program, GL_LINK_STATUS, linkStatus, 0);

      // If the link failed, delete the program.
      if (linkStatus[0] == 0) {
        glDeleteProgram(program);
        program = 0;
      }
    }

    if (program == 0) {
      throw new RuntimeException("Error creating simple program at enginev20.core.SimpleShader.");
    }

    // The old handle is overwritten without being deleted, so each relink creates a new GL
    // program.
    this.handle = program;
  }
}
