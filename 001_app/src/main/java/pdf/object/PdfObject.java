/*
 * Base of every PDF value; each subclass writes its own syntax with write.
 */
package pdf.object;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PDF のオブジェクト (ISO 32000-1 7.3) の基底クラスです。
 */
public abstract class PdfObject
{
	public abstract void write(OutputStream out) throws IOException;

	/**
	 * Writes the low 8 bits of each char, so only ASCII text comes out unchanged.
	 */
	protected static void writeAscii(OutputStream out, String text) throws IOException
	{
		for (int i = 0; i < text.length(); i++)
			out.write(text.charAt(i));
	}
}
