package app.print;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * One end of the calendar range: year field, month combo (index = month - 1) and the open check.
 * While the open check is on, the year and month do not apply and are disabled.
 */
final class CalendarRow {
	final JTextField yearField = new JTextField(4);
	final JComboBox<String> monthCombo = new JComboBox<>(new String[] { "1月", "2月", "3月", "4月", "5月", "6月",
			"7月", "8月", "9月", "10月", "11月", "12月" });
	final JCheckBox openCheck;

	CalendarRow(String label) {
		openCheck = new JCheckBox(label);
	}

	/** 開始・終了指定の有効状態を更新する。 */
	void refresh() {
		boolean enabled = !openCheck.isSelected();
		yearField.setEnabled(enabled);
		monthCombo.setEnabled(enabled);
	}
}
