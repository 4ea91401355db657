package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the UI texts: UTF-8, a first line with the expected header, then one line per text
 * "id TAB english TAB german" with the escapes \n, \t and \\. The result is indexed
 * [language][id].
 */
public final class TextLoader {

    /** The languages of a text line: English, German. */
    static final int LANGUAGES = 2;

    private TextLoader() {
    }

    /**
     * Loads the texts from the stream and closes it; a missing stream, a wrong header or a bad
     * line throws.
     */
    public static String[][] load(final InputStream in, final String header) throws IOException {
        if (in == null) {
            throw new IOException("texts not found");
        }
        final List<String[]> lines = new ArrayList<String[]>(1200);
        int max = -1;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            if (line != null && line.startsWith("\ufeff")) {
                line = line.substring(1);
            }
            if (line == null || !line.trim().equals(header)) {
                throw new IOException("wrong text header: " + line);
            }
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                final String[] parts = line.split("\t", -1);
                if (parts.length != TextLoader.LANGUAGES + 1) {
                    throw new IOException("bad text line: " + line);
                }
                final int id;
                try {
                    id = Integer.parseInt(parts[0].trim());
                }
                catch (NumberFormatException ex) {
                    throw new IOException("bad text id: " + line);
                }
                if (id < 0) {
                    throw new IOException("bad text id: " + line);
                }
                max = Math.max(max, id);
                lines.add(parts);
            }
        }
        final String[][] texts = new String[TextLoader.LANGUAGES][max + 1];
        for (String[] parts : lines) {
            final int id = Integer.parseInt(parts[0].trim());
            for (int lang = 0; lang < TextLoader.LANGUAGES; lang++) {
                texts[lang][id] = TextLoader.unescape(parts[lang + 1]);
            }
        }
        return texts;
    }

    /** Resolves \n, \t and \\; any other backslash stays. */
    static String unescape(final String text) {
        if (text.indexOf('\\') == -1) {
            return text;
        }
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\' && i + 1 < text.length()) {
                final char next = text.charAt(i + 1);
                if (next == 'n' || next == 't' || next == '\\') {
                    ch = (next == 'n') ? '\n' : (next == 't') ? '\t' : '\\';
                    i++;
                }
            }
            sb.append(ch);
        }
        return sb.toString();
    }
}
