package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Lets a label show the tooltip of the fields it describes: when the pointer enters the label,
 * the label takes the tooltip of the first target that has one.
 */
final class HoverTipListener extends MouseAdapter {

    private final JComponent[] targets;

    HoverTipListener(final JComponent... targets) {
        this.targets = targets;
    }

    @Override
    public void mouseEntered(final MouseEvent event) {
        for (final JComponent target : this.targets) {
            final String tip = target.getToolTipText();
            if (tip != null) {
                ((JComponent) event.getComponent()).setToolTipText(tip);
                return;
            }
        }
    }
}
