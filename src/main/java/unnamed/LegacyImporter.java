package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Takes over the options of the oldest option file, "WebAssistant.properties" in the application
 * folder (plain "key=value" lines without header, the keys of OptionStore), and writes them as the
 * current option file.
 */
public final class LegacyImporter {

    static final String NAME = "WebAssistant.properties";

    public final void importFile(final File file) {
        final Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        catch (IOException ex) {
            return;
        }
        final Arguments args = new Arguments(props.size());
        for (String name : props.stringPropertyNames()) {
            args.setOption(name, props.getProperty(name).trim());
        }
        final OptionStore store = new OptionStore();
        store.loadFromArguments(args, Config2.instance);
        store.save(Config2.instance);
    }
}
