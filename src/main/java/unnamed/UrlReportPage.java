package unnamed;

import java.util.Comparator;

/**
 * URL report page.
 *
 */
public abstract class UrlReportPage extends DirectoryPage
{
    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    /**
     * Render a URL report and return the formated HTML fragment.
     *
     * @param filter Section heading and filter relevant string.
     * @param section Section heading.
     * @param localhost Host name passed to the list renderer.
     * @param directory Local directory containing scanned archives.
     * @param groups Parent proxy server groups.
     * @param parser Request arguments parser.
     * @return HTML output. The result is made available through the {@link #html} field as well.
     */
    public final String renderReport(final String filter, final String section, final String localhost, final java.io.File directory,
        final ProxyRule[] groups, final Arguments parser)
    {
        // An empty filter counts as none, as in the base listing.
        this.filter = "".equals(filter) ? null : filter;
        this.section = section;
        // Parameters are read before writeHeader because the header's filter form shows the view,
        // hit and sort just read.
        readParams(parser);
        writeHeader();
        // Reset so that writePagination emits no page links when the scan fails or finds nothing.
        total = 0;
        final java.util.Collection<LongValue> collection;
        // A null scan result means the scan failed (message 82); an empty result gives message 81.
        if (null == (collection = (new ArchiveScanner()).scan(directory))) html.append(Messages.get(82));
        else if (collection.isEmpty()) html.append(Messages.get(81));
        else
        {
            final java.util.Map map = new java.util.HashMap();
            collection.forEach(u ->
            {
                final Url url = u.url;
                // Every scanned URL is fetched, parsed and link-resolved before its key is known.
                final FetchRequest fetch = new FetchRequest(url, Config2.instance.roots, null, groups, 0, null);
                fetch.resolve();
                fetch.mapToFile();
                fetch.checkCache();
                String key;
                // keep only the first entry per key
                if (!map.containsKey(key = fetch.key))
                {
                    // Only the first entry in collection order is kept for each key.
                    final ResultEntry result = new ResultEntry(u);
                    // file stays null for uncached fetches, and the size and date comparators
                    // place those entries last.
                    if (fetch.cached) result.file = fetch.cacheFile;
                    result.contentType = fetch.contentType;
                    map.put(key, result);
                }
            });
            final ResultEntry results[] = new ResultEntry[map.size()];
            map.values().toArray(results);
            Comparator comparator;
            // readParams has already copied the request's sort into sortMode: 0 is date, 1 is
            // size, anything else is name.
            switch (settings.sortMode)
            {
                case 0:
                    comparator = dateComparator;
                    break;
                case 1:
                    comparator = sizeComparator;
                    break;
                default:
                    comparator = nameComparator;
                    break;
            }
            java.util.Arrays.sort(results, comparator);
            // Paging runs after sorting, so each page is a slice of the sorted order.
            computePaging(results.length);
            writeIntro();
            // The slice is start inclusive to end exclusive; computePaging keeps both inside the
            // array.
            final ResultEntry[] partition = new ResultEntry[end - start];
            System.arraycopy(results, start, partition, 0, partition.length);
            // The details view (3) renders without fillResults.
            if (3 != view) (new ResultProcessor()).fillResults(partition, view);
            final HtmlListRenderer renderer = new HtmlListRenderer(html, groups, localhost);
            switch (view)
            {
                case 1:
                    renderer.renderList(partition);
                    break;
                case 2:
                    renderer.renderTable(partition);
                    break;
                case 3:
                    renderer.renderDetails(partition);
                    break;
                // Any other view index falls back to the default rendering.
                default:
                    renderer.renderDefault(partition);
            }
        }
        // Also closes main and writes the footer on the message-only paths.
        writePagination();
        return html.toString();
    }

    // **********************************************************************************************
    // MEMBERS
    // **********************************************************************************************

    protected abstract void writeIntro();

    /**
     * Read request arguments.
     *
     * @param parser Request arguments parser.
     */
    protected final void readParams(final Arguments parser)
    {
        // The stored sortMode is the default, and the resolved sort is written back so it
        // persists.
        readSortParams(parser, java.util.Arrays.copyOf(Configurable.sortKeys, 3), settings.sortMode);
        settings.sortMode = this.sort;
        final String view = parser.getString("view", null);
        // Only the first four view keys are checked, from the last; an unknown or missing "view"
        // keeps the stored mode.
        for (int i = 4 ; 0 < i-- ; )
            if (Configurable.viewKeys[i].equals(view))
            {
                settings.viewMode = i;
                break;
            }
        this.view = settings.viewMode;
    }

    /**
     * Write a paging toolbar form.
     */
    protected final void writeFilterForm()
    {
        html.append("</td>\n<td><form method='get' action='' accept-charset='UTF-8'>");
        writeHitSelect();
        final String[] views =
        {
            Messages.get(70),
            Messages.get(71),
            Messages.get(72),
            Messages.get(73)
        };
        html.append("<select name='view' title='").append(Messages.get(74)).append("'>");
        // Labels are indexed the same way as Configurable.viewKeys and listed from index 3 down to
        // 0.
        for (int i = 4 ; 0 < i-- ; )
        {
            html.append("<option value='").append(Configurable.viewKeys[i]).append('\'');
            if (i == this.view) html.append(" selected='selected'");
            html.append('>').append(views[i]).append("</option>");
        }
        html.append("</select>");
        // writeSortSelect indexes these labels by sort key position, so they must follow the order
        // of Configurable.sortKeys (date, size, name; the fourth key, type, is the listing's only).
        writeSortSelect(new String[]
        {
            Messages.get(65),
            Messages.get(63),
            Messages.get(68)
        });
        html.append("<input type='submit' value='").append(Messages.get(62)).append("' title='").append(Messages.get(61)).append("' /></form>");
    }
}
