package unnamed;

/**
 * Background thread that opens a MirrorPanel with the given arguments.
 */
final class ConverterThread extends Thread {
    private Arguments session;

    ConverterThread(String name, Arguments session) {
        super(name);
        this.session = session;
    }

    @Override
    public final void run() {
        // Exceptions are printed and swallowed, so a failure ends only this thread.
        try {
            new MirrorPanel(null, this.session);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
