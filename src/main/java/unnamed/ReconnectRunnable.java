/*
 * Calls showProgressDialog on the main frame held by the given ReconnectAction.
 */
package unnamed;

final class ReconnectRunnable implements Runnable {

	private ReconnectAction action;

	ReconnectRunnable(ReconnectAction action) {
		this.action = action;
	}

	@Override
	public final void run() {
		action.owner.showProgressDialog();
	}
}
