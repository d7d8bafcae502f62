/*
 * Drives the real MainFrame through its Swing widgets and checks the form, the profile list and
 * the written files. Event-thread work goes through edt and ui. Button presses go through click,
 * which starts the press asynchronously and answers each modal dialog it opens from the test
 * thread with queued answers. A File goes to a chooser, a String to an input pane and a Consumer
 * gets any other dialog. A fresh frame is built before each test and disposed after it.
 */
package app.print;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.*;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.*;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.PageSettings;

/** The settings window, driven through its own widgets (run under Xvfb). */
class MainFrameTest {
	/**
	 * Fixed system font paths. TTC is a font collection, so browsing to it opens the face chooser.
	 */
	static final File GOTHIC = new File("/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf");
	static final File TTC = new File("/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc");

	@TempDir Path dir;
	MainFrame frame;
	PrintSettingsPanel s;

	@BeforeEach
	void open() throws Exception {
		// The frame is built on the event thread and its settings panel kept for the tests.
		frame = edt(MainFrame::new);
		s = frame.settings;
	}

	@AfterEach
	void close() {
		ui(frame::dispose);
	}

	@Test
	void everyTabAndEachSampleFillsTheForm() throws Exception {
		// Each sample must enable exactly the tabs whose panel reports isEnabledFor its format,
		// and fill the columns and paper width fields.
		assertEquals(7, s.tabs.getTabCount());
		for (int i = 0; i < s.settingsCombo.getItemCount(); i++) {
			PageSettings p = s.settingsCombo.getItemAt(i);
			int index = i;
			ui(() -> { s.settingsCombo.setSelectedIndex(index); });
			for (int t = 0; t < 7; t++)
				assertEquals(((BaseSettingsPanel) s.tabs.getComponentAt(t)).isEnabledFor(p.format), s.tabs.isEnabledAt(t), p.name);
			assertEquals(p.columns, Integer.parseInt(s.columnsField.getText()), p.name);
			assertEquals(p.paperSize.width, Double.parseDouble(s.paperWidthField.getText()), p.name);
			// The calendar panel shows only for formats 5 and above.
			assertEquals(p.format >= 5, s.calendarPanel.isVisible(), p.name);
		}
		select("原稿用紙風");
		// 原稿用紙風 selects style 1 and disables tab 2, the margins tab.
		assertEquals(1, s.styleCombo.getSelectedIndex());
		assertFalse(s.tabs.isEnabledAt(2)); // 余白
	}

	@Test
	void runReportsInputErrorsAndWritesNothing() throws Exception {
		File out = dir.resolve("out.pdf").toFile();
		s.outputPathField.setText(out.getPath());
		s.inputPathField.setText(dir.resolve("none.txt").toString());
		// A missing input gives a first message that names the file.
		assertTrue(click(s.runButton).get(0).contains("入力ファイルが見つかりません。[none.txt]"));
		// Clearing the profile selection frees the form; a non-numeric 行間 then gives exactly one
		// message.
		ui(() -> { s.settingsCombo.setSelectedIndex(-1); s.lineSpacingField.setText("x"); });
		assertEquals(List.of("『行間』が数値ではありません。"), click(s.runButton));
		// Neither failed run may create the output file.
		assertFalse(out.exists());
	}

	@Test
	void runWritesThePdfTheFormDescribes() throws Exception {
		select("横組");
		// Each browse button opens a chooser that is answered with the Gothic font.
		click(s.bodyFont.browseButton, GOTHIC);
		click(s.rubyFont.browseButton, GOTHIC);
		click(s.pageNumberFont.browseButton, GOTHIC);
		Path in = Files.writeString(dir.resolve("a.txt"), "題名\n\n　本文です。\n", StandardCharsets.UTF_8);
		s.inputPathField.setText(in.toString());
		s.encodingCombo.setSelectedIndex(1);
		s.titleField.setText("題名");
		List<String> messages = click(s.runButton);
		File pdf = dir.resolve("a.pdf").toFile();
		assertTrue(pdf.isFile(), messages.toString());
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			PDRectangle box = doc.getPage(0).getMediaBox();
			// The page size must match the paper fields within half a point, and the PDF title
			// must match the title field.
			assertEquals(Double.parseDouble(s.paperWidthField.getText()), box.getWidth(), 0.5);
			assertEquals(Double.parseDouble(s.paperHeightField.getText()), box.getHeight(), 0.5);
			assertEquals("題名", doc.getDocumentInformation().getTitle());
		}
	}

	@Test
	void addDeleteAndShowSamplesAgain() throws Exception {
		addProfile("自分用");
		assertEquals("自分用", ((PageSettings) s.settingsCombo.getSelectedItem()).name);
		// Deleting the selected profile removes it from profiles. A sample can be deleted as well,
		// and initSampleButton lists the samples again.
		click(s.deletePresetButton);
		assertNull(frame.profiles.findByTitle("自分用"));
		select("縦組");
		click(s.deletePresetButton);
		assertFalse(listed("縦組"));
		click(s.initSampleButton);
		assertTrue(listed("縦組"));
	}

	@Test
	void settingsFileSavesAndLoadsTheForm() throws Exception {
		select("横組");
		ui(() -> {
			s.embedFontsCheck.doClick();
			s.settingsCombo.setSelectedIndex(-1);
			s.columnsField.setText("2");
		});
		File xml = dir.resolve("s.xml").toFile();
		// Save and load each pass the file through a chooser. Loading after columns is changed to
		// 1 must bring back "2".
		click(s.saveFileButton, xml);
		s.columnsField.setText("1");
		click(s.loadFileButton, xml);
		assertEquals("2", s.columnsField.getText());
	}

	@Test
	void backupRestoresProfilesAndAFailedRestoreListsOnlySamples() throws Exception {
		addProfile("自分用");
		File backup = dir.resolve("a.backup").toFile();
		click(s.backupButton, backup);
		click(s.deletePresetButton);
		click(s.restoreButton, backup);
		assertTrue(listed("自分用"));

		File bad = dir.resolve("b.backup").toFile();
		// The bad backup is a zip written through XorOutputStream whose only entry holds
		// unterminated XML.
		try (ZipOutputStream zip = new ZipOutputStream(new XorOutputStream(new FileOutputStream(bad)))) {
			zip.putNextEntry(new ZipEntry("a"));
			zip.write("<broken".getBytes(StandardCharsets.UTF_8));
		}
		// The failed restore shows one message and leaves only the samples: 自分用 is gone and 8
		// entries remain.
		assertEquals(1, click(s.restoreButton, bad).size());
		assertFalse(listed("自分用"));
		assertEquals(8, s.settingsCombo.getItemCount());
	}

	@Test
	void detailDialogAndTtcChooserSetTheSlot() throws Exception {
		select("横組");
		// The detail dialog is modal, so the Consumer works inside it. A nested click answers the
		// bold font's chooser, then the dialog is hidden so the outer press can return.
		click(s.detailButton, (Consumer<JDialog>) d -> {
			try {
				click(s.boldFont.browseButton, GOTHIC);
				ui(() -> { d.setVisible(false); });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(GOTHIC, s.boldFont.file);
		assertEquals(GOTHIC, ((PageSettings) s.settingsCombo.getSelectedItem()).boldFont.file);
		// A bold font that differs from the body font makes the font set non-uniform.
		assertFalse(s.isUniformFonts());

		AtomicReference<String> face = new AtomicReference<>();
		// After the chooser takes the .ttc, a face list dialog opens. Choosing index 1 and
		// pressing OK sets selection 1, and the path field shows that face's label.
		click(s.bodyFont.browseButton, TTC, (Consumer<JDialog>) d -> ui(() -> {
			JList<?> list = find(d, JList.class);
			list.setSelectedIndex(1);
			face.set(String.valueOf(list.getSelectedValue()));
			for (JButton b : findAll(d, JButton.class))
				if (b.getText().equals("OK"))
					b.doClick();
		}));
		assertEquals(TTC, s.bodyFont.file);
		assertEquals(1, s.bodyFont.selection);
		assertEquals(face.get(), s.bodyFont.pathField.getText());
	}

	@Test
	void documentInfoSavesAndLoads() throws Exception {
		String[] values = { "題", "作者", "主題", "鍵", "作成" };
		app.DocumentInfo info = new app.DocumentInfo();
		info.title = values[0]; info.author = values[1]; info.subject = values[2]; info.keyword = values[3]; info.creator = values[4];
		// The info fields are set and read directly; only saving and loading go through choosers.
		s.writeInfoFields(info);
		File xml = dir.resolve("d.xml").toFile();
		click(s.saveButton, xml);
		s.clearInfoFields();
		click(s.loadButton, xml);
		app.DocumentInfo back = s.readInfoFields();
		assertArrayEquals(values, new String[] { back.title, back.author, back.subject, back.keyword, back.creator });
	}

	// ---- helpers

	void addProfile(String name) throws Exception {
		select("横組");
		// Toggling embedding and clearing the selection leaves an edited form, which register then
		// saves under the name typed into the input pane.
		ui(() -> { s.embedFontsCheck.doClick(); s.settingsCombo.setSelectedIndex(-1); });
		click(s.registerPresetButton, name);
	}

	void select(String name) throws Exception {
		// Selects the profile object found by title; an unknown name passes null.
		ui(() -> { s.settingsCombo.setSelectedItem(frame.profiles.findByTitle(name)); });
	}

	boolean listed(String name) {
		return IntStream.range(0, s.settingsCombo.getItemCount()).anyMatch(i -> name.equals(s.settingsCombo.getItemAt(i).name));
	}

	/**
	 * invokeAndWait runs the task on the event thread and waits for it. The FutureTask carries
	 * back the result or exception, and any failure is rethrown unchecked. invokeAndWait throws if
	 * called on the event thread itself.
	 */
	static <T> T edt(Callable<T> task) {
		FutureTask<T> future = new FutureTask<>(task);
		try {
			SwingUtilities.invokeAndWait(future);
			return future.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void ui(Runnable r) {
		// Runs r on the event thread, waits for it and ignores the null result.
		edt(() -> { r.run(); return null; });
	}

	/**
	 * Dialogs now being answered. The set is static, so a nested click started from a Consumer
	 * skips the outer dialog, which is still showing.
	 */
	static final Set<Window> handling = new HashSet<>();

	/**
	 * Clicks on the EDT and answers the modal dialogs it opens, in order: a File goes to a file
	 * chooser, a String to an input box, a Consumer gets the dialog. Any other dialog is confirmed
	 * (or a chooser cancelled). Returns the texts of the option panes shown.
	 */
	static List<String> click(AbstractButton button, Object... answers) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// invokeLater is used because doClick blocks inside any modal dialog it opens, and the
		// test thread must stay free to answer it. done is set even when the press throws.
		SwingUtilities.invokeLater(() -> {
			try {
				button.doClick();
			} finally {
				done.set(true);
			}
		});
		Deque<Object> queue = new ArrayDeque<>(Arrays.asList(answers));
		List<String> messages = new ArrayList<>();
		// The whole press, dialogs included, must finish within 60 seconds.
		long end = System.currentTimeMillis() + 60000;
		while (!done.get()) {
			assertTrue(System.currentTimeMillis() < end, "timeout");
			JDialog d = null;
			// Picks a showing modal dialog not already being handled; if several qualify, the last
			// one returned by getWindows wins.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && !handling.contains(w))
					d = (JDialog) w;
			if (d == null) {
				Thread.sleep(50);
				continue;
			}
			handling.add(d);
			// The pause lets the dialog fill in its contents before they are searched.
			Thread.sleep(200);
			JOptionPane pane = find(d, JOptionPane.class);
			JFileChooser chooser = find(d, JFileChooser.class);
			Object a = queue.peek();
			if (chooser != null) {
				// A chooser takes a File only from the head of the queue; otherwise it is
				// cancelled with no file.
				File f = (a instanceof File) ? (File) queue.poll() : null;
				ui(() -> {
					chooser.setSelectedFile(f);
					if (f == null) chooser.cancelSelection(); else chooser.approveSelection();
				});
			} else if (pane != null) {
				// Every pane's message is recorded. A queued String becomes the input, and OK then
				// closes the pane, which also confirms any question.
				messages.add(String.valueOf(pane.getMessage()));
				String input = (a instanceof String) ? (String) queue.poll() : null;
				ui(() -> {
					if (input != null)
						pane.setInputValue(input);
					pane.setValue(JOptionPane.OK_OPTION);
				});
			} else {
				// Any other dialog needs a Consumer at the head of the queue; an empty queue or a
				// different answer fails with an exception.
				@SuppressWarnings("unchecked")
				Consumer<JDialog> c = (Consumer<JDialog>) queue.poll();
				c.accept(d);
			}
			// Waits until the dialog closes before releasing it, so the next scan cannot pick it
			// again.
			while (d.isShowing())
				Thread.sleep(20);
			handling.remove(d);
		}
		// An empty edt call flushes events the press queued before the caller reads the form.
		edt(() -> null);
		// Every queued answer must have been used by some dialog.
		assertTrue(queue.isEmpty(), "unused answers " + queue);
		return messages;
	}

	static <T> T find(Container c, Class<T> type) {
		// Returns the first match in depth-first order, or null.
		return findAll(c, type).stream().findFirst().orElse(null);
	}

	static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Searches depth first, adding each component before its descendants.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(findAll((Container) child, type));
		}
		return found;
	}
}
