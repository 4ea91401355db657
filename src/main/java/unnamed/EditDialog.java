package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits the filter sets of a filter page (archival, advertising or session filter): the sets on
 * the left (new set), the rules of the chosen set on the right (add, delete, edit in the table).
 * OK writes the changed sets to their files and lists them on the page again.
 */
public class EditDialog extends JDialog implements ActionListener, ListSelectionListener {
	/** background of every other row in the rule tables */
	public static final Color DEFAULT = new Color(0xF0F8FF);
	JTable table;
	private final AppContext context;
	private final AppWindow page;
	private final AdvertisingCodec codec;
	private final FilterStore store;
	private final AbstractRowTableModel model;
	/** copies of the sets shown so far, saved on OK */
	private final Map<String, List> sets = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final DefaultListModel<String> names = new DefaultListModel<>();
	private final JList<String> setList = new JList<>(this.names);
	private final JButton newButton = new JButton(Messages.get(1032));
	private final JButton addButton = new JButton(Messages.get(867));
	private final JButton deleteButton = new JButton(Messages.get(55));
	private final JButton okButton = new JButton(Messages.get(1018));
	private final JButton cancelButton = new JButton(Messages.get(1009));

	public EditDialog(final AppContext context, final SubPage page) {
		super(context, Messages.get(869), true);
		this.context = context;
		this.page = (AppWindow) page;
		final int codeColumn;
		final String[] codes;
		if (page instanceof SortedTablePanel) {
			this.codec = ArchivalCodec.instance;
			this.store = ArchivalCodec.store;
			this.model = new CodedTableModel(true);
			codeColumn = 0;
			codes = ArchivalLabels.names;
		} else if (page instanceof SortedListPanel) {
			this.codec = ProxyRuleParser.instance;
			this.store = ProxyRuleParser.store;
			this.model = new DetailedTableModel(true);
			codeColumn = 3;
			codes = SessionLabels.names;
		} else {
			this.codec = AdvertisingCodec.instance;
			this.store = AdvertisingCodec.store;
			this.model = new ItemTableModel(true);
			codeColumn = -1;
			codes = null;
		}
		this.table = new JTable(this.model);
		this.table.setDefaultRenderer(Object.class, new StyledCellRenderer(codeColumn + 1, DEFAULT));
		this.table.setRowHeight(18);
		this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (codes != null) {
			final JComboBox<TextChoiceOption> box = new JComboBox<>();
			for (int i = 0; i < codes.length; i++) {
				box.addItem(new TextChoiceOption(i, codes[i]));
			}
			this.table.getColumnModel().getColumn(codeColumn).setCellEditor(new DefaultCellEditor(box));
		}
		for (final String name : this.store.names()) {
			this.names.addElement(name);
		}
		this.setList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setList.addListSelectionListener(this);
		for (final JButton button : new JButton[]{this.newButton, this.addButton, this.deleteButton, this.okButton, this.cancelButton}) {
			button.addActionListener(this);
		}
		final JPanel left = new JPanel(new BorderLayout());
		left.add(new JScrollPane(this.setList), BorderLayout.CENTER);
		left.add(this.newButton, BorderLayout.SOUTH);
		final JPanel ruleButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ruleButtons.add(this.addButton);
		ruleButtons.add(this.deleteButton);
		final JPanel right = new JPanel(new BorderLayout());
		right.add(new JScrollPane(this.table), BorderLayout.CENTER);
		right.add(ruleButtons, BorderLayout.SOUTH);
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(this.okButton);
		buttons.add(this.cancelButton);
		final JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		content.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(this.okButton);
		install();
		if (!this.names.isEmpty()) {
			this.setList.setSelectedIndex(0);
		}
		updateButtons();
		setSize(720, 420);
		setLocationRelativeTo(context);
		setVisible(true);
	}

	/** Adds listeners to the table before the dialog shows. */
	void install() {
	}

	@Override
	public final void valueChanged(final ListSelectionEvent event) {
		if (!event.getValueIsAdjusting()) {
			final String name = this.setList.getSelectedValue();
			this.model.setRows(name == null ? null : rulesOf(name));
			updateButtons();
		}
	}

	/** @return the editable copy of a set's rules */
	private List rulesOf(final String name) {
		List rules = this.sets.get(name);
		if (rules == null) {
			rules = new ArrayList();
			for (final Object rule : this.store.toRows(name)) {
				rules.add(copy((Row) rule));
			}
			this.sets.put(name, rules);
		}
		return rules;
	}

	private static Row copy(final Row rule) {
		if (rule instanceof ProxyRule) {
			final ProxyRule proxyRule = (ProxyRule) rule;
			final ProxyRule copy = new ProxyRule(proxyRule.getPattern(), proxyRule.code, proxyRule.getCondition());
			copy.priority = proxyRule.priority;
			return copy;
		}
		if (rule instanceof CodedEntry) {
			final CodedEntry copy = new CodedEntry(((CodedEntry) rule).getPattern());
			copy.code = ((CodedEntry) rule).code;
			return copy;
		}
		return new AdvertisingRule(((AdvertisingRule) rule).getPattern());
	}

	private void updateButtons() {
		final boolean set = this.setList.getSelectedValue() != null;
		this.addButton.setEnabled(set);
		this.deleteButton.setEnabled(set);
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		final Object source = event.getSource();
		if (source == this.newButton) {
			final String name = JOptionPane.showInputDialog(this, Messages.get(1030), Messages.get(1032), JOptionPane.QUESTION_MESSAGE);
			if (name != null && !name.trim().isEmpty() && Collections.list(this.names.elements()).stream().noneMatch(name.trim()::equalsIgnoreCase)) {
				this.sets.put(name.trim(), new ArrayList());
				this.names.addElement(name.trim());
				this.setList.setSelectedValue(name.trim(), true);
			}
		} else if (source == this.addButton) {
			final Row rule;
			if (this.model instanceof DetailedTableModel) {
				rule = new ProxyRule("*.*.*", 1, "*sid*");
				((ProxyRule) rule).priority = this.model.getRowCount();
			} else if (this.model instanceof CodedTableModel) {
				rule = new CodedEntry("*.*.*/*/*.*");
			} else {
				rule = new AdvertisingRule("*.domain.*");
			}
			this.model.setValueAt(rule, -1, 0);
			this.table.setRowSelectionInterval(this.model.getRowCount() - 1, this.model.getRowCount() - 1);
		} else if (source == this.deleteButton) {
			final int row = this.table.getSelectedRow();
			if (row >= 0) {
				if (this.table.isEditing()) {
					this.table.getCellEditor().cancelCellEditing();
				}
				this.model.getRows().remove(row);
				this.model.fireTableRowsDeleted(row, row);
			}
		} else {
			if (this.table.isEditing()) {
				this.table.getCellEditor().stopCellEditing();
			}
			if (source == this.okButton) {
				save();
			}
			dispose();
		}
	}

	/** Writes the sets shown to their files and lists them on the page again. */
	private void save() {
		for (final Map.Entry<String, List> set : this.sets.entrySet()) {
			final String name = set.getKey();
			final List rules = set.getValue();
			this.store.put(name, rules);
			if (this.codec instanceof ArchivalCodec) {
				new ArchivalFilterStore().saveArchive(name, rules);
			} else if (this.codec instanceof ProxyRuleParser) {
				new SessionFilterStore().save(name, rules);
			} else {
				new FilterSet("config/filter/url/", "URL").saveFilters(name, rules);
			}
		}
		this.codec.setDefault(this.codec.defaultOnly);
		this.page.reload();
		this.context.refresh();
	}
}
