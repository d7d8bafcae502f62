/**
 * エントリポイント
 * </p>
 **/
public class A2MEntry {
	/**
	 * エントリポイント
	 * </p>
	 * @param args 起動パラメータ
	 */
	public static void main(String[] args){
		// The frame constructor builds, lays out and shows the window itself.
		new BatchConvertFrame();
	}
}
