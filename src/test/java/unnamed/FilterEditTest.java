package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** The archival filter page of the surf-set editor and its edit dialog. */
class FilterEditTest {

	@Test
	void editDialogAddsRuleToSetFileAndPage() throws Exception {
		OptionsFixture.folders();
		if (Config2.instance.baseDir == null) {
			Config2.instance.baseDir = new File(Config2.instance.reportDir, "CacheArchive" + File.separator);
		}
		final Profile profile = new Profile("FilterEdit");
		profile.directories = new File[]{Config2.instance.baseDir};
		Config2.instance.host2 = profile;
		Config2.instance.rebuildIndex();
		final List rules = new ArrayList();
		rules.add(new CodedEntry("*.*.*/*/*.html text/html"));
		new ArchivalFilterStore().saveArchive("edited", rules);
		ArchivalCodec.instance.setDefault(false);
		profile.ruleStrings = new String[]{"edited"};
		profile.setRuleEnabled(true);

		final AppHost[] editor = new AppHost[1];
		final SortedTablePanel[] page = new SortedTablePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			editor[0] = new AppHost(new JFrame(), new Rectangle());
			editor[0].open(0);
		});
		// the dialog is modal: a timer adds a rule and presses OK
		final Timer timer = new Timer(500, event -> {
			for (final Window window : Window.getWindows()) {
				if (window instanceof EditDialog && window.isShowing()) {
					press(window, Messages.get(867));
					press(window, Messages.get(1018));
				}
			}
		});
		timer.setRepeats(false);
		timer.start();
		SwingUtilities.invokeAndWait(() -> {
			page[0] = new SortedTablePanel(new MainSettingsPanel(editor[0]));
			page[0].getComponent();
			new EditDialog(editor[0], page[0]);
		});

		final String text = new String(Files.readAllBytes(new File(ArchivalFilterStore.archivalDir, "edited.filter").toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("filterWhite=*.*.*/*/*.html text/html\r\nfilterWhite=*.*.*/*/*.*\r\n"), text);
		assertEquals(2, page[0].dataModel.getRowCount(), "the page shows the edited set");
		SwingUtilities.invokeAndWait(() -> editor[0].dispose());
	}

	/** A new set named like a listed one apart from case is refused, so OK leaves that set's rules as they were. */
	@Test
	void newSetNamedLikeAnotherApartFromCaseIsRefused() throws Exception {
		OptionsFixture.folders();
		Config2.instance.host2 = new Profile("FilterCase");
		final List rules = new ArrayList();
		rules.add(new CodedEntry("*.*.*/*/*.html text/html"));
		new ArchivalFilterStore().saveArchive("Aset", new ArrayList());
		new ArchivalFilterStore().saveArchive("MySet", rules);
		final AppHost[] editor = new AppHost[1];
		// both dialogs are modal: one timer presses New, then OK; the other types the name into the prompt
		final Timer answer = new Timer(500, event -> {
			for (final Window window : Window.getWindows()) {
				if (window.isShowing() && all(window).stream().anyMatch(c -> c instanceof JOptionPane)) {
					all(window).stream().filter(c -> c instanceof JTextField).forEach(c -> ((JTextField) c).setText("myset"));
					press(window, UIManager.getString("OptionPane.okButtonText"));
				}
			}
		});
		answer.setRepeats(false);
		final Timer timer = new Timer(500, event -> {
			for (final Window window : Window.getWindows()) {
				if (window instanceof EditDialog && window.isShowing()) {
					answer.start();
					press(window, Messages.get(1032));
					press(window, Messages.get(1018));
				}
			}
		});
		timer.setRepeats(false);
		timer.start();
		SwingUtilities.invokeAndWait(() -> {
			editor[0] = new AppHost(new JFrame(), new Rectangle());
			final SortedTablePanel page = new SortedTablePanel(new MainSettingsPanel(editor[0]));
			page.getComponent();
			new EditDialog(editor[0], page);
		});

		assertEquals(1, ArchivalCodec.store.toRows("MySet").size(), "MySet keeps its rule");
		SwingUtilities.invokeAndWait(() -> editor[0].dispose());
	}

	private static void press(final Container container, final String text) {
		for (final Component component : all(container)) {
			if (component instanceof JButton && text.equals(((JButton) component).getText())) {
				((JButton) component).doClick();
			}
		}
	}

	private static List<Component> all(final Container container) {
		final List<Component> list = new ArrayList<>();
		for (final Component component : container.getComponents()) {
			list.add(component);
			if (component instanceof Container) {
				list.addAll(all((Container) component));
			}
		}
		return list;
	}
}
