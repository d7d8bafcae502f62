/*
 * Reacts to the style combo only while edits are tracked. Codes 0 and 1 apply their page type; any
 * other code reloads the form from the settings createSettings builds.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OutputStyleToggleListener implements ActionListener {
  private OutputStylePanel panel;

  OutputStyleToggleListener(OutputStylePanel panel) {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    // Changes are ignored unless settings.trackEdits is set.
    if (!this.panel.settings.trackEdits) {
      return;
    }
    int style = this.panel.settings.getStyleCode();
    switch (style) {
      case 0 :
      case 1 :
        this.panel.settings.applyPageType(style);
        return;
    }
    this.panel.settings.loadSettings(this.panel.settings.createSettings());
  }
}
