package unnamed;

/**
 * The callbacks between the program's windows and their parts: the start-up progress window,
 * the wizard's pages and steps, the main window and the tool windows. Each implements only the
 * calls it answers; the others do nothing.
 */
public interface AppWindow {

	/** Start-up progress: one step done. */
	default void tick() {
	}

	/** Prints the state in debug runs. */
	default void dump() {
		System.err.println(this);
	}

	/** Hides the window for a while (the wizard hides the progress window while it works). */
	default void hide() {
	}

	/** Closes the window for good. */
	default void close() {
	}

	/** Wizard page or step: it is now shown; a step does its work here. */
	default void onShow() {
	}

	/** Wizard: the page that OK leads to; -2 stays, 1 quits, 40 closes the wizard. */
	default int getNextPageId() {
		return -2;
	}

	/** Wizard: the page that Back leads to; -2 is none. */
	default int getPageIndex() {
		return -2;
	}

	/** Wizard: true when the page's input allows OK. */
	default boolean isComplete() {
		return true;
	}

	/** Wizard: a text field of the page changed. */
	default void onChanged() {
	}

	/** A child window (mirror tool) closed. */
	default void onFinished() {
	}

	/** Another surf set became the current one. */
	default void setProfile(final Profile profile) {
	}

	/** The settings of a surf set changed. */
	default void onSettingsChanged(final Object profile) {
	}

	/** Opens the surf-set editor. */
	default void onModelChanged() {
	}

	/** The surf-set editor closed. */
	default void onConnectionClosed() {
	}

	/** The bounds kept for the surf-set editor. */
	default FrameRect getLayoutStore() {
		return null;
	}

	/** Tool window: the filter rules changed. */
	default void rulesChanged() {
	}

	/** Tool window: a set changed. */
	default void itemChanged(final Object item) {
	}

	/** Tool window: a run finished. */
	default void jobFinished() {
	}

	/** Tool window: the surf set list changed. */
	default void profileChanged(final Profile profile) {
	}

	/** Tool window: new window bounds. */
	default FrameRect createFrameRect() {
		return null;
	}

	/** Shows the current state again. */
	default void refresh() {
	}

	/** Filter page: shows the rules of the checked sets again. */
	default void refreshSort() {
	}

	/** Filter page: lists the filter sets again after they were edited. */
	default void reload() {
	}
}
