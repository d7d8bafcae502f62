package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.PageSettings;

final class SettingsSelectionListener implements ActionListener {
  private PrintSettingsPanel settings;

  SettingsSelectionListener(PrintSettingsPanel settings) {
    this.settings = settings;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    // Exactly one preset button is enabled: register when nothing is selected, delete when a
    // preset is. Settings load only while loadOnSelect is set.
    PageSettings selected = (PageSettings)this.settings.settingsCombo.getSelectedItem();
    if (selected == null) {
      this.settings.registerPresetButton.setEnabled(true);
      this.settings.deletePresetButton.setEnabled(false);
      return;
    }
    this.settings.registerPresetButton.setEnabled(false);
    this.settings.deletePresetButton.setEnabled(true);
    if (this.settings.loadOnSelect) {
      this.settings.loadSettings(selected);
    }
  }
}
