package app.print;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Clears the preset selection only while trackEdits is set, and only when the text changed between
 * focus gained and focus lost.
 */
final class ClearPresetFocusListener implements FocusListener {
  private PrintSettingsPanel settings;
  private String lastText;

  ClearPresetFocusListener(PrintSettingsPanel settings) {
    this.settings = settings;
    this.lastText = null;
  }

  @Override
  public final void focusGained(FocusEvent event) {
    this.lastText = ((JTextField)event.getSource()).getText();
  }

  @Override
  public final void focusLost(FocusEvent event) {
    if (this.settings.trackEdits) {
      // lastText starts as null, so a focus loss without a prior gain always counts as changed.
      if (!((JTextField)event.getSource()).getText().equals(this.lastText)) {
        this.settings.settingsCombo.setSelectedIndex(-1);
      }
    }
  }
}
