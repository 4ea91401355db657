package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Creates the common controls and sets their texts by text id (see Messages). A text id below 0
 * means "none". HTML panes open their links in the browser.
 */
public final class ComponentFactory {

    public static final ComponentFactory instance = new ComponentFactory();

    /** Opens the activated link of an HTML pane in the browser. */
    static final HyperlinkListener LINK_OPENER = new HyperlinkListener() {
        @Override
        public void hyperlinkUpdate(final HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                String url = (e.getURL() != null) ? e.getURL().toString() : e.getDescription();
                if (url == null && e.getSource() instanceof JComponent) {
                    url = (String) ((JComponent) e.getSource()).getClientProperty("link");
                }
                if (url != null) {
                    Config2.instance.openUrl(url);
                }
            }
        }
    };

    private ComponentFactory() {
    }

    // ---- creation

    public static JButton createButton(final ActionListener listener) {
        final JButton button = new JButton();
        button.addActionListener(listener);
        return button;
    }

    public static JButton button(final ActionListener listener) {
        return ComponentFactory.createButton(listener);
    }

    public static JCheckBox createCheckBox(final Object listener) {
        final JCheckBox box = new JCheckBox();
        box.setOpaque(false);
        ComponentFactory.listen(box, listener);
        return box;
    }

    public static JCheckBox checkBox(final Object listener) {
        return ComponentFactory.createCheckBox(listener);
    }

    /** A group of radio buttons, the first one selected. */
    public static JRadioButton[] createRadioButtons(final int count, final Object listener) {
        final JRadioButton[] buttons = new JRadioButton[count];
        final ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < count; i++) {
            buttons[i] = new JRadioButton();
            buttons[i].setOpaque(false);
            group.add(buttons[i]);
            ComponentFactory.listen(buttons[i], listener);
        }
        if (count > 0) {
            buttons[0].setSelected(true);
        }
        return buttons;
    }

    private static void listen(final AbstractButton button, final Object listener) {
        if (listener instanceof ActionListener) {
            button.addActionListener((ActionListener) listener);
        }
        else if (listener instanceof ItemListener) {
            button.addItemListener((ItemListener) listener);
        }
    }

    /** A text field; the argument is its document, a font or a document listener. */
    public static JTextField createTextField(final Object arg) {
        return ComponentFactory.createTextField(arg instanceof Document ? (Document) arg : null, null, 0,
                arg instanceof Document ? null : arg);
    }

    public static JTextField createTextField(final Document doc, final String text, final int columns) {
        return ComponentFactory.createTextField(doc, text, columns, null);
    }

    /**
     * A text field with the document (null: a plain one), text and columns; extra is a font, a
     * document or key listener, or null.
     */
    public static JTextField createTextField(final Document doc, final String text, final int columns, final Object extra) {
        final JTextField field = new JTextField(doc, null, columns);
        if (text != null) {
            field.setText(text);
        }
        if (extra instanceof Font) {
            field.setFont((Font) extra);
        }
        else if (extra instanceof DocumentListener) {
            field.getDocument().addDocumentListener((DocumentListener) extra);
        }
        else if (extra instanceof KeyListener) {
            field.addKeyListener((KeyListener) extra);
        }
        else if (extra instanceof ActionListener) {
            field.addActionListener((ActionListener) extra);
        }
        return field;
    }

    public static JTextField textField(final Document doc, final String text, final int columns, final Object extra) {
        return ComponentFactory.createTextField(doc, text, columns, extra);
    }

    /** A read-only HTML pane; rows and columns (when above 0) give its preferred size. */
    public static JEditorPane createEditorPane(final boolean opaque, final int rows, final int columns) {
        final JEditorPane pane = new JEditorPane("text/html", "");
        pane.setEditable(false);
        pane.setOpaque(opaque);
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.addHyperlinkListener(ComponentFactory.LINK_OPENER);
        // a new text does not scroll the page that holds the pane
        ((javax.swing.text.DefaultCaret) pane.getCaret()).setUpdatePolicy(javax.swing.text.DefaultCaret.NEVER_UPDATE);
        ComponentFactory.size(pane, rows, columns);
        return pane;
    }

    public static JEditorPane editorPane(final boolean opaque, final int rows, final int columns) {
        return ComponentFactory.createEditorPane(opaque, rows, columns);
    }

    public static JEditorPane createInfoPane(final boolean opaque, final int rows, final int columns) {
        return ComponentFactory.createEditorPane(opaque, rows, columns);
    }

    public static JTextPane createTextPane() {
        final JTextPane pane = new JTextPane();
        ComponentFactory.setupHtmlPane(pane);
        return pane;
    }

    /** Makes the pane a read-only HTML pane that opens its links. */
    public static void setupHtmlPane(final JTextPane pane) {
        pane.setContentType("text/html");
        pane.setEditable(false);
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.addHyperlinkListener(ComponentFactory.LINK_OPENER);
    }

    private static void size(final JComponent c, final int rows, final int columns) {
        if (rows > 0 && columns > 0) {
            final int h = c.getFontMetrics(c.getFont()).getHeight();
            c.setPreferredSize(new Dimension(columns * h / 2, rows * h));
        }
    }

    /** The caption of a row: a label with the text of the given id. */
    public static JLabel createIcon(final int textId) {
        return new JLabel(Messages.get(textId));
    }

    /** A label for the component. */
    public static JLabel createLabel(final JComponent target) {
        final JLabel label = new JLabel();
        label.setLabelFor(target);
        return label;
    }

    public static JLabel createLabelFor(final JComponent target) {
        return ComponentFactory.createLabel(target);
    }

    public static JLabel labelFor(final JComponent target) {
        return ComponentFactory.createLabel(target);
    }

    public static void bindLabel(final JComboBox<?> combo, final JLabel label) {
        label.setLabelFor(combo);
    }

    public static void link(final JComboBox<?> combo, final JLabel label) {
        ComponentFactory.bindLabel(combo, label);
    }

    // ---- values

    /** The trimmed text of the field. */
    public static String getText(final JTextField field) {
        final String text = field.getText();
        return (text == null) ? "" : text.trim();
    }

    public static String textOf(final JTextField field) {
        return ComponentFactory.getText(field);
    }

    public static String readText(final JTextField field) {
        return ComponentFactory.getText(field);
    }

    /** The trimmed text of the field, null when empty. */
    public static String getTextOrNull(final JTextField field) {
        final String text = ComponentFactory.getText(field);
        return text.isEmpty() ? null : text;
    }

    public static String textOrNull(final JTextField field) {
        return ComponentFactory.getTextOrNull(field);
    }

    /** The number in the field, or the default when there is none. */
    public static int getIntValue(final JTextField field, final int def) {
        try {
            return Integer.parseInt(ComponentFactory.getText(field));
        }
        catch (NumberFormatException ex) {
            return def;
        }
    }

    public static int readInt(final JTextField field, final int def) {
        return ComponentFactory.getIntValue(field, def);
    }

    /** A port number (1 to 65535) in the field, or the default. */
    public static int getPort(final JTextField field, final int def) {
        final int port = ComponentFactory.getIntValue(field, def);
        return (port > 0 && port < 65536) ? port : def;
    }

    public static int readPort(final JTextField field, final int def) {
        return ComponentFactory.getPort(field, def);
    }

    public static void setIntValue(final JTextField field, final int value) {
        field.setText(Integer.toString(value));
    }

    public static void writeInt(final JTextField field, final int value) {
        ComponentFactory.setIntValue(field, value);
    }

    public static void setPort(final JTextField field, final int port) {
        ComponentFactory.setIntValue(field, port);
    }

    /** The index of the selected button, -1 when none is. */
    public static int getSelectedIndex(final JRadioButton[] buttons) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isSelected()) {
                return i;
            }
        }
        return -1;
    }

    public static int selectedIndex(final JRadioButton[] buttons) {
        return ComponentFactory.getSelectedIndex(buttons);
    }

    // ---- enabled state

    /** Enables or disables the component and everything in it. */
    public static void setEnabledState(final Component c, final boolean enabled) {
        c.setEnabled(enabled);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                ComponentFactory.setEnabledState(child, enabled);
            }
        }
    }

    public static void setEnabled(final Component c, final boolean enabled) {
        ComponentFactory.setEnabledState(c, enabled);
    }

    public static void setComponentEnabled(final Component c, final boolean enabled) {
        ComponentFactory.setEnabledState(c, enabled);
    }

    public static void applyEnabled(final Component c, final boolean enabled) {
        ComponentFactory.setEnabledState(c, enabled);
    }

    // ---- texts

    /** Sets the accessible name and description of the component. */
    public static void describe(final Component c, final String name, final String description) {
        c.getAccessibleContext().setAccessibleName(name);
        c.getAccessibleContext().setAccessibleDescription(description);
    }

    /** The text with HTML's special characters escaped and line ends as breaks. */
    public static String toHtml(final String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    /** Sets the text with the given id (none below 0). */
    public static void setText(final Component c, final int textId) {
        ComponentFactory.setText(c, textId, -1);
    }

    /** Sets the text and the tooltip with the given ids (none below 0). */
    public static void setText(final Component c, final int textId, final int tooltipId) {
        ComponentFactory.setText(c, (textId >= 0) ? Messages.get(textId) : null,
                (tooltipId >= 0) ? Messages.get(tooltipId) : null);
    }

    /**
     * Sets the text (HTML in an editor pane) and the tooltip; in an editor pane the second text is
     * the link it opens for a link without address. A null text leaves the text.
     */
    public static void setText(final Component c, final String text, final String tooltip) {
        if (c instanceof JEditorPane) {
            final JEditorPane pane = (JEditorPane) c;
            pane.putClientProperty("link", tooltip);
            if (text != null) {
                pane.setText(text.regionMatches(true, 0, "<html>", 0, 6) ? text : "<html>" + text + "</html>");
                pane.setCaretPosition(0);
                pane.getAccessibleContext().setAccessibleDescription(text);
            }
            return;
        }
        if (text != null) {
            if (c instanceof JLabel) {
                ((JLabel) c).setText(text);
            }
            else if (c instanceof AbstractButton) {
                ((AbstractButton) c).setText(text);
            }
            else if (c instanceof JTextComponent && !(c instanceof JTextField)) {
                // an entry field keeps what was typed; the text names it
                ((JTextComponent) c).setText(text);
                ((JTextComponent) c).setCaretPosition(0);
            }
            c.getAccessibleContext().setAccessibleName(text);
        }
        if (c instanceof JComponent) {
            ((JComponent) c).setToolTipText(tooltip);
        }
    }

    public static void setText(final Component c, final String text) {
        ComponentFactory.setText(c, text, null);
    }

    /** Sets the text, tooltip and the accessible name and description. */
    public static void setText(final Component c, final String text, final String tooltip, final String name,
            final String description) {
        ComponentFactory.setText(c, text, tooltip);
        c.getAccessibleContext().setAccessibleName(name);
        c.getAccessibleContext().setAccessibleDescription(description);
    }

    public static void bindText(final Component c, final int textId) {
        ComponentFactory.setText(c, textId);
    }

    public static void bindText(final Component c, final int textId, final int tooltipId) {
        ComponentFactory.setText(c, textId, tooltipId);
    }

    public static void bindText(final Component c, final String text, final String tooltip) {
        ComponentFactory.setText(c, text, tooltip);
    }

    public static void setLabel(final Component c, final int textId) {
        ComponentFactory.setText(c, textId);
    }

    public static void setLabels(final Component c, final int textId, final int tooltipId) {
        ComponentFactory.setText(c, textId, tooltipId);
    }

    public static void setLabelWidth(final Component c, final int textId, final int tooltipId) {
        ComponentFactory.setText(c, textId, tooltipId);
    }

    public static void setLabelText(final Component c, final String text, final int tooltipId) {
        ComponentFactory.setText(c, text, (tooltipId >= 0) ? Messages.get(tooltipId) : null);
    }

    /** The caption of a field's label: the text and a colon. */
    public static void setTooltip(final JLabel label, final int textId) {
        label.setText(Messages.get(textId) + ':');
    }

    public static void setHtml(final JEditorPane pane, final String html, final String link) {
        ComponentFactory.setText(pane, html, link);
    }

    public static void setTextWith(final JEditorPane pane, final String html, final String link) {
        ComponentFactory.setText(pane, html, link);
    }

    // ---- dialogs

    /**
     * Asks the question (title and text by id) with the options and returns the chosen option
     * object, or null when the dialog is closed.
     */
    public static Object choose(final Component parent, final int titleId, final int textId, final String[] options,
            final int initial) {
        return ComponentFactory.ask(parent, titleId, Messages.get(textId), options, initial);
    }

    public static Object askQuestion(final Component parent, final int titleId, final int textId,
            final String[] options, final int initial) {
        return ComponentFactory.choose(parent, titleId, textId, options, initial);
    }

    public static Object showDialog(final Component parent, final int titleId, final int textId,
            final String[] options, final int initial) {
        return ComponentFactory.choose(parent, titleId, textId, options, initial);
    }

    public static Object ask(final Component parent, final int titleId, final String text, final String[] options) {
        return ComponentFactory.ask(parent, titleId, text, options, 0);
    }

    /** Returns the chosen option string itself (callers compare it by reference). */
    public static String showDialog(final Component parent, final int titleId, final String text,
            final String[] options) {
        return (String) ComponentFactory.ask(parent, titleId, text, options, 0);
    }

    private static Object ask(final Component parent, final int titleId, final Object message, final Object[] options,
            final int initial) {
        final int index = JOptionPane.showOptionDialog(parent, message, Messages.get(titleId),
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                (options != null && initial >= 0 && initial < options.length) ? options[initial] : null);
        return (options != null && index >= 0 && index < options.length) ? options[index] : null;
    }

    /** A message box of the given JOptionPane message and option types. */
    public static Object showDialog(final Component parent, final int titleId, final String text,
            final int messageType, final int optionType, final Object[] options, final int initial) {
        final int index = JOptionPane.showOptionDialog(parent, text, Messages.get(titleId), optionType, messageType,
                null, options, (options != null && initial >= 0 && initial < options.length) ? options[initial] : null);
        return (options != null && index >= 0 && index < options.length) ? options[index] : Integer.valueOf(index);
    }

    /** A dialog with the given parts (texts, fields); true when its first option is chosen. */
    public static boolean showDialog(final Component parent, final int titleId, final Object[] parts,
            final String[] options) {
        return ComponentFactory.ask(parent, titleId, parts, options, 0) == options[0];
    }
}
