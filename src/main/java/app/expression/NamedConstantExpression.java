package app.expression;

import style.FormatRegistry;

/**
 * Name only; reports 0 for both bounds.
 */
public final class NamedConstantExpression extends NamedExpression {
  @Override
  public final int evaluateMin(FormatRegistry registry) {
    return 0;
  }


  @Override
  public final int evaluateMax(FormatRegistry registry) {
    return 0;
  }
}
