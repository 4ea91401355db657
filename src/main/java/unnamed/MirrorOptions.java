package unnamed;

/**
 * The arguments the mirror tool gets when the main window opens it: none to begin with.
 */
public final class MirrorOptions extends Arguments {

    public MirrorOptions(final int size) {
        super(size);
    }
}
