/*
 * Handles the body font browse button. While per-style fonts are in effect, it first asks the user
 * to drop them, and cancelling stops everything. Only after a font file is actually chosen does it
 * switch back to uniform fonts and copy the body font into every font slot of the selected page
 * settings.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.PageSettings;

/**
 * 本文フォントの「変更」ボタンの処理.
 */
final class BodyBrowseListener implements ActionListener {
    private FontSettingsPanel owner;

    BodyBrowseListener(final FontSettingsPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        final FontSettingsPanel self = this.owner;

        // 詳細設定の解除を確認
        if (!self.settings.isUniformFonts() && JOptionPane.showConfirmDialog(self,
                "本文フォントの詳細設定を解除します。", "確認",
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;

        // 正常にフォントファイルが選択されたかどうか
        if (!self.settings.bodyFont.chooseFile(self, self.findFrame(), self.settings.isVerticalWriting())) {
            return;
        }

        // 詳細設定モード用のステート
        self.settings.setUniformFonts(true);

        // 選択中のページ設定を同じフォントにする
        final PageSettings settings = (PageSettings) self.settings.settingsCombo.getSelectedItem();
        // Uniform mode is set only after a successful choice, so cancelling the file dialog keeps
        // the detail settings. With no combo selection, only the slot and the uniform flag change.
        if (settings != null) self.copyBodyFont(settings);
    }
}
