/*
 * Each paper-size combo action asks the shared settings panel to refresh its paper-size fields.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PaperSizeActionListener implements ActionListener {
  private PaperLayoutPanel panel;

  PaperSizeActionListener(PaperLayoutPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    this.panel.settings.updatePaperSizeFields();
  }
}
