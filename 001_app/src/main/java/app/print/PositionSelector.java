/*
 * Groups the widgets for one position setting: a name shown as the row label, a mode combo with
 * ten fixed entries, and a five-column offset field. PositionSettingsPanel lays out each selector
 * as a single row.
 */
package app.print;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Item order fixes each mode's index: 0 is なし, 1–3 single positions, 4–9 alternating variants.
 */
final class PositionSelector {
  final String name;
  final JComboBox modeBox = new JComboBox<>();
  final JTextField offsetField = new JTextField(5);

  public PositionSelector(String name) {
    this.name = name;
    this.modeBox.addItem("なし");
    this.modeBox.addItem("左");
    this.modeBox.addItem("右");
    this.modeBox.addItem("中央");
    this.modeBox.addItem("左から交互");
    this.modeBox.addItem("右から交互");
    this.modeBox.addItem("左から交互(奇数ページのみ)");
    this.modeBox.addItem("左から交互(偶数ページのみ)");
    this.modeBox.addItem("右から交互(奇数ページのみ)");
    this.modeBox.addItem("右から交互(偶数ページのみ)");
  }
}
