package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Opens a set file chosen on disk; a file from another folder is copied into the set folder first.
 */
final class OpenSetAction extends AbstractAction {
    private final SetupFrame owner;

    OpenSetAction(final SetupFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final File dir = new File(SetupFrame.config.baseDir, this.owner.folderName);
        final JFileChooser chooser = new JFileChooser(dir);
        chooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(final File f) {
                return f.isDirectory() || f.getName().endsWith(OpenSetAction.this.owner.subtitle);
            }

            @Override
            public String getDescription() {
                return "*" + OpenSetAction.this.owner.subtitle;
            }
        });
        if (chooser.showOpenDialog(this.owner) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        final File file = chooser.getSelectedFile();
        if (this.owner.currentEntry != null) {
            this.owner.saveFields();
            this.owner.getCodec().save(this.owner.currentEntry);
        }
        try {
            if (!dir.equals(file.getParentFile())) {
                dir.mkdirs();
                Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        catch (Exception x) {
            return;
        }
        final SurfSettings settings = (SurfSettings) this.owner.getCodec().load(file.getName());
        this.owner.currentEntry = null;
        this.owner.listModel.addSettings(settings);
        this.owner.profileList.clearSelection();
        this.owner.profileList.setSelectedIndex(this.owner.listModel.indexOfName(settings.name));
    }
}
