/*
 * Renders the history pages. With no filter, listDirectory builds a fixed three-row menu for the
 * online, offline and file-not-found reports; otherwise it hands the filter to the inherited
 * directory listing. writeHeader runs first on every rendering path: it creates the html builder
 * and derives the title and breadcrumb from filter and section, clearing whichever value it does
 * not recognise. renderFileNotFound presets section so that the header takes its file-not-found
 * variant, then lists the arrays scanned from ProxyLogger.missingFile. writeIntro adds a load link
 * to the offline report when the inherited renderReport calls it.
 */
package unnamed;

/**
 * History report pages.
 *
 */
public final class OnlineHistoryPage extends UrlReportPage
{
    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    /**
     * Render the history menu if no filter is given, else render the directory listing.
     *
     * @param filter Filtering keyword or null to render the history menu.
     * @param directory Local directory to list.
     * @return HTML HTML output.
     */
    @Override
    public final String listDirectory(final String filter, final java.io.File directory)
    {
        // An empty filter is treated like null, so a request for the history root gets the menu
        // instead of a listing.
        this.filter = "".equals(filter) ? null : filter;
        this.section = null;
        if (null == this.filter)
        {
            // writeHeader must run first because it creates the html builder that every row below
            // appends to.
            writeHeader();
            html.append("<table cellpadding='0' cellspacing='0'>");
            final String title = Messages.get(411);
            html.append("<tr><th><a href='/history/online/'>ls</a></th><th>");
            // Each report row becomes a link only when its log file exists; otherwise the icon and
            // label are written without anchors. The ls links of the online and offline rows are
            // written either way.
            if (ProxyLogger.onlineLogFile.isFile())
                html
                .append("<a href='/history/online")
                .append("'><img src='/53.png' title='")
                .append(title)
                .append(": Online' alt='Online' /></a></th><td><a href='/history/online")
                .append("'>Online</a>");
            else html
                .append("<img src='/53.png' title='")
                .append(title)
                .append(": Online' alt='Online' /></th><td>Online");
            html.append("</td></tr><tr>\n<th><a href='/history/offline/'>ls</a></th><th>");
            if (ProxyLogger.offlineWorkFile.isFile())
                html
                .append("<a href='/history/offline")
                .append("'><img src='/54.png' title='")
                .append(title)
                .append(": Offline' alt='Offline' /></a></th><td><a href='/history/offline")
                .append("'>Offline</a>");
            else html
                .append("<img src='/54.png' title='")
                .append(title)
                .append(": Offline' alt='Offline' /></th><td>Offline");
            html.append("</td></tr><tr>\n<th></th><th>");
            // The file-not-found row has an empty first cell because it has no ls link.
            if (ProxyLogger.missingFile.isFile())
                html
                .append("<a href='/history/fileNotFound")
                .append("'><img src='/55.png' title='")
                .append(title)
                .append(": File Not Found' alt='File Not Found' /></a></th><td><a href='/history/fileNotFound")
                .append("'>File Not Found</a>");
            else html
                .append("<img src='/55.png' title='")
                .append(title)
                .append(": File Not Found' alt='File Not Found' /></th><td>File Not Found");
            // Closes the table and the main element that writeHeader opened, then appends the
            // shared footer.
            html.append("</td></tr></table></main>");
            HtmlUtil.appendFooter(html, "/", null);
            return html.toString();
        }
        // With a non-empty filter, the superclass writes the listing, and its own writeHeader call
        // comes back here with the filter set.
        return super.listDirectory(this.filter, directory);
    }

    /**
     * Write HTML header of the history report up to the <code>&lt;main&gt;</code> tag.
     *
     */
    @Override
    protected final void writeHeader()
    {
        // i picks the title suffix and the header variant: 1 is offline, 2 is online, 3 is file
        // not found, and -1 is none.
        int i = -1;
        if (null == filter)
        {
            // Without a filter, the section picks the report. An unknown section is reset to null,
            // which also leaves out the filter form further down.
            if ("offline".equals(section)) i = 1;
            else if ("online".equals(section)) i = 2;
            else if ("fileNotFound".equals(section)) i = 3;
            else section = null;
        }
        else
        {
            // With a filter, only the offline/ and online/ prefixes are accepted; for example,
            // online/a gives i = 2. Any other filter is dropped, so the header falls back to the
            // unfiltered headline link.
            if (filter.startsWith("offline/")) i = 1;
            else if (filter.startsWith("online/")) i = 2;
            else filter = null;
        }
        // builder is used twice, once in the page title and once as the headline link text.
        final StringBuilder builder = (new StringBuilder(30)).append(Messages.get(411));
        switch (i)
        {
            case 1:
                builder.append(": Offline");
                break;
            case 2:
                builder.append(": Online ");
                break;
            case 3:
                builder.append(": File Not Found");
                break;
            default:
        }
        html = (new StringBuilder(10000))
            .append("<!doctype html>\n<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width,initial-scale=1'/>\n<meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />\n<title>")
            .append(builder);
        // The escaped section is appended to the title only for the online report, or for the
        // offline report when a filter is also set.
        if (null != section && (1 == i && null != filter || 2 == i)) html.append(" ").append(escapeHtml(section));
        html.append("</title>\n<link rel='stylesheet' type='text/css' href='/6.css' />\n<link href='/favicon.ico' rel='shortcut icon' />\n");
        // Only the file-not-found report gets these extra styles for its th header cells.
        if (3 == i) html.append("<style type='text/css'><!--\nmain h1{white-space:nowrap;}\nmain th{margin:0px;padding:0px 10px;font-style:normal;font-weight:bold;vertical-align:top;text-align:right;}\n\n--></style>");
        // Label 409 becomes the alt text and title of the del icon, which writeToolbar shows only
        // when a section is set.
        writeToolbar(409);
        if (null == filter)
        {
            // Without a filter, the headline links to the local history options URL and reuses the
            // title text as its label.
            html.append("<a href='");
            settings.appendLocalUrl(html, LocalizedLabels.option, LocalizedLabels.urlHistory);
            html
                .append("' title='")
                .append(Messages.get(436))
                .append("'>")
                .append(builder)
                .append("</a>");
        }
        else
        {
            // With a filter, a breadcrumb is built: the history root, then the offline or online
            // root, then one link for each further path segment.
            html.append("<a href='/history/'>").append(Messages.get(411)).append("</a>: ");
            final java.util.StringTokenizer st = new java.util.StringTokenizer(filter, "/");
            // nextToken cannot run out here, because a filter reaching this branch has already
            // passed the offline/ or online/ check.
            String name = st.nextToken() + "/";
            html
                .append("<a href='/history/")
                .append(name)
                .append("'>")
                .append(1 == i ? "Offline" : "Online")
                .append("</a> / ");
            for (; st.hasMoreTokens() ; )
            {
                final String part = st.nextToken();
                // name grows by one segment on each pass, so the filter online/a/b yields links to
                // /history/online/a/ and /history/online/a/b/, both escaped.
                html
                    .append("<a href='/history/")
                    .append(escapeHtml(name += part + "/"))
                    .append("'>")
                    .append(escapeHtml(part))
                    .append("</a> / ");
            }
        }
        // The filter form needs a section and is left out of the file-not-found report.
        if (null != section && 3 != i) writeFilterForm();
        // Closes the headline table and opens main, which the page bodies close again.
        html.append("</td></tr></table><main>\n");
    }

    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    /**
     * Render a file not found transaction report.
     *
     * @return HTML output.
     */
    public final String renderFileNotFound()
    {
        // A null filter and the section fileNotFound make writeHeader choose variant 3, without a
        // filter form.
        this.filter = null;
        this.section = "fileNotFound";
        writeHeader();
        final java.util.Collection<ResponseBody[]> collection;
        // A null scan result and an empty one get different messages (82 and 81). Only a non-empty
        // collection produces the table.
        if (null == (collection = (new ArchiveScanner()).scanAll(ProxyLogger.missingFile))) html.append(Messages.get(82));
        else if (collection.isEmpty()) html.append(Messages.get(81));
        else
        {
            html.append("<table cellpadding='0' cellspacing='0'>\n");
            collection.forEach(responses ->
            {
                // The first element of each array is shown in the Browser row, and a second
                // element, when present, in the Server row.
                html.append("<tr><th>Browser: </th><td>");
                responses[0].appendHtml(html);
                html.append("</td></tr>\n");
                if (responses.length > 1)
                {
                    html.append("<tr><th>Server: </th><td>");
                    responses[1].appendHtml(html);
                    html.append("<br /></td></tr>\n");
                }
            });
            html.append("</table>");
        }
        // Closes main on every branch, so the footer follows either a message or the table.
        html.append("</main>\n");
        HtmlUtil.appendFooter(html, "/", null);
        return html.toString();
    }

    // **********************************************************************************************
    // MEMBERS
    // **********************************************************************************************

    /**
     * Write a load link for the offline history report.
     */
    @Override
    protected final void writeIntro()
    {
        // The load link appears only on the unfiltered offline report.
        if (null == filter && "offline".equals(section)) html
            .append("<h1>")
            .append(Messages.get(412))
            .append("</h1><div>\n<ul><li><a href='")
            .append("/history/offline?load")
            .append("'>")
            .append(Messages.get(387))
            .append("</a></li></ul></div>\n");
    }
}
