/*
 * Inherits the negating selectors, but leaves the unary argument unchanged.
 */
package app.numeric;

public final class IdentityUnaryOperation extends NegatingOperation {

  @Override
  public final double unaryApply(final double a) {
    return a;
  }
}
