/*
 * Writes a CFF font program as a Flate-compressed stream. The CFF table is read from the font
 * inside writeContent, so the bytes are fetched each time the stream is written, not at
 * construction.
 */
package pdf.document;

import font.CffSubsetter;
import font.TrueTypeFile;
import io.RandomAccessSource;
import pdf.object.DeflatedStream;
import pdf.object.PdfName;
import pdf.object.PdfObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * CFF フォントの埋め込みストリーム (/FontFile3, /CIDFontType0C) です。used があれば
 * CffSubsetter で使ったグリフだけを残し (グリフ番号は保つ)、null なら CFF 表をそのまま書きます。
 */
public final class CffFontStream extends IndirectObject
{
	private final TrueTypeFile file;
	private final byte[] used;

	public CffFontStream(int id, TrueTypeFile file, byte[] used)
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
			{
				// Runs as the anonymous stream's instance initializer, so Subtype is the first key
				// in the dictionary. Length and Filter are added after it at write time.
				this.dictionary.put("Subtype", new PdfName("CIDFontType0C"));
			}

			@Override
			protected void writeContent(OutputStream out) throws IOException
			{
				byte[] cff = file.getTableBytes("CFF ");
				// With a null used array the table goes out byte for byte. Otherwise CffSubsetter
				// reads the table and writes the reduced font directly into the compressing
				// stream.
				if (used == null)
					out.write(cff);
				else
					new CffSubsetter(new RandomAccessSource(cff)).subset(used, out);
			}
		};
	}
}
