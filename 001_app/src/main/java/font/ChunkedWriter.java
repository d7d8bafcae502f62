/*
 * Builds a byte output as an ordered list of chunks: literal bytes, copies from a source,
 * big-endian integers, placeholder patches and zero-size labels. A running size total is updated
 * whenever a chunk is added or its bytes are replaced. Patch values are set later, either by
 * patchValue or by a label. writeTo makes two passes. The first sums chunk sizes to give each
 * label's patch its absolute offset, and the second emits the bytes. Because offsets are computed
 * only at write time, empty chunks filled later by setBytes or setCopy still leave every label
 * offset correct.
 */
package font;

import io.RandomAccessSource;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the output in chunks. Patchable values are filled in later; labels
 * take the absolute offset of their place when the chunks are written, so that
 * chunks filled at the end may still change in size.
 */
final class ChunkedWriter {
    /**
     * A chunk is a data chunk, a patch slot, or a label, which has the label flag set and shares
     * the patch that receives its offset.
     */
    private static final class Chunk {
        byte[] data;
        Patch patch;
        boolean label;

        /**
         * Labels take no space. An operand patch always takes 5 bytes (prefix 29 plus four value
         * bytes), whatever its byteCount. A plain patch takes byteCount bytes, and a chunk with
         * null data takes 0.
         */
        int size() {
            if (this.label) {
                return 0;
            }
            if (this.patch != null) {
                return this.patch.operand ? 5 : this.patch.byteCount;
            }
            return this.data == null ? 0 : this.data.length;
        }
    }

    /**
     * One patch is shared by its slot chunk and by any label chunk pointing to it, so the value a
     * label sets is the value the slot writes.
     */
    private static final class Patch {
        int value;
        int byteCount;
        boolean operand;
    }

    /**
     * Chunks are kept in output order. Patches are kept in creation order, and their index is what
     * addPatch returns.
     */
    private final List chunks = new ArrayList();
    private final List patches = new ArrayList();
    /**
     * Sum of chunk sizes, adjusted by add, setBytes and setCopy.
     */
    private int size = 0;

    /**
     * The returned chunk index is the handle that setBytes and setCopy take.
     */
    private int add(final Chunk chunk) {
        this.chunks.add(chunk);
        this.size += chunk.size();
        return this.chunks.size() - 1;
    }

    /**
     * Returns the patch index, not the chunk index. patchValue and addLabel take this index.
     */
    private int addPatch(final int byteCount, final boolean operand) {
        final Patch patch = new Patch();
        patch.byteCount = byteCount;
        patch.operand = operand;
        this.patches.add(patch);
        final Chunk chunk = new Chunk();
        chunk.patch = patch;
        add(chunk);
        return this.patches.size() - 1;
    }

    /**
     * Saves the source position and restores it afterwards, so a caller that is parsing the source
     * continues where it was.
     */
    private static byte[] read(final RandomAccessSource source, final int offset, final int length) throws EOFException {
        final int position = source.position();
        final byte[] data = new byte[length];
        source.seek(offset);
        source.readFully(data);
        source.seek(position);
        return data;
    }

    public final void addCopy(final RandomAccessSource source, final int offset, final int length) throws EOFException {
        final Chunk chunk = new Chunk();
        chunk.data = read(source, offset, length);
        add(chunk);
    }

    /**
     * Big-endian, keeping only the low byteCount bytes. For value 0x10203 with byteCount 3, the
     * shifts 16, 8 and 0 give 0x01, 0x02 and 0x03.
     */
    public final void addInt(final int value, final int byteCount) {
        final byte[] data = new byte[byteCount];
        for (int i = 0; i < byteCount; i++) {
            data[i] = (byte) (value >>> ((byteCount - 1 - i) << 3));
        }
        final Chunk chunk = new Chunk();
        chunk.data = data;
        add(chunk);
    }

    public final void addBytes(final ByteArrayOutputStream bytes) {
        final Chunk chunk = new Chunk();
        chunk.data = bytes.toByteArray();
        add(chunk);
    }

    /**
     * Reserves a zero-size slot that can be filled later, once its content is known.
     */
    public final int addEmptyChunk() {
        return add(new Chunk());
    }

    /**
     * Subtracts the old size and adds the new one, so the total stays right whatever the chunk
     * held before.
     */
    public final void setBytes(final int chunkIndex, final ByteArrayOutputStream bytes) {
        final Chunk chunk = (Chunk) this.chunks.get(chunkIndex);
        this.size -= chunk.size();
        chunk.data = bytes.toByteArray();
        this.size += chunk.size();
    }

    public final void setCopy(final int chunkIndex, final RandomAccessSource source, final int offset, final int length) throws EOFException {
        final Chunk chunk = (Chunk) this.chunks.get(chunkIndex);
        this.size -= chunk.size();
        chunk.data = read(source, offset, length);
        this.size += chunk.size();
    }

    /**
     * This is the offset the next added chunk will have, as long as no earlier chunk is resized
     * later.
     */
    public final int getSize() {
        return this.size;
    }

    /**
     * Adds an integer of the given size, set later by patchValue.
     */
    public final int addPatchableInt(final int byteCount) {
        return addPatch(byteCount, false);
    }

    /**
     * Adds a DICT operand of fixed size (29 and four bytes), set later by
     * patchValue or addLabel.
     */
    public final int addPatchableOffset() {
        return addPatch(4, true);
    }

    /**
     * The patch takes the absolute offset of this place.
     */
    public final void addLabel(final int patchIndex) {
        final Chunk chunk = new Chunk();
        chunk.patch = (Patch) this.patches.get(patchIndex);
        chunk.label = true;
        add(chunk);
    }

    public final void patchValue(final int patchIndex, final int value) {
        ((Patch) this.patches.get(patchIndex)).value = value;
    }

    /**
     * Adds a DICT operator, two bytes (12 and op - 22) from 22 on.
     */
    public final void addOperator(final int operator) {
        // Operator 30, for example, becomes 12 << 8 | 8, written as the bytes 12 and 8.
        if (operator < 22) {
            addInt(operator, 1);
        } else {
            addInt(12 << 8 | (operator - 22), 2);
        }
    }

    /**
     * Labels must be resolved before any bytes go out, because a label may come after the patch
     * slot it fills.
     */
    public final void writeTo(final OutputStream outputStream) throws IOException {
        int position = 0;
        for (int i = 0; i < this.chunks.size(); i++) {
            final Chunk chunk = (Chunk) this.chunks.get(i);
            if (chunk.label) {
                // position here is the sum of the sizes of all preceding chunks, which is the
                // label's absolute offset. Any value set earlier by patchValue is overwritten.
                chunk.patch.value = position;
            }
            position += chunk.size();
        }
        for (int i = 0; i < this.chunks.size(); i++) {
            final Chunk chunk = (Chunk) this.chunks.get(i);
            if (chunk.label) {
                continue;
            }
            if (chunk.patch != null) {
                final Patch patch = chunk.patch;
                if (patch.operand) {
                    // OutputStream.write(int) writes only the low 8 bits, so this and the loop
                    // below each emit one byte per call.
                    outputStream.write(29);
                }
                // Most significant byte first. An operand patch with value 1000 writes 29, 0, 0,
                // 3, 0xE8.
                for (int j = patch.byteCount - 1; j >= 0; j--) {
                    outputStream.write(patch.value >>> (j << 3));
                }
            } else if (chunk.data != null) {
                outputStream.write(chunk.data);
            }
        }
    }
}
