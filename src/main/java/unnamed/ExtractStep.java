/*
 * Non-visual step that prepares data before the wizard continues. Each output profile without
 * directories gets the base directory and is saved as a surf set, and then the index is rebuilt. A
 * bundled zip archive under the cache directory is unpacked into the first host directory.
 * Afterwards the step advances to page 21, or to 20 when the history is in one of six named modes.
 * Errors while unpacking are swallowed, so the step advances even when extraction fails.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

public final class ExtractStep implements AppWindow {

    private Config2 app = Config2.instance;
    private PageNavigator owner;

    /**
     * Default next page; onShow sets it to 20 for certain modes, and it keeps that value on later
     * showings.
     */
    private int nextCode = 21;

    ExtractStep(PageNavigator store) {
        this.owner = store;
    }

    @Override
    @SneakyThrows
    public final void onShow() {
        Config2 config = this.app;

        SurfSetFile file = new SurfSetFile();

        // Walks the profiles from the last index down to 0; for example, a size of 3 visits 2, 1
        // and 0, and a size of 0 skips the loop.
        int index = config.output.getSize();
        while (index-- > 0) {
            Profile profile;

            // Only profiles whose directories field is null are given a default and saved; all
            // others are left as they are.
            if ((profile = config.output.getProfile(index)).directories == null) {
                profile.directories = new File[] { config.baseDir };

                file.saveSurfSet(profile);
            }
        }

        // Runs after the profiles above have been saved, so the index sees their new directories.
        this.app.rebuildIndex();

        ExtractStep self = this;

        // unpack the bundled cache archive, keeping files that already exist
        File source = new File(self.app.cacheFile, "lib/CacheArchive.zip");
        if (source.isFile()) {
            // Falls back to the base directory when the first host directory is null.
            File target = self.app.host2.directories[0];
            if (target == null) {
                target = self.app.baseDir;
            }

            try {
                try (ZipFile zipFile = new ZipFile(source)) {
                    target.mkdirs();
                    // One buffer is reused for every entry of the archive.
                    byte[] buffer = new byte[16368];

                    Enumeration entries = zipFile.entries();

                    while (entries.hasMoreElements()) {
                        ZipEntry entry;

                        String name = (entry = (ZipEntry)entries.nextElement()).toString();

                        if (entry.isDirectory()) {
                            new File(target, name).mkdirs();
                        } else {
                            int separator;
                            // For entries whose name contains character code 47, the parent path
                            // up to and including that character is created first; for example,
                            // "a/b/c.txt" creates target/a/b/.
                            if ((separator = name.lastIndexOf(47)) != -1) {
                                new File(target, name.substring(0, separator + 1)).mkdirs();
                            }

                            File targetFile;
                            // Skips names that end at the separator and files that already exist
                            // on disk, so existing files are never overwritten.
                            if (name.length() > separator + 1 && !(targetFile = new File(target, name)).isFile()) {
                                try {
                                    try (InputStream inputStream = zipFile.getInputStream(entry)) {
                                        try (OutputStream outputStream = new FileOutputStream(targetFile)) {
                                            try {
                                                int read;
                                                while ((read = inputStream.read(buffer, 0, 16368)) != -1) {
                                                    outputStream.write(buffer, 0, read);
                                                }

                                                outputStream.flush();
                                            } catch (Exception exception) {
                                                throw exception;
                                            }

                                            outputStream.close();
                                            inputStream.close();
                                        }
                                    }
                                } catch (Exception exception) {
                                    // A partly written file is removed when copying fails; because
                                    // existing files are skipped, leaving it would stop a later
                                    // run from extracting it again.
                                    targetFile.delete();
                                }
                            }
                        }
                    }

                    zipFile.close();
                }
            } catch (Exception exception) {
            }
        }

        // Any of these six history modes sends the wizard to page 20 instead of 21.
        if (owner.history.isMode("utility") || owner.history.isMode("indexer") || owner.history.isMode("update") || owner.history.isMode("mirror") || owner.history.isMode("convert") || owner.history.isMode("standalone"))
            this.nextCode = 20;

        this.owner.advance(getNextPageId());
    }

    @Override
    public final int getNextPageId() {
        return this.nextCode;
    }

    @Override
    public final int getPageIndex() {
        return -2;
    }
}
