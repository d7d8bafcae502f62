package app.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import app.PdfSource;
import font.FontException;
import font.FontFormatException;
import font.FontReader;
import util.IoUtils;

/**
 * TTC ファイル内のフォントを選択するモーダルダイアログ。
 * コンストラクタが表示し、閉じた後に選択結果を返す。
 */
@SuppressWarnings("serial")
public final class FontChooserDialog extends JDialog {

  /** 一覧に出すフォントの TTC 内の位置。 */
  private final List<Integer> indexes = new ArrayList<>();

  /** フォントの表示名。 */
  private final JList<String> list;

  /** 確定した選択。未確定なら -1。 */
  private int selected = -1;

  /**
   * TTC ファイルを読み込み、選択ダイアログを表示する。
   * @param parent 親ウィンドウ。null でもよい
   * @param ttcFile TTC ファイル
   * @param vertical 縦組に使うとき true。縦組に対応しないフォントは一覧に出さない
   * @throws FontFormatException 選択できるフォントがないとき
   * @throws IOException 読込エラー
   */
  public FontChooserDialog(Window parent, File ttcFile, boolean vertical)
      throws FontFormatException, IOException {
    super(parent, "フォントの選択", ModalityType.APPLICATION_MODAL);
    List<String> names = new ArrayList<>();
    String error = "該当するフォントがありません。";
    FontReader reader = null;
    try {
      reader = new FontReader(ttcFile);
      for (int i = 0; i < reader.getCount(); i++) {
        try {
          reader.validateEntry(i, vertical);
        } catch (FontException e) {
          // A face that fails the check is left out of the list.
          error = e.getMessage();
          continue;
        }
        indexes.add(i);
        names.add(PdfSource.nameFromMetadata(reader.getEntry(i), ttcFile, i));
      }
    } catch (FontException e) {
      throw new FontFormatException(e.getMessage());
    } finally {
      IoUtils.closeQuietly(reader);
    }
    if (names.isEmpty()) {
      throw new FontFormatException(error);
    }

    list = new JList<>(names.toArray(new String[0]));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setSelectedIndex(0);
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("キャンセル");
    okButton.addActionListener(e -> {
      selected = list.getSelectedIndex();
      dispose();
    });
    cancelButton.addActionListener(e -> dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);
    add(new JScrollPane(list), BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(okButton);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    pack();
    setLocationRelativeTo(parent);
    // Modal: returns after OK, cancel or close.
    setVisible(true);
  }

  /**
   * フォントが選択されたかどうか。
   * @return OK で選択されたとき true
   */
  public boolean hasSelection() {
    return selected >= 0;
  }

  /**
   * 選択したフォントの TTC 内の位置。
   * @return 0 から始まる位置
   */
  public int getSelectedFontIndex() {
    return indexes.get(selected);
  }

  /**
   * 選択したフォントの表示名。
   * @return 表示名
   */
  public String getSelectedFont() {
    return list.getModel().getElementAt(selected);
  }
}
