/*
 * Parses a TrueType or OpenType font file through a RandomAccessFile. The constructor reads the
 * table directory into a map keyed by four-character tag. Each getter then looks up its table in
 * that map, seeks to the table's offset and parses it on demand. Only the head table is cached;
 * everything else is re-read on each call. All readers share the one file pointer, so every parse
 * begins with a seek, and methods that jump to nested structures save and restore their position.
 * close() releases the file only when this object opened it.
 */
package font;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import app.util.LineBreakUtils;

public class TrueTypeFile implements Closeable {

	public TrueTypeFile(File fontFile)
			throws FontFormatException, IOException {
		// This object opened the file itself, so close() is responsible for closing it.
		this.external = false;
		this.file = new RandomAccessFile(fontFile, "r");
		// If reading throws an IOException or an unchecked exception, the handle opened above is
		// closed before the exception is rethrown, so that failure path leaves no open file
		// behind.
		try {
			readTableDirectory(0);
			if (!hasRequiredTables()) {
				throw new FontFormatException("フォント必須情報が不足");
			}
		} catch (IOException | RuntimeException e) {
			close();
			throw e;
		}
	}

	public TrueTypeFile(RandomAccessFile sharedFile, int offset)
			throws FontFormatException, IOException {
		// The file belongs to the caller. close() will drop the reference here but never close the
		// shared handle.
		this.external = true;
		this.file = sharedFile;
		// The directory is read at the given byte offset instead of at the start of the file. The
		// offsets stored for each table are still used as absolute seek positions.
		readTableDirectory(offset);
		if (!hasRequiredTables()) {
			throw new FontFormatException("フォント必須情報が不足");
		}
	}

	protected TrueTypeFile() {
		// No file or directory is set up here. The subclass must provide the state that the
		// getters read.
		this.external = true;
	}

	@Override
	public void close() throws IOException {
		// A shared or already-closed file is only detached. Clearing the tables afterwards makes
		// hasTable return false for every tag, so getters that check the map return null or an
		// empty result.
		if ((this.external) || (this.file == null)) {
			this.file = null;
		} else {
			this.file.close();
			this.file = null;
		}
		this.tables.clear();
	}

	public boolean hasTable(String tag) {
		if (this.tables.get(tag) != null) {
			return true;
		}
		return false;
	}

	public boolean hasRequiredTables() {
		// Eight tables are always required. Outlines must also come from either a CFF table or the
		// glyf/loca pair. The CFF tag is four bytes long, which is why it ends with a space.
		if ((hasTable("cmap")) && (hasTable("head"))
				&& (hasTable("hhea")) && (hasTable("hmtx"))
				&& (hasTable("maxp")) && (hasTable("name"))
				&& (hasTable("OS/2")) && (hasTable("post"))) {
			if ((hasTable("CFF ")) || ((hasTable("glyf"))
					&& (hasTable("loca")))) {
				return true;
			}
		}
		return false;
	}

	public boolean supportsVertical() {
		// This returns true for every font in this class. validateFont relies on it, so a subclass
		// that overrides it can reject vertical layout.
		return true;
	}

	public boolean hasCff() {
		return hasTable("CFF ");
	}

	public byte[] getTableBytes(String tag) throws IOException {
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get(tag)) == null) {
			return null;
		}
		// The bounds are checked before the buffer is allocated, so a corrupt length cannot
		// trigger a huge allocation or a read past the end of the file.
		checkTableBounds(entry);
		byte[] data = new byte[entry.length];
		this.file.seek(entry.offset);
		this.file.readFully(data);
		return data;
	}

	private void checkTableBounds(TableEntry entry) throws IOException {
		// The sum is computed as a long so a large offset plus length cannot wrap negative. For
		// example, offset 0x7FFFFFF0 plus length 0x20 would overflow an int, but the long sum
		// correctly exceeds the file length.
		if ((entry.offset < 0) || (entry.length < 0)
				|| ((long) entry.offset + entry.length > this.file.length())) {
			throw new IOException("テーブルがファイルの範囲外です。");
		}
	}

	private void readTableDirectory(int offset)
			throws FontFormatException, IOException {
		// Clearing first means a repeated read never mixes in entries from an earlier directory.
		this.tables.clear();
		this.file.seek(offset);
		this.version = this.file.readInt();
		// 0x00010000 for TrueType outlines, 'OTTO' for CFF outlines
		if ((this.version != 65536) && (this.version != 1330926671)) {
			throw new FontFormatException("不明なフォントファイルです。");
		}
		int numTables = this.file.readUnsignedShort();
		// These three shorts are the binary-search hints of the directory header; they are skipped
		// because the tables are stored in a map.
		this.file.readUnsignedShort();
		this.file.readUnsignedShort();
		this.file.readUnsignedShort();
		byte[] tagBytes = new byte[4];
		for (int n = 0; n < numTables; n++) {
			TableEntry entry = new TableEntry();
			this.file.readFully(tagBytes);
			entry.tag = bytesToTag(tagBytes);
			// Each table's checksum is skipped and never verified. If a tag appears twice, the
			// later entry replaces the earlier one in the map.
			this.file.readInt();
			entry.offset = this.file.readInt();
			entry.length = this.file.readInt();
			this.tables.put(entry.tag, entry);
		}
	}

	private static String bytesToTag(byte[] bytes) {
		try {
			// Every Java platform must support US-ASCII, so the fallback below, which widens each
			// byte to a char, is not expected to run.
			return new String(bytes, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			StringBuilder builder = new StringBuilder();
			for (byte b : bytes) {
				builder.append((char) b);
			}
			return builder.toString();
		}
	}

	public int getVersion() {
		return this.version;
	}

	public NameTable getNameTable() throws IOException {
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("name")) == null) {
			return null;
		}
		int tableOffset = entry.offset;
		this.file.seek(tableOffset);
		// This skips the name table's format field. The third short read below is the offset of
		// the string storage, measured from the start of the table.
		this.file.readUnsignedShort();
		int count = this.file.readUnsignedShort();
		int stringBase = tableOffset + this.file.readUnsignedShort();
		NameTable nameTable = new NameTable();
		for (int n = 0; n < count; n++) {
			int platformId = this.file.readUnsignedShort();
			int encodingId = this.file.readUnsignedShort();
			int languageId = this.file.readUnsignedShort();
			int nameId = this.file.readUnsignedShort();
			int length = this.file.readUnsignedShort();
			int stringOffset = this.file.readUnsignedShort();
			// Each record is 12 bytes long. The position after a record is saved so the loop can
			// return to the record list after jumping to that record's string bytes.
			long position = this.file.getFilePointer();
			this.file.seek(stringBase + stringOffset);
			byte[] data = new byte[length];
			this.file.readFully(data);
			// A platform not handled below falls back to US-ASCII. Platform 1 uses Shift_JIS when
			// the encoding is 1 or the language is 11, and US-ASCII otherwise.
			String charset = "US-ASCII";
			switch (platformId) {
				case 0:
					charset = "UTF-16BE";
					break;
				case 1:
					switch (encodingId) {
						case 1:
							charset = "Shift_JIS";
							break;
						default:
							if (languageId == 11) {
								charset = "Shift_JIS";
							}
					}
					break;
				case 2:
					switch (encodingId) {
						case 0:
							charset = "US-ASCII";
							break;
						case 1:
							charset = "UTF-16BE";
							break;
						case 2:
							charset = "ISO-8859-1";
					}
					break;
				case 3:
					charset = "UTF-16BE";
					break;
			}
			// Records are decoded eagerly, and the table is re-parsed on every call because the
			// result is not cached.
			nameTable.addRecord(platformId, encodingId, languageId, nameId, new String(
					data, charset));
			this.file.seek(position);
		}
		return nameTable;
	}

	public final String getFontName() throws IOException {
		NameTable nameTable;
		if ((nameTable = getNameTable()) == null) {
			return null;
		}
		return nameTable.getFamilyName();
	}

	public HeadTable getHeadTable() throws IOException {
		// The head table is parsed once and then kept. The cache field is protected, so a subclass
		// can set it directly.
		if (this.headTable != null) {
			return this.headTable;
		}
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("head")) == null) {
			return null;
		}
		this.file.seek(entry.offset);
		HeadTable head = new HeadTable(this.file);
		this.headTable = head;
		return head;
	}

	public List getUnicodeCmap()
			throws FontFormatException, IOException {
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("cmap")) == null) {
			return null;
		}
		// Only the platform 3, encoding 1 subtable is accepted. If none is present, a
		// FontFormatException is thrown instead of null being returned.
		int subtableOffset = -1;
		this.file.seek(entry.offset);
		this.file.readUnsignedShort();
		int numTables = this.file.readUnsignedShort();
		for (int m = 0; m < numTables; m++) {
			int platformId = this.file.readUnsignedShort();
			int encodingId = this.file.readUnsignedShort();
			int offset = this.file.readInt();
			if ((platformId == 3) && (encodingId == 1)) {
				subtableOffset = offset;
				break;
			}
		}
		if (subtableOffset == -1) {
			throw new FontFormatException("非対応のフォントファイルです。");
		}
		this.file.seek(entry.offset + subtableOffset);
		switch (this.file.readUnsignedShort()) {
			case 4:
				RandomAccessFile in;
				// The format 4 header continues with length, language, segCountX2 and three search
				// hints. Halving segCountX2 gives the number of segments.
				int length = (in = this.file).readUnsignedShort();
				in.readUnsignedShort();
				int segCount = in.readUnsignedShort() / 2;
				in.readUnsignedShort();
				in.readUnsignedShort();
				in.readUnsignedShort();
				CmapSegment[] segments = new CmapSegment[segCount];
				int index;
				for (index = 0; index < segments.length; index++) {
					segments[index] = new CmapSegment();
				}
				for (index = 0; index < segments.length; index++) {
					segments[index].endCode = in.readUnsignedShort();
				}
				// This skips the reserved pad word that separates endCode from startCode.
				in.readUnsignedShort();
				for (index = 0; index < segments.length; index++) {
					segments[index].startCode = in.readUnsignedShort();
				}
				for (index = 0; index < segments.length; index++) {
					segments[index].idDelta = in.readShort();
				}
				for (index = 0; index < segments.length; index++) {
					segments[index].idRangeOffset = in.readUnsignedShort();
				}
				// The glyph ID array fills the rest of the subtable after 16 header bytes and four
				// parallel arrays of segCount shorts each. For example, length 48 with segCount 2
				// gives (48 - 16 - 16) / 2 = 8 glyph IDs.
				int glyphIdCount = (length - 16 - (segCount * 2 << 2)) / 2;
				int[] glyphIds = new int[glyphIdCount];
				for (index = 0; index < glyphIds.length; index++) {
					glyphIds[index] = in.readUnsignedShort();
				}
				// Each element is an int pair of character code and glyph ID, listed in segment
				// order.
				List mappings = new ArrayList();
				CmapSegment segment;
				int code;
				for (index = 0; index < segments.length; index++) {
					segment = segments[index];
					// The segment that ends at 0xFFFF is the terminating segment, so it and
					// anything after it are not mapped.
					if (segment.endCode == 65535) {
						break;
					}
					if (segment.idRangeOffset == 0) {
						for (code = segment.startCode; code <= segment.endCode; code++) {
							// The mask applies to the sum, because + binds tighter than &, which
							// gives addition modulo 65536. For example, code 0xFFF0 with idDelta
							// 0x20 gives 0x10.
							mappings.add(new int[] {
									code,
									code + segment.idDelta & 0xFFFF });
						}
					} else {
						// idRangeOffset is relative to its own slot; convert it to an index into glyphIds
						int base = segment.idRangeOffset / 2
								- (segments.length - index)
								- segment.startCode;
						// For example, with 2 segments, index 0 and idRangeOffset 4, base is 4/2 -
						// 2 - startCode = -startCode. Each code therefore reads glyphIds[code -
						// startCode]. Indices outside the array end or skip the loop.
						for (code = segment.startCode; (code <= segment.endCode)
								&& (base + code < glyphIds.length); code++) {
							// A glyph ID of 0 in the array means the character is unmapped, so it
							// is left out, and no delta is applied to it.
							if ((base + code < 0) || (glyphIds[(base + code)] == 0)) {
								continue;
							}
							mappings.add(new int[] {
									code,
									glyphIds[(base + code)]
											+ segment.idDelta & 0xFFFF });
						}
					}
				}
				return mappings;
		}
		// Only format 4 is parsed. Any other format of the selected subtable is rejected.
		throw new FontFormatException("非対応のフォントファイルです。");
	}

	public HorizontalHeader getHorizontalHeader() throws IOException {
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("hhea")) == null) {
			return null;
		}
		this.file.seek(entry.offset);
		return new HorizontalHeader(this.file);
	}

	public HorizontalHeader getVerticalHeader() throws IOException {
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("vhea")) == null) {
			return null;
		}
		this.file.seek(entry.offset);
		// The vhea table is parsed with the same reader as hhea, so the vertical fields come back
		// under the horizontal names.
		return new HorizontalHeader(this.file);
	}

	public int[] getHorizontalMetrics(int count) throws IOException {
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("hmtx")) == null) {
			return null;
		}
		this.file.seek(entry.offset);
		return readMetrics(this.file, count);
	}

	public int[] getVerticalMetrics(int count) throws IOException {
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("vmtx")) == null) {
			return null;
		}
		this.file.seek(entry.offset);
		return readMetrics(this.file, count);
	}

	private static int[] readMetrics(RandomAccessFile in,
			int count)
			throws IOException {
		// Each metric record is 4 bytes: an unsigned advance that is kept, followed by a side
		// bearing that is read and discarded. The caller decides how many records exist, so count
		// must not exceed the table's record count.
		int[] advances = new int[count];
		for (int i = 0; i < count; i++) {
			advances[i] = in.readUnsignedShort();
			in.readShort();
		}
		return advances;
	}

	public int[] getGlyphLocations() throws IOException {
		// indexToLocFormat is taken from the head table to decide between 2-byte and 4-byte
		// entries.
		boolean shortFormat = getHeadTable().isShortLocaFormat();
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("loca")) == null) {
			return null;
		}
		checkTableBounds(entry);
		this.file.seek(entry.offset);
		int count;
		if (shortFormat) {
			// The entry count comes from the table length, not from maxp. Short entries store half
			// the real offset, so a stored 0x0200 becomes 0x0400.
			int[] offsets = new int[count = entry.length / 2];
			for (int k = 0; k < count; k++) {
				offsets[k] = (this.file.readUnsignedShort() << 1);
			}
			return offsets;
		}
		int[] offsets = new int[count = entry.length / 4];
		for (int j = 0; j < count; j++) {
			offsets[j] = this.file.readInt();
		}
		return offsets;
	}

	public final byte[] encodeGlyphLocations(int[] offsets)
			throws IOException {
		int size;
		if (getHeadTable().isShortLocaFormat()) {
			byte[] data;
			int pos = 0;
			// This is the inverse of getGlyphLocations' short format. Each offset is halved and
			// written big-endian: offset 0x0404 becomes 0x0202, written as the bytes 0x02, 0x02.
			size = offsets.length << 1;
			data = new byte[size];
			for (int k = 0; k < offsets.length; k++) {
				int value = offsets[k];
				data[(pos++)] = ((byte) (value >> 9));
				data[(pos++)] = ((byte) (value >> 1));
			}
			return data;
		}
		int pos = 0;
		// In the long format each offset is written as four big-endian bytes, unchanged.
		size = offsets.length << 2;
		byte[] data = new byte[size];
		for (int k = 0; k < offsets.length; k++) {
			int value = offsets[k];
			data[(pos++)] = ((byte) (value >> 24));
			data[(pos++)] = ((byte) (value >> 16));
			data[(pos++)] = ((byte) (value >> 8));
			data[(pos++)] = ((byte) value);
		}
		return data;
	}

	public FontInfoTable getOs2Table() throws IOException {
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("OS/2")) == null) {
			return null;
		}
		this.file.seek(entry.offset);
		return new FontInfoTable(this.file);
	}

	public PostTable getPostTable() throws IOException {
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("post")) == null) {
			return null;
		}
		this.file.seek(entry.offset);
		return new PostTable(this.file);
	}

	public int getGlyphCount() throws IOException {
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("maxp")) == null) {
			// A missing maxp table is reported as -1, not as an exception.
			return -1;
		}
		this.file.seek(entry.offset);
		// This skips the 4-byte maxp version; numGlyphs follows it.
		this.file.readInt();
		return this.file.readUnsignedShort();
	}

	private SortedSet readFeatureIndices(long scriptListOffset, String scriptTag,
			String languageTag)
			throws IOException {
		SortedSet featureIndices = new TreeSet();
		byte[] tagBytes = new byte[4];
		this.file.seek(scriptListOffset);
		// Every script record is visited, and features from all of them are merged.
		int scriptCount = this.file.readUnsignedShort();
		for (int j = 0; j < scriptCount; j++) {
			this.file.readFully(tagBytes);
			bytesToTag(tagBytes);
			int scriptOffset = this.file.readUnsignedShort();
			// A TreeSet collapses language systems that share an offset, so each one is read once.
			Set langSysOffsets = new TreeSet();
			long position = this.file.getFilePointer();
			// Offsets in a Script table are relative to that table, which is why langSys positions
			// below add both scriptOffset and langSys.
			this.file.seek(scriptListOffset + scriptOffset);
			int defaultLangSys;
			if ((defaultLangSys = this.file.readUnsignedShort()) != 0) {
				langSysOffsets.add(Integer.valueOf(defaultLangSys));
			}
			int langSysCount = this.file.readUnsignedShort();
			for (int n = 0; n < langSysCount; n++) {
				this.file.readFully(tagBytes);
				bytesToTag(tagBytes);
				int langSysOffset;
				if ((langSysOffset = this.file.readUnsignedShort()) != 0) {
					langSysOffsets.add(Integer.valueOf(langSysOffset));
				}
			}
			Iterator iterator = langSysOffsets.iterator();
			while (iterator.hasNext()) {
				int langSys = (Integer) iterator.next();
				this.file.seek(scriptListOffset + scriptOffset + langSys);
				// This skips lookupOrder. The next short is the required feature index, and it is
				// added together with the listed feature indices.
				this.file.readUnsignedShort();
				featureIndices.add(
						Integer.valueOf(this.file.readUnsignedShort()));
				int featureCount = this.file.readUnsignedShort();
				for (int k = 0; k < featureCount; k++) {
					featureIndices.add(
							Integer.valueOf(this.file.readUnsignedShort()));
				}
			}
			// Restoring the position lets the loop continue with the next 6-byte script record.
			this.file.seek(position);
		}
		return featureIndices;
	}

	private SortedSet filterLookups(long featureListOffset,
			SortedSet featureIndices,
			String featureTag)
			throws IOException {
		SortedSet lookupIndices = new TreeSet();
		byte[] tagBytes = new byte[4];
		this.file.seek(featureListOffset);
		int featureCount = this.file.readUnsignedShort();
		for (int j = 0; j < featureCount; j++) {
			this.file.readFully(tagBytes);
			String tag = bytesToTag(tagBytes);
			int featureOffset = this.file.readUnsignedShort();
			// Passing null for featureIndices or featureTag disables that filter. A feature counts
			// only if its list index was collected and its tag matches.
			if (((featureIndices == null) || (featureIndices.contains(
					Integer.valueOf(j)))) &&
					((featureTag == null) || (tag.equals(featureTag)))) {
				long position = this.file.getFilePointer();
				this.file.seek(featureListOffset + featureOffset);
				// This skips the featureParams offset so the next read is the lookup count.
				this.file.readUnsignedShort();
				int lookupCount = this.file.readUnsignedShort();
				for (int n = 0; n < lookupCount; n++) {
					lookupIndices.add(
							Integer.valueOf(this.file.readUnsignedShort()));
				}
				this.file.seek(position);
			}
		}
		return lookupIndices;
	}

	private SortedSet collectSubtableOffsets(long lookupListOffset,
			SortedSet lookupIndices,
			int lookupType)
			throws IOException {
		SortedSet subtableOffsets = new TreeSet();
		this.file.seek(lookupListOffset);
		int lookupCount = this.file.readUnsignedShort();
		for (int j = 0; j < lookupCount; j++) {
			int lookupOffset = this.file.readUnsignedShort();
			// A null set selects every lookup. Otherwise only the lookups whose list index is in
			// the set are examined.
			if ((lookupIndices == null) || (lookupIndices.contains(
					Integer.valueOf(j)))) {
				long position = this.file.getFilePointer();
				this.file.seek(lookupListOffset + lookupOffset);
				int type = this.file.readUnsignedShort();
				this.file.readUnsignedShort();
				int subtableCount = this.file.readUnsignedShort();
				// only single substitution lookups are collected
				if (type == 1) {
					for (int n = 0; n < subtableCount; n++) {
						// Subtable offsets are stored as absolute file positions: lookup list
						// start plus lookup offset plus subtable offset. Sorting them in a set
						// also removes duplicates shared by several lookups.
						subtableOffsets.add(Long.valueOf(
								lookupListOffset + lookupOffset + this.file.readUnsignedShort()));
					}
					this.file.readUnsignedShort();
				}
				this.file.seek(position);
			}
		}
		return subtableOffsets;
	}

	private List readCoverage(long coverageOffset)
			throws IOException {
		ArrayList glyphs = new ArrayList();
		this.file.seek(coverageOffset);
		// Only coverage formats 1 and 2 are read. Any other format yields an empty list.
		switch (this.file.readUnsignedShort()) {
			case 1:
				// In format 1, list position equals coverage index.
				int glyphCount = this.file.readUnsignedShort();
				for (int k = 0; k < glyphCount; k++) {
					glyphs.add(
							Integer.valueOf(this.file.readUnsignedShort()));
				}
				break;
			case 2:
				int rangeCount = this.file.readUnsignedShort();
				for (int k = 0; k < rangeCount; k++) {
					int start = this.file.readUnsignedShort();
					int end = this.file.readUnsignedShort();
					int startIndex = this.file.readUnsignedShort();
					// glyphs.set needs the list to reach the last index this range fills. For
					// example, start 10, end 12, startIndex 5 fills slots 5 to 7 with glyphs 10 to
					// 12, so at least 8 slots are needed. Slots no range fills stay null.
					LineBreakUtils.padWithNull(glyphs, startIndex + (end - start) + 1);
					for (int glyph = start; glyph <= end; glyph++) {
						glyphs.set(startIndex + (glyph - start), Integer.valueOf(glyph));
					}
				}
		}
		return glyphs;
	}

	public Map getVerticalSubstitutions() throws IOException {
		HashMap substitutions = new HashMap();
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("GSUB")) == null) {
			// Without a GSUB table, or without any reachable features, the result is an empty map,
			// never null.
			return substitutions;
		}
		this.file.seek(entry.offset);
		// This skips the 4-byte GSUB version. The three offsets that follow are relative to the
		// table start, which is why entry.offset is added to each of them.
		this.file.readInt();
		int scriptListOffset = this.file.readUnsignedShort();
		int featureListOffset = this.file.readUnsignedShort();
		int lookupListOffset = this.file.readUnsignedShort();
		SortedSet featureIndices;
		if ((featureIndices = readFeatureIndices(entry.offset + scriptListOffset, null,
				null)).isEmpty()) {
			return substitutions;
		}
		SortedSet lookupIndices = filterLookups(entry.offset + featureListOffset,
				featureIndices, "vert");
		SortedSet subtableOffsets = collectSubtableOffsets(entry.offset + lookupListOffset,
				lookupIndices, 1);
		Iterator iterator = subtableOffsets.iterator();
		while (iterator.hasNext()) {
			long subtableOffset = ((Long) iterator.next()).longValue();
			this.file.seek(subtableOffset);
			int format = this.file.readUnsignedShort();
			int coverageOffset = this.file.readUnsignedShort();
			// readCoverage moves the file pointer, so the position after the coverage offset is
			// saved and restored before the format-specific fields are read.
			long position = this.file.getFilePointer();
			List coverage = readCoverage(subtableOffset + coverageOffset);
			this.file.seek(position);
			switch (format) {
				case 1:
					// Format 1 applies a single signed delta to every covered glyph. For example,
					// glyph 100 with delta 5 maps to 105.
					short delta = this.file.readShort();
					Iterator glyphIterator = coverage.iterator();
					while (glyphIterator.hasNext()) {
						Integer glyph;
						// Null entries are gaps left by format 2 coverage ranges, so they are
						// skipped.
						if ((glyph = (Integer) glyphIterator.next()) != null) {
							substitutions.put(glyph,
									Integer.valueOf(
											glyph.intValue() + delta));
						}
					}
					break;
				case 2:
					// Substitutes line up with coverage indices. Stopping at the shorter of the
					// two counts keeps coverage.get in range. A glyph covered by several subtables
					// keeps the substitute from the subtable with the highest file offset.
					int glyphCount = this.file.readUnsignedShort();
					for (int k = 0; (k < glyphCount) && (k < coverage.size()); k++) {
						int substitute = this.file.readUnsignedShort();
						Integer glyph;
						if ((glyph = (Integer) coverage.get(k)) != null) {
							substitutions.put(glyph, Integer.valueOf(substitute));
						}
					}
			}
		}
		return substitutions;
	}

	public GlyphPairMap[] getKerningTables() throws IOException {
		// Slot 0 holds horizontal kerning and slot 1 holds vertical kerning. A slot stays null
		// when no usable subtable covers that direction, and both stay null without a kern table.
		GlyphPairMap[] kerningTables = new GlyphPairMap[2];
		TableEntry entry;
		if ((entry = (TableEntry) this.tables.get("kern")) == null) {
			return kerningTables;
		}
		this.file.seek(entry.offset);
		// This skips the 16-bit kern version; the next short is the subtable count.
		this.file.readUnsignedShort();
		int subtableCount = this.file.readUnsignedShort();
		for (int j = 0; j < subtableCount; j++) {
			long subtableStart = this.file.getFilePointer();
			this.file.readUnsignedShort();
			int subtableLength = this.file.readUnsignedShort();
			int coverage = this.file.readUnsignedShort();
			long subtableEnd = subtableStart + subtableLength;
			// Coverage bit 0 means horizontal, bit 1 means minimum values, bit 2 means
			// cross-stream, and the high byte is the format. For example, coverage 0x0001 is a
			// format 0 horizontal, non-minimum, non-cross-stream subtable stored with setFirst.
			boolean horizontal = (coverage & 0x1) != 0;
			boolean notMinimum = (coverage & 0x2) == 0;
			boolean crossStream = (coverage & 0x4) != 0;
			int format = coverage >> 8 & 0xFF;
			if (notMinimum) {
				if ((format == 0) || (format == 2)) {
					int index = horizontal ? 0 : 1;
					if (kerningTables[index] == null) {
						kerningTables[index] = new GlyphPairMap();
					}
					if (format == 0) {
						// In format 0 the pair count is followed by three binary-search fields,
						// which are skipped. Each pair then takes 6 bytes: left glyph, right glyph
						// and a signed value.
						int pairCount = this.file.readUnsignedShort();
						this.file.readUnsignedShort();
						this.file.readUnsignedShort();
						this.file.readUnsignedShort();
						for (int n = 0; n < pairCount; n++) {
							int left = this.file.readUnsignedShort();
							int right = this.file.readUnsignedShort();
							short value = this.file.readShort();
							if (crossStream) {
								kerningTables[index].setSecond(left, right, value);
							} else {
								kerningTables[index].setFirst(left, right, value);
							}
						}
					} else {
						// This skips rowWidth. Row and column positions come straight from the
						// class values.
						this.file.readUnsignedShort();
						int leftClassOffset = this.file.readUnsignedShort();
						int rightClassOffset = this.file.readUnsignedShort();
						// the left class values already include the array offset
						this.file.readUnsignedShort();
						int[] leftClasses = readClassTable(subtableStart + leftClassOffset);
						int[] rightClasses = readClassTable(subtableStart + rightClassOffset);
						// Index 0 of each class array holds the first glyph, so n and m start at
						// 1. Glyph firstGlyph + n - 1 corresponds to class value n.
						for (int n = 1; n < leftClasses.length; n++) {
							for (int m = 1; m < rightClasses.length; m++) {
								int left = leftClasses[0] + n - 1;
								int right = rightClasses[0] + m - 1;
								// The kerning value sits at subtable start plus the left class
								// value plus the right class value. Zero entries are skipped so
								// they never become stored pairs.
								this.file.seek(subtableStart + leftClasses[n] + rightClasses[m]);
								short value = this.file.readShort();
								if (value == 0) {
									continue;
								}
								if (crossStream) {
									kerningTables[index].setSecond(left, right, value);
								} else {
									kerningTables[index].setFirst(left, right, value);
								}
							}
						}
					}
				}
			}
			// Seeking to the declared end of the subtable steps past any format left unread, such
			// as minimum-value subtables or formats other than 0 and 2.
			this.file.seek(subtableEnd);
		}
		return kerningTables;
	}

	/** Reads a kern class table as { firstGlyph, class values... }. */
	private int[] readClassTable(long offset) throws IOException {
		// For example, a first glyph of 30 with 3 values fills slots 1 to 3 for glyphs 30 to 32.
		this.file.seek(offset);
		int firstGlyph = this.file.readUnsignedShort();
		int[] classes = new int[this.file.readUnsignedShort() + 1];
		classes[0] = firstGlyph;
		for (int n = 1; n < classes.length; n++) {
			classes[n] = this.file.readUnsignedShort();
		}
		return classes;
	}

	public void validateFont(boolean vertical)
			throws FontFormatException {
		// The same table check the constructors run is repeated here, so it also catches a
		// subclass instance built without those tables.
		if (!hasRequiredTables()) {
			throw new FontFormatException("不適切なフォントファイルです。");
		}
		if ((vertical) && (!supportsVertical())) {
			throw new FontFormatException("縦組対応のフォントではありません。");
		}
	}

	/**
	 * This is null after close(), and it is never set by the protected constructor.
	 */
	private RandomAccessFile file;
	/**
	 * True when this object does not own the file, so close() must leave it open.
	 */
	private final boolean external;
	private int version;
	/**
	 * Maps each tag string to its TableEntry. readTableDirectory fills it and close() empties it.
	 */
	private Map tables = new HashMap();
	protected HeadTable headTable = null;

	/** A table directory entry. */
	private static final class TableEntry {
		String tag;
		/**
		 * This value is the absolute seek position of the table. It is read as a signed int, which
		 * is why checkTableBounds rejects negative values.
		 */
		int offset;
		int length;
	}

	/** A cmap format 4 segment. */
	private static final class CmapSegment {
		int endCode;
		int startCode;
		/**
		 * This is read as a signed short and added modulo 65536 when glyph IDs are computed.
		 */
		int idDelta;
		/**
		 * This is the byte offset from this segment's own idRangeOffset slot. Zero means the
		 * mapping uses idDelta alone.
		 */
		int idRangeOffset;
	}
}
