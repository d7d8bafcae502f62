/*
 * Set of ints stored as keys of an IntHashMap, each key mapped to itself. Size, membership and
 * iteration go straight to that map.
 */
package app.util;

import java.io.Serializable;

public final class IntHashSet extends AbstractIntSet implements Serializable, Cloneable {

	public IntHashSet() {
		map = new IntHashMap();
	}

	private IntHashSet(AbstractIntSet m) {
		if (m instanceof IntHashSet) {
			map = (IntHashMap) ((IntHashSet) m).map.clone();
		} else {
			// Sizes the table so that m's elements fit under a 0.75 load, with a minimum of 16;
			// for 30 elements that is 30/0.75+1 = 41.
			map = new IntHashMap(Math.max((int) (m.size() / 0.75f) + 1, 16));
			if (!m.isEmpty()) {
				IntIterator it = m.iterator();
				while (it.hasNext()) {
					add(it.next());
				}
			}
		}
	}

	@Override
	public final IntIterator iterator() {
		return new IntSetIterator(this);
	}

	@Override
	public final int size() {
		return map.size();
	}

	@Override
	public final boolean contains(int value) {
		return map.containsKey(value);
	}

	@Override
	public final boolean add(int item) {
		final int m = map.size();
		map.put(item, item);
		// put returns 0 both for a new key and for a stored value of 0, so only a change in size
		// shows that the item was new.
		return m != map.size();
	}

	@Override
	public final Object clone() {
		return new IntHashSet(this);
	}

	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof IntHashSet)) {
			return false;
		}
		// With equal sizes, finding each of that's elements here is enough for equality.
		AbstractIntSet that = (IntHashSet) o;
		if (this.size() != that.size()) {
			return false;
		}
		final IntIterator it = that.iterator();
		while (it.hasNext()) {
			if (!contains(it.next())) {
				return false;
			}
		}
		return true;
	}

	IntHashMap map;
}
