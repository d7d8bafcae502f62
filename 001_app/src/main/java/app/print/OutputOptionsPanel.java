/*
 * Output-options tab. It lays out widgets owned by the shared settings: a bookmark group with a
 * nested box of three heading checkboxes, a page-collect group with the two-page combo, a border
 * checkbox and a margin panel, and the corner-mark checkbox. The constructor then attaches
 * listeners that keep the checkboxes consistent. Selecting bookmark selects heading 0, selecting
 * heading 2 selects headings 0 and 1, and clearing heading 0 clears bookmark and headings 1 and 2.
 * Any combo action refreshes the collect fields.
 */
package app.print;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.ui2.Utils;

final class OutputOptionsPanel extends BaseSettingsPanel {
    public OutputOptionsPanel(PrintSettingsPanel printSettingsPanel) {
        super(printSettingsPanel);

        // A left-aligned FlowLayout keeps panel1 at its preferred size in the top-left corner
        // instead of stretching it.
        setLayout(new FlowLayout(FlowLayout.LEFT));

        JPanel panel1 = new JPanel();
        add(panel1);
        GridBagLayout g1 = new GridBagLayout();
        GridBagConstraints c1 = new GridBagConstraints();
        panel1.setLayout(g1);
        c1.insets = new Insets(0, 10, 2, 20);
        c1.anchor = GridBagConstraints.NORTHWEST;
        c1.weightx = 0;
        // gridwidth 1 lets the two group panels sit next to each other in one row.
        c1.gridwidth = 1;
        c1.fill = GridBagConstraints.NONE;

        {
            JPanel panel2 = new JPanel();
            GridBagLayout g2 = new GridBagLayout();
            GridBagConstraints c2 = new GridBagConstraints();
            panel2.setLayout(g2);
            Utils.setTitledBorder(panel2, "しおり");
            c2.insets = new Insets(10, 5, 0, 20);
            c2.weightx = 0;
            // REMAINDER makes the bookmark checkbox end its row, so the nested heading box goes
            // below it.
            c2.gridwidth = GridBagConstraints.REMAINDER;
            c2.fill = GridBagConstraints.NONE;
            Utils.layoutGridBagComponent(panel2, settings.bookmarkCheck, g2, c2);
            // The larger bottom inset applies only to the nested box added after it.
            c2.insets.bottom = 5;
            c2.gridwidth = GridBagConstraints.REMAINDER;

            {
                JPanel panel3 = new JPanel();
                Utils.setTitledBorder(panel3, "出力項目");
                GridBagLayout g3 = new GridBagLayout();
                GridBagConstraints c3 = new GridBagConstraints();
                c3.fill = GridBagConstraints.NONE;

                panel3.setLayout(g3);
                c3.insets = new Insets(5, 10, 0, 20);
                c3.anchor = GridBagConstraints.WEST;
                c3.gridwidth = GridBagConstraints.REMAINDER;

                Utils.layoutGridBagComponent(panel3, settings.headingChecks[0], g3, c3);
                Utils.layoutGridBagComponent(panel3, settings.headingChecks[1], g3, c3);
                // Only the last heading checkbox gets the bottom inset, which pads the lower edge
                // of the box.
                c3.insets.bottom = 5;
                Utils.layoutGridBagComponent(panel3, settings.headingChecks[2], g3, c3);

                Utils.layoutGridBagComponent(panel2, panel3, g2, c2);
            }

            Utils.layoutGridBagComponent(panel1, panel2, g1, c1);
        }
        
        // ページ集約
        {
            JPanel panel2 = new JPanel();
            GridBagLayout g2 = new GridBagLayout();
            GridBagConstraints c2 = new GridBagConstraints();

            panel2.setLayout(g2);
            Utils.setTitledBorder(panel2, "ページ集約");
            c2.insets = new Insets(10, 5, 0, 20);
            c2.weightx = 0;
            c2.gridwidth = GridBagConstraints.REMAINDER;
            c2.anchor = GridBagConstraints.WEST;
            c2.fill = GridBagConstraints.NONE;

            // JPanel's default FlowLayout puts the combo and the border checkbox side by side on
            // one line.
            JPanel radioPanel = new JPanel();
            radioPanel.add(settings.twoPageCombo);
            radioPanel.add(settings.pageBorderCheck);
            Utils.layoutGridBagComponent(panel2, radioPanel, g2, c2);

            c2.insets.bottom = 5;
            c2.gridwidth = GridBagConstraints.REMAINDER;
            Utils.layoutGridBagComponent(panel2, createMarginPanel(settings.collectMarginFields, "余白"), g2, c2);

            Utils.layoutGridBagComponent(panel1, panel2, g1, c1);
        }

        // REMAINDER ends the row with the corner-mark checkbox, after the two groups.
        c1.gridwidth = GridBagConstraints.REMAINDER;
        Utils.layoutGridBagComponent(panel1, settings.cornerMarkCheck, g1, c1);

        // Wiring comes after layout. These listeners call setSelected on other checkboxes, which
        // fires no action events, so one click's changes do not cascade.
        settings.bookmarkCheck.addActionListener(new BookmarkCheckListener(this));
        settings.headingChecks[0].addActionListener(new LargeHeadingCheckListener(this));
        settings.headingChecks[1].addActionListener(new MediumHeadingCheckListener(this));
        settings.headingChecks[2].addActionListener(new SmallHeadingCheckListener(this));
        settings.twoPageCombo.addActionListener(new RefreshPagesListener(this));
    }

    /**
     * Stacks three rows vertically: fields[0] alone, then fields[1], fields[4] and fields[2], then
     * fields[3] alone, so index 4 sits in the middle of the centre row. The array needs at least
     * five entries; with fewer, an ArrayIndexOutOfBoundsException is thrown.
     */
    private static JPanel createMarginPanel(JTextField[] fields, String title) {
        JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
        Utils.setTitledBorder(panel1, title);
        JPanel panel2 = new JPanel();
        panel2.add(fields[0]);
        panel1.add(panel2);
        JPanel panel3 = new JPanel();
        panel3.add(fields[1]);
        panel3.add(fields[4]);
        panel3.add(fields[2]);
        panel1.add(panel3);
        JPanel panel4 = new JPanel();
        panel4.add(fields[3]);
        panel1.add(panel4);
        return panel1;
    }
}
