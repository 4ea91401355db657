/*
 * Clears the log and results, then writes a heading and the primary report text into the log.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the primary report.
 */
final class ShowPrimaryReportListener implements ActionListener {
	ShowPrimaryReportListener(Indexer frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		frame.clearLog();
		frame.clearResults();
		frame.log(0, Messages.get(351));
		frame.log(1,
			frame.reportTexts.textFor(frame.reportTexts.primaryKey));
		// Caret 0 scrolls the view to the report's start.
		frame.logArea.setCaretPosition(0);
	}

	private Indexer frame;
}
