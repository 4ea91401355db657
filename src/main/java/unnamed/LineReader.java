/*
 * Reads one line per call from the wrapped stream, reusing a buffer that grows in 100-byte steps.
 */
package unnamed;

import java.io.InputStream;

/**
 * <p>Reads ISO-8859-1 lines from a stream, ignoring CR characters.</p>
 */
public final class LineReader {
	private InputStream is;
	private byte[]      buf = new byte[100];

	public LineReader(InputStream is) {
		this.is = is;
	}

	/**
	 * An empty line gives null and end of stream with nothing read throws, so callers can tell a
	 * blank line from the end. A last line lacking LF is still returned.
	 */
	public final String readLine()
	throws Exception {
		int b;
		byte buf[] = this.buf;
		int count  = 0;
		int max    = buf.length;
		while((b = is.read()) != -1) {
			if(b == '\r')
				continue;
			if(b == '\n')
				break;
			if(count == max) {
				max += 100;
				byte newbuf[] = new byte[max];
				System.arraycopy(buf, 0, newbuf, 0, count);
				buf = this.buf = newbuf;
			}
			buf[count++] = (byte)b;
		}
		if(count == 0) {
			if(b == -1)
				throw new Exception();
			return null;
		}
		return new String(buf, 0, count, "ISO-8859-1");
	}
}
