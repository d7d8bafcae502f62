/*
 * Opens the slot's file chooser with the panel's vertical-writing flag. Only when a file is
 * accepted does it copy the slot's file and collection index into the matching font of the
 * selected preset.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.PageSettings;
import app.PdfSource;

final class FontChooserListener implements ActionListener {
  private final int index;
  private final FontFileSlot slot;
  private FontDetailDialog dialog;

  public FontChooserListener(FontDetailDialog dialog, int index, FontFileSlot slot) {
    this.dialog = dialog;
    this.index = index;
    this.slot = slot;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    // chooseFile returns false on cancel, on a collection closed without a choice, and on read or
    // format errors, so in those cases the preset is left as it was.
    if (this.slot.chooseFile(this.dialog, this.dialog, this.dialog.settings.isVerticalWriting())) {
      PageSettings settings = (PageSettings)this.dialog.settings.settingsCombo.getSelectedItem();
      PdfSource file = null;
      if (settings != null) {
        // Indexes 0 to 6 are the body, bold, italic and bold-italic rows and then the three
        // headings, in the order bindListeners assigns them.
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
        file.file = this.slot.file;
        // fontIndex receives the collection index, which is -1 for single-font files.
        file.fontIndex = this.slot.selection;
      }
    }
  }
}
