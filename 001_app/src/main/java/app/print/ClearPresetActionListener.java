package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearPresetActionListener implements ActionListener {
  private PrintSettingsPanel settings;

  ClearPresetActionListener(PrintSettingsPanel settings) {
    this.settings = settings;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    // While trackEdits is set, any action clears the preset selection; index -1 means no item.
    if (this.settings.trackEdits) {
      this.settings.settingsCombo.setSelectedIndex(-1);
    }
  }
}
