/*
 * Holds the lookups built from a font's cmap pairs, width arrays and vertical substitution map.
 * Any code without a usable glyph yields -1, and widths past the end of an array repeat its last
 * value.
 */
package pdf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 文字コードからグリフ番号、グリフ番号から幅と縦書き用グリフを引く表です。
 * 幅の配列は hmtx/vmtx と同じく、末尾より後ろのグリフには最後の値を使います。
 */
public final class GlyphMap
{
	private final int glyphCount;
	private final Map<Integer, Integer> codeMap = new HashMap<Integer, Integer>();
	private Map substitutions = new HashMap();
	private int[] horizontalWidths = new int[0];
	private int[] verticalWidths = new int[0];

	public GlyphMap(int glyphCount)
	{
		this.glyphCount = glyphCount;
	}

	/**
	 * pairs は int[2] = { code, glyph } の並びです。フォントのグリフ数を超える番号は捨てます。
	 */
	public void setCodeMap(List pairs)
	{
		Iterator it = pairs.iterator();
		while (it.hasNext())
		{
			int[] pair = (int[])it.next();
			// Glyph 0 is rejected as well, so a code mapped to glyph 0 counts as absent. A later
			// pair with the same code replaces an earlier one.
			if (pair[1] > 0 && pair[1] < this.glyphCount)
				this.codeMap.put(pair[0], pair[1]);
		}
	}

	public void setHorizontalWidths(int[] widths)
	{
		this.horizontalWidths = widths;
	}

	public void setVerticalWidths(int[] widths)
	{
		this.verticalWidths = widths;
	}

	/** グリフ番号から縦書き用グリフ番号 (Integer から Integer) への表です。 */
	public void setSubstitutions(Map substitutions)
	{
		this.substitutions = substitutions;
	}

	/** 無ければ -1 です。 */
	public int getGlyphIndex(int code)
	{
		Integer glyph = this.codeMap.get(code);
		return (glyph != null) ? glyph : -1;
	}

	/** 縦書き用グリフがあればそれを、無ければ横書きのグリフを返します。文字が無ければ -1 です。 */
	public int getSubstitutedGlyph(int code)
	{
		int glyph = this.getGlyphIndex(code);
		if (glyph == -1)
			return -1;
		Integer vertical = (Integer)this.substitutions.get(glyph);
		// A substitute at or beyond glyphCount is ignored, and the horizontal glyph is returned
		// instead.
		return (vertical != null && vertical < this.glyphCount) ? vertical : glyph;
	}

	public int getHorizontalWidth(int glyph)
	{
		return widthAt(this.horizontalWidths, glyph);
	}

	public int getVerticalWidth(int glyph)
	{
		return widthAt(this.verticalWidths, glyph);
	}

	private static int widthAt(int[] widths, int glyph)
	{
		if (widths.length == 0)
			return 0;
		// Clamps to the last entry. With widths {500, 600}, glyph 5 gives 600; an empty array
		// gives 0.
		return widths[Math.min(glyph, widths.length - 1)];
	}
}
