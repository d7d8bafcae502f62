package app.util;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Chained int-to-int map in which the key itself is the hash. The bucket is key & (length-1), so
 * the length must stay a power of two. put and remove return 0 for an absent key, so a stored 0
 * looks the same as absence.
 */
public class IntHashMap implements Serializable, Cloneable, Iterable {
	/**
	 * The table, resized as necessary. Length MUST Always be a power of two.
	 */
	IntHashEntry[] table;

	/**
	 * The number of key-value mappings contained in this map.
	 */
	int size;

	/**
	 * The size at which the table is doubled.
	 */
	private int threshold;

	/**
	 * The load factor for the hash table.
	 * @serial
	 */
	private final float loadFactor;

	/**
	 * Rounds up to the nearest power of two.
	 */
	private static int tableSizeFor(int cap) {
		// Example: 20 gives 32, and 0 gives 1. Requests are capped at MaximumCapacity.
		int n = cap > MaximumCapacity ? MaximumCapacity : cap;
		int k = 1;
		while (k < n) {
			k <<= 1;
		}
		return k;
	}

	/**
	 * Constructs an empty IntHashMap with the specified initial capacity and
	 * load factor.
	 * @param initialCapacity the initial capacity
	 * @param loadFactor the load factor
	 */
	private IntHashMap(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal initial capacity: " +
					initialCapacity);
		if (Float.isNaN(loadFactor)) {
			throw new IllegalArgumentException("Illegal load factor: " +
					loadFactor);
		}

		// Find a power of 2 >= initialCapacity
		int capacity = tableSizeFor(initialCapacity);

		this.loadFactor = 0.75f;
		// With the default 16 buckets this is 12.
		threshold = (int) (capacity * loadFactor);
		table = new IntHashEntry[capacity];
		size = 0;
	}

	/**
	 * Constructs an empty IntHashMap with the specified initial capacity and
	 * the default load factor (0.75).
	 * @param initialCapacity the initial capacity.
	 */
	public IntHashMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	/**
	 * Constructs an empty IntHashMap with the default initial capacity (16) and
	 * the default load factor (0.75).
	 */
	public IntHashMap() {
		this(16, 0.75f);
	}

	/**
	 * Returns the number of key-value mappings in this map.
	 * @return the number of key-value mappings in this map.
	 */
	public final int size() {
		return size;
	}

	/**
	 * @return <tt>true</tt> if this map contains a mapping for the specified key
	 */
	public final boolean containsKey(int key) {
		return getEntry(key) != null;
	}

	private IntHashEntry getEntry(int key) {
		final IntHashEntry[] tab = table;
		int n = tab.length;
		int hash = key;

		// The mask maps negative keys into range as well. Example: key -1 in 16 buckets lands in
		// bucket 15.
		for (IntHashEntry e = tab[hash & n - 1]; e != null; e = e.next) {
			if (e.key == key) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Associates the specified value with the specified key in this map.
	 * @param key key with which the specified value is to be associated
	 * @param value value to be associated with the specified key
	 * @return previous value associated with specified key, or 0 if
	 * there was no mapping for key.
	 */
	public final int put(int key, int v) {
		IntHashEntry[] tab = table;
		int l = tab.length;
		int h = key;
		int i = h & l - 1;

		IntHashEntry e;
		if ((e = tab[i]) != null) {
			do {
				if (e.key == key) {
					int oldVal = e.value;
					e.value = v;
					return oldVal;
				}
			} while ((e = e.next) != null);
		}

		// The new entry goes at the head of its chain. Size is tested before the increment, so
		// with a threshold of 12 the 13th insert doubles the table.
		IntHashEntry p = this.table[i];
		this.table[i] = new IntHashEntry(key, v, p);
		if (this.size++ >= this.threshold) {
			this.resize(this.table.length << 1);
		}
		return 0;
	}

	private void resize(int newCapacity) {
		// At the cap the table stops growing, and MAX_VALUE keeps put from calling resize again.
		if (this.table.length >= MaximumCapacity) {
			this.threshold = java.lang.Integer.MAX_VALUE;
			return;
		}
		int capacity = newCapacity;
		IntHashEntry[] newTable = new IntHashEntry[capacity];
		// Entries are relinked rather than copied. Each one re-buckets by the new mask, which
		// reverses the order within a chain.
		for (IntHashEntry e : this.table) {
			while (e != null) {
				int key = e.key;
				int l = capacity;
				int h = key;
				int i = h & l - 1;
				IntHashEntry next = e.next;
				e.next = newTable[i];
				newTable[i] = e;
				e = next;
			}
		}
		this.table = newTable;
		this.threshold = (int) (newCapacity * this.loadFactor);
	}

	/**
	 * Copies all of the mappings from the specified map to this map.
	 * These mappings will replace any mappings that this map had for
	 * any of the keys currently in the specified map.
	 *
	 * @param m mappings to be stored in this map
	 * @throws NullPointerException if the specified map is null
	 */
	private void putAll(IntHashMap m) {
		int numKeysToBeAdded = m.size;
		if (numKeysToBeAdded == 0)
			return;

		// Grow the table once in advance if the incoming mappings exceed the threshold.
		if (numKeysToBeAdded > this.threshold) {
			// Example: 13 keys give 13/0.75+1 = 18, which rounds up to 32.
			int targetCapacity = (int) (numKeysToBeAdded / this.loadFactor + 1);
			int capacity = tableSizeFor(targetCapacity);
			if (capacity > this.table.length) {
				this.resize(capacity);
			}
		}

		for (IntHashEntry e : m.table) {
			while (e != null) {
				put(e.key, e.value);
				e = e.next;
			}
		}
	}

	/**
	 * Removes the mapping for the specified key from this map if present.
	 * @param  key key whose mapping is to be removed from the map
	 * @return the previous value associated with <tt>key</tt> or 0
	 *	if there was no mapping for <tt>key</tt>
	 */
	public final int remove(int key) {
		int l = this.table.length;
		int h = key;
		int i = h & l - 1;
		IntHashEntry prev = null;
		IntHashEntry e = this.table[i];

		IntHashEntry p = null;
		while (e != null) {
			if (e.key != key) {
				prev = e;
				e = e.next;
			} else {
				this.size = this.size - 1;
				if (prev == null) {
					this.table[i] = e.next;
				} else {
					prev.next = e.next;
				}
				p = e;
				break;
			}
		}

		if (p == null) {
			return 0;
		}
		return p.value;
	}

	/**
	 * Returns a copy of this <tt>IntHashMap</tt> instance.
	 * @return a copy of this map
	 */
	public Object clone() {
		IntHashMap result;
		try {
			// super.clone shares the table. A fresh array of the same length is filled by
			// re-inserting, so the two maps share no entries.
			result = (IntHashMap) super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
			throw new InternalError();
		}
		result.table = new IntHashEntry[this.table.length];
		result.size = 0;
		result.putAll(this);
		return result;
	}

	/**
	 * Returns an iterator over the entries of this map.
	 * @return an <tt>Iterator</tt> over the entries of this map.
	 */
	public Iterator iterator() {
		return new IntHashMapIterator(this);
	}

	/**
	 * Compares the specified object with this map for equality.  Returns
	 * <tt>true</tt> if the given object is also a map and the two maps
	 * represent the same mappings.
	 */
	@Override
	public boolean equals(Object o) {
		// Equal when sizes match and every key maps to the same value; bucket layout is ignored.
		if (o == this) {
			return true;
		}

		if (!(o instanceof IntHashMap)) {
			return false;
		}
		IntHashMap m = (IntHashMap) o;
		if (this.size != m.size) {
			return false;
		}

		for (IntHashEntry kv : (Iterable<IntHashEntry>) this) {
			int key = kv.key;
			int value = kv.value;
			IntHashEntry e;
			if ((e = m.getEntry(key)) == null || e.value != value) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the hash code value for this map, the sum of the hash codes
	 * of its entries.
	 * @return the hash code value for this map
	 */
	public int hashCode() {
		// The sum of key^value over all entries does not depend on iteration order.
		int h = 0;
		for (IntHashEntry e : (Iterable<IntHashEntry>) this) {
			h += e.hashCode();
		}
		return h;
	}

	/**
	 * The maximum capacity, used if a higher value is implicitly specified by
	 * either of the constructors with arguments.
	 * MUST be a power of two <= 1&lt;&lt;30.
	 */
	static final int MaximumCapacity = 1 << 30;
}
