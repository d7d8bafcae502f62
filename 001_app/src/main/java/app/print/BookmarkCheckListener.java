/*
 * When the bookmark checkbox is selected, this also selects the first heading checkbox; it then
 * asks the settings to refresh the heading fields.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class BookmarkCheckListener implements ActionListener {
    private OutputOptionsPanel panel;
    BookmarkCheckListener(OutputOptionsPanel outputOptionsPanel) {
        panel = outputOptionsPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        if (((JCheckBox) e.getSource()).isSelected()) {
            panel.settings.headingChecks[0].setSelected(true);
        }
        // Runs on both select and deselect, so the dependent fields follow either new state.
        panel.settings.updateHeadingCheckFields();
    }
}
