/*
 * Image XObject whose pixels are read from a BufferedImage only when it is written. The three
 * constructors give three cases: a plain image, an image with a separate alpha XObject referenced
 * as /SMask, and an image whose stream is the raw bytes of a JPEG file. putEntries supplies the
 * common dictionary for both the Flate path through getValue and the JPEG path in write.
 */
package pdf.document;

import pdf.object.DeflatedStream;
import pdf.object.PdfDictionary;
import pdf.object.PdfInteger;
import pdf.object.PdfName;
import pdf.object.PdfObject;
import pdf.object.PdfReference;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * 画像 XObject です。画素は 8 ビットの DeviceRGB (グレー画像は DeviceGray) で Flate 圧縮します。
 * JPEG ファイルはそのまま DCTDecode で埋め込みます。alpha があれば /SMask にします。
 */
public final class ImageObject extends IndirectObject
{
	private final BufferedImage image;
	private final ImageObject alpha;
	private final File jpeg;

	public ImageObject(int id, BufferedImage image)
	{
		this(id, image, null, null);
	}

	public ImageObject(int id, BufferedImage image, ImageObject alpha)
	{
		this(id, image, alpha, null);
	}

	public ImageObject(int id, BufferedImage image, File jpeg)
	{
		this(id, image, null, jpeg);
	}

	private ImageObject(int id, BufferedImage image, ImageObject alpha, File jpeg)
	{
		super(id);
		this.image = image;
		this.alpha = alpha;
		this.jpeg = jpeg;
	}

	/**
	 * getNumColorComponents leaves out alpha, so a gray image with an alpha channel still counts
	 * as gray.
	 */
	private boolean isGray()
	{
		return this.image.getColorModel().getNumColorComponents() == 1;
	}

	private void putEntries(PdfDictionary dict)
	{
		dict.put("Type", new PdfName("XObject"));
		dict.put("Subtype", new PdfName("Image"));
		dict.put("Width", new PdfInteger(this.image.getWidth()));
		dict.put("Height", new PdfInteger(this.image.getHeight()));
		dict.put("ColorSpace", new PdfName(this.isGray() ? "DeviceGray" : "DeviceRGB"));
		dict.put("BitsPerComponent", new PdfInteger(8));
		if (this.alpha != null)
			dict.put("SMask", new PdfReference(this.alpha));
	}

	@Override
	public PdfObject getValue()
	{
		return new DeflatedStream()
		{
			{
				putEntries(this.dictionary);
			}

			@Override
			protected void writeContent(OutputStream out) throws IOException
			{
				boolean gray = isGray();
				int w = image.getWidth();
				// Highest sample value of the first component, used to stretch gray samples to
				// 0–255. For example, 16-bit gray gives 65535, and a sample of 32768 becomes 127.
				int max = (1 << image.getColorModel().getComponentSize(0)) - 1;
				// One row buffer is reused for every row: one byte per pixel for gray, three for
				// RGB.
				byte[] row = new byte[gray ? w : w * 3];
				for (int y = 0; y < image.getHeight(); y++)
				{
					for (int x = 0, i = 0; x < w; x++)
					{
						if (gray)
						{
							row[i++] = (byte)(image.getRaster().getSample(x, y, 0) * 255 / max);
							continue;
						}
						// getRGB returns packed ARGB. The alpha byte is dropped, and each byte
						// cast keeps only the low 8 bits of its shifted value.
						int rgb = image.getRGB(x, y);
						row[i++] = (byte)(rgb >> 16);
						row[i++] = (byte)(rgb >> 8);
						row[i++] = (byte)rgb;
					}
					out.write(row);
				}
			}
		};
	}

	@Override
	public void write(OutputStream out) throws IOException
	{
		if (this.jpeg == null)
		{
			super.write(out);
			return;
		}
		// The whole JPEG is read into memory and written uncompressed with DCTDecode. Width and
		// Height still come from image, so image must have the JPEG's dimensions.
		byte[] data = Files.readAllBytes(this.jpeg.toPath());
		PdfDictionary dict = new PdfDictionary();
		this.putEntries(dict);
		dict.put("Filter", new PdfName("DCTDecode"));
		dict.put("Length", new PdfInteger(data.length));
		dict.write(out);
		// Uses the same stream and endstream framing as DeflatedStream, so PdfWriter's endobj line
		// follows either path unchanged.
		out.write("\nstream\n".getBytes("US-ASCII"));
		out.write(data);
		out.write("\nendstream".getBytes("US-ASCII"));
	}
}
