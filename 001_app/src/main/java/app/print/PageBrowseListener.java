/*
 * Handles the page number font browse button. Once a font file is chosen, its file and face index
 * are copied into the page font of the selected page settings, forced to neither bold nor italic.
 * A cancelled chooser or an empty combo selection leaves the page settings unchanged.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.PageSettings;

/**
 * ページフォントの「変更」ボタンの処理.
 */
final class PageBrowseListener implements ActionListener {
    private FontSettingsPanel owner;

    PageBrowseListener(final FontSettingsPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        final FontSettingsPanel self = this.owner;

        // 正常にフォントファイルが選択されたかどうか
        if (!self.settings.pageNumberFont.chooseFile(self, self.findFrame(), self.settings.isVerticalWriting())) {
            return;
        }

        // ページ設定を更新
        final PageSettings settings = (PageSettings) self.settings.settingsCombo.getSelectedItem();
        if (settings != null) {
            settings.pageFont.file = self.settings.pageNumberFont.file;
            settings.pageFont.fontIndex = self.settings.pageNumberFont.selection;
            settings.pageFont.bold = false;
            settings.pageFont.italic = false;
        }
    }
}
