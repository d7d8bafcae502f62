/*
 * Drives the batch conversion window by calling its listeners directly and answering the modal
 * dialogs they open. withDialog runs the action on the test thread while a daemon thread waits for
 * a showing dialog, records its option pane message and responds on the event thread. The tests
 * cover adding, removing and clearing input files, and the order of the warnings before a run.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The batch window driven through its listeners (needs a display, e.g. xvfb-run). */
class BatchConvertFrameTest {
  @TempDir Path dir;
  BatchConvertFrame frame;

  @BeforeEach void open() { frame = new BatchConvertFrame(); }

  @AfterEach void close() {
    // Disposes every window after each test, including dialogs and any main window a run opened.
    for (Window w : Window.getWindows()) {
      w.dispose();
    }
  }

  /**
   * Depth-first search that returns the first component of type, c itself included, or null.
   */
  static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c)) {
      return type.cast(c);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        T t = find(child, type);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }

  /** Runs action, answers the first dialog it shows with respond, returns its message (or null). */
  static String withDialog(Runnable action, Consumer<JDialog> respond) throws Exception {
    AtomicReference<String> message = new AtomicReference<>();
    // The action blocks while its modal dialog is up, so the watcher runs on another thread: it
    // polls every 50 ms for up to 100 rounds, about five seconds, and passes the response to the
    // event thread.
    Thread t = new Thread(() -> {
      for (int i = 0; i < 100; i++) {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing()) {
            JOptionPane pane = find(w, JOptionPane.class);
            // A file chooser dialog has no JOptionPane, so its message is recorded as an empty
            // string.
            message.set(pane == null ? "" : String.valueOf(pane.getMessage()));
            SwingUtilities.invokeLater(() -> respond.accept((JDialog) w));
            return;
          }
        }
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
    });
    t.setDaemon(true);
    t.start();
    action.run();
    // Waits at most six seconds; if no dialog appeared, the result stays null.
    t.join(6000);
    return message.get();
  }

  /**
   * Setting the pane's value closes its dialog as if OK had been pressed.
   */
  static Consumer<JDialog> ok = d -> find(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);

  @Test
  void addRemoveClear() throws Exception {
    File a = Files.writeString(dir.resolve("a.txt"), "あ").toFile();
    Path sub = Files.createDirectory(dir.resolve("sub"));
    Files.writeString(sub.resolve("b.txt"), "い");
    Files.writeString(sub.resolve("c.dat"), "う");
    Files.writeString(sub.resolve("d.PDF"), "x");
    Files.createDirectory(sub.resolve("deeper"));
    withDialog(() -> new AddFileListener(frame).actionPerformed(null), d -> {
      JFileChooser fc = find(d, JFileChooser.class);
      fc.setSelectedFiles(new File[] {a, sub.toFile()});
      fc.approveSelection();
    });
    // The count is a.txt plus two rows from sub, although sub holds four entries, one of them a
    // directory.
    assertEquals(3, frame.tableModel.getRowCount());
    assertEquals("a.txt", frame.tableModel.getValueAt(0, 0));
    assertEquals(dir.toString(), frame.tableModel.getValueAt(0, 1));

    frame.table.setRowSelectionInterval(0, 0);
    assertEquals("選択ファイルを削除します。",
        withDialog(() -> new RemoveFilesListener(frame).actionPerformed(null), ok));
    assertEquals(2, frame.tableModel.getRowCount());
    assertFalse(frame.tableModel.getValueAt(0, 0).equals("a.txt"));

    withDialog(() -> new ClearFilesListener(frame).actionPerformed(null), ok);
    assertEquals(0, frame.tableModel.getRowCount());
  }

  @Test
  void runWarningsThenEntryStart() throws Exception {
    Runnable run = () -> new RunConvertListener(frame).actionPerformed(null);
    // Warnings come in a fixed order: no input file, then an empty settings path, then a settings
    // file that does not exist.
    assertEquals("『入力テキストファイル』が指定されていません。", withDialog(run, ok));
    frame.addFile(Files.writeString(dir.resolve("a.txt"), "あ").toFile());
    assertEquals("『設定XMLファイル』が未入力です。", withDialog(run, ok));
    frame.settingPathField.setText(dir.resolve("none.xml").toString());
    assertEquals("『設定XMLファイル』が存在しません。", withDialog(run, ok));

    // Without a licence Entry.start opens the main window and returns null: no dialog follows.
    frame.settingPathField.setText(Files.writeString(dir.resolve("s.xml"), "<property/>").toString());
    run.run();
    boolean mainFrameShown = false;
    for (Window w : Window.getWindows()) {
      mainFrameShown |= w instanceof app.print.MainFrame && w.isShowing();
      assertFalse(w instanceof JDialog && w.isShowing());
    }
    assertTrue(mainFrameShown);
  }
}
