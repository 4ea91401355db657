/*
 * Turns one line of a directory listing into a NamedItem, recognising a Unix ls -l layout and a
 * DOS dir layout. The line is first split into whitespace-separated tokens. Each layout parser
 * checks its date columns by parsing and reformatting them with fixed English formats, and marks
 * failure by setting position to -2 and clearing the label. The format argument picks which layout
 * is tried first and how the two results are reconciled; format 1 takes the whole line as the
 * name. A parsed item carries the size in position, 0 for directories, and -1 for 'l' and 's'
 * entries.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ListingParser {

    /**
     * Shared lenient formats; parsing a label and formatting it back forms the round-trip test
     * both layout parsers rely on.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd-yy hh:mma", Locale.ENGLISH);
    private static final SimpleDateFormat monthDayYearFormat = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
    private static final SimpleDateFormat monthSingleDayYearFormat = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);
    private static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MMM dd HH:mm", Locale.ENGLISH);
    private static final SimpleDateFormat monthSingleDayTimeFormat = new SimpleDateFormat("MMM d HH:mm", Locale.ENGLISH);
    private static final SimpleDateFormat monthSingleDayHourMinuteFormat = new SimpleDateFormat("MMM d H:m", Locale.ENGLISH);

    static {
        timeFormat.setLenient(true);
        monthDayYearFormat.setLenient(true);
        monthSingleDayYearFormat.setLenient(true);
        monthDayTimeFormat.setLenient(true);
        monthSingleDayTimeFormat.setLenient(true);
        monthSingleDayHourMinuteFormat.setLenient(true);
    }

    /**
     * Returns null for blank lines, unknown format codes and, when the Unix result is the one
     * returned, for '.' and '..' entries and unknown type letters.
     */
    public static NamedItem parseEntry(int format, String line) {
        String[] tokens;
        switch (format) {
            case 2: {
                if ((tokens = ListingParser.tokenize(line)) == null) {
                    return null;
                }
                NamedItem unixItem = ListingParser.parseUnixLine(tokens);
                // Unix is tried first and kept unless its size or date failed; only then is the
                // DOS reading consulted.
                if (unixItem != null && unixItem.position != -2) return unixItem;
                NamedItem dosItem = ListingParser.parseDosLine(tokens);
                // parseDosLine never returns null, so no null check is needed; DOS wins only with
                // a real size or a directory mark, otherwise the Unix result, possibly null, is
                // returned.
                if (dosItem.position >= 0) {
                    return dosItem;
                }
                return unixItem;
            }
            case 1: {
                return new NamedItem(line);
            }
            case 3: {
                if ((tokens = ListingParser.tokenize(line)) == null) {
                    return null;
                }
                NamedItem dosItem = ListingParser.parseDosLine(tokens);
                // DOS is tried first here; a failed DOS result is replaced only by a Unix result
                // with position 0 or more, so a Unix link or 's' entry (-1) does not replace it.
                if (dosItem.position != -2) return dosItem;
                NamedItem unixItem = ListingParser.parseUnixLine(tokens);
                if (unixItem == null) return dosItem;
                if (unixItem.position >= 0) {
                    return unixItem;
                }
                return dosItem;
            }
        }
        return null;
    }

    /**
     * Expects ls -l columns: permissions first, size at index 4, three date tokens at 5 to 7 and
     * the name from index 8 on. Lines with too few tokens fail in the caught exceptions, but
     * tokens[0] is still read for the type letter.
     */
    private static NamedItem parseUnixLine(String[] tokens) {
        int position;
        try {
            // A non-numeric size marks the line as not matching, yet parsing goes on; for 'd', 'l'
            // and 's' entries position is overwritten below, so only plain files keep -2 from a
            // bad size or date.
            position = Integer.parseInt(tokens[4]);
        }
        catch (Exception exception) {
            position = -2;
        }
        String label;
        try {
            label = tokens[5] + ' ' + tokens[6] + ' ' + tokens[7];
            // the date columns must round-trip through one of the known layouts
            if (!label.equals(ListingParser.monthDayYearFormat.format(ListingParser.monthDayYearFormat.parse(label)))
                    && !label.equals(ListingParser.monthSingleDayYearFormat.format(ListingParser.monthSingleDayYearFormat.parse(label)))
                    && !label.equals(ListingParser.monthDayTimeFormat.format(ListingParser.monthDayTimeFormat.parse(label)))
                    && !label.equals(ListingParser.monthSingleDayTimeFormat.format(ListingParser.monthSingleDayTimeFormat.parse(label)))
                    && !label.equals(ListingParser.monthSingleDayHourMinuteFormat.format(ListingParser.monthSingleDayHourMinuteFormat.parse(label)))) {
                position = -2;
                label = null;
            }
        }
        catch (Exception exception) {
            position = -2;
            label = null;
        }
        NamedItem item;
        switch (tokens[0].charAt(0)) {
            case '-': {
                item = new NamedItem(ListingParser.joinTokens(8, tokens));
                break;
            }
            case 'd': {
                String name = ListingParser.joinTokens(8, tokens);
                // The current and parent directory entries are dropped entirely.
                if (".".equals(name) || "..".equals(name)) {
                    return null;
                }
                item = new NamedItem(name);
                item.marked = true;
                position = 0;
                break;
            }
            case 'l': {
                // Scans for the '->' token: the name is the tokens from index 8 up to the arrow,
                // the target everything after it; with no arrow the whole tail is the name and the
                // target is empty.
                int arrow = 8;
                for (int max = tokens.length; arrow < max && !tokens[arrow].equals("->"); ++arrow) {
                }
                StringBuilder sb = new StringBuilder();
                int i = 8;
                while (i < arrow) {
                    sb.append(tokens[i]).append(' ');
                    ++i;
                }
                item = new AliasedItem(sb.toString().trim(), ListingParser.joinTokens(arrow + 1, tokens));
                position = -1;
                break;
            }
            case 's': {
                item = new NamedItem(ListingParser.joinTokens(8, tokens));
                position = -1;
                break;
            }
            default: {
                return null;
            }
        }
        item.position = position;
        item.label = label;
        return item;
    }

    /**
     * Rejoins tokens with single spaces, so whitespace runs inside names, already collapsed by
     * tokenize, come back as one space; returns an empty string when start is past the end.
     */
    private static String joinTokens(int start, String[] tokens) {
        StringBuilder result = new StringBuilder();
        int index = start;
        while (index < tokens.length) {
            result.append(tokens[index]).append(' ');
            ++index;
        }
        return result.toString().trim();
    }

    /**
     * Expects date and time as the first two tokens, the size or <DIR> just before the last token
     * and the name as the last token, so a name containing spaces keeps only its final word. A
     * one-token line fails in the caught exception and keeps that token as the name.
     */
    private static NamedItem parseDosLine(String[] tokens) {
        int nameLen = tokens.length - 1;
        NamedItem item = new NamedItem(tokens[nameLen]);
        try {
            item.label = tokens[0] + ' ' + tokens[1];
            String dateStr = item.label;
            // timeFormat pads hours to two digits, so a time written as 2:30PM parses leniently
            // but formats back as 02:30PM and fails the comparison.
            if (dateStr.equals(ListingParser.timeFormat.format(ListingParser.timeFormat.parse(item.label)))) {
                if ("<DIR>".equals(tokens[nameLen - 1])) {
                    item.marked = true;
                    item.position = 0;
                } else {
                    try {
                        item.position = Integer.parseInt(tokens[nameLen - 1]);
                    }
                    catch (Exception exception) {
                        item.position = -2;
                        item.label = null;
                    }
                }
            } else {
                item.position = -2;
                item.label = null;
            }
        }
        catch (Exception exception) {
            item.position = -2;
            item.label = null;
        }
        return item;
    }

    /**
     * Collapses every run of spaces and control characters (any char up to ' ') into one space,
     * skips leading whitespace, removes the single trailing space, then splits on the spaces. A
     * line with no visible characters returns null, so callers never get an empty array.
     */
    private static String[] tokenize(String line) {
        int count = line.length();
        StringBuilder result = new StringBuilder(count);
        boolean hasChar = false;
        int i = 0;
        while (i < count) {
            char ch = line.charAt(i++);
            if (ch <= ' ') {
                if (hasChar) {
                    result.append(' ');
                    hasChar = false;
                }
                continue;
            }
            result.append(ch);
            hasChar = true;
        }
        count = result.length();
        if (count == 0) {
            return null;
        }
        if (result.charAt(count - 1) == ' ') {
            result.deleteCharAt(--count);
        }
        if (count == 0) {
            return null;
        }
        line = result.toString();
        List<String> tokens = new ArrayList<String>(11);
        i = 0;
        int spacePos = 0;
        // indexOf(32) finds the next space; each token runs from i up to it, and i moves past it.
        while ((spacePos = line.indexOf(32, spacePos)) != -1) {
            tokens.add(line.substring(i, spacePos));
            spacePos = i = spacePos + 1;
        }
        // Adds the last token, which has no space after it.
        if (i < count) {
            tokens.add(line.substring(i));
        }
        if ((count = tokens.size()) <= 0) {
            return null;
        }
        String[] array = new String[count];
        tokens.toArray(array);
        return array;
    }

}
