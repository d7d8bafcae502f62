/*
 * Loads one settings document from an XML file into the form without adding it to the profile
 * list. The file is parsed to a DOM, turned into PageSettings, validated, and only then applied,
 * so invalid settings leave the form untouched.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import app.ConfigException;
import app.PageSettings;
import app.ui2.BufferLogger;
import app.ui2.FileChooserUtils;
import app.ui2.FileFilterByExt;
import util.FileUtils;
import util.IoUtils;

@SuppressWarnings("serial")
final class LoadSettingsAction implements ActionListener {
	private ProfileSettingsPanel owner;

	LoadSettingsAction(ProfileSettingsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final ProfileSettingsPanel main = this.owner;
		final JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilterByExt("設定ファイル", ".xml"));
		// The chooser starts in a directory derived from the input path field and the .xml
		// extension.
		chooser.setCurrentDirectory(FileUtils.resolveDirectory(new File(main.settings.inputPathField.getText()), ".xml"));
		final File file = FileChooserUtils.getLoadFile(chooser, main);
		if (file != null) {
			FileInputStream input = null;
			try {
				input = new FileInputStream(file);
				final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// 外部エンティティ・外部DTDを読み込まない
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// The features above must be set before newDocumentBuilder, because the builder
				// takes its settings from the factory when it is created.
				final Document document = factory.newDocumentBuilder().parse(input);
				final PageSettings s = PageSettings.fromElement(document.getDocumentElement(), -1);
				final BufferLogger messages = new BufferLogger();
				s.validate(messages, false);
				if (messages.hasErrors()) {
					JOptionPane.showMessageDialog(main, messages.getErrors(), "エラー", JOptionPane.WARNING_MESSAGE);
					return;
				} else {
					// Clearing the combo selection first means no stored profile is shown as
					// selected while the form holds the file's values.
					main.settings.settingsCombo.setSelectedIndex(-1);
					main.settings.loadSettings(s);
				}
			} catch (final ConfigException e2) {
				JOptionPane.showMessageDialog(main, e2.getMessage(), "エラー", JOptionPane.WARNING_MESSAGE);
			} catch (final Exception e2) {
				JOptionPane.showMessageDialog(main, e2.getMessage(), "警告", JOptionPane.WARNING_MESSAGE);
			} finally {
				IoUtils.closeQuietly(input);
			}
		}
	}
}
