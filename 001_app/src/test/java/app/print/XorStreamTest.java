/*
 * Round-trips 100 patterned bytes through XorOutputStream and back through XorInputStream over a
 * source that returns at most 3 bytes per read and skips at most 2. Decoding only matches if the
 * input side advances its key by the bytes actually read or skipped, not by the amounts asked for.
 */
package app.print;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class XorStreamTest {
	@Test
	void shortReadsAndSkipsKeepTheKeyInStep() throws IOException {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (XorOutputStream out = new XorOutputStream(bytes)) {
			out.write(data);
		}
		// Hands out at most 3 bytes per read and skips at most 2, as a pipe or socket may.
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 3));
			}

			@Override
			public long skip(long n) throws IOException {
				return super.skip(Math.min(n, 2));
			}
		};
		XorInputStream in = new XorInputStream(trickle);
		// With the trickle source this may skip fewer than 5 bytes, so the expected tail starts at
		// the returned count, not at 5.
		int skipped = (int) in.skip(5);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		byte[] buffer = new byte[10];
		for (int n; (n = in.read(buffer, 0, buffer.length)) >= 0;)
			back.write(buffer, 0, n);
		assertArrayEquals(Arrays.copyOfRange(data, skipped, data.length), back.toByteArray());
	}
}
