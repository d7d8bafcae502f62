/*
 * Deletes the rows selected in the frame's table after the user confirms. With no selection, it
 * returns without asking.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

final class RemoveFilesListener implements ActionListener {
	private BatchConvertFrame frame;

	RemoveFilesListener(BatchConvertFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		ListSelectionModel model = frame.table.getSelectionModel();
		if (model.isSelectionEmpty()) { // 無し
			return;
		}
		if (JOptionPane.showConfirmDialog(
				frame, "選択ファイルを削除します。", "確認",
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}
		// Going from the last row down means a removal never shifts a row not yet checked. For
		// example, with rows 1 and 3 selected, row 3 goes first and row 1 is still row 1.
		for (int lp = frame.tableModel.getRowCount() - 1; lp >= 0; lp--) {
			if (model.isSelectedIndex(lp)) {
				frame.tableModel.removeRow(lp);
			}
		}
	}
}
