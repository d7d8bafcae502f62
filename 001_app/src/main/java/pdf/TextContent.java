/*
 * Writes text-object operators for one layer. The inherited constructor writes q before BT, and
 * close writes ET before Q, so both pairs stay nested.
 */
package pdf;

import pdf.object.PdfString;

import java.io.IOException;

public class TextContent extends ContentStream
{
	TextContent()
	{
		writeOperator("BT\n");
	}

	@Override
	public final void close()
	{
		writeOperator("ET\n");
		super.close();
	}

	public final void setFont(PdfFont font, double fontSize)
	{
		// Emits, for example, "/F1 12 Tf" for resource name F1 at size 12.
		writeOperand("/" + font.getResourceName());
		writeNumber(fontSize);
		writeOperator("Tf\n");
	}

	public final void moveText(double x, double y)
	{
		writeNumber(x);
		writeNumber(y);
		writeOperator("Td\n");
	}

	public final void setTextMatrix(double x, double y)
	{
		// Leaves scale and rotation at identity and sets only the translation.
		writeOperand("1 0 0 1");
		writeNumber(x);
		writeNumber(y);
		writeOperator("Tm\n");
	}

	public final void setTextMatrix(
		double dx1,
		double dy1,
		double dx2,
		double dy2,
		double x,
		double y)
	{
		writeNumber(dx1);
		writeNumber(dy1);
		writeNumber(dx2);
		writeNumber(dy2);
		writeNumber(x);
		writeNumber(y);
		writeOperator("Tm\n");
	}

	public final void showText(String label)
	{
		try
		{
			// The string is serialized straight into the buffer, bypassing writeOperator, before
			// the Tj operator.
			PdfString str = new PdfString(label, false);
			str.write(buffer);
			writeOperator("Tj\n");
		}
		catch (IOException exp)
		{
			// Ignore, should not happen.
			assert (false);
		}
	}

	public final void setCharSpacing(double charSpacing)
	{
		writeNumber(charSpacing);
		writeOperator("Tc\n");
	}

	public final void setFillColor(int r, int g, int b)
	{
		// Channels in 0–255 are scaled to 0–1: 255, 51, 0 gives 1, 0.2, 0.
		double red = r / 255.0d;
		double green = g / 255.0d;
		double blue = b / 255.0d;

		writeNumber(red);
		writeNumber(green);
		writeNumber(blue);
		writeOperator("rg\n");
	}

	public final void setRenderMode(double strokeWidth)
	{
		// A positive width selects render mode 2 (fill, then stroke) with a line width of
		// strokeWidth / 30, so 3 gives 0.1. Otherwise the mode is fill-only 0 and the width is 0.
		if (strokeWidth > 0.0d)
		{
			writeNumber(2);
			writeOperator("Tr\n");

			writeNumber(strokeWidth / 30.0d);
			writeOperator("w\n");
		}
		else
		{
			writeNumber(0.0d);
			writeOperator("Tr\n");

			writeNumber(0.0d);
			writeOperator("w\n");
		}
	}
}
