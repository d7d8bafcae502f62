package pdf.object;

import pdf.document.IndirectObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Reference to an indirect object, written as "id 0 R". The generation is always 0, which matches
 * PdfWriter's table. Page.addResource reaches the target through getTarget.
 */
public final class PdfReference extends PdfObject
{
	private final IndirectObject target;

	public PdfReference(IndirectObject target)
	{
		this.target = target;
	}

	public IndirectObject getTarget()
	{
		return this.target;
	}

	@Override
	public void write(OutputStream out) throws IOException
	{
		writeAscii(out, this.target.getId() + " 0 R");
	}
}
