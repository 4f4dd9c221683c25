/*
 * Named expression with zero width and height whose hash is the name's hash plus 2, so a name
 * hashing to 10 gives 12.
 */
package app.expression;

import style.StyleSheet;

public final class NamedHighHashExpression extends NamedExpression {
  public NamedHighHashExpression() {
    super();
  }

  public NamedHighHashExpression(String string) {
    super(string);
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
    return name.hashCode() + 2;
  }
}
