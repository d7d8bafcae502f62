/*
 * A Swing file filter that shows folders plus files whose names end in one of the given
 * extensions, ignoring case. The constructor normalizes and lowercases the extensions once, so
 * accept only has to lowercase the file name and compare suffixes. When no usable extension
 * remains, every file is accepted.
 */
package app.ui2;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import util.FileUtils;

/** 拡張子でファイルフィルタリングします。 */
public class FileFilterByExt extends FileFilter
{
  /** 説明。 */ private String description;
  /** 許可する拡張子。 */ private String[] extensions;


  /**
   * 指定された説明文字列及び拡張子でフィルタを作成します。
   *
   * @param description  説明。
   * @param extensions  許可する拡張子。
   */
  public FileFilterByExt(String description, String... extensions)
  {
    assert ((description != null) && (description.length() != 0));

    this.description = description;

    if ((extensions == null) || (extensions.length == 0)) {
      this.extensions = null;
    } else {
      boolean extensionNotNull = false;
      for (int i = 0; i < extensions.length; i++) {
        // The entries are rewritten in place, so an array passed in by the caller is modified and
        // kept by the filter. Entries that normalize to empty become null and are skipped by
        // accept.
        extensions[i] = FileUtils.normalizeExtension(extensions[i]);
        assert (extensions[i] != null);

        if (extensions[i].length() == 0) {
          extensions[i] = null;
        } else {
          extensions[i] = extensions[i].toLowerCase();
          extensionNotNull = true;
        }
      }
      // If every entry became null, storing null makes accept let all files through rather than
      // rejecting them all.
      if (!extensionNotNull) {
        this.extensions = null;
      } else {
        this.extensions = extensions;
      }
    }
  }


  /** {@inheritDoc} */
  @Override
  public boolean accept(File f)
  {
    if (f.isDirectory())                 { return true; }
    if ((extensions == null)) { return true; }

    for (String extension : extensions) {
      if ((extension != null) && (f.getName().toLowerCase().endsWith(extension))) {
        return true;
      }
    }

    return false;
  }


  /** {@inheritDoc} */
  @Override
  public String getDescription()
  {
    return description;
  }
}
