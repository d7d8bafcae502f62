package font;

final class NameRecord {
    /**
     * The platform id
     */
    int platformId;

    /**
     * The encoding id
     */
    int encodingId;

    /**
     * The name id
     */
    int nameId;

    /**
     * The name value
     */
    String value;

    NameRecord(){
        super();
    }
}
