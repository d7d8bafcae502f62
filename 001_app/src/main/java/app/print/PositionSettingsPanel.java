/*
 * Position tab. It builds one grid row for the page-number selector and one for each of the three
 * heading selectors. Each row holds a label, the mode box, a comma label and the offset field. An
 * output-page checkbox follows on its own row. The panel reports itself enabled only for formats 0
 * and 1.
 */
package app.print;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.ui2.Utils;

final class PositionSettingsPanel extends BaseSettingsPanel {
    public PositionSettingsPanel(PrintSettingsPanel printSettingsPanel) {
        super(printSettingsPanel);

        setLayout(new FlowLayout(FlowLayout.LEFT));

        JPanel panel1 = new JPanel();
        add(panel1);
        GridBagLayout g1 = new GridBagLayout();
        panel1.setLayout(g1);
        // Call order sets row order, because every row ends with REMAINDER in the same layout g1.
        addRow(panel1, g1, settings.pageNumberSettings);
        addRow(panel1, g1, settings.headingSettings[0]);
        addRow(panel1, g1, settings.headingSettings[1]);
        addRow(panel1, g1, settings.headingSettings[2]);

        GridBagConstraints c1 = new GridBagConstraints();
        c1.insets = new Insets(8, 5, 8, 5);
        c1.weightx = 0;
        c1.fill = GridBagConstraints.NONE;
        c1.anchor = GridBagConstraints.WEST;
        // REMAINDER puts the checkbox on its own row after the last selector row.
        c1.gridwidth = GridBagConstraints.REMAINDER;
        c1.insets.right = 5;
        Utils.layoutGridBagComponent(panel1, settings.outputPageCheck, g1, c1);
    }

    /**
     * Fresh constraints on each call keep inset or anchor changes from carrying into the next row.
     */
    private static void addRow(Container container, GridBagLayout g0, PositionSelector selector) {
        GridBagConstraints c0 = new GridBagConstraints();
        c0.insets = new Insets(8, 5, 8, 2);
        c0.weightx = 0;
        c0.gridwidth = 1;
        c0.fill = GridBagConstraints.NONE;
        // The label is right-anchored so the labels of all rows end at the same column edge next
        // to their mode boxes.
        c0.anchor = GridBagConstraints.EAST;
        Utils.layoutGridBagComponent(container, new JLabel(selector.name + "："), g0, c0);
        c0.anchor = GridBagConstraints.WEST;
        // A left inset of 2 keeps the mode box, comma and offset field close to the label.
        c0.insets.left = 2;
        Utils.layoutGridBagComponent(container, selector.modeBox, g0, c0);
        Utils.layoutGridBagComponent(container, new JLabel(","), g0, c0);
        // REMAINDER on the offset field ends the row, so the next addRow starts a new one.
        c0.gridwidth = GridBagConstraints.REMAINDER;
        c0.insets.right = 5;
        Utils.layoutGridBagComponent(container, selector.offsetField, g0, c0);
    }

    @Override
    public final boolean isEnabledFor(int format) {
        // Overrides the base default of true: for example, format 1 gives true and format 2 gives
        // false.
        if (format == 0 || format == 1) {
            return true;
        } else {
            return false;
        }
    }
}
