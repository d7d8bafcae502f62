/*
 * Builds the font descriptor in the constructor from the raw head, OS/2 and post tables and from
 * the hhea header. Each value is scaled to 1/1000 em, and fixed defaults are used when a source is
 * null. The stream argument decides which embedding key, if any, is added. readShort and readInt
 * are package-visible, and TrueTypeFontStream uses readShort as well.
 */
package pdf.document;

import font.HorizontalHeader;
import font.TrueTypeFile;
import pdf.object.PdfArray;
import pdf.object.PdfDictionary;
import pdf.object.PdfInteger;
import pdf.object.PdfName;
import pdf.object.PdfObject;
import pdf.object.PdfReal;
import pdf.object.PdfReference;

import java.io.IOException;

/**
 * フォント記述子 (/FontDescriptor) です。値は head, hhea, OS/2, post から取り、
 * unitsPerMetric (フォントの unitsPerEm) から 1000 分の 1 em に換算します。
 * テーブルの無いフォント (組み込みフォント) は既定値を使います。stream が null なら埋め込みません。
 */
public final class FontObject extends IndirectObject
{
	private final PdfDictionary dict = new PdfDictionary();

	public FontObject(int id, TrueTypeFile file, String name, IndirectObject stream, int unitsPerMetric) throws IOException
	{
		super(id);

		// For example, 2048 units per em gives a scale of 0.48828125, so a head value of 2048
		// becomes 1000.
		double scale = 1000.0 / unitsPerMetric;
		byte[] head = file.getTableBytes("head");
		HorizontalHeader hhea = file.getHorizontalHeader();
		byte[] os2 = file.getTableBytes("OS/2");
		byte[] post = file.getTableBytes("post");

		PdfArray bbox = new PdfArray();
		// Reads head xMin, yMin, xMax and yMax as signed 16-bit values at bytes 36 to 43. Without
		// a head table the box is [0 -120 1000 880].
		for (int i = 0; i < 4; i++)
			bbox.add(new PdfInteger((head != null) ? (int)Math.round(readShort(head, 36 + i * 2) * scale) : new int[] { 0, -120, 1000, 880 }[i]));
		// post italicAngle is a 16.16 fixed-point value at offset 4. For example, 0xFFF40000 reads
		// as -786432, which divides to -12.0.
		double italic = (post != null) ? readInt(post, 4) / 65536.0 : 0;

		this.dict.put("Type", new PdfName("FontDescriptor"));
		this.dict.put("FontName", new PdfName(name));
		// 4 is the Symbolic flag and 64 is the Italic flag; any nonzero italic angle sets Italic.
		this.dict.put("Flags", new PdfInteger((italic != 0) ? 4 | 64 : 4));
		this.dict.put("FontBBox", bbox);
		this.dict.put("ItalicAngle", new PdfReal(italic));
		this.dict.put("Ascent", new PdfInteger((hhea != null) ? (int)Math.round(hhea.getAscender() * scale) : 880));
		this.dict.put("Descent", new PdfInteger((hhea != null) ? (int)Math.round(hhea.getDescender() * scale) : -120));
		// sCapHeight sits at offset 88 and exists only from OS/2 version 2 on, so both the version
		// and the length are checked before reading it. Otherwise the value is 700.
		this.dict.put("CapHeight", new PdfInteger((os2 != null && readShort(os2, 0) >= 2 && os2.length > 90) ? (int)Math.round(readShort(os2, 88) * scale) : 700));
		this.dict.put("StemV", new PdfInteger(80));
		// A CffFontStream is embedded as FontFile3 and any other stream as FontFile2. A null
		// stream adds neither key.
		if (stream instanceof CffFontStream)
			this.dict.put("FontFile3", new PdfReference(stream));
		else if (stream != null)
			this.dict.put("FontFile2", new PdfReference(stream));
	}

	/**
	 * Big-endian signed 16-bit read. For example, bytes FF 88 give -120.
	 */
	static int readShort(byte[] data, int offset)
	{
		return (short)(((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
	}

	/**
	 * The high half keeps its sign and the low half is masked to unsigned. For example, bytes 00
	 * 01 00 00 give 65536.
	 */
	static int readInt(byte[] data, int offset)
	{
		return (readShort(data, offset) << 16) | (readShort(data, offset + 2) & 0xFFFF);
	}

	@Override
	public PdfObject getValue()
	{
		return this.dict;
	}
}
