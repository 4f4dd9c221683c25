/*
 * Pairs a cached expression with its hash, computed once at construction.
 */
package app.expression;

final class CacheEntry {
  public CacheEntry(Expression expression) {
    super();

    this.expression = expression;

    this.hash = expression.hashCode();
  }

  Expression expression;
  int hash;
}
