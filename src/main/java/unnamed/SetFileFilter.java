package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the set files of the editor: the files with the editor's extension.
 */
final class SetFileFilter implements FilenameFilter {
    private final SetupFrame owner;

    SetFileFilter(final SetupFrame owner) {
        this.owner = owner;
    }

    @Override
    public final boolean accept(final File dir, final String name) {
        return name.endsWith(this.owner.subtitle) && new File(dir, name).isFile();
    }
}
