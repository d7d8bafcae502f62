/*
 * Writes a ToUnicode CMap with a two-byte code space, as a compressed stream. Each table row
 * becomes one bfchar entry, in table order. The entries are grouped into blocks of at most 100.
 */
package pdf.document;

import pdf.object.DeflatedStream;
import pdf.object.PdfObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * CID から Unicode への対応 (/ToUnicode CMap) です。table は {code, glyph} の組です。
 */
public final class ToUnicodeCMap extends IndirectObject
{
	private final int[][] table;

	public ToUnicodeCMap(int id, int[][] table)
	{
		super(id);
		this.table = table;
	}

	@Override
	public PdfObject getValue()
	{
		return new DeflatedStream()
		{
			@Override
			protected void writeContent(OutputStream out) throws IOException
			{
				StringBuilder text = new StringBuilder(
					"/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n"
					+ "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n"
					+ "/CMapName /Adobe-Identity-UCS def\n/CMapType 2 def\n"
					+ "1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n");
				// Blocks hold 100 entries, the CMap limit per bfchar block. For example, 250 rows
				// give blocks of 100, 100 and 50.
				for (int i = 0; i < table.length; i += 100)
				{
					int n = Math.min(100, table.length - i);
					text.append(n).append(" beginbfchar\n");
					for (int j = i; j < i + n; j++)
					{
						// The source code is table[j][1] in four hex digits. The destination is
						// table[j][0] as UTF-16, so a code point above U+FFFF becomes a surrogate
						// pair; for example, U+20B9F is written as <D842DF9F>.
						text.append(String.format("<%04X> <", table[j][1]));
						for (char c : Character.toChars(table[j][0]))
							text.append(String.format("%04X", (int)c));
						text.append(">\n");
					}
					text.append("endbfchar\n");
				}
				text.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n");
				out.write(text.toString().getBytes(StandardCharsets.US_ASCII));
			}
		};
	}
}
