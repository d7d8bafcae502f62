/*
 * Streams numbered objects through a byte-counting wrapper and records where each one starts,
 * keyed by id. It then builds the cross-reference table and trailer from those offsets. The
 * constructor writes the header, so the order of calls is: construct, write each object, then call
 * finish once. Ids may arrive in any order, because the TreeMap keeps them sorted for the table.
 */
package pdf;

import pdf.document.IndirectObject;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

/**
 * 間接オブジェクトを書き、その位置を覚えて相互参照表とトレーラを書きます。
 */
final class PdfWriter
{
	private final CountingStream out;
	/**
	 * Maps each object id to the byte offset of its "n 0 obj" line, counted from the first byte of
	 * the header.
	 */
	private final TreeMap<Integer, Long> offsets = new TreeMap<Integer, Long>();

	PdfWriter(OutputStream out) throws IOException
	{
		this.out = new CountingStream(out);
		// The second line is a comment of four bytes above 0x7F, which marks the file as binary.
		// ISO-8859-1 turns each of these chars into exactly one byte.
		this.print("%PDF-1.6\n%\u00e2\u00e3\u00cf\u00d3\n");
	}

	public void write(IndirectObject object) throws IOException
	{
		this.offsets.put(object.getId(), this.out.count);
		this.print(object.getId() + " 0 obj\n");
		object.write(this.out);
		this.print("\nendobj\n");
	}

	/**
	 * 書かなかった番号は空き (f) として載せます。
	 */
	void finish(IndirectObject root, IndirectObject info) throws IOException
	{
		long start = this.out.count;
		// Size is the highest written id plus one. For example, ids 1, 2 and 4 give a size of 5,
		// and id 3 is then listed as free.
		int size = this.offsets.isEmpty() ? 1 : this.offsets.lastKey() + 1;
		// Entry 0 heads the free list with generation 65535. Each entry is exactly 20 bytes, which
		// is why every line ends in CR LF.
		StringBuilder xref = new StringBuilder("xref\n0 " + size + "\n0000000000 65535 f\r\n");
		for (int id = 1; id < size; id++)
		{
			Long offset = this.offsets.get(id);
			xref.append((offset != null) ? String.format("%010d 00000 n\r\n", offset) : "0000000000 00000 f\r\n");
		}
		xref.append("trailer\n<< /Size " + size + " /Root " + root.getId() + " 0 R");
		if (info != null)
			xref.append(" /Info " + info.getId() + " 0 R");
		// startxref points at the "xref" keyword, whose offset was captured before the table was
		// printed.
		xref.append(" >>\nstartxref\n" + start + "\n%%EOF\n");
		this.print(xref.toString());
		this.out.flush();
	}

	private void print(String text) throws IOException
	{
		this.out.write(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Counts every byte it passes on, so count always equals the current file offset. Overriding
	 * the three-argument write also counts whole arrays with a single addition.
	 */
	private static final class CountingStream extends FilterOutputStream
	{
		long count = 0;

		CountingStream(OutputStream out)
		{
			super(out);
		}

		@Override
		public void write(int b) throws IOException
		{
			this.out.write(b);
			this.count++;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			this.out.write(b, off, len);
			this.count += len;
		}
	}
}
