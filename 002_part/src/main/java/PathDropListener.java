/*
 * Drop handler for the settings path field. From a dropped file list, it puts the absolute path of
 * the first regular file into the field. Directories are passed over, and other data flavors are
 * rejected.
 */
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

final class PathDropListener extends DropTargetAdapter {
	private BatchConvertFrame frame;

	PathDropListener(BatchConvertFrame frame) {
		this.frame = frame;
	}

	// ドロップ
	@Override  public final void drop(DropTargetDropEvent e) {
		try {
			Transferable t = e.getTransferable(); // オブジェクト取得
			if(!t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) { // ファイルリスト非対応
				e.rejectDrop(); // 拒否
				return;
			}
			// The drop is accepted before the transfer data is read.
			e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE); // 承諾
			List<?> list = (List<?>)t.getTransferData(DataFlavor.javaFileListFlavor);
			// The loop stops at the first regular file. For example, dropping a folder and then
			// a.xml sets the field to a.xml's path. If no entry is a file, the field is unchanged
			// but the drop still completes.
			for (Object fileOrDir : list) {
				File file = (File)fileOrDir;
				if (file.isFile()) { // ファイル
					frame.settingPathField.setText(file.getAbsolutePath()); // ファイル名セット
					break;
				}
			}
			e.getDropTargetContext().dropComplete(true); // 正常終了
		} catch (IOException ex) { // 入力エラー
			e.rejectDrop(); // 拒否
		} catch (UnsupportedFlavorException ex) { // 例外エラー
			e.rejectDrop(); // 拒否
		}
	}
}
