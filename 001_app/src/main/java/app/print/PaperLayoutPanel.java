/*
 * Lays out the paper tab in three blocks. A full-width line holds the paper-size combo with width
 * and height fields. Below it, a column of three rows holds the column count, the line-end justify
 * checkbox and the illustration combo, with a titled spacing box for line, character and column
 * spacing to its right. Every widget belongs to the shared settings panel, and choosing a paper
 * size triggers updatePaperSizeFields.
 */
package app.print;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.ui2.Utils;

final class PaperLayoutPanel extends BaseSettingsPanel {
  public PaperLayoutPanel(PrintSettingsPanel settings) {
    super(settings);

    setLayout(new FlowLayout(FlowLayout.LEFT));
    JPanel panel = new JPanel();
    add(panel);

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    panel.setLayout(layout);
    constraints.insets = new Insets(5, 10, 20, 4);
    // REMAINDER makes the paper-size line span the whole grid, so the next two blocks share the
    // line below it.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.WEST;

    JPanel subPanel = new JPanel();
    subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    subPanel.add(new JLabel("用紙サイズ："));
    subPanel.add(this.settings.paperSizeCombo);
    subPanel.add(this.settings.paperWidthField); subPanel.add(new JLabel("×")); subPanel.add(this.settings.paperHeightField);
    Utils.layoutGridBagComponent(panel, subPanel, layout, constraints);

    // Width 1 keeps the option column on the same grid line as the spacing box that follows.
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    subPanel = new JPanel();
    // The grid layout gives the three option rows equal height.
    subPanel.setLayout(new GridLayout(3, 1));
    JPanel innerPanel;
    // innerPanel is reused for the column row, the illustration row and later the spacing box,
    // each time after the previous panel has been added.
    subPanel.add(innerPanel = new JPanel());
    innerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    innerPanel.add(new JLabel("段組："));
    innerPanel.add(this.settings.columnsField);
    subPanel.add(this.settings.justifyLineEndCheck);
    subPanel.add(innerPanel = new JPanel());
    innerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    innerPanel.add(new JLabel("挿絵："));
    innerPanel.add(this.settings.pageBreakCombo);
    Utils.layoutGridBagComponent(panel, subPanel, layout, constraints);

    // The left inset of 40 separates the spacing box from the option column, and REMAINDER closes
    // this grid line.
    constraints.insets.left = 40;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    Utils.setTitledBorder(innerPanel = new JPanel(), "間隔");
    GridBagLayout subLayout = new GridBagLayout();
    GridBagConstraints subC = new GridBagConstraints();
    subC.fill = GridBagConstraints.NONE;
    innerPanel.setLayout(subLayout);
    // Each spacing line is a label of width 1 followed by a field with REMAINDER, so labels and
    // fields form two columns.
    subC.insets = new Insets(5, 15, 5, 0);
    subC.gridwidth = 1;
    subC.anchor = GridBagConstraints.EAST;
    Utils.layoutGridBagComponent(innerPanel, new JLabel("行間："), subLayout, subC);
    subC.insets.left = 0;
    subC.insets.right = 15;
    subC.gridwidth = GridBagConstraints.REMAINDER;
    Utils.layoutGridBagComponent(innerPanel, this.settings.lineSpacingField, subLayout, subC);
    // From the second line on the top inset is 0, so only the first line keeps the 5-pixel top
    // gap.
    subC.insets.top = 0;
    subC.insets.left = 15;
    subC.insets.right = 0;
    subC.gridwidth = 1;
    Utils.layoutGridBagComponent(innerPanel, new JLabel("文字間："), subLayout, subC);
    subC.insets.left = 0;
    subC.insets.right = 15;
    subC.gridwidth = GridBagConstraints.REMAINDER;
    Utils.layoutGridBagComponent(innerPanel, this.settings.charSpacingField, subLayout, subC);
    subC.insets.left = 15;
    subC.insets.right = 0;
    subC.gridwidth = 1;
    Utils.layoutGridBagComponent(innerPanel, new JLabel("段組間："), subLayout, subC);
    subC.insets.left = 0;
    subC.insets.right = 15;
    subC.gridwidth = GridBagConstraints.REMAINDER;
    Utils.layoutGridBagComponent(innerPanel, this.settings.columnSpacingField, subLayout, subC);
    Utils.layoutGridBagComponent(panel, innerPanel, layout, constraints);

    // JComboBox also fires this for programmatic selection changes, so the paper-size fields
    // refresh either way.
    this.settings.paperSizeCombo.addActionListener(new PaperSizeActionListener(this));
  }

  /**
   * Formats 2 and 3 are invalid for this panel. Every other value, including negatives, is
   * accepted.
   */
  @Override
  public final boolean isEnabledFor(int format) {
    switch (format) {
      case 2 :
      case 3 :
        return false;
    }
    return true;
  }
}
