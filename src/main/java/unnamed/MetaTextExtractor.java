package unnamed;

/**
 * Html document structure parser.
 *
 */
public abstract class MetaTextExtractor extends TextSource
{
    // **********************************************************************************************
    // MEMBERS
    // **********************************************************************************************

    /**
     * URI encoder.
     */
    protected UriEncoder handler;

    /**
     * Document title.
     *
     * @see #text
     */
    String title;

    /**
     * Document description.
     *
     * @see #text
     * @see #keywords
     */
    String description;

    /**
     * Resulting text.
     *
     * @see #title
     * @see #description
     */
    private String text;

    /**
     * If true, title, description and keywords meta data are collected in {@link #text}.
     *
     * @see #text
     */
    private boolean keywords;

    /**
     * If true, collecting stops after the <code>&lt;title&gt;</code> is read.
     *
     * @see #title
     */
    public boolean stopAfterTitle = false;

    // **********************************************************************************************
    // CONSTRUCTORS
    // **********************************************************************************************

    /**
     * Constructor.
     *
     * @param keywords If true, meta data are collected in the text.
     */
    public MetaTextExtractor(final boolean keywords)
    {
        // The keywords flag is fixed for the life of the instance.
        this.handler = new DefaultUriEncoder();
        this.keywords = keywords;
    }

    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    /**
     * Getter.
     *
     * @return Extracted text.
     */
    @Override
    public final String getText()
    {
        // Null before any parse, and also when nothing was collected, trimming left nothing, or
        // stopAfterTitle ended collection.
        return text;
    }

    /**
     * Switch of text trimming.
     *
     * @return trim text.
     */
    protected abstract boolean isTrimmed();

    protected abstract String resolveUrl(final String url);

    // **********************************************************************************************
    // MEMBERS
    // **********************************************************************************************

    /**
     * Parse a HTML plain text and collect content or extract metadata.
     *
     * @param text Plain text.
     * @return Formated text representation of collected nodes.
     */
    public final String extract(final String text)
    {
        // Unlike parse, this does not clear the previous title and description first.
        this.text = null;
        parseText(text);
        collectText();
        return this.text;
    }

    /**
     * Parse a response body, decoded with its charset when possible, and collect its text.
     *
     * @param response Response to parse.
     * @return False if the body could not be decoded with a charset other than ISO-8859-1 or US-ASCII.
     */
    public final boolean parse(final MessageBody response)
    {
        // Results are cleared so that nothing carries over from a previous response.
        text = null;
        description = null;
        title = null;
        // The inherited charset field takes the response's charset here.
        if (null != (charset = response.charset))
        {
            try
            {
                String s;
                // If decoding fails, fallbackCharset may swap or clear charset, and a replacement
                // is tried once. A second failure clears charset and falls through to the raw
                // parse below.
                try { s = new String(response.data, charset); }
                catch(final Exception ignore_us)
                {
                    fallbackCharset(charset);
                    if (null != charset) s = new String(response.data, charset);
                    else s = null;
                }
                if (null != s)
                {
                    parseText(s);
                    collectText();
                    return true;
                }
            }
            catch(final Exception ignore_us) { charset = null; }
        }
        // Fallback path: parse the body's own string form.
        parseText(response.toString());
        if (null != charset)
            if ("ISO-8859-1".equals(charset) || "US-ASCII".equals(charset))
            {
                collectText();
                return true;
            }
            else
            {
                // Re-decode with the charset; an empty result or a decode failure keeps the raw
                // parse and returns false.
                try
                {
                    String s;
                    if ((s = new String(response.data, charset)).length() > 0)
                    {
                        parseText(s);
                        collectText();
                        return true;
                    }
                }
                catch(final Exception ignore_us) { }
                collectText();
                return false;
            }
            else
            {
                collectText();
                return true;
            }
    }

    /**
     * Collect document nodes, set fields for text, title and description.
     *
     */
    private void collectText()
    {
        // state is 0 before the title tag, 1 while waiting for title text, and 2 once the title is
        // taken or skipped.
        final int length = nodes.length;
        // Initial capacity assumes about 20 characters per node.
        final StringBuilder builder = new StringBuilder(length * 20);
        int state = 0;
        String path;
        String p = null;
        for (int i = 0 ; i < length ; ++i) switch ((nodes[i]).getType())
        {
            case 1:
                final HtmlStartTag element = (HtmlStartTag) nodes[i];
                // Alt text is remembered in p, so an identical text node right after it is not
                // repeated.
                if (element.hasFlag(15) && null != (path = resolveUrl(element.getAttribute("alt"))))
                {
                    builder.append(p = path).append(' ');
                    break;
                }
                if (element.hasFlag(19))
                {
                    // Only the name values description and keywords are used; content is preferred
                    // over value.
                    if (null != (path = element.getAttribute("name")))
                        if ("description".equals(path))
                        {
                            if (null != (description = resolveUrl(element.getAttribute("content")))) {}
                            else if (null != (description = resolveUrl(element.getAttribute("value")))) {}
                            // The description field is always set, but it is added to the text
                            // only when keywords is true.
                            if (null != description && keywords) builder.append(description).append(' ');
                            break;
                        }
                        else if (keywords && "keywords".equals(path))
                        {
                            if (null != (path = resolveUrl(element.getAttribute("content")))) {}
                            else if (null == (path = resolveUrl(element.getAttribute("value")))) break;
                            builder.append(path).append(' ');
                        }
                    break;
                }
                // Only the first tag-25 element starts title capture; later ones fall through to
                // the title attribute check.
                if (0 == state && element.hasFlag(25))
                {
                    state = 1;
                    break;
                }
                // A title attribute is appended and remembered, like alt text.
                if (null != (path = resolveUrl(element.getAttribute("title"))))
                {
                    builder.append(p = path).append(' ');
                    break;
                }
                break;
            case 2:
                // A type-2 node while waiting for the title ends the wait, so later text is not
                // taken as the title.
                if (1 == state) state = 2;
                break;
            case 3:
                // resolveUrl may return null, and such text is skipped.
                path = resolveUrl(nodes[i].toString());
                if (1 == state)
                {
                    state = 2;
                    // With stopAfterTitle, collection ends at the first text node after the title
                    // tag, with text and description cleared.
                    if (stopAfterTitle)
                    {
                        text = null;
                        description = null;
                        return;
                    }
                    // The title is added to the text only when keywords is true.
                    if (null != (title = path) && keywords) builder.append(title).append(' ');
                }
                else if (null != path)
                {
                    // skip text repeating the preceding alt or title attribute
                    if (null != p)
                    {
                        // p is consumed by the next text node whether or not it matched.
                        if (!path.equals(p)) builder.append(path).append(' ');
                        p = null;
                    }
                    else builder.append(path).append(' ');
                }
                break;
        }
        // An empty builder leaves text unchanged.
        if (builder.length() > 0)
        {
            this.text = builder.toString();
            if (isTrimmed())
            {
                // Text that trims to empty becomes null.
                if ((text = text.trim()).isEmpty()) text = null;
            }
        }
    }

    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    @Override
    public String toString()
    {
        // Returns null, not the extracted text; use getText for the content.
        return null;
    }
}
