/*
 * Mutable pair of double coordinates; clone gives a field-by-field copy through Object.clone.
 */
package app.util;

public final class Point implements Cloneable {

	public double x;
	public double y;

	private Point copy() {
		try {
			return (Point) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public final Object clone() {
		return copy();
	}

	public Point() {
		y = 0;
		x = 0;
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
