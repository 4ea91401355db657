package unnamed;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Puts the texts of the option pages on their components. For a label, button or text pane the
 * first text is its text, the second its tooltip and the third its accessible description; for
 * any other component (fields, combos, tables, lists) the first text is the tooltip and the second
 * the accessible name. Texts are message ids (-1 = none) or strings (null = none).
 * setText, register, bind and localize do the same.
 */
public final class Localization {

    /** The one binder, used by all pages. */
    public static final Localization localizer = new Localization();

    private Localization() {
    }

    public void setText(final JComponent component, final int... ids) {
        apply(component, texts(ids));
    }

    public void setText(final JComponent component, final String text, final String... more) {
        apply(component, texts(text, more));
    }

    public void register(final JComponent component, final int... ids) {
        apply(component, texts(ids));
    }

    public void register(final JComponent component, final String text, final String... more) {
        apply(component, texts(text, more));
    }

    public void bind(final JComponent component, final int... ids) {
        apply(component, texts(ids));
    }

    public void bind(final JComponent component, final String text, final String... more) {
        apply(component, texts(text, more));
    }

    public void localize(final JComponent component, final int... ids) {
        apply(component, texts(ids));
    }

    public void localize(final JComponent component, final String text, final String... more) {
        apply(component, texts(text, more));
    }

    private static String[] texts(final int[] ids) {
        final String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ids[i] < 0 ? null : Messages.get(ids[i]);
        }
        return texts;
    }

    private static String[] texts(final String text, final String[] more) {
        final int n = more == null ? 0 : more.length;
        final String[] texts = new String[1 + n];
        texts[0] = text;
        for (int i = 0; i < n; i++) {
            texts[1 + i] = more[i];
        }
        return texts;
    }

    private static void apply(final JComponent component, final String[] texts) {
        final String first = texts.length > 0 ? texts[0] : null;
        final String second = texts.length > 1 ? texts[1] : null;
        final String third = texts.length > 2 ? texts[2] : null;
        if (component instanceof JLabel || component instanceof AbstractButton
                || (component instanceof JTextComponent && !((JTextComponent) component).isEditable())) {
            if (first != null) {
                if (component instanceof JLabel) {
                    ((JLabel) component).setText(first);
                } else if (component instanceof AbstractButton) {
                    ((AbstractButton) component).setText(first);
                } else {
                    ((JTextComponent) component).setText(first);
                }
            }
            if (second != null) {
                component.setToolTipText(second);
            }
            if (third != null) {
                component.getAccessibleContext().setAccessibleDescription(third);
            }
        } else {
            if (first != null) {
                component.setToolTipText(first);
            }
            if (second != null) {
                component.getAccessibleContext().setAccessibleName(second);
            }
        }
    }
}
