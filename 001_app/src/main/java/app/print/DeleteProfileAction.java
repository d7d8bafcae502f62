/*
 * Deletes the profile selected in the combo box after an OK/Cancel confirmation, then rebuilds the
 * list and persists the selection.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.PageSettings;

final class DeleteProfileAction implements ActionListener {
    private ProfileSettingsPanel owner;

    DeleteProfileAction(ProfileSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
	public final void actionPerformed(final ActionEvent e) {
		final ProfileSettingsPanel main = this.owner;
		final PageSettings selected = (PageSettings) main.settings.settingsCombo.getSelectedItem();
		if (selected != null
				&& JOptionPane.showConfirmDialog(main, "設定『" + selected.name + "』を削除します。", "確認",
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			// Sample profiles are never removed from the list; they are only hidden by clearing
			// view, which InitSampleAction can undo.
			if (selected.sample) {
				selected.view = false;
			} else {
				main.profiles.remove(selected);
			}
			// Passing null rebuilds the list without a preselected item.
			main.settings.fillSettingsList(main.profiles, null);
			main.profiles.saveSelected(main.settings.getSelectedSettings());
		}
	}
}
