package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Lets the user choose a folder.
 */
final class FolderPage extends BasePanel implements ActionListener
{
    private JEditorPane editor;
    private JLabel label;
    private JTextField folderField;
    private JButton browseButton;
    private boolean hasAccess;


    /**
     * Creates a new FolderPage
     */
    FolderPage(MainWindow2 wizard) {
        super(wizard);
        // Skipping this page is allowed only when the controller runs embedded.
        hasAccess = wizard.controller.embedded;
        editor = new HelpPane();
        label = new JLabel();
        folderField = ComponentFactory.createTextField((Document) null, (String) null, 25);


        //Preselect the first remembered folder, otherwise the base folder
        File archiveFolder = Config2.instance.host2.directories != null
                ? Config2.instance.host2.directories[0]
                : Config2.instance.baseDir;

        folderField.setText(archiveFolder.toString());
        browseButton = ComponentFactory.createButton(this);

        //Bind accessible context for the components
        wizard.bindAccessibleParent(editor);
        setAccessibleParent2(label, editor);
        setAccessibleParent2(folderField, editor);
        setAccessibleParent2(browseButton, editor);

        //Add components to page
        setLayout(new FormLayout("p, 4dlu, p:g, 4dlu, p", "p, 20dlu, p"));
        CellConstraints cc = new CellConstraints();
        add(editor,cc.xyw(1,1,5));
        add(label,cc.xy(1,3));
        add(folderField, cc.xy(3,3));
        add(browseButton,cc.xy(5,3));
    }


    @Override
    protected final String[][] getTranslationKeys() {
        return new String[][]{LocalizedLabels.surfSet, LocalizedLabels.cacheArchive};
    }


    @Override
    public final void actionPerformed(ActionEvent e) {
        // open FileChooser displaying only folders, and return selection if user didn't cancel

        // initially display the current value in the text field
        File file = new File(ComponentFactory.getText(folderField));
        try {
            // If canonicalizing fails, the chooser starts from the text as typed.
            file = file.getCanonicalFile();
        }
        catch (Exception x) {
        }

        // A root or bare name has no parent; JFileChooser then opens in its default folder.
        JFileChooser d = new JFileChooser(file.getParentFile());
        d.setSelectedFile(file);
        d.setDialogTitle(Messages.get(974));
        d.setDialogType(JFileChooser.OPEN_DIALOG);
        d.setMultiSelectionEnabled(false);
        d.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (d.showOpenDialog(wizard.frame) == JFileChooser.APPROVE_OPTION) {
            folderField.setText(d.getSelectedFile().toString());
        }
    }


    @Override
    protected final void refreshText() {
        wizard.showStatus(-1, 499);

        messages.bindText(editor, 498);
        messages.bindText(label, 497);
        messages.bindText(folderField, -1, 496);
        messages.bindText(browseButton, 730);
    }


    @Override
    public final void onShow() {
        // set the focus on the OK button rather than on the folder text field
        wizard.okButton.grabFocus();
    }


    /**
     * Puts the chosen folder first, keeps the older ones in their order without the chosen one,
     * then saves. Example: choosing B with [A, B, C] gives [B, A, C].
     */
    private static void rememberFolder(File folder) {
        List files = new ArrayList();
        files.add(folder);
        File[] prevFiles = Config2.instance.host2.directories;

        if (prevFiles != null) {
            // append the previously used folders, skipping the chosen one
            for (int i = 0; i < prevFiles.length; i++) {
                if (!folder.equals(prevFiles[i]))
                    files.add(prevFiles[i]);
            }
        }

        File[] freshFiles = new File[files.size()];
        files.toArray(freshFiles);
        Config2.instance.host2.directories = freshFiles;
        new SurfSetFile().saveSurfSet(Config2.instance.host2);
    }


    @Override
    public final boolean isSkipAllowed() {
        return hasAccess;
    }


    @Override
    public final int getPageIndex() {
        return 4;
    }


    @Override
    public final int getNextPageId() {
        File folder;

        // check if folder can be used
        try {
            // A path that cannot be canonicalized falls back to the base folder.
            folder = new File(ComponentFactory.getText(folderField)).getCanonicalFile();
        } catch(Exception x) {
            folder = Config2.instance.baseDir;
        }

        try {
            // The archive folder must not be the cache location. On a match an error dialog is
            // shown and -2 returned. If either path cannot be canonicalized, the check is skipped.
            if (Config2.instance.cacheFile.getCanonicalPath().equals(folder.getCanonicalPath())) {
                messages.showDialog(this, 495, Messages.get(494), 2, -1, null, 0);
                return -2;
            }
        } catch(Exception x) {
            // use it anyway if we cannot canonicalize
        }

        // check if long folder name will pose a problem
        String archivePath = folder.getPath();

        // strip drive letter etc
        int plainpath = archivePath.indexOf(File.separatorChar);
        // Length is counted from the first separator, so a drive prefix is not counted. Example:
        // C:\Data\Archive gives \Data\Archive, 13 characters.
        if (plainpath != -1) {
            archivePath = archivePath.substring(plainpath);
        }

        // Longer paths raise a warning. Its first option returns -2; the second continues as if
        // the path were short.
        int maxlen = 24;
        if (archivePath.length() > maxlen) {
            // display warning that folder name might cause problem
            String yes=Messages.get(971);
            String no=Messages.get(970);

            String returnvalue = messages.showDialog(this, 973,Messages.get(972, new Object[]{Integer.toString(archivePath.length()), Integer.toString(maxlen), folder}),
                    new String[]{yes,no});

            if (returnvalue == yes)
                return -2; //first option was chosen on the warning dialog
        }

        // The folder is remembered and saved only after all checks passed.
        rememberFolder(folder);
        return 19;
    }

}
