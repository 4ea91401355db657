package unnamed;

import java.io.File;

/**
 * Reads and writes the update sets, one file "name.update" each in the base folder's config/update/.
 */
final class FilterCodec extends SetCodec {
    private static final String HEADER = "MM3-WebAssistant Update-Set ";

    /**
     * @param key the key of the master password, which encrypts the stored passwords
     */
    FilterCodec(final byte[] key) {
        super(key);
    }

    private static File folder() {
        return new File(Config2.instance.baseDir, "config/update/");
    }

    @Override
    public final void save(final SurfSettings settings) {
        saveFile(folder(), settings.name + ".update", HEADER, 1, settings);
    }

    /**
     * @param setId the set's name or its file name
     */
    @Override
    public final SurfSettings load(final String setId) {
        final UpdateOptions settings = new UpdateOptions();
        settings.name = setId.endsWith(".update") ? setId.substring(0, setId.length() - 7) : setId;
        load(folder(), settings.name + ".update", HEADER, 1, settings);
        return settings;
    }

    @Override
    public final void load(final ConfigListener source, final Object target) {
        loadSet((XmlSource) source, (SurfSettings) target);
        final UpdateOptions settings = (UpdateOptions) target;
        settings.hasCacheDate = source.getBoolean("hasCacheDate", settings.hasCacheDate);
        settings.dayRetention = source.getString("dayRetention", settings.dayRetention);
        settings.hasUpdateDate = source.getBoolean("hasUpdateDate", settings.hasUpdateDate);
        settings.weekRetention = source.getString("weekRetention", settings.weekRetention);
        settings.deleteOld = source.getBoolean("deleteOld", settings.deleteOld);
        settings.archiveSuffix = source.getString("archiveSuffix", settings.archiveSuffix);
    }

    @Override
    public final void writeContent(final StringBuilder sb, final Object target) {
        super.writeContent(sb, target);
        final UpdateOptions settings = (UpdateOptions) target;
        writeBoolean(sb, "hasCacheDate", settings.hasCacheDate);
        writeString(sb, "dayRetention", settings.dayRetention);
        writeBoolean(sb, "hasUpdateDate", settings.hasUpdateDate);
        writeString(sb, "weekRetention", settings.weekRetention);
        writeBoolean(sb, "deleteOld", settings.deleteOld);
        writeString(sb, "archiveSuffix", settings.archiveSuffix);
    }
}
