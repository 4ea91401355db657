package unnamed;

/**
 * The file-extension condition of a rule ("html", "htm*").
 */
final class DomainPattern extends RulePattern {

    DomainPattern(final String text) {
        super(text);
    }
}
