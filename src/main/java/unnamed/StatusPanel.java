/*
 * Wizard page shown while activation runs. Each showing starts a new ActivationThread, which fills
 * result and later advances the wizard to page 12 or 14. Both page ids are -2, and back, skip and
 * completion all report false, so the user cannot navigate away by hand.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JLabel;

final class StatusPanel extends BasePanel {

    private JLabel statusLabel = new JLabel("");

    /**
     * Null while a run is in progress or has not started; afterwards it holds an Integer HTTP code
     * or a String failure description, which ResultPanel reads.
     */
    protected Object result;

    StatusPanel(MainWindow2 wizard) {
        super(wizard);

        this.wizard.bindAccessibleParent(statusLabel);

        setLayout(new FormLayout("p", "p"));

        CellConstraints constraints = new CellConstraints();
        add(statusLabel, constraints.xy(1, 1));
    }

    @Override
    public final void onShow() {
        // A new thread is started every time the page is shown; nothing here waits for or stops an
        // earlier one.
        new ActivationThread(this, "").start();
    }

    @Override
    public final int getNextPageId() {
        return -2;
    }

    @Override
    public final int getPageIndex() {
        return -2;
    }

    @Override
    protected final boolean canGoBack() {
        return false;
    }

    @Override
    public final boolean isSkipAllowed() {
        return false;
    }

    @Override
    public final boolean isComplete() {
        return false;
    }

    @Override
    protected final void refreshText() {
        wizard.showStatus(-1, 518);
        messages.setLabel(statusLabel, 516);
    }
}
