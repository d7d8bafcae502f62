/*
 * Iterates through the registered collections one after another. The first hasNext calls start,
 * which opens the first collection. advance moves to the next one, and the base class loop skips
 * empty collections.
 */
package app.util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Collectionを連結する。
 */
public final class IterableChain extends ChainedIterator {

	/**
	 * コレクションを登録する。
	 * @param iterable コレクション
	 */
	public final void add(Iterable iterable)
	{
		iterables.add(iterable);
	}

	private ArrayList iterables = new ArrayList();
	private Iterator iterator;

	@Override
	protected final boolean start() {
		// Takes a fresh iterator over the registered list, so collections are to be added before
		// the first hasNext.
		this.iterator = iterables.iterator();
		return advance();
	}

	@Override
	protected final boolean advance() {
		if (!iterator.hasNext()) {
			return false;
		}
		current = ((Iterable) iterator.next()).iterator();
		return true;
	}
}
