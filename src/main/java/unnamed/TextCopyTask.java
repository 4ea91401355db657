/*
 * When run, passes the collected text to the frame's viewMode.open.
 */
package unnamed;

final class TextCopyTask implements Runnable {
	private StringBuilder text;
	private CopyTextAction owner;
	
	TextCopyTask(CopyTextAction boss, StringBuilder textToCopy) {
		owner = boss;
		text = textToCopy;
	}
	
	public final void run() {
		owner.owner.viewMode.open(text.toString());
	}
}
