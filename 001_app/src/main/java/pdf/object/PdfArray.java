/*
 * Writes its items in insertion order, separated by single spaces, for example [0 0 595 842].
 */
package pdf.object;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PdfArray extends PdfObject
{
	private final List<PdfObject> items = new ArrayList<PdfObject>();

	public void add(PdfObject item)
	{
		this.items.add(item);
	}

	@Override
	public void write(OutputStream out) throws IOException
	{
		out.write('[');
		for (int i = 0; i < this.items.size(); i++)
		{
			if (i > 0)
				out.write(' ');
			this.items.get(i).write(out);
		}
		out.write(']');
	}
}
