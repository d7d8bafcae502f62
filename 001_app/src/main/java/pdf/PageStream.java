/*
 * Represents one page as a page object plus a content stream whose text and drawing layers are
 * kept by depth. The constructor creates the content stream object before the page, so the stream
 * gets the lower object number. write emits the page first and then its content.
 */
package pdf;

import app.util.Point;
import app.util.Size2D;
import pdf.document.IndirectObject;
import pdf.document.Page;
import pdf.object.PdfReference;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

public class PageStream
{
	private IndirectObject contentStream;
	private Page page;

	/**
	 * Sorted by ascending depth, so PageStreamWriter emits lower depths first and they are drawn
	 * beneath higher ones.
	 */
	SortedMap entries = new TreeMap();	// depth -> TextContent or Painter

	PageStream(ObjectFactory factory, PdfReference parentRef, Size2D pageSize, PdfReference resourceDictRef)
	{
		assert (factory != null
			&& parentRef != null
			&& pageSize != null
			&& resourceDictRef != null);

		this.contentStream = factory.newStreamObject(new PageStreamWriter(this));
		this.page = factory.newPage(
			parentRef,
			new PdfReference(this.contentStream),
			resourceDictRef,
			pageSize);
	}

	final Page getPage()
	{
		return this.page;
	}

	final void write(PdfWriter writer) throws IOException
	{
		assert (writer != null);

		writer.write(this.page);
		writer.write(this.contentStream);
	}

	public final TextContent getContentAt(int z)
	{
		Integer depth = new Integer(z);
		ContentStream content = (ContentStream)this.entries.get(depth);
		// Each depth holds a single layer of one kind. Asking for text at a depth that already
		// holds a Painter returns null, as with getPainterAt(2) followed by getContentAt(2).
		if (content != null)
			return (content instanceof TextContent) ? (TextContent)content : null;

		content = new TextContent();
		this.entries.put(depth, content);

		return (TextContent)content;
	}

	public final Painter getPainterAt(int z)
	{
		Integer depth = new Integer(z);
		ContentStream content = (ContentStream)this.entries.get(depth);
		if (content != null)
			return (content instanceof Painter) ? (Painter)content : null;

		content = new Painter();
		this.entries.put(depth, content);

		return (Painter)content;
	}

	public final void addAnnotation(PdfObjectHandle annot)
	{
		this.page.addAnnotation(annot);
	}

	public final void addResource(PdfImage image)
	{
		this.page.addResource(image);
	}

	public final Destination newDestination(Point offset)
	{
		Destination destination = new Destination(this.page);
		destination.setPosition(offset.x, offset.y);
		return destination;
	}
}
