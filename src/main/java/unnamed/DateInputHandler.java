/*
 * Checks a date field: validate resets the shared DateSpec and reads the trimmed text in one of
 * two ways. Text with no dot or colon is a relative amount with an optional unit letter. Otherwise
 * it is an absolute date and/or time, parsed in the order the separators appear. The error and
 * hint go into the inherited fields, the owner's info pane gets buildLabelText, and refresh runs
 * last. UpdateDownloader reads dateSpec through the panel's validators to get its cutoffs.
 */
package unnamed;

import java.util.Date;

import javax.swing.text.JTextComponent;

final class DateInputHandler extends InputValidator
{
    /**
     * Reused on every call; validate resets its parse fields before parsing, so no result from an
     * earlier input carries over.
     */
    DateSpec dateSpec = new DateSpec();
    private UpdatePanel owner;
    private int formatId;

    DateInputHandler(
        UpdatePanel owner, JTextComponent component, int initial, int formatId
    )
    {
        super(owner, component, initial);
        this.owner    = owner;
        this.formatId = formatId;
    }

    @Override
    public final void validate()
    {
        DateSpec dateSpec = this.dateSpec;
        String input = component.getText();

        dateSpec.rawText = input.trim();
        // Each component starts at -1, so a part the input omits stays -1.
        dateSpec.year = dateSpec.month = dateSpec.day = -1;
        dateSpec.hour = dateSpec.minute = -1;
        dateSpec.relativeAmount = -1;
        dateSpec.relativeUnit = 'm';
        dateSpec.error = null;
        dateSpec.extra = null;

        if (dateSpec.rawText.isEmpty()) {
            dateSpec.extra = Messages.get(270);
        }
        else {
            int cp1 = dateSpec.rawText.indexOf('.');
            int cp2 = dateSpec.rawText.indexOf(':');
            // With neither separator the text is a relative amount: "3d" gives unit 'd' and amount
            // 3, and "12" keeps the default unit 'm' with amount 12. A one-character text skips
            // the unit check.
            if (cp1 == -1 && cp2 == -1) {
                // relative Angabe: Zahl mit optionaler Einheit aus "yMdwhm"
                int length;
                if ((length = dateSpec.rawText.length()) >= 2) {
                    dateSpec.relativeUnit = dateSpec.rawText.charAt(length - 1);
                    if ("yMdwhm".indexOf(dateSpec.relativeUnit) != -1) {
                        dateSpec.rawText = dateSpec.rawText
                            .substring(0, length - 1).trim();
                    }
                    else {
                        // An unknown last letter stays in the text, so "5x" fails the parse below
                        // and sets the error.
                        dateSpec.relativeUnit = 'm';
                    }
                }
                try {
                    dateSpec.relativeAmount = Integer.parseInt(dateSpec.rawText);
                }
                catch (Exception e) {
                    dateSpec.error = Messages.get(269);
                    dateSpec.relativeAmount = -1;
                }
                if (dateSpec.error == null) {
                    dateSpec.extra = Messages.get(270);
                }
            }
            else {
                if (cp1 != -1 && cp2 != -1) {
                    // The separator that comes first decides the parse order, so a time followed
                    // by a date runs parseTime first.
                    if (cp1 < cp2) {
                        dateSpec.parseDate();
                        dateSpec.parseTime();
                    }
                    else {
                        dateSpec.parseTime();
                        dateSpec.parseDate();
                    }
                }
                else if (cp1 != -1) {
                    dateSpec.parseDate();
                }
                else {
                    dateSpec.parseTime();
                }
                if (dateSpec.error == null) {
                    dateSpec.extra = "yyyy.MM.dd hh:mm";
                }
            }
        }

        error = this.dateSpec.error;
        hint = this.dateSpec.extra;
        // The label is built after error is set, because buildLabelText picks the parsed moment or
        // the pattern by that field.
        owner.infoPane.setText(buildLabelText());
        refresh();
    }

    @Override
    final String buildLabelText()
    {
        // A valid input is shown through the panel's shared date format and an invalid one as the
        // plain pattern; formatId selects the message that wraps either.
        return Messages.get(formatId, error == null ?
            UpdatePanel.dateFormat.format(new Date(dateSpec.toMillis()))
            : "yyyy.MM.dd hh:mm"
        );
    }
}
