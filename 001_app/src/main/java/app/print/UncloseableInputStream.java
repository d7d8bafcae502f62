/*
 * Passes reads straight through to the wrapped stream but ignores close(), leaving the wrapped
 * stream open for its owner.
 */
package app.print;

import java.io.FilterInputStream;
import java.io.InputStream;

@SuppressWarnings("serial")
final class UncloseableInputStream extends FilterInputStream {
	public UncloseableInputStream(InputStream in) {
		super(in);
	}

	@Override
	public final void close() {
	}
}
