/*
 * When the first heading checkbox is cleared, this also clears the bookmark checkbox and the other
 * two heading checkboxes, then refreshes the heading fields; selecting it changes nothing.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class LargeHeadingCheckListener implements ActionListener {
    private OutputOptionsPanel panel;
    LargeHeadingCheckListener(OutputOptionsPanel outputOptionsPanel) {
        panel = outputOptionsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        if (!((JCheckBox) e.getSource()).isSelected()) {
            panel.settings.bookmarkCheck.setSelected(false);
            panel.settings.headingChecks[1].setSelected(false);
            panel.settings.headingChecks[2].setSelected(false);
            // setSelected does not fire action events, so the other checkboxes' listeners do not
            // run; the refresh is called here instead, once the final state is set.
            panel.settings.updateHeadingCheckFields();
        }
    }
}
