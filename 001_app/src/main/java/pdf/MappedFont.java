/*
 * Presents a font whose glyphs are renumbered by two class-path mapping resources, h.map and
 * v.map, while most table queries go to a wrapped source font. The constructor builds a GlyphMap
 * over the source's Unicode cmap, its metrics and its vertical substitutions. Each mapping is a
 * list of {character code, new glyph index} pairs, loaded on first use and then cached. The metric
 * methods look up each code in the source through the GlyphMap and store that glyph's width at the
 * new index.
 */
package pdf;

import font.FontException;
import font.GlyphPairMap;
import font.HeadTable;
import font.FontInfoTable;
import font.HorizontalHeader;
import font.NameTable;
import font.PostTable;
import font.TrueTypeFile;
import util.IoUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MappedFont extends TrueTypeFile
{
	/**
	 * Null only when built by the protected no-argument constructor; getTableBytes, getVersion,
	 * getGlyphLocations and validateFont are the methods that check for it.
	 */
	private final TrueTypeFile source;

	/**
	 * Both lists stay null until first loaded from their resource, then are reused for the life of
	 * the object.
	 */
	private List horizontalMapping = null; // int[2] = { code, index }
	private List verticalMapping = null; // int[2] = { code, index }

	/**
	 * Indexes the source font, giving the source glyph for a code, the source widths and the
	 * vertical substitutes that the metric methods read.
	 */
	private GlyphMap glyphMap = null;

	public MappedFont(TrueTypeFile source) throws FontException, IOException
	{
		this.source = source;

		GlyphMap map = new GlyphMap(this.source.getGlyphCount());
		map.setCodeMap(this.source.getUnicodeCmap());
		// Horizontal widths come from the source's metrics table, using the count of full metric
		// records from its horizontal header.
		map.setHorizontalWidths(this.source.getHorizontalMetrics(this.source.getHorizontalHeader().getNumberOfHMetrics()));

		HorizontalHeader vt = this.source.getVerticalHeader();
		// Without a vertical header, the vertical widths are a one-element array holding the
		// units per em.
		if (vt != null)
			map.setVerticalWidths(this.source.getVerticalMetrics(vt.getNumberOfHMetrics()));
		else
			map.setVerticalWidths(new int[] { this.source.getHeadTable().getUnitsPerEm() });

		map.setSubstitutions(this.source.getVerticalSubstitutions());

		this.glyphMap = map;
	}

	protected MappedFont()
	{
		super();
		this.source = null;
	}

	@Override
	public void close() throws IOException
	{
		this.source.close();
	}

	@Override
	public boolean hasTable(String key)
	{
		return this.source.hasTable(key);
	}

	@Override
	public boolean hasRequiredTables()
	{
		return this.source.hasRequiredTables();
	}

	@Override
	public boolean supportsVertical()
	{
		return this.source.supportsVertical();
	}

	@Override
	public final boolean hasCff()
	{
		return true;
	}

	@Override
	public final byte[] getTableBytes(String key) throws IOException
	{
		if (this.source != null)
			return this.source.getTableBytes(key);
		return null;
	}

	@Override
	public final int getVersion()
	{
		if (this.source != null)
			return this.source.getVersion();
		return 0;
	}

	@Override
	public NameTable getNameTable() throws IOException
	{
		return this.source.getNameTable();
	}

	@Override
	public HeadTable getHeadTable() throws IOException
	{
		return this.source.getHeadTable();
	}

	/**
	 * Returns the horizontal mapping list rather than the source's cmap, so callers see codes
	 * paired with the renumbered glyphs.
	 */
	@Override
	public final List getUnicodeCmap() throws IOException
	{
		this.loadHorizontalMapping();
		return this.horizontalMapping;
	}

	@Override
	public HorizontalHeader getHorizontalHeader() throws IOException
	{
		return this.source.getHorizontalHeader();
	}

	@Override
	public HorizontalHeader getVerticalHeader() throws IOException
	{
		return this.source.getVerticalHeader();
	}

	@Override
	public int[] getHorizontalMetrics(int horizontalMetricCount) throws IOException
	{
		this.loadHorizontalMapping();
		this.loadVerticalMapping();

		int notdef = this.source.getHeadTable().getUnitsPerEm();

		// Indices absent from both mappings stay 0, and a code the source cannot map gets the
		// units-per-em value. Vertical pairs are written after horizontal ones, so when both
		// target the same index the vertical width wins. Example: pair {0x3042, 7} whose source
		// glyph is 1000 wide sets widths[7] to 1000.
		int[] widths = new int[23058];
		Iterator itp = this.horizontalMapping.iterator();
		while (itp.hasNext())
		{
			int[] pair = (int[])itp.next();
			int index = this.glyphMap.getGlyphIndex(pair[0]);
			widths[pair[1]] = (index != -1)
							? this.glyphMap.getHorizontalWidth(index)
							: notdef;
		}
		itp = this.verticalMapping.iterator();
		while (itp.hasNext())
		{
			int[] pair = (int[])itp.next();
			// For vertical pairs the width comes from the source's vertical substitute for the
			// code, not from its normal glyph.
			int index = this.glyphMap.getSubstitutedGlyph(pair[0]);
			widths[pair[1]] = (index != -1)
							? this.glyphMap.getHorizontalWidth(index)
							: notdef;
		}
		return widths;
	}

	@Override
	public int[] getVerticalMetrics(int verticalMetricCount) throws IOException
	{
		this.loadHorizontalMapping();
		this.loadVerticalMapping();

		int notdef = this.source.getHeadTable().getUnitsPerEm();

		// Uses the same filling order and defaults as getHorizontalMetrics, but reads vertical
		// widths from the GlyphMap.
		int[] widths = new int[23058];
		Iterator itp = this.horizontalMapping.iterator();
		while (itp.hasNext())
		{
			int[] pair = (int[])itp.next();
			int index = this.glyphMap.getGlyphIndex(pair[0]);
			widths[pair[1]] = (index != -1)
							? this.glyphMap.getVerticalWidth(index)
							: notdef;
		}
		itp = this.verticalMapping.iterator();
		while (itp.hasNext())
		{
			int[] pair = (int[])itp.next();
			int index = this.glyphMap.getSubstitutedGlyph(pair[0]);
			widths[pair[1]] = (index != -1)
							? this.glyphMap.getVerticalWidth(index)
							: notdef;
		}
		return widths;
	}

	@Override
	public final int[] getGlyphLocations() throws IOException
	{
		if (this.source != null)
			return this.source.getGlyphLocations();
		return null;
	}

	@Override
	public FontInfoTable getOs2Table() throws IOException
	{
		return this.source.getOs2Table();
	}

	@Override
	public PostTable getPostTable() throws IOException
	{
		return this.source.getPostTable();
	}

	@Override
	public final int getGlyphCount()
	{
		return 23058;
	}

	@Override
	public final Map getVerticalSubstitutions() throws IOException
	{
		// Sends each vertical pair's code through this font's own horizontal mapping to get its
		// renumbered glyph, then maps that glyph to the vertical pair's index. The result is a set
		// of horizontal-to-vertical substitutions in the new numbering. Codes missing from the
		// horizontal mapping are skipped.
		Map map = new HashMap();
		try
		{
			GlyphMap glyphMap = new GlyphMap(23058);
			glyphMap.setCodeMap(this.getUnicodeCmap());

			this.loadVerticalMapping();
			Iterator itp = this.verticalMapping.iterator();
			while (itp.hasNext())
			{
				int[] pair = (int[])itp.next();
				int index = glyphMap.getGlyphIndex(pair[0]);
				if (index != -1)
					map.put(index, pair[1]);
			}
		}
		catch (FontException xpt)
		{
			// Ignored; whatever was collected so far is returned.
		}
		return map;
	}

	@Override
	public final GlyphPairMap[] getKerningTables()
	{
		return new GlyphPairMap[2];
	}

	@Override
	public final void validateFont(boolean vertical) throws FontException
	{
		if (this.source != null)
			this.source.validateFont(vertical);
	}

	private void loadHorizontalMapping() throws IOException
	{
		if (this.horizontalMapping != null)
			return;

		this.horizontalMapping = this.readMappingFile("h.map");
	}

	private void loadVerticalMapping() throws IOException
	{
		if (this.verticalMapping != null)
			return;

		this.verticalMapping = this.readMappingFile("v.map");
	}

	/**
	 * Reads two sections of big-endian records. In the first, each record holds a 32-bit begin and
	 * end code and a 16-bit start index; it ends at a record whose begin is -1, which is still
	 * read in full. In the second, each record holds three 16-bit values, and records are read
	 * until the EOFException. Each record expands to one pair per code with consecutive indices:
	 * begin 0x41, end 0x43 and start 10 give {0x41,10}, {0x42,11} and {0x43,12}.
	 */
	private List readMappingFile(String resource) throws IOException
	{
		DataInputStream in = new DataInputStream(this.getClass().getClassLoader().getResourceAsStream(resource));
		List map = new ArrayList();
		try
		{
			for (;;)
			{
				int begin = in.readInt();
				int end = in.readInt();
				int code = in.readUnsignedShort();
				if (begin == -1)
					break;

				for (int i = begin; i <= end; i++)
					map.add(new int[] { i, code++ });
			}

			for (;;)
			{
				int begin = in.readUnsignedShort();
				int end = in.readUnsignedShort();
				int code = in.readUnsignedShort();

				for (int i = begin; i <= end; i++)
					map.add(new int[] { i, code++ });
			}
		}
		catch (EOFException exp)
		{
			// Terminate reading.
		}
		finally
		{
			IoUtils.closeQuietly(in);
		}
		return map;
	}
}
