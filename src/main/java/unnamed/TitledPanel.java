/*
 * Transparent panel with a bold title label and a horizontal separator across its top, above an
 * inner content panel that holds the children. The outer panel uses a JGoodies FormLayout with a
 * header spanning three columns and the content in the middle cell. add(Component, Object) and
 * removeAll act on the content panel, whose layout comes from the constructor or from
 * setContentLayout. setTitle sets the label text, its tooltip and the accessible name from message
 * ids.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public final class TitledPanel extends JPanel {

	private JLabel titleLabel;
	private JPanel contentPanel;
	private CellConstraints cellConstraints = new CellConstraints();

	public TitledPanel(LayoutManager layout) {
		// Default form: 10dlu margins around a growing middle column, then a header row, a 2dlu
		// gap and a growing content row.
		this(layout, "10dlu, p:g, 10dlu", "min, 2dlu, p:g");
	}

	public TitledPanel(LayoutManager layout, String columns, String rows) {
		// Any columns and rows passed in must give at least 3 columns and 3 rows, because the
		// header spans columns 1-3 and the content sits at column 2, row 3.
		super(new FormLayout(columns, rows));
		setOpaque(false);
		titleLabel = new JLabel();
		titleLabel.setOpaque(false);
		Map attributes;
		(attributes = titleLabel.getFont().getAttributes()).put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		titleLabel.setFont(new Font(attributes));
		titleLabel.setVerticalAlignment(0);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 4));
		JPanel header;
		(header = new JPanel(new GridBagLayout())).setOpaque(false);
		GridBagConstraints constraints;
		(constraints = new GridBagConstraints()).anchor = 10;
		constraints.fill = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.0D;
		constraints.weighty = 0.0D;
		header.add(titleLabel, constraints);
		constraints.anchor = 10;
		// Fill 2 is HORIZONTAL. With weightx 1 the separator takes all remaining width in column
		// 1.
		constraints.fill = 2;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0D;
		constraints.weighty = 0.0D;
		header.add(new JSeparator(), constraints);
		contentPanel = new JPanel(layout);
		contentPanel.setOpaque(false);
		// super.add is needed here because this class overrides add(Component, Object) to put
		// children in the content panel.
		super.add(header, cellConstraints.xyw(1, 1, 3));
		super.add(contentPanel, cellConstraints.xy(2, 3));
	}

	public final void setContentLayout(LayoutManager layout) {
		contentPanel.setLayout(layout);
	}

	@Override
	public final void add(Component component, Object constraints) {
		contentPanel.add(component, constraints);
	}

	@Override
	public final void removeAll() {
		contentPanel.removeAll();
	}

	public final void setTitle(int titleId, int tooltipId) {
		String title = Messages.get(titleId);
		// A negative tooltip id means the label gets no tooltip.
		String tooltip = tooltipId >= 0 ? Messages.get(tooltipId) : null;
		String text = title;
		TitledPanel panel = this;
		titleLabel.setText(text);
		panel.titleLabel.setToolTipText(tooltip);
		panel.getAccessibleContext().setAccessibleName(text);
	}

	@Override
	public final void setEnabled(boolean enabled) {
		// Only the title label and this panel change; the content panel and its children keep
		// their enabled state.
		titleLabel.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
