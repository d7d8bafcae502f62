/*
 * Base for sets of primitive ints: subclasses supply iteration, size, add and contains. toString
 * and hashCode walk the iterator, so both follow its order.
 */
package app.util;

public abstract class AbstractIntSet {
	public abstract IntIterator iterator();
	public abstract int size();
	public abstract boolean add(int value);

	public final boolean isEmpty() {
		return size() == 0;
	}

	public abstract boolean contains(int value);

	@Override
	public String toString() {
		if (isEmpty()) {
			return "[]";
		}
		StringBuilder sb = new StringBuilder();
		IntIterator it = iterator();
		sb.append('[').append(it.next());
		while (it.hasNext()) {
			sb.append(", ").append(it.next());
		}
		return sb.append(']').toString();
	}

	@Override
	public int hashCode() {
		// Example: the elements 2 then 5 give (1*31+2)*31+5 = 1028.
		int h = 1;
		IntIterator it = iterator();
		while (it.hasNext()) {
			h = h * 31 + it.next();
		}
		return h;
	}
}
