/*
 * Opens the output file at construction, then gathers pages, fonts, images, annotations, outline
 * and metadata in memory, and writes them all in close. One resources dictionary is shared by
 * every page; its Font entry is filled during close, when each font builds itself. Fonts are
 * cached by key, so loading the same font again reuses its PdfFont and resource name. A vertical
 * variant hangs off its base font. Once close has run, the output and every opened font file are
 * closed, even if writing failed.
 */
package pdf;

import app.DocumentInfo;
import app.util.Size2D;
import font.FontException;
import font.FontReader;
import font.HeadTable;
import font.HorizontalHeader;
import font.NameTable;
import font.TrueTypeFile;
import pdf.document.ImageObject;
import pdf.document.IndirectObject;
import pdf.document.PageTree;
import pdf.object.PdfDictionary;
import pdf.object.PdfReference;
import util.IoUtils;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * PDF 文書です。作るときにファイルを開き、ページ、フォント、画像、注釈、アウトラインを集め、close で書きます。
 * リソース辞書は全ページで共有します。
 */
public class PdfDocument
{
	private final OutputStream out;
	private final ObjectFactory factory = new ObjectFactory();
	/**
	 * The page tree and the resources dictionary are created up front because every new page
	 * refers to them.
	 */
	private final PageTree pageTree = this.factory.newPageTree();
	private final IndirectObject resources = this.factory.newDictionary();
	private final PdfDictionary fontResources = new PdfDictionary();

	/**
	 * A4 in points by default. A new size applies only to pages created after setPageSize.
	 */
	private Size2D pageSize = new Size2D(595, 842);
	private final List<PageStream> pages = new ArrayList<PageStream>();
	private final List<IndirectObject> objects = new ArrayList<IndirectObject>();
	private final List<PdfFont> fonts = new ArrayList<PdfFont>();
	private final Map<String, PdfFont> fontCache = new HashMap<String, PdfFont>();
	/**
	 * Font files stay open until close, because building the fonts reads glyph data from them.
	 */
	private final List<Closeable> fontFiles = new ArrayList<Closeable>();
	/**
	 * LinkedHashMap keeps the order in which the keys were first set; setting a key again replaces
	 * its value.
	 */
	private final Map<String, String> info = new LinkedHashMap<String, String>();
	private OutlineEntry outline = null;
	private int imageCount = 0;

	public PdfDocument(File file) throws IOException
	{
		this.out = new BufferedOutputStream(new FileOutputStream(file));
		((PdfDictionary)this.resources.getValue()).put("Font", this.fontResources);
	}

	public void setPageSize(Size2D pageSize)
	{
		this.pageSize = pageSize;
	}

	public PageStream newPage()
	{
		// Each page gets references to the shared page-tree parent and to the shared resources.
		PageStream page = new PageStream(this.factory, new PdfReference(this.pageTree), this.pageSize, new PdfReference(this.resources));
		this.pageTree.add(page.getPage());
		this.pages.add(page);
		return page;
	}

	/**
	 * テキスト注釈を作ります。ページには PageStream.addAnnotation で付けます。
	 */
	public PdfObjectHandle addAnnotation(TextAnnotation annotation)
	{
		// Kept in objects so that close writes it; the caller still has to attach it to a page.
		IndirectObject annot = this.factory.newTextAnnotation(annotation);
		this.objects.add(annot);
		return annot;
	}

	/**
	 * 画像を読み込みます。JPEG (先頭が FF D8) はファイルのまま埋め込み、透明度のある画像は /SMask を付けます。
	 */
	public PdfImage loadImage(File source) throws IOException
	{
		BufferedImage image = ImageIO.read(source);
		if (image == null)
			throw new IOException(source.getPath());

		ImageObject object;
		// The JPEG test comes first, so a JPEG is embedded as a file even if its colour model
		// reports alpha.
		if (DocumentInfo.isJpegFile(source))
		{
			// The image was still decoded above, both to reject unreadable files and to get its
			// dimensions.
			object = this.factory.newImageFile(image, source);
		}
		else if (image.getColorModel().hasAlpha())
		{
			BufferedImage mask = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			for (int y = 0; y < image.getHeight(); y++)
				for (int x = 0; x < image.getWidth(); x++)
					mask.getRaster().setSample(x, y, 0, image.getRGB(x, y) >>> 24);
			ImageObject alpha = this.factory.newImage(mask);
			this.objects.add(alpha);
			object = this.factory.newImage(image, alpha);
		}
		else
		{
			object = this.factory.newImage(image);
		}
		this.objects.add(object);
		// Images are named Im1, Im2 and so on in load order within this document.
		return new PdfImage(object, "Im" + (++this.imageCount), new Size2D(image.getWidth(), image.getHeight()));
	}

	/**
	 * 埋め込まない日本語フォント (Adobe-Japan1) です。幅は全角 1000、CID 632 までは半角 500 とします。
	 */
	public PdfFont loadBuiltInFont(boolean gothic, boolean vertical) throws FontException, IOException
	{
		// The key depends only on gothic, so both writing directions share one base font.
		String key = "builtin:" + gothic;
		PdfFont font = this.fontCache.get(key);
		if (font == null)
		{
			MappedFont cidFont = new MappedFont()
			{
				@Override
				public HeadTable getHeadTable()
				{
					return null;
				}

				@Override
				public HorizontalHeader getHorizontalHeader()
				{
					return null;
				}

				@Override
				public HorizontalHeader getVerticalHeader()
				{
					return null;
				}

				@Override
				public NameTable getNameTable()
				{
					return null;
				}

				@Override
				public int[] getHorizontalMetrics(int count)
				{
					// Ignores count. CIDs 1–632 get 500, while CID 0 and anything above 632 get
					// 1000.
					int[] widths = new int[getGlyphCount()];
					for (int cid = 0; cid < widths.length; cid++)
						widths[cid] = (cid >= 1 && cid <= 632) ? 500 : 1000;
					return widths;
				}
			};
			font = this.register(key, cidFont, 2, gothic ? "KozGoPr6N-Medium" : "KozMinPr6N-Regular");
		}
		return this.withDirection(font, vertical);
	}

	public PdfFont loadFont(File fontFile, boolean vertical, int embedMode) throws FontException, IOException
	{
		// -1 marks a standalone file, unlike a collection index. The canonical path lets different
		// spellings of a path share one font, and embedMode is part of the key, so the same file
		// in two modes makes two fonts.
		String key = fontFile.getCanonicalPath() + ":-1:" + embedMode;
		PdfFont font = this.fontCache.get(key);
		if (font == null)
		{
			TrueTypeFile ttf = new TrueTypeFile(fontFile);
			this.fontFiles.add(ttf);
			// Mode 2 wraps the file in MappedFont; other modes use the file directly.
			font = this.register(key, (embedMode == 2) ? new MappedFont(ttf) : ttf, embedMode, null);
		}
		return this.withDirection(font, vertical);
	}

	public PdfFont loadFontFromCollection(File fontFile, int index, boolean vertical, int embedMode) throws FontException, IOException
	{
		String key = fontFile.getCanonicalPath() + ":" + index + ":" + embedMode;
		PdfFont font = this.fontCache.get(key);
		if (font == null)
		{
			FontReader reader = new FontReader(fontFile);
			// The reader is recorded before validation, so close still closes it if validateEntry
			// or getEntry throws.
			this.fontFiles.add(reader);
			reader.validateEntry(index, vertical);
			TrueTypeFile ttf = reader.getEntry(index);
			font = this.register(key, (embedMode == 2) ? new MappedFont(ttf) : ttf, embedMode, null);
		}
		return this.withDirection(font, vertical);
	}

	private PdfFont register(String key, TrueTypeFile file, int embedMode, String name) throws IOException
	{
		// Each register adds exactly one cache entry, so the names F1, F2 and so on are unique.
		PdfFont font = new PdfFont(file, "F" + (this.fontCache.size() + 1), embedMode, name);
		this.fontCache.put(key, font);
		this.fonts.add(font);
		return font;
	}

	private PdfFont withDirection(PdfFont font, boolean vertical)
	{
		if (!vertical)
			return font;
		// The vertical variant is created once and reused, named after its base, for example F1V.
		if (font.vertical == null)
			font.vertical = new IdentityVFont(font, font.getResourceName() + "V");
		return font.vertical;
	}

	/**
	 * アウトラインのルートを設定します。子が無ければアウトラインは書きません。
	 */
	public void setOutline(OutlineEntry root)
	{
		this.outline = root;
	}

	public void setTitle(String value)
	{
		this.info.put("Title", value);
	}

	public void setAuthor(String value)
	{
		this.info.put("Author", value);
	}

	public void setSubject(String value)
	{
		this.info.put("Subject", value);
	}

	public void setKeywords(String value)
	{
		this.info.put("Keywords", value);
	}

	public void setCreator(String value)
	{
		this.info.put("Creator", value);
	}

	public void setProducer(String value)
	{
		this.info.put("Producer", value);
	}

	/**
	 * フォント (使ったグリフで部分集合化)、画像、注釈、ページ、アウトライン、カタログ、文書情報、
	 * 相互参照表の順に書き、フォントファイルを閉じます。
	 */
	public void close() throws IOException
	{
		try
		{
			PdfWriter writer = new PdfWriter(this.out);

			List<IndirectObject> fontObjects = new ArrayList<IndirectObject>();
			// Fonts are built first, because build fills fontResources before the shared resources
			// dictionary is written below.
			for (PdfFont font : this.fonts)
				font.build(this.factory, this.fontResources, fontObjects);
			for (IndirectObject object : fontObjects)
				writer.write(object);
			for (IndirectObject object : this.objects)
				writer.write(object);
			for (PageStream page : this.pages)
				page.write(writer);
			writer.write(this.resources);
			writer.write(this.pageTree);

			// A root without children writes no outline, and the catalog gets null.
			OutlineEntry top = (this.outline != null && this.outline.hasChildren()) ? this.outline : null;
			if (top != null)
			{
				top.build(this.factory);
				top.write(writer);
			}
			IndirectObject catalog = this.factory.newCatalog(new PdfReference(this.pageTree), top);
			writer.write(catalog);
			IndirectObject infoObject = this.factory.newInfo(this.info);
			writer.write(infoObject);
			writer.finish(catalog, infoObject);
		}
		finally
		{
			// The output is closed first, then each font file is closed quietly, so one failure
			// does not stop the rest.
			this.out.close();
			for (Closeable fontFile : this.fontFiles)
				IoUtils.closeQuietly(fontFile);
			this.fontFiles.clear();
		}
	}
}
