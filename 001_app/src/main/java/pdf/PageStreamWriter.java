/*
 * Builds a page's content stream by closing each layer of its PageStream in ascending depth and
 * appending that layer's buffered operators.
 */
package pdf;

import pdf.object.DeflatedStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

final class PageStreamWriter extends DeflatedStream
{
	private PageStream owner;

	PageStreamWriter(PageStream owner)
	{
		this.owner = owner;
	}

	@Override
	protected final void writeContent(OutputStream out) throws IOException
	{
		assert (out != null);

		Iterator it = this.owner.entries.values().iterator();
		while (it.hasNext())
		{
			ContentStream content = (ContentStream)it.next();
			content.close();
			content.writeTo(out);
		}
	}
}
