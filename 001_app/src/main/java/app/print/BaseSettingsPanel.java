/*
 * Abstract Swing panel base that keeps the shared print settings object for its subclasses and can
 * find the enclosing JFrame. Subclasses may override the defaults for which formats the panel is
 * enabled for and whether it has unsaved changes.
 */
package app.print;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 設定パネルの共通基底クラス。
 */
abstract class BaseSettingsPanel extends JPanel {
    protected final PrintSettingsPanel settings;

    protected BaseSettingsPanel(PrintSettingsPanel printSettingsPanel) {
        settings = printSettingsPanel;
    }

    /** 親を遡って最も近い JFrame を返す（子ダイアログの親として使う用）。 */
    protected final JFrame findFrame() {
        Object component = this;
        while (component != null) {
            if (component instanceof JFrame) {
                return (JFrame) component;
            }
            component = ((Component) component).getParent();
        }
        // Null when no ancestor is a JFrame, for example while the panel is not yet added to a
        // window.
        return null;
    }

    /** 既定は常に true。 */
    public boolean isEnabledFor(int format) {
        return true;
    }

    public boolean isDirty() {
        return false;
    }
}
