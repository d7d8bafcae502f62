/*
 * Builds the margin tab from controls owned by the shared PrintSettingsPanel, all in one
 * GridBagLayout. It holds a check box row, two four-field groups side by side, the two swap check
 * boxes and the hint label. It also wires the margin/padding check box to its listener and limits
 * the tab to a few format codes.
 */
package app.print;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.ui2.Utils;

/**
 * Tab for the two margin field groups, the swap check boxes and the hint label.
 */
@SuppressWarnings("serial")
final class MarginSettingsPanel extends BaseSettingsPanel {
	public MarginSettingsPanel(PrintSettingsPanel settings) {
		super(settings);
		setLayout(new FlowLayout(FlowLayout.LEFT));
		{
			final JPanel panel = new JPanel();
			add(panel);
			final GridBagLayout layout = new GridBagLayout();
			final GridBagConstraints constraints = new GridBagConstraints();
			panel.setLayout(layout);
			// One constraints object is reused for every component, so each change below holds for
			// all later components until it is reset; a gridwidth of REMAINDER closes the current
			// row.
			constraints.insets = new Insets(0, 10, 2, 20);
			constraints.weightx = 0;
			constraints.gridwidth = 1;
			constraints.fill = GridBagConstraints.NONE;
			// The empty label fills the first column, so the check box lines up above the second
			// field group.
			Utils.layoutGridBagComponent(panel, new JLabel(), layout, constraints);
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			Utils.layoutGridBagComponent(panel, this.settings.marginPaddingCheck, layout, constraints);
			constraints.weightx = 0;
			constraints.gridwidth = 1;
			Utils.layoutGridBagComponent(panel, createFieldGroup(this.settings.innerMarginFields, "余白"),
					layout, constraints);
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			Utils.layoutGridBagComponent(panel, createFieldGroup(this.settings.paddingFields, "挿絵用余白"), layout,
					constraints);
			// Check
			constraints.gridwidth = 1;
			// The larger top inset separates the check box rows from the field groups and stays in
			// force for the hint label too.
			constraints.insets.top = 10;
			constraints.anchor = GridBagConstraints.WEST;
			Utils.layoutGridBagComponent(panel, this.settings.leftRightSwapCheck, layout, constraints);
			// The two swap check boxes share one row; the hint label gets a row of its own.
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			Utils.layoutGridBagComponent(panel, this.settings.upDownSwapCheck, layout, constraints);
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			Utils.layoutGridBagComponent(panel, this.settings.hintLabel, layout, constraints);
		}
		this.settings.marginPaddingCheck.addActionListener(new ImageMarginCheckListener(this));
	}

	/**
	 * Places fields[0] alone on the first row, fields[1] and fields[2] together on the second, and
	 * fields[3] alone on the third, stacked vertically under a titled border. The array needs at
	 * least four entries, or an ArrayIndexOutOfBoundsException follows.
	 */
	private static JPanel createFieldGroup(final JTextField[] fields, final String title) {
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		Utils.setTitledBorder(panel, title);
		{
			JPanel subpanel = new JPanel();
			subpanel.add(fields[0]);
			panel.add(subpanel);
		}
		{
			JPanel subpanel = new JPanel();
			subpanel.add(fields[1]);
			subpanel.add(fields[2]);
			panel.add(subpanel);
		}
		{
			JPanel subpanel = new JPanel();
			subpanel.add(fields[3]);
			panel.add(subpanel);
		}
		return panel;
	}

	/**
	 * Only 0, 1, 5 and 6 are accepted. Every other format, including negative ones, gives false.
	 */
	@Override
	public final boolean isEnabledFor(int format) {
		switch (format) {
		case 0:
		case 1:
		case 5:
		case 6:
			return true;
		default:
			return false;
		}
	}
}
