package unnamed;

/**
 * Turns link text into a URL that can be parsed and sent.
 */
public interface UriEncoder {
    String encode(String uri);
}
