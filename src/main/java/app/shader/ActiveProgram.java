package app.shader;

/**
 * Holds information about the current shader program that is active.
 * 
 * 
 */
public final class ActiveProgram {
  /**
   * Nothing in this class assigns a program here; clear() only resets it to null.
   */
  private static ActiveProgram current = null;
  
  public static void clear() {
    current = null;
  }
}
