/*
 * Empties the frame's file table after a confirmation dialog. Nothing is asked when the table has
 * no rows.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ClearFilesListener implements ActionListener {
	private BatchConvertFrame frame;

	ClearFilesListener(BatchConvertFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (frame.tableModel.getRowCount() <= 0) { // 無し
			return;
		}
		if (JOptionPane.showConfirmDialog(
				frame, "ファイルをクリアします。", "確認",
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}
		// Rows are removed from the last one down, so each remaining row keeps its index until it
		// is reached.
		for (int lp = frame.tableModel.getRowCount() - 1; lp >= 0; lp--) {
			frame.tableModel.removeRow(lp);
		}
	}
}
