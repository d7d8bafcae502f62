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
     * The units per em
     */
    private int unitsPerEm;

    /**
     * The loca format, 0 for short offsets
     */
    private int indexToLocFormat;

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
        fontRevision = dataInput.readShort() + dataInput.readUnsignedShort() / 65536.0;
        dataInput.readShort();
        dataInput.readShort();
        dataInput.readInt();// magicNumber
        flags = dataInput.readUnsignedShort();
        unitsPerEm = dataInput.readUnsignedShort();
        dataInput.readInt();
        dataInput.readInt();
        dataInput.readInt();
        dataInput.readInt();
        dataInput.readLong();// xMin, yMin, xMax, yMax
        dataInput.readUnsignedShort();// macStyle
        dataInput.readUnsignedShort();// lowestRecPPEM
        dataInput.readShort();// fontDirectionHint
        indexToLocFormat = dataInput.readShort();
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

    /**
     * The units per em, used as the advance when a font has no vertical metrics
     *
     * @return The units per em
     */
    public final int getUnitsPerEm() {
        return this.unitsPerEm;
    }

    /**
     * True if loca holds short (16-bit) offsets
     *
     * @return True if it does
     */
    public final boolean isShortLocaFormat() {
        return this.indexToLocFormat == 0;
    }
}
