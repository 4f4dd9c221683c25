/*
 * Named expression whose width and height are always 0, so sizing never loads an image.
 */
package app.expression;

import style.StyleSheet;

public final class NamedConstantExpression extends NamedExpression {
  @Override
  public final int evaluateWidth(StyleSheet registry) {
    return 0;
  }


  @Override
  public final int evaluateHeight(StyleSheet registry) {
    return 0;
  }
}
