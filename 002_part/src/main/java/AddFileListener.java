/*
 * Opens a multi-select chooser for files and directories, filtered to .txt, and hands each chosen
 * entry to the frame. The frame adds a file as one table row and expands a directory into its
 * files.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import app.ui2.FileFilterByExt;

final class AddFileListener implements ActionListener {
	private BatchConvertFrame frame;

	AddFileListener(BatchConvertFrame frame) {
		this.frame = frame;
	}

	// ファイル選択ダイアログ
	@Override
	public final void actionPerformed(ActionEvent e) {
		JFileChooser fc = new JFileChooser(); // ファイル選択ツール
		fc.setFileFilter(new FileFilterByExt("テキストファイル",new String[]{".txt"}));
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setMultiSelectionEnabled(true);
		if (fc.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// Entries that are neither a file nor a directory, such as a path that no longer exists,
		// are skipped.
		for (File fileOrDir : fc.getSelectedFiles()) {
			if (fileOrDir.isFile()) { // ファイル
				frame.addFile(fileOrDir);
			} else if (fileOrDir.isDirectory()) { // ディレクトリ
				frame.addFilesFromDirectory(fileOrDir);
			}
		}
	}
}
