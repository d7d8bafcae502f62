package app.numeric;

/**
 * The operation that returns its arguments unchanged.
 *
 * @see NumericOperation#getIdentityOp()
 */
final class IdentityOperation extends NumericOperation {
	/**
	 * @return the first argument
	 */
	@Override
	public final double selectFirst(final double first, final double second) {
		return first;
	}

	/**
	 * @return the second argument
	 */
	@Override
	public final double selectSecond(final double a, final double b) {
		return b;
	}

	/**
	 * @return the argument
	 */
	@Override
	public final double unaryApply(final double a) {
		// For example, -2.5 is returned as -2.5, with no sign change.
		return a;
	}

	/**
	 * @return the first argument
	 */
	@Override
	public final double selectFirstOrNegated(final double a, final double b) {
		return a;
	}

	/**
	 * @return the second argument
	 */
	@Override
	public final double selectSecondOrNegated(final double a, final double b) {
		return b;
	}
}
