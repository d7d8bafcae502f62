/*
 * Each selector returns the other argument, and selectSecond and selectFirstOrNegated also negate
 * it, so the arguments (3, 5) give 5 from selectFirst and -3 from selectSecond.
 */
package app.numeric;

class NegatingOperation extends NumericOperation {

	@Override
	public double selectFirst(final double first, final double second) {
		return second;
	}

	@Override
	public double selectSecond(final double a, final double b) {
		return -a;
	}

	@Override
	public double unaryApply(final double arg) {
		return -arg;
	}

	@Override
	public double selectFirstOrNegated(final double a, final double b) {
		return -b;
	}

	@Override
	public double selectSecondOrNegated(final double a, final double b) {
		return a;
	}
}
