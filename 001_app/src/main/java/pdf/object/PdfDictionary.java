/*
 * Dictionary that writes its keys in insertion order.
 */
package pdf.object;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * キーは書き込んだ順に出力されます。同じキーは後の値で置き換わります。
 */
public final class PdfDictionary extends PdfObject
{
	private final Map<String, PdfObject> entries = new LinkedHashMap<String, PdfObject>();

	public void put(String key, PdfObject value)
	{
		this.entries.put(key, value);
	}

	public PdfObject get(String key)
	{
		return this.entries.get(key);
	}

	@Override
	public void write(OutputStream out) throws IOException
	{
		writeAscii(out, "<<");
		for (Map.Entry<String, PdfObject> entry : this.entries.entrySet())
		{
			// Keys go through PdfName so they are escaped. Each value is followed by a newline,
			// and values must not be null, because each one is written.
			new PdfName(entry.getKey()).write(out);
			out.write(' ');
			entry.getValue().write(out);
			out.write('\n');
		}
		writeAscii(out, ">>");
	}
}
