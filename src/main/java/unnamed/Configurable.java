package unnamed;

/**
 * Constants shared by the option pages and the listing pages: the values of the option combos and
 * the keys of the sort and view parameters of the listing pages.
 */
public interface Configurable {

    /** Choices of the search page's hits-per-page option (lineSpacing, default 10). */
    int[] levels = {10, 25, 50, 100, 200, 500};

    /** Choices of the font size option (fontSize, in pixels). */
    int[] fontSizes = {10, 11, 12, 13, 14, 16, 18, 20};

    /** Values of the "sort" parameter: by date, size, name and type. */
    String[] sortKeys = {"date", "size", "name", "type"};

    /** Values of the "view" parameter: list, table, compact and folders only. */
    String[] viewKeys = {"list", "table", "compact", "folders"};
}
