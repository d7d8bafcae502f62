/*
 * Writes every profile to a user-chosen backup file as a single zip entry named "a", with the zip
 * bytes passed through XorOutputStream; RestoreBackupAction reads the same layout back.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import app.ui2.FileChooserUtils;
import app.ui2.FileFilterByExt;
import util.IoUtils;

@SuppressWarnings("serial")
final class BackupAction implements ActionListener {
	private ProfileSettingsPanel owner;

	BackupAction(ProfileSettingsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final ProfileSettingsPanel main = this.owner;
		final JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilterByExt("バックアップファイル", ".backup"));
		chooser.setSelectedFile(new File("aop.backup"));
		final File file = FileChooserUtils.getSaveFile(chooser, main);
		if (file != null) {
			ZipOutputStream output = null;
			try {
				// Zip data is XORed byte by byte, then buffered, then written to the file, so the
				// file holds the transformed zip stream.
				output = new ZipOutputStream(
						new XorOutputStream(new BufferedOutputStream(new FileOutputStream(file))));
				output.putNextEntry(new ZipEntry("a"));
				main.profiles.save(output, false);
				output.closeEntry();
			} catch (final Exception e2) {
				JOptionPane.showMessageDialog(main, e2.getMessage(), "警告", JOptionPane.WARNING_MESSAGE);
			} finally {
				// Closing the zip stream writes its central directory, and this runs after a
				// failure too.
				IoUtils.closeQuietly(output);
			}
		}
	}
}
