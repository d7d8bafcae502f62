/*
 * Copies the ruby font's gothic toggle into the ruby font of the page settings selected in the
 * combo; with nothing selected, the click is ignored.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RubyGothicListener implements ActionListener {
    private FontSettingsPanel owner;
    RubyGothicListener(FontSettingsPanel fontSettingsPanel) {
        owner = fontSettingsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        app.PageSettings item = (app.PageSettings) owner.settings.settingsCombo.getSelectedItem();
        if (item != null)
            item.rubyFont.gothic = owner.settings.rubyFont.gothicButton.isSelected();
    }
}
