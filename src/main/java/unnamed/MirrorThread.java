package unnamed;

/**
 * Background thread that opens an UpdatePanel with the given arguments.
 */
final class MirrorThread extends Thread {
    private Arguments session;

    MirrorThread(String name, Arguments session) {
        super(name);
        this.session = session;
    }

    @Override
    public final void run() {
        // Exceptions are printed and swallowed, so a failure ends only this thread.
        try {
            new UpdatePanel(this.session);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
