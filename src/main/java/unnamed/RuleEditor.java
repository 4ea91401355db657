package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The table of filter rules of a set: the type of each rule (disable, white, black) and its text.
 */
final class RuleEditor {
    final RuleModel model = new RuleModel();
    final JTable table;
    final JScrollPane scrollPane;
    /** False while the set is locked. */
    boolean editable = true;
    private final JPanel panel;

    RuleEditor(final SetupFrame owner) {
        this.table = new JTable(this.model);
        this.table.setRowHeight(18);
        this.table.setShowGrid(false);
        this.table.setPreferredScrollableViewportSize(new Dimension(10, 20));
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.getColumnModel().getColumn(0).setMaxWidth(80);
        this.table.getColumnModel().getColumn(0).setCellRenderer(new ChoiceCellRenderer(1, SetupFrame.flagChoices));
        this.table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JComboBox<>(SetupFrame.flagChoices)));
        this.scrollPane = new JScrollPane(this.table);
        this.scrollPane.getViewport().setBackground(Color.WHITE);
        final JPopupMenu menu = new JPopupMenu();
        menu.add(new AbstractAction(Messages.get(867)) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                RuleEditor.this.addRule("*.*.*/*/", 1, RuleEditor.this.model.getRowCount(), 1);
            }
        });
        menu.add(new AbstractAction(Messages.get(55)) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final int[] rows = RuleEditor.this.table.getSelectedRows();
                for (int i = rows.length; i-- > 0;) {
                    RuleEditor.this.model.removeRow(rows[i]);
                }
            }
        });
        final MouseAdapter popup = new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                this.mouseReleased(e);
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                if (e.isPopupTrigger() && RuleEditor.this.editable) {
                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
        this.table.addMouseListener(popup);
        this.scrollPane.getViewport().addMouseListener(popup);
        this.panel = new JPanel(new BorderLayout());
        this.panel.setOpaque(false);
        this.panel.add(this.scrollPane, BorderLayout.CENTER);
    }

    final JPanel getPanel() {
        return this.panel;
    }

    /**
     * Shows and edits the given list of rules.
     */
    final void setRules(final List rules) {
        this.model.rules = rules;
        this.model.fireTableDataChanged();
    }

    /**
     * Adds a rule at the end; the result tells whether an equal rule was there already.
     * A cell given by row and column is then edited (-1 for none).
     */
    final Added addRule(final String text, final int type, final int row, final int column) {
        final UrlRule rule = new UrlRule(type, text);
        final Added added = new Added();
        for (final Object other : this.model.rules) {
            added.duplicate |= ((UrlRule) other).hasType(type) && ((UrlRule) other).getExpression().equals(rule.getExpression());
        }
        this.model.rules.add(rule);
        this.model.fireTableDataChanged();
        if (row >= 0 && column >= 0) {
            this.table.editCellAt(row, column);
        }
        return added;
    }

    /** The outcome of addRule. */
    static final class Added {
        boolean duplicate;
    }

    final class RuleModel extends AbstractTableModel {
        List rules = new ArrayList();

        final Object getRule(final int row) {
            return this.rules.get(row);
        }

        final void removeRow(final int row) {
            this.rules.remove(row);
            this.fireTableRowsDeleted(row, row);
        }

        @Override
        public int getRowCount() {
            return this.rules.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(final int column) {
            return Messages.get(205 + column);
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            final UrlRule rule = (UrlRule) this.rules.get(row);
            if (column == 1) {
                return rule.getExpression();
            }
            for (final ChoiceOption choice : SetupFrame.flagChoices) {
                if (rule.hasType(choice.value)) {
                    return choice;
                }
            }
            return null;
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            return RuleEditor.this.editable;
        }

        @Override
        public void setValueAt(final Object value, final int row, final int column) {
            final UrlRule rule = (UrlRule) this.rules.get(row);
            if (column == 1) {
                this.rules.set(row, new UrlRule(rule.type, value.toString()));
            }
            else if (value instanceof ChoiceOption) {
                rule.type = ((ChoiceOption) value).value;
            }
            this.fireTableCellUpdated(row, column);
        }
    }
}
