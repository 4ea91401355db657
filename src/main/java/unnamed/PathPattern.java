package unnamed;

/**
 * The content-type condition of a rule ("text/html", "image/*").
 */
final class PathPattern extends RulePattern {

    PathPattern(final String text) {
        super(text);
    }
}
