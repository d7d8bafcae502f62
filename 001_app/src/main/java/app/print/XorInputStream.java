/*
 * Reverses XorOutputStream: each byte read is XORed with a key that starts at 0xa3 and advances by
 * 0x6d modulo 256 per byte.
 */
package app.print;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class XorInputStream extends FilterInputStream {
	private int key = 0xa3;

	public XorInputStream(InputStream in) {
		super(in);
	}

	@Override
	public final long skip(final long n) throws IOException {
		final long skipped = super.skip(n);
		for (long i = 0; i < skipped; ++i) {
			// Skipped bytes still advance the key, so later bytes decode in step; for example,
			// 0xa3 + 0x6d = 0x110, which masks to 0x10.
			key = (key + 0x6d) & 0xff;
		}
		return skipped;
	}

	@Override
	public final int read() throws IOException {
		final int a = super.read();
		if (a >= 0) {
			final int b = a ^ key;
			key = (key + 0x6d) & 0xff;
			return b;
		} else {
			return a;
		}
	}

	@Override
	public final int read(final byte[] b, final int off, final int len) throws IOException {
		final int a = super.read(b, off, len);
		// Only the bytes actually read are decoded; -1 decodes none.
		for (int i = 0; i < a; ++i) {
			b[off + i] ^= key;
			key = (key + 0x6d) & 0xff;
		}
		return a;
	}
}
