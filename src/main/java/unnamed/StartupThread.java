/*
 * Starts a listener on the configured host and port, prints the proxy address, marks the context
 * as owning the window, stores the listener as app.auth and advances to page 24. On failure it
 * stores the description in the step's address field, clears started, and advances to page 22.
 */
package unnamed;

final class StartupThread extends Thread {

    private LauncherStep owner;

    StartupThread(LauncherStep step) {
        super();

        this.owner = step;
    }

    @Override
    public final void run() {
        try {
            Config2 app = Config2.instance;

            ListenerThread listener = new ListenerThread(app.host, app.port);
            listener.start();

            String message = Messages.format(489, app.getProxyAddress());
            System.out.println(message);

            // Set only after the listener has started without throwing.
            owner.context.ownsWindow = true;
            app.auth = listener;

            owner.context.advance(24);
        } catch (Throwable throwable) {
            owner.address = LittleEndianWriter.describe(throwable);
            // Cleared so the step can start a new thread on a later showing.
            owner.started = false;

            owner.context.advance(22);
        }
    }
}
