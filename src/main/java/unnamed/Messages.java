package unnamed;

/**
 * The text store: every UI text by number, in the language of the settings. The texts come from
 * the resource "/txt" (see TextLoader) and are indexed [language][id]. Arguments are inserted at
 * {0}, {1} ...
 */
public final class Messages {

    /** Texts per language: texts[language][id]; set by the start. */
    public static String[][] texts;

    /** The settings whose language index selects the texts. */
    public static Config2 config = Config2.instance;

    private Messages() {
    }

    /**
     * The text with the given id in the current language; an unknown id gives "[id]".
     */
    public static String get(final int id) {
        final String[][] all = Messages.texts;
        if (all != null && id >= 0) {
            int lang = (Messages.config != null) ? Messages.config.languageIndex : 0;
            if (lang < 0 || lang >= all.length) {
                lang = 0;
            }
            String text = (id < all[lang].length) ? all[lang][id] : null;
            if (text == null && lang != 0 && id < all[0].length) {
                text = all[0][id];
            }
            if (text != null) {
                return text;
            }
        }
        return "[" + id + "]";
    }

    /**
     * The text with the given id, its {n} places filled with the arguments (an array argument
     * gives one value per place).
     */
    public static String get(final int id, final Object... args) {
        return Messages.appendFormatted(new StringBuilder(), id, args).toString();
    }

    public static String getMessage(final int id) {
        return Messages.get(id);
    }

    public static String getMessage(final int id, final Object... args) {
        return Messages.get(id, args);
    }

    public static String text(final int id) {
        return Messages.get(id);
    }

    public static String text(final int id, final Object... args) {
        return Messages.get(id, args);
    }

    public static String format(final int id, final Object... args) {
        return Messages.get(id, args);
    }

    public static String translate(final int id, final Object... args) {
        return Messages.get(id, args);
    }

    /**
     * Appends the text with the given id with its arguments inserted.
     */
    public static StringBuilder appendMessage(final StringBuilder sb, final int id, final Object... args) {
        return Messages.appendFormatted(sb, id, args);
    }

    /**
     * Appends the text with the given id; "{n}" is replaced by the n-th argument, a place
     * without an argument stays as it is.
     */
    public static StringBuilder appendFormatted(final StringBuilder sb, final int id, final Object... args) {
        final String text = Messages.get(id);
        final int length = text.length();
        int start = 0;
        int open;
        while ((open = text.indexOf('{', start)) != -1) {
            final int close = text.indexOf('}', open);
            int index = -1;
            if (close > open + 1 && close - open <= 3) {
                try {
                    index = Integer.parseInt(text.substring(open + 1, close));
                }
                catch (NumberFormatException ex) {
                    index = -1;
                }
            }
            if (index < 0 || args == null || index >= args.length) {
                sb.append(text, start, open + 1);
                start = open + 1;
                continue;
            }
            sb.append(text, start, open).append(args[index]);
            start = close + 1;
        }
        return sb.append(text, start, length);
    }
}
