package font;

import java.io.DataInput;

/**
 * The post table; none of its values is used
 */
public final class PostTable {
    /**
     * Create a new post table from a data input
     *
     * @param dataInput
     *            The data input
     */
    public PostTable(DataInput dataInput) {
    }
}
