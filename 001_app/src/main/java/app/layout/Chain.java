/*
 * Base for layout containers whose own items list holds exactly one leading LineItem, ahead of any
 * content kept elsewhere by subclasses. A subclass constructor calls attach once, and attach then
 * calls the overridable firstItem hook to put the current decorations on that item. Moving items,
 * removing ranges and computing breaks all throw.
 */
package app.layout;

import app.diary.state.ReadState;
import app.numeric.NumericOperation;
import app.render.LineItem;

import java.util.List;

/**
 * 先頭要素のみを持つ連結要素の共通機能.
 * <ul>
 *   <li>要素の移動・除去・分割は不可</li>
 *   <li>複製時は前後の連結を解除</li>
 * </ul>
 */
public abstract class Chain
	extends Segment
	implements Cloneable
{
	protected Chain(ReadState aReadState, NumericOperation aSize) {
		super( aReadState, aSize );
	}

	/**
	 * 先頭要素を追加する.
	 * @param aFirstItem 先頭要素
	 */
	protected final void attach(LineItem aFirstItem) {
		// attach is valid only while the list is empty, so first() can always read index 0.
		assert items.isEmpty();

		// The leading item takes this segment's metrics and the context's current font size.
		aFirstItem.shape = metrics;
		aFirstItem.size = context.getFontSize();
		items.add( aFirstItem );
		firstItem();
	}

	protected void firstItem() {
		// 先頭要素に現在の装飾を適用
		first().addChildren( context.getCells() );
	}

	/**
	 * Always returns null, so callers cannot reach the internal item list this way.
	 */
	public final List trailingItems() {
		// 外渡さない
		return null;
	}

	public final LineItem first() {
		return (LineItem) items.get( 0 );
	}

	public final Chain copy() {
		Chain result;

		try {
			( result = (Chain) super.clone() ).next = result.prev = null;

			return result;
		} catch( CloneNotSupportedException bah ) {
			// 型が確定なので発生せず
			return null;
		}
	}

	public final void moveItems
		(Segment aTarget, int aFrom, int aTo, Extent aWork)
	{
		assert false;
		throw new UnsupportedOperationException();
	}

	public final void removeRange(int aFromIndex, int aToIndex) {
		assert false;
		throw new UnsupportedOperationException();
	}

	public final int[] computeBreak(double aWidth, double aHeight, int aIndex, int aBefore) {
		assert false;
		throw new UnsupportedOperationException();
	}

	/**
	 * clone and copy both return a copy with prev and next set to null.
	 */
	public Object clone() {
		return copy();
	}
}
