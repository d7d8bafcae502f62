/*
 * One instance is shared by both radio buttons of a font row. It reads the row slot's gothic
 * button rather than the event source, so an action from either button records the current choice.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.PageSettings;
import app.PdfSource;

/**
 * Records the gothic/mincho choice in the preset's gothic flag: true when gothic is selected,
 * false for mincho.
 */
final class RadioSelectionListener implements ActionListener {
  private final int index;
  private final FontFileSlot slot;
  private FontDetailDialog dialog;

  public RadioSelectionListener(FontDetailDialog dialog, int index, FontFileSlot slot) {
    this.dialog = dialog;
    this.index = index;
    this.slot = slot;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    PageSettings settings = (PageSettings)this.dialog.settings.settingsCombo.getSelectedItem();
    PdfSource file = null;
    if (settings != null) {
      // Indexes 0 to 6 pick the body, bold, italic or bold-italic font or one of the three
      // headings. With no preset selected nothing is written, and other indexes throw.
      switch (this.index) {
        case 0 : file = settings.textFont; break;
        case 1 : file = settings.boldFont; break;
        case 2 : file = settings.italicFont; break;
        case 3 : file = settings.boldItalicFont; break;
        case 4 : file = settings.sectionFonts[0]; break;
        case 5 : file = settings.sectionFonts[1]; break;
        case 6 : file = settings.sectionFonts[2]; break;
        default :
          assert false;
          throw new IllegalArgumentException();
      }
    }
    if (file != null) {
      file.gothic = this.slot.gothicButton.isSelected();
    }
  }
}
