package unnamed;

/**
 * The command-line help: one line per option the program reads.
 */
public final class HelpText {

    /** Option and its meaning. */
    static final String[][] OPTIONS = {
        { "-version", "prints the version and exits" },
        { "-help, -h, -?", "prints this help and exits" },
        { "-path <folder>", "application folder (default: the folder of the jar)" },
        { "-workdir <folder>", "data folder with config/, report/ and CacheArchive/ (default: the application folder)" },
        { "-resource <file>", "loads the settings from this option file" },
        { "-indexer", "starts the search indexer" },
        { "-update", "starts the site update" },
        { "-mirror", "starts the site mirror" },
        { "-convert", "starts the convert tool" },
        { "-utility, -standalone", "shows the tool chooser" },
        { "-select <set>", "mirror/update: the set to open" },
        { "-start", "mirror/update: starts the set at once" },
        { "-exit", "update: ends the program after the run" },
        { "-timeOut <s>, -timeOutConnect <s>", "mirror/update: read and connect time-outs in seconds" },
        { "-<option> <value>", "sets a stored option for this run, for example -port 8081; the options:" },
    };

    private HelpText() {
    }

    /** The keys of the stored options (see OptionStore), a few on each line. */
    private static String optionNames() {
        final StringBuilder sb = new StringBuilder(1000).append("  accessRanges");
        int line = 0;
        for (String[] key : OptionStore.KEYS) {
            if (sb.length() - line > 90) {
                line = sb.append(",\r\n ").length() - 1;
            }
            else {
                sb.append(',');
            }
            sb.append(' ').append(key[0]);
        }
        return sb.toString();
    }

    private static String escape(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The help as console text, or as an HTML page for the proxy page "/?help". */
    public static String get(final boolean html) {
        final StringBuilder sb = new StringBuilder(1500);
        if (html) {
            sb.append("<!doctype html>\n<html><head><meta charset='utf-8'/><title>MM3-WebAssistant</title></head><body>\n")
                    .append("<p>java -jar MM3-WebAssistant.jar [options]</p>\n<table>\n");
            for (String[] option : HelpText.OPTIONS) {
                sb.append("<tr><td><code>").append(HelpText.escape(option[0])).append("</code></td><td>")
                        .append(HelpText.escape(option[1])).append("</td></tr>\n");
            }
            return sb.append("</table>\n<p>").append(HelpText.escape(HelpText.optionNames())).append("</p>\n</body></html>")
                    .toString();
        }
        for (String[] option : HelpText.OPTIONS) {
            sb.append(option[0]);
            for (int i = option[0].length(); i < 36; i++) {
                sb.append(' ');
            }
            sb.append(' ').append(option[1]).append("\r\n");
        }
        return sb.append(HelpText.optionNames()).append("\r\n").toString();
    }
}
