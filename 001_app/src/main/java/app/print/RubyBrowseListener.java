/*
 * Handles the ruby font browse button in the same way as the page number one. After a successful
 * file choice, the ruby slot's file and face index go into the selected page settings' ruby font
 * as plain, and a cancelled choice returns early.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.PageSettings;

/**
 * ルビフォントの「変更」ボタンの処理.
 */
final class RubyBrowseListener implements ActionListener {
    private FontSettingsPanel owner;

    RubyBrowseListener(final FontSettingsPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // Unlike the body font, no confirmation is asked and gothic is left untouched.
        final FontSettingsPanel self = this.owner;

        // 正常にフォントファイルが選択されたかどうか
        if (!self.settings.rubyFont.chooseFile(self, self.findFrame(), self.settings.isVerticalWriting())) {
            return;
        }

        // ページ設定を更新
        final PageSettings settings = (PageSettings) self.settings.settingsCombo.getSelectedItem();
        // With no page settings selected, only the slot itself holds the new file.
        if (settings != null) {
            settings.rubyFont.file = self.settings.rubyFont.file;
            settings.rubyFont.fontIndex = self.settings.rubyFont.selection;
            settings.rubyFont.bold = false;
            settings.rubyFont.italic = false;
        }
    }
}
