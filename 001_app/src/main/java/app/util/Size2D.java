/*
 * Width and height pair; equals and hashCode both work from the two fields.
 */
package app.util;

/** 
 * 幅と高さの組。
 */
public class Size2D {
	/** 横幅 */
	public double width;
	/** 高さ */
	public double height;

	public Size2D() {
		height = 0;
		width = 0;
	}

	public Size2D(double width, double height) {
		// Checked only when assertions are enabled.
		assert width >= 0 && height >= 0;
		this.width = width;
		this.height = height;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// Folds each double's 64-bit pattern into 32 bits by XOR of its halves, then mixes in the
		// fields with the multiplier 83.
		hash = 83 * hash +
			(int) (Double.doubleToLongBits(this.width) ^
			(Double.doubleToLongBits(this.width) >>> 32));
		hash = 83 * hash + 
			(int) (Double.doubleToLongBits(this.height) ^
			(Double.doubleToLongBits(this.height) >>> 32));
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof Size2D))
			return false;
		
		Size2D that = (Size2D) obj;
		
		// Compared with ==, so 0.0 equals -0.0, and a NaN field never equals anything.
		if (this.width != that.width)
			return false;
		
		return this.height == that.height;
	}
}
