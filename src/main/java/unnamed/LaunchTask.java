package unnamed;

/**
 * Runs the validation and moves on to the matching next step.
 */
final class LaunchTask implements Runnable
{
    private ProcessStep step;

    LaunchTask(ProcessStep step) {
        this.step = step;
    }

    @Override
    public final void run() {

        int nextStep;
        if (FeatureFlags.instance.check(step.owner.controller.frame)) {
            try {
                // Errors while saving the profile are ignored; only validation decides the next
                // step.
                if (FeatureFlags.persistSettings) {
                    Config2.instance.updateFrequency = 1;
                    new OptionStore().save(Config2.instance);
                }
            } catch(Exception x) {}

            nextStep = 17;
        }
        else {
            // validation failed, go back to step 4
            nextStep = 4;
            // Entry 4 in pages is cleared before going back to step 4.
            step.owner.pages[4] = null;
        }

        step.owner.advance(nextStep);
    }
}
