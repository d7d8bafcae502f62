/*
 * Builds and shows the batch conversion window: a table of input files, add/remove/clear buttons,
 * an encoding combo box, a settings XML path field with a browse button, and a run button. Each
 * listener class receives this frame and works directly on its package-private table model, table,
 * path field and combo box. Each row holds a file's name and parent directory, which the run
 * listener joins back into a File. Files dropped on the window are added to the table, while a
 * drop on the path field only sets that path.
 */
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import app.ui2.Utils;

/**
 * 一括変換メインウィンドウ
 * </p>
 **/
@SuppressWarnings("serial")
public final class BatchConvertFrame extends JFrame implements DropTargetListener {
	/** テーブル列名 **/
	private static final String[] columnNames = {"ファイル名","パス"};

	/** テーブル **/
	JTable table;
	/** テーブルモデル **/
	DefaultTableModel tableModel;

	/** 設定ファイルフィールド **/
	final JTextField settingPathField = new JTextField(20);
	/** コードコンボボックス **/
	final JComboBox encodingCombo = new JComboBox(new Object[]{"標準","UTF-8","Unicode (LE)","Unicode (BE)"});
	/** コード名称テーブル **/
	static final String[] encodingNames = {null,"UTF-8","UTF-16LE","UTF-16BE"};
	/** 追加ボタン **/
	private final JButton addButton = new JButton("追加");
	/** 削除ボタン **/
	private final JButton removeButton = new JButton("削除");
	/** クリアボタン **/
	private final JButton clearButton = new JButton("クリア");
	/** 参照ボタン **/
	private final JButton browseButton = new JButton("参照");
	/** 実行ボタン **/
	private final JButton runButton = new JButton("★ 実行 ★");

	/**
	 * コンストラクタ
	 * </p>
	 */
	public BatchConvertFrame(){
		super("略して「青P」：一括変換（仮）");
		setLocationByPlatform(true);
		// 終了操作
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// ドラッグアンドドロップ
		new DropTarget(this,this);
		{ // テーブル
			// The model starts with zero rows. The column names fix column 0 as the file name and
			// column 1 as the parent path, which is the order addFile writes and
			// RunConvertListener reads.
			tableModel = new DefaultTableModel(columnNames,0);
			table = new JTable(tableModel);
		}
		{ // レイアウト
			Container contentPane = getContentPane();
			GridBagLayout gridBag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			contentPane.setLayout(gridBag);
			c.insets = new Insets(10,10,5,10);
			c.weightx = 1.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			Utils.layoutGridBagComponent(contentPane,new JLabel("入力テキストファイル："),gridBag,c);
			c.insets.top = 0;
			c.insets.bottom = 10;
			c.fill = GridBagConstraints.BOTH;
			// RELATIVE lets the table take all but the last cell of its row, leaving that cell for
			// the button panel placed with REMAINDER below. Fill BOTH lets the table grow with the
			// window.
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.anchor = GridBagConstraints.NORTH;
			Utils.layoutGridBagComponent(contentPane,new JScrollPane(table),gridBag,c);
			c.insets.left = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.REMAINDER;
			JPanel panel = new JPanel();
			{ // ボタンパネル
			    GridBagLayout gridBag2 = new GridBagLayout();
			    GridBagConstraints c2 = new GridBagConstraints();
			    panel.setLayout(gridBag2);
			    // Each button gets its own row (REMAINDER) and stretches to the panel width,
			    // giving a vertical stack of equal-width buttons.
			    c2.insets = new Insets(0,0,10,10);
			    c2.insets.left = 0;
			    c2.weightx = 1.0;
			    c2.fill = GridBagConstraints.HORIZONTAL;
			    c2.gridwidth = GridBagConstraints.REMAINDER;
				Utils.layoutGridBagComponent(panel,addButton,gridBag2,c2);
				Utils.layoutGridBagComponent(panel,removeButton,gridBag2,c2);
				Utils.layoutGridBagComponent(panel,clearButton,gridBag2,c2);
			}
			Utils.layoutGridBagComponent(contentPane,panel,gridBag,c);
			c.weightx = 1.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			Utils.layoutGridBagComponent(contentPane,encodingCombo,gridBag,c);
			c.insets = new Insets(10,10,5,10);
			c.weightx = 1.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			Utils.layoutGridBagComponent(contentPane,new JLabel("設定XMLファイル："),gridBag,c);
			c.insets.top = 0;
			c.insets.bottom = 10;
			c.fill = GridBagConstraints.HORIZONTAL;
			// Same RELATIVE/REMAINDER pairing as the table row: the path field fills the row
			// except for the final cell, which the browse button takes.
			c.gridwidth = GridBagConstraints.RELATIVE;
			Utils.layoutGridBagComponent(contentPane,settingPathField,gridBag,c);
			c.insets.left = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.REMAINDER;
			Utils.layoutGridBagComponent(contentPane,browseButton,gridBag,c);
			c.insets = new Insets(10,10,10,10);
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.anchor = GridBagConstraints.CENTER;
			Utils.layoutGridBagComponent(contentPane,runButton,gridBag,c);
		}
		// pack sizes the window from the preferred sizes of the components, so all of them must be
		// added before this call.
		pack();
		{ // ボタンリスナ
			// 追加ボタン
			addButton.addActionListener(new AddFileListener(this));
			// 削除ボタン
			removeButton.addActionListener(new RemoveFilesListener(this));
			// クリアボタン
			clearButton.addActionListener(new ClearFilesListener(this));
			// 設定パス
			new DropTarget(settingPathField,new PathDropListener(this));
			// 参照ボタン
			browseButton.addActionListener(new BrowseXmlListener(this));
			// 実行ボタン
			runButton.addActionListener(new RunConvertListener(this));
		}
		// The window is shown only after every listener is attached.
		setVisible(true);
	}

	// ファイル行追加
	final void addFile(File file) {
		tableModel.addRow(new String[]{file.getName(),file.getParent()});
	}

	// ディレクトリからのファイル行追加
	final void addFilesFromDirectory(File directory) {
		// Only direct children are added; subdirectories are not descended into. A directory that
		// cannot be listed adds nothing.
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) { // ファイル列挙
			// Subdirectories and other non-regular entries are skipped. The .pdf test lowercases
			// the name first, so "Report.PDF" is skipped too. No .txt filter applies here, so any
			// other file type is added.
			if (!file.isFile()) { // スキップ
				continue;
			} else if (file.getName().toLowerCase().endsWith(".pdf")) { // スキップ
				continue;
			}
			addFile(file);
		}
		return;
	}

	// ドラッグアンドドロップハンドラ
	/** ドラッグ範囲進入 @param e イベント **/
	@Override public final void dragEnter(DropTargetDragEvent e) {
		// Accepting on entry lets the drag show that a drop is allowed anywhere over the window;
		// the other drag callbacks need no action.
		e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	}
	/** ドラッグ範囲退出 @param e イベント **/
	@Override public final void dragExit(DropTargetEvent e) {
	}
	/** ドラッグ範囲移動 @param e イベント **/
	@Override public final void dragOver(DropTargetDragEvent e) {
	}
	/** 動作変更 @param e イベント **/
	@Override public final void dropActionChanged(DropTargetDragEvent e) {
	}
	/** ドロップ @param e イベント **/
	@Override  public final void drop(DropTargetDropEvent e) {
		try {
			Transferable t = e.getTransferable(); // オブジェクト取得
			// Only a list of files is accepted; text or any other flavor is rejected before
			// anything is read.
			if(!t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) { // ファイルリスト非対応
				e.rejectDrop(); // 拒否
				return;
			}
			// The drop must be accepted before getTransferData is called to read the file list.
			e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE); // 承諾
			List<?> list = (List<?>)t.getTransferData(DataFlavor.javaFileListFlavor);
			for (Object fileOrDir : list) {
				File file = (File)fileOrDir;
				if (file.isFile()) { // ファイル
					addFile(file);
				} else if (file.isDirectory()) { // ディレクトリ
					addFilesFromDirectory(file);
				}
			}
			// Reports a successful transfer to the drag source once every entry has been
			// processed.
			e.getDropTargetContext().dropComplete(true); // 正常終了
		} catch (IOException ex) { // 入力エラー
			e.rejectDrop(); // 拒否
		} catch (UnsupportedFlavorException ex) { // 例外エラー
			e.rejectDrop(); // 拒否
		}
	}
}
