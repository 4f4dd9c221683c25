package app.texture;

/** A GL texture handle with its (power-of-two) size. */
public class Texture {
  public int texture;
  public int textureWidth, textureHeight;

  /** The smallest power of two not below n (1 for n <= 1). */
  public static int nextPowerOfTwo(int n) {
    int p = 1;
    // Example: n 5 gives 8, n 8 gives 8, n 0 gives 1.
    while (p < n) {
      p <<= 1;
    }
    return p;
  }
}
