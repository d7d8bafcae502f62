/*
 * Reads big-endian values from a byte array through a movable cursor, and every read advances the
 * cursor. seek accepts any value; the range is checked only when reading, which throws
 * EOFException.
 */
package io;

import java.io.EOFException;

/**
 * Reads big-endian values from a byte array at a movable position.
 */
public final class RandomAccessSource {
    private final byte[] data;
    private int position;

    public RandomAccessSource(final byte[] data) {
        this.data = data;
    }

    public final void seek(final int position) {
        this.position = position;
    }

    public final int position() {
        return this.position;
    }

    public final int readUnsignedByte() throws EOFException {
        if (this.position < 0 || this.position >= this.data.length) {
            throw new EOFException();
        }
        // Masking turns a signed byte such as -1 into 255.
        return this.data[this.position++] & 0xFF;
    }

    public final byte readByte() throws EOFException {
        return (byte) readUnsignedByte();
    }

    public final int readUnsignedShort() throws EOFException {
        // Java evaluates the left operand first, so the first byte read is the high byte. The
        // bytes 0x01 and 0x02 give 258.
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    public final short readShort() throws EOFException {
        // The cast restores the sign: 0xFFFE becomes -2.
        return (short) readUnsignedShort();
    }

    public final int readInt() throws EOFException {
        return readUnsignedShort() << 16 | readUnsignedShort();
    }

    public final void readFully(final byte[] buffer) throws EOFException {
        // The whole range is checked before copying, so on failure nothing is copied and the
        // position is unchanged.
        if (this.position < 0 || this.position + buffer.length > this.data.length) {
            throw new EOFException();
        }
        System.arraycopy(this.data, this.position, buffer, 0, buffer.length);
        this.position += buffer.length;
    }
}
