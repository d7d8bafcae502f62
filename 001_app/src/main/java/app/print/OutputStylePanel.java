/*
 * Lays out the output-style tab: a label and the style combo on the first line and the calendar
 * panel below, with every widget owned by the shared settings panel. The style combo is then wired
 * to OutputStyleToggleListener, and each calendar row's open checkbox to its start or end
 * listener.
 */
package app.print;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.ui2.Utils;

final class OutputStylePanel extends BaseSettingsPanel {
  public OutputStylePanel(PrintSettingsPanel settings) {
    super(settings);

    setLayout(new FlowLayout(FlowLayout.LEFT));
    JPanel panel = new JPanel();
    add(panel);

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    panel.setLayout(layout);
    // One constraints object is reused for all three cells; the combo's REMAINDER ends the first
    // line, so the calendar panel starts a new one.
    constraints.fill = GridBagConstraints.NONE;
    constraints.insets = new Insets(5, 15, 5, 0);
    constraints.gridwidth = 1;
    constraints.weightx = 0;
    constraints.anchor = GridBagConstraints.WEST;
    Utils.layoutGridBagComponent(panel, new JLabel("出力スタイル："), layout, constraints);

    constraints.insets.left = 0;
    constraints.insets.right = 15;
    constraints.weightx = 1;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    Utils.layoutGridBagComponent(panel, this.settings.styleCombo, layout, constraints);

    constraints.gridwidth = 2;
    constraints.insets.top = 15;
    constraints.insets.left = 15;
    constraints.insets.right = 15;
    Utils.layoutGridBagComponent(panel, this.settings.calendarPanel, layout, constraints);

    this.settings.styleCombo.addActionListener(new OutputStyleToggleListener(this));
    this.settings.calendarStart.openCheck.addActionListener(new CalendarStartListener(this));
    this.settings.calendarEnd.openCheck.addActionListener(new CalendarEndListener(this));
  }
}
