package font;

import java.io.DataInput;
import java.io.IOException;

/**
 * The post table header
 */
public final class PostTable {
    /**
     * The italic angle in degrees
     */
    private double italicAngle;

    /**
     * Non-zero when the font is monospaced
     */
    private long fixedPitch;

    /**
     * Create a new post table from a data input
     *
     * @param dataInput
     *            The data input
     * @throws IOException
     *             Thrown if there is an error
     */
    public PostTable(DataInput dataInput) throws IOException {
        dataInput.readInt();// version
        italicAngle = dataInput.readInt() / 65536.0;
        dataInput.readShort();// underlinePosition
        dataInput.readShort();// underlineThickness
        fixedPitch = dataInput.readInt() & 0xFFFFFFFFL;
    }

    public final double getItalicAngle() {
        return this.italicAngle;
    }

    public final boolean isFixedPitch() {
        return this.fixedPitch != 0;
    }
}
