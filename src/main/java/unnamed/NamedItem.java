package unnamed;

/**
 * One entry of a directory listing: name, size in position (0 for a directory, -1 for a link,
 * -2 when the line was not understood), date text in label, marked for a directory. Ordered by
 * name.
 */
public class NamedItem implements Comparable<NamedItem> {
    public String name;
    public int position;
    public String label;
    public boolean marked;

    public NamedItem(String name) {
        this.name = name;
    }

    /**
     * The name as it goes into a link: characters that break a URL are escaped.
     */
    public final String href() {
        StringBuilder sb = new StringBuilder(this.name.length() + 10);
        for (int i = 0; i < this.name.length(); ++i) {
            char c = this.name.charAt(i);
            if (c == ' ' || c == '%' || c == '#' || c == '?' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&') {
                sb.append('%').append(Character.forDigit(c >> 4 & 15, 16)).append(Character.forDigit(c & 15, 16));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public final int compareTo(NamedItem other) {
        return this.name.compareTo(other.name);
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
