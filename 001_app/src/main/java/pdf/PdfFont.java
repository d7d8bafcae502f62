/*
 * Turns a TrueTypeFile into a glyph map, scaled metrics and a used-glyph array, and records the
 * first code point seen for each glyph. When the document closes, build uses these to make the
 * descriptor, CID font, ToUnicode and Type0 objects. The second constructor makes a variant that
 * shares the map, the used array and the file. The unicodes map and the kerning cache are read
 * only on the base, so marks from either direction reach one ToUnicode and one subset.
 */
package pdf;

import font.GlyphPairMap;
import font.HeadTable;
import font.HorizontalHeader;
import font.NameTable;
import font.TrueTypeFile;
import pdf.document.CidFont;
import pdf.document.FontObject;
import pdf.document.IndirectObject;
import pdf.object.PdfDictionary;
import pdf.object.PdfReference;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 横書きの CID フォント (Type0, Identity-H) です。toGlyphIndex で引いたグリフを使ったものとして
 * 記録し、文書を閉じるときに使ったグリフだけを埋め込みます (embedMode 0)。1 は全体を埋め込み、
 * 2 は埋め込みません (MappedFont で Adobe-Japan1 の CID を使います)。
 * 縦書き用の IdentityVFont は同じグリフ表と埋め込みフォントを共有します。
 */
public class PdfFont
{
	private final String resourceName;
	final PdfFont base;

	// The fields below are used only on the base (horizontal) font.
	final TrueTypeFile file;
	final GlyphMap map;
	private final int embedMode;
	private final String baseName;
	private final int unitsPerEm;
	private final double ascender, descender;
	/**
	 * One byte per glyph, where 1 means used; the vertical variant writes into this same array.
	 */
	private final byte[] used;
	/**
	 * A TreeMap, so build emits the ToUnicode pairs in glyph order.
	 */
	private final Map<Integer, Integer> unicodes = new TreeMap<Integer, Integer>();	// glyph -> code
	private GlyphPairMap[] tables = null;
	IdentityVFont vertical = null;

	PdfFont(TrueTypeFile file, String resourceName, int embedMode, String baseName) throws IOException
	{
		this.resourceName = resourceName;
		this.base = this;
		this.file = file;
		this.embedMode = embedMode;

		HeadTable head = file.getHeadTable();
		// Falls back to 1000 units per em when there is no head table, as with the built-in
		// MappedFont.
		this.unitsPerEm = (head != null) ? head.getUnitsPerEm() : 1000;

		int glyphCount = file.getGlyphCount();
		this.map = new GlyphMap(glyphCount);
		this.map.setCodeMap(file.getUnicodeCmap());
		HorizontalHeader hhea = file.getHorizontalHeader();
		// Without hhea, the widths are read for every glyph.
		this.map.setHorizontalWidths(file.getHorizontalMetrics((hhea != null) ? hhea.getNumberOfHMetrics() : glyphCount));
		HorizontalHeader vhea = file.getVerticalHeader();
		this.map.setVerticalWidths((vhea != null)
			? file.getVerticalMetrics(vhea.getNumberOfHMetrics())
			: new int[] { this.unitsPerEm });
		this.map.setSubstitutions(file.getVerticalSubstitutions());

		// Without hhea, the ascender and descender default to 0.88 and -0.12 of an em.
		this.ascender = (hhea != null) ? hhea.getAscender() / (double)this.unitsPerEm : 0.88;
		this.descender = (hhea != null) ? hhea.getDescender() / (double)this.unitsPerEm : -0.12;

		this.used = new byte[glyphCount];
		// Glyph 0 is always marked used, so .notdef stays in any subset.
		this.used[0] = 1;

		if (baseName == null)
		{
			NameTable names = file.getNameTable();
			// Keeps printable ASCII from 0x21 to 0x7E, minus PDF delimiters, % and #, so "My
			// Font(1)" becomes "MyFont1". An empty result becomes, for example, "FontF1".
			baseName = (names != null) ? names.getPostScriptName(6).replaceAll("[^!-~]|[()<>\\[\\]{}/%#]", "") : "";
			if (baseName.isEmpty())
				baseName = "Font" + resourceName;
		}
		this.baseName = baseName;
	}

	/**
	 * base と表を共有するフォントを作ります。
	 */
	PdfFont(PdfFont base, String resourceName)
	{
		this.resourceName = resourceName;
		this.base = base;
		this.file = base.file;
		this.map = base.map;
		this.embedMode = base.embedMode;
		this.baseName = base.baseName;
		this.unitsPerEm = base.unitsPerEm;
		this.ascender = base.ascender;
		this.descender = base.descender;
		this.used = base.used;
	}

	public final String getResourceName()
	{
		return this.resourceName;
	}

	/**
	 * 文字のグリフ番号を返し、そのグリフを使ったものとして記録します。無ければ -1 です。
	 */
	public int toGlyphIndex(int codePoint)
	{
		return this.markUsed(codePoint, this.map.getGlyphIndex(codePoint));
	}

	final int markUsed(int codePoint, int glyph)
	{
		if (glyph == -1)
			return -1;
		this.used[glyph] = 1;
		// The first code point recorded for a glyph wins; later codes mapping to the same glyph
		// are not added.
		if (!this.base.unicodes.containsKey(glyph))
			this.base.unicodes.put(glyph, codePoint);
		return glyph;
	}

	/**
	 * glyph の送り幅を、大きさ size の文字での長さで返します。
	 */
	public double getScaledWidth(int glyph, double size)
	{
		// A width of 500 at size 12 with 1000 units per em gives 6.0.
		return this.map.getHorizontalWidth(glyph) * size / this.unitsPerEm;
	}

	final double getVerticalWidth(int glyph, double size)
	{
		return this.map.getVerticalWidth(glyph) * size / this.unitsPerEm;
	}

	/** em に対する割合です。 */
	public final double getAscender()
	{
		return this.ascender;
	}

	/** em に対する割合で、ベースラインより下は負です。 */
	public final double getDescender()
	{
		return this.descender;
	}

	/**
	 * カーニング表 ([0] 横, [1] 縦) を em 単位で返します。無い表は null です。
	 */
	public final GlyphPairMap[] getTables() throws IOException
	{
		PdfFont owner = this.base;
		// Computed once on the base, so each non-null table is scaled by unitsPerEm only once.
		if (owner.tables == null)
		{
			GlyphPairMap[] tables = owner.file.getKerningTables();
			for (GlyphPairMap table : tables)
			{
				if (table != null)
					table.scale(owner.unitsPerEm);
			}
			owner.tables = tables;
		}
		return owner.tables;
	}

	/**
	 * フォントのオブジェクトを作り、リソース辞書 fonts に加えます。作ったオブジェクトを objects
	 * に足します。縦書き用フォントがあれば、その Type0 フォントも作ります。
	 */
	final void build(ObjectFactory factory, PdfDictionary fonts, List<IndirectObject> objects) throws IOException
	{
		int glyphCount = this.used.length;
		int[] hmetrics = new int[glyphCount];
		// Vertical metrics are built only if a vertical variant was requested.
		int[] vmetrics = (this.vertical != null) ? new int[glyphCount] : null;
		for (int g = 0; g < glyphCount; g++)
		{
			hmetrics[g] = this.map.getHorizontalWidth(g);
			if (vmetrics != null)
				vmetrics[g] = this.map.getVerticalWidth(g);
		}

		String name = this.baseName;
		IndirectObject stream = null;
		if (this.embedMode == 0)
		{
			// The subset tag is six capital letters taken from the set of used glyphs.
			int hash = Arrays.hashCode(this.used) ^ this.resourceName.hashCode();
			StringBuilder tag = new StringBuilder();
			for (int i = 0; i < 6; i++, hash /= 26)
				tag.append((char)('A' + Math.abs(hash % 26)));
			name = tag + "+" + name;
			// Only mode 0 passes the used array to make a subset; mode 1 passes null, and mode 2
			// embeds no stream.
			stream = factory.newStream(this.file, this.used);
		}
		else if (this.embedMode == 1)
		{
			stream = factory.newStream(this.file, null);
		}
		if (stream != null)
			objects.add(stream);

		FontObject descriptor = factory.newFontDescriptor(this.file, name, stream, this.unitsPerEm);
		CidFont cidFont = factory.newCidFont(this.file, hmetrics, vmetrics, this.used, name, descriptor, this.unitsPerEm);

		int[][] pairs = new int[this.unicodes.size()][];
		int i = 0;
		for (Map.Entry<Integer, Integer> entry : this.unicodes.entrySet())
			pairs[i++] = new int[] { entry.getValue(), entry.getKey() };
		IndirectObject toUnicode = factory.newToUnicode(pairs);

		objects.add(descriptor);
		objects.add(cidFont);
		objects.add(toUnicode);

		// The horizontal Type0 is registered under the base name. The vertical one below shares
		// the CID font and ToUnicode but uses Identity-V and its own name.
		IndirectObject type0 = factory.newType0Font(new PdfReference(cidFont), new PdfReference(toUnicode), name, "Identity-H");
		objects.add(type0);
		fonts.put(this.resourceName, new PdfReference(type0));
		if (this.vertical != null)
		{
			type0 = factory.newType0Font(new PdfReference(cidFont), new PdfReference(toUnicode), name, "Identity-V");
			objects.add(type0);
			fonts.put(this.vertical.getResourceName(), new PdfReference(type0));
		}
	}
}
