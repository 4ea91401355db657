/*
 * Validates the archive-name field each time its document changes. It trims the text and expands
 * bracketed date patterns through UpdatePanel.setPassword. The result is appended to the panel's
 * base path without its trailing separator, and the combined file is checked. It records either an
 * error message or the resolved path, writes that to the panel's info pane, then calls refresh().
 */
package unnamed;

import java.io.File;

import javax.swing.text.JTextComponent;

final class UpdateDirectoryValidator extends InputValidator {

    private UpdatePanel owner;

    UpdateDirectoryValidator(UpdatePanel owner, JTextComponent input) {
        super(owner, input, 1);
        this.owner = owner;
    }

    public final void validate() {
        // Reads the field text fresh on every call; the owner's labels must already hold the base
        // path set by showPathPreview.
        String archive = component.getText();

        try {
            if ((archive = archive.trim()).isEmpty()) {
                error = Messages.get(257);
            } else {
                // archive is reassigned to the full combined path, so value later holds that path
                // and not the raw suffix. For base "/data" and suffix "-old", the result is
                // "/data-old".
                File targetDir = new File(archive = owner.pathDisplayLabel.getText().trim() + UpdatePanel.setPassword(archive));

                if ((targetDir = targetDir.getCanonicalFile()) == null || targetDir.isFile()) {
                    error = Messages.get(256);
                } else if (targetDir.toString().startsWith(owner.pathLabel.getText().trim())) {
                    error = Messages.get(255);
                } else {
                    error = null;
                }
            }
        } catch (Exception exn) {
            // Any exception, such as one from getCanonicalFile, becomes a general error instead of
            // escaping the listener.
            error = Messages.get(258);
        }

        this.value = this.error == null ? archive : null;
        this.owner.infoPane.setText(Messages.get(260, this.error == null ? archive : this.error));

        refresh();
    }

}
