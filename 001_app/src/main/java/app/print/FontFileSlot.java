/*
 * Holds one font choice (file, collection index and display name) together with its widgets: a
 * read-only path field, browse button, size field and a gothic/mincho radio pair. chooseFile shows
 * a file dialog limited to .ttf, .ttc and .otf. A collection goes through a font picker; any other
 * file is opened and validated, and the slot is updated only after that succeeds. copyTo copies
 * the whole state to another slot, which FontDetailDialog uses to move values between its rows and
 * the main body slot.
 */
package app.print;

import java.awt.Component;
import java.awt.Window;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import app.PdfSource;
import app.ui.FontChooserDialog;
import app.ui2.FileChooserUtils;
import app.ui2.FileFilterByExt;
import util.FileUtils;
import util.IoUtils;
import font.FontFormatException;
import font.TrueTypeFile;

final class FontFileSlot {
  /**
   * Null until a font is chosen or copied in.
   */
  public File file = null;
  /**
   * Index within a font collection; -1 means a single-font file.
   */
  public int selection = -1;
  private String displayName;
  final JTextField pathField = new JTextField(15);
  final JButton browseButton = new JButton("参照");
  final JTextField sizeField = new JTextField(3);
  /**
   * The group lets only one of the two radios be selected at a time.
   */
  final ButtonGroup group = new ButtonGroup();
  final JRadioButton gothicButton = new JRadioButton("ゴシック");
  final JRadioButton minchoButton = new JRadioButton("明朝");

  public FontFileSlot() {
    this.group.add(this.gothicButton);
    this.group.add(this.minchoButton);
    this.pathField.setEditable(false);
  }

  /**
   * True shows the path field and browse button, false the gothic and mincho radios; each call
   * shows exactly one of the two pairs.
   */
  public final void setFileMode(boolean enabled) {
    this.pathField.setVisible(enabled);
    this.browseButton.setVisible(enabled);
    this.gothicButton.setVisible(!enabled);
    this.minchoButton.setVisible(!enabled);
  }

  /**
   * Keeps the stored display name and the read-only field in step.
   */
  public final void setDisplayName(String name) {
    this.displayName = name;
    this.pathField.setText(name);
  }

  /**
   * The name goes through setDisplayName so the target's path field is updated as well; the size
   * is copied as raw text.
   */
  public final void copyTo(FontFileSlot target) {
    target.file = this.file;
    target.selection = this.selection;
    target.setDisplayName(this.displayName);
    target.sizeField.setText(this.sizeField.getText());
    target.gothicButton.setSelected(this.gothicButton.isSelected());
    target.minchoButton.setSelected(this.minchoButton.isSelected());
  }

  public final boolean chooseFile(Component locationRelative, Window parent, boolean vertical) {
    JFileChooser  fileDialog;
    (fileDialog = new JFileChooser()).setFileFilter(new FileFilterByExt("フォントファイル", ".ttf", ".ttc", ".otf"));
    if (this.file != null) {
      // Given a file rather than a folder, JFileChooser opens in that file's parent directory.
      fileDialog.setCurrentDirectory(this.file);
    }
    File loadedFile = FileChooserUtils.getLoadFile(fileDialog, locationRelative);
    // A null result leaves the slot unchanged and reports false.
    if (loadedFile == null) {
      return false;
    }
    try {
      // The extension is lowercased before the check, so an upper-case .TTC name also goes through
      // the collection picker.
      if (FileUtils.getExtension(loadedFile).toLowerCase().equals(".ttc")) {
        FontChooserDialog  dialog;
        if ((dialog = new FontChooserDialog(parent, loadedFile, vertical)).hasSelection()) {
          this.file = loadedFile;
          this.selection = dialog.getSelectedFontIndex();
          this.setDisplayName(dialog.getSelectedFont());
          return true;
        }
        // Closing the picker without a choice returns false and keeps the previous file.
        return false;
      }
      // A font that loads but has no GSUB table for vertical text is still accepted: loadFont has
      // already updated the slot, so the user is only warned and true is returned.
      if (!this.loadFont(loadedFile, vertical)) {
        JOptionPane.showMessageDialog(locationRelative, "指定のフォントでは一部の文字が正しく出力できない可能性があります。", "警告", JOptionPane.WARNING_MESSAGE);
        return true;
      }
      return true;
    }
    catch (EOFException thrown) {
      JOptionPane.showMessageDialog(locationRelative, "ファイルが途中で終了しました。\n\n" + loadedFile.getPath(), "警告", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    catch (FontFormatException|IOException thrown) {
      JOptionPane.showMessageDialog(locationRelative, thrown.getMessage() + "\n\n" + loadedFile.getPath(), "警告", JOptionPane.WARNING_MESSAGE);
      return false;
    }
  }

  // Returns false when vertical writing is requested and the font has no GSUB table.
  private boolean loadFont(File file, boolean vertical) throws FontFormatException, IOException {
    // Declared before the try so the finally block can close the font whether validation succeeds
    // or throws.
    TrueTypeFile trueFont = null;
    try {
      trueFont = new TrueTypeFile(file);
      trueFont.validateFont(vertical);
      this.file = file;
      this.selection = -1;
      // -1 tells the name lookup that this is not a collection entry, matching the selection just
      // stored.
      this.setDisplayName(PdfSource.nameFromMetadata(trueFont, file, -1));
      return !vertical || trueFont.hasTable("GSUB");
    }
    finally {
      IoUtils.close(trueFont);
    }
  }
}
