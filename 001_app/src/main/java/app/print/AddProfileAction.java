/*
 * Registers the current form values as a named profile. It asks for a name, checks for a clash
 * with existing profiles and validates the form. It then updates the existing entry or adds a new
 * one to both the profile list and the combo box, and finally persists the selection.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.PageSettings;
import app.ui2.BufferLogger;

final class AddProfileAction implements ActionListener {
    private ProfileSettingsPanel owner;

    AddProfileAction(ProfileSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
	public final void actionPerformed(final ActionEvent e) {
		final ProfileSettingsPanel main = this.owner;
		String title = JOptionPane.showInputDialog(main, "登録名を入力して下さい。");
		// A cancelled dialog gives null, and a name of only spaces trims to empty; both end the
		// action silently. The trimmed name is the one that is stored.
		if (title != null && !(title = title.trim()).isEmpty()) {
			PageSettings existing = main.profiles.findByTitle(title);
			if (existing != null) {
				// Sample profiles keep their names, so a clash with one is refused outright; a
				// clash with an ordinary profile needs a yes to go on.
				if (existing.sample) {
					JOptionPane.showMessageDialog(main, "『" + title + "』はサンプル設定の名称として使用されています。", "警告",
							JOptionPane.WARNING_MESSAGE);
					return;
				} else if (JOptionPane.showConfirmDialog(main, "『" + title + "』は既に存在します。\n既存の設定と置き換えますか？", "確認",
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}
			}
			final PageSettings item = this.owner.settings.createSettings();
			item.name = title;
			BufferLogger messages = this.owner.settings.getMessageSink();
			// If the sink already holds errors from reading the form, validation is skipped and
			// those errors are shown as they are.
			if (!messages.hasErrors()) {
				item.validate(messages, true);
			}
			if (messages.hasErrors()) {
				JOptionPane.showMessageDialog(main, messages.getErrors(), "エラー", JOptionPane.WARNING_MESSAGE);
				return;
			} else if (existing != null) {
				this.owner.settings.writeSettings(existing);
				this.owner.settings.settingsCombo.setSelectedItem(existing);
			} else {
				main.profiles.add(item);
				main.settings.settingsCombo.addItem(item);
				main.settings.settingsCombo.setSelectedItem(item);
			}
			main.profiles.saveSelected(main.settings.getSelectedSettings());
		}
	}
}
