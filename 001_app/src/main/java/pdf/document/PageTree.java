/*
 * Flat page tree root. Each add appends a reference to Kids and increments Count, so Count equals
 * the number of add calls. Pages point back to this tree through the parent reference passed to
 * Page.
 */
package pdf.document;

import pdf.object.PdfArray;
import pdf.object.PdfDictionary;
import pdf.object.PdfInteger;
import pdf.object.PdfName;
import pdf.object.PdfObject;
import pdf.object.PdfReference;

/**
 * ページツリーのルート (/Pages) です。ページは追加した順に並びます。
 */
public final class PageTree extends IndirectObject
{
	/**
	 * The same array instance is placed in the dictionary on every getValue, so pages added later
	 * still appear.
	 */
	private final PdfArray kids = new PdfArray();
	private int count = 0;

	public PageTree(int id)
	{
		super(id);
	}

	public void add(Page page)
	{
		this.kids.add(new PdfReference(page));
		this.count++;
	}

	@Override
	public PdfObject getValue()
	{
		PdfDictionary dict = new PdfDictionary();
		dict.put("Type", new PdfName("Pages"));
		dict.put("Kids", this.kids);
		dict.put("Count", new PdfInteger(this.count));
		return dict;
	}
}
