package font;

final class NameRecord {
    /**
     * The platform id
     */
    int platformId;

    /**
     * The language id
     */
    int languageId;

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
