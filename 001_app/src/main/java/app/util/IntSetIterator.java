/*
 * Adapts the entry iterator of an IntHashSet's map to IntIterator and returns each entry's key.
 */
package app.util;

import java.util.Iterator;

class IntSetIterator implements IntIterator {
	private final Iterator iterator;
	final IntHashSet set;

	IntSetIterator(IntHashSet set)
	{
		this.set = set;
		this.iterator = set.map.iterator();
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public int next() {
		final IntHashEntry entry = (IntHashEntry) iterator.next();
		return entry.key;
	}
}
