/*
 * Checks the inputs and starts the conversion. There must be at least one table row, and the
 * settings path must name an existing file; each failed check shows a warning and stops. The rows
 * are turned back into File objects and passed, with the settings path and the chosen encoding
 * name, to Entry.start. A non-null result is shown as an error message.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

final class RunConvertListener implements ActionListener {
	private BatchConvertFrame frame;

	RunConvertListener(BatchConvertFrame frame) {
		this.frame = frame;
	}

	// 実行ボタンリスナ
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (frame.tableModel.getRowCount() <= 0) { // 行無し
			JOptionPane.showMessageDialog(
					frame, "『入力テキストファイル』が指定されていません。",
					"警告", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The text is trimmed, so a path of only spaces counts as empty.
		String settingPathString = frame.settingPathField.getText().trim(); // テキスト取得
		if (settingPathString.isEmpty()) { // 未入力
			JOptionPane.showMessageDialog(
					frame, "『設定XMLファイル』が未入力です。",
					"警告", JOptionPane.WARNING_MESSAGE);
			return;
		}
		File file = new File(settingPathString); // ファイル取得
		if (!file.isFile()) { // 無し
			JOptionPane.showMessageDialog(
					frame, "『設定XMLファイル』が存在しません。",
					"警告", JOptionPane.WARNING_MESSAGE);
			return;
		}
		int numTextFiles = frame.tableModel.getRowCount();
		File[] fileArray = new File[numTextFiles];
		// Column 1 holds the parent directory and column 0 the name, so new File(parent, name)
		// rebuilds the path that addFile split up.
		for (int lp = 0; lp < numTextFiles; lp++) {
			fileArray[lp] = new File(
					(String)frame.tableModel.getValueAt(lp,1),
					(String)frame.tableModel.getValueAt(lp,0)
			);
		}
		// The combo index picks the matching entry of encodingNames, so the two arrays must stay
		// in the same order. Index 0 passes null.
		CharSequence cs = Entry.start(
				fileArray,file.getAbsolutePath(),
				BatchConvertFrame.encodingNames[frame.encodingCombo.getSelectedIndex()]
		);
		if (cs != null) { // エラー有り
			JOptionPane.showMessageDialog(
					frame, cs.toString(),
					"エラー", JOptionPane.WARNING_MESSAGE
			);
		}
	}
}
