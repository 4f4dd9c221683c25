/*
 * Named expression, type byte 11, with zero width and height, so sizing never loads an image.
 */
package app.expression;

import style.StyleSheet;

public final class NamedRefExpression extends NamedExpression {
  public NamedRefExpression() {
    super();
  }

  public NamedRefExpression(String argName) {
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
}
