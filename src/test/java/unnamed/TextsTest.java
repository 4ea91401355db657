package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The text resource against the sources: every text id a caller passes has an English and a German
 * text, and a format text gets its arguments.
 */
class TextsTest {

    /** Calls that take text ids, with the argument positions that hold them (-1: every int argument). */
    private static final Map<String, int[]> ID_ARGS = Map.ofEntries(
            Map.entry("Messages.get", new int[] {0}), Map.entry("Messages.getMessage", new int[] {0}),
            Map.entry("Messages.format", new int[] {0}), Map.entry("Messages.text", new int[] {0}),
            Map.entry("Messages.translate", new int[] {0}), Map.entry("Messages.appendMessage", new int[] {1}),
            Map.entry("Messages.appendFormatted", new int[] {1}), Map.entry("Texts.get", new int[] {0}),
            Map.entry("setText", new int[] {-1}), Map.entry("bindText", new int[] {-1}),
            Map.entry("setLabel", new int[] {-1}), Map.entry("setLabels", new int[] {-1}),
            Map.entry("setLabelWidth", new int[] {-1}), Map.entry("setTooltip", new int[] {-1}),
            Map.entry("bind", new int[] {-1}), Map.entry("register", new int[] {-1}),
            Map.entry("localize", new int[] {-1}), Map.entry("localizeTitle", new int[] {-1}),
            Map.entry("setTitle", new int[] {-1}), Map.entry("showStatus", new int[] {1}),
            Map.entry("choose", new int[] {1, 2}), Map.entry("askQuestion", new int[] {1, 2}),
            Map.entry("new IndexedChoiceOption", new int[] {1}), Map.entry("new DateValue", new int[] {1}),
            Map.entry("new ChoiceItem", new int[] {1, 2}), Map.entry("new HelpPane", new int[] {0}),
            Map.entry("getLabeled", new int[] {1}), Map.entry("createToggleButton", new int[] {2}),
            Map.entry("createActionButton", new int[] {2}), Map.entry("buildErrorPage", new int[] {0, 3}),
            Map.entry("buildHelpPage", new int[] {0}), Map.entry("new ReportPage", new int[] {2}),
            Map.entry("new AuthDialog", new int[] {4}), Map.entry("writeToolbar", new int[] {0}),
            Map.entry("renderYesNoRow", new int[] {2}), Map.entry("renderLabelById", new int[] {1}));
    private static final Pattern CALL = Pattern.compile("(new\\s+)?([A-Za-z_][\\w.]*)\\s*\\(");
    private static final String NUM = "(0[xX][0-9a-fA-F]+|\\d+)";
    private static final Pattern LITERAL = Pattern.compile(NUM + "|[^?]+\\?\\s*" + NUM + "\\s*:\\s*" + NUM);
    /** Methods that return a text id: getTitleId, getHelpKey, getDescriptionId ... */
    private static final Pattern ID_GETTER = Pattern.compile(
            "int\\s+get(?:Title|Help|Description|Heading|Subheading|Status|Section|Name)\\w*(?:Id|Key)\\s*\\(\\s*\\)\\s*\\{\\s*return\\s+" + NUM + "\\s*;");

    @Test
    void everyIdUsedInTheSourcesHasAnEnglishAndAGermanText() throws IOException {
        final String[][] texts = TextLoader.load(TextsTest.class.getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
        final Map<Integer, String> used = new TreeMap<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (final Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                collectIds(stripComments(Files.readString(file, StandardCharsets.UTF_8)), file.getFileName().toString(), used);
            }
        }
        assertTrue(used.size() > 500, "the scan found only " + used.size() + " ids");
        final List<String> missing = new ArrayList<>();
        for (final Map.Entry<Integer, String> entry : used.entrySet()) {
            for (int lang = 0; lang < 2; lang++) {
                final int id = entry.getKey();
                if (id >= texts[lang].length || texts[lang][id] == null || texts[lang][id].isEmpty()) {
                    missing.add(id + (lang == 0 ? " (English)" : " (German)") + " used in " + entry.getValue());
                }
            }
        }
        assertEquals(List.of(), missing);
    }

    @Test
    void aFormatTextGetsItsArgumentsInTheirOrder() throws IOException {
        final String[][] saved = Messages.texts;
        Messages.texts = TextLoader.load(TextsTest.class.getResourceAsStream("/txt"), "MM3-WebAssistant Text 5");
        try {
            // 158: "{0} addresses done: {1} loaded, {2} errors, {3} embedded files." as the mirror logs it
            final String text = Messages.format(158, (Object[]) new String[] {"17", "12", "5", "9"});
            assertFalse(text.contains("{"), text);
            assertTrue(text.indexOf("17") < text.indexOf("12") && text.indexOf("12") < text.indexOf("5")
                    && text.indexOf("5") < text.indexOf("9"), text);
            // a text without places comes back unchanged, whatever is passed
            assertEquals(Messages.get(45), Messages.format(45, "x"));
        } finally {
            Messages.texts = saved;
        }
    }

    private static void collectIds(final String src, final String file, final Map<Integer, String> used) {
        final Matcher call = CALL.matcher(src);
        while (call.find()) {
            final String name = call.group(2);
            final String key = call.group(1) != null ? "new " + name : name.startsWith("Messages.") || name.startsWith("Texts.")
                    ? name : name.substring(name.lastIndexOf('.') + 1);
            final int[] positions = ID_ARGS.get(key);
            if (positions == null) {
                continue;
            }
            final List<String> args = arguments(src, call.end() - 1);
            for (int i = 0; i < args.size(); i++) {
                if (positions[0] == -1 || contains(positions, i)) {
                    final Matcher m = LITERAL.matcher(args.get(i).trim());
                    if (m.matches()) {
                        for (int g = 1; g <= 3; g++) {
                            // new DateValue(value, 0) is a lookup key, not a labelled entry
                            if (m.group(g) != null && !("new DateValue".equals(key) && "0".equals(m.group(g)))) {
                                used.putIfAbsent(Integer.decode(m.group(g)), file);
                            }
                        }
                    }
                }
            }
        }
        final Matcher getter = ID_GETTER.matcher(src);
        while (getter.find()) {
            used.putIfAbsent(Integer.decode(getter.group(1)), file);
        }
    }

    private static boolean contains(final int[] values, final int value) {
        for (final int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /** The top-level arguments of the call whose '(' is at open. */
    private static List<String> arguments(final String src, final int open) {
        final List<String> args = new ArrayList<>();
        int depth = 0;
        int start = open + 1;
        for (int i = open; i < src.length(); i++) {
            final char c = src.charAt(i);
            if (c == '"' || c == '\'') {
                i = skipQuoted(src, i);
            } else if (c == '(' || c == '[' || c == '{') {
                depth++;
            } else if (c == ')' || c == ']' || c == '}') {
                if (--depth == 0) {
                    args.add(src.substring(start, i));
                    break;
                }
            } else if (c == ',' && depth == 1) {
                args.add(src.substring(start, i));
                start = i + 1;
            }
        }
        return args;
    }

    private static int skipQuoted(final String src, int i) {
        final char quote = src.charAt(i);
        for (i++; i < src.length() && src.charAt(i) != quote; i++) {
            if (src.charAt(i) == '\\') {
                i++;
            }
        }
        return i;
    }

    private static String stripComments(final String src) {
        final StringBuilder out = new StringBuilder(src.length());
        for (int i = 0; i < src.length(); i++) {
            final char c = src.charAt(i);
            if (c == '"' || c == '\'') {
                final int end = skipQuoted(src, i);
                out.append(src, i, Math.min(end + 1, src.length()));
                i = end;
            } else if (src.startsWith("//", i)) {
                i = src.indexOf('\n', i) < 0 ? src.length() : src.indexOf('\n', i) - 1;
            } else if (src.startsWith("/*", i)) {
                i = src.indexOf("*/", i + 2) < 0 ? src.length() : src.indexOf("*/", i + 2) + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
