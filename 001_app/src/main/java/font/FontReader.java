/*
 * Opens a font collection file read-only, checks its 'ttcf' tag and version, and builds one
 * TrueTypeFile per offset in the header's offset table, all sharing the same RandomAccessFile.
 * Callers then read entries by index, and close releases the file and empties the list, after
 * which getCount returns 0.
 */
package font;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * TrueType コレクション (ttcf) ファイルを読み込みます。
 */
public final class FontReader implements Closeable {
	/**
	 * <font-file>を含む RandomAccessFile です。
	 */
	private RandomAccessFile file;
	
	/**
	 * <font-file>に含まれる <font-entry> が保存されています。
	 */
	private List entries = new ArrayList();
	
	
	
	/**
	 * 指定のファイルを読み込む，FontReader のコンストラクタです。
	 * @param file ファイル
	 * @throws FontException 不明なファイルです。
	 * @throws IOException ファイルの入出力に失敗しました。
	 */
	public FontReader(File file) throws FontException, IOException {
		this.file = new RandomAccessFile(file, "r");
		
		try {
			// If loading fails, the open file is closed before the exception is rethrown, so a
			// failed constructor leaves no open handle.
			loadEntries();
		} catch (IOException | RuntimeException e) {
			close();
			throw e;
		}
	}

	
	
	/**
	 * ファイルを閉じ，読み込んだファイルに関する情報を削除します。
	 */
	@Override
	public final void close() throws IOException {
		if (this.file != null) {
			this.file.close();
		}
		// Setting the field to null makes a second close call do nothing.
		this.file = null;
		this.entries.clear();
	}

	/**
	 * 読み込んだファイル内にあるフォントの個数を取得します。
	 * @return フォントの個数
	 */
	public final int getCount() {
		return this.entries.size();
	}

	/**
	 * 指定した番号の要素を取得します。
	 * @param index 要素の番号
	 * @return 要素
	 */
	public final TrueTypeFile getEntry(int index) {
		return (TrueTypeFile) this.entries.get(index);
	}

	/**
	 * ヘッダを検査し，オフセット表から各フォントを読み込みます。
	 * @throws FontException 不明なファイルです。
	 * @throws IOException ファイルの入出力に失敗しました。
	 */
	private void loadEntries() throws FontException, IOException {
		this.entries.clear();
		
		this.file.seek(0L);
		
		// The tag is read as one big-endian int from byte 0.
		if (this.file.readInt() != 0x74746366) { // 'ttcf'
			throw new FontException("\u4e0d\u660e\u306a\u30d5\u30a9\u30f3\u30c8\u30d5\u30a1\u30a4\u30eb\u3067\u3059\u3002");
		}
		
		int ver;
		// Only header versions 0x00010000 and 0x00020000 are accepted.
		if ((ver = this.file.readInt()) != 0x00010000
		&&  ver != 0x00020000) {
			throw new FontException("\u4e0d\u660e\u306a\u30d5\u30a9\u30f3\u30c8\u30d5\u30a1\u30a4\u30eb\u3067\u3059\u3002");
		}
		
		int count = this.file.readInt();
		// The offset table starts right after the three header ints, at byte 12, so entry i's
		// offset is read from byte 12 + 4i.
		long offset = this.file.getFilePointer();
		for (int i = 0; i < count; i++) {
			// Seeking back restores the table position in case constructing the previous
			// TrueTypeFile moved the shared file pointer.
			this.file.seek(offset);
			int fontOffset;
			fontOffset = this.file.readInt();
			offset = this.file.getFilePointer();
			this.entries.add(new TrueTypeFile(this.file, fontOffset));
		}
	}
	
	public final void validateEntry(int index, boolean vertical) throws FontException {
		// An out-of-range index raises FontException rather than the list's
		// IndexOutOfBoundsException.
		if (index < 0 || index >= this.getCount()) {
			throw new FontException("\u8a72\u5f53\u3059\u308b\u30d5\u30a9\u30f3\u30c8\u304c\u3042\u308a\u307e\u305b\u3093\u3002");
		}
		
		this.getEntry(index).validateFont(vertical);
	}



}
