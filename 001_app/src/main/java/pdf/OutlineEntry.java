/*
 * Holds an outline tree built by the caller and turns it into linked outline items. build must run
 * first: it creates the items depth-first, each parent before its children, and write then emits
 * them in that same preorder.
 */
package pdf;

import pdf.document.IndirectObject;
import pdf.document.OutlineItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class OutlineEntry
{
	private String title;
	private ArrayList children = new ArrayList();
	private boolean open = true;

	private Destination destination = null;
	private OutlineItem item = null;

	public OutlineEntry()
	{
		this.title = null;
		this.destination = null;
	}

	public OutlineEntry(String title)
	{
		this.title = title;
		this.destination = null;
	}

	public final void addChild(OutlineEntry child)
	{
		this.children.add(child);
	}

	public final void setDestination(Destination destination)
	{
		// Only the first non-null destination is kept. After calls with A and then B, the entry
		// still points to A.
		if (this.destination == null)
			this.destination = destination;
	}

	public final boolean hasChildren()
	{
		return !this.children.isEmpty();
	}

	/**
	 * Must run before write and before the catalog reads getItem. The root gets a plain
	 * object; each child gets one carrying its title and destination, and its parent is set
	 * through setParent.
	 */
	final void build(ObjectFactory factory)
	{
		this.item = factory.newOutlineRoot();
		this.buildChildren(factory);
	}

	private void buildChildren(ObjectFactory factory)
	{
		// A leaf returns here, so setOutlineBounds is never called for it.
		if (this.children.isEmpty())
			return;

		Iterator it = this.children.iterator();
		while (it.hasNext())
		{
			OutlineEntry entry = ((OutlineEntry)it.next());
			// Each child's item is created and parented before recursing, so its descendants can
			// refer to it and object numbers come out in preorder.
			entry.item = factory.newOutlineItem(entry.title, entry.destination);
			entry.item.setParent(this.item);
			entry.buildChildren(factory);
		}

		// The count covers every level below this entry. A root with two children, the first of
		// which has three children, passes 5.
		this.item.setOutlineBounds(
			this.countDescendants(),
			((OutlineEntry)this.children.get(0)).item,
			((OutlineEntry)this.children.get(this.children.size() - 1)).item);

		// Links each item to its neighbours; the first has no previous item and the last has no
		// next.
		OutlineItem prev = null;
		for (int i = 0; i < this.children.size(); i++)
		{
			OutlineEntry entry = ((OutlineEntry)this.children.get(i));
			OutlineItem curr = entry.item;

			curr.setSiblings(
				prev,
				(i + 1 < this.children.size())
				?	((OutlineEntry)this.children.get(i + 1)).item
				: null);

			prev = curr;
		}
	}

	private int countDescendants()
	{
		int count = this.children.size();
		Iterator it = this.children.iterator();
		while (it.hasNext())
			count += ((OutlineEntry)it.next()).countDescendants();

		return count;
	}

	final void write(PdfWriter writer) throws IOException
	{
		writer.write(this.item);

		Iterator it = this.children.iterator();
		while (it.hasNext())
			((OutlineEntry)it.next()).write(writer);
	}

	final IndirectObject getItem()
	{
		return this.item;
	}

	final boolean isOpen()
	{
		return this.open;
	}

	public final void setOpen(boolean open)
	{
		this.open = open;
	}
}
