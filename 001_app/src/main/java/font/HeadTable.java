package font;

import java.io.DataInput;
import java.io.IOException;

public final class HeadTable {
    /**
     * The font revision
     */
    private double fontRevision;

    /**
     * The flags
     */
    private int flags;

    /**
     * Create a new head table from a data input
     *
     * @param dataInput
     *            The data input
     * @throws IOException
     *             Thrown if there is an error
     */
    public HeadTable(DataInput dataInput) throws IOException {
        dataInput.readInt();
        fontRevision = dataInput.readShort() + dataInput.readUnsignedShort() / 16384.0;
        dataInput.readShort();
        dataInput.readShort();
        flags = dataInput.readInt();
        dataInput.readInt();
        dataInput.readInt();
        dataInput.readInt();
        dataInput.readInt();
        dataInput.readInt();
    }

    /**
     * Get's the font revision specified in the file
     *
     * @return The font revision
     */
    public final double getFontRevision() {
        return this.fontRevision;
    }

    /**
     * True if the flags are non-zero
     *
     * @return True if they are
     */
    public final boolean hasFlags() {
        return this.flags != 0;
    }
}
