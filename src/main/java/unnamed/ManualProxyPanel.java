/*
 * A section for choosing one of three access modes; mode 1 enables a four-part address and a
 * four-part port entered in dotted text fields. buildComponents picks the layout from
 * Config2.instance.allowedRanges. With at most one range it shows the rows of fields; with more it
 * shows a read-only table of the ranges. Radio clicks reach actionPerformed, which recomputes
 * enabled state and refreshes the dialog. onReset copies the settings into the fields and
 * onPrepare reads them back. handleEvent compares the result against the panel's baseline settings
 * in this.current.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

final class ManualProxyPanel extends SectionPanel implements Configurable, ActionListener {
    /**
     * Three radio buttons; the selected index is stored as ProxySettings.accessMode, and index 1
     * is the mode that enables the address and port inputs.
     */
    private JRadioButton[] modeButtons;
    /**
     * Four fields, one per dotted part of the address. Index 0 is the leftmost part, matching the
     * octet arrays in AddressEntry.
     */
    private JTextField[] addressFields;
    /**
     * Four fields, one per dotted part of the port value, in the same left-to-right order as
     * getPortOctets.
     */
    private JTextField[] portFields;
    private JLabel addressLabel;
    private JLabel firstDotLabel;
    private JLabel secondDotLabel;
    private JLabel thirdDotLabel;
    private JLabel portLabel;
    private JLabel portFirstDotLabel;
    private JLabel portSecondDotLabel;
    private JLabel portThirdDotLabel;
    /**
     * Gets a model and styling only in the many-ranges branch of buildComponents, but
     * updateEnabledState colours it in both branches.
     */
    private JTable exceptionTable;
    private JScrollPane tableScroll;
    private TitledPanel tableWrapper;
    private JEditorPane tableNoteEditor;
    /**
     * Added to the layout only when FeatureFlags.advancedProxy is set.
     */
    private TitledPanel noteWrapper;
    private JEditorPane noteEditor;

    private ProxyPrefsDialog owner;

    ManualProxyPanel(ProxyPrefsDialog owner) {
        super(owner);
        this.owner = owner;
    }

    /**
     * The panel is handed to the radio button factory as listener, so every mode selection arrives
     * here. Enabled state is updated before the dialog refresh so the refresh sees the new state.
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        updateEnabledState();
        owner.dialog.refresh();
    }

    @Override
    public final void buildComponents() {
        this.modeButtons = ComponentFactory.createRadioButtons(3, this);
        // Puts each button's text at the top relative to its icon, so multi-line labels align with
        // the button rather than centring on it.
        this.modeButtons[0].setVerticalTextPosition(JRadioButton.TOP);
        this.modeButtons[1].setVerticalTextPosition(JRadioButton.TOP);
        this.modeButtons[2].setVerticalTextPosition(JRadioButton.TOP);

        this.portFields = new JTextField[4];
        this.addressFields = new JTextField[4];

        // Counts down: the test sees 4 and then decrements, so the body runs for indexes 3, 2, 1
        // and 0. Each field needs its own document, because Swing text fields sharing one Document
        // would show the same text.
        for (int index = 4; index-- > 0;) {
            this.addressFields[index] = ComponentFactory.createTextField(
                            new LengthLimitedDocument(), null, 3,
                            owner.dialog.textFieldOptions);
            this.portFields[index] = ComponentFactory.createTextField(
                            new LengthLimitedDocument(), null, 3,
                            owner.dialog.textFieldOptions);
        }

        this.addressLabel = new JLabel();
        this.firstDotLabel = new JLabel(".");
        this.secondDotLabel = new JLabel(".");
        this.thirdDotLabel = new JLabel(".");

        this.portLabel = new JLabel();
        this.portFirstDotLabel = new JLabel(".");
        this.portSecondDotLabel = new JLabel(".");
        this.portThirdDotLabel = new JLabel(".");

        this.tableNoteEditor = ComponentFactory.createEditorPane(false, 0, 0);
        this.noteEditor = ComponentFactory.createEditorPane(false, 0, 0);

        CellConstraints constraints = new CellConstraints();
        FormLayout tableNoteLayout = new FormLayout(
            "p:g", // columns
            "p");  // rows

        // The table note and the advanced-proxy note each sit in their own titled wrapper; both
        // wrappers get their titles in registerComponents.
        this.tableWrapper = new TitledPanel(tableNoteLayout);
        this.tableWrapper.add(tableNoteEditor, constraints.xy(1, 1));
        FormLayout evalLayout = new FormLayout("p:g", "p");
        this.noteWrapper = new TitledPanel(evalLayout);
        this.noteWrapper.add(noteEditor, constraints.xy(1, 1));
        this.exceptionTable = new JTable();
        this.tableScroll = new JScrollPane(exceptionTable);
        
        // A null or one-entry range list uses the editable field rows; for example, three
        // configured ranges use the table branch instead.
        if (Config2.instance.allowedRanges == null || Config2.instance.allowedRanges.length <= 1) {
            // Eight columns alternate field and dot: label, part, dot, part, dot, part, dot, part.
            // Row 1 holds the address, and row 3 holds the port after a 3dlu gap.
            FormLayout rowLayout = new FormLayout(
                "p, p, p, p, p, p, p, p", // columns
                "p, 3dlu, p");  // rows

            JPanel rowPanel = new JPanel(rowLayout);
            rowPanel.setOpaque(false);
            rowPanel.add(this.addressLabel, constraints.xy(1, 1));
            rowPanel.add(this.addressFields[0], constraints.xy(2, 1));
            rowPanel.add(this.firstDotLabel, constraints.xy(3, 1));
            rowPanel.add(this.addressFields[1], constraints.xy(4, 1));
            rowPanel.add(this.secondDotLabel, constraints.xy(5, 1));
            rowPanel.add(this.addressFields[2], constraints.xy(6, 1));
            rowPanel.add(this.thirdDotLabel, constraints.xy(7, 1));
            rowPanel.add(this.addressFields[3], constraints.xy(8, 1));
            rowPanel.add(this.portLabel, constraints.xy(1, 3));
            rowPanel.add(this.portFields[0], constraints.xy(2, 3));
            rowPanel.add(this.portFirstDotLabel, constraints.xy(3, 3));
            rowPanel.add(this.portFields[1], constraints.xy(4, 3));
            rowPanel.add(this.portSecondDotLabel, constraints.xy(5, 3));
            rowPanel.add(this.portFields[2], constraints.xy(6, 3));
            rowPanel.add(this.portThirdDotLabel, constraints.xy(7, 3));
            rowPanel.add(this.portFields[3], constraints.xy(8, 3));

            // The 15dlu first column indents the field rows in column 2 under mode button 1. The
            // buttons span all three columns.
            FormLayout modeLayout = new FormLayout(
                "15dlu, p, p:g", // columns
                "p, 4dlu,p, 3dlu, p, 4dlu,p"); // rows

            JPanel modePanel = new JPanel(modeLayout);
            modePanel.setOpaque(false);
            modePanel.add(this.modeButtons[0], constraints.xyw(1, 1, 3));
            modePanel.add(this.modeButtons[1], constraints.xyw(1, 3, 3));
            modePanel.add(rowPanel, constraints.xy(2, 5));
            modePanel.add(this.modeButtons[2], constraints.xyw(1, 7, 3));

            // Row 1 is the title, row 2 the mode panel, row 3 a 15dlu gap and row 4 the table
            // note.
            FormLayout portLayout = new FormLayout(
                "p:g", // columns
                "p, p, 15dlu,p"); // rows
            this.contentPanel.setLayout(portLayout);
            this.contentPanel.add(this.titleLabel, constraints.xy(1, 1));
            this.contentPanel.add(modePanel, constraints.xy(1, 2));
            this.contentPanel.add(tableWrapper, constraints.xy(1, 4));

            // Rows 5 and 6 are appended before the note is placed in row 6. Only mode 0 stays
            // selectable, and the fields are made non-opaque so they blend into the panel.
            if (FeatureFlags.advancedProxy) {
                portLayout.appendRow(RowSpec.decode("15dlu"));
                portLayout.appendRow(RowSpec.decode("p"));

                this.contentPanel.add(this.noteWrapper, constraints.xy(1, 6));

                ComponentFactory.setEnabled(this.modeButtons[1], false);
                ComponentFactory.setEnabled(this.modeButtons[2], false);

                for (int index = 4; index-- > 0;) {
                    this.portFields[index].setOpaque(false);
                    this.addressFields[index].setOpaque(false);
                }
            }
        } else {
            // The table is filled straight from the configured ranges. A small preferred viewport
            // (10x20) lets the growing "f:p:g" row below decide the table's real height.
            this.exceptionTable.setModel(new AddressTableModel(Config2.instance.allowedRanges));
            this.exceptionTable.setShowGrid(false);
            this.exceptionTable.setRowMargin(0);
            this.exceptionTable.setShowHorizontalLines(false);
            this.exceptionTable.setShowVerticalLines(false);
            this.exceptionTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.exceptionTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
            this.exceptionTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            this.exceptionTable.setRowHeight(18);
    
            // One renderer instance serves both columns, so the model must have at least two
            // columns.
            CellRenderer renderer = new CellRenderer();
            TableColumnModel model = exceptionTable.getColumnModel();
    
            model.getColumn(0).setCellRenderer(renderer);
            model.getColumn(1).setCellRenderer(renderer);
    
            JTableHeader header = this.exceptionTable.getTableHeader();
    
            header.setReorderingAllowed(false);
            header.setBackground(Color.WHITE);
            this.tableScroll.getViewport().setBackground(Color.white);
            this.tableScroll.setOpaque(false);
    
            // The table sits in column 2, row 6, indented by the 15dlu first column under mode
            // button 1. Row 6 is the only growing row, so extra height goes to the table.
            FormLayout portLayout = new FormLayout(
                "15dlu, p:g, p:g", // columns
                "p, p, 4dlu,p, 3dlu, f:p:g, 4dlu,p, 15dlu,p"); // rows

            this.contentPanel.setLayout(portLayout);
            this.contentPanel.add(this.titleLabel, constraints.xyw(1, 1, 3));
            this.contentPanel.add(this.modeButtons[0], constraints.xyw(1, 2, 3));
            this.contentPanel.add(this.modeButtons[1], constraints.xyw(1, 4, 3));
            this.contentPanel.add(this.tableScroll, constraints.xy(2, 6));
            this.contentPanel.add(this.modeButtons[2], constraints.xyw(1, 8, 3));
            this.contentPanel.add(this.tableWrapper, constraints.xyw(1, 10, 3));

            // Here the appended rows are 11 and 12, and the note goes in row 12 below the table
            // note.
            if (FeatureFlags.advancedProxy) {
                portLayout.appendRow(RowSpec.decode("15dlu"));
                portLayout.appendRow(RowSpec.decode("p"));

                this.contentPanel.add(this.noteWrapper, constraints.xyw(1, 12, 3));

                ComponentFactory.setEnabled(this.modeButtons[1], false);
                ComponentFactory.setEnabled(this.modeButtons[2], false);

                for (int index = 4; index-- > 0;) {
                    this.addressFields[index].setOpaque(false);
                    this.portFields[index].setOpaque(false);
                }
            }
        }
    }

    /**
     * Inputs are enabled only when FeatureFlags.manualEnabled is set and mode 1 is selected. For
     * example, mode 1 with the flag off still disables every field, label and the table, and
     * paints their backgrounds in AppContext.panelBackground instead of white.
     */
    private void updateEnabledState() {
        boolean enabled = FeatureFlags.manualEnabled && this.modeButtons[1].isSelected();

        for (int index = 0; index < 4; index++) {
            ComponentFactory.setEnabled(this.addressFields[index], enabled);
            ComponentFactory.setEnabled(this.portFields[index], enabled);
        }

        ComponentFactory.setEnabled(this.addressLabel, enabled);
        ComponentFactory.setEnabled(this.firstDotLabel, enabled);
        ComponentFactory.setEnabled(this.secondDotLabel, enabled);
        ComponentFactory.setEnabled(this.thirdDotLabel, enabled);

        ComponentFactory.setEnabled(this.portLabel, enabled);
        ComponentFactory.setEnabled(this.portFirstDotLabel, enabled);
        ComponentFactory.setEnabled(this.portSecondDotLabel, enabled);
        ComponentFactory.setEnabled(this.portThirdDotLabel, enabled);

        Color background = enabled ? Color.WHITE
                : AppContext.panelBackground;

        ComponentFactory.setEnabled(this.exceptionTable, enabled);
        exceptionTable.setBackground(background);
        exceptionTable.getTableHeader().setBackground( background );
        this.tableScroll.getViewport().setBackground(background);
    }

    /**
     * The selected mode is stored first. If the settings already carry more than one range, they
     * are left untouched, because the table offers no editing. Otherwise the fields are read as
     * numbers, with -1 from getValue meaning no value. A missing part becomes 0 and drops mode 1
     * back to mode 0. For example, address parts "10", "", "0", "1" give octets [10, 0, 0, 1] and
     * mode 0. The range list is then replaced by a single new entry.
     */
    @Override
    protected final void onPrepare(ProxySettings current) {
        current.accessMode = ComponentFactory.getSelectedIndex(this.modeButtons);
        if (current.allowedRanges != null && current.allowedRanges.length>1) return;

        int[] addressOctets = new int[4];
        int[] portOctets = new int[4];

        for (int index = 0; index < 4; index++) {
            addressOctets[index] = ((LengthLimitedDocument) this.addressFields[index].getDocument()).getValue(-1);
            if (addressOctets[index] == -1) {
                addressOctets[index] = 0;
                if (current.accessMode == 1) {
                    current.accessMode = 0;
                }
            }

            portOctets[index] = ((LengthLimitedDocument) this.portFields[index].getDocument()).getValue(-1);
            if (portOctets[index] == -1) {
                portOctets[index] = 0;
                if (current.accessMode == 1) {
                    current.accessMode = 0;
                }
            }
        }


        AddressEntry entry = new AddressEntry();
        entry.setAddressOctets(addressOctets);
        entry.setPortOctets(portOctets);

        current.allowedRanges = new AddressEntry[]{entry};
    }

    /**
     * accessMode must be 0, 1 or 2, or indexing modeButtons throws. Only the first range entry is
     * shown, so a non-null range array must be non-empty. A part outside 0..255 blanks its field,
     * paints it red and forces mode 0. For example, port octets [8, 8, 8, 300] blank the fourth
     * port field. updateEnabledState runs last, so any forced mode 0 also disables the inputs.
     */
    @Override
    protected final void onReset(ProxySettings current) {
        this.modeButtons[current.accessMode].setSelected(true);

        if (current.allowedRanges != null) {
            AddressEntry entry = current.allowedRanges[0];
            int[] addressOctets = entry.getAddressOctets();
            int[] portOctets = entry.getPortOctets();
            int value;

            for (int index = 0; index < 4; index++) {
                if ((value = addressOctets[index]) < 0 || value > 255) {
                    this.addressFields[index].setText("");
                    this.addressFields[index].setBackground(Color.RED);
                    this.modeButtons[0].setSelected(true);
                } else {
                    this.addressFields[index].setText(Integer.toString(value));
                    this.addressFields[index].setBackground(Color.WHITE);
                }

                if ((value = portOctets[index]) < 0 || value > 255) {
                    this.portFields[index].setText("");
                    this.portFields[index].setBackground(Color.RED);
                    this.modeButtons[0].setSelected(true);
                } else {
                    this.portFields[index].setText(Integer.toString(value));
                    this.portFields[index].setBackground(Color.WHITE);
                }
            }
        }

        updateEnabledState();
    }

    /**
     * Compares against the baseline in this.current. When both sides have ranges, only the first
     * entries' address and port octets are compared. A null list on exactly one side counts as
     * changed, and with both null only accessMode decides. The result is also kept in
     * this.changed.
     */
    @Override
    public final boolean handleEvent(ProxySettings current) {
        boolean changed = false;

        if (this.current.allowedRanges != null && current.allowedRanges != null) {
            changed = ChangeDetector.differs(this.current.allowedRanges[0]
                            .getAddressOctets(), current.allowedRanges[0]
                            .getAddressOctets())
                            || ChangeDetector.differs(this.current.allowedRanges[0]
                                            .getPortOctets(),
                                            current.allowedRanges[0].getPortOctets());
        } else if (this.current.allowedRanges != null && current.allowedRanges == null) {
            changed = true;
        } else if (this.current.allowedRanges == null && current.allowedRanges != null) {
            changed = true;
        }

        return this.changed = this.current.accessMode != current.accessMode || changed;
    }

    @Override
    public final void registerComponents() {
        this.registry.register(this.titleLabel, 752);

        this.registry.register(this.modeButtons[0], 750);
        this.registry.register(this.modeButtons[1], 749);
        this.registry.register(this.modeButtons[2], 736);

        this.registry.register(this.addressLabel, 748);
        this.registry.register(this.portLabel, 747);

        this.registry.register(this.addressFields[0], 744);
        this.registry.register(this.addressFields[1], 743);
        this.registry.register(this.addressFields[2], 742);
        this.registry.register(this.addressFields[3], 741);
        this.registry.register(this.portFields[0], 740);
        this.registry.register(this.portFields[1], 739);
        this.registry.register(this.portFields[2], 738);
        this.registry.register(this.portFields[3], 737);

        this.tableWrapper.setTitle(755, 755);
        this.registry.register(this.tableNoteEditor, 751);

        this.noteWrapper.setTitle(792, 792);
        // The note editor is registered under the id from BasePanel.getStatusId() rather than a
        // fixed number.
        this.registry.register(this.noteEditor, BasePanel.getStatusId());
    }

    @Override
    public final int getTitleId() {
        return 754;
    }

    @Override
    public final int getSectionId() {
        return 753;
    }

    @Override
    public final String[] getHelpKeys() {
        return LocalizedLabels.access;
    }
}
