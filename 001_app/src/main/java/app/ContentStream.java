package app;

import pdf.PageStream;
import pdf.PdfFont;
import pdf.TextContent;

/**
 * ページの文字領域にテキストを書き込みます。ページごとに reset で PageStream の層に付け直します。
 * moveTo / moveToRotated で位置を決め、setFontStyle の太字 (1) は縁取り、斜体 (2) は傾けた文字行列で表します。
 */
public final class ContentStream {
	/** 斜体の傾き (約 11 度) */
	private static final double SKEW = 0.2;

	private TextContent text = null;
	private PdfFont font = null;
	private double x = 0, y = 0;
	/** moveToRotated で設定した 90 度回転の位置 */
	private boolean rotated = false;
	private boolean italic = false;
	private boolean bold = false;

	/** 書き込み先を page の depth 層にします。 */
	public void reset(PageStream page, int depth) {
		text = page.getContentAt(depth);
		font = null;
		rotated = false;
		italic = false;
		bold = false;
	}

	/** 文字の位置を (x, y) にします。 */
	public void moveTo(double x, double y) {
		this.x = x;
		this.y = y;
		rotated = false;
		writeMatrix();
	}

	/** 文字を時計回りに 90 度回して (x, y) から書きます (縦組中の横向きの文字列)。 */
	public void moveToRotated(double x, double y) {
		this.x = x;
		this.y = y;
		rotated = true;
		writeMatrix();
	}

	private void writeMatrix() {
		double s = italic ? SKEW : 0;
		if (rotated) {
			// The skew [1 0 s 1] applied before the rotation [0 -1 1 0].
			text.setTextMatrix(0, -1, 1, -s, x, y);
		} else if (italic) {
			text.setTextMatrix(1, 0, s, 1, x, y);
		} else {
			text.setTextMatrix(x, y);
		}
	}

	/** 標準の字形にします。斜体は次の moveTo から外れます。 */
	public void setFont(PdfFont aFont, double size) {
		font = aFont;
		text.setFont(aFont, size);
		if (bold) {
			text.setRenderMode(0);
			bold = false;
		}
		italic = false;
	}

	/** style: 0 標準, 1 太字, 2 斜体, 3 太字斜体 */
	public void setFontStyle(PdfFont aFont, double size, int style) {
		font = aFont;
		text.setFont(aFont, size);
		bold = (style & 1) != 0;
		text.setRenderMode(bold ? size : 0);
		boolean slant = (style & 2) != 0;
		if (slant != italic) {
			italic = slant;
			writeMatrix();
		}
	}

	/** 文字間隔 (Tc) です。 */
	public void setCharSpacing(double spacing) {
		text.setCharSpacing(spacing);
	}

	/** 文字の色です。 */
	public void setColor(int r, int g, int b) {
		text.setFillColor(r, g, b);
	}

	/** グリフ番号の並び (GlyphCursor.mapString の結果) を書きます。 */
	public void writeRaw(String glyphs) {
		text.showText(glyphs);
	}

	/** 文字列を現在のフォントのグリフに変えて書きます。グリフの無い文字は飛ばします。 */
	public void showText(String plain) {
		StringBuilder glyphs = new StringBuilder(plain.length());
		for (int i = 0; i < plain.length(); i += Character.charCount(plain.codePointAt(i))) {
			int glyph = font.toGlyphIndex(plain.codePointAt(i));
			if (glyph != -1) {
				glyphs.append((char) glyph);
			}
		}
		text.showText(glyphs.toString());
	}
}
