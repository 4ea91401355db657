package unnamed;

/**
 * Background thread that configures an Updater with the given arguments
 * and runs its steps in order.
 */
final class UpdaterThread extends Thread {
    private Arguments session;

    UpdaterThread(String name, Arguments session) {
        super(name);
        this.session = session;
    }

    @Override
    public final void run() {
        // The steps run in this order: configure with the arguments, then prepare, process and
        // finish.
        Updater updater = new Updater();
        updater.configure(this.session);
        updater.prepare();
        updater.process();
        updater.finish();
    }
}
