/*
 * Base page renderer: render opens a PDF page, binds the primary and secondary content streams to
 * it and draws either the paper mark or the corner title. canvas stays null until the first
 * render, so draw and the text drawing need render to run first. adjustBounds and adjustOffset
 * pass values through here; ColumnRenderer overrides them for two pages per sheet.
 */
package app.render2;

import app.ContentStream;
import app.EncodedStrings;
import app.PageSettings;
import app.diary.state.PrintState;
import app.render.FontConfig;
import app.render.GlyphCursor;
import app.util.Point;
import app.util.Rect;
import app.util.Size2D;
import font.FontException;
import pdf.PageStream;
import pdf.Painter;
import pdf.PdfDocument;
import pdf.PdfImage;
import pdf.TextAnnotation;
import pdf.TextContent;

import java.io.File;
import java.io.IOException;

/**
 * 出力ページの基本実装.
 * <ul>
 *   <li>標準描画処理の実装</li>
 *   <li>オフセット変更などの操作インターフェース提供</li>
 * </ul>
 */
public class PageRenderer {
	protected final PrintState host;
	/** 前景 */
	protected PageStream canvas = null;
	/** 前景・背景領域 */
	private final ContentStream primary = new ContentStream(),
		secondary = new ContentStream();
	private final PdfDocument factory;
	/** 印字ページ隅に印刷する文字列 ( null でこの構成の印字無し ) */
	private String title = EncodedStrings.getString4();

	/** 前景・背景領域取得 */
	public final ContentStream primaryText() { return primary; }
	public final ContentStream secondaryText() { return secondary; }

	/**
	 * ページレンダラーを生成する.
	 * {@code render}で印字ページ1ページあたりの固定処理を行う.
	 */
	public PageRenderer(PrintState aUtil, PdfDocument aDoc) {
		host = aUtil;

		factory = aDoc;
		aDoc.setPageSize( aUtil.getSettings().paperSize );
	}

	// タイトルを印字しない
	public final void clearTitle() {
		title = null;
	}

	/**
	 * 新しいページを開始し、用紙マーク・タイトルを描画する.
	 * @return 印字中の前景ページ
	 */
	public PageStream render()
		throws FontException, IOException
	{
		canvas = factory.newPage();
		// The primary stream is bound to the page at index 0 and the secondary at index 1.
		primary.reset( canvas, 0 );
		secondary.reset( canvas, 1 );

		// 用紙マークを描く
		if( host.getSettings().outputPaperMark ) {
			// The paper mark is drawn only when the title has been cleared, so a page shows either
			// the mark or the title.
			if( title == null ) {
				if( FontConfig.getPaperMarkType() != 1 ) {
					int size;
					PageSettings s;

					s = host.getSettings();
					// The mark size is the shorter paper side divided by 160, with a floor of 2.
					// Example: 595x842 gives 3.
					size = (int) ( Math.min( s.paperSize.width, s.paperSize.height ) / 160 );
					drawText( "+", ( ( size >= 2 ) ? size : 2 ), 0, 0, 0 );
				} else {
					Painter g;
					Size2D paperSize;

					paperSize = host.getSettings().paperSize;

					( g = canvas.getPainterAt( -2 ) ).save();

					g.setColor( 0, 0, 0 );
					// The two lines sit 0.1 inside the top and bottom paper edges so they are not
					// clipped.
					g.drawLine( 0, 0.1, paperSize.width, 0.1 );
					g.drawLine( 0, paperSize.height - 0.1, paperSize.width, paperSize.height - 0.1 );
					g.stroke();
					g.restore();
				}
			}
		}

		if( title != null ) {
			// タイトル印字
			drawText( title.trim(), 18, 128, 128, 128 );
		}
		return canvas;
	}

	public Rect adjustBounds(Rect aBounds) {
		return aBounds;
	}

	public Point adjustOffset(Point aTarget) {
		return aTarget;
	}

	private void drawText(String aText, double aSize, int aR, int aG , int aB)
		throws FontException, IOException
	{
		Rect area;
		String encoded;
		double e;
		PageSettings s;
		GlyphCursor str;
		TextContent g;

		s = host.getSettings();

		str = host.getLayout().getPageFont();
		encoded = str.mapString( aText );
		e = str.measureString( encoded, aSize );

		// 文字列をページ四隅に表示
		area = new Rect( 0, s.paperSize.height - str.scaledAscent( aSize ), s.paperSize.width - e, str.scaledDescent( aSize ) );

		( g = canvas.getContentAt( -3 ) ).setFont( str.getMetrics(), aSize );
		g.setFillColor( aR, aG, aB );

		g.setTextMatrix( area.left, area.top );
		g.showText( encoded );

		g.setTextMatrix( area.left, area.bottom );
		g.showText( encoded );

		g.setTextMatrix( area.right, area.top );
		g.showText( encoded );

		g.setTextMatrix( area.right, area.bottom );
		g.showText( encoded );
	}

	/**
	 * 前景に描画要素を追加する.
	 * @param anAnnotation ページに追加する PDF 描画要素
	 */
	public final void draw(TextAnnotation anAnnotation)
		throws IOException
	{
		// The annotation is first registered with the document, then added to the current page.
		canvas.addAnnotation( factory.addAnnotation( anAnnotation ) );
	}

	public final PdfImage load(File aSource)
		throws IOException
	{
		return factory.loadImage( aSource );
	}
}
