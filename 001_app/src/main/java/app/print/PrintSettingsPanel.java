/*
 * Holds the Swing controls for one print settings record and copies values between them and a
 * PageSettings. loadSettings fills the controls with trackEdits off. createSettings, writeSettings
 * and getSelectedSettings read the controls back and log any parse errors to messageSink.
 * messageSink is replaced by a fresh BufferLogger at the start of loadSettings,
 * getSelectedSettings (when an item is selected) and createSettings, so callers read
 * getMessageSink after one of these. The style code from getStyleCode and the page format drive
 * applyPageType and the update methods, which enable, disable or hide the controls that apply.
 * settingsCombo lists the visible presets, and every rebuild of it clears loadOnSelect.
 */
package app.print;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import app.DocumentInfo;
import app.PageSettings;
import app.PdfSource;
import app.PropertyList;
import app.util.LineBreakUtils;
import app.util.Rect;
import app.util.Size2D;
import font.FontFormatException;
import app.ui2.BufferLogger;
import app.ui2.Logger;
import app.ui2.Utils;

class PrintSettingsPanel {
	/**
	 * Lists only presets whose view flag is set. Its selection listener is added in the
	 * constructor, before any rebuild.
	 */
	final JComboBox<PageSettings> settingsCombo = new JComboBox<>();
	final JTabbedPane tabs = new JTabbedPane();
	final JButton runButton = new JButton("★ 実行 ★");

	final JTextField inputPathField = new JTextField(30);
	final JButton inputBrowseButton = new JButton("参照");
	final JTextField outputPathField = new JTextField(30);
	final JButton outputBrowseButton = new JButton("参照");
	/**
	 * The first entry carries a null value, so getSelectedEncoding returns null when it is chosen.
	 */
	final JComboBox<NamedOption> encodingCombo = new JComboBox<>(new NamedOption[] {
		new NamedOption("標準", null),
		new NamedOption("UTF-8", "UTF-8"),
		new NamedOption("Unicode (LE)", "UTF-16LE"),
		new NamedOption("Unicode (BE)", "UTF-16BE") });

	final FontFileSlot bodyFont = new FontFileSlot();
	final FontFileSlot detailBodyFont = new FontFileSlot();
	final FontFileSlot boldFont = new FontFileSlot();
	final JCheckBox boldCheck = new JCheckBox("太字");
	final FontFileSlot italicFont = new FontFileSlot();
	final JCheckBox italicCheck = new JCheckBox("斜体");
	final FontFileSlot boldItalicFont = new FontFileSlot();
	final JCheckBox boldItalicBoldCheck = new JCheckBox("太字");
	final JCheckBox boldItalicItalicCheck = new JCheckBox("斜体");
	/**
	 * Index 0, 1 and 2 of the three heading arrays line up with page.sectionFonts, sectionX,
	 * sectionY and headingSettings.
	 */
	final FontFileSlot[] headingFonts = { new FontFileSlot(), new FontFileSlot(), new FontFileSlot() };
	final JCheckBox[] headingBoldChecks = { new JCheckBox("太字"), new JCheckBox("太字"), new JCheckBox("太字") };
	final JCheckBox[] headingItalicChecks = { new JCheckBox("斜体"), new JCheckBox("斜体"), new JCheckBox("斜体") };
	final FontFileSlot rubyFont = new FontFileSlot();
	final FontFileSlot pageNumberFont = new FontFileSlot();

	/**
	 * Makes the two orientation radios mutually exclusive; isVerticalWriting asks this group which
	 * one is selected.
	 */
	private ButtonGroup orientationGroup = new ButtonGroup();
	final JRadioButton horizontalRadio = new JRadioButton("横組み");
	final JRadioButton verticalRadio = new JRadioButton("縦組み");
	final JCheckBox halfWidthHorizontalCheck = new JCheckBox("半角文字を横組み");
	final JCheckBox embedFontsCheck = new JCheckBox("フォント埋め込み");

	final JButton detailButton = new JButton("詳細設定");
	/**
	 * Entry 0 is the free-size entry. loadSettings searches from index 1 for a matching size and
	 * falls back to 0 when none matches.
	 */
	final JComboBox<DimensionOption> paperSizeCombo = new JComboBox<>(new DimensionOption[] {
		new DimensionOption("任意", 0, 0),
		new DimensionOption("A3（縦）", 842, 1191),
		new DimensionOption("A3（横）", 1191, 842),
		new DimensionOption("A4（縦）", 595, 842),
		new DimensionOption("A4（横）", 842, 595),
		new DimensionOption("A5（縦）", 420, 595),
		new DimensionOption("A5（横）", 595, 420),
		new DimensionOption("B3（縦）", 1000, 1417),
		new DimensionOption("B3（横）", 1417, 1000),
		new DimensionOption("B4（縦）", 708, 1000),
		new DimensionOption("B4（横）", 1000, 708),
		new DimensionOption("B5（縦）", 498, 708),
		new DimensionOption("B5（横）", 708, 498) });
	final JTextField paperWidthField = new JTextField(5);
	final JTextField paperHeightField = new JTextField(5);
	final JCheckBox justifyLineEndCheck = new JCheckBox("行末を揃える");
	final JTextField columnsField = new JTextField(3);
	final JTextField charSpacingField = new JTextField(3);
	final JTextField lineSpacingField = new JTextField(3);
	final JTextField columnSpacingField = new JTextField(3);
	/**
	 * The selected index is stored unchanged in page.image and read back the same way.
	 */
	final JComboBox<String> pageBreakCombo = new JComboBox<>(
		new String[] { "即座に改ページ", "次のページ", "次の奇数ページ", "次の偶数ページ" });
	final JCheckBox leftRightSwapCheck = new JCheckBox("ページ毎に余白の左右反転");
	final JCheckBox upDownSwapCheck = new JCheckBox("ページ毎に余白の上下反転");
	final JCheckBox marginPaddingCheck = new JCheckBox("挿絵用余白を使う");
	/**
	 * Order is top, left, right, bottom, which is the order captureMargins reads.
	 */
	final JTextField[] innerMarginFields = { new JTextField(5), new JTextField(5), new JTextField(5),
			new JTextField(5) };
	/**
	 * Same order as innerMarginFields; enabled only while marginPaddingCheck is selected.
	 */
	final JTextField[] paddingFields = { new JTextField(5), new JTextField(5), new JTextField(5), new JTextField(5) };

	final JLabel hintLabel = new JLabel("★ 表示枠内部の余白です。");
	/**
	 * modeBox index maps to page.pageX and offsetField to page.pageY.
	 */
	final PositionSelector pageNumberSettings = new PositionSelector("ページ番号");
	final PositionSelector[] headingSettings = {
			new PositionSelector("大見出し"),
			new PositionSelector("中見出し"),
			new PositionSelector("小見出し") };

	final JCheckBox outputPageCheck = new JCheckBox("挿絵ページに出力する");
	final JCheckBox cornerMarkCheck = new JCheckBox("ページ隅に印");
	final JCheckBox bookmarkCheck = new JCheckBox("しおりを作成する");
	/**
	 * loadSettings checks every box whose index is at or below page.outputOutlineLevel.
	 * writeExtraSettings stores the highest checked index.
	 */
	final JCheckBox[] headingChecks = {
			new JCheckBox("大見出し"),
			new JCheckBox("中見出し"),
			new JCheckBox("小見出し") };

	/**
	 * Index 0 means no aggregation, and updateCollectFields then disables the aggregate fields and
	 * the border check.
	 */
	final JComboBox<String> twoPageCombo = new JComboBox<>(new String[] { "なし", "2ページ" });
	/**
	 * The first four hold the aggregate margin as top, left, right, bottom; the fifth holds the
	 * space between aggregated pages.
	 */
	final JTextField[] collectMarginFields = { new JTextField(3), new JTextField(3), new JTextField(3),
			new JTextField(3), new JTextField(3) };
	final JCheckBox pageBorderCheck = new JCheckBox("ページ枠線");
	/**
	 * Indices 1 to 4 map to style codes 2, 3, 4 and 5 or 6 in getStyleCode. loadSettings applies
	 * the reverse mapping.
	 */
	final JComboBox<String> styleCombo = new JComboBox<>(
		new String[] { "通常", "原稿用紙風", "絵日記風", "大学ノート風", "カレンダー風" });

	final JPanel calendarPanel = new JPanel();
	final CalendarRow calendarStart = new CalendarRow("当月から");
	final CalendarRow calendarEnd = new CalendarRow("終わりまで");

	final JTextField titleField = new JTextField(30);
	final JTextField authorField = new JTextField(30);
	final JTextField subjectField = new JTextField(30);
	final JTextField keywordField = new JTextField(30);
	final JTextField creatorField = new JTextField(30);
	final JButton loadButton = new JButton("読込");
	final JButton saveButton = new JButton("保存");
	final JButton registerPresetButton = new JButton("設定の登録");
	final JButton deletePresetButton = new JButton("設定の削除");
	final JButton loadFileButton = new JButton("ファイル読込");
	final JButton saveFileButton = new JButton("ファイル保存");
	final JButton initSampleButton = new JButton("サンプル初期化");
	final JButton backupButton = new JButton("バックアップ");
	final JButton restoreButton = new JButton("復元");

	/**
	 * When true, writeSettings copies the body font into the bold, italic, bold-italic and heading
	 * fonts instead of reading their own rows.
	 */
	private boolean uniformFonts;
	private BufferLogger messageSink;
	/**
	 * Created lazily by getDialog and reused afterwards.
	 */
	private FontDetailDialog dialog = null;

	/**
	 * コンストラクタ
	 */
	public PrintSettingsPanel() {
		orientationGroup.add(horizontalRadio);
		orientationGroup.add(verticalRadio);

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Row one holds start year, label, start month, separator, end year, label, end month. Row
		// two holds the two open-ended checks.
		calendarPanel.setLayout(layout);
		Utils.setTitledBorder(calendarPanel, "カレンダー");
		gbc.insets = new Insets(5, 15, 5, 0);
		// The components keep their preferred size and sit at the left.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0D;
		Utils.layoutGridBagComponent(calendarPanel, calendarStart.yearField, layout, gbc);
		gbc.insets.left = 0;
		Utils.layoutGridBagComponent(calendarPanel, new JLabel("年"), layout, gbc);
		Utils.layoutGridBagComponent(calendarPanel, calendarStart.monthCombo, layout, gbc);
		Utils.layoutGridBagComponent(calendarPanel, new JLabel(" ～ "), layout, gbc);
		Utils.layoutGridBagComponent(calendarPanel, calendarEnd.yearField, layout, gbc);
		Utils.layoutGridBagComponent(calendarPanel, new JLabel("年"), layout, gbc);
		// REMAINDER ends the first row after the end month.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets.right = 15;
		Utils.layoutGridBagComponent(calendarPanel, calendarEnd.monthCombo, layout, gbc);
		// Spanning four cells puts the start check under start year, its label, start month and
		// the separator. The end check then takes the rest of the row.
		gbc.gridwidth = 4;
		gbc.insets.left = 15;
		gbc.insets.right = 0;
		gbc.insets.bottom = 10;
		Utils.layoutGridBagComponent(calendarPanel, calendarStart.openCheck, layout, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets.left = 0;
		gbc.insets.right = 15;
		Utils.layoutGridBagComponent(calendarPanel, calendarEnd.openCheck, layout, gbc);

		// refreshSettingsList and fillSettingsList set loadOnSelect to false while they repopulate
		// this combo.
		settingsCombo.addActionListener(new SettingsSelectionListener(this));
	}

	/**
	 * Loads the current preset into the controls before any change listener exists, so that load
	 * does not reach the listeners below. Afterwards, one shared action listener watches buttons
	 * and combos and one shared focus listener watches the numeric text fields.
	 */
	public final void attachListeners(PropertyList propertyList) {
		refreshSettingsList(propertyList);

		ClearPresetActionListener resetListener = new ClearPresetActionListener(this);
		ClearPresetFocusListener focusListener = new ClearPresetFocusListener(this);

		bodyFont.sizeField.addFocusListener(focusListener);
		detailBodyFont.sizeField.addFocusListener(focusListener);
		boldFont.sizeField.addFocusListener(focusListener);
		italicFont.sizeField.addFocusListener(focusListener);
		boldItalicFont.sizeField.addFocusListener(focusListener);
		boldItalicFont.sizeField.addFocusListener(focusListener);
		for (FontFileSlot slot : headingFonts)
			slot.sizeField.addFocusListener(focusListener);
		rubyFont.sizeField.addFocusListener(focusListener);
		pageNumberFont.sizeField.addFocusListener(focusListener);

		horizontalRadio.addActionListener(resetListener);
		verticalRadio.addActionListener(resetListener);
		halfWidthHorizontalCheck.addActionListener(resetListener);
		paperSizeCombo.addActionListener(resetListener);
		paperWidthField.addFocusListener(focusListener);
		paperHeightField.addFocusListener(focusListener);
		justifyLineEndCheck.addActionListener(resetListener);
		columnsField.addFocusListener(focusListener);
		charSpacingField.addFocusListener(focusListener);
		lineSpacingField.addFocusListener(focusListener);
		columnSpacingField.addFocusListener(focusListener);
		pageBreakCombo.addActionListener(resetListener);
		leftRightSwapCheck.addActionListener(resetListener);
		upDownSwapCheck.addActionListener(resetListener);
		marginPaddingCheck.addActionListener(resetListener);
		for (int i = 0; i < 4; i++) {
			innerMarginFields[i].addFocusListener(focusListener);
			paddingFields[i].addFocusListener(focusListener);
		}

		pageNumberSettings.modeBox.addActionListener(resetListener);
		pageNumberSettings.offsetField.addFocusListener(focusListener);
		for (PositionSelector selector : headingSettings) {
			selector.modeBox.addActionListener(resetListener);
			selector.offsetField.addFocusListener(focusListener);
		}

		outputPageCheck.addActionListener(resetListener);

		styleCombo.addActionListener(resetListener);
	}

	/**
	 * Adds each preset whose view flag is set, and remembers the last visible one flagged current
	 * together with its combo index. Example: A (view, current), B (hidden), C (view) gives items
	 * A and C with index 0 selected.
	 */
	public final void refreshSettingsList(PropertyList propertyList) {
		PageSettings current = null;
		int selectedIndex = -1;
		try {
			loadOnSelect = false;
			settingsCombo.removeAllItems();
			for (PageSettings page : propertyList) {
				if (page.view) {
					settingsCombo.addItem(page);
					if (page.current) {
						selectedIndex = settingsCombo.getItemCount() - 1;
						current = page;
					}
				}
			}

			// A selected preset in the list overrides the current one: it is loaded, but the combo
			// shows no selection.
			if (propertyList.hasSelected()) {
				selectedIndex = -1;
				current = propertyList.getSelected();
			}
			assert current != null;

			// With assertions disabled, a missing preset falls back to a default PageSettings with
			// nothing selected.
			if (current == null) {
				selectedIndex = -1;
				current = new PageSettings();
			}
			settingsCombo.setSelectedIndex(selectedIndex);
			loadSettings(current);
		} finally {
			// Restored in finally so that a failing loadSettings still leaves the flag on.
			loadOnSelect = true;
		}
	}

	/**
	 * Repopulates the combo without loading anything into the controls; a null selection leaves
	 * the combo with no selected item.
	 */
	final void fillSettingsList(PropertyList propertyList, PageSettings selected) {
		try {
			loadOnSelect = false;
			settingsCombo.removeAllItems();
			for (PageSettings page : propertyList) {
				if (page.view)
					settingsCombo.addItem(page);
			}
			if (selected == null)
				settingsCombo.setSelectedIndex(-1);
			else
				settingsCombo.setSelectedItem(selected);
		} finally {
			loadOnSelect = true;
		}
	}

	/** コンボボックスの更新中は false */
	boolean loadOnSelect = true;

	/** UIの更新中は false */
	boolean trackEdits = true;

	/**
	 * 印刷設定を読込んで入力コントロールに反映する。
	 *
	 * @param page 印刷設定
	 */
	public final void loadSettings(PageSettings page) {
		// A new logger per load keeps only the font warnings from this load.
		messageSink = new BufferLogger();
		trackEdits = false;
		try {
			orientationGroup.setSelected((page.isVertical() ? verticalRadio : horizontalRadio).getModel(), true);
			halfWidthHorizontalCheck.setSelected(page.rotate);
			embedFontsCheck.setSelected(page.fontEmbedded);

			// The body row and the detail-dialog body row are both filled from page.textFont.
			loadFontRow(bodyFont, page.textFont, page.fontEmbedded);
			loadFontRow(detailBodyFont, page.textFont, page.fontEmbedded);
			loadFontRow(boldFont, page.boldFont, page.fontEmbedded);
			loadFontRow(italicFont, page.italicFont, page.fontEmbedded);
			loadFontRow(boldItalicFont, page.boldItalicFont, page.fontEmbedded);
			loadFontRow(rubyFont, page.rubyFont, page.fontEmbedded);
			loadFontRow(pageNumberFont, page.pageFont, page.fontEmbedded);
			for (int i = 0; i < 3; i++) {
				loadFontRow(headingFonts[i], page.sectionFonts[i], page.fontEmbedded);
				headingBoldChecks[i].setSelected(page.sectionFonts[i].bold);
				headingItalicChecks[i].setSelected(page.sectionFonts[i].italic);
			}
			boldCheck.setSelected(page.boldFont.bold);
			italicCheck.setSelected(page.italicFont.italic);
			boldItalicBoldCheck.setSelected(page.boldItalicFont.bold);
			boldItalicItalicCheck.setSelected(page.boldItalicFont.italic);
			// Must run after all font rows and style checks are filled, because it compares the
			// values just set. When the fonts differ, the body row is marked so that no single
			// family appears to apply to all.
			uniformFonts = computeUniformFonts();
			if (!uniformFonts)
				resetFontFamilySelection();

			paperWidthField.setText(LineBreakUtils.formatNumber(page.paperSize.width));
			paperHeightField.setText(LineBreakUtils.formatNumber(page.paperSize.height));
			JComboBox<DimensionOption> combo = paperSizeCombo;
			Size2D size = page.paperSize;
			// Example: a 595 by 842 paper equals the A4 portrait entry at index 3. A 600 by 800
			// paper matches nothing and selects entry 0.
			int index = 1;
			for (;;) {
				if (index >= combo.getItemCount()) {
					combo.setSelectedIndex(0);
					break;
				}
				if (size.equals((combo.getItemAt(index)).dimension)) {
					combo.setSelectedIndex(index);
					break;
				}
				index++;
			}
			justifyLineEndCheck.setSelected(page.fitLine);
			columnsField.setText(Integer.toString(page.columns));
			charSpacingField.setText(LineBreakUtils.formatNumber(page.charSpace));
			lineSpacingField.setText(LineBreakUtils.formatNumber(page.lineSpace));
			columnSpacingField.setText(LineBreakUtils.formatNumber(page.columnSpace));
			pageBreakCombo.setSelectedIndex(page.image);
			leftRightSwapCheck.setSelected(page.mirrorMargin);
			upDownSwapCheck.setSelected(page.mirrorTopMargin);
			marginPaddingCheck.setSelected(page.useImageMargin);
			innerMarginFields[0].setText(LineBreakUtils.formatNumber(page.margin.top));
			innerMarginFields[1].setText(LineBreakUtils.formatNumber(page.margin.left));
			innerMarginFields[2].setText(LineBreakUtils.formatNumber(page.margin.right));
			innerMarginFields[3].setText(LineBreakUtils.formatNumber(page.margin.bottom));
			paddingFields[0].setText(LineBreakUtils.formatNumber(page.imageMargin.top));
			paddingFields[1].setText(LineBreakUtils.formatNumber(page.imageMargin.left));
			paddingFields[2].setText(LineBreakUtils.formatNumber(page.imageMargin.right));
			paddingFields[3].setText(LineBreakUtils.formatNumber(page.imageMargin.bottom));
			pageNumberSettings.modeBox.setSelectedIndex(page.pageX);
			pageNumberSettings.offsetField.setText(LineBreakUtils.formatNumber(page.pageY));
			for (int i = 0; i < 3; i++) {
				headingSettings[i].modeBox.setSelectedIndex(page.sectionX[i]);
				headingSettings[i].offsetField.setText(LineBreakUtils.formatNumber(page.sectionY[i]));
			}
			outputPageCheck.setSelected(page.headerImage);
			bookmarkCheck.setSelected(page.outputOutline);
			for (int i = 0; i < headingChecks.length; i++)
				headingChecks[i].setSelected(i <= page.outputOutlineLevel);
			cornerMarkCheck.setSelected(page.outputPaperMark);
			twoPageCombo.setSelectedIndex(page.pageAggregate);
			collectMarginFields[0].setText(LineBreakUtils.formatNumber(page.aggregateMargin.top));
			collectMarginFields[1].setText(LineBreakUtils.formatNumber(page.aggregateMargin.left));
			collectMarginFields[2].setText(LineBreakUtils.formatNumber(page.aggregateMargin.right));
			collectMarginFields[3].setText(LineBreakUtils.formatNumber(page.aggregateMargin.bottom));
			collectMarginFields[4].setText(LineBreakUtils.formatNumber(page.aggregateSpace));
			pageBorderCheck.setSelected(page.pageBorder);
			// Codes 0 and 1 both map to index 0, because getStyleCode tells them apart by the
			// vertical radio. Codes 5 and 6 both map to index 4.
			switch (page.format) {
			case 2:
				styleCombo.setSelectedIndex(1);
				break;
			case 3:
				styleCombo.setSelectedIndex(2);
				break;
			case 4:
				styleCombo.setSelectedIndex(3);
				break;
			case 5:
			case 6:
				styleCombo.setSelectedIndex(4);
				break;
			default:
				styleCombo.setSelectedIndex(0);
				break;
			}
			calendarStart.yearField.setText(Integer.toString(page.yearFrom));
			// Months 1 to 12 select combo indices 0 to 11. A month of 0 or less means open-ended,
			// so the combo selection is cleared and the open check is set.
			calendarStart.monthCombo.setSelectedIndex((page.monthFrom > 0) ? (page.monthFrom - 1) : -1);
			calendarStart.openCheck.setSelected((page.monthFrom <= 0));
			calendarEnd.yearField.setText(Integer.toString(page.yearTo));
			calendarEnd.openCheck.setSelected((page.monthTo <= 0));
			calendarEnd.monthCombo.setSelectedIndex((page.monthTo > 0) ? (page.monthTo - 1) : -1);

			// These run after every control has its final value. applyPageType must come before
			// updatePaperSizeFields, because that method reads the enabled state of paperSizeCombo
			// that applyPageType sets.
			applyPageType(page.format);
			updateHalfWidthVisibility();
			updatePaperSizeFields();
			updateMarginFields();
			updateHeadingCheckFields();
			updateCollectFields();
			calendarStart.refresh();
			calendarEnd.refresh();
		} finally {
			// Restored in finally so that an exception during loading still turns edit tracking
			// back on.
			trackEdits = true;
		}
	}

	/**
	 * Fills the size, family and file of one font row. If the display name cannot be read, a
	 * warning is logged to messageSink and the row's file, selection and name are cleared.
	 */
	private void loadFontRow(FontFileSlot row, PdfSource source, boolean embed) {
		row.setFileMode(embed);
		row.sizeField.setText(LineBreakUtils.formatNumber(source.scale));
		row.group.setSelected(((source.gothic ? row.gothicButton : row.minchoButton).getModel()), true);
		try {
			row.file = source.file;
			row.selection = source.fontIndex;
			row.setDisplayName(source.getDisplayName());
			// On success, this return skips the clearing below.
			return;
		} catch (FontFormatException e) {
			messageSink.warn("非対応フォント：" + source.file.getPath());
		} catch (FileNotFoundException e) {
			messageSink.warn("不明フォント：" + source.file.getPath());
		} catch (IOException e) {
			messageSink.warn("読込失敗：" + source.file.getPath());
		}
		row.file = null;
		row.selection = -1;
		row.setDisplayName("");
	}

	/**
	 * 選択中の印刷設定を取得する。選択がなければ新しく作成する。
	 *
	 * @return 印刷設定
	 */
	public final PageSettings getSelectedSettings() {
		// A preset selected in the combo gets only writeExtraSettings applied, so its font, paper
		// and layout values stay as stored. With no selection, a new record is built from every
		// control.
		PageSettings page = (PageSettings) settingsCombo.getSelectedItem();
		if (page != null) {
			messageSink = new BufferLogger();
			writeExtraSettings(page);
			return page;
		}
		return createSettings();
	}

	/**
	 * 新しい印刷設定を作成する。
	 *
	 * @return 印刷設定
	 */
	final PageSettings createSettings() {
		// Needs a fresh logger because writeSettings asserts one exists.
		messageSink = new BufferLogger();
		PageSettings page = new PageSettings();
		writeSettings(page);
		return page;
	}

	/**
	 * 入力コントロールの内容で印刷設定を書込む。
	 *
	 * @param page 印刷設定
	 */
	final void writeSettings(PageSettings page) {
		// Callers must first set messageSink through getSelectedSettings or createSettings; it
		// also stays set after loadSettings.
		BufferLogger messageBuffer = messageSink;
		assert messageBuffer != null;

		// Written first because the style switch further down reads page.format.
		page.format = getStyleCode();
		page.rotate = halfWidthHorizontalCheck.isSelected();
		page.fontEmbedded = embedFontsCheck.isSelected();
		// In uniform mode captureFont passes null checks, so textFont has bold and italic false.
		// Each copy then gets its own style flags set, and the heading fonts keep both flags
		// false.
		if (uniformFonts) {
			captureFont(page.textFont, bodyFont, null, null, "本文フォント");
			page.textFont.copyTo(page.boldFont);
			page.boldFont.bold = true;
			page.textFont.copyTo(page.italicFont);
			page.italicFont.italic = true;
			page.textFont.copyTo(page.boldItalicFont);
			page.boldItalicFont.bold = true;
			page.boldItalicFont.italic = true;
			for (int i = 0; i < 3; i++)
				page.textFont.copyTo(page.sectionFonts[i]);
		} else {
			captureFont(page.textFont, bodyFont, null, null, "本文フォント");
			captureFont(page.boldFont, boldFont, boldCheck, null, "太字フォント");
			captureFont(page.italicFont, italicFont, null, italicCheck, "斜体フォント");
			captureFont(page.boldItalicFont, boldItalicFont, boldItalicBoldCheck, boldItalicItalicCheck, "太字斜体フォント");
			captureFont(page.sectionFonts[0], headingFonts[0], headingBoldChecks[0], headingItalicChecks[0], "大見出しフォント");
			captureFont(page.sectionFonts[1], headingFonts[1], headingBoldChecks[1], headingItalicChecks[1], "中見出しフォント");
			captureFont(page.sectionFonts[2], headingFonts[2], headingBoldChecks[2], headingItalicChecks[2], "小見出しフォント");
		}
		// Ruby and page number fonts are always read from their own rows, whether or not the fonts
		// are uniform.
		captureFont(page.rubyFont, rubyFont, null, null, "ルビフォント");
		captureFont(page.pageFont, pageNumberFont, null, null, "ページフォント");
		page.paperSize.width = parseDoubleField(paperWidthField, "用紙サイズ(横)", messageBuffer);
		page.paperSize.height = parseDoubleField(paperHeightField, "用紙サイズ(縦)", messageBuffer);
		page.fitLine = justifyLineEndCheck.isSelected();
		page.columns = parseIntField(columnsField, "段組", messageBuffer);
		page.charSpace = parseDoubleField(charSpacingField, "文字間", messageBuffer);
		page.lineSpace = parseDoubleField(lineSpacingField, "行間", messageBuffer);
		// With one column or fewer the spacing field is not parsed, so an empty or invalid value
		// there logs no error.
		if (page.columns <= 1) {
			page.columnSpace = 0.0D;
		} else {
			page.columnSpace = parseDoubleField(columnSpacingField, "段組間", messageBuffer);
		}
		page.image = pageBreakCombo.getSelectedIndex();
		page.mirrorMargin = leftRightSwapCheck.isSelected();
		page.mirrorTopMargin = upDownSwapCheck.isSelected();
		page.useImageMargin = marginPaddingCheck.isSelected();
		captureMargins(page.margin, innerMarginFields, "余白");
		// When the option is off, imageMargin becomes the same Rect object as margin. When it is
		// on, a new Rect is used, so the two no longer share values.
		if (page.useImageMargin) {
			page.imageMargin = new Rect();
			captureMargins(page.imageMargin, paddingFields, "挿絵余白");
		} else {
			page.imageMargin = page.margin;
		}
		page.pageX = pageNumberSettings.modeBox.getSelectedIndex();
		page.pageY = parseDoubleField(pageNumberSettings.offsetField, pageNumberSettings.name + "位置", messageBuffer);
		for (int i = 0; i < 3; i++) {
			page.sectionX[i] = headingSettings[i].modeBox.getSelectedIndex();
			page.sectionY[i] = parseDoubleField(headingSettings[i].offsetField, headingSettings[i].name + "位置",
					messageBuffer);
		}
		page.headerImage = outputPageCheck.isSelected();
		// The style-specific PageSettings method runs after the control values are stored, so any
		// field it sets replaces the value just read.
		switch (page.format) {
		case 2:
			page.applyLandscapeA4();
			break;
		case 3:
			page.applyPortraitA4();
			break;
		case 4:
			page.applyNotebookDefaults();
			break;
		case 5:
		case 6:
			page.applyCalendarDefaults();
			break;
		}
		writeExtraSettings(page);
	}

	/**
	 * Shared by writeSettings and getSelectedSettings; covers the outline, aggregation, border and
	 * calendar values.
	 */
	private void writeExtraSettings(PageSettings page) {
		BufferLogger messageBuffer = messageSink;
		assert messageBuffer != null;

		page.outputPaperMark = cornerMarkCheck.isSelected();
		page.outputOutline = bookmarkCheck.isSelected();
		// Scans from the last box down and stores the first checked index. If no box is checked,
		// outputOutlineLevel keeps its previous value.
		for (int i = headingChecks.length - 1; i >= 0; i--) {
			if ((headingChecks[i]).isSelected()) {
				page.outputOutlineLevel = i;
				break;
			}
		}
		page.pageAggregate = twoPageCombo.getSelectedIndex();
		captureMargins(page.aggregateMargin, collectMarginFields, "集約時余白");
		page.aggregateSpace = parseDoubleField(collectMarginFields[4], "集約時のページ間", messageBuffer);
		page.pageBorder = pageBorderCheck.isSelected();
		page.yearFrom = parseIntField(calendarStart.yearField, "カレンダー開始年", messageBuffer);
		// An open check stores 0. An unchecked open check with no month selected also stores 0,
		// because index -1 plus 1 is 0.
		page.monthFrom = calendarStart.openCheck.isSelected() ? 0 : (calendarStart.monthCombo.getSelectedIndex() + 1);
		page.yearTo = parseIntField(calendarEnd.yearField, "カレンダー終了年", messageBuffer);
		page.monthTo = calendarEnd.openCheck.isSelected() ? 0 : (calendarEnd.monthCombo.getSelectedIndex() + 1);
	}

	/**
	 * The bold check goes into target.bold and the italic check into target.italic. A null
	 * check stores false. A bad size text is logged and stored as 0.
	 */
	private void captureFont(PdfSource target, FontFileSlot source, JCheckBox boldCheck, JCheckBox italicCheck,
			String name) {
		target.file = source.file;
		target.fontIndex = source.selection;
		target.gothic = source.gothicButton.isSelected();
		target.bold = (boldCheck != null) ? boldCheck.isSelected() : false;
		target.italic = (italicCheck != null) ? italicCheck.isSelected() : false;
		target.scale = parseDoubleField(source.sizeField, name + "サイズ", messageSink);
	}

	/**
	 * Reads exactly the first four fields as top, left, right and bottom. Any further field, such
	 * as the fifth aggregate field, is handled by the caller.
	 */
	private void captureMargins(Rect target, JTextField[] fields, String prefix) {
		BufferLogger messageBuffer = messageSink;
		assert messageBuffer != null;

		target.top = parseDoubleField(fields[0], prefix + "(上)", messageBuffer);
		target.left = parseDoubleField(fields[1], prefix + "(左)", messageBuffer);
		target.right = parseDoubleField(fields[2], prefix + "(右)", messageBuffer);
		target.bottom = parseDoubleField(fields[3], prefix + "(下)", messageBuffer);
	}

	public final BufferLogger getMessageSink() {
		return messageSink;
	}

	/**
	 * In embed mode the body path shows a placeholder text. Otherwise the family selection is
	 * cleared, so neither gothic nor mincho appears chosen.
	 */
	final void resetFontFamilySelection() {
		if (embedFontsCheck.isSelected()) {
			bodyFont.pathField.setText("-- 詳細設定 --");
		} else {
			bodyFont.group.clearSelection();
		}
	}

	public final boolean isUniformFonts() {
		return uniformFonts;
	}

	public final void setUniformFonts(boolean uniform) {
		this.uniformFonts = uniform;
	}

	/**
	 * Compares each of the 21 pairs among the seven rows, using trimmed size text, so " 10 "
	 * equals "10" but "10.0" does not. In embed mode the pair must also share file and index, with
	 * two null files counting as equal. Otherwise the pair must share the gothic choice. Ruby,
	 * page number and detail body rows are not compared.
	 */
	public final boolean computeUniformFonts() {
		FontFileSlot[] rows = { bodyFont, boldFont, italicFont, boldItalicFont, headingFonts[0], headingFonts[1],
				headingFonts[2] };
		if (embedFontsCheck.isSelected()) {
			for (int i = 0; i < rows.length; i++) {
				for (int j = i + 1; j < rows.length; j++) {
					FontFileSlot a = rows[i];
					FontFileSlot b = rows[j];
					boolean same = (a.sizeField.getText().trim().equals(b.sizeField.getText().trim()));
					if (same)
						if (a.file == null) {
							same = (b.file == null);
						} else {
							same = (a.file.equals(b.file) && a.selection == b.selection);
						}
					if (!same)
						return false;
				}
			}
		} else {
			for (int i = 0; i < rows.length; i++) {
				for (int j = i + 1; j < rows.length; j++) {
					FontFileSlot a = rows[i];
					FontFileSlot b = rows[j];
					boolean same = (a.sizeField.getText().trim().equals(b.sizeField.getText().trim())
							&& a.gothicButton.getModel().isSelected() == b.gothicButton.getModel().isSelected());
					if (!same)
						return false;
				}
			}
		}
		// The style checks must match what uniform mode writes: bold and italic set on their own
		// rows, and no style flag on any heading.
		if (!boldCheck.isSelected()
				|| !italicCheck.isSelected()
				|| !boldItalicBoldCheck.isSelected()
				|| !boldItalicItalicCheck.isSelected()
				|| headingBoldChecks[0].isSelected()
				|| headingItalicChecks[0].isSelected()
				|| headingBoldChecks[1].isSelected()
				|| headingItalicChecks[1].isSelected()
				|| headingBoldChecks[2].isSelected()
				|| headingItalicChecks[2].isSelected())
			return false;
		return true;
	}

	/**
	 * Returns null when the first encoding entry is selected.
	 */
	public final String getSelectedEncoding() {
		return ((NamedOption) encodingCombo.getSelectedItem()).value;
	}

	public final boolean isVerticalWriting() {
		return orientationGroup.isSelected(verticalRadio.getModel());
	}

	/**
	 * The owner frame is used only on the first call, when the dialog is created.
	 */
	final FontDetailDialog getDialog(Frame owner) {
		if (dialog == null)
			dialog = new FontDetailDialog(owner, this);
		return dialog;
	}

	/**
	 * Trims the text, then logs an error and returns 0 when the text is empty or not an integer.
	 * For example, "3.5" yields 0 and an error.
	 */
	private static int parseIntField(JTextField field, String name, Logger messageSink) {
		String text = field.getText().trim();
		if (text.isEmpty()) {
			messageSink.error("『" + name + "』が未入力です。");
			return 0;
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			messageSink.error("『" + name + "』が整数値ではありません。");
			return 0;
		}
	}

	/**
	 * Same contract as parseIntField but for doubles; text such as "1e2" parses to 100.
	 */
	private static double parseDoubleField(JTextField field, String name, Logger messageSink) {
		String text = field.getText().trim();
		if (text.isEmpty()) {
			messageSink.error("『" + name + "』が未入力です。");
			return 0.0D;
		}
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			messageSink.error("『" + name + "』が数値ではありません。");
			return 0.0D;
		}
	}

	public final void clearInfoFields() {
		titleField.setText("");
		authorField.setText("");
		subjectField.setText("");
		keywordField.setText("");
		creatorField.setText("");
	}

	/**
	 * Every value is trimmed before it is stored.
	 */
	public final DocumentInfo readInfoFields() {
		DocumentInfo info = new DocumentInfo();
		info.title = titleField.getText().trim();
		info.author = authorField.getText().trim();
		info.subject = subjectField.getText().trim();
		info.keyword = keywordField.getText().trim();
		info.creator = creatorField.getText().trim();
		return info;
	}

	/**
	 * A null info leaves the fields unchanged.
	 */
	public final void writeInfoFields(DocumentInfo info) {
		if (info == null)
			return;
		titleField.setText(info.title);
		authorField.setText(info.author);
		subjectField.setText(info.subject);
		keywordField.setText(info.keyword);
		creatorField.setText(info.creator);
	}

	/**
	 * Each tab must be a BaseSettingsPanel, or the cast fails. A tab that is selected when it is
	 * disabled first moves the selection to tab 0.
	 */
	final void applyPageType(int format) {
		int count = tabs.getComponentCount();
		for (int i = 0; i < count; i++) {
			BaseSettingsPanel panel = (BaseSettingsPanel) tabs.getComponentAt(i);
			if (panel.isEnabledFor(format)) {
				tabs.setEnabledAt(i, true);
			} else {
				if (tabs.getSelectedIndex() == i)
					tabs.setSelectedIndex(0);
				tabs.setEnabledAt(i, false);
			}
		}
		// Example for format 4: font sizes, columns and line spacing are off, orientation is off,
		// the half-width check stays enabled, paper settings are off, line options are on and the
		// calendar is hidden.
		boolean fontsEnabled = (format == 0 || format == 1 || format == 5 || format == 6);
		boolean pageFontEnabled = (format == 0 || format == 1);
		bodyFont.sizeField.setEnabled(fontsEnabled);
		detailBodyFont.sizeField.setEnabled(fontsEnabled);
		boldFont.sizeField.setEnabled(fontsEnabled);
		italicFont.sizeField.setEnabled(fontsEnabled);
		boldItalicFont.sizeField.setEnabled(fontsEnabled);
		boldItalicFont.sizeField.setEnabled(fontsEnabled);
		for (FontFileSlot slot : headingFonts)
			slot.sizeField.setEnabled(fontsEnabled);
		rubyFont.sizeField.setEnabled(fontsEnabled);
		pageNumberFont.sizeField.setEnabled(pageFontEnabled);

		columnsField.setEnabled(fontsEnabled);
		lineSpacingField.setEnabled(fontsEnabled);
		columnSpacingField.setEnabled(fontsEnabled);

		boolean orientationEnabled = (format != 2 && format != 3 && format != 4);
		horizontalRadio.setEnabled(orientationEnabled);
		verticalRadio.setEnabled(orientationEnabled);

		halfWidthHorizontalCheck.setEnabled((format != 2 && format != 3));

		boolean paperSizeEnabled = (format != 2 && format != 3 && format != 4 && format != 5 && format != 6);
		paperSizeCombo.setEnabled(paperSizeEnabled);
		DimensionOption paperSize = (DimensionOption) paperSizeCombo.getSelectedItem();
		// The custom width and height fields are editable only when the paper size can be chosen
		// and the chosen entry has no fixed dimension.
		boolean customSizeEnabled = (paperSizeEnabled && (paperSize == null || paperSize.dimension == null));
		paperWidthField.setEnabled(customSizeEnabled);
		paperHeightField.setEnabled(customSizeEnabled);
		leftRightSwapCheck.setEnabled(paperSizeEnabled);
		upDownSwapCheck.setEnabled(paperSizeEnabled);

		boolean lineEnabled = (format == 0 || format == 1 || format == 4 || format == 5 || format == 6);
		justifyLineEndCheck.setEnabled(lineEnabled);
		charSpacingField.setEnabled(lineEnabled);
		pageBreakCombo.setEnabled(lineEnabled);

		boolean calendarEnabled = (format == 5 || format == 6);
		hintLabel.setVisible(calendarEnabled);
		calendarPanel.setVisible(calendarEnabled);
	}

	/**
	 * The half-width check applies only to vertical writing, so it is hidden in horizontal mode.
	 */
	final void updateHalfWidthVisibility() {
		halfWidthHorizontalCheck.setVisible(isVerticalWriting());
	}

	/**
	 * A preset copies its dimensions into the fields and locks them. Otherwise the fields keep
	 * their text and are editable while the paper size can be chosen.
	 */
	final void updatePaperSizeFields() {
		DimensionOption paperSize = (DimensionOption) paperSizeCombo.getSelectedItem();
		if (paperSize != null && paperSize.dimension != null) {
			paperWidthField.setEnabled(false);
			paperHeightField.setEnabled(false);
			paperWidthField.setText(LineBreakUtils.formatNumber(paperSize.dimension.width));
			paperHeightField.setText(LineBreakUtils.formatNumber(paperSize.dimension.height));
		} else {
			// The fields follow the combo's enabled state, which applyPageType sets from the
			// format.
			paperWidthField.setEnabled(paperSizeCombo.isEnabled());
			paperHeightField.setEnabled(paperSizeCombo.isEnabled());
		}
	}

	final void updateMarginFields() {
		boolean enabled = marginPaddingCheck.isSelected();
		for (JTextField field : paddingFields)
			field.setEnabled(enabled);
	}

	final void updateHeadingCheckFields() {
		boolean enabled = bookmarkCheck.isSelected();
		for (JCheckBox check : headingChecks)
			check.setEnabled(enabled);
	}

	/**
	 * The border check and all five aggregate fields, including the page space field, depend on
	 * aggregation being on.
	 */
	final void updateCollectFields() {
		boolean enabled = (twoPageCombo.getSelectedIndex() != 0);
		for (JTextField field : collectMarginFields)
			field.setEnabled(enabled);
		pageBorderCheck.setEnabled(enabled);
	}

	/**
	 * Example: index 4 with vertical writing gives 6, and with horizontal gives 5. Index 0, or no
	 * selection at all, gives 1 for vertical and 0 for horizontal.
	 */
	public final int getStyleCode() {
		switch (styleCombo.getSelectedIndex()) {
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
			return verticalRadio.isSelected() ? 6 : 5;
		}
		return verticalRadio.isSelected() ? 1 : 0;
	}
}
