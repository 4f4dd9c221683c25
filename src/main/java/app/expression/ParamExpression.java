/*
 * Indirect expression that holds an integer code and gets its sizes by looking that code up in the
 * StyleSheet passed in, then evaluating the expression found there with the same sheet. The code
 * is the only serialized field and also serves as the hash and the basis for equality. A set of
 * static instances is built through the private constructor for fixed codes, while readExpression
 * uses the no-argument constructor and fills the code in readFields.
 */
package app.expression;

import app.io.DataReader;
import app.io.DataWriter;
import java.io.IOException;
import style.StyleSheet;

public final class ParamExpression extends Expression {
  protected ParamExpression() {}


  private ParamExpression(int value) {
    this.code = value;
  }


  @Override
  public final int evaluateWidth(StyleSheet registry) {
    // With code 16 this returns the width of whatever expression the sheet holds under 16; the
    // sheet must be non-null.
    return registry.lookup(code).evaluateWidth(registry);
  }


  @Override
  public final int evaluateHeight(StyleSheet registry) {
    return registry.lookup(code).evaluateHeight(registry);
  }


  @Override
  public final void readFields(DataReader reader) throws IOException {
    code = reader.readInt();
  }


  @Override
  public final void writeFields(DataWriter writer) throws IOException {
    writer.writeInt(code);
  }


  @Override
  public final boolean equals(Object obj) {
    boolean result = false;

    if (obj != null && getClass() == obj.getClass()) {
      ParamExpression expression = (ParamExpression) obj;

      if (code == expression.code) {
        result = true;
      }
    }

    return result;
  }


  @Override
  public final int hashCode() {
    return code;
  }


  @Override
  public final String toString() {
    return "CLASS{32}";
  }


  /**
   * Each tagN carries code N; a code read from a stream yields a new instance equal to the
   * matching tag, not the tag itself, since these are never put in the cache.
   */
  public static Expression tag16 = new ParamExpression(16);
  public static Expression tag17 = new ParamExpression(17);
  public static Expression tag18 = new ParamExpression(18);
  public static Expression tag72 = new ParamExpression(72);
  public static Expression tag73 = new ParamExpression(73);
  public static Expression tag74 = new ParamExpression(74);
  public static Expression tag19 = new ParamExpression(19);
  public static Expression tag20 = new ParamExpression(20);
  public static Expression tag21 = new ParamExpression(21);
  public static Expression tag22 = new ParamExpression(22);
  public static Expression tag23 = new ParamExpression(23);
  public static Expression tag24 = new ParamExpression(24);
  public static Expression tag25 = new ParamExpression(25);
  public static Expression tag26 = new ParamExpression(26);
  public static Expression tag27 = new ParamExpression(27);
  public static Expression tag28 = new ParamExpression(28);
  public static Expression tag54 = new ParamExpression(54);
  public static Expression tag59 = new ParamExpression(59);
  public static Expression tag60 = new ParamExpression(60);
  public static Expression tag61 = new ParamExpression(61);
  public static Expression tag69 = new ParamExpression(69);
  public static Expression tag70 = new ParamExpression(70);
  public static Expression tag31 = new ParamExpression(31);
  public static Expression tag32 = new ParamExpression(32);
  public static Expression tag33 = new ParamExpression(33);
  public static Expression tag34 = new ParamExpression(34);

  public int code;
}
