/*
 * Holds a page and a point and builds the explicit destination array [pageRef /XYZ x y 0]. A zoom
 * of 0 leaves the viewer's zoom unchanged.
 */
package pdf;

import pdf.document.Page;
import pdf.object.PdfArray;
import pdf.object.PdfInteger;
import pdf.object.PdfName;
import pdf.object.PdfReal;
import pdf.object.PdfReference;

/**
 * ページ上の位置を指す移動先 ([page /XYZ x y 0]) です。
 */
public final class Destination
{
	private final Page page;
	/**
	 * Until setPosition is called, the position is the origin.
	 */
	private double x = 0, y = 0;

	public Destination(Page page)
	{
		this.page = page;
	}

	public void setPosition(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public PdfArray getDestination()
	{
		PdfArray dest = new PdfArray();
		dest.add(new PdfReference(this.page));
		dest.add(new PdfName("XYZ"));
		dest.add(new PdfReal(this.x));
		dest.add(new PdfReal(this.y));
		dest.add(new PdfInteger(0));
		return dest;
	}
}
