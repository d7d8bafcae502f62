/*
 * Builds the descendant CIDFont dictionary in full inside the constructor, and getValue just
 * returns it. The CIDSystemInfo depends on whether the file is a MappedFont. Horizontal widths are
 * packed into runs of used glyphs, and vertical metrics are added only when vmetrics is given.
 * hmetrics and vmetrics are indexed by glyph, so each needs at least usedGlyphs.length entries.
 */
package pdf.document;

import font.TrueTypeFile;
import pdf.MappedFont;
import pdf.object.PdfArray;
import pdf.object.PdfDictionary;
import pdf.object.PdfInteger;
import pdf.object.PdfName;
import pdf.object.PdfObject;
import pdf.object.PdfReference;
import pdf.object.PdfString;

/**
 * Type0 フォントの子孫 CIDFont です。CID はグリフ番号と同じ (Identity) で、MappedFont のときは
 * Adobe-Japan1 の CID です。幅 (/W, 縦書きは /W2) は使ったグリフだけを、フォントの
 * unitsPerMetric から 1000 分の 1 em に換算して書きます。
 */
public final class CidFont extends IndirectObject
{
	private final PdfDictionary dict = new PdfDictionary();

	public CidFont(int id, TrueTypeFile file, int[] hmetrics, int[] vmetrics, byte[] usedGlyphs, String name, FontObject font, int unitsPerMetric)
	{
		super(id);

		boolean japan1 = file instanceof MappedFont;
		PdfDictionary info = new PdfDictionary();
		info.put("Registry", new PdfString("Adobe"));
		info.put("Ordering", new PdfString(japan1 ? "Japan1" : "Identity"));
		info.put("Supplement", new PdfInteger(japan1 ? 6 : 0));

		this.dict.put("Type", new PdfName("Font"));
		this.dict.put("Subtype", new PdfName(file.hasCff() ? "CIDFontType0" : "CIDFontType2"));
		this.dict.put("BaseFont", new PdfName(name));
		this.dict.put("CIDSystemInfo", info);
		this.dict.put("FontDescriptor", new PdfReference(font));
		// Glyphs that /W does not list get the default width of 1000.
		this.dict.put("DW", new PdfInteger(1000));

		PdfArray widths = new PdfArray();
		PdfArray run = null;
		// Each maximal run of consecutive used glyphs becomes "start [w...]". For example, used
		// glyphs 3, 4 and 7 give [3 [w3 w4] 7 [w7]]; an unused glyph ends the current run.
		for (int g = 0; g < usedGlyphs.length; g++)
		{
			if (usedGlyphs[g] == 0)
			{
				run = null;
				continue;
			}
			if (run == null)
			{
				widths.add(new PdfInteger(g));
				widths.add(run = new PdfArray());
			}
			run.add(new PdfInteger(scale(hmetrics[g], unitsPerMetric)));
		}
		this.dict.put("W", widths);

		if (vmetrics != null)
		{
			// Default vertical metrics: origin y of 880 and a vertical advance of -1000.
			PdfArray dw2 = new PdfArray();
			dw2.add(new PdfInteger(880));
			dw2.add(new PdfInteger(-1000));
			this.dict.put("DW2", dw2);

			PdfArray w2 = new PdfArray();
			for (int g = 0; g < usedGlyphs.length; g++)
			{
				// Scaled before the used check, so vmetrics[g] is read for every glyph, including
				// unused ones.
				int advance = scale(vmetrics[g], unitsPerMetric);
				// Glyphs whose scaled vertical advance is exactly 1000 already match DW2, so they
				// are left out.
				if (usedGlyphs[g] == 0 || advance == 1000)
					continue;
				// Each entry has the form "g g w1y vx vy": the advance is negated, vx is half the
				// horizontal width, and vy is fixed at 880.
				w2.add(new PdfInteger(g));
				w2.add(new PdfInteger(g));
				w2.add(new PdfInteger(-advance));
				w2.add(new PdfInteger(scale(hmetrics[g], unitsPerMetric) / 2));
				w2.add(new PdfInteger(880));
			}
			this.dict.put("W2", w2);
		}
		// Only TrueType outlines get an Identity CIDToGIDMap, which maps each CID to the same
		// glyph index.
		if (!file.hasCff())
			this.dict.put("CIDToGIDMap", new PdfName("Identity"));
	}

	/**
	 * Rounds to the nearest 1/1000 em. For example, 1024 units at 2048 per em gives 500.
	 */
	private static int scale(int value, int unitsPerMetric)
	{
		return (int)Math.round(value * 1000.0 / unitsPerMetric);
	}

	@Override
	public PdfObject getValue()
	{
		return this.dict;
	}
}
