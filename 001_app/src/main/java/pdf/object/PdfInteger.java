package pdf.object;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the value in plain decimal, for example -120.
 */
public final class PdfInteger extends PdfObject
{
	private final int value;

	public PdfInteger(int value)
	{
		this.value = value;
	}

	@Override
	public void write(OutputStream out) throws IOException
	{
		writeAscii(out, Integer.toString(this.value));
	}
}
