package app.util;

/**
 * Edges are stored as given; width and height come out negative when left > right or top > bottom.
 */
public class Rect implements Cloneable {

	public double left;
	public double top;
	public double right;
	public double bottom;

	public Rect() {
		bottom = 0;
		right = 0;
		top = 0;
		left = 0;
	}

	public Rect(Rect r) {
		setBounds(r.left, r.top, r.right, r.bottom);
	}

	public Rect(double left, double top, double right, double bottom) {
		setBounds(left, top, right, bottom);
	}

	private void setBounds(double left, double top, double right, double bottom)
	{
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public final double width() {
		return right - left;
	}

	public final double height() {
		return bottom - top;
	}

	public final void translate(double x, double y)
	{
		left += x;
		right += x;
		top += y;
		bottom += y;
	}

	/**
	 * 各辺を外側へnずつ広げる
	 */
	public final void inflate(double n)
	{
		// Each edge moves n away from the opposite one whatever the orientation, so each size
		// grows by 2n. Example: n 6 turns left 0 and right 10 into -6 and 16, giving a width of 22.
		if (left <= right) {
			left -= n;
			right += n;
		} else {
			left += n;
			right -= n;
		}
		if (top <= bottom) {
			top -= n;
			bottom += n;
		} else {
			top += n;
			bottom -= n;
		}
	}

	/**
	 * The copy is shallow, which is enough because every field is primitive.
	 */
	private Rect copy()
	{
		try {
			return (Rect)super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public Object clone()
	{
		return copy();
	}
}
