/*
 * Puts two logical pages on each PDF page by doubling the paper along one axis and adding margins
 * and spacing. phase tracks which half is being drawn: render starts a real page only on every
 * second call. adjustBounds and adjustOffset shift coordinates into the half chosen by phase and
 * layoutKind. Landscape paper stacks the halves vertically (kind 0); portrait paper puts them side
 * by side, with kind 2 for vertical text.
 */
package app.render2;

import app.PageSettings;
import app.diary.state.PrintState;
import app.util.Point;
import app.util.Rect;
import app.util.Size2D;
import font.FontException;
import pdf.PageStream;
import pdf.Painter;
import pdf.PdfDocument;

import java.io.IOException;

/** 2ページを1枚に並べるページレンダラー */
public final class ColumnRenderer
	extends PageRenderer
{
	/** 描画中の段 */
	private int phase = 0;
	/** 1枚あたりの段数 */
	private final int columnCount;
	/** 配置形式 */
	private final int layoutKind;

	public ColumnRenderer(PrintState aUtil, PdfDocument aDoc) {
		super( aUtil, aDoc );

		PageSettings s;
		Size2D z;
		Rect margin;

		s = aUtil.getSettings();
		// phase starts at 1, so the first render call raises it to 2, opens a page and resets it
		// to 0.
		phase = ( columnCount = 2 ) - 1;
		z = s.paperSize;
		margin = s.aggregateMargin;

		if( z.width > z.height ) {
			layoutKind = 0;
			// Example: paper 400x300, margins of 10 on every side and spacing 20 give a 420x640
			// sheet.
			z = new Size2D( z.width + margin.left + margin.right,
					z.height * 2 + margin.top + margin.bottom + s.aggregateSpace );
		} else {
			layoutKind = s.isVertical() ? 2 : 1;
			z = new Size2D( z.width * 2 + margin.left + margin.right + s.aggregateSpace,
					z.height + margin.top + margin.bottom );
		}
		aDoc.setPageSize( z );
	}

	/* 境界線を追加した印字シーケンスを実行する */
	public final PageStream render()
		throws FontException, IOException
	{
		PageSettings s;
		Rect margin;
		Painter g;

		// ２回に１回だけページを出力する
		if( ++phase < columnCount ) {
			return canvas;
		}

		super.render();
		phase = 0;

		if( host.getSettings().pageBorder ) {
			s = host.getSettings();

			( g = canvas.getPainterAt( -2 ) ).save();

			g.setColor( 127, 127, 127 );
			g.setLineWidth( 0.5 );

			margin = s.aggregateMargin;

			switch( layoutKind ) {
				case 0: {
					Rect area;

					area = new Rect( margin.left, margin.bottom,
							margin.left + s.paperSize.width,
							margin.bottom + s.paperSize.height );
					g.rect( area );

					// The second frame sits one paper height plus spacing above the first.
					area.translate( 0, s.paperSize.height + s.aggregateSpace );
					g.rect( area );
					break;
				}
				case 1:
				case 2: {
					Rect area;

					area = new Rect( margin.left, margin.bottom,
							margin.left + s.paperSize.width,
							margin.bottom + s.paperSize.height );
					g.rect( area );

					area.translate( s.paperSize.width + s.aggregateSpace, 0 );
					g.rect( area );
					break;
				}
				default:
					break;
			}
			g.stroke();
			g.restore();
		}
		return canvas;
	}

	public final Rect adjustBounds(Rect aBounds) {
		PageSettings s;
		Rect margin;

		s = host.getSettings();
		aBounds.translate( ( margin = s.aggregateMargin ).left,
				margin.bottom );

		switch( layoutKind ) {
			case 1:
				// Horizontal text places phase 1 in the right half, while vertical text places
				// phase 0 there, so the two kinds fill opposite halves first.
				if( phase == 1 ) {
					aBounds.translate( s.paperSize.width + s.aggregateSpace, 0 );
				}
				break;
			case 2:
				if( phase == 0 ) {
					aBounds.translate( s.paperSize.width + s.aggregateSpace, 0 );
				}
				break;
			case 0:
				if( phase == 0 ) {
					aBounds.translate( 0, s.paperSize.height + s.aggregateSpace );
				}
				break;
		}
		return aBounds;
	}

	public final Point adjustOffset(Point aTarget) {
		PageSettings s;
		Rect margin;

		s = host.getSettings();
		// Uses the same phase rules as adjustBounds but moves a point instead of a rectangle.
		aTarget.x += ( margin = s.aggregateMargin ).left;
		aTarget.y += margin.bottom;

		switch( layoutKind ) {
			case 1:
				if( phase == 1 ) {
					aTarget.x += s.paperSize.width + s.aggregateSpace;
				}
				break;
			case 2:
				if( phase == 0 ) {
					aTarget.x += s.paperSize.width + s.aggregateSpace;
				}
				break;
			case 0:
				if( phase == 0 ) {
					aTarget.y += s.paperSize.height + s.aggregateSpace;
				}
				break;
		}
		return aTarget;
	}
}
