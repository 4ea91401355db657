/*
 * Runs on the event thread and advances the controller of the activation panel's wizard to the
 * page chosen by ActivationThread, which is 14 or 12.
 */
package unnamed;

final class ProgressRunnable implements Runnable {

    private int code;
    private ActivationThread runner;

    ProgressRunnable(ActivationThread runner, int code) {
        this.runner = runner;
        this.code = code;
    }

    @Override
    public final void run() {
        this.runner.panel.wizard.controller.advance(this.code);
    }
}
