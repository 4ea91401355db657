package unnamed;

/**
 * Background thread that starts an Indexer with the given arguments.
 */
final class IndexerThread extends Thread {
    private Arguments session;

    IndexerThread(String name, Arguments session) {
        super(name);
        this.session = session;
    }

    @Override
    public final void run() {
        // The work happens in the Indexer constructor; the thread ends when it returns.
        new Indexer(this.session);
    }
}
