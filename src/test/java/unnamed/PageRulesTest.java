package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.OptionsFixture.edt;
import static unnamed.OptionsFixture.field;
import static unnamed.OptionsFixture.select;

import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The load, save and change rules the option pages rest on. */
class PageRulesTest {

    @BeforeAll
    static void folders() throws Exception {
        OptionsFixture.folders();
    }

    /** Number fields take digits only (five at most); an empty one gives the default. */
    @Test
    void numberDocument() throws Exception {
        final LengthLimitedDocument doc = new LengthLimitedDocument(8080);
        assertEquals(8080, doc.getValue(1));
        doc.insertString(0, "x1", null);
        doc.insertString(4, "99", null);
        assertEquals(8080, doc.getValue(1));
        doc.remove(0, doc.getLength());
        assertEquals(21, doc.getValue(21));
    }

    /** "same" reports a difference; nulls are equal, arrays compare by content. */
    @Test
    void changeCheck() {
        assertFalse(ChangeDetector.differs((String) null, (String) null));
        assertTrue(ChangeDetector.differs(null, ""));
        assertFalse(ChangeDetector.differs(new int[] {1, 2}, new int[] {1, 2}));
        assertTrue(ChangeDetector.differs(new String[] {"a"}, new String[] {"b"}));
    }

    /** A stored value that is not among the combo's choices is kept, not replaced. */
    @Test
    void comboKeepsUnlistedValue() {
        final ComboModel model = new ComboModel(Configurable.fontSizes, 15);
        assertEquals(15, model.value);
        assertEquals(-1, model.index);
        model.setSelectedItem(Integer.valueOf(12));
        assertEquals(12, model.value);
        assertEquals(Integer.valueOf(12), model.getElementAt(model.index));
    }

    /** The update options load from autoUpdate and updateFrequency, which the automatic check reads. */
    @Test
    void updateOptionsUseTheFieldsTheCheckReads() throws Exception {
        final boolean auto = Config2.instance.autoUpdate;
        final int frequency = Config2.instance.updateFrequency;
        Config2.instance.autoUpdate = !FeatureFlags.isEnabled(8) && !auto;
        Config2.instance.updateFrequency = 1 - frequency;
        final OptionsDialog dialog = edt(() -> new OptionsDialog(new JFrame(), new Rectangle()));
        try {
            edt(() -> dialog.open(0));
            final RadioOptionsPage page = select(dialog, RadioOptionsPage.class);
            final JCheckBox box = field(page, "enableCheck");
            final JRadioButton[] radios = field(page, "radioButtons");
            assertEquals(Config2.instance.autoUpdate, box.isSelected());
            assertTrue(radios[1 - frequency].isSelected());
            final ProxySettings prepared = Config2.instance.copy();
            prepared.autoUpdate = !prepared.autoUpdate;
            prepared.updateFrequency = frequency;
            edt(() -> page.onPrepare(prepared));
            assertEquals(Config2.instance.autoUpdate, prepared.autoUpdate);
            assertEquals(1 - frequency, prepared.updateFrequency);
        }
        finally {
            edt(() -> dialog.dispose());
            Config2.instance.autoUpdate = auto;
            Config2.instance.updateFrequency = frequency;
        }
    }

    /** Access control: an address part that is no number drops the "listed addresses" mode. */
    @Test
    void badAddressDropsAccessMode() throws Exception {
        final OptionsDialog dialog = edt(() -> new OptionsDialog(new JFrame(), new Rectangle()));
        try {
            edt(() -> dialog.open(0));
            final ManualProxyPanel page = select(dialog, ManualProxyPanel.class);
            final JRadioButton[] modes = field(page, "modeButtons");
            final JTextField[] address = field(page, "addressFields");
            final JTextField[] high = field(page, "portFields");
            final ProxySettings prepared = Config2.instance.copy();
            prepared.allowedRanges = null;
            edt(() -> {
                modes[1].setSelected(true);
                for (int i = 0; i < 4; i++) {
                    address[i].setText(Integer.toString(10 + i));
                    high[i].setText("255");
                }
                page.onPrepare(prepared);
            });
            assertEquals(1, prepared.accessMode);
            assertArrayEquals(new int[] {10, 11, 12, 13}, prepared.allowedRanges[0].getAddressOctets());
            edt(() -> {
                address[2].setText("");
                page.onPrepare(prepared);
            });
            assertEquals(0, prepared.accessMode);
        }
        finally {
            edt(() -> dialog.dispose());
        }
    }
}
