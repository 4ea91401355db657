package unnamed;

/**
 * The command line: "-name value" or "-name" alone; a value is the next word when that does not
 * start with '-'. A word "name=value" without '-' is an option too, a lone word a name without
 * value.
 */
public class CommandLineArguments extends Arguments {

    public CommandLineArguments(final String[] args) {
        super(args.length);
        for (int i = 0; i < args.length; i++) {
            final String word = args[i];
            if (word.startsWith("-") && word.length() > 1) {
                final String name = word.substring(1);
                if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
                    this.addParam(name, args[++i]);
                }
                else {
                    this.addParam(name, null);
                }
            }
            else {
                final int eq = word.indexOf('=');
                if (eq > 0) {
                    this.addParam(word.substring(0, eq), word.substring(eq + 1));
                }
                else if (!word.isEmpty()) {
                    this.addParam(word, null);
                }
            }
        }
    }
}
