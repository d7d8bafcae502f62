/*
 * Each checkbox action asks the shared settings panel to refresh its margin fields; the listener
 * keeps no state of its own.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ImageMarginCheckListener implements ActionListener {
  private MarginSettingsPanel target;

  ImageMarginCheckListener(MarginSettingsPanel target) {
    this.target = target;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    this.target.settings.updateMarginFields();
  }
}
