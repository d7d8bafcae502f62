/*
 * Saves the current form values as a single XML settings file. The form is turned into
 * PageSettings and validated first; then a file is chosen, and the element from toElement is
 * written out through an identity Transformer. Nothing is added to the profile list.
 */
package app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import app.PageSettings;
import app.ui2.BufferLogger;
import app.ui2.FileChooserUtils;
import app.ui2.FileFilterByExt;
import util.FileUtils;
import util.IoUtils;

@SuppressWarnings("serial")
final class SaveSettingsAction implements ActionListener {
	private ProfileSettingsPanel owner;

	SaveSettingsAction(ProfileSettingsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final ProfileSettingsPanel main = this.owner;
		final PageSettings item = main.settings.createSettings();
		BufferLogger messages = main.settings.getMessageSink();
		// If the sink already holds errors from reading the form, validation is skipped and those
		// errors are reported as they are.
		if (!messages.hasErrors()) {
			item.validate(messages, true);
		}
		// Validation runs before the chooser opens, so invalid input never asks for a file.
		if (messages.hasErrors()) {
			JOptionPane.showMessageDialog(main, messages.getErrors(), "エラー", JOptionPane.WARNING_MESSAGE);
			return;
		}
		final JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilterByExt("設定ファイル", ".xml"));
		chooser.setCurrentDirectory(FileUtils.resolveDirectory(new File(main.settings.inputPathField.getText()), ".xml"));
		final File file = FileChooserUtils.getSaveFile(chooser, main);
		if (file != null) {
			try {
				final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				final Document document = builder.newDocument();
				document.appendChild(item.toElement(document));
				OutputStream output = null;
				try {
					output = new FileOutputStream(file);
					// newTransformer() without a stylesheet copies the DOM unchanged to the
					// stream.
					final Transformer transformer = TransformerFactory.newInstance().newTransformer();
					final DOMSource source = new DOMSource(document);
					final StreamResult result = new StreamResult(output);
					transformer.transform(source, result);
				} finally {
					IoUtils.closeQuietly(output);
				}
			} catch (final Exception e2) {
				JOptionPane.showMessageDialog(main, e2.getMessage(), "警告", JOptionPane.WARNING_MESSAGE);
			}
		}
	}
}
