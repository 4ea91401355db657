package unnamed;

import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Header block shared by requests and responses. Header names are looked up ignoring case.
 */
public abstract class ResponseBody {

    /** RFC 1123 dates, e.g. "Sun, 06 Nov 1994 08:49:37 GMT". */
    protected static final DateFormat dateFormat;

    public List<HttpHeader> headers = new ArrayList<HttpHeader>();

    public final void addHeader(String name, Object value) {
        this.headers.add(new HttpHeader(name, value));
    }

    /**
     * Replaces every header of that name by one with the value.
     */
    public final void setHeader(String name, Object value) {
        for (HttpHeader h : this.headers) {
            if (h.name.equalsIgnoreCase(name)) {
                h.value = value;
                removeOthers(h);
                return;
            }
        }
        addHeader(name, value);
    }

    private void removeOthers(HttpHeader kept) {
        for (Iterator<HttpHeader> i = this.headers.iterator(); i.hasNext();) {
            HttpHeader h = i.next();
            if (h != kept && h.name.equalsIgnoreCase(kept.name)) {
                i.remove();
            }
        }
    }

    public final void removeHeader(String name) {
        for (Iterator<HttpHeader> i = this.headers.iterator(); i.hasNext();) {
            if (i.next().name.equalsIgnoreCase(name)) {
                i.remove();
            }
        }
    }

    /**
     * The first header of that name, or null.
     */
    public final HttpHeader findHeader(String name) {
        for (HttpHeader h : this.headers) {
            if (h.name.equalsIgnoreCase(name)) {
                return h;
            }
        }
        return null;
    }

    /**
     * The text of the first header of that name, or null.
     */
    public final String getHeader(String name) {
        HttpHeader h = findHeader(name);
        return h != null ? h.getValueText() : null;
    }

    public final Collection<HttpHeader> getHeaders(String name) {
        List<HttpHeader> list = new ArrayList<HttpHeader>();
        for (HttpHeader h : this.headers) {
            if (h.name.equalsIgnoreCase(name)) {
                list.add(h);
            }
        }
        return list;
    }

    /**
     * True when a header of that name holds the value as one of its comma separated tokens,
     * ignoring case.
     */
    public final boolean hasHeaderValue(String name, String value) {
        for (HttpHeader h : this.headers) {
            String text;
            if (h.name.equalsIgnoreCase(name) && (text = h.getValueText()) != null) {
                for (String token : text.split(",")) {
                    if (token.trim().equalsIgnoreCase(value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Parses "Name: value"; null and empty lines are skipped. A line starting with white space continues the previous header.
     */
    public final void parseHeaderLine(String line) {
        if (line == null || line.isEmpty()) {
            return;
        }
        int size = this.headers.size();
        if (size > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
            HttpHeader last = this.headers.get(size - 1);
            last.value = new StringBuilder(100).append(last.value).append(' ').append(line.trim()).toString();
            return;
        }
        int colon = line.indexOf(':');
        if (colon <= 0) {
            return;
        }
        addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
    }

    public final void setConnection(String value) {
        setHeader("Connection", value);
    }

    public final void addConnection(String value) {
        addHeader("Connection", value);
    }

    /**
     * Connection, else Proxy-Connection, else "close".
     */
    public final String connectionValue() {
        String value;
        if ((value = getHeader("Connection")) == null && (value = getHeader("Proxy-Connection")) == null) {
            return "close";
        }
        return value;
    }

    public final boolean isKeepAlive() {
        return "keep-alive".equalsIgnoreCase(connectionValue().trim());
    }

    /**
     * The connection may carry another message: not closed (an HTTP/1.0 answer only with
     * keep-alive), and the body length is known.
     */
    public final boolean isReusable() {
        return !hasHeaderValue("Connection", "close")
                && (!(this instanceof HttpResponse) || !((HttpResponse) this).getStatusLine().startsWith("HTTP/1.0") || isKeepAlive())
                && (getHeader("Content-Length") != null || hasHeaderValue("Transfer-Encoding", "chunked"));
    }

    /**
     * Content-Length, or -1 when absent or not a number.
     */
    public final int getContentLength() {
        String value = getHeader("Content-Length");
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        return -1;
    }

    public final void setContentLength(int length) {
        setHeader("Content-Length", Integer.toString(length));
    }

    public final void addContentLength(int length) {
        addHeader("Content-Length", Integer.toString(length));
    }

    public final String formatDate(long time) {
        synchronized (dateFormat) {
            return dateFormat.format(new Date(time));
        }
    }

    /**
     * The Last-Modified date in milliseconds, or -1 when absent or not a date.
     */
    public final long getLastModified() {
        String value = getHeader("Last-Modified");
        if (value != null) {
            synchronized (dateFormat) {
                try {
                    return dateFormat.parse(value.trim()).getTime();
                } catch (Exception e) {
                }
            }
        }
        return -1;
    }

    /**
     * Header text as ISO-8859-1 bytes.
     */
    public static byte[] encodeHeaders(StringBuilder text) {
        try {
            return text.toString().getBytes("ISO-8859-1");
        } catch (Exception x) {
            return text.toString().getBytes();
        }
    }

    public abstract void appendHtml(StringBuilder sb);

    public abstract void writeTo(OutputStream os) throws Exception;

    static {
        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
}
