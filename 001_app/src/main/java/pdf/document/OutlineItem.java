/*
 * Outline dictionary for either the root or a single item. Callers set the parent, child-bound and
 * sibling links through the setters before writing. getValue rebuilds the dictionary on each call
 * from the current links and omits any link that is null.
 */
package pdf.document;

import pdf.Destination;
import pdf.object.PdfDictionary;
import pdf.object.PdfInteger;
import pdf.object.PdfName;
import pdf.object.PdfObject;
import pdf.object.PdfReference;
import pdf.object.PdfString;

/**
 * アウトラインのルート (/Outlines) または項目です。
 */
public final class OutlineItem extends IndirectObject
{
	private final boolean root;
	private final String title;
	private final Destination destination;

	private OutlineItem parent = null;
	private OutlineItem first = null, last = null, prev = null, next = null;
	/**
	 * Written only when the item has a first child. Its value and sign are left entirely to the
	 * caller.
	 */
	private int count = 0;

	public OutlineItem(int id)
	{
		super(id);
		this.root = true;
		this.title = null;
		this.destination = null;
	}

	public OutlineItem(int id, String title, Destination destination)
	{
		super(id);
		this.root = false;
		this.title = title;
		this.destination = destination;
	}

	public void setParent(OutlineItem parent)
	{
		this.parent = parent;
	}

	/**
	 * Records this item's children: how many there are, and the first and last of them.
	 */
	public void setOutlineBounds(int count, OutlineItem first, OutlineItem last)
	{
		this.count = count;
		this.first = first;
		this.last = last;
	}

	public void setSiblings(OutlineItem prev, OutlineItem next)
	{
		this.prev = prev;
		this.next = next;
	}

	@Override
	public PdfObject getValue()
	{
		PdfDictionary dict = new PdfDictionary();
		// The root gets /Type /Outlines and never a Title. Items get a Title, and a null title is
		// written as an empty string.
		if (this.root)
			dict.put("Type", new PdfName("Outlines"));
		else
			dict.put("Title", new PdfString(this.title));
		put(dict, "Parent", this.parent);
		put(dict, "Prev", this.prev);
		put(dict, "Next", this.next);
		put(dict, "First", this.first);
		put(dict, "Last", this.last);
		// Items with no children carry no Count, whatever value setOutlineBounds left.
		if (this.first != null)
			dict.put("Count", new PdfInteger(this.count));
		if (this.destination != null)
			dict.put("Dest", this.destination.getDestination());
		return dict;
	}

	private static void put(PdfDictionary dict, String key, OutlineItem value)
	{
		if (value != null)
			dict.put(key, new PdfReference(value));
	}
}
