package font;

import java.io.DataInput;
import java.io.IOException;

public final class FontInfoTable {
    /**
     * The version
     */
    private int version;

    /**
     * The panose identifier
     */
    private byte[] panose;

    /**
     * The vendor identifier
     */
    private byte[] vendorId;

    /**
     * The ascender
     */
    private int ascender;

    /**
     * The descender
     */
    private int descender;

    /**
     * The cap height, 0 before version 2
     */
    private int capHeight;

    /**
     * Create a new font info table from a data input
     *
     * @param dataInput
     *            The data input
     * @throws IOException
     *             Thrown if there is an error
     */
    public FontInfoTable(final DataInput dataInput) throws IOException {
        panose = new byte[10];
        vendorId = new byte[4];
        version = dataInput.readUnsignedShort();
        dataInput.readShort();// xAvgCharWidth
        dataInput.readUnsignedShort();// usWeightClass
        dataInput.readUnsignedShort();// usWidthClass
        dataInput.readUnsignedShort();// fsType
        dataInput.readShort();// ySubscriptXSize
        dataInput.readShort();// ySubscriptYSize
        dataInput.readShort();// ySubscriptXOffset
        dataInput.readShort();// ySubscriptYOffset
        dataInput.readShort();// ySuperscriptXSize
        dataInput.readShort();// ySuperscriptYSize
        dataInput.readShort();// ySuperscriptXOffset
        dataInput.readShort();// ySuperscriptYOffset
        dataInput.readShort();// yStrikeoutSize
        dataInput.readShort();// yStrikeoutPosition
        dataInput.readShort();// sFamilyClass
        dataInput.readFully(panose);
        dataInput.readInt();// ulUnicodeRange1
        dataInput.readInt();// ulUnicodeRange2
        dataInput.readInt();// ulUnicodeRange3
        dataInput.readInt();// ulUnicodeRange4
        dataInput.readFully(vendorId);// achVendID
        dataInput.readUnsignedShort();// fsSelection
        dataInput.readUnsignedShort();// usFirstCharIndex
        dataInput.readUnsignedShort();// usLastCharIndex
        ascender = dataInput.readShort();
        descender = dataInput.readShort();
        if (descender > 0) {
            descender = -descender;
        }
        dataInput.readShort();// sTypoLineGap
        dataInput.readUnsignedShort();// usWinAscent
        dataInput.readUnsignedShort();// usWinDescent
        if (version > 0) {
            dataInput.readInt();// ulCodePageRange1
            dataInput.readInt();// ulCodePageRange2
            if (version > 1) {
                dataInput.readShort();// sxHeight
                capHeight = dataInput.readShort();// sCapHeight
                dataInput.readUnsignedShort();// usDefaultCharIndex
                dataInput.readUnsignedShort();// usBreakCharIndex
                dataInput.readUnsignedShort();// usMaxContextLength
            } else {
                capHeight = 0;
            }
        } else {
            capHeight = 0;
        }
    }

    /**
     * Get the version of the table
     *
     * @return The version
     */
    public final int getVersion() {
        return this.version;
    }

    /**
     * Get the panose identifier
     *
     * @return The panose
     */
    public final byte[] getPanose() {
        return this.panose;
    }

    /**
     * Get the ascender
     *
     * @return The ascender
     */
    public final int getAscender() {
        return this.ascender;
    }

    /**
     * Get the descender
     *
     * @return The descender
     */
    public final int getDescender() {
        return this.descender;
    }

    /**
     * Get the cap height
     *
     * @return The cap height
     */
    public final int getCapHeight() {
        return this.capHeight;
    }
}
