package unnamed;

import javax.swing.JTextArea;

/**
 * Without a start URL a set can neither be started nor give rules: lock bit 1 follows the URL area.
 */
final class UrlDocumentListener extends TextChangeListener {
    private final SetupFrame owner;
    private final JTextArea area;

    UrlDocumentListener(final SetupFrame owner, final JTextArea area) {
        this.owner = owner;
        this.area = area;
    }

    @Override
    final void textChanged() {
        if (SetupFrame.getLines(this.area) == null) {
            this.owner.lockState |= 1;
        }
        else {
            this.owner.lockState &= ~1;
        }
        if (this.owner.initialized) {
            this.owner.updateEnabledState();
        }
    }
}
