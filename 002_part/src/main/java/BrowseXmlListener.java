/*
 * Lets the user pick a .xml settings file in a chooser that starts from the path already typed in
 * the frame's field, then writes the chosen file's absolute path back into that field.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import app.ui2.FileChooserUtils;
import app.ui2.FileFilterByExt;

final class BrowseXmlListener implements ActionListener {
	private BatchConvertFrame frame;

	BrowseXmlListener(BatchConvertFrame frame) {
		this.frame = frame;
	}

	// ファイル選択ダイアログ
	@Override
	public final void actionPerformed(ActionEvent e) {
		JFileChooser fc = new JFileChooser(); // ファイル選択ツール
		fc.setFileFilter(new FileFilterByExt("設定ファイル",new String[]{".xml"}));
		FileChooserUtils.setDefaultPath(fc,frame.settingPathField.getText()); // デフォルトパス設定
		File file = FileChooserUtils.getLoadFile(fc,frame);
		// A null result leaves the field as it was.
		if (file != null) {
			frame.settingPathField.setText(file.getAbsolutePath());
		}
	}
}
