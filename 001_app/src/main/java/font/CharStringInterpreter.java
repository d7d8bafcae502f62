/*
 * Scans a CFF Type 2 charstring byte by byte, decoding operands onto an integer stack. It acts
 * only on stem hints (to size the mask bytes), subroutine calls (which recurse), return and
 * endchar. The stack, stem count and finished flag are shared across recursive calls. `finished`
 * is never cleared, so after endchar any later execute on this instance returns at once.
 */
package font;

import io.RandomAccessSource;
import java.io.EOFException;

/**
 * Walks a Type 2 charstring and marks the global and local subroutines it
 * calls as used.
 */
final class CharStringInterpreter {
    private final RandomAccessSource reader;
    private final CffIndex globalIndex;
    private final CffIndex localIndex;

    /**
     * The argument stack, only integers are kept
     */
    private final int[] stack = new int[48];
    private int stackSize = 0;

    /**
     * The number of stem hints, for the size of hintmask and cntrmask
     */
    private int stemCount = 0;

    /**
     * Set by endchar, which ends the glyph even inside a subroutine
     */
    private boolean finished = false;

    CharStringInterpreter(final RandomAccessSource reader, final CffIndex globalIndex, final CffIndex localIndex) {
        this.reader = reader;
        this.globalIndex = globalIndex;
        this.localIndex = localIndex;
    }

    public final void execute(final int start, final int end) throws EOFException {
        this.reader.seek(start);
        while (!this.finished && this.reader.position() < end) {
            final int b0 = this.reader.readUnsignedByte();
            if (b0 >= 32 && b0 <= 246) {
                // A single-byte operand: 139 gives 0 and 32 gives -107.
                push(b0 - 139);
            } else if (b0 >= 247 && b0 <= 250) {
                // The value is (b0-247)*256 + b1 + 108, so 247,0 gives 108 and 250,255 gives 1131.
                push((b0 - 247 << 8) + this.reader.readUnsignedByte() + 108);
            } else if (b0 >= 251 && b0 <= 254) {
                // The value is -(b0-251)*256 - b1 - 108, so 251,0 gives -108 and 254,255 gives
                // -1131.
                push((-(b0 - 251) << 8) - this.reader.readUnsignedByte() - 108);
            } else if (b0 == 28) {
                push(this.reader.readShort());
            } else if (b0 == 255) {
                // This is a 16.16 fixed-point number. The arithmetic shift keeps only the integer
                // part, rounded down.
                push(this.reader.readInt() >> 16);
            } else {
                switch (b0) {
                    case 1: // hstem
                    case 3: // vstem
                    case 18: // hstemhm
                    case 23: // vstemhm
                        // Each stem takes two arguments, and the count determines the mask width.
                        this.stemCount += this.stackSize / 2;
                        break;
                    case 19: // hintmask
                    case 20: // cntrmask
                        // arguments before the mask are an implied vstem
                        this.stemCount += this.stackSize / 2;
                        // The mask has one bit per stem, rounded up to whole bytes, so 9 stems
                        // skip 2 bytes.
                        for (int i = (this.stemCount + 7) / 8; i > 0; i--) {
                            this.reader.readUnsignedByte();
                        }
                        break;
                    case 10: // callsubr
                        callSubr(this.localIndex);
                        // `continue` skips the stack reset, so operands left after the popped
                        // index remain available to the subroutine.
                        continue;
                    case 29: // callgsubr
                        callSubr(this.globalIndex);
                        continue;
                    case 11: // return
                        // This ends only the current nested execute, and callSubr then restores
                        // the caller's position.
                        return;
                    case 14: // endchar
                        this.finished = true;
                        return;
                    case 12:
                        // Escape operators are two bytes long, and their second byte is skipped.
                        this.reader.readUnsignedByte();
                        break;
                    default:
                        break;
                }
                this.stackSize = 0;
            }
        }
    }

    private void push(final int value) {
        // Pushes beyond 48 values are dropped silently.
        if (this.stackSize < this.stack.length) {
            this.stack[this.stackSize++] = value;
        }
    }

    private void callSubr(final CffIndex index) throws EOFException {
        if (this.stackSize == 0 || index == null || !index.hasOffsets()) {
            return;
        }
        // The biased number indexes the subroutine, and values outside the index are ignored.
        final int n = this.stack[--this.stackSize] + index.bias;
        if (n < 0 || n >= index.used.length) {
            return;
        }
        index.used[n] = 1;
        // Recursion moves the reader, so the caller's position is saved here and restored
        // afterwards. The subroutine runs from its offset up to the next subroutine's offset.
        final int position = this.reader.position();
        execute(index.offsets[n], index.offsets[n + 1]);
        this.reader.seek(position);
    }
}
