package unnamed;

/**
 * Passes a URL to the application state for opening.
 */
final class UrlOpenTask implements Runnable {

    private String url;

    UrlOpenTask(String url) { this.url = url; }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
	public final void run() {
        // The URL is handed to the application state as given.
        MainWindow2.appState.openUrl(url);
    }
}
