/*
 * Takes the time once, at construction, and writes it as a literal string in local time.
 */
package pdf.object;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 作成時の日時です。D:YYYYMMDDHHmmSS+hh'mm' の形で書きます。
 */
public final class PdfDate extends PdfObject
{
	private final Date date = new Date();

	@Override
	public void write(OutputStream out) throws IOException
	{
		String zone = new SimpleDateFormat("Z").format(this.date);
		String text = "D:" + new SimpleDateFormat("yyyyMMddHHmmss").format(this.date)
			+ zone.substring(0, 3) + "'" + zone.substring(3) + "'";
		writeAscii(out, "(" + text + ")");
	}
}
