/*
 * Button listener for ActionPage: a click asks the wizard's controller to advance to step 33,
 * using the page only to reach the wizard.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionPageButtonListener implements ActionListener
{
    private ActionPage page;

    ActionPageButtonListener(ActionPage page) {
        this.page = page;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // jump to step 33
        page.wizard.controller.advance(33);
    }
}
