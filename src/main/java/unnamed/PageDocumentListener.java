/*
 * Forwards every document change, whether insertion, removal or attribute change, to the page's
 * onChanged, so the page reacts to each edit of a watched field.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DocumentListener that watches for changes to the text field
 */
final class PageDocumentListener implements DocumentListener
{
    private AppWindow page;

    PageDocumentListener(AppWindow page) {
        this.page = page;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        page.onChanged();
    }


    @Override
    public final void insertUpdate(DocumentEvent e) {
        page.onChanged();
    }


    @Override
    public final void removeUpdate(DocumentEvent e) {
        page.onChanged();
    }
}
