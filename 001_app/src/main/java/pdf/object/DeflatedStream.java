/*
 * Base for compressed streams. write collects writeContent's output through a Deflater into
 * memory, then writes the dictionary with the compressed Length and the Filter, followed by the
 * framed data. Because the dictionary is written last, entries added during writeContent are
 * included.
 */
package pdf.object;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * FlateDecode で圧縮するストリームです。writeContent は書き込みごとに一度だけ呼ばれます。
 * サブクラスは dictionary に項目を追加できます (writeContent の中からでも構いません)。
 */
public abstract class DeflatedStream extends PdfObject
{
	protected final PdfDictionary dictionary = new PdfDictionary();

	protected DeflatedStream()
	{
	}

	protected abstract void writeContent(OutputStream out) throws IOException;

	@Override
	public void write(OutputStream out) throws IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(data);
		this.writeContent(deflater);
		// finish writes the deflater's last block, so data.size() is the complete compressed
		// length.
		deflater.finish();

		// Length counts compressed bytes. On a later write the existing keys are replaced in
		// place.
		this.dictionary.put("Length", new PdfInteger(data.size()));
		this.dictionary.put("Filter", new PdfName("FlateDecode"));
		this.dictionary.write(out);
		writeAscii(out, "\nstream\n");
		data.writeTo(out);
		writeAscii(out, "\nendstream");
	}
}
