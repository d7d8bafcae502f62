package pdf.object;

import app.util.LineBreakUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a real number formatted by LineBreakUtils.formatNumber.
 */
public final class PdfReal extends PdfObject
{
	private final double value;

	public PdfReal(double value)
	{
		this.value = value;
	}

	@Override
	public void write(OutputStream out) throws IOException
	{
		writeAscii(out, LineBreakUtils.formatNumber(this.value));
	}
}
