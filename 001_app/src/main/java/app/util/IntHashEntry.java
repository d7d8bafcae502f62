package app.util;

/**
 * The key is final, so an entry never changes its bucket under the same table length.
 */
public final class IntHashEntry implements java.io.Serializable {
	final int key;
	int value;
	/**
	 * Next entry in the same bucket.
	 */
	IntHashEntry next;

	IntHashEntry(int k, int v, IntHashEntry n) {
		value = v;
		next = n;
		key = k;
	}

	/**
	 * Compares the specified object with this entry for equality.
	 * Returns <tt>true</tt> if the given object is also a map entry and
	 * the two entries represent the same mapping.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof IntHashEntry)) {
			return false;
		}
		IntHashEntry e = (IntHashEntry) o;
		// Only the key and value are compared; next is ignored.
		if (key == e.key && value == e.value) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the hash code of this entry, key XOR value.
	 * @return the hash code of this entry.
	 */
	@Override
	public final int hashCode() {
		// Example: key 3 with value 3 gives 0, so every IntHashSet entry hashes to 0.
		return key ^ value;
	}

	/**
	 * key and value
	 * @return key=value
	 */
	@Override
	public final String toString() {
		return key + "=" + value;
	}
}
