/*
 * Holds one shared instance of each shader program. createPrograms links all three, then clears
 * the cached active program.
 */
package app.shader;

import app.gl.ShaderProgram;
import app.gl.program.AlphaTextureProgram;
import app.gl.program.ColorProgram;
import app.gl.program.TextureProgram;

public abstract class Shaders {

  public static final TextureProgram textureProgram = new TextureProgram();
  public static final AlphaTextureProgram alphaTextureProgram = new AlphaTextureProgram();
  public static final ColorProgram colorProgram = new ColorProgram();

  /**
   * Creates all the shader programs
   */
  public static void createPrograms() {
    textureProgram.link();
    alphaTextureProgram.link();
    colorProgram.link();
    
    // Clearing afterward stops use() from skipping glUseProgram for a program that was cached as
    // current before relinking.
    clearActiveProgram();
  }

  /**
   * Clears the currently active shader program
   */
  public static void clearActiveProgram() {
    ActiveProgram.clear();
    ShaderProgram.clearCurrent();
  }
}
