/*
 * Writes a string in one of three forms: a hex string of raw 16-bit codes when text is false,
 * BOM-prefixed UTF-16BE hex when any char is above 0x7E, and an escaped literal otherwise.
 */
package pdf.object;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 文字列です。テキスト文字列は ASCII だけならリテラル、それ以外は BOM 付き UTF-16BE で書きます。
 * text が false のときは各 char を 16 ビットのコード (CID) として書きます。
 */
public final class PdfString extends PdfObject
{
	private final String value;
	private final boolean text;

	public PdfString(String value)
	{
		this(value, true);
	}

	public PdfString(String value, boolean text)
	{
		// A null value is stored as an empty string.
		this.value = (value != null) ? value : "";
		this.text = text;
	}

	@Override
	public void write(OutputStream out) throws IOException
	{
		if (!this.text)
		{
			writeHex(out, this.value);
			return;
		}
		for (int i = 0; i < this.value.length(); i++)
		{
			// For example, "é" is written as <FEFF00E9>.
			if (this.value.charAt(i) > 0x7E)
			{
				writeHex(out, "\uFEFF" + this.value);
				return;
			}
		}
		StringBuilder literal = new StringBuilder("(");
		for (int i = 0; i < this.value.length(); i++)
		{
			char c = this.value.charAt(i);
			if (c == '(' || c == ')' || c == '\\')
				literal.append('\\').append(c);
			else if (c < 0x20)
				literal.append(String.format("\\%03o", (int)c));
			else
				literal.append(c);
		}
		writeAscii(out, literal.append(')').toString());
	}

	/**
	 * Each char becomes four hex digits. For example, a code of 0x1234 gives <1234>.
	 */
	private static void writeHex(OutputStream out, String chars) throws IOException
	{
		StringBuilder hex = new StringBuilder(chars.length() * 4 + 2).append('<');
		for (int i = 0; i < chars.length(); i++)
			hex.append(String.format("%04X", (int)chars.charAt(i)));
		writeAscii(out, hex.append('>').toString());
	}
}
