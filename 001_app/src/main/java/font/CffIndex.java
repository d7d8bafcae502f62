/*
 * Holds one CFF index as absolute offsets, plus a per-entry used flag and the subroutine bias.
 * Callers set the offsets first, because setBias derives the entry count from them.
 */
package font;

import java.util.Arrays;

final class CffIndex {
    /**
     * The offsets for this index
     */
    public int[] offsets;

    /**
     * A table of which entries are marked as used
     */
    public byte[] used;

    /**
     * The index bias factor
     */
    public int bias;

    public final void setOffsets(final int[] offsets) {
        // The used table gets one flag per entry. For example, 5 offsets describe 4 entries, so it
        // holds 4 zero bytes.
        if ((this.offsets = offsets) != null) {
            this.used = new byte[this.offsets.length - 1];
            Arrays.fill(this.used, (byte) 0);
        }
    }

    /**
     * Charstring type 1 gets no bias. Otherwise the entry count chooses the bias: 1000 entries
     * give 107, 2000 give 1131, and 40000 give 32768.
     */
    public final void setBias(final int charStringType) {
        if (charStringType == 1) {
            this.bias = 0;
            return;
        }
        final int count;
        if ((count = this.offsets.length - 1) < 1240) {
            this.bias = 107;
        } else if (count < 33900) {
            this.bias = 1131;
        } else {
            this.bias = 32768;
        }
    }

    public final boolean hasOffsets() {
        return this.offsets != null;
    }
}
