package font;

final class TopDict {
    /**
     * The charstring type, used to pick the subroutine bias
     */
    public int charStringType = 2;

    /**
     * The offset to the charStrings
     */
    public int charStringsOffset = -1;

    /**
     * The offset to the charset
     */
    public int charsetOffset = -1;

    /**
     * The offset to the font dict index
     */
    public int fdArrayOffset = -1;

    /**
     * The range of the glyph to font dict mapping
     */
    public Range fdSelectRange = null;

    /**
     * The range of the private dict
     */
    public Range privateDict = null;

    /**
     * The number of glyphs
     */
    public int glyphCount = -1;

    /**
     * The number of font dicts
     */
    public int fontDictCount = -1;

    TopDict(){
        super();
    }
}
