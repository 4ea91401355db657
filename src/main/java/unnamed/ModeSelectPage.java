/*
 * A wizard page with radio buttons for four tools plus a skip choice; leaving it with a tool
 * selected starts that tool on a background thread that shares the controller's history arguments.
 * onShow preselects a tool from the keys found in history, and when a tool ends up selected
 * instead of skip, the page clicks the wizard's OK button by itself. The selection also decides
 * which help topic RunListener opens, and whether the wizard moves to page 21 (skip) or 40 (a tool
 * started).
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;

final class ModeSelectPage extends BasePanel {
    private JEditorPane introPane;
    private JRadioButton indexerButton;
    private JRadioButton updateButton;
    private JRadioButton skipButton;
    private JRadioButton mirrorButton;
    private JRadioButton noneButton;
    private JRadioButton convertButton;
    /**
     * Both stay null in compact mode, which refreshText checks.
     */
    private TitledPanel extraPanel = null;
    private JEditorPane extraPane = null;

    ModeSelectPage(MainWindow2 wizard) {
        super(wizard);
        this.introPane = new HelpPane();
        this.indexerButton = new JRadioButton("", false);
        this.updateButton = new JRadioButton("", false);
        this.mirrorButton = new JRadioButton("", false);
        this.convertButton = new JRadioButton("", false);
        this.noneButton = new JRadioButton("", false);
        // Skip starts as the selected button, so the group always has one selection before onShow.
        this.skipButton = new JRadioButton("", true);
        this.skipButton.grabFocus();
        this.indexerButton.setOpaque(false);
        this.updateButton.setOpaque(false);
        this.mirrorButton.setOpaque(false);
        this.convertButton.setOpaque(false);
        this.noneButton.setOpaque(false);
        this.skipButton.setOpaque(false);
        ButtonGroup group = new ButtonGroup();
        group.add(this.indexerButton);
        group.add(this.updateButton);
        group.add(this.mirrorButton);
        group.add(this.convertButton);
        group.add(this.skipButton);
        this.wizard.bindAccessibleParent(this.introPane);
        this.setAccessibleParent2(this.indexerButton, this.introPane);
        this.setAccessibleParent2(this.updateButton, this.introPane);
        this.setAccessibleParent2(this.mirrorButton, this.introPane);
        this.setAccessibleParent2(this.convertButton, this.introPane);
        this.setAccessibleParent2(this.noneButton, this.introPane);
        this.setAccessibleParent2(this.skipButton, this.introPane);
        CellConstraints cc = new CellConstraints();
        FormLayout layout;
        // Thirteen rows: intro in row 1, tool buttons in rows 3, 5, 7 and 9 separated by 10dlu
        // gaps, zero-height rows 11 and 12, and skip in row 13.
        this.setLayout(layout = new FormLayout("f:p:g", "p, 10dlu, p, 10dlu, p, 10dlu, p, 10dlu, p, 10dlu, 0px, 0px,p"));
        this.add(this.indexerButton, cc.xy(1, 3));
        this.add(this.updateButton, cc.xy(1, 5));
        this.add(this.mirrorButton, cc.xy(1, 7));
        this.add(this.convertButton, cc.xy(1, 9));
        this.add(this.introPane, cc.xy(1, 1));
        this.add(this.skipButton, cc.xy(1, 13));
        // Outside compact mode, rows 14 (10dlu gap), 15 (content) and 16 (3dlu) are appended, and
        // a titled panel with a second help pane goes into row 15.
        if (!FeatureFlags.compactMode) {
            layout.appendRow(RowSpec.decode("10dlu"));
            layout.appendRow(RowSpec.decode("p"));
            layout.appendRow(RowSpec.decode("3dlu"));
            this.extraPane = new HelpPane();
            this.extraPanel = new TitledPanel(new FormLayout("p:g", "p"));
            this.extraPanel.add(this.extraPane, cc.xy(1, 1));
            this.add(this.extraPanel, cc.xy(1, 15));
            this.wizard.bindAccessibleParent(this.extraPanel);
            this.setAccessibleParent2(this.extraPane, this.extraPanel);
        }
        this.skipButton.grabFocus();
    }

    @Override
    protected final void refreshText() {
        this.wizard.showStatus(-1, 483);
        BasePanel.messages.setText(this.introPane, 482);
        BasePanel.messages.setText(this.indexerButton, 481);
        BasePanel.messages.setText(this.updateButton, 480);
        BasePanel.messages.setText(this.mirrorButton, 479);
        BasePanel.messages.setText(this.convertButton, 478);
        BasePanel.messages.setText(this.skipButton, 476);
        if (this.extraPanel != null) {
            this.extraPanel.setTitle(792, 792);
            BasePanel.messages.setText(this.extraPane, this.getStatusId());
        }
    }

    /**
     * Topics for RunListener: the first array is the topic, and the second, given only for the
     * indexer, becomes its parameter. With skip selected, the installation topic is used.
     */
    @Override
    protected final String[][] getTranslationKeys() {
        if (this.indexerButton.isSelected()) {
            return new String[][]{LocalizedLabels.indexerTopic, LocalizedLabels.indexerSection};
        }
        if (this.updateButton.isSelected()) {
            return new String[][]{LocalizedLabels.updateTopic};
        }
        if (this.mirrorButton.isSelected()) {
            return new String[][]{LocalizedLabels.mirrorTopic};
        }
        if (this.convertButton.isSelected()) {
            return new String[][]{LocalizedLabels.convertTopic};
        }
        return new String[][]{LocalizedLabels.installationTopic};
    }

    /**
     * The tool buttons follow FeatureFlags.toolsEnabled. With tools enabled, the first key found
     * in the order indexer, update, mirror, convert selects its button; for example, history
     * holding update and mirror selects update. Selecting a button clears skip through the shared
     * group. If skip is then no longer selected, OK is clicked at once. If skip is still selected,
     * the indexer is preselected instead and the user decides.
     */
    @Override
    public final void onShow() {
        Arguments history = this.wizard.controller.history;
        this.skipButton.grabFocus();
        boolean enabled = FeatureFlags.toolsEnabled;
        setEnabledAndFocus(this.indexerButton, enabled);
        setEnabledAndFocus(this.updateButton, enabled);
        setEnabledAndFocus(this.mirrorButton, enabled);
        setEnabledAndFocus(this.convertButton, enabled);
        setEnabledAndFocus(this.noneButton, enabled);
        if (enabled) {
            if (history.has("indexer")) {
                this.indexerButton.setSelected(true);
                this.indexerButton.grabFocus();
            } else if (history.has("update")) {
                this.updateButton.setSelected(true);
                this.updateButton.grabFocus();
            } else if (history.has("mirror")) {
                this.mirrorButton.setSelected(true);
                this.mirrorButton.grabFocus();
            } else if (history.has("convert")) {
                this.convertButton.setSelected(true);
                this.convertButton.grabFocus();
            }
        }
        if (this.skipButton.isSelected()) {
            if (enabled) {
                this.indexerButton.setSelected(true);
                this.indexerButton.grabFocus();
            }
        } else {
            this.wizard.okButton.doClick();
        }
    }

    @Override
    public final boolean isSkipAllowed() {
        // Next stays disabled, so the page is left only through OK.
        return false;
    }

    @Override
    public final int getPageIndex() {
        // With -2, NavigateListener ignores the next button on this page.
        return -2;
    }

    @Override
    public final int getNextPageId() {
        // Skip goes to page 21 and starts no thread.
        if (this.skipButton.isSelected()) {
            return 21;
        }
        ModeSelectPage panel = this;
        Arguments history = panel.wizard.controller.history;
        // Each call with a tool selected starts a new thread with an empty name: indexer starts
        // IndexerThread, convert starts UpdaterThread, update starts MirrorThread and mirror
        // starts ConverterThread.
        if (panel.indexerButton.isSelected()) {
            new IndexerThread("", history).start();
        } else if (panel.convertButton.isSelected()) {
            new UpdaterThread("", history).start();
        } else if (panel.updateButton.isSelected()) {
            new MirrorThread("", history).start();
        } else if (panel.mirrorButton.isSelected()) {
            new ConverterThread("", history).start();
        }
        // Any choice other than skip leads to page 40 once its thread has been started.
        return 40;
    }
}
