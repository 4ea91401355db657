/*
 * Starts an SSL listener on the configured host and SSL port and stores it as app.cookies, then
 * advances to page 27 or 28. On any failure it records the description in the step, clears started
 * so a later showing can try again, and goes to page 25.
 */
package unnamed;

final class LaunchThread extends Thread {

    private LaunchStep step;

    LaunchThread(LaunchStep step) {
        super();

        this.step = step;
    }

    @Override
    public final void run() {
        try {
            Config2 app = Config2.instance;

            SslListenerThread thread = new SslListenerThread(app.host, app.sslPort);
            thread.start();

            app.cookies = thread;

            int target = step.owner.pages[18] != null ? 27 : 28;
            step.owner.advance(target);
        } catch (Throwable throwable) {
            // Cleared so that LaunchStep.onShow starts a fresh thread the next time it is shown.
            step.started = false;
            step.errorMessage = LittleEndianWriter.describe(throwable);

            step.owner.advance(25);
        }
    }
}
