/*
 * Lays out the tab holding the profile, settings-file and backup buttons, grouped into three
 * titled panels in one row. The buttons belong to the shared PrintSettingsPanel; this class only
 * lays them out and attaches one action object per button. Each action gets this panel and reaches
 * both the profile list in profiles and the form in settings through it, so all of them work on
 * the same list and form.
 */
package app.print;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import app.PropertyList;
import app.ui2.Utils;

@SuppressWarnings("serial")
final class ProfileSettingsPanel extends BaseSettingsPanel {
	/**
	 * Profile store shared with every action; the actions add, remove, save, load and reset
	 * entries through it.
	 */
	final PropertyList profiles;

	public ProfileSettingsPanel(PrintSettingsPanel settings, PropertyList profiles) {
		super(settings);
		this.profiles = profiles;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		{
			final JPanel panel = new JPanel();
			add(panel);
			final GridBagLayout layout = new GridBagLayout();
			final GridBagConstraints constraints = new GridBagConstraints();
			panel.setLayout(layout);
			constraints.insets = new Insets(10, 10, 0, 10);
			constraints.gridwidth = 1;
			// Vertical fill stretches the three group panels to the height of the tallest one, the
			// backup group with three buttons.
			constraints.fill = GridBagConstraints.VERTICAL;
			{
				final JPanel settingsPanel = new JPanel();
				final GridBagLayout settingsLayout = new GridBagLayout();
				final GridBagConstraints settingsConstraints = new GridBagConstraints();
				settingsPanel.setLayout(settingsLayout);
				Utils.setTitledBorder(settingsPanel, "設定");
				// Each group keeps its buttons at the top. The last button gets weighty 1 and a
				// bottom inset, so spare height collects below it rather than between the buttons.
				settingsConstraints.anchor = GridBagConstraints.NORTH;
				settingsConstraints.insets = new Insets(10, 10, 0, 10);
				settingsConstraints.gridwidth = GridBagConstraints.REMAINDER;
				settingsConstraints.fill = GridBagConstraints.HORIZONTAL;
				settingsConstraints.weighty = 0;
				Utils.layoutGridBagComponent(settingsPanel, this.settings.registerPresetButton, settingsLayout,
						settingsConstraints);
				settingsConstraints.insets.bottom = 10;
				settingsConstraints.weighty = 1;
				Utils.layoutGridBagComponent(settingsPanel, this.settings.deletePresetButton, settingsLayout,
						settingsConstraints);
				Utils.layoutGridBagComponent(panel, settingsPanel, layout, constraints);
			}
			{
				final JPanel filePanel = new JPanel();
				final GridBagLayout fileLayout = new GridBagLayout();
				final GridBagConstraints fileConstraints = new GridBagConstraints();
				filePanel.setLayout(fileLayout);
				Utils.setTitledBorder(filePanel, "設定ファイル");
				fileConstraints.anchor = GridBagConstraints.NORTH;
				fileConstraints.insets = new Insets(10, 10, 0, 10);
				fileConstraints.gridwidth = GridBagConstraints.REMAINDER;
				fileConstraints.fill = GridBagConstraints.HORIZONTAL;
				fileConstraints.weighty = 0;
				Utils.layoutGridBagComponent(filePanel, this.settings.saveFileButton, fileLayout, fileConstraints);
				fileConstraints.insets.bottom = 10;
				fileConstraints.weighty = 1;
				Utils.layoutGridBagComponent(filePanel, this.settings.loadFileButton, fileLayout, fileConstraints);
				Utils.layoutGridBagComponent(panel, filePanel, layout, constraints);
			}
			// The first two groups take one column each; REMAINDER makes the backup group end the
			// row.
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.insets.right = 10;
			{
				final JPanel backupPanel = new JPanel();
				final GridBagLayout backupLayout = new GridBagLayout();
				final GridBagConstraints backupConstraints = new GridBagConstraints();
				backupPanel.setLayout(backupLayout);
				Utils.setTitledBorder(backupPanel, "全体");
				backupConstraints.anchor = GridBagConstraints.NORTH;
				backupConstraints.insets = new Insets(10, 10, 0, 10);
				backupConstraints.gridwidth = GridBagConstraints.REMAINDER;
				backupConstraints.fill = GridBagConstraints.HORIZONTAL;
				backupConstraints.weighty = 0;
				Utils.layoutGridBagComponent(backupPanel, this.settings.backupButton, backupLayout, backupConstraints);
				Utils.layoutGridBagComponent(backupPanel, this.settings.restoreButton, backupLayout, backupConstraints);
				backupConstraints.insets.bottom = 10;
				backupConstraints.weighty = 1;
				Utils.layoutGridBagComponent(backupPanel, this.settings.initSampleButton, backupLayout,
						backupConstraints);
				Utils.layoutGridBagComponent(panel, backupPanel, layout, constraints);
			}
		}
		// Wiring happens after layout. Each listener holds this panel and reads profiles and
		// settings only when clicked, so it sees the list as it stands at that moment.
		this.settings.registerPresetButton.addActionListener(new AddProfileAction(this));
		this.settings.deletePresetButton.addActionListener(new DeleteProfileAction(this));
		this.settings.initSampleButton.addActionListener(new InitSampleAction(this));
		this.settings.loadFileButton.addActionListener(new LoadSettingsAction(this));
		this.settings.saveFileButton.addActionListener(new SaveSettingsAction(this));
		this.settings.backupButton.addActionListener(new BackupAction(this));
		this.settings.restoreButton.addActionListener(new RestoreBackupAction(this));
	}

	/**
	 * Reports true on every call, whatever has changed.
	 */
	@Override
	public final boolean isDirty() {
		return true;
	}
}
