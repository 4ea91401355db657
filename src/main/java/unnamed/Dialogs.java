package unnamed;

import javax.swing.JOptionPane;

/**
 * Message boxes of the tools.
 */
public final class Dialogs {

	private Dialogs() {
	}

	/**
	 * The About box of a tool: the program and its version, and the number of files the tool
	 * handled.
	 */
	public static void showAbout(final long fileCount, final String title) {
		final String text = Config2.instance.appendVersion(new StringBuilder(100)).append('\n')
				.append(Messages.get(340)).append(Indexer.formatCount(fileCount)).toString();
		JOptionPane.showMessageDialog(Indexer.instance, text, title, JOptionPane.INFORMATION_MESSAGE);
	}
}
