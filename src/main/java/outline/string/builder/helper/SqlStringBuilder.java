package outline.string.builder.helper;

/**
 * Plain string joining for paths and SQL text.
 */
public class SqlStringBuilder {

    /**
     * Starts a builder holding the given text.
     */
    public static StringBuilder build(String first) {
        return new StringBuilder(first);
    }

    /**
     * Joins the parts in order; a null part is written as "null", as StringBuilder does.
     */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
