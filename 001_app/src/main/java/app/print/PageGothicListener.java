/*
 * Copies the page-number font's gothic toggle into the page font of the page settings selected in
 * the combo; with nothing selected, the click is ignored.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PageGothicListener implements ActionListener {
    private FontSettingsPanel owner;
    PageGothicListener(FontSettingsPanel fontSettingsPanel) {
        owner = fontSettingsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        app.PageSettings item = (app.PageSettings) owner.settings.settingsCombo.getSelectedItem();
        if (item != null)
            item.pageFont.gothic = owner.settings.pageNumberFont.gothicButton.isSelected();
    }
}
