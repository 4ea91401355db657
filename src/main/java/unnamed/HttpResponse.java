/*
 * Models an HTTP response head: a status prefix, a code and an optional reason phrase, plus the
 * header list inherited from ResponseBody. It is built either from a code or by parsing a status
 * line. parseContentType splits the Content-Type header into a lower-case type and a charset,
 * which contentTypeStartsWith reads. toBytes, writeTo and toString each render the status line
 * followed by the headers: toBytes uses ISO-8859-1, writeTo uses UTF-8, and toString uses LF with
 * no closing blank line.
 */
package unnamed;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public final class HttpResponse
extends ResponseBody {

	/**
	 * Includes its trailing space so it can be joined straight to the code.
	 */
	private String statusPrefix = "HTTP/1.0 ";

	public int statusCode;

	/**
	 * When parsed, it keeps the leading space from the status line.
	 */
	private String reasonPhrase;

	public String  contentType;

	public String  charset;

	public boolean enabled;

	public HttpResponse(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Splits at the first two spaces, so "HTTP/1.1 200 OK" gives prefix "HTTP/1.1 ", code 200 and
	 * reason " OK". With no second space the reason is null. A line with no space, or a code that
	 * is not a number, throws.
	 */
	public HttpResponse(String line)
	throws Exception {
		int p, q; // These are for indices
		line = line.trim();
		if((p = line.indexOf(' ')) == -1)
			throw new Exception();
		statusPrefix = line.substring(0, ++p);
		if((q = line.indexOf(' ', p)) == -1) {
			reasonPhrase = null;
			line = line.substring(p);
		} else {
			reasonPhrase = line.substring(q);
			line = line.substring(p, q);
		}
		try {
			statusCode = Integer.parseInt(line);
		} catch(Exception x) {
			throw x;
		}
	}

	public final boolean hasStatusCode(int code) {
		return statusCode == code;
	}

	/**
	 * Falls back to a default text for the code when no reason was parsed, and each of these texts
	 * starts with a space.
	 */
	public final String getReasonPhrase() {
		if(reasonPhrase != null)
			return reasonPhrase;
		switch(statusCode) {
			case 200: return " ok";
			case 301: return " Moved Permanently";
			case 302: return " found to location";
			case 303: return " see other";
			case 304: return " Not Modified";
			case 307: return " temporary redirection";
			case 399: return " ftp ls";
			case 401: return " Unauthorized";
			case 403: return " Forbidden";
			case 404: return " Not Found";
			case 407: return " Proxy Authentication Required";
			case 417: return " Expectation Failed";
			case 500: return " Internal Server Error";
			case 501: return " Not Implemented";
			case 503: return " Service Unavailable";
			case 100: return " cotinue";
			default:  return " MM3-WebAssistant not implement";
		}
	}

	/**
	 * Gives the prefix, the code and one space, without any reason text.
	 */
	public final String getStatusLine() {
		return statusPrefix + statusCode + ' ';
	}

	/**
	 * Resets both fields first, so with no Content-Type header both stay null. A header with a
	 * null value is removed instead of parsed.
	 */
	public final void parseContentType() {
		HttpHeader ct = null;
		contentType = charset = null;
		if((ct = findHeader("Content-Type")) != null) {
			if(ct.value == null) {
				removeHeader("Content-Type");
				return;
			}
			contentType = ct.value.toString();
			 // Save charset, like "text/html; charset=iso-8859-1"
			int p, q;
			// For "text/html; charset=iso-8859-1", p is 9 and the '=' search starts at 17, finding
			// index 18, so the charset becomes "iso-8859-1" and the type "text/html". Without an
			// '=', everything after ';' is used as the charset.
			if((p = contentType.indexOf(';')) != -1) {
				if((q = contentType.indexOf('=', p + 1 + 7)) == -1)
					q = p;  // Erroneous charset specified after ';'
				charset = contentType.substring(q + 1).trim();
				if(charset.isEmpty()) {
					charset = null;
				}
				contentType = contentType.substring(0, p);
			}
			contentType = contentType.toLowerCase();
		}
	}

	/**
	 * Adds a Content-Type header only for a non-null type, appending "; charset=" when a charset
	 * is given. The stored type is kept as passed, not lower-cased.
	 */
	public final void setContentType(String type, String charset) {
		this.contentType = type;
		this.charset     = charset;
		if(type != null) {
			addHeader(
				"Content-Type",
				(Object)(charset == null ? type
				: new StringBuilder(32)
					.append(type).append("; charset=")
					.append(charset).toString())
			);
		}
	}

	/**
	 * Compares against the stored type, which parseContentType lower-cases, so prefixes should be
	 * lower case.
	 */
	public final boolean contentTypeStartsWith(String type) {
		return contentType != null && contentType.startsWith(type);
	}

	/**
	 * Formats the time with the inherited dateFormat and returns the same text that goes into the
	 * header.
	 */
	public final String setLastModified(long time) {
		String date = dateFormat.format(new Date(time));
		addHeader("Last-Modified", (Object)date);
		return date;
	}

	/**
	 * A blank line after the headers ends the head. If ISO-8859-1 encoding fails, the platform
	 * default charset is used.
	 */
	public final byte[] toBytes() {
		StringBuilder sb = new StringBuilder(1000)
			.append(statusPrefix).append(statusCode);
		if(reasonPhrase != null)
			sb.append(reasonPhrase);
		sb.append("\r\n");
		for(HttpHeader h: headers)
			h.appendLine(sb);
		sb.append("\r\n");
		try {
			return sb.toString().getBytes("ISO-8859-1");
		} catch(Exception x) {
			return sb.toString().getBytes();
		}
	}

	@Override
	public final void appendHtml(StringBuilder sb) {
		sb.append(statusPrefix).append(statusCode);
		if(reasonPhrase != null)
			sb.append(reasonPhrase);
		sb.append("<br />");
		for(HttpHeader h: headers)
			h.appendHtmlLine(sb);
	}

	@Override
	public final void writeTo(OutputStream os)
	throws Exception {
		StringBuilder sb = new StringBuilder(1000)
			.append(statusPrefix).append(statusCode);
		if(reasonPhrase != null)
			sb.append(reasonPhrase);
		sb.append("\r\n");
		for(HttpHeader h: headers)
			h.appendLine(sb);
		sb.append("\r\n");
		os.write(sb.toString().getBytes("UTF-8"));
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder(1000)
			.append(statusPrefix).append(statusCode);
		if(reasonPhrase != null)
			sb.append(reasonPhrase);
		sb.append('\n');
		for(HttpHeader h: headers)
			h.appendLine(sb);
		return sb.toString();
	}
}
