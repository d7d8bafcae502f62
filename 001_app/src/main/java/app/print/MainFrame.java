/*
 * Builds the PDF conversion window: a profile combo, a tab set of setting panels, input and output
 * file rows with an encoding combo, a document-info box, and a run button. The constructor runs in
 * a fixed order: it loads profiles, adds the tabs, attaches listeners, lays out the widgets, wires
 * the buttons, shows the window, and reports any font warnings. Every widget and value lives in
 * the shared `settings` panel, which this frame reads and writes. The button handlers pick files,
 * read or write document info as XML, and run the conversion, which saves the selected profile
 * when it ends.
 */
package app.print;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.DocumentInfo;
import app.PageSettings;
import app.PdfConverter;
import app.PropertyList;
import app.ui2.BufferLogger;
import app.ui2.FileChooserUtils;
import app.ui2.FileFilterByExt;
import app.ui2.Utils;
import app.xml.XmlHelper;
import util.FileUtils;
import util.IoUtils;

/**
 * 変換設定のメインウィンドウ。設定の選択、各タブ、入出力ファイル、文書情報と実行ボタンを並べる。
 * Builds, packs and shows itself; the caller keeps no reference.
 */
@SuppressWarnings("serial")
public final class MainFrame extends JFrame {
	/**
	 * Holds every form widget, shared by all tabs and by this frame's handlers. Those handlers
	 * read and write its fields directly.
	 */
	final PrintSettingsPanel settings = new PrintSettingsPanel();
	/**
	 * This is the stored profile list. ProfileSettingsPanel and attachListeners receive it, and
	 * run writes the used profile back into it.
	 */
	final PropertyList profiles = new PropertyList();

	/**
	 * コンストラクタ
	 */
	public MainFrame() {
		super("PDF変換");
		setLocationByPlatform(true);
		// Dispose rather than exit: Entry.start opens this window from the batch window too.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Also sets PdfConverter.licenseKey from the stored list.
		profiles.loadFromPrefs();

		// Each panel is added once and directly as the tab component; applyPageType casts every
		// tab to BaseSettingsPanel and walks them with the default tab layout.
		settings.tabs.addTab("フォント", new FontSettingsPanel(settings));
		settings.tabs.addTab("用紙", new PaperLayoutPanel(settings));
		settings.tabs.addTab("余白", new MarginSettingsPanel(settings));
		settings.tabs.addTab("ページ番号・見出し", new PositionSettingsPanel(settings));
		settings.tabs.addTab("出力", new OutputOptionsPanel(settings));
		settings.tabs.addTab("スタイル", new OutputStylePanel(settings));
		settings.tabs.addTab("設定", new ProfileSettingsPanel(settings, profiles));
		// Loads the current profile into the form, so the tabs must exist first.
		settings.attachListeners(profiles);

		Container pane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		pane.setLayout(layout);
		c.insets = new Insets(5, 10, 5, 10);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		// `c` is changed between calls, and any field set here stays in effect for later rows
		// until it is changed again. The label takes one cell, and the combo's REMAINDER then ends
		// the first row.
		Utils.layoutGridBagComponent(pane, new JLabel("PDF設定："), layout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		Utils.layoutGridBagComponent(pane, settings.settingsCombo, layout, c);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		// The tab set is the only component with vertical weight, so it absorbs all resizing.
		// Weighty is reset to 0 just after, so the rows below keep their preferred height.
		Utils.layoutGridBagComponent(pane, settings.tabs, layout, c);
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;

		JPanel files = new JPanel();
		GridBagLayout filesLayout = new GridBagLayout();
		GridBagConstraints fc = new GridBagConstraints();
		files.setLayout(filesLayout);
		fc.insets = new Insets(2, 5, 2, 5);
		fc.anchor = GridBagConstraints.WEST;
		addRow(files, filesLayout, fc, "入力ファイル：", settings.inputPathField, settings.inputBrowseButton);
		addRow(files, filesLayout, fc, "出力ファイル：", settings.outputPathField, settings.outputBrowseButton);
		// With a null field, the label is followed directly by the combo, which takes REMAINDER
		// and closes the row.
		addRow(files, filesLayout, fc, "文字コード：", null, settings.encodingCombo);
		Utils.layoutGridBagComponent(pane, files, layout, c);

		JPanel info = new JPanel();
		GridBagLayout infoLayout = new GridBagLayout();
		GridBagConstraints ic = new GridBagConstraints();
		info.setLayout(infoLayout);
		Utils.setTitledBorder(info, "文書情報");
		ic.insets = new Insets(2, 5, 2, 5);
		ic.anchor = GridBagConstraints.WEST;
		// With no trailing component, the text field takes REMAINDER and stretches to the end of
		// the row.
		addRow(info, infoLayout, ic, "文書タイトル：", settings.titleField, null);
		addRow(info, infoLayout, ic, "作者名：", settings.authorField, null);
		addRow(info, infoLayout, ic, "文書主題：", settings.subjectField, null);
		addRow(info, infoLayout, ic, "キーワード：", settings.keywordField, null);
		addRow(info, infoLayout, ic, "作成アプリ名：", settings.creatorField, null);
		JPanel infoButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		infoButtons.add(settings.loadButton);
		infoButtons.add(settings.saveButton);
		// The button row inherits REMAINDER, horizontal fill and weight 1 from the last addRow
		// call. The panel therefore spans the row, and its right-aligned FlowLayout pushes the
		// buttons to the right edge.
		ic.anchor = GridBagConstraints.EAST;
		Utils.layoutGridBagComponent(info, infoButtons, infoLayout, ic);
		Utils.layoutGridBagComponent(pane, info, layout, c);

		// The run button keeps REMAINDER but is neither stretched nor weighted, so it sits centred
		// on its own row.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		Utils.layoutGridBagComponent(pane, settings.runButton, layout, c);

		settings.inputBrowseButton.addActionListener(e -> browseInput());
		settings.outputBrowseButton.addActionListener(e -> browseOutput());
		settings.loadButton.addActionListener(e -> loadDocumentInfo());
		settings.saveButton.addActionListener(e -> saveDocumentInfo());
		settings.runButton.addActionListener(e -> run());

		// The window is packed and shown before the warning check, so the warning dialog has a
		// visible parent.
		pack();
		setVisible(true);
		// Font files of the loaded profile that could not be read are reported once here.
		if (settings.getMessageSink().hasWarnings()) {
			JOptionPane.showMessageDialog(this, settings.getMessageSink().getWarnings(), "警告",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/** Label, optional text field (stretched) and a trailing component on one grid row. */
	private static void addRow(Container panel, GridBagLayout layout, GridBagConstraints c, String label,
			JTextField field, java.awt.Component last) {
		// The constraints object is shared across rows, so width, weight and fill are reset here,
		// or values from the previous row would leak in.
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		Utils.layoutGridBagComponent(panel, new JLabel(label), layout, c);
		if (field != null) {
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			// For example, a field plus a button gives label 1, field 1, button REMAINDER, while a
			// field alone gives label 1, field REMAINDER.
			c.gridwidth = (last == null) ? GridBagConstraints.REMAINDER : 1;
			Utils.layoutGridBagComponent(panel, field, layout, c);
		}
		// The trailing component always closes the row and is kept at its preferred size.
		if (last != null) {
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.REMAINDER;
			Utils.layoutGridBagComponent(panel, last, layout, c);
		}
	}

	/** 原稿ファイルを選ぶ。出力ファイルは同じ名前の .pdf にする。 */
	final void browseInput() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilterByExt("テキストファイル", ".txt"));
		// The chooser opens at the path already in the field.
		FileChooserUtils.setDefaultPath(chooser, settings.inputPathField.getText());
		File file = FileChooserUtils.getLoadFile(chooser, this);
		// A null result means nothing was chosen, and both fields keep their text.
		if (file != null) {
			settings.inputPathField.setText(file.getPath());
			// Any output path typed earlier is overwritten. It becomes the chosen file's path with
			// the .pdf extension.
			settings.outputPathField.setText(FileUtils.replaceExtension(file, ".pdf").getPath());
		}
	}

	/** 出力PDFファイルを選ぶ。 */
	final void browseOutput() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilterByExt("PDFファイル", ".pdf"));
		FileChooserUtils.setDefaultPath(chooser, settings.outputPathField.getText());
		File file = FileChooserUtils.getSaveFile(chooser, this);
		if (file != null) {
			settings.outputPathField.setText(file.getPath());
		}
	}

	/** 文書情報を XML ファイルから読み込む。 */
	final void loadDocumentInfo() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilterByExt("文書情報ファイル", ".xml"));
		// The start directory is derived from the input path field, so document info is looked for
		// near the source text.
		chooser.setCurrentDirectory(FileUtils.resolveDirectory(new File(settings.inputPathField.getText()), ".xml"));
		File file = FileChooserUtils.getLoadFile(chooser, this);
		if (file != null) {
			InputStream input = null;
			try {
				// The stream is opened inside the try block, so the finally block closes it
				// whether parsing succeeds or fails. `input` stays null only when opening fails.
				input = new FileInputStream(file);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// DOCTYPE宣言を禁止して外部エンティティを読み込まない
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document document = factory.newDocumentBuilder().parse(input);
				// The form fields change only when the whole parse succeeds.
				settings.writeInfoFields(DocumentInfo.fromElement(document.getDocumentElement()));
			} catch (Exception e) {
				// Every failure, from a missing file to malformed XML or a rejected DOCTYPE, ends
				// up as one warning showing the exception message.
				JOptionPane.showMessageDialog(this, e.getMessage(), "警告", JOptionPane.WARNING_MESSAGE);
			} finally {
				IoUtils.closeQuietly(input);
			}
		}
	}

	/** 文書情報を DocumentInfo.fromElement が読む形の XML ファイルに保存する。 */
	final void saveDocumentInfo() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilterByExt("文書情報ファイル", ".xml"));
		chooser.setCurrentDirectory(FileUtils.resolveDirectory(new File(settings.inputPathField.getText()), ".xml"));
		File file = FileChooserUtils.getSaveFile(chooser, this);
		if (file != null) {
			OutputStream output = null;
			try {
				// The element names below must match what fromElement reads back.
				DocumentInfo info = settings.readInfoFields();
				Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element root = document.createElement("docinfo");
				document.appendChild(root);
				root.appendChild(XmlHelper.createTextElement(document, "title", info.title));
				root.appendChild(XmlHelper.createTextElement(document, "author", info.author));
				root.appendChild(XmlHelper.createTextElement(document, "subject", info.subject));
				root.appendChild(XmlHelper.createTextElement(document, "keyword", info.keyword));
				root.appendChild(XmlHelper.createTextElement(document, "creator", info.creator));
				// The file is opened only after the DOM is built, because opening it truncates the
				// file. A failure while building therefore leaves an existing file untouched.
				output = new FileOutputStream(file);
				// A default Transformer writes the DOM unchanged.
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
						new StreamResult(output));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "警告", JOptionPane.WARNING_MESSAGE);
			} finally {
				IoUtils.closeQuietly(output);
			}
		}
	}

	/** フォームの設定で原稿を PDF に変換する。 */
	final void run() {
		// Errors are checked right after the profile is read from the form. Any error stops the
		// run before conversion, and the profile is not saved.
		PageSettings page = settings.getSelectedSettings();
		if (settings.getMessageSink().hasErrors()) {
			JOptionPane.showMessageDialog(this, settings.getMessageSink().getErrors(), "エラー",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		String input = settings.inputPathField.getText().trim();
		String output = settings.outputPathField.getText().trim();
		// If the output field is blank, the output path is derived from the input, for example
		// novel.txt gives novel.pdf.
		if (output.isEmpty()) {
			output = FileUtils.replaceExtension(new File(input), ".pdf").getPath();
		}
		// Each run uses a fresh logger, so messages from an earlier run are not shown again.
		BufferLogger logger = new BufferLogger();
		PdfConverter converter = new PdfConverter(page);
		// A null charset is the platform default.
		converter.setCharset(settings.getSelectedEncoding());
		converter.convert(input, output, settings.readInfoFields(), logger);
		// Only one dialog appears: errors take precedence, and warnings are shown only when there
		// are no errors.
		if (logger.hasErrors()) {
			JOptionPane.showMessageDialog(this, logger.getErrors(), "エラー", JOptionPane.WARNING_MESSAGE);
		} else if (logger.hasWarnings()) {
			JOptionPane.showMessageDialog(this, logger.getWarnings(), "警告", JOptionPane.WARNING_MESSAGE);
		}
		// This runs whether or not the logger recorded errors, so the profile used is stored after
		// every attempted conversion.
		profiles.saveSelected(page);
	}
}
