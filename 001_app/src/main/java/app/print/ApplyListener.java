package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyListener implements ActionListener {
    private FontSettingsPanel owner;
    ApplyListener(FontSettingsPanel fontSettingsPanel) {
        owner = fontSettingsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.applyFromUI();
        // Recomputed only after applyFromUI runs, so the check sees the freshly applied values.
        owner.settings.setUniformFonts(owner.settings.computeUniformFonts());
        if (!owner.settings.isUniformFonts()) {
            owner.settings.resetFontFamilySelection();
        }
    }
}
