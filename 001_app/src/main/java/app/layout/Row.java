/*
 * Single-line container: a base item as wide as the font size, plus an inner TextSegment that
 * receives written items. write keeps a used length for isWithinLimit. appendFrom moves items into
 * a Trailer, and placeFrom resets them and writes them into a TextSegment. Both then call
 * reflowFrom, which copies the base item's decorations onto each moved item. createLines positions
 * the inner segment around the base item.
 */
package app.layout;

import app.diary.state.ReadState;
import app.emphasis.DecorationBase;
import app.numeric.NumericOperation;
import app.render.LineItem;
import app.render.RunFactory;
import app.util.IterableChain;
import font.FontException;

import java.util.Iterator;
import java.util.List;

/** 一行用ラインアイテムコンテナ */
public final class Row
	extends Chain
{
	/** 現在の配置済内容 */
	private final TextSegment segment;

	/** 占有済み行長 */
	private double used = 0.0;

	/** 行長上限 */
	private final double limit;

	/* -- Chain の実装 -- */

	public Row(ReadState aReadState, double aPosition, double aLimit)
		throws FontException, java.io.IOException
	{
		// The container uses the negating size operation while its inner segment uses the identity
		// one.
		super( aReadState, NumericOperation.getNegatingOp() );

		segment = new TextSegment( null, NumericOperation.getIdentityOp() );
		limit = aLimit;

		// コンテナ先頭に基点要素を挿入
		LineItem base;

		( base = new LineItem() ).width = context.getFontSize();
		base.spacing = aPosition;
		base.font = context.getStyleCopy();
		attach( base );
	}

	/**
	 * 占有済み行長が上限内かどうかを判定する.
	 * @return 占有済み行長が上限以下ならtrue
	 */
	public final boolean isWithinLimit() {
		return used <= limit;
	}

	/**
	 * 文字アイテムをウィンドウに追加する.
	 * @param aItem 追加対象文字アイテム
	 */
	public final void write(LineItem aItem)
		throws java.io.IOException
	{
		List l;
		int i;

		// 行長加算
		segment.write( aItem );
		used += aItem.width;

		// Adds the spacing of the item written before this one. Example: widths 4 and 6 with a
		// first-item spacing of 1 give used = 4 + 6 + 1 = 11.
		if( ( i = ( l = segment.items ).size() - 1 - 1 ) >= 0 ) {
			used += ( (LineItem) l.get( i ) ).spacing;
		}
	}

	/* -- Segment の実装 -- */

	public final boolean isEmpty() {
		return segment.isEmpty();
	}

	public final int accept(LayoutPass aVisitor, double aWidth, double aHeight) {
		return aVisitor.visitInline( this, aWidth, aHeight );
	}

	public final List createLines() {
		final LineItem base;
		final Extent e;
		final double p;

		base = first();

		( e = new Extent() ).extendBy( (LineItem) segment.items.get( 0 ) );

		segment.setPositions( p = position + base.y );

		// Shifts every item by half the gap between p and the last item's left edge. Example: p =
		// 100 and left edge 140 give a shift of -20.
		segment.shiftAll( - ( segment.findLastItem().leftEdge() - p ) / 2 );

		segment.layoutAll( - base.x, e );

		super.createLines();
		return segment.createLines();
	}

	protected final Iterator itemIterator() {
		IterableChain p;

		( p = new IterableChain() ).add( items );
		p.add( segment.items );
		return p;
	}

	/**
	 * 末尾の空白を除いた要素数を取得する.
	 * @return 末尾の空白を除いた要素数
	 */
	public final int trimmedCount() {
		int i;
		List l;
		LineItem d;

		// Walks back from the end while the code point is whitespace. Items a, b and a space give
		// 2; an empty or all-blank row gives 0.
		for( i = ( l = segment.items ).size();
		     --i >= 0
		     && Character.isWhitespace( ( d = (LineItem) l.get( i ) ).codePoint );
		) {
		}
		return i + 1;
	}

	/**
	 * セグメント終端への追加.
	 * @param aPrev 連結先セグメント
	 * @param aSpace 間隔
	 * @return 追加先セグメント
	 */
	public final Segment append(Trailer aPrev, double aSpace) {
		return appendFrom( 0, aPrev, aSpace );
	}

	/**
	 * セグメント指定位置からのアイテム連結.
	 * @param aIndex 追加対象開始位置
	 * @param aPrev 連結先セグメント
	 * @param aSpace 間隔
	 * @return 追加先セグメント
	 */
	public final Segment appendFrom(int aIndex, Trailer aPrev, double aSpace) {
		List l;
		LineItem d;
		int i, e;

		// Each item from aIndex onward gains aSpace of spacing and the target's metrics. The items
		// are not removed from this row's list here.
		for( i = aIndex, e = ( l = segment.items ).size();
		     i < e;
		     i++
		) {
			( d = (LineItem)l.get( i ) ).spacing += aSpace;
			d.shape = aPrev.metrics;
			aPrev.items.add( d );
		}
		reflowFrom( aIndex );
		return aPrev;
	}

	/**
	 * 各要素に修飾を適用して対象セグメントに移す.
	 * @param aTarget 適用対象
	 * @param aRuns 修飾取得構成
	 * @param aSpace 追加先行に対するユニット間隔
	 * @return 適用済行
	 */
	public final Segment place(TextSegment aTarget, RunFactory aRuns, double aSpace)
		throws FontException, java.io.IOException
	{
		return placeFrom( 0, aTarget, aRuns, aSpace );
	}

	public final Segment placeFrom(int aIndex, TextSegment aTarget, RunFactory aRuns, double aSpace)
		throws FontException, java.io.IOException
	{
		int i, e;
		List l;
		LineItem d;

		for( i = aIndex, e = ( l = segment.items ).size();
		     i < e;
		     i++
		) {
			( d = (LineItem)l.get( i ) ).reset( aRuns.toVertical( d.font ), aSpace );
			aTarget.write( d );
		}
		reflowFrom( aIndex );
		return aTarget;
	}

	private void reflowFrom(int aIndex) {
		List l;
		int e;
		LineItem base;

		// Does nothing when no items start at aIndex or the base item carries no decorations.
		if( aIndex >= ( e = ( l = segment.items ).size() )
		    || ( base = first() ).children == null
		) {
			return;
		}

		// Only a move from index 0 retargets decorations that point at the base, so they point at
		// the first moved item.
		if( aIndex == 0 ) {
			// 先頭要素を指す修飾の対象を差し替える
			LineItem span;
			span = (LineItem) l.get( 0 );
			for( DecorationBase bg: (List<DecorationBase>) base.children ) {
				if( bg.isAt( base ) ) {
					bg.setTarget( span );
				}
			}
		}

		// Every moved item gets its own copy of each decoration on the base item.
		for( int i = aIndex; i < e; i++ ) {
			// 修飾情報の移植
			LineItem span = (LineItem) l.get( i );

			for( DecorationBase bg: (List<DecorationBase>) base.children ) {
				span.addChild( bg.copy() );
			}
		}
	}

	/**
	 * 先頭要素を取得する.
	 * @param aIndex 先頭索引
	 * @return 先頭要素
	 */
	public final LineItem getItem(final int aIndex) {
		return (LineItem) segment.items.get( aIndex );
	}

	/**
	 * 指定索引以降の要素を除去する.
	 * @param aIndex 先頭索引
	 */
	public final void removeFrom(final int aIndex) {
		List l;

		( l = segment.items ).subList( aIndex, l.size() ).clear();
	}
}
