/*
 * A Runnable that, when run, tells the MainFrame to show dialog 0.
 */
package unnamed;

final class TimeoutTask implements Runnable {
    private MainFrame server;

    TimeoutTask(MainFrame server) {
        this.server = server;
    }

    @Override
    public final void run() {
        server.showDialog(0);
    }
}
