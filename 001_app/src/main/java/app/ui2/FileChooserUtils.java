/*
 * Wraps a JFileChooser so that a load or save dialog returns only an acceptable file, or null when
 * the user cancels. Both pickers loop and reopen the dialog after a rejected choice, so the user
 * can retry without help from the caller. setDefaultPath prepares the same chooser beforehand by
 * setting its starting folder or preselected file.
 */
package app.ui2;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** ファイル選択ダイアログを利用するための補助関数群。 */
public final class FileChooserUtils
{
  /** インスタンス化はできません。 */
  private FileChooserUtils()
  {
    assert false;
  }


  // =============================== public インターフェース ===============================

  /**
   * 指定された JFileChooser クラスで読み込み用ファイル選択を選択させる。
   *
   * @param chooser  ファイル選択ダイアログ。
   * @param parent  親となるコンポーネント。
   * @return  選択されたファイル名。
   */
  public static File getLoadFile(JFileChooser chooser, Component parent)
  {
    assert (chooser != null);

    // When assertions are disabled the assert above does nothing, so this check returns null for a
    // null chooser.
    if (chooser == null) {
      return null;
    }

    while (true) {
      // Any result other than approve, such as cancel or closing the dialog, ends the loop with
      // null.
      if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
        return null;
      } else {
        File file = chooser.getSelectedFile();
        // A name that does not exist as a regular file, including a directory, shows a warning and
        // reopens the dialog.
        if (file.isFile()) {
          return file;
        } else {
          JOptionPane.showMessageDialog(
              parent,
              "ファイルが見つかりません。"+ "\n" + file.getPath(),
              "警告",
              JOptionPane.WARNING_MESSAGE);
        }
      }
    }
  }


  /**
   * 指定された JFileChooser クラスで保存用ファイル選択を選択させる。
   *
   * @param chooser  ファイル選択ダイアログ。
   * @param parent  親となるコンポーネント。
   * @return  選択されたファイル名。
   */
  public static File getSaveFile(JFileChooser chooser, Component parent)
  {
    assert (chooser != null);

    if (chooser == null) {
      return null;
    }

    while (true) {
      if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
        return null;
      } else {
        File file = chooser.getSelectedFile();
        // A file that does not exist is returned at once; for an existing file, any answer but yes
        // reopens the dialog instead of returning.
        if(file.exists()) {
          if (JOptionPane.showConfirmDialog(
              parent,
              "ファイルは既に存在します。上書きしますか？"+ "\n" + file.getPath(),
              "確認",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE)
              != JOptionPane.YES_OPTION)
          {
            continue;
          }
        }

        return file;
      }
    }
  }


  /**
   * ファイル選択ダイアログの初期位置を指定されたパスにする。
   *
   * @param chooser  ファイル選択ダイアログ。
   * @param path  パス。空のときは何もしない。
   */
  public static void setDefaultPath(JFileChooser chooser, String path)
  {
    // Whitespace-only paths count as empty. Otherwise the trimmed path, for example " /tmp "
    // becoming "/tmp", becomes the current directory if it is an existing folder, and is
    // preselected as a file if not.
    if ((path == null) || (path.trim().length() == 0)) {
      return;
    }
    File file = new File(path.trim());
    if (file.isDirectory()) {
      chooser.setCurrentDirectory(file);
    } else {
      chooser.setSelectedFile(file);
    }
  }
}
