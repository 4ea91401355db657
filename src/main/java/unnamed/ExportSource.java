package unnamed;

import java.io.File;

/**
 * Reads and writes the mirror sets, one file "name.mirror" each in the base folder's config/mirror/.
 */
final class ExportSource extends SetCodec {
    private static final String HEADER = "MM3-WebAssistant Mirror-Set ";

    /**
     * @param key the key of the master password, which encrypts the stored passwords
     */
    ExportSource(final byte[] key) {
        super(key);
    }

    private static File folder() {
        return new File(Config2.instance.baseDir, "config/mirror/");
    }

    @Override
    public final void save(final SurfSettings settings) {
        saveFile(folder(), settings.name + ".mirror", HEADER, 1, settings);
    }

    /**
     * @param setId the set's name or its file name
     */
    @Override
    public final SurfSettings load(final String setId) {
        final MirrorConfig settings = new MirrorConfig();
        settings.name = setId.endsWith(".mirror") ? setId.substring(0, setId.length() - 7) : setId;
        load(folder(), settings.name + ".mirror", HEADER, 1, settings);
        return settings;
    }

    @Override
    public final void load(final ConfigListener source, final Object target) {
        loadSet((XmlSource) source, (SurfSettings) target);
        final MirrorConfig settings = (MirrorConfig) target;
        settings.matchEnabled = source.getBoolean("isMatch", settings.matchEnabled);
        settings.matchText = source.getInt("match", settings.matchText);
        settings.blackEnabled = source.getBoolean("isBlack", settings.blackEnabled);
        settings.blackText = source.getInt("black", settings.blackText);
        settings.whiteEnabled = source.getBoolean("isWhite", settings.whiteEnabled);
        settings.whiteText = source.getInt("white", settings.whiteText);
        settings.disableEnabled = source.getBoolean("isDisable", settings.disableEnabled);
        settings.disableText = source.getInt("disable", settings.disableText);
        settings.modeEnabled = source.getBoolean("isMode", settings.modeEnabled);
        settings.modeIndex = source.getInt("mode", settings.modeIndex);
    }

    @Override
    public final void writeContent(final StringBuilder sb, final Object target) {
        super.writeContent(sb, target);
        final MirrorConfig settings = (MirrorConfig) target;
        writeBoolean(sb, "isMatch", settings.matchEnabled);
        writeInt(sb, "match", settings.matchText);
        writeBoolean(sb, "isBlack", settings.blackEnabled);
        writeInt(sb, "black", settings.blackText);
        writeBoolean(sb, "isWhite", settings.whiteEnabled);
        writeInt(sb, "white", settings.whiteText);
        writeBoolean(sb, "isDisable", settings.disableEnabled);
        writeInt(sb, "disable", settings.disableText);
        writeBoolean(sb, "isMode", settings.modeEnabled);
        writeInt(sb, "mode", settings.modeIndex);
    }
}
