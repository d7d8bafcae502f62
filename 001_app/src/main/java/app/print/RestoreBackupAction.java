/*
 * Restores profiles from a backup file written by BackupAction. The file is read through
 * XorInputStream and unpacked as a zip. The entry named "a" is loaded into the profile list, then
 * the combo box is refreshed and the selection persisted.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import app.ui2.FileChooserUtils;
import app.ui2.FileFilterByExt;
import util.IoUtils;

@SuppressWarnings("serial")
final class RestoreBackupAction implements ActionListener {
	private ProfileSettingsPanel owner;

	RestoreBackupAction(ProfileSettingsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final ProfileSettingsPanel main = this.owner;
		final JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilterByExt("バックアップファイル", ".backup"));
		chooser.setSelectedFile(new File("aop.backup"));
		final File file = FileChooserUtils.getLoadFile(chooser, main);
		if (file != null) {
			ZipInputStream input = null;
			try {
				input = new ZipInputStream(
						new XorInputStream(new BufferedInputStream(new FileInputStream(file))));
				ZipEntry entry = input.getNextEntry();
				// Every entry is visited; only those named "a" are loaded, each in turn, and all
				// others are skipped.
				while (entry != null) {
					if ("a".equals(entry.getName())) {
						// The wrapper ignores close(), so a close inside load cannot shut the zip
						// stream before getNextEntry is called again.
						main.profiles.load(new UncloseableInputStream(input), false);
					}
					entry = input.getNextEntry();
				}
				main.settings.refreshSettingsList(main.profiles);
				main.profiles.saveSelected(main.settings.getSelectedSettings());
			} catch (final Exception e2) {
				JOptionPane.showMessageDialog(main, e2.getMessage(), "警告", JOptionPane.WARNING_MESSAGE);
				// After a failure, the profile list is reset and the combo box is rebuilt from it.
				main.profiles.reset();
				main.settings.refreshSettingsList(main.profiles);
			} finally {
				IoUtils.closeQuietly(input);
			}
		}
	}
}
