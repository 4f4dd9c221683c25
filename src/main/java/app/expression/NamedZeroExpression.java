/*
 * Named expression, type byte 4, with zero width and height and a hash one above its name's hash,
 * so a name hashing to 10 gives 11.
 */
package app.expression;

import style.StyleSheet;

public final class NamedZeroExpression extends NamedExpression {
  public NamedZeroExpression() {
    super();
  }

  public NamedZeroExpression(String argName) {
    super(argName);
  }


  @Override
  public final int evaluateWidth(StyleSheet registry) {
    return 0;
  }


  @Override
  public final int evaluateHeight(StyleSheet registry) {
    return 0;
  }


  @Override
  public final int hashCode() {
    return name.hashCode() + 1;
  }


  @Override
  public final String toString() {
    return "CLASS{18}";
  }
}
