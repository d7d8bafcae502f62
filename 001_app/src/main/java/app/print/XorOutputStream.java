/*
 * XORs each written byte with the same rolling key as XorInputStream; the inherited array write
 * calls write(int) per byte, so the key stays in step.
 */
package app.print;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class XorOutputStream extends FilterOutputStream {
	private int key = 0xa3;

	public XorOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public final void write(final int b) throws IOException {
		super.write(b ^ key);
		key = (key + 0x6d) & 0xff;
	}
}
