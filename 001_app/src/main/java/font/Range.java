package font;

final class Range {
    /**
     * The offset to the start of the range
     */
    public int start;

    /**
     * The length of the range
     */
    public int length;

    Range(){
        super();
    }
}
