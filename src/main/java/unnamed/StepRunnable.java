/*
 * Posted by FinishStep; on the event thread it advances the navigator to whatever
 * FinishStep.getNextPageId returns at that moment, which is 29 or 37.
 */
package unnamed;

final class StepRunnable implements Runnable {

    private FinishStep step;

    StepRunnable(FinishStep step) {
        this.step = step;
    }

    @Override
    public final void run() {
        this.step.owner.advance(this.step.getNextPageId());
    }
}
