/*
 * When the end row's open checkbox fires, refreshes that row; if the box is now cleared and no
 * month is chosen, selects the combo's first entry.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CalendarEndListener implements ActionListener {
  private OutputStylePanel panel;

  CalendarEndListener(OutputStylePanel panel) {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    CalendarRow row = this.panel.settings.calendarEnd;
    row.refresh();
    if (!row.openCheck.isSelected() && row.monthCombo.getSelectedIndex() < 0) {
      row.monthCombo.setSelectedIndex(0);
    }
  }
}
