package unnamed;

/**
 * One part of a filter rule: a pattern in which '*' stands for any text, compared without regard to
 * case.
 */
class RulePattern {
    final String text;

    RulePattern(final String text) {
        this.text = text;
    }

    final boolean matches(final String value) {
        return value != null && matches(this.text.toLowerCase(), 0, value.toLowerCase(), 0);
    }

    private static boolean matches(final String pattern, int p, final String value, int v) {
        while (p < pattern.length()) {
            final char c = pattern.charAt(p++);
            if (c == '*') {
                for (int i = value.length(); i >= v; --i) {
                    if (matches(pattern, p, value, i)) {
                        return true;
                    }
                }
                return false;
            }
            if (v >= value.length() || value.charAt(v++) != c) {
                return false;
            }
        }
        return v == value.length();
    }

    final boolean isWildcard() {
        return this.text.indexOf('*') != -1;
    }

    final void appendTo(final StringBuilder sb) {
        sb.append(this.text);
    }
}
