package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EmbedFontsListener implements ActionListener {
    private FontSettingsPanel owner;
    EmbedFontsListener(FontSettingsPanel fontSettingsPanel) {
        owner = fontSettingsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.applyEmbedFonts();
        // Recomputed only after applyEmbedFonts runs, so the check sees the freshly applied values.
        owner.settings.setUniformFonts(owner.settings.computeUniformFonts());
        if (!owner.settings.isUniformFonts()) {
            owner.settings.resetFontFamilySelection();
        }
    }
}
