/*
 * Hands one stored URL to the frame's viewMode.open when run on the event thread.
 */
package unnamed;

final class OpenLinkTask implements Runnable {
	private Url link;
	private OpenItemAction action;
	
	OpenLinkTask(OpenItemAction boss, Url linkToOpen) {
		action = boss;
		link = linkToOpen;
	}
	
	public final void run() {
		action.owner.viewMode.open(link);
	}
}
