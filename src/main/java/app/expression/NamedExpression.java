/*
 * Base for expressions keyed by a name string: it serializes only the name, compares by name and
 * exact class, and by default sizes itself from an image. Subclasses override the sizes or the
 * hash, or append their own fields after the name in readFields and writeFields.
 */
package app.expression;

import app.io.DataReader;
import app.io.DataWriter;
import app.resource.ResourceManager;
import java.io.IOException;
import Platform.graphics.ScaledBitmap;
import style.StyleSheet;

/**
 * Both sizes come from the image loaded under name: the width is its getX and the height its getY,
 * and both fall back to 0 when the image cannot be loaded.
 */
public class NamedExpression extends Expression {
  /**
   * Leaves name null until readFields sets it.
   */
  public NamedExpression() {
    super();
  }

  public NamedExpression(String argName) {
    super();

    this.name = argName;
  }

  /**
   * Each call asks the resource manager for the image again, so evaluating width and height calls
   * loadImage twice.
   */
  public final int getImageWidth() {
    ScaledBitmap image = ResourceManager.INSTANCE.loadImage(name, true);

    return image != null ? image.getX() : 0;
  }


  @Override
  public int evaluateWidth(StyleSheet registry) {
    return getImageWidth();
  }


  public final int getImageHeight() {
    ScaledBitmap image = ResourceManager.INSTANCE.loadImage(name, true);

    return image != null ? image.getY() : 0;
  }


  @Override
  public int evaluateHeight(StyleSheet registry) {
    return getImageHeight();
  }


  @Override
  public void readFields(DataReader stream) throws IOException {
    this.name = stream.readString();
  }


  @Override
  public void writeFields(DataWriter stream) throws IOException {
    stream.writeString(name);
  }


  @Override
  public boolean equals(Object obj) {
    boolean result = false;

    if (obj != null && getClass() == obj.getClass()) {
      NamedExpression expression = (NamedExpression) obj;

      // Null names are compared here, but hashCode needs a non-null name.
      if (name == null ? expression.name == null : name.equals(expression.name)) {
        result = true;
      }
    }

    return result;
  }


  @Override
  public int hashCode() {
    return name.hashCode();
  }


  @Override
  public String toString() {
    return "CLASS{14}";
  }


  public String name;
}
