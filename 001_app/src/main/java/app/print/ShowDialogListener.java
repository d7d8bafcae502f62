/*
 * Gets the font detail dialog for the enclosing frame, opens it, and then applies its values to
 * the settings.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowDialogListener implements ActionListener {
    private FontSettingsPanel owner;
    ShowDialogListener(FontSettingsPanel fontSettingsPanel) {
        owner = fontSettingsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        FontDetailDialog dialog = owner.settings.getDialog(owner.findFrame());
        dialog.open();
        // The values are applied only after open returns.
        dialog.applyToSettings();
    }
}
