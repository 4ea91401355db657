package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Handles the exiting of the WebAssistant Index Search.
 */
final class ExitWindowListener extends WindowAdapter {
	ExitWindowListener(Indexer frame) {
		this.frame = frame;
	}

	/**
	 * Before exiting, store the current search settings.
	 */
	public final void windowClosing(WindowEvent e) {
		// State is reset before the settings are saved.
		frame.resetState();
		SearchMetaWriter writer = new SearchMetaWriter();
		writer.write(
			SearchMetaWriter.kind,
			"search.meta",
			"MM3-WebAssistant Search ", 1,
			frame.settings);
		frame.dispose();
		if (frame.logWriter!=null) {
			try {
				frame.logWriter.flush();
				frame.logWriter.close();
			} catch (Exception ex) {}
		}
		// Exits with status 130 whether or not the log closed cleanly.
		System.exit(130);
	}

	private Indexer frame;
}
