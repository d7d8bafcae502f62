/*
 * Creates the document's PDF objects and gives each a sequential object number from one counter,
 * starting at 1. Every public method draws exactly one number, so object numbers follow the order
 * in which objects are requested. Plain dictionaries are assembled here and wrapped as indirect
 * objects. Font streams, fonts, pages, images and outline items are built by their own classes,
 * which receive the number.
 */
package pdf;

import app.util.Size2D;
import font.TrueTypeFile;
import pdf.document.CffFontStream;
import pdf.document.CidFont;
import pdf.document.FontObject;
import pdf.document.ImageObject;
import pdf.document.IndirectObject;
import pdf.document.Page;
import pdf.document.OutlineItem;
import pdf.document.PageTree;
import pdf.document.ToUnicodeCMap;
import pdf.document.TrueTypeFontStream;
import pdf.object.DeflatedStream;
import pdf.object.PdfArray;
import pdf.object.PdfDate;
import pdf.object.PdfDictionary;
import pdf.object.PdfInteger;
import pdf.object.PdfName;
import pdf.object.PdfObject;
import pdf.object.PdfReal;
import pdf.object.PdfReference;
import pdf.object.PdfString;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

class ObjectFactory
{
	/**
	 * Holds the last number handed out; 0 means none yet, and because nextId pre-increments, the
	 * first object is numbered 1.
	 */
	private int idCounter = 0;

	private int nextId()
	{
		return ++this.idCounter;
	}

	/**
	 * Wraps a value that is already built, such as a bare dictionary or stream, in an indirect
	 * object with the next number.
	 */
	private IndirectObject createObject(PdfObject value)
	{
		assert (value != null);

		return new IndirectObject(this.nextId(), value);
	}

	/**
	 * The stream class is chosen by hasCff. A MappedFont always reports true, so it always gets a
	 * CffFontStream.
	 */
	public final IndirectObject newStream(TrueTypeFile file, byte[] bytes)
	{
		assert (file != null);

		return (file.hasCff())
			? new CffFontStream(this.nextId(), file, bytes)
			: new TrueTypeFontStream(this.nextId(), file, bytes);
	}

	public final FontObject newFontDescriptor(TrueTypeFile file, String name, IndirectObject fontStream, int unitsPerMetric) throws IOException
	{
		// fontStream is null for a font that is not embedded.
		assert (file != null && name != null);

		return new FontObject(this.nextId(), file, name, fontStream, unitsPerMetric);
	}

	public final CidFont newCidFont(
		TrueTypeFile file,
		int[] hmetrics,
		int[] vmetrics,
		byte[] used,
		String name,
		FontObject font,
		int unitsPerMetric)
	{
		// hmetrics and used must have the same length. vmetrics may be null; otherwise it
		// must match them too.
		assert (file != null
			&& hmetrics != null
			&& used != null
			&& hmetrics.length == used.length
			&& (vmetrics == null || hmetrics.length == vmetrics.length)
			&& name != null
			&& font != null);

		return new CidFont(this.nextId(), file, hmetrics, vmetrics, used, name, font, unitsPerMetric);
	}

	public final ToUnicodeCMap newToUnicode(int[][] table)
	{
		assert (table != null);

		return new ToUnicodeCMap(this.nextId(), table);
	}

	/**
	 * Builds a Type0 font dictionary with a single descendant font.
	 */
	public final IndirectObject newType0Font(PdfReference descendant, PdfReference cmap, String baseFont, String encodingType)
	{
		assert (descendant != null && cmap != null && baseFont != null && encodingType != null);

		// DescendantFonts is an array even though it holds a single reference. ToUnicode points at
		// the cmap that maps codes back to Unicode text.
		PdfDictionary font = new PdfDictionary();

		PdfArray array = new PdfArray();
		array.add(descendant);

		font.put("DescendantFonts", array);
		font.put("BaseFont", new PdfName(baseFont));
		font.put("Type", new PdfName("Font"));
		font.put("Encoding", new PdfName(encodingType));
		font.put("Subtype", new PdfName("Type0"));
		if (cmap != null)
			font.put("ToUnicode", cmap);

		return this.createObject(font);
	}

	public final IndirectObject newDictionary()
	{
		return this.createObject(new PdfDictionary());
	}

	/**
	 * top's item is set by OutlineEntry.build, so the outline must be built before the
	 * catalog. Outlines are shown on opening only when top is open.
	 */
	public final IndirectObject newCatalog(PdfReference page, OutlineEntry top)
	{
		assert (page != null);

		PdfDictionary catalog = new PdfDictionary();
		catalog.put("Type", new PdfName("Catalog"));
		catalog.put("Pages", page);

		if (top != null)
		{
			catalog.put("Outlines", new PdfReference(top.getItem()));
			if (top.isOpen())
				catalog.put("PageMode", new PdfName("UseOutlines"));
		}
		return this.createObject(catalog);
	}

	public final IndirectObject newInfo(Map info)
	{
		assert (info != null);

		// Entries with null values are skipped, so a key mapped to null is left out. Keys and
		// values must be Strings or the casts fail. CreationDate is added after the caller's
		// entries.
		PdfDictionary dictionary = new PdfDictionary();
		Iterator it = info.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry)it.next();

			String value = (String)entry.getValue();
			if (value != null)
				dictionary.put((String)entry.getKey(), new PdfString(value));
		}
		dictionary.put("CreationDate", new PdfDate());
		return this.createObject(dictionary);
	}

	/**
	 * The page tree is its own class, built with a reserved number rather than assembled as a
	 * dictionary here.
	 */
	public final PageTree newPageTree()
	{
		return new PageTree(this.nextId());
	}

	/**
	 * Wraps a compressed stream, such as a page's content writer, as an indirect object.
	 */
	public final IndirectObject newStreamObject(DeflatedStream value)
	{
		assert (value != null);

		return this.createObject(value);
	}

	public final Page newPage(
		PdfReference parent,
		PdfReference content,
		PdfReference resources,
		Size2D pageSize)
	{
		assert (parent != null
			&& content != null
			&& resources != null
			&& pageSize != null
			&& pageSize.width > 0 && pageSize.height > 0);

		return new Page(this.nextId(), parent, content, resources, pageSize);
	}

	public final IndirectObject newTextAnnotation(TextAnnotation annotation)
	{
		assert (annotation.subtype == "Text");

		// Only Text annotations are accepted; the flags go under F and the title under T.
		PdfDictionary annot = new PdfDictionary();
		annot.put("Subtype", new PdfName(annotation.subtype));
		annot.put("F", new PdfInteger(annotation.flags));
		annot.put("Contents", new PdfString(annotation.contents));
		annot.put("Name", new PdfName(annotation.name));
		annot.put("T", new PdfString(annotation.title));

		// Rect follows PDF's lower-left, upper-right order: left, bottom, right, top. For example,
		// a 20-point square at (100, 700) gives [100 700 120 720].
		PdfArray rect = new PdfArray();
		rect.add(new PdfReal(annotation.rect.left));
		rect.add(new PdfReal(annotation.rect.bottom));
		rect.add(new PdfReal(annotation.rect.right));
		rect.add(new PdfReal(annotation.rect.top));
		annot.put("Rect", rect);

		return this.createObject(annot);
	}

	public final ImageObject newImage(BufferedImage image, ImageObject alpha)
	{
		assert (image != null);

		return new ImageObject(this.nextId(), image, alpha);
	}

	public final ImageObject newImage(BufferedImage image)
	{
		assert (image != null);

		return new ImageObject(this.nextId(), image);
	}

	public final ImageObject newImageFile(BufferedImage image, File file)
	{
		assert (image != null);

		return new ImageObject(this.nextId(), image, file);
	}

	/**
	 * The outline root has no title or destination. OutlineEntry.build calls this once per tree,
	 * and calls newOutlineItem for each descendant.
	 */
	public final OutlineItem newOutlineRoot()
	{
		return new OutlineItem(this.nextId());
	}

	public final OutlineItem newOutlineItem(String title, Destination destination)
	{
		return new OutlineItem(this.nextId(), title, destination);
	}
}
