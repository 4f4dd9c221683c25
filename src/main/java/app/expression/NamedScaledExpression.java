package app.expression;

import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import java.io.IOException;
import style.StyleSheet;

/**
 * The height is scale times the shorter screen side plus offset; the width scales this by the
 * image's getX/getY ratio.
 */
public final class NamedScaledExpression extends NamedExpression {
  public NamedScaledExpression() {
    super();
  }

  public NamedScaledExpression(String string) {
    super(string);
  }


  @Override
  public final int evaluateWidth(StyleSheet registry) {
    // Example: scale 0.5, sides 800 and 600, offset 10 give 310; with an image of 100 by 200 the
    // result is 310*100/200 = 155.
    int width = (int) (scale * Math.min(GameController.instance.screenWidth, GameController.instance.screenHeight)) + offset;

    // Multiplication comes before division so integer rounding happens only once; a zero image height
    // returns the unscaled width.
    return getImageHeight() != 0 ? (width * getImageWidth()) / getImageHeight() : width;
  }


  @Override
  public final int evaluateHeight(StyleSheet registry) {
    return (int) (scale * Math.min(GameController.instance.screenWidth, GameController.instance.screenHeight)) + offset;
  }


  @Override
  public final void readFields(DataReader stream) throws IOException {
    super.readFields(stream);

    this.scale = stream.readFloat();
    this.offset = stream.readInt();
  }


  @Override
  public final void writeFields(DataWriter stream) throws IOException {
    super.writeFields(stream);

    stream.writeFloat(scale);
    stream.writeInt(offset);
  }


  @Override
  public final boolean equals(Object obj) {
    return super.equals(obj) && scale == ((NamedScaledExpression) obj).scale && offset == ((NamedScaledExpression) obj).offset;
  }


  public final NamedScaledExpression resetScale() {
    this.scale = 0.11518716f;

    return this;
  }


  private float scale = 10.0f;

  private int offset = 0;
}
