/*
 * After confirmation, makes every hidden sample profile visible again, rebuilds the combo box and
 * persists the selection.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.PageSettings;

@SuppressWarnings("serial")
final class InitSampleAction implements ActionListener {
	private ProfileSettingsPanel owner;

	InitSampleAction(ProfileSettingsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final ProfileSettingsPanel main = this.owner;
		if (JOptionPane.showConfirmDialog(main, "サンプル設定を初期化します。", "確認", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			// The selection is read before the rebuild so fillSettingsList can restore it
			// afterwards.
			final PageSettings item = (PageSettings) main.settings.settingsCombo.getSelectedItem();
			for (final PageSettings entry : main.profiles) {
				// Only entries flagged as samples change; ordinary profiles are left as they are.
				if (entry.sample) {
					entry.view = true;
				}
			}
			main.settings.fillSettingsList(main.profiles, item);
			main.profiles.saveSelected(main.settings.getSelectedSettings());
		}
	}
}
