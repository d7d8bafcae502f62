/*
 * Holds one loaded image: its XObject, its resource name and its pixel size. Page.addResource
 * reads the name and the object to list the image under the shared /XObject dictionary.
 */
package pdf;

import app.util.Size2D;
import pdf.document.ImageObject;

/**
 * 読み込んだ画像です。リソース名 (/ImN) と画素数を持ちます。
 */
public final class PdfImage
{
	private final ImageObject object;
	private final String name;
	private final Size2D size;

	PdfImage(ImageObject object, String name, Size2D size)
	{
		this.object = object;
		this.name = name;
		this.size = size;
	}

	public Size2D getSize()
	{
		return this.size;
	}

	public String getName()
	{
		return this.name;
	}

	public ImageObject getObject()
	{
		return this.object;
	}
}
