/*
 * Collects PDF content operators as text in an in-memory buffer that writeTo later copies out. The
 * constructor opens a graphics-state save that close() balances, and save/restore add further
 * nested pairs.
 */
package pdf;

import util.IoUtils;
import app.util.LineBreakUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ContentStream
{
	protected final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	protected ContentStream()
	{
		// Save the graphics state; close() restores it.
		writeOperator("q\n");
	}

	public void close()
	{
		writeOperator("Q\n");
	}

	protected final void writeOperator(String text)
	{
		try
		{
			IoUtils.writeString(buffer, text);
		}
		catch (IOException exp)
		{
			// Ignore, shouldn't happen.
			assert (false);
		}
	}

	/**
	 * Operands and numbers get a trailing space, which separates each token from the next one and
	 * from the operator.
	 */
	protected final void writeOperand(String text)
	{
		writeOperator(text + " ");
	}

	protected final void writeNumber(double number)
	{
		writeOperator(LineBreakUtils.formatNumber(number) + " ");
	}

	final void writeTo(OutputStream out) throws IOException
	{
		assert (out != null);

		buffer.writeTo(out);
	}

	public final void save()
	{
		writeOperator("q\n");
	}

	public final void restore()
	{
		writeOperator("Q\n");
	}
}
