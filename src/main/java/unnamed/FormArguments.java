package unnamed;

/**
 * The parameters of a query string "a=1&b&c=3" (names and values still URL-encoded).
 */
public class FormArguments extends Arguments {

    public FormArguments(final int size) {
        super(size);
    }

    /** Adds the parameters of the query string. */
    public final void parse(final String query) {
        int start = 0;
        final int length = query.length();
        while (start <= length) {
            int end = query.indexOf('&', start);
            if (end == -1) {
                end = length;
            }
            if (end > start) {
                final String pair = query.substring(start, end);
                final int eq = pair.indexOf('=');
                if (eq == -1) {
                    this.addParam(pair, null);
                }
                else {
                    this.addParam(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            start = end + 1;
        }
    }
}
