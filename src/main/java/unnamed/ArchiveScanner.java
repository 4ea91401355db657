package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads a report file: an optional header ("MM3-WebAssistant Update 1", then key=value lines
 * and a blank line), then one record per request: "GET|POST url", header lines, a blank line,
 * the body when Content-Length is given, and optionally the recorded response head
 * ("HTTP/1.0 503 ...", header lines, a blank line). Each request is a LongValue whose value is
 * the record's position in the file, so {@link #read(File, int)} can read it again.
 */
public final class ArchiveScanner {

	/** The header values of the last scanned file (empty without a header). */
	public Arguments arguments;

	private byte[] data;

	private int pos;

	/**
	 * The requests of a report, or null when the file cannot be read or is no report.
	 */
	public final Collection<LongValue> scan(final File file) {
		Collection<ResponseBody[]> records = scanAll(file);
		if (records == null) {
			return null;
		}
		List<LongValue> list = new ArrayList<LongValue>(records.size());
		for (ResponseBody[] r : records) {
			list.add((LongValue) r[0]);
		}
		return list;
	}

	/**
	 * The records of a report as request, or request and response, or null when the file
	 * cannot be read or is no report.
	 */
	public final Collection<ResponseBody[]> scanAll(final File file) {
		this.arguments = new Arguments();
		try {
			this.data = Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return null;
		}
		this.pos = 0;
		List<ResponseBody[]> list = new ArrayList<ResponseBody[]>();
		String line = peekLine();
		if (line != null && !isRequestLine(line)) {
			if (line.indexOf('=') != -1 || line.startsWith("HTTP/")) {
				return null;
			}
			nextLine();
			while ((line = nextLine()) != null && !line.isEmpty()) {
				int eq = line.indexOf('=');
				if (eq == -1) {
					return null;
				}
				this.arguments.setParam(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		ResponseBody[] record;
		while ((record = readRecord()) != null) {
			list.add(record);
		}
		return list;
	}

	/**
	 * The request recorded at a position of a report, or null.
	 */
	public final HttpRequest read(final File file, final int position) {
		try {
			this.data = Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return null;
		}
		if (position < 0 || position >= this.data.length) {
			return null;
		}
		this.pos = position;
		String line = peekLine();
		if (line == null || !isRequestLine(line)) {
			return null;
		}
		ResponseBody[] record = readRecord();
		return record == null ? null : (HttpRequest) record[0];
	}

	private static boolean isRequestLine(final String line) {
		return line.startsWith("GET ") || line.startsWith("POST ") || line.startsWith("HEAD ");
	}

	private ResponseBody[] readRecord() {
		String line;
		// records are separated by blank lines
		int start;
		do {
			start = this.pos;
			line = nextLine();
		} while (line != null && line.isEmpty());
		if (line == null || !isRequestLine(line)) {
			return null;
		}
		LongValue request = new LongValue(start);
		request.parseRequestLine(line);
		while ((line = nextLine()) != null && !line.isEmpty()) {
			request.parseHeaderLine(line);
		}
		int length = request.getContentLength();
		if (length > 0 && this.pos + length <= this.data.length) {
			byte[] body = new byte[length];
			System.arraycopy(this.data, this.pos, body, 0, length);
			this.pos += length;
			request.setBody(body, false);
		}
		int mark = this.pos;
		while ((line = nextLine()) != null && line.isEmpty()) {
			mark = this.pos;
		}
		if (line != null && line.startsWith("HTTP/")) {
			try {
				HttpResponse response = new HttpResponse(line);
				while ((line = nextLine()) != null && !line.isEmpty()) {
					response.parseHeaderLine(line);
				}
				return new ResponseBody[] {request, response};
			} catch (Exception e) {
				// not a status line: read on from here as a new record
			}
		}
		this.pos = mark;
		return new ResponseBody[] {request};
	}

	private String peekLine() {
		int p = this.pos;
		String line = nextLine();
		this.pos = p;
		return line;
	}

	/**
	 * The next line without its line end, or null at the end of the data.
	 */
	private String nextLine() {
		if (this.pos >= this.data.length) {
			return null;
		}
		int start = this.pos;
		int end = start;
		while (end < this.data.length && this.data[end] != '\n') {
			end++;
		}
		this.pos = end < this.data.length ? end + 1 : end;
		if (end > start && this.data[end - 1] == '\r') {
			end--;
		}
		return new String(this.data, start, end - start, StandardCharsets.UTF_8);
	}
}
