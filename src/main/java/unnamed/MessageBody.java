package unnamed;

/**
 * A whole message body in memory with its charset. error holds the reason when reading failed.
 */
public final class MessageBody {
    public byte[] data;
    public String charset;
    public String error;

    public MessageBody() {
    }

    public MessageBody(byte[] data, String charset) {
        this.data = data;
        this.charset = charset;
    }

    public final void set(byte[] data) {
        this.data = data;
    }

    public final void setCharset(String charset) {
        this.charset = charset;
    }

    public final boolean hasCharset() {
        return this.charset != null;
    }

    public final int length() {
        return this.data != null ? this.data.length : 0;
    }

    /**
     * The body decoded with its charset (ISO-8859-1 when none or unknown); null without data.
     */
    @Override
    public final String toString() {
        if (this.data == null) {
            return null;
        }
        if (this.charset != null) {
            try {
                return new String(this.data, this.charset);
            } catch (Exception e) {
            }
        }
        try {
            return new String(this.data, "ISO-8859-1");
        } catch (Exception e) {
            return new String(this.data);
        }
    }
}
