/*
 * Settings for an update run on top of the surfing settings: two optional date flags with default
 * relative spans "1d" and "1w", an archive-name suffix pattern, and the update and cache archive
 * folders.
 */
package unnamed;

import java.io.File;

public final class UpdateOptions extends SurfSettings
{
    public boolean hasCacheDate  = false;
    public String  dayRetention;
    public boolean hasUpdateDate = false;
    public String  weekRetention;
    public boolean deleteOld = true;
    public String archiveSuffix;
    /**
     * Verzeichnis des Aktualisierungsarchivs, sonst null
     */
    public File updateArchive;
    /**
     * Verzeichnis des Cache-Archivs
     */
    public File cacheArchive;

    public UpdateOptions()
    {
        dayRetention = "1d";
        weekRetention = "1w";
        archiveSuffix = "-[yy.MM.dd]";
    }
}
