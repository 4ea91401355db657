package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * A client request as read by the proxy, or a request built for a server. Methods: 0 unknown,
 * 1 GET, 2 POST, 3 HEAD, 4 CONNECT, 5 OPTIONS. A POST body is kept as the content of the url.
 */
public class HttpRequest extends ResponseBody {

    /** Header names kept in a report record. */
    private static final String[] RECORD_HEADERS = {"Referer", "Content-Length"};

    public int method;
    public Url url;
    /** Request line parts, "GET " and " HTTP/1.1", written around the target. */
    public String verb = "GET ";
    public String version = " HTTP/1.1";
    /** Set by setProxy: the request line then carries the absolute URL. */
    private boolean proxied;

    public HttpRequest() {
    }

    public HttpRequest(int method, Url url) {
        this.method = method;
        this.url = url;
        this.verb = method == 2 ? "POST " : method == 3 ? "HEAD " : method == 4 ? "CONNECT " : method == 5 ? "OPTIONS " : "GET ";
    }

    /**
     * Parses "GET http://host/path HTTP/1.1" and returns the url of the target.
     */
    public final Url parseRequestLine(String line) {
        int p = line.indexOf(' ');
        int q = line.lastIndexOf(' ');
        String target;
        if (p == -1) {
            this.verb = line + ' ';
            target = "/";
        } else {
            this.verb = line.substring(0, p + 1);
            if (q > p) {
                target = line.substring(p + 1, q).trim();
                this.version = line.substring(q);
            } else {
                target = line.substring(p + 1).trim();
                this.version = " HTTP/1.0";
            }
        }
        String name = this.verb.trim();
        this.method = "GET".equals(name) ? 1 : "POST".equals(name) ? 2 : "HEAD".equals(name) ? 3
                : "CONNECT".equals(name) ? 4 : "OPTIONS".equals(name) ? 5 : 0;
        return this.url = new Url(getRequestTarget(target));
    }

    /**
     * The target text the url is parsed from; subclasses may complete it.
     */
    public String getRequestTarget(String target) {
        return target;
    }

    public final boolean isMethod(int method) {
        return this.method == method;
    }

    /**
     * Keeps the body as the url's content; with setLength the Content-Length header is set too.
     */
    public final void setBody(byte[] body, boolean setLength) {
        this.url.setContent(body);
        if (setLength) {
            setContentLength(body != null ? body.length : 0);
        }
    }

    /**
     * Sends the request through an upstream proxy: absolute target and its credentials.
     */
    public final void setProxy(ProxyEndpoint proxy) {
        this.proxied = true;
        removeHeader("Proxy-Authorization");
        if (proxy.basicAuthorization != null) {
            addHeader("Proxy-Authorization", proxy.basicAuthorization);
        }
        if (proxy.ntlmAuthorization != null) {
            addHeader("Proxy-Authorization", proxy.ntlmAuthorization);
        }
    }

    /**
     * Drops the headers that belong to one connection only.
     */
    public final void removeHopHeaders() {
        removeHeader("Proxy-Authorization");
        removeHeader("Proxy-Authenticate");
        removeHeader("TE");
        removeHeader("Trailer");
        removeHeader("Upgrade");
    }

    /**
     * The request as sent on the wire.
     */
    public final byte[] toBytes() {
        String target;
        if (this.method == 4) {
            target = new StringBuilder(50).append(this.url.host).append(':').append(this.url.port).toString();
        } else {
            target = this.proxied ? this.url.getSpec() : this.url.getRequestUri();
        }
        return build(target);
    }

    /**
     * The request as stored after a cache file, with the absolute URL.
     */
    public final byte[] headerBytes() {
        return build(this.url.getSpec());
    }

    private byte[] build(String target) {
        StringBuilder sb = new StringBuilder(500).append(this.verb).append(target).append(this.version).append("\r\n");
        for (HttpHeader h : this.headers) {
            h.appendLine(sb);
        }
        sb.append("\r\n");
        byte[] head = encodeHeaders(sb);
        byte[] content = this.url.getContent();
        if (content == null) {
            return head;
        }
        byte[] all = new byte[head.length + content.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(content, 0, all, head.length, content.length);
        return all;
    }

    /**
     * Writes a report record: method and URL, the named headers, a blank line, then the body.
     */
    public final void writeHeaders(OutputStream os, String[] names) throws Exception {
        byte[] content = this.url.getContent();
        StringBuilder sb = new StringBuilder(300).append(this.method == 2 ? "POST " : "GET ").append(this.url.spec).append('\n');
        for (String name : names) {
            String value = getHeader(name);
            if (value != null) {
                sb.append(name).append(':').append(value).append('\n');
            }
        }
        sb.append('\n');
        ByteArrayOutputStream out = new ByteArrayOutputStream(sb.length() + 100);
        out.write(sb.toString().getBytes("UTF-8"));
        if (content != null) {
            out.write(content);
            out.write(new byte[]{10, 10});
        }
        os.write(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream os) throws Exception {
        writeHeaders(os, RECORD_HEADERS);
    }

    @Override
    public void appendHtml(StringBuilder sb) {
        sb.append(HtmlUtil.escapeHtml(this.verb)).append(HtmlUtil.escapeHtml(String.valueOf(this.url)))
                .append(HtmlUtil.escapeHtml(this.version)).append("<br />");
        for (HttpHeader h : this.headers) {
            h.appendHtmlLine(sb);
        }
    }
}
