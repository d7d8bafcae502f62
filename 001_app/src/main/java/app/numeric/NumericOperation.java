package app.numeric;

/**
 * <code>NumericOperation</code> is a functor combining a few binary and unary operations on
 * doubles; its instances differ in whether they select, swap or negate their arguments.
 */
public abstract class NumericOperation {
	/**
	 * The operation that leaves its arguments as they are.
	 *
	 * @see IdentityOperation
	 */
	private static NumericOperation identityOp = new IdentityOperation();

	/**
	 * The operation that swaps and negates its arguments.
	 *
	 * @see NegatingOperation
	 */
	private static NumericOperation negatingOp = new NegatingOperation();

	/**
	 * Makes the same selections as the negating operation but leaves unary arguments unchanged.
	 */
	private static NumericOperation identityUnaryOp = new IdentityUnaryOperation();

	/**
	 * Returns the operation that leaves its arguments as they are.
	 *
	 * @return the identity operation
	 */
	public static NumericOperation getIdentityOp() {
		return identityOp;
	}

	/**
	 * Returns the operation that swaps and negates its arguments.
	 *
	 * @return the negating operation
	 */
	public static NumericOperation getNegatingOp() {
		return negatingOp;
	}

	/**
	 * Returns the negating operation whose unary operation leaves its argument as it is.
	 *
	 * @return the operation
	 */
	public static NumericOperation getIdentityUnaryOp() {
		return identityUnaryOp;
	}

	/**
	 * For (3, 5), the identity operation gives 3 and the negating operation gives 5.
	 */
	public abstract double selectFirst(double first, double second);

	public abstract double selectSecond(double a, double b);

	public abstract double unaryApply(double arg);

	/**
	 * For (3, 5), the identity operation gives 3 and the negating operation gives -5.
	 */
	public abstract double selectFirstOrNegated(double a, double b);

	public abstract double selectSecondOrNegated(double a, double b);
}
