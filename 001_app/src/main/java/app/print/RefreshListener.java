/*
 * Listener on the font panel that, on any action, asks the shared settings to update half-width
 * visibility; the event itself is not read.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener {
    private FontSettingsPanel owner;
    RefreshListener(FontSettingsPanel fontSettingsPanel) {
        owner = fontSettingsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.settings.updateHalfWidthVisibility();
    }
}
