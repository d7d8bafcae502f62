/*
 * Builds the font tab of the print settings: a row of writing-direction options, one grid row each
 * for the body, ruby and page number fonts, and a font-embedding check box. It then wires each
 * button to a listener that keeps a reference to this panel. copyBodyFont, called by
 * BodyBrowseListener, and applyEmbedFonts push the panel's current choices into the PageSettings
 * selected in the combo; with nothing selected, only the slots change. layoutRow shares one
 * GridBagConstraints across all rows, so each call must set every field it relies on.
 */
package app.print;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.PageSettings;
import app.ui2.Utils;

final class FontSettingsPanel extends BaseSettingsPanel {
    /**
     * 指定したフレームのフォント設定ペインを構築します.
     */
    public FontSettingsPanel(final PrintSettingsPanel settings) {
        super(settings);

        final FontSettingsPanel self = this;

        // コンポーネント配置
        this.setLayout(new FlowLayout(FlowLayout.LEFT));

        // The grid sits inside a left-aligned FlowLayout, so it keeps its preferred size instead
        // of stretching across the tab.
        final JPanel panel = new JPanel();
        this.add(panel);

        final GridBagLayout layout = new GridBagLayout();
        final GridBagConstraints constraints = new GridBagConstraints();
        panel.setLayout(layout);

        // オプション
        constraints.anchor = GridBagConstraints.WEST;
        // The options row spans the whole grid width and leaves a 10-pixel gap below it.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(0, 0, 10, 0);

        final JPanel panel2 = new JPanel();

        panel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        panel2.add(settings.horizontalRadio);
        panel2.add(settings.verticalRadio);
        panel2.add(settings.halfWidthHorizontalCheck);

        Utils.layoutGridBagComponent(panel, panel2, layout, constraints);

        // フォントリソース
        constraints.insets = new Insets(0, 10, 2, 10);
        // The Insets set just above is changed in place by layoutRow, so values a row leaves
        // behind, such as left = 4, carry into the next row's label. Only the body row gets a
        // trailing detail button; the ruby and page rows pass null, so their size field closes the
        // row.
        layoutRow(panel, "本文", settings.bodyFont, settings.detailButton,
                layout, constraints);
        layoutRow(panel, "ルビ", settings.rubyFont, null,
                layout, constraints);
        layoutRow(panel, "ページ", settings.pageNumberFont, null,
                layout, constraints);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // A fresh Insets replaces the one layoutRow kept mutating, so the check box gets its own
        // margins.
        constraints.insets = new Insets(0, 0, 10, 0);
        Utils.layoutGridBagComponent(panel, settings.embedFontsCheck,
                layout, constraints);

        // Each listener keeps this panel and reads the shared settings through it.
        settings.bodyFont.browseButton.addActionListener(new BodyBrowseListener(self));
        settings.rubyFont.browseButton.addActionListener(new RubyBrowseListener(self));
        settings.pageNumberFont.browseButton.addActionListener(new PageBrowseListener(self));
        settings.detailButton.addActionListener(new ShowDialogListener(self));

        // One RefreshListener instance serves both direction radios.
        final RefreshListener refreshListener = new RefreshListener(self);
        settings.horizontalRadio.addActionListener(refreshListener);
        settings.verticalRadio.addActionListener(refreshListener);
        settings.embedFontsCheck.addActionListener(new EmbedFontsListener(self));

        // Each slot's gothic and mincho buttons are wired to a single shared listener instance.
        final ClearFontListener clearFontListener = new ClearFontListener(self);
        settings.bodyFont.gothicButton.addActionListener(clearFontListener);
        settings.bodyFont.minchoButton.addActionListener(clearFontListener);

        final RubyGothicListener rubyGothicListener = new RubyGothicListener(self);
        settings.rubyFont.gothicButton.addActionListener(rubyGothicListener);
        settings.rubyFont.minchoButton.addActionListener(rubyGothicListener);

        final PageGothicListener pageGothicListener = new PageGothicListener(self);
        settings.pageNumberFont.gothicButton.addActionListener(pageGothicListener);
        settings.pageNumberFont.minchoButton.addActionListener(pageGothicListener);
    }

    /**
     * フォントリソース行を追加します.
     */
    private static void layoutRow(final Container pane,
                                  final String title,
                                  final FontFileSlot slot,
                                  final JButton button,
                                  final GridBagLayout layout,
                                  final GridBagConstraints constraints) {
        // タイトル
        constraints.insets.right = 4;
        // Titles take no spare width and hug the right edge of their cell, so they line up against
        // their fields.
        constraints.weightx = 0.0;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.EAST;

        Utils.layoutGridBagComponent(pane, new JLabel(title),
                layout, constraints);

        // フォントファイル名
        constraints.insets.left = 4;
        // The path field takes all spare horizontal space. The gothic and mincho buttons placed
        // next reuse these same settings.
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.CENTER;

        Utils.layoutGridBagComponent(pane, slot.pathField,
                layout, constraints);

        // ゴシック/明朝
        Utils.layoutGridBagComponent(pane, slot.gothicButton,
                layout, constraints);
        Utils.layoutGridBagComponent(pane, slot.minchoButton,
                layout, constraints);

        // 参照
        constraints.weightx = 0.0;
        // The browse button keeps its natural size and gets no spare width.
        constraints.fill = GridBagConstraints.NONE;

        Utils.layoutGridBagComponent(pane, slot.browseButton,
                layout, constraints);

        // サイズ
        constraints.insets.right = 10;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;

        // Without a trailing button, the size field is the last cell, and REMAINDER ends the grid
        // row. Otherwise gridwidth stays 1 and the button below ends the row.
        if (button == null) constraints.gridwidth = GridBagConstraints.REMAINDER;

        Utils.layoutGridBagComponent(pane, slot.sizeField,
                layout, constraints);

        // ボタン
        if (button != null) {
            constraints.insets.right = 10;
            constraints.weightx = 0.0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.gridwidth = GridBagConstraints.REMAINDER;

            Utils.layoutGridBagComponent(pane, button,
                    layout, constraints);
        }
    }

    /**
     * フォント埋め込みの指定を各フォント行と選択中のページ設定に反映します.
     */
    void applyEmbedFonts() {
        // All ten slots, including the detail ones not laid out on this panel, get the same file
        // mode, so they agree with the check box.
        final boolean embed = this.settings.embedFontsCheck.isSelected();
        for (final FontFileSlot slot : new FontFileSlot[] { this.settings.bodyFont, this.settings.detailBodyFont,
                this.settings.boldFont, this.settings.italicFont, this.settings.boldItalicFont,
                this.settings.headingFonts[0], this.settings.headingFonts[1], this.settings.headingFonts[2],
                this.settings.rubyFont, this.settings.pageNumberFont }) {
            slot.setFileMode(embed);
        }
        // The flag is stored only in the page settings currently selected; other combo entries
        // keep their own value.
        final PageSettings item = (PageSettings) this.settings.settingsCombo.getSelectedItem();
        if (item != null) {
            item.fontEmbedded = embed;
        }
    }

    /**
     * 本文フォントの設定をページ設定の各フォントへ複製します.
     */
    void copyBodyFont(final PageSettings settings) {
        // The body font is copied into all style slots. gothic follows the gothic button in every
        // slot.
        settings.textFont.file = this.settings.bodyFont.file;
        settings.textFont.fontIndex = this.settings.bodyFont.selection;
        settings.textFont.gothic = this.settings.bodyFont.gothicButton.isSelected();
        settings.textFont.bold = false;
        settings.textFont.italic = false;

        // The four style slots differ only in bold and italic, which take each of the four
        // true/false combinations.
        settings.boldFont.file = this.settings.bodyFont.file;
        settings.boldFont.fontIndex = this.settings.bodyFont.selection;
        settings.boldFont.gothic = this.settings.bodyFont.gothicButton.isSelected();
        settings.boldFont.bold = true;
        settings.boldFont.italic = false;

        settings.italicFont.file = this.settings.bodyFont.file;
        settings.italicFont.fontIndex = this.settings.bodyFont.selection;
        settings.italicFont.gothic = this.settings.bodyFont.gothicButton.isSelected();
        settings.italicFont.bold = false;
        settings.italicFont.italic = true;

        settings.boldItalicFont.file = this.settings.bodyFont.file;
        settings.boldItalicFont.fontIndex = this.settings.bodyFont.selection;
        settings.boldItalicFont.gothic = this.settings.bodyFont.gothicButton.isSelected();
        settings.boldItalicFont.bold = true;
        settings.boldItalicFont.italic = true;

        // The three section heading fonts also get the body font's file, index and gothic flag,
        // always as plain text with neither bold nor italic.
        for (int i = 0; i < 3; ++i) {
            settings.sectionFonts[i].file = this.settings.bodyFont.file;
            settings.sectionFonts[i].fontIndex = this.settings.bodyFont.selection;
            settings.sectionFonts[i].gothic = this.settings.bodyFont.gothicButton.isSelected();
            settings.sectionFonts[i].bold = false;
            settings.sectionFonts[i].italic = false;
        }
    }
}
