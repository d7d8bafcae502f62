/*
 * Vertical form of a PdfFont that shares the base font's glyph map and used-glyph record. Lookups
 * go through the vertical substitutions, and advances come from the vertical metrics.
 */
package pdf;

/**
 * 縦書きの CID フォント (Type0, Identity-V) です。横書きのフォントとグリフ表を共有し、
 * GSUB 'vert' の縦書き用グリフと縦の送り幅を使います。
 */
public final class IdentityVFont extends PdfFont
{
	IdentityVFont(PdfFont base, String resourceName)
	{
		super(base, resourceName);
	}

	@Override
	public int toGlyphIndex(int codePoint)
	{
		return this.markUsed(codePoint, this.map.getSubstitutedGlyph(codePoint));
	}

	@Override
	public double getScaledWidth(int glyph, double size)
	{
		return this.getVerticalWidth(glyph, size);
	}
}
