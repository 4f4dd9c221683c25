/*
 * Named expression, type byte 9, with zero width and height, so sizing never loads an image.
 */
package app.expression;

import style.StyleSheet;

public final class NamedLeafExpression extends NamedExpression {
  public NamedLeafExpression() {
    super();
  }

  public NamedLeafExpression(String argName) {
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
