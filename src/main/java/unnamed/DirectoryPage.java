package unnamed;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Base of directory listing pages.
 *
 */
public abstract class DirectoryPage
{
    // **********************************************************************************************
    // CONSTANTS
    // **********************************************************************************************

    protected static final Config2 settings = Config2.instance;

    // **********************************************************************************************
    // PROPERTIES
    // **********************************************************************************************

    /**
     * User input filter keyword.
     *
     * @see #section
     */
    protected String filter;

    /**
     * Active section.
     *
     * @see #filter
     */
    protected String section;

    /**
     * Resulting HTML output. The final built string, or HTML fragment, is made available through {@link #html}.
     */
    protected StringBuilder html;

    /**
     * Number of items per page, 0 for all.
     *
     * @see #total
     */
    protected int hit;

    /**
     * View mode index.
     */
    protected int view;

    /**
     * Request values of the sort modes.
     *
     * @see #sort
     */
    private String[] sortKeys;

    /**
     * Items sort mode.
     *
     * @see #sortKeys
     */
    protected int sort;

    /**
     * Paging start index.
     *
     * @see #end
     * @see #total
     */
    protected int start;

    /**
     * Computed paging end index.
     *
     * @see #start
     * @see #total
     */
    protected int end;

    /**
     * Total number of items.
     *
     * @see #hit
     */
    protected int total;

    // **********************************************************************************************
    // MEMBERS
    // **********************************************************************************************

    /**
     * Comparator by full item name.
     */
    protected Comparator nameComparator;

    /**
     * Comparator by item last modified date.
     */
    protected Comparator dateComparator;

    /**
     * Comparator by item size / length.
     */
    protected Comparator sizeComparator;

    // **********************************************************************************************
    // CONSTRUCTORS
    // **********************************************************************************************

    /**
     * Constructor.
     */
    public DirectoryPage()
    {
        // The date and size comparators read this page's nameComparator at compare time, using it
        // to break ties.
        nameComparator = new NameComparator();
        dateComparator = new ModifiedComparator(this);
        sizeComparator = new SizeComparator(this);
    }

    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    /**
     * Create a directory listing in HTML.
     *
     * @param filter User input filter string.
     * @param directory Local directory to list.
     *
     * @return Formated HTML directory listing. The same result is made available through the {@link #html} field.
     */
    public String listDirectory(final String filter, final java.io.File directory)
    {
        // An empty filter counts as no filter, so writeHeader and its subclasses only have to test
        // for null.
        this.filter = "".equals(filter) ? null : filter;
        this.section = null;
        writeHeader();
        html.append("<table cellpadding='0' cellspacing='0'>");
        String name, names[];
        // list() returns null when the path is not a readable directory; the table is then closed
        // with no rows.
        if (null != (names = directory.list()))
        {
            // One case-insensitive order is used for both passes, so directories come first and
            // then files, each in that order.
            Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
            for (int i = 0 ; i < names.length ; i++)
            {
                if ((new java.io.File(directory, name = names[i])).isDirectory())
                {
                    // Names are taken as ISO-8859-1 URL-encoded; a malformed escape makes decode
                    // throw, and the name is then used as stored.
                    try { name = java.net.URLDecoder.decode(name, "ISO-8859-1"); }
                    catch(Exception ignore_us) { }
                    // Escaping runs after decoding, so quotes and angle brackets in the decoded
                    // name appear as entities in both the href and the link text.
                    name = escapeHtml(name);
                    // Clearing the slot marks the directory as listed, so the second pass emits
                    // only files.
                    names[i] = null;
                    html.append("<tr>\n<th><a href='")
                        .append(name)
                        .append("/'>ls</a></th><th><a href='")
                        .append(name)
                        .append("/'><img src='/14.png' alt='dir' /></a></th><td><a href='")
                        .append(name)
                        .append("/'>")
                        .append(name)
                        .append("</a></td></tr>");
                }
            }
            html.append('\n');
            for (int i = 0 ; i < names.length ; i++)
            {
                if (null != (name = names[i]))
                {
                    try { name = java.net.URLDecoder.decode(name, "ISO-8859-1"); }
                    catch(Exception ignore_us) { }
                    name = escapeHtml(name);
                    html.append("<tr><td></td><th><a href='")
                        .append(name)
                        .append("'><img src='/1.png' alt='file' /></a></th><td><a href='")
                        .append(name)
                        .append("'>")
                        .append(name)
                        .append("</a></td></tr>\n");
                }
            }
        }
        // Closes the main element that writeHeader opened.
        html.append("</table></main>");
        HtmlUtil.appendFooter(html, "/", null);
        return html.toString();
    }

    /**
     * Write HTML header up to the <code>&lt;main&gt;</code> tag.
     *
     */
    protected abstract void writeHeader();

    /**
     * Write the navigation icons of the headline.
     *
     * @param labelId Label of the <b>del</b> link icon <i>alternate text</i> attribute.
     */
    protected final void writeToolbar(final int labelId)
    {
        html.append("</head><body><table cellpadding='0' cellspacing='0' width='100%'>\n<tr id='headline'><td>&nbsp;&nbsp;<a href='");
        // With neither filter nor section, the up icon carries label 53; otherwise it goes to
        // "../" under a filter only, or to "./" inside a section.
        if (null == filter && null == section)
            html.append("../'><img src='/20.png' alt='").append(Messages.get(53)).append("' title='").append(Messages.get(53));
        else html.append(null == section ? "../" : "./").append("'><img src='/17.png' alt='cd ..' title='cd ..");
        html.append("' /></a>&nbsp;&nbsp;");
        // The del link is offered only inside a section; elsewhere a plain icon keeps the toolbar
        // layout.
        if (null != section) html.append("<a href='?report=del'><img src='/42.png' alt='").append(Messages.get(labelId)).append("' title='").append(Messages.get(labelId)).append("' /></a>");
        else html.append("<img src='/43.png' />");
        html.append("&nbsp;&nbsp;");
    }

    /**
     * Read generic request sort parameters ({@link #sort}, {@link #hit} and {@link #start}).
     *
     * @param parser Request arguments parser.
     * @param sortKeys Equivalent sort values for {@link #sort} field.
     * @param sort Sort mode parameter default value.
     */
    protected final void readSortParams(final Arguments parser, final String[] sortKeys, final int sort)
    {
        int i;
        String v;
        // Keys are scanned from the last one, so with duplicate keys the highest index wins; a
        // missing or unknown "sort" keeps the default.
        for (this.sortKeys = sortKeys, i = sortKeys.length, this.sort = sort, v = parser.getString("sort", null) ; 0 < i-- ; )
            if (sortKeys[i].equals(v))
            {
                this.sort = i;
                break;
            }
        // The value is written back to the shared settings, so a chosen page size becomes the
        // default for later requests.
        hit = parser.getInt("hit", settings.hit);
        if (0 > hit) hit = settings.hit;
        settings.hit = hit;
        // start is not checked here; computePaging aligns and clamps it.
        start = parser.getInt("start", 0);
    }

    /**
     * Write generic paging parameter selection.
     */
    protected final void writeHitSelect()
    {
        int i, j;
        html.append("<input type='hidden' name='start' value='")
            .append(start)
            .append("'><select name='hit' title='")
            .append(Messages.get(77))
            .append("'>");
        // Presets are emitted in reverse, giving 10, 25, 50, 100, 200, 500 and then 0 (all); j
        // records whether the current hit matched one.
        final int[] hit = new int[] {0, 500, 200, 100, 50, 25, 10};
        for (i = hit.length, j = 0 ; 0 < i-- ; )
        {
            html.append("<option value='")
                .append(hit[i])
                .append('\'');
            if (this.hit == hit[i])
            {
                j = 1;
                html.append(" selected='selected'");
            }
            html.append('>')
                .append(0 == hit[i]? Messages.get(75) : Integer.toString(hit[i]))
                .append("</option>");
        }
        // A non-preset hit such as 30 gets its own selected option, so resubmitting the form keeps
        // it.
        if (0 == j) html
            .append("<option value='")
            .append(this.hit)
            .append("' selected='selected'>")
            .append(this.hit)
            .append("</option>");
        html.append("</select>");
    }

    /**
     * Write generic sort option selection.
     *
     * @param sortOptions Displayed option labels.
     */
    protected final void writeSortSelect(final String[] sortOptions)
    {
        html.append("<select name='sort' title='")
            .append(Messages.get(69))
            .append("'>");
        // Needs readSortParams to have set sortKeys first; sortOptions must hold a label for each
        // key index.
        for (int i = sortKeys.length ; 0 < i-- ; )
        {
            html.append("<option value='")
                .append(sortKeys[i])
                .append('\'');
            if (i == sort) html.append(" selected='selected'");
            html
                .append('>')
                .append(sortOptions[i])
                .append("</option>");
        }
        html.append("</select>");
    }

    /**
     * Compute the bounds of the current page.
     *
     * @param total Total number of items.
     * @see #hit
     * @see #start
     * @see #end
     * @see #total
     */
    protected final void computePaging(final int total)
    {
        this.total = total;
        // A hit of 0 means a single page of everything; hit is set to total, so writePagination
        // then finds nothing to page.
        if (0 == hit)
        {
            start = 0;
            hit = this.total;
            end = this.total;
        }
        else
        {
            // start is rounded down to a page boundary, for example start 130 with hit 50 becomes
            // 100.
            start = start / hit * hit;
            if (start >= this.total)
            {
                // A start past the end moves back by one page: total 150, hit 50, start 400 gives
                // 100 to 150. With total 0 the start becomes 0 and end is clamped to 0.
                start = this.total - hit;
                start = start < 0 ? 0 : start / hit * hit;
            }
            end = start + hit;
            if (end > this.total) end = this.total;
        }
    }

    /**
     * Write pagination for paginated sets.
     */
    protected final void writePagination()
    {
        // Must follow computePaging; if hit were still 0 with items present, the page loop below
        // would never advance.
        if (total > hit)
        {
            html.append("<center>");
            if (start - hit < 0) html.append("&lt; ");
            else html.append("<a href='?start=").append(start - hit).append("'>&lt; </a>");
            int i, page;
            // Pages are numbered from 1, for example total 120 with hit 50 gives pages 1, 2 and 3
            // at starts 0, 50 and 100.
            for (i = 0, page = 1 ; i < total ; i += hit, page++)
                if (i == start) html.append(page).append(' ');
                else html.append("<a href='?start=").append(i).append("'>").append(page).append("</a> ");
            if (start + hit >= total) html.append(" >");
            else html.append("<a href='?start=").append(start + hit).append("'> ></a>");
            html.append("</center>");
        }
        // The main element is closed and the footer written even when no page links are shown.
        html.append("</main>\n");
        HtmlUtil.appendFooter(html, "/", null);
    }

    /**
     * Escape characters with a special meaning in HTML text and attributes.
     *
     * @param text Text to escape.
     * @return Escaped text.
     */
    protected static String escapeHtml(final String text)
    {
        // & is replaced first so the entities added by the later replacements are not escaped
        // again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
