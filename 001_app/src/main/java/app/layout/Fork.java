/*
 * Two-column box that writes each item at half size into one of two TextSegments, chosen by
 * setColumn. write also keeps a running length for each column. updateHeight sets the zero-width
 * base item's width to the longer column, which ascent and descent read around. createLines places
 * the first column above and the second below the base item and returns their lines. ascent and
 * descent grow by half an item size when the kunten line-space option is on.
 */
package app.layout;

import app.diary.state.ReadState;
import app.emphasis.DecorationBase;
import app.numeric.NumericOperation;
import app.render.FontConfig;
import app.render.LineItem;
import app.util.IterableChain;
import font.FontException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 二段抜きアイテムコンテナ */
public final class Fork
	extends Chain
{
	/** 二列の内容 */
	private final TextSegment[] segments = { null, null };
	/** 各列の書字終端位置 */
	private final double[] heights = { 0.0, 0.0 };
	/** 現在の書字対象列選択 */
	private int column = 0;

	/* -- Chain の実装 -- */

	public Fork(ReadState aReadState, NumericOperation aSize, double aPosition)
		throws FontException, java.io.IOException
	{
		super( aReadState, aSize );

		// Both columns have no read state and use the same size operation as this box.
		segments[0] = new TextSegment( null, aSize );
		segments[1] = new TextSegment( null, aSize );

		LineItem base;

		( base = new LineItem() ).width = 0.0;
		base.spacing = aPosition;
		base.font = context.getStyle();
		attach( base );
	}

	/**
	 * ハコアイテムに書字要素を追加する.
	 * @param aItem 書字要素
	 */
	public final void write(LineItem aItem)
		throws java.io.IOException
	{
		// Halving happens before the item enters its column, so a 10pt item of width 10 is stored
		// as 5pt, width 5.
		aItem.size /= 2;
		aItem.width /= 2;

		aItem.breakable = false;
		aItem.spacing = 0.0;

		TextSegment t;
		double s;
		List l;
		int i;

		t = segments[column];
		s = heights[column];

		t.write( aItem );
		s += aItem.width;

		// 直前要素の間隔を加算
		if( ( i = ( l = t.items ).size() - 1 - 1 ) >= 0 ) {
			s += ( (LineItem) l.get( i ) ).spacing;
		}
		// 行長合計を更新
		heights[column] = s;
	}

	/**
	 * ハコのサイズを更新する.
	 */
	public final void updateHeight() {
		// Call after all writes. Column lengths of 10 and 7.5 give the base a width of 10.
		first().width = Math.max( heights[0], heights[1] );
	}

	public final boolean isEmpty() {
		if( segments[0].isEmpty()
		    && segments[1].isEmpty()
		) {
			return true;
		}
		return false;
	}

	public final int accept(LayoutPass aPass, double aWidth, double aHeight) {
		return aPass.visitBox( this, aWidth );
	}

	// 最初の空でない列の先頭要素を取得する
	private LineItem findFirstItem() {
		for( TextSegment e: segments ) {
			if( ! e.isEmpty() ) {
				return (LineItem) e.items.get( 0 );
			}
		}
		return null;
	}

	public final List createLines() {
		final List l;
		final LineItem d, base;
		final Extent e;
		final double sy, sz;

		l = new ArrayList();
		base = first();

		// With both columns empty this returns an empty list and skips layout and
		// super.createLines.
		if( ( d = findFirstItem() ) == null ) {
			return l; // 書字ゼロ
		}

		( e = new Extent() ).extendBy( d );

		// Worked example: position 0, base y 0, ascent 8, descent 2 and item size 5 give sy 10.5
		// for the first column and sz 0.5 for the second.
		sy = position + base.y + base.ascent() + d.size / 2;
		sz = position + base.y - base.descent() + d.size / 2;

		segments[0].setPositions( base.x );
		segments[0].layoutAll( sy, e );

		segments[1].setPositions( base.x );
		segments[1].layoutAll( sz, e );

		// The base lines are made for their side effects, and the result is dropped. Only the
		// column lines are returned.
		super.createLines();
		l.addAll( segments[0].createLines() );
		l.addAll( segments[1].createLines() );

		return l;
	}

	protected final Iterator itemIterator() {
		IterableChain p;

		( p = new IterableChain() ).add( items );
		p.add( segments[0].items );
		p.add( segments[1].items );
		return p;
	}

	/**
	 * 書込先列を選択する.
	 * @param aFirst trueなら第一列,falseなら第二列
	 */
	public final void setColumn(boolean aFirst) {
		column = aFirst ? 0 : 1;
	}

	// 先頭２種を除く装飾を先頭要素に付加する
	protected final void firstItem() {
		LineItem base;
		DecorationBase[] decorations;

		base = first();
		decorations = context.getCells();
		// Decorations at indices 0 and 1 are skipped. Each non-null entry from index 2 is added as
		// a copy.
		for( int i = 0, e = decorations.length; i < e; i++ ) {
			switch( i ) {
				case 0:
				case 1:
					continue;
				default:
					if( decorations[i] != null ) {
						base.addChild( decorations[i].copy() );
					}
					break;
			}
		}
	}

	/**
	 * 先頭要素のアセントを返す.
	 * 第一列が空でなく設定が有効なら第一列先頭要素のサイズの半分を加える.
	 * @return 上側の距離
	 */
	public final double ascent() {
		double p;

		p = first().ascent();

		if( ! segments[0].isEmpty()
		    && FontConfig.isExtendLineSpaceKunten()
		) {
			p += ( (LineItem) segments[0].items.get(0) ).size / 2;
		}
		return p;
	}

	/**
	 * 先頭要素のディセントを返す.
	 * 第二列が空でなく設定が有効なら第二列先頭要素のサイズの半分を加える.
	 * @return 下側の距離
	 */
	public final double descent() {
		double p;

		p = first().descent();

		if( ! segments[1].isEmpty()
		    && FontConfig.isExtendLineSpaceKunten()
		) {
			p += ( (LineItem) segments[1].items.get(0) ).size / 2;
		}
		return p;
	}
}
