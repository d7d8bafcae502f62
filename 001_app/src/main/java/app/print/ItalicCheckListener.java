/*
 * Bound to one font row by its index; on each action the index is resolved against the preset the
 * shared combo holds at that moment.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import app.PageSettings;
import app.PdfSource;

/**
 * Writes an italic checkbox's state to the italic flag of the matching font in the currently
 * selected preset.
 */
final class ItalicCheckListener implements ActionListener {
  private final int index;
  private FontDetailDialog dialog;

  public ItalicCheckListener(FontDetailDialog dialog, int index) {
    this.dialog = dialog;
    this.index = index;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    PageSettings settings = (PageSettings)this.dialog.settings.settingsCombo.getSelectedItem();
    PdfSource file = null;
    if (settings != null) {
      // Indexes 0 to 6 map to the body, bold, italic and bold-italic fonts and then the three
      // heading fonts. A null selection writes nothing, and any other index throws.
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
      // The cast requires a JCheckBox as the source, which every binding in FontDetailDialog
      // supplies.
      file.italic = ((JCheckBox)event.getSource()).isSelected();
    }
  }
}
