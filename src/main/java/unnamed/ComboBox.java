package unnamed;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo over the interval choices of the main window (MainFrame.INTERVAL_OPTIONS): null entries
 * are drawn as separators and cannot be chosen.
 */
final class ComboBox extends JComboBox {

    ComboBox(final ComboBoxModel model, final int tooltipId) {
        super(model);
        setRenderer(new SeparatorAwareRenderer(getRenderer()));
        setToolTipText(Messages.get(tooltipId));
    }

    @Override
    public void setSelectedItem(final Object item) {
        if (item != null) {
            super.setSelectedItem(item);
        }
    }
}
