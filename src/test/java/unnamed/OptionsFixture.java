package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Helpers of the options tests: folders, the event thread, pages of a dialog, private fields. */
final class OptionsFixture {

    private OptionsFixture() {
    }

    /** Gives the settings an application and a data folder when they have none yet. */
    static void folders() throws IOException {
        if (Config2.instance.reportDir == null) {
            Config2.instance.reportDir = Files.createTempDirectory("opt-data").toFile();
        }
        if (Config2.instance.cacheFile == null) {
            Config2.instance.cacheFile = Files.createTempDirectory("opt-app").toFile();
        }
        new File(Config2.instance.cacheFile, "config").mkdirs();
        OptionStore.configDir.mkdirs();
        if (Config2.instance.roots == null) {
            // as at the start: the archive folders of all surf sets
            Config2.instance.rebuildIndex();
        }
    }

    static <T> T edt(final Callable<T> task) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            }
            catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    static void edt(final Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    static void waitFor(final BooleanSupplier condition) throws Exception {
        waitFor(200, condition);
    }

    /** Asks the condition on the event thread every 50 ms, at most the given number of times. */
    static void waitFor(final int times, final BooleanSupplier condition) throws Exception {
        for (int i = 0; i < times && !edt(() -> condition.getAsBoolean()); i++) {
            Thread.sleep(50);
        }
        assertTrue(edt(() -> condition.getAsBoolean()), "timed out");
    }

    /** Selects the page of the given class in the dialog's tree (which builds it) and returns it. */
    static <T extends Page> T select(final AppContext dialog, final Class<T> type) throws Exception {
        return edt(() -> {
            final JTree tree = find(dialog, JTree.class);
            for (final Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (type.isInstance(node.getUserObject())) {
                    tree.setSelectionPath(new TreePath(node.getPath()));
                    return type.cast(node.getUserObject());
                }
            }
            throw new AssertionError("no page " + type);
        });
    }

    /** The first component of the type inside the container. */
    static <T> T find(final Container container, final Class<T> type) {
        for (final Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                final T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(final Object owner, final String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                final Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            }
            catch (NoSuchFieldException ex) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
