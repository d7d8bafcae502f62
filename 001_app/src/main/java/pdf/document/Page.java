/*
 * Page dictionary with a MediaBox built from the page size, plus references to its parent,
 * contents and the resource dictionary that all pages share. Annotations gather as references
 * until writing. addResource adds images to the shared resources, so an image added through one
 * page is listed for every page.
 */
package pdf.document;

import app.util.Size2D;
import pdf.PdfImage;
import pdf.PdfObjectHandle;
import pdf.object.PdfArray;
import pdf.object.PdfDictionary;
import pdf.object.PdfName;
import pdf.object.PdfObject;
import pdf.object.PdfReal;
import pdf.object.PdfReference;


/**
 * 1 ページの辞書です。リソース辞書は全ページで共有し、ページで使う画像はそこの /XObject に加えます。
 */
public final class Page extends IndirectObject
{
	private final PdfReference parent;
	private final PdfReference contents;
	private final PdfReference resources;
	private final Size2D size;
	private final PdfArray annotations = new PdfArray();
	/**
	 * Tracks whether Annots should be written, so a page with no annotations omits the key.
	 */
	private boolean hasAnnotations = false;

	public Page(int id, PdfReference parent, PdfReference contents, PdfReference resources, Size2D size)
	{
		super(id);
		this.parent = parent;
		this.contents = contents;
		this.resources = resources;
		this.size = size;
	}

	public void addAnnotation(PdfObjectHandle annotation)
	{
		// The handle must be an IndirectObject, or the cast fails.
		this.annotations.add(new PdfReference((IndirectObject)annotation));
		this.hasAnnotations = true;
	}

	public void addResource(PdfImage image)
	{
		// Changes must persist until writing, so the referenced object's getValue has to return
		// the same dictionary instance on every call.
		PdfDictionary shared = (PdfDictionary)this.resources.getTarget().getValue();
		PdfDictionary xobjects = (PdfDictionary)shared.get("XObject");
		// The XObject sub-dictionary is created on first use. Adding a name that is already
		// present replaces its reference.
		if (xobjects == null)
			shared.put("XObject", xobjects = new PdfDictionary());
		xobjects.put(image.getName(), new PdfReference(image.getObject()));
	}

	@Override
	public PdfObject getValue()
	{
		// MediaBox is [0 0 width height], built afresh on each getValue.
		PdfArray box = new PdfArray();
		box.add(new PdfReal(0));
		box.add(new PdfReal(0));
		box.add(new PdfReal(this.size.width));
		box.add(new PdfReal(this.size.height));

		PdfDictionary dict = new PdfDictionary();
		dict.put("Type", new PdfName("Page"));
		dict.put("Parent", this.parent);
		dict.put("MediaBox", box);
		dict.put("Resources", this.resources);
		dict.put("Contents", this.contents);
		if (this.hasAnnotations)
			dict.put("Annots", this.annotations);
		return dict;
	}
}
