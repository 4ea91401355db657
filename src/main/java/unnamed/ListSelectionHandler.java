package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Handles list selection events.
 */
final class ListSelectionHandler implements ListSelectionListener
{
	private FileListPanel panel;

	ListSelectionHandler(FileListPanel a_panel)
	{
		this.panel = a_panel;
	}
	
	/**
	 * Updates the state of the delete button.
	 */
	@Override
	public final void valueChanged(ListSelectionEvent a_event)
	{
		// Intermediate events during a selection drag are skipped, so the delete button is updated
		// once the selection settles.
		if (!a_event.getValueIsAdjusting())
		{
			this.panel.updateListButtons();
		}
	}

}
