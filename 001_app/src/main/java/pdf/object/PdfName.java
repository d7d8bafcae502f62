package pdf.object;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Name object written with a leading slash.
 */
public final class PdfName extends PdfObject
{
	private final String name;

	public PdfName(String name)
	{
		this.name = name;
	}

	@Override
	public void write(OutputStream out) throws IOException
	{
		// Delimiters, '#' and bytes outside 0x21-0x7E are written as #xx.
		StringBuilder text = new StringBuilder("/");
		// Escapes bytes of the UTF-8 form, not chars. For example, "A B" becomes /A#20B, and a
		// non-ASCII char yields one #xx per byte.
		for (byte b : this.name.getBytes(StandardCharsets.UTF_8))
		{
			int c = b & 0xFF;
			if (c < 0x21 || c > 0x7E || "#()<>[]{}/%".indexOf(c) >= 0)
				text.append(String.format("#%02X", c));
			else
				text.append((char)c);
		}
		writeAscii(out, text.toString());
	}
}
