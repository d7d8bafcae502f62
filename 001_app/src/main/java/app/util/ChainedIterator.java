package app.util;

import java.util.Iterator;

/**
 * Iteratorを連結する。
 */
public abstract class ChainedIterator implements Iterator {

	protected java.util.Iterator current = null;
	/**
	 * 先頭のiteratorを取得する。
	 * @return trueのとき、nullでなくiteratorを取得した。
	 */
	protected abstract boolean start();

	/**
	 * 次のiteratorを取得する。
	 * @return trueのとき、nullでなくiteratorを取得した。
	 * falseのとき、未定義。
	 */
	protected abstract boolean advance();

	@Override
	public final boolean hasNext()
	{
		// start runs lazily on the first call, while current is still null.
		if (current == null && !start()) {
			return false;
		}
		for (;;)
		{
			if (current.hasNext()) {
				return true;
			}
			// Empty iterators are skipped by advancing until one has elements.
			if (!advance()) {
				return false;
			}
		}
	}

	@Override
	public final Object next()
	{
		// current is set only by hasNext, so it runs first.
		if (!hasNext()) {
			throw new java.util.NoSuchElementException();
		}
		return current.next();
	}

	@Override
	public final void remove() {
		current.remove();
	}
}
