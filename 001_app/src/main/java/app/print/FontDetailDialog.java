/*
 * Builds a modal dialog with seven font rows: body, bold, italic, bold-italic and three headings.
 * Each row has a path field, gothic and mincho radios, a browse button, a size field and up to two
 * style checkboxes, and every widget is owned by the shared PrintSettingsPanel. The constructor
 * lays the rows out and then attaches listeners that push each edit into the preset selected in
 * the panel's combo, using row indexes 0 to 6. open seeds the rows from the main body font and
 * blocks while the dialog is shown, and applyToSettings copies the body row back.
 */
package app.print;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.ui2.Utils;

class FontDetailDialog extends JDialog {
  /**
   * Shared panel that owns every slot and checkbox placed here; the listeners reach the preset
   * combo through this field.
   */
  final PrintSettingsPanel settings;

  public FontDetailDialog(Frame owner, PrintSettingsPanel settings) {
    // The third argument makes the dialog modal, so setVisible in open does not return until the
    // dialog closes.
    super(owner, "本文フォント詳細設定", true);
    this.settings = settings;

    setLocationByPlatform(true);
    // A left-aligned flow layout keeps the grid panel at its preferred size instead of stretching
    // it with the dialog.
    setLayout(new FlowLayout(FlowLayout.LEFT));

    JPanel panel = new JPanel();
    add(panel);

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    panel.setLayout(layout);
    // One constraints object is reused and changed by every addRow call, so values left by one row
    // carry into the next.
    constraints.insets = new Insets(0, 10, 2, 10);

    addRow(panel, "本文", this.settings.detailBodyFont, null, null, layout, constraints);
    addRow(panel, "太字", this.settings.boldFont, this.settings.boldCheck, null, layout, constraints);
    addRow(panel, "斜体", this.settings.italicFont, null, this.settings.italicCheck, layout, constraints);
    addRow(panel, "太字斜体", this.settings.boldItalicFont, this.settings.boldItalicBoldCheck, this.settings.boldItalicItalicCheck, layout, constraints);
    addRow(panel, "大見出し", this.settings.headingFonts[0], this.settings.headingBoldChecks[0], this.settings.headingItalicChecks[0], layout, constraints);
    addRow(panel, "中見出し", this.settings.headingFonts[1], this.settings.headingBoldChecks[1], this.settings.headingItalicChecks[1], layout, constraints);
    addRow(panel, "小見出し", this.settings.headingFonts[2], this.settings.headingBoldChecks[2], this.settings.headingItalicChecks[2], layout, constraints);
    // Listeners are bound after the layout is built; they keep this dialog and read the preset
    // combo at event time, not at construction.
    bindListeners();
  }

  /**
   * Copies body into the dialog's body slot before showing. With uniform fonts every slot becomes a
   * copy of body, with bold and italic checks set and heading checks cleared.
   */
  public final void open() {
    // The body row is refreshed on every open, so the dialog always starts from the main body
    // setting.
    this.settings.bodyFont.copyTo(this.settings.detailBodyFont);
    // With uniform fonts every other row is overwritten from the body font, so per-row choices
    // shown earlier in the dialog are replaced.
    if (this.settings.isUniformFonts()) {
      this.settings.bodyFont.copyTo(this.settings.boldFont);
      this.settings.boldCheck.setSelected(true);
      this.settings.bodyFont.copyTo(this.settings.italicFont);
      this.settings.italicCheck.setSelected(true);
      this.settings.bodyFont.copyTo(this.settings.boldItalicFont);
      this.settings.boldItalicBoldCheck.setSelected(true);
      this.settings.boldItalicItalicCheck.setSelected(true);
      // Three passes, one for each entry of the heading slot and checkbox arrays.
      for (int i = 0; i < 3; ++i) {
        this.settings.bodyFont.copyTo(this.settings.headingFonts[i]);
        this.settings.headingBoldChecks[i].setSelected(false);
        this.settings.headingItalicChecks[i].setSelected(false);
      }
    }
    // pack sizes the dialog to its rows before it is shown.
    pack();
    setVisible(true);
  }

  /**
   * Inverse of open: writes the body row back, then recomputes the uniform flag from the
   * current values. Losing uniformity resets the family selection.
   */
  public final void applyToSettings() {
    // Only the body row is copied back; the other rows stay in their slots on the shared panel.
    this.settings.detailBodyFont.copyTo(this.settings.bodyFont);
    this.settings.setUniformFonts(this.settings.computeUniformFonts());
    if (!this.settings.isUniformFonts()) {
      this.settings.resetFontFamilySelection();
    }
  }

  /**
   * Adds one grid row of eight cells: label, path field, gothic radio, mincho radio, browse
   * button, size field, bold cell and italic cell.
   */
  private static void addRow(Container parent, String label, FontFileSlot slot, JCheckBox boldCheck, JCheckBox italicCheck, GridBagLayout layout, GridBagConstraints constraints) {
    // The right inset of 4 separates the cells; it is set back to 10 only for the last cell of the
    // row.
    constraints.insets.right = 4;
    constraints.weightx = 0;
    constraints.gridwidth = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.EAST;
    Utils.layoutGridBagComponent(parent, new JLabel(label), layout, constraints);

    constraints.insets.left = 4;
    // The path field and both radios get weight 1, so extra width goes to them; setFileMode shows
    // either the path field or the radios.
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.CENTER;
    Utils.layoutGridBagComponent(parent, slot.pathField, layout, constraints);

    Utils.layoutGridBagComponent(parent, slot.gothicButton, layout, constraints);
    Utils.layoutGridBagComponent(parent, slot.minchoButton, layout, constraints);

    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    Utils.layoutGridBagComponent(parent, slot.browseButton, layout, constraints);

    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    Utils.layoutGridBagComponent(parent, slot.sizeField, layout, constraints);

    // Rows without a bold or italic checkbox get an empty label in that cell, so the italic
    // checkbox stays in its own column.
    Utils.layoutGridBagComponent(parent, boldCheck != null ? boldCheck : new JLabel(""), layout, constraints);

    constraints.insets.right = 10;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.CENTER;
    // REMAINDER ends the grid line, so the next addRow call starts a new row.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    Utils.layoutGridBagComponent(parent, italicCheck != null ? italicCheck : new JLabel(""), layout, constraints);
  }

  /**
   * Each listener's index chooses the preset font: 0 body, 1 bold, 2 italic, 3 bold-italic, 4 to 6
   * headings, matching the row order in the constructor.
   */
  private void bindListeners() {
    this.settings.detailBodyFont.browseButton.addActionListener(new FontChooserListener(this, 0, this.settings.detailBodyFont));
    this.settings.boldFont.browseButton.addActionListener(new FontChooserListener(this, 1, this.settings.boldFont));
    this.settings.italicFont.browseButton.addActionListener(new FontChooserListener(this, 2, this.settings.italicFont));
    this.settings.boldItalicFont.browseButton.addActionListener(new FontChooserListener(this, 3, this.settings.boldItalicFont));
    for (int i = 0; i < 3; ++i) {
      this.settings.headingFonts[i].browseButton.addActionListener(new FontChooserListener(this, i + 4, this.settings.headingFonts[i]));
    }
    // One radio listener serves both buttons of a row because it reads the row's gothic button,
    // not the event source.
    RadioSelectionListener l;
    l = new RadioSelectionListener(this, 0, this.settings.detailBodyFont); this.settings.detailBodyFont.gothicButton.addActionListener(l); this.settings.detailBodyFont.minchoButton.addActionListener(l);
    l = new RadioSelectionListener(this, 1, this.settings.boldFont); this.settings.boldFont.gothicButton.addActionListener(l); this.settings.boldFont.minchoButton.addActionListener(l);
    l = new RadioSelectionListener(this, 2, this.settings.italicFont); this.settings.italicFont.gothicButton.addActionListener(l); this.settings.italicFont.minchoButton.addActionListener(l);
    l = new RadioSelectionListener(this, 3, this.settings.boldItalicFont); this.settings.boldItalicFont.gothicButton.addActionListener(l); this.settings.boldItalicFont.minchoButton.addActionListener(l);
    for (int i = 0; i < 3; ++i) {
      l = new RadioSelectionListener(this, i + 4, this.settings.headingFonts[i]); this.settings.headingFonts[i].gothicButton.addActionListener(l); this.settings.headingFonts[i].minchoButton.addActionListener(l);
    }
    // Bold checks drive the preset's bold flag and italic checks its italic flag. The
    // bold-italic row uses index 3 for both.
    this.settings.boldCheck.addActionListener(new BoldCheckListener(this, 1));
    // The body row has no checkbox, so index 0 is never bound to a check listener; the bold row
    // has only a bold checkbox and the italic row only an italic one.
    this.settings.italicCheck.addActionListener(new ItalicCheckListener(this, 2));
    this.settings.boldItalicBoldCheck.addActionListener(new BoldCheckListener(this, 3));
    this.settings.boldItalicItalicCheck.addActionListener(new ItalicCheckListener(this, 3));
    for (int i = 0; i < 3; ++i) {
      this.settings.headingBoldChecks[i].addActionListener(new BoldCheckListener(this, i + 4));
      this.settings.headingItalicChecks[i].addActionListener(new ItalicCheckListener(this, i + 4));
    }
  }
}
