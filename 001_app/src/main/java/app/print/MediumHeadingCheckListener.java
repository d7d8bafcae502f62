/*
 * Keeps heading checkbox 1 consistent with its neighbours. Checking it forces heading 0 on, and
 * unchecking it forces heading 2 off. Both changes go through the owning output-options panel's
 * shared settings.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class MediumHeadingCheckListener implements ActionListener {
    private OutputOptionsPanel panel;
    MediumHeadingCheckListener(OutputOptionsPanel outputOptionsPanel) {
        panel = outputOptionsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        // Heading 1 requires heading 0, and heading 2 requires heading 1, so the chain stays
        // consistent.
        if (((JCheckBox) e.getSource()).isSelected()) {
            panel.settings.headingChecks[0].setSelected(true);
        } else {
            panel.settings.headingChecks[2].setSelected(false);
        }
    }
}
