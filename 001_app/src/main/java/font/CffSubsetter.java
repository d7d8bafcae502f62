/*
 * Builds a smaller CFF font from a source font, keeping only the charstrings and subroutines that
 * the chosen glyphs reach. The constructor walks the header and the chain of indexes after it,
 * recording absolute offsets. subset then parses the first top dict and writes the output through
 * a ChunkedWriter, reserving operand slots (tracked in PatchSlots) that are filled once their
 * targets are placed. Unused glyphs and subroutines keep their index slots but shrink to one byte,
 * so their numbers do not change. All reads share one reader, so each method seeks before reading
 * and leaves the position moved.
 */
package font;

import io.RandomAccessSource;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CffSubsetter {
    private int[] nameOffsets;
    private int[] topDictOffsets;
    private int[] stringOffsets;
    /**
     * Shared by every glyph: both the top dict path and the font dict path mark entries in its
     * used table. It is turned into bytes only near the end of subset.
     */
    private CffIndex globalSubrsIndex = new CffIndex();
    private int headerSize;
    private RandomAccessSource reader;

    /**
     * The order of reads is required, because each index begins where the previous one ends. The
     * last absolute offset of one index is the start of the next.
     */
    public CffSubsetter(RandomAccessSource reader) throws EOFException {
        this.reader = reader;
        this.reader.readUnsignedByte();// version major
        this.reader.readUnsignedByte();// version minor
        this.headerSize = this.reader.readUnsignedByte();// read header size
        this.nameOffsets = this.readIndex(this.headerSize);// read (single) name offset from index
        this.topDictOffsets = this.readIndex(this.nameOffsets[this.nameOffsets.length - 1]);// read top dict offsets from index
        this.stringOffsets = this.readIndex(this.topDictOffsets[this.topDictOffsets.length - 1]);// read string offsets from index
        this.globalSubrsIndex.setOffsets(this.readIndex(this.stringOffsets[this.stringOffsets.length - 1]));// read the index that follows the string index
    }
    /**
     * Returns count + 1 absolute positions: entry i spans offsets[i] to offsets[i + 1], and the
     * last value is the first byte after the index.
     */
    private int[] readIndex(final int position) throws EOFException {
        // read index at position and return its offsets as absolute positions,
        // the last entry marks the end of the data

       this.reader.seek(position);

        final int count;
        final int[] indexOffsets = new int[(count = this.reader.readUnsignedShort()) + 1];
        if (count == 0) {
            // an empty index is the count alone
            indexOffsets[0] = position + 2;
            return indexOffsets;
        }
        final int offSize = this.reader.readUnsignedByte();// read offset size
        for (int i = 0; i < count + 1; i++){
            int offset = 0;
            for (int j = 0; j < offSize; j++) {
                offset = (offset << 8) + this.reader.readUnsignedByte();
            }
            // Stored offsets are 1-based, counted from the byte before the data. Example: an index
            // at 4 with count 1, offSize 1 and offsets 1 and 6 has its data at 4 + 2 + 1 + 2 = 9,
            // so the entry spans 9 to 14.
            final long absolute = (long) position + 2 + 1 + (long) (count + 1) * offSize + ((long) offset - 1);
            // Rejects an offset below 1, a position beyond the int range, and offsets that go
            // backwards, so callers can subtract neighbours safely.
            if (offset < 1 || absolute > Integer.MAX_VALUE || (i > 0 && absolute < indexOffsets[i - 1])) {
                throw new RuntimeException();
            }
            indexOffsets[i] = (int) absolute;
        }
        return indexOffsets;
    }
    /**
     * Operands accumulate until a byte of 21 or below ends the command, and that byte becomes the
     * operator. Top, font and private dict data are all read through here.
     */
    private CharStringCommand readCommand() throws EOFException {
        // read the next command from the charstring data.
        final CharStringCommand command = new CharStringCommand();

        int b0;
        while (true) {

            // A single byte encodes -107 to 107. For example, 139 gives 0.
            if ((b0 = this.reader.readUnsignedByte()) >= 32 && b0 <= 246) {
                command.addInt(b0 - 139);
            } else {
                if (b0 >= 247 && b0 <= 250) {
                    // Two bytes encode 108 to 1131. For example, 247 0 gives 108, and 250 255
                    // gives 3 * 256 + 255 + 108 = 1131.
                    b0 = (b0 - 247 << 8) + this.reader.readUnsignedByte() + 108;
                    command.addInt(b0);
                } else {
                    if (b0 >= 251 && b0 <= 254) {
                        // The negative mirror: 251 0 gives -108, and 254 255 gives -768 - 255 -
                        // 108 = -1131.
                        b0 = (-(b0 - 251) << 8) - this.reader.readUnsignedByte() - 108;
                        command.addInt(b0);
                    } else {
                        if (b0 == 28) {
                            command.addInt(this.reader.readShort());
                        } else {
                            if (b0 == 29) {
                                command.addInt(this.reader.readInt());
                            } else {
                                if (b0 == 30) {
                                    // real number, packed as nibbles
                                    final StringBuilder builder = new StringBuilder();
                                    byte readByte = 0;
                                    boolean highNibble = true;
                                    boolean readingReal = true;
                                    // Each byte holds two nibbles, high first. For example, bytes
                                    // 0x2A 0x5F read as 2, '.', 5 and then the end mark, giving
                                    // 2.5.
                                    while (readingReal) {
                                        int value;
                                        if (highNibble) {
                                            readByte = this.reader.readByte();
                                            value = (readByte >> 4 & 0xF);
                                        } else {
                                            value = (readByte & 0xF);
                                        }
                                        highNibble = !highNibble;
                                        switch (value) {
                                            case 10: {
                                                builder.append('.');
                                                continue;
                                            }
                                            case 11: {
                                                builder.append('E');
                                                continue;
                                            }
                                            case 12: {
                                                builder.append("E-");
                                                continue;
                                            }
                                            case 13: {
                                                // Nibble 13 adds nothing to the text.
                                                continue;
                                            }
                                            case 14: {
                                                builder.append('-');
                                                continue;
                                            }
                                            case 15: {
                                                readingReal = false;
                                                // The end nibble finishes the number and the loop.
                                                // If it is a high nibble, the low half of that byte
                                                // is never read.
                                                command.addReal(Double.parseDouble(builder.toString()));
                                                continue;
                                            }
                                            default: {
                                                builder.append(Integer.toString(value));
                                            }
                                        }
                                    }
                                } else {
                                    if (b0 <= 21) {
                                        // The break keeps b0, which becomes the operator below.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        int operator = b0;
        // A 12 escape maps to 22 plus the next byte. So 12 6 becomes 28, 12 36 becomes 58 and 12
        // 37 becomes 59, which are the values subset switches on.
        if (b0 == 12) {
            operator = 12 + 10 + this.reader.readUnsignedByte();
        }
        command.setOperator(operator);
        return command;
    }
    /**
     * Returns null when the top dict has no font dict array. Otherwise it also records the number
     * of font dicts in the top dict.
     */
    private int[] readFontDictIndex(final TopDict topDict) throws EOFException {
        // read the font dict index
        if (topDict.fdArrayOffset < 0) {
            return null;
        }
        final int[] index;
        topDict.fontDictCount = (index = this.readIndex(topDict.fdArrayOffset)).length - 1;
        return index;
    }
    /**
     * Scans a private dict for operator 19 and returns that subroutine index, or null when the
     * dict has none.
     */
    private int[] readPrivateSubrs(final Range range) throws EOFException {
        // read the local subroutine index.
        if (range == null) {
            throw new RuntimeException();
        }
        this.reader.seek(range.start);
        for (int end = range.start + range.length; this.reader.position() < end;) {
            final CharStringCommand command;
            if ((command = this.readCommand()).getOperator() == 19) {
                // The operand counts from the start of the private dict, not from the start of the
                // file.
                return this.readIndex(command.getOperand(0) + range.start);
            }
        }
        return null;
    }
    /**
     * usedGlyphs is indexed by glyph id, and a nonzero byte keeps that glyph. Ids past the end of
     * the array count as unused. Only the first font in the top dict index is subset.
     */
    public final void subset(final byte[] usedGlyphs, final OutputStream outputStream) throws IOException {
        final TopDict topDict = new TopDict();
        this.reader.seek(this.topDictOffsets[0]);
        while (this.reader.position() < this.topDictOffsets[1]) {
            final CharStringCommand command;
            switch ((command = this.readCommand()).getOperator()) {
                case 28: {
                    topDict.charStringType = command.getOperand(0);
                    break;
                }
                case 17: {
                    topDict.charStringsOffset = command.getOperand(0);
                    break;
                }
                case 15: {
                    topDict.charsetOffset = command.getOperand(0);
                    break;
                }
                case 59: {
                    topDict.fdSelectRange = new Range();
                    topDict.fdSelectRange.start = command.getOperand(0);
                    break;
                }
                // The Private operator carries its size first and its offset second.
                case 18: {
                    topDict.privateDict = new Range();
                    topDict.privateDict.start = command.getOperand(1);
                    topDict.privateDict.length = command.getOperand(0);
                    break;
                }
                case 58: {
                    topDict.fdArrayOffset = command.getOperand(0);
                    break;
                }
                default: {}
            }
        }
        // The bias is set before any charstring is scanned, so subroutine numbers can be resolved
        // while marking.
        this.globalSubrsIndex.setBias(topDict.charStringType);
        if (topDict.charStringsOffset < 0) {
            throw new RuntimeException();
        }
        final int[] charStringOffsets;
        // The glyph count comes from the charstrings index, and the charset and FDSelect reads
        // below rely on it.
        topDict.glyphCount = (charStringOffsets = this.readIndex(topDict.charStringsOffset)).length - 1;
        final int[] fontDictOffsets = this.readFontDictIndex(topDict);
        final ChunkedWriter chunkedWriter = new ChunkedWriter();
        final PatchSlots patchSlots = new PatchSlots();
        // copy header from source
        chunkedWriter.addCopy(this.reader, 0, this.headerSize);
        // add a single name index entry
        final int nameLength = this.nameOffsets[1] - this.nameOffsets[0];
        final int offSize = offSize(nameLength + 1);
        chunkedWriter.addInt(1, 2);
        chunkedWriter.addInt(offSize, 1);
        chunkedWriter.addInt(1, offSize);
        chunkedWriter.addInt(nameLength + 1, offSize);
        chunkedWriter.addCopy(this.reader, this.nameOffsets[0], nameLength);
        this.copyTopDict(chunkedWriter, patchSlots, 0);
        // copy the string index
        final int stringIndexStart = this.topDictOffsets[this.topDictOffsets.length - 1];
        final int stringIndexLength = this.stringOffsets[this.stringOffsets.length - 1] - this.topDictOffsets[this.topDictOffsets.length - 1];
        // The string index is copied unchanged, so string ids in the copied dicts still refer to
        // the same strings.
        chunkedWriter.addCopy(this.reader, stringIndexStart, stringIndexLength);
        // add a global subroutine index placeholder
        final int globalSubrsChunk = chunkedWriter.addEmptyChunk();
        // copy the charset data
        if (patchSlots.charsetPatch != -1) {
            chunkedWriter.addLabel(patchSlots.charsetPatch);
            final int charsetOffset = topDict.charsetOffset;
            final int glyphCount = topDict.glyphCount;

            this.reader.seek(charsetOffset);
            final int format;
            int charsetLength = 0;
            switch (format = this.reader.readUnsignedByte()) {
                case 0: {
                    // Format 0 is one format byte plus two bytes per glyph except glyph 0. For
                    // example, 5 glyphs give 1 + 4 * 2 = 9 bytes.
                    charsetLength = 1 + (glyphCount - 1 << 1);
                    break;
                }
                case 1:
                case 2: {
                    // Formats 1 and 2 are variable length, so the ranges are walked and the
                    // distance the reader moved is taken as the length.
                    this.skipEntries(glyphCount, format);
                    charsetLength = this.reader.position() - charsetOffset;
                    break;
                }
                default: {
                    throw new RuntimeException();
                }
            }
            chunkedWriter.addCopy(this.reader, charsetOffset, charsetLength);
        }
        // add a placeholder for the data at fdSelectRange, filled in at the end
        int fdSelectChunk = -1;
        if (patchSlots.fdSelectPatch != -1) {
            chunkedWriter.addLabel(patchSlots.fdSelectPatch);
            fdSelectChunk = chunkedWriter.addEmptyChunk();
        }
        // write the subsetted charstrings index
        if (patchSlots.charStringsPatch != -1) {
            chunkedWriter.addLabel(patchSlots.charStringsPatch);
            // Each unused glyph becomes a single byte 14 (endchar), which keeps glyph ids stable.
            chunkedWriter.addBytes(this.buildIndex(charStringOffsets, usedGlyphs, (byte) 14));
        }
        // write the font dicts and their private dicts
        if (patchSlots.fdArrayPatch != -1) {
            chunkedWriter.addLabel(patchSlots.fdArrayPatch);
            this.writeFontDicts(chunkedWriter, topDict, fontDictOffsets, usedGlyphs, charStringOffsets);
        }
        // copy the private dict
        if (patchSlots.privateDictPatch != null) {
            final int size = chunkedWriter.getSize();
            final int subrsPatch;
            if ((subrsPatch = this.copyPrivateDict(chunkedWriter, topDict.privateDict, patchSlots.privateDictPatch)) != -1) {
                // The local subroutines are written straight after the private dict, so the Subrs
                // operand is the size of what was just written. If the private dict took 40 bytes,
                // the operand is 40.
                chunkedWriter.patchValue(subrsPatch, chunkedWriter.getSize() - size);
                chunkedWriter.addBytes(this.buildTopDictSubrs(topDict, usedGlyphs, charStringOffsets));
            } else {
                // Global subroutines still need marking even when no local index exists.
                this.markGlobalSubrs(usedGlyphs, charStringOffsets);
            }
        }
        // Written last, once every path has finished marking the global used table. Unused entries
        // become byte 11 (return).
        chunkedWriter.setBytes(globalSubrsChunk, this.buildIndex(this.globalSubrsIndex.offsets, this.globalSubrsIndex.used, (byte) 11));
        // fill the placeholder added for fdSelectRange
        if (fdSelectChunk != -1) {
            chunkedWriter.setCopy(fdSelectChunk, this.reader, topDict.fdSelectRange.start, topDict.fdSelectRange.length);
        }
        chunkedWriter.writeTo(outputStream);
    }

    /**
     * The second index offset, the data length plus 1, is reserved before copying and patched
     * afterwards, because patched operands change the length.
     */
    private void copyTopDict(final ChunkedWriter chunkedWriter, final PatchSlots patchSlots, final int n) throws EOFException {
        // add top dict index with a single entry, pointing to the copied top dict code
        // patched operands take 5 bytes, so up to 6 of them may grow by 4 bytes each
        final int offSize = offSize(this.topDictOffsets[1] - this.topDictOffsets[0] + 1 + 24);
        chunkedWriter.addInt(1, 2);
        chunkedWriter.addInt(offSize, 1);
        chunkedWriter.addInt(1, offSize);
        // size marks where the dict data starts, so the patch below measures only the dict bytes.
        final int lengthPatch = chunkedWriter.addPatchableInt(offSize);
        final int size = chunkedWriter.getSize();
        int position = this.topDictOffsets[0];
        this.reader.seek(position);
        int next;
        for (; position < this.topDictOffsets[1]; position = next) {
            final CharStringCommand command = this.readCommand();
            next = reader.position();
            switch (command.getOperator()) {
                // copy verbatim by default
                default: {
                    chunkedWriter.addCopy(this.reader, position, next - position);
                    break;
                }
                // dropped
                case 16: {
                    break;
                }
                // private dict gets patched
                case 18: {
                    patchSlots.privateDictPatch = new Range();
                    // Slots are reserved in operand order, size then offset, to match the source
                    // encoding.
                    patchSlots.privateDictPatch.length = chunkedWriter.addPatchableOffset();
                    patchSlots.privateDictPatch.start = chunkedWriter.addPatchableOffset();
                    chunkedWriter.addOperator(command.getOperator());
                    break;
                }
                // char strings get subsetted
                case 17: {
                    patchSlots.charStringsPatch = chunkedWriter.addPatchableOffset();
                    chunkedWriter.addOperator(command.getOperator());
                    break;
                }
                // copied later
                case 59: {
                    patchSlots.fdSelectPatch = chunkedWriter.addPatchableOffset();
                    chunkedWriter.addOperator(command.getOperator());
                    break;
                }
                // font dicts get subsetted
                case 58: {
                    patchSlots.fdArrayPatch = chunkedWriter.addPatchableOffset();
                    chunkedWriter.addOperator(command.getOperator());
                    break;
                }
                // charset is patched
                case 15: {
                    patchSlots.charsetPatch = chunkedWriter.addPatchableOffset();
                    chunkedWriter.addOperator(command.getOperator());
                    break;
                }
            }
        }
        // Adding 1 makes this the 1-based offset of the end of the single entry.
        chunkedWriter.patchValue(lengthPatch, chunkedWriter.getSize() - size + 1);
    }

    /**
     * The font-dict path: it groups the kept glyphs by their font dict, writes the font dicts, and
     * then writes each private dict with its own reduced local subroutines.
     */
    private void writeFontDicts(final ChunkedWriter chunkedWriter, final TopDict topDict, final int[] fontDictOffsets, final byte[] usedGlyphs, final int[] charStringOffsets) throws IOException {

        // find the private dict range of each font dict
        Range[] privateRanges = new Range[fontDictOffsets.length - 1];
        // An entry stays null when a font dict has no operator 18.
        for (int i = 0; i < fontDictOffsets.length - 1; ++i) {
            this.reader.seek(fontDictOffsets[i]);
            while (this.reader.position() < fontDictOffsets[i + 1]) {
                final CharStringCommand command;
                if ((command = this.readCommand()).getOperator() == 18) {
                    final Range range = new Range();
                    range.start = command.getOperand(1);
                    range.length = command.getOperand(0);
                    privateRanges[i] = range;
                    break;
                }
            }
        }

        // group the used glyphs by font dict
        if (topDict.fontDictCount < 0) {
            throw new RuntimeException();
        }
        List[] glyphLists = new List[topDict.fontDictCount];
        for (int i = 0; i < glyphLists.length; ++i) {
            glyphLists[i] = new ArrayList();
        }

        if (topDict.fdSelectRange == null) {
            throw new RuntimeException();
        }

        this.reader.seek(topDict.fdSelectRange.start);
        switch (this.reader.readUnsignedByte()) {
            case 0: {
                if (topDict.glyphCount < 0) {
                    throw new RuntimeException();
                }
                for (int j = 0; j < topDict.glyphCount; ++j) {
                    // Format 0 has one font dict byte per glyph, in glyph order.
                    final int fontDict = this.reader.readUnsignedByte();
                    if (j < usedGlyphs.length && usedGlyphs[j] != 0) {
                        if (fontDict < topDict.fontDictCount) {
                            glyphLists[fontDict].add(j);
                        } else {
                            throw new RuntimeException();
                        }
                    }
                }
                break;
            }
            case 3: {
                // Format 3 holds a range count and a first glyph, then a font dict byte and a
                // 2-byte glyph id per range. That id is the first glyph of the next range, and for
                // the last range it is the end marker. Example: first 0, then (fd 1, 10) and (fd
                // 0, 25) put glyphs 0 to 9 in dict 1 and 10 to 24 in dict 0.
                int rangeCount = this.reader.readUnsignedShort();
                int first = this.reader.readUnsignedShort();
                for (int k = 0; k < rangeCount; ++k) {

                    int glyphIndex = first;
                    final int fontDict = this.reader.readUnsignedByte();
                    final int next = this.reader.readUnsignedShort();

                    while (glyphIndex < next) {
                        if (glyphIndex < usedGlyphs.length && usedGlyphs[glyphIndex] != 0) {
                            if (fontDict < topDict.fontDictCount) {

                                if (glyphLists[fontDict] == null) {
                                    glyphLists[fontDict] = new ArrayList();
                                }
                                glyphLists[fontDict].add(glyphIndex);
                            } else {
                                throw new RuntimeException();
                            }
                        }
                        ++glyphIndex;
                    }
                    first = next;

                }
                break;
            }
            default: {
                throw new RuntimeException();
            }
        }
        // The measured length tells subset how many FDSelect bytes to copy into its placeholder.
        topDict.fdSelectRange.length = this.reader.position() - topDict.fdSelectRange.start;

        // write the font dict index
        final Range[] patches = this.writeFontDictIndex(chunkedWriter, topDict, fontDictOffsets, glyphLists);
        final int[] starts = new int[topDict.fontDictCount];
        final int[] subrsPatches = new int[topDict.fontDictCount];
        Arrays.fill(subrsPatches, -1);
        // All private dicts are written first and their subroutine indexes after them, so
        // starts[i] records where each dict began.
        for (int l = 0; l < topDict.fontDictCount; ++l) {
            if (patches[l] != null) {
                starts[l] = chunkedWriter.getSize();
                subrsPatches[l] = this.copyPrivateDict(chunkedWriter, privateRanges[l], patches[l]);
            }
        }
        for (int i = 0; i < topDict.fontDictCount; ++i) {
            if (subrsPatches[i] != -1) {
                // The offset counts from that dict's own start. If dict i began at 1000 and its
                // subroutines begin at 1500, the operand is 500.
                chunkedWriter.patchValue(subrsPatches[i], chunkedWriter.getSize() - starts[i]);
                chunkedWriter.addBytes(this.buildSubrs(privateRanges[i], topDict, glyphLists[i], charStringOffsets));
            } else {
                // Without a local index, the glyphs in this dict only mark global subroutines.
                for (final Object glyph : glyphLists[i]) {
                    this.markUsedSubrs(charStringOffsets[(Integer) glyph], charStringOffsets[(Integer) glyph + 1], this.globalSubrsIndex, null);
                }
            }
        }
    }

    /**
     * Writes the font dict index with one offset slot per dict. Each dict is copied with its
     * Private operands turned into patchable slots, and the returned ranges hold those slots for
     * each dict.
     */
    private Range[] writeFontDictIndex(final ChunkedWriter chunkedWriter, final TopDict topDict, final int[] fontDictOffsets, final List[] glyphLists) throws EOFException {
        final Range[] patches = new Range[topDict.fontDictCount];
        chunkedWriter.addInt(topDict.fontDictCount, 2);
        final int dataLength;
        // the two Private operands of each font dict take 5 bytes each once patched
        final int offSize = offSize((dataLength = fontDictOffsets[fontDictOffsets.length - 1] - fontDictOffsets[0]) + 1 + 8 * topDict.fontDictCount);
        chunkedWriter.addInt(offSize, 1);
        chunkedWriter.addInt(1, offSize);
        final int[] offsetPatches = new int[topDict.fontDictCount];
        for (int i = 0; i < offsetPatches.length; ++i) {
            offsetPatches[i] = chunkedWriter.addPatchableInt(offSize);
        }
        final int size = chunkedWriter.getSize();
        for (int j = 0; j < topDict.fontDictCount; ++j) {
            if (glyphLists[j] != null) {
                int position = fontDictOffsets[j];
                this.reader.seek(position);
                int next;
                for (; position < fontDictOffsets[j + 1]; position = next) {
                    final CharStringCommand command = this.readCommand();
                    next = this.reader.position();
                    switch (command.getOperator()) {
                        case 18: {
                            patches[j] = new Range();
                            patches[j].length = chunkedWriter.addPatchableOffset();
                            patches[j].start = chunkedWriter.addPatchableOffset();
                            chunkedWriter.addOperator(command.getOperator());
                            break;
                        }
                        default: {
                            chunkedWriter.addCopy(this.reader, position, next - position);
                            break;
                        }
                    }
                }
            }
            // Patched after dict j is written, as the 1-based end offset of entry j.
            chunkedWriter.patchValue(offsetPatches[j], chunkedWriter.getSize() - size + 1);
        }
        return patches;
    }

    /**
     * Copies a private dict, replacing the Subrs operand with a patchable slot. It returns that
     * slot, or -1 when the dict has no Subrs.
     */
    private int copyPrivateDict(final ChunkedWriter chunkedWriter, final Range range, final Range patch) throws EOFException {
        int subrsPatch = -1;
        final int size = chunkedWriter.getSize();
        // The offset slot from the referring dict resolves to this point, the first byte of the
        // copied dict.
        chunkedWriter.addLabel(patch.start);
        int i = range.start;
        this.reader.seek(i);
        int next;
        for (; i < range.start + range.length; i = next) {
            final CharStringCommand command = this.readCommand();
            next = this.reader.position();
            switch (command.getOperator()) {
                // copy verbatim by default
                default: {
                    chunkedWriter.addCopy(this.reader, i, next - i);
                    break;
                }
                case 19: {
                    subrsPatch = chunkedWriter.addPatchableOffset();
                    chunkedWriter.addOperator(command.getOperator());
                    break;
                }
            }
        }
        // The length counts the output bytes, so growth from the 5-byte slot is included.
        chunkedWriter.patchValue(patch.length, chunkedWriter.getSize() - size);
        return subrsPatch;
    }
    /**
     * The fewest bytes that can hold n. For example, 255 needs 1 and 300 needs 2.
     */
    private static int offSize(final int n) {
        if (n <= 255) {
            return 1;
        }
        if (n <= 65535) {
            return 2;
        }
        if (n <= 16777215) {
            return 3;
        }
        return 4;
    }

    /**
     * Marks the subroutines reached by the given glyphs in both the global index and this private
     * dict's local index, then returns the reduced local index. It requires the private dict to
     * have Subrs.
     */
    private ByteArrayOutputStream buildSubrs(final Range range, final TopDict topDict, final List list, final int[] charStringOffsets) throws IOException {

        CffIndex subrsIndex = new CffIndex();
        subrsIndex.setOffsets(readPrivateSubrs(range));
        if (!subrsIndex.hasOffsets()) {
            throw new RuntimeException();
        }
        subrsIndex.setBias(topDict.charStringType);

        // find used subrs.
        for (final Object next : list) {
            final int intValue = (Integer) next;
            // Entry i + 1 must exist to give the end of glyph i.
            if (intValue < 0 || intValue + 1 >= charStringOffsets.length) {
                throw new RuntimeException();
            }
            this.markUsedSubrs(charStringOffsets[intValue], charStringOffsets[intValue + 1], this.globalSubrsIndex, subrsIndex);
        }
        return this.buildIndex(subrsIndex.offsets, subrsIndex.used, (byte) 11);
    }

    private ByteArrayOutputStream buildTopDictSubrs(final TopDict topDict, final byte[] usedGlyphs, final int[] charStringOffsets) throws IOException {

        final CffIndex privateSubrsIndex = new CffIndex();
        privateSubrsIndex.setOffsets(this.readPrivateSubrs(topDict.privateDict));
        if (!privateSubrsIndex.hasOffsets()) {
            throw new RuntimeException();
        }
        privateSubrsIndex.setBias(topDict.charStringType);
        // Glyphs past either the flag array or the charstrings index are skipped.
        final int glyphLimit = Math.min(usedGlyphs.length, charStringOffsets.length - 1);
        for (int i = 0; i < glyphLimit; ++i) {
            if (usedGlyphs[i] != 0) {
                this.markUsedSubrs(charStringOffsets[i], charStringOffsets[i + 1], this.globalSubrsIndex, privateSubrsIndex);
            }
        }
        return this.buildIndex(privateSubrsIndex.offsets, privateSubrsIndex.used, (byte) 11);
    }
    private void markGlobalSubrs(final byte[] usedGlyphs, final int[] charStringOffsets) throws EOFException {
        // without local subrs, only the global subrs are marked
        final int glyphLimit = Math.min(usedGlyphs.length, charStringOffsets.length - 1);
        for (int i = 0; i < glyphLimit; ++i) {
            if (usedGlyphs[i] != 0) {
                this.markUsedSubrs(charStringOffsets[i], charStringOffsets[i + 1], this.globalSubrsIndex, null);
            }
        }
    }

    /**
     * Writes an index in which used entries keep their bytes and the rest become the fill byte.
     * Example: lengths 10, 20 and 5 with used flags 1, 0, 1 give 16 data bytes and offsets 1, 11,
     * 12, 17.
     */
    private ByteArrayOutputStream buildIndex(final int[] offsets, final byte[] used, final byte fill) throws IOException {
        // unused entries are replaced by a single fill byte
        int dataLength = 0;
        for (int i = 0; i < offsets.length - 1; ++i) {
            if (i >= used.length || used[i] == 0) {
                ++dataLength;
            } else {
                dataLength += offsets[i + 1] - offsets[i];
            }
        }
        final int offSize;
        // offSize bytes are taken from the low end of a 4-byte big-endian buffer. For example,
        // offSize 2 skips the first 2 bytes.
        final int skip = 4 - (offSize = offSize(dataLength + 1));
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream;
        dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        dataOutputStream.writeShort(offsets.length - 1);
        dataOutputStream.writeByte(offSize);
        int offset = 1;
        final byte[] offsetBytes = new byte[4];
        for (int i = 0; i < offsets.length - 1; ++i) {
            offsetBytes[0] = (byte) (offset >>> 24);
            offsetBytes[1] = (byte) (offset >>> 16);
            offsetBytes[2] = (byte) (offset >>> 8);
            offsetBytes[3] = (byte) offset;
            dataOutputStream.write(offsetBytes, skip, offSize);
            // Entries past the end of the used table count as unused, so a shorter flag array is
            // accepted.
            if (i >= used.length || used[i] == 0) {
                ++offset;
            } else {
                offset += offsets[i + 1] - offsets[i];
            }
        }
        offsetBytes[0] = (byte) (offset >>> 24);
        offsetBytes[1] = (byte) (offset >>> 16);
        offsetBytes[2] = (byte) (offset >>> 8);
        offsetBytes[3] = (byte) offset;

        dataOutputStream.write(offsetBytes, skip, offSize);
        for (int i = 0; i < offsets.length - 1; ++i) {
            if (i < used.length && used[i] != 0) {
                this.reader.seek(offsets[i]);
                int remaining = offsets[i + 1] - offsets[i];
                while (remaining > 0) {
                    // Large entries are copied in pieces of at most 8192 bytes.
                    final byte[] data = new byte[Math.min(remaining, 8192)];
                    this.reader.readFully(data);
                    dataOutputStream.write(data);
                    remaining -= data.length;
                }
            } else {
                dataOutputStream.writeByte(fill);
            }
        }
        dataOutputStream.close();
        return byteArrayOutputStream;
    }
    /**
     * Runs one charstring's byte range through a CharStringInterpreter with the global index and
     * an optional local one. Their used tables are what buildIndex later reads.
     */
    private void markUsedSubrs(final int start, final int end, final CffIndex globalIndex, final CffIndex localIndex) throws EOFException {
        //	mark the subroutines that the charstring calls as used.
        CharStringInterpreter interpreter;

        interpreter = new CharStringInterpreter(this.reader, globalIndex, localIndex);

        interpreter.execute(start, end);
    }

    /**
     * Glyph 0 has no charset entry, so counting starts at 1. Each range is a 2-byte first id plus
     * a count of glyphs left, covering that count plus 1 glyphs. For example, with 10 glyphs, one
     * format 1 range with 8 left takes i from 1 to 10.
     */
    private void skipEntries(final int count, final int format) throws EOFException {
        int i = 1;
        while (i < count) {
            this.reader.readUnsignedShort();
            if (format == 1) {
                i += this.reader.readUnsignedByte() + 1;
            } else {
                i += this.reader.readUnsignedShort() + 1;
            }
        }
    }

}
