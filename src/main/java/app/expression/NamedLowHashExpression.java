/*
 * Named expression, type byte 19, with zero sizes and the name's hash plus 2 as its hash.
 */
package app.expression;

import style.StyleSheet;

public final class NamedLowHashExpression extends NamedExpression {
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
    return name.hashCode() + 2;
  }
}
