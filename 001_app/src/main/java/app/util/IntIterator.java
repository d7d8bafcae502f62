/*
 * Iterator that hands out primitive int values instead of objects.
 */
package app.util;

public interface IntIterator {
	public boolean hasNext();
	public int next();
}
