/*
 * Selecting the third heading checkbox also selects the first two; clearing it changes nothing.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class SmallHeadingCheckListener implements ActionListener {
    private OutputOptionsPanel panel;
    SmallHeadingCheckListener(OutputOptionsPanel outputOptionsPanel) {
        panel = outputOptionsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        if (((JCheckBox) e.getSource()).isSelected()) {
            // setSelected fires no action events, so the large-heading listener does not run, and
            // no field refresh follows here.
            panel.settings.headingChecks[0].setSelected(true);
            panel.settings.headingChecks[1].setSelected(true);
        }
    }
}
