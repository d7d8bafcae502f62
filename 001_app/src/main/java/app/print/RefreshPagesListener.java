/*
 * Action listener on the two-page combo: every action re-runs updateCollectFields on the shared
 * settings, whatever the event contains.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshPagesListener implements ActionListener {
    private OutputOptionsPanel panel;
    RefreshPagesListener(OutputOptionsPanel outputOptionsPanel) {
        panel = outputOptionsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.settings.updateCollectFields();
    }
}
