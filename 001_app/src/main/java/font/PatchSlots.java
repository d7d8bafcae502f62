package font;

final class PatchSlots {
    /**
     * The patch of the charset offset
     */
    public int charsetPatch = -1;

    /**
     * The patch of the CharStrings offset
     */
    public int charStringsPatch = -1;

    /**
     * The patch of the FDSelect offset
     */
    public int fdSelectPatch = -1;

    /**
     * The patch of the FDArray offset
     */
    public int fdArrayPatch = -1;

    /**
     * The patches of the private dict size (length) and offset (start)
     */
    public Range privateDictPatch = null;

    PatchSlots(){
        super();
    }
}
