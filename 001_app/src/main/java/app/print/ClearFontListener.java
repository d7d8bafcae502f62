/*
 * Clears detailed body font settings. It first shows a notice if the fonts are not already
 * uniform, copies the body font into the page settings selected in the combo, and then marks the
 * fonts as uniform.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ClearFontListener implements ActionListener {
    private FontSettingsPanel owner;
    ClearFontListener(FontSettingsPanel fontSettingsPanel) {
        owner = fontSettingsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        if (!owner.settings.isUniformFonts()) {
            JOptionPane.showMessageDialog(owner, "本文フォントの詳細設定を解除します。", "確認", JOptionPane.INFORMATION_MESSAGE);
        }
        app.PageSettings item = (app.PageSettings) owner.settings.settingsCombo.getSelectedItem();
        // With nothing selected, only the uniform flag changes.
        if (item != null) {
            owner.copyBodyFont(item);
        }
        owner.settings.setUniformFonts(true);
    }
}
