package app.expression;

import app.io.DataReader;
import app.io.DataWriter;
import app.resource.ResourceManager;
import java.io.IOException;
import Platform.graphics.ScaledBitmap;
import style.StyleSheet;

/**
 * Both bounds come from the image loaded under name: the minimum uses its getX and the maximum its
 * getY, and both fall back to 0 when the image cannot be loaded.
 */
public class NamedExpression extends Expression {
  public NamedExpression() {
    super();
  }

  public NamedExpression(String argName) {
    super();

    this.name = argName;
  }

  public final int getMin() {
    ScaledBitmap image = ResourceManager.INSTANCE.loadImage(name, true);

    return image != null ? image.getX() : 0;
  }


  @Override
  public int evaluateMin(StyleSheet registry) {
    return getMin();
  }


  public final int getMax() {
    ScaledBitmap image = ResourceManager.INSTANCE.loadImage(name, true);

    return image != null ? image.getY() : 0;
  }


  @Override
  public int evaluateMax(StyleSheet registry) {
    return getMax();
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

      // A null name equals only another null name.
      if (name == null ? expression.name == null : name.equals(expression.name)) {
        result = true;
      }
    }

    return result;
  }


  @Override
  public int hashCode() {
    // Throws when name is null, even though equals accepts a null name.
    return name.hashCode();
  }


  @Override
  public String toString() {
    return "CLASS{14}";
  }


  public String name;
}
