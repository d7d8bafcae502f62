package font;

import java.io.DataInput;
import java.io.IOException;

/**
 * The hhea table, or the vhea table of the same layout
 */
public final class HorizontalHeader {
    /**
     * The ascender (vertTypoAscender in vhea)
     */
    private int ascender;

    /**
     * The descender (vertTypoDescender in vhea)
     */
    private int descender;

    /**
     * The number of long metrics in hmtx (numOfLongVerMetrics in vhea)
     */
    private int numberOfHMetrics;

    /**
     * Create a new horizontal header from a data input
     *
     * @param dataInput
     *            The data input
     * @throws IOException
     *             Thrown if there is an error
     */
    public HorizontalHeader(DataInput dataInput) throws IOException {
        dataInput.readInt();// version
        ascender = dataInput.readShort();
        descender = dataInput.readShort();
        dataInput.readShort();// lineGap
        dataInput.readUnsignedShort();// advanceMax
        dataInput.readShort();// minLeftSideBearing
        dataInput.readShort();// minRightSideBearing
        dataInput.readShort();// xMaxExtent
        dataInput.readShort();// caretSlopeRise
        dataInput.readShort();// caretSlopeRun
        dataInput.readShort();// caretOffset
        dataInput.readLong();// reserved
        dataInput.readShort();// metricDataFormat
        numberOfHMetrics = dataInput.readUnsignedShort();
    }

    public final int getAscender() {
        return this.ascender;
    }

    public final int getDescender() {
        return this.descender;
    }

    public final int getNumberOfHMetrics() {
        return this.numberOfHMetrics;
    }
}
