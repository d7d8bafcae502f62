/*
 * Rebuilds a standalone sfnt from the font's tables: a table directory, then the tables padded to
 * 4 bytes, and finally the head checksum adjustment. With a used array only the glyph-related
 * tables are taken, and glyf and loca are rebuilt through subsetGlyphs, which marks glyphs
 * recursively through composite parts. The font is rebuilt on every write, and its uncompressed
 * length is stored as Length1.
 */
package pdf.document;

import font.TrueTypeFile;
import pdf.object.DeflatedStream;
import pdf.object.PdfInteger;
import pdf.object.PdfObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * TrueType フォントの埋め込みストリーム (/FontFile2) です。単独の sfnt として書き直すので、
 * コレクション内のフォントも埋め込めます。used があれば使ったグリフ (と複合グリフの部品) の
 * glyf だけを残し、グリフ番号はそのまま保ちます。used が null なら全体を埋め込みます。
 */
public final class TrueTypeFontStream extends IndirectObject
{
	/**
	 * Both lists are in ascending tag order, which the sfnt table directory requires. The subset
	 * list leaves out cmap, name and post.
	 */
	private static final String[] SUBSET_TABLES = {
		"OS/2", "cvt ", "fpgm", "glyf", "head", "hhea", "hmtx", "loca", "maxp", "prep", "vhea", "vmtx" };
	private static final String[] FULL_TABLES = {
		"OS/2", "cmap", "cvt ", "fpgm", "glyf", "head", "hhea", "hmtx", "loca", "maxp", "name", "post", "prep", "vhea", "vmtx" };

	private final TrueTypeFile file;
	private final byte[] used;

	public TrueTypeFontStream(int id, TrueTypeFile file, byte[] used)
	{
		super(id);
		this.file = file;
		this.used = used;
	}

	@Override
	public PdfObject getValue()
	{
		return new DeflatedStream()
		{
			@Override
			protected void writeContent(OutputStream out) throws IOException
			{
				byte[] data = buildFont();
				// Can be added here because DeflatedStream writes its dictionary only after
				// writeContent returns.
				this.dictionary.put("Length1", new PdfInteger(data.length));
				out.write(data);
			}
		};
	}

	private byte[] buildFont() throws IOException
	{
		List<String> tags = new ArrayList<String>();
		List<byte[]> tables = new ArrayList<byte[]>();
		for (String tag : (this.used != null) ? SUBSET_TABLES : FULL_TABLES)
		{
			byte[] data = this.file.getTableBytes(tag);
			// Tables the font lacks are skipped, and the directory count shrinks to match.
			if (data == null)
				continue;
			tags.add(tag);
			tables.add(data);
		}
		if (this.used != null)
			this.subsetGlyphs(tags, tables);

		int count = tags.size();
		// For example, 10 tables give highestOneBit 8, so searchRange is 128, entrySelector is 3,
		// and rangeShift is 160 - 128 = 32.
		int searchRange = Integer.highestOneBit(count) * 16;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeInt(out, 0x00010000, 4);
		writeInt(out, count, 2);
		writeInt(out, searchRange, 2);
		writeInt(out, Integer.numberOfTrailingZeros(searchRange / 16), 2);
		writeInt(out, count * 16 - searchRange, 2);

		// The first table starts after the 12-byte header and 16 bytes per directory entry.
		int offset = 12 + count * 16;
		int headOffset = -1;
		long total = 0;
		for (int i = 0; i < count; i++)
		{
			byte[] data = tables.get(i);
			if (tags.get(i).equals("head"))
			{
				// checkSumAdjustment is computed over the whole file with this field at 0.
				data[8] = data[9] = data[10] = data[11] = 0;
				headOffset = offset;
			}
			// Computed after the head field is zeroed, so the head entry matches a checksum taken
			// with the adjustment at 0.
			long sum = checksum(data);
			total += sum;
			out.write(tags.get(i).getBytes("US-ASCII"));
			writeInt(out, (int)sum, 4);
			writeInt(out, offset, 4);
			writeInt(out, data.length, 4);
			// Each table is padded to a multiple of 4. For example, a length of 54 advances the
			// offset by 56.
			offset += (data.length + 3) & ~3;
		}
		for (byte[] data : tables)
		{
			out.write(data);
			out.write(new byte[((data.length + 3) & ~3) - data.length]);
		}
		byte[] font = out.toByteArray();
		if (headOffset >= 0)
		{
			// The whole file's checksum is subtracted from 0xB1B0AFBA, and the result is written
			// big-endian into head bytes 8 to 11.
			int adjust = (int)(0xB1B0AFBAL - ((checksum(font) ) & 0xFFFFFFFFL));
			for (int k = 0; k < 4; k++)
				font[headOffset + 8 + k] = (byte)(adjust >> (24 - k * 8));
		}
		return font;
	}

	/**
	 * glyf と loca を、使ったグリフだけを残した形に置き換えます。
	 */
	private void subsetGlyphs(List<String> tags, List<byte[]> tables) throws IOException
	{
		// Needs both glyf and loca; without either one the tables stay as they are.
		int glyfIndex = tags.indexOf("glyf");
		int locaIndex = tags.indexOf("loca");
		if (glyfIndex < 0 || locaIndex < 0)
			return;

		byte[] glyf = tables.get(glyfIndex);
		int[] locations = this.file.getGlyphLocations();
		// loca has one more offset than there are glyphs. Any entries of used past the glyph count
		// are ignored.
		int glyphCount = locations.length - 1;
		boolean[] keep = new boolean[glyphCount];
		// Glyph 0 is always kept, even when used does not mark it.
		keep[0] = true;
		for (int g = 0; g < glyphCount && g < this.used.length; g++)
		{
			if (this.used[g] != 0)
				markGlyph(glyf, locations, keep, g);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] newLocations = new int[glyphCount + 1];
		for (int g = 0; g < glyphCount; g++)
		{
			// A dropped glyph gets the same offset as the next one, so it becomes empty while all
			// glyph numbers stay the same.
			newLocations[g] = out.size();
			if (!keep[g])
				continue;
			int length = locations[g + 1] - locations[g];
			out.write(glyf, locations[g], length);
			// Keeps offsets even, as the short loca format requires.
			if ((length & 1) != 0)
				out.write(0);
		}
		newLocations[glyphCount] = out.size();

		tables.set(glyfIndex, out.toByteArray());
		// The font file encodes the new offsets into the loca table.
		tables.set(locaIndex, this.file.encodeGlyphLocations(newLocations));
	}

	private static void markGlyph(byte[] glyf, int[] locations, boolean[] keep, int glyph)
	{
		// Stops at glyph numbers out of range or already kept. Glyph 0 is pre-marked but is still
		// scanned for components.
		if (glyph >= keep.length || keep[glyph] && glyph != 0)
			return;
		keep[glyph] = true;

		int pos = locations[glyph];
		// A glyph shorter than its 10-byte header, or one with a non-negative contour count, is
		// simple and has no parts to follow.
		if (locations[glyph + 1] - pos < 10 || FontObject.readShort(glyf, pos) >= 0)
			return;
		// A composite glyph: flags, glyphIndex, arguments and an optional transform per part.
		pos += 10;
		int flags;
		do
		{
			flags = FontObject.readShort(glyf, pos) & 0xFFFF;
			markGlyph(glyf, locations, keep, FontObject.readShort(glyf, pos + 2) & 0xFFFF);
			// Each part has 4 bytes of flags and index, then two arguments: 4 bytes when flag
			// 0x0001 is set, 2 otherwise. A transform follows: 2 bytes for one scale (0x0008), 4
			// for x and y scales (0x0040), 8 for a 2x2 matrix (0x0080). Flag 0x0020 means another
			// part follows.
			pos += 4 + (((flags & 0x0001) != 0) ? 4 : 2);
			if ((flags & 0x0008) != 0)
				pos += 2;
			else if ((flags & 0x0040) != 0)
				pos += 4;
			else if ((flags & 0x0080) != 0)
				pos += 8;
		}
		while ((flags & 0x0020) != 0);
	}

	/**
	 * Sums big-endian 32-bit words modulo 2^32, padding the last word with zeros. For example,
	 * bytes 01 02 03 count as 0x01020300.
	 */
	private static long checksum(byte[] data)
	{
		long sum = 0;
		for (int i = 0; i < data.length; i += 4)
		{
			long word = 0;
			for (int k = 0; k < 4; k++)
				word = (word << 8) | ((i + k < data.length) ? data[i + k] & 0xFF : 0);
			sum += word;
		}
		return sum & 0xFFFFFFFFL;
	}

	/**
	 * Writes the low bytes big-endian; OutputStream.write keeps only the low 8 bits of each
	 * shifted value.
	 */
	private static void writeInt(OutputStream out, int value, int bytes) throws IOException
	{
		for (int k = bytes - 1; k >= 0; k--)
			out.write(value >> (k * 8));
	}
}
