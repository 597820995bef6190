package beldetia.marvin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives Swing windows from a test thread: everything runs on the event thread,
 * modal dialogs are found and answered while the code that opened them waits.
 */
public class GuiTestUtil {
    /**
     * Runs the task on the event thread and blocks until it returns. A checked exception from the
     * task is wrapped on the event thread, and that wrapper is wrapped again here. This must not
     * be called from the event thread itself, because invokeAndWait throws an Error there.
     */
    public static <T> T onEdt(final Callable<T> task) {
        final AtomicReference<T> result = new AtomicReference<T>();
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        result.set(task.call());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // This is reached only if the task returned normally. A task that returns null gives null.
        return result.get();
    }

    public static void onEdt(final Runnable task) {
        onEdt(new Callable<Object>() {
            public Object call() {
                task.run();
                return null;
            }
        });
    }

    /** Runs a task that may open a modal dialog, without waiting for it. */
    public static void later(Runnable task) {
        SwingUtilities.invokeLater(task);
    }

    /** Waits for a visible dialog with the title, or one holding a component of the class. */
    public static Dialog waitForDialog(final String title, final Class<?> content) {
        // 200 tries with a 50 ms pause between them give about ten seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            Dialog found = onEdt(new Callable<Dialog>() {
                public Dialog call() {
                    // The window list and component tree are read on the event thread, the same
                    // thread that builds them.
                    for (Window w : Window.getWindows()) {
                        if (w instanceof Dialog && w.isVisible()
                            && (title == null || title.equals(((Dialog)w).getTitle()))
                            && (content == null || find(w, content, null) != null)) {
                            return (Dialog)w;
                        }
                    }
                    return null;
                }
            });
            if (found != null) {
                return found;
            }
            pause(50);
        }
        // When the title is null, the content class names the dialog in the message, so at least
        // one of the two must be given.
        throw new AssertionError("no dialog " + (title != null ? title : content.getSimpleName()));
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Returns the first component of the class with the text (any text if null). */
    @SuppressWarnings("unchecked")
    public static <T> T find(Container root, Class<T> type, String text) {
        // findAll lists parents before their children, so "first" means first in that depth-first
        // order.
        List<T> all = findAll(root, type);
        for (T c : all) {
            // Components that are neither buttons nor labels have no text, so they match only when
            // the text is null.
            if (text == null || text.equals(textOf((Component)c))) {
                return c;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                list.add((T)c);
            }
            // Every Swing component is a Container, so the search also descends into buttons,
            // combos and option panes.
            if (c instanceof Container) {
                list.addAll(findAll((Container)c, type));
            }
        }
        return list;
    }

    private static String textOf(Component c) {
        if (c instanceof AbstractButton) {
            return ((AbstractButton)c).getText();
        }
        return c instanceof JLabel ? ((JLabel)c).getText() : null;
    }

    /** Clicks the button with the text in the container, on the event thread. */
    public static void click(final Container root, final String text) {
        onEdt(new Runnable() {
            public void run() {
                // A missing button makes find return null. The resulting exception reaches the
                // test wrapped in a RuntimeException.
                find(root, AbstractButton.class, text).doClick();
            }
        });
        // The button's action runs inside the blocking call. A button that opens a modal dialog
        // must therefore be pressed through later, not click.
        sync();
    }

    /** Waits until the code that a closed modal dialog held back has run. */
    public static void sync() {
        // The empty task is queued behind anything the closed dialog released, so this returns
        // only once that code has run.
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    /** Waits for an option pane with the title, answers it and returns its message. */
    public static String answer(String title, final Object value) {
        final Dialog dialog = waitForDialog(title, JOptionPane.class);
        String message = onEdt(new Callable<String>() {
            public String call() {
                JOptionPane pane = find(dialog, JOptionPane.class, null);
                // Setting the value makes the pane's own dialog close itself. The message is read
                // in the same event-thread task.
                pane.setValue(value);
                return String.valueOf(pane.getMessage());
            }
        });
        // The code waiting on the option pane resumes before this method returns.
        sync();
        return message;
    }

    /** Waits for a file chooser, then approves the file, or cancels when it is null. */
    public static void chooseFile(final java.io.File file) {
        final Dialog dialog = waitForDialog(null, JFileChooser.class);
        onEdt(new Runnable() {
            public void run() {
                JFileChooser chooser = find(dialog, JFileChooser.class, null);
                // A null file cancels the chooser, as the Cancel button would.
                if (file == null) {
                    chooser.cancelSelection();
                } else {
                    chooser.setSelectedFile(file);
                    chooser.approveSelection();
                }
            }
        });
        sync();
    }

    /** Opens the frame of the start. */
    public static JFrame startFrame() {
        return onEdt(new Callable<JFrame>() {
            public JFrame call() {
                JFrame frame = new Sketch().createFrame();
                frame.setVisible(true);
                return frame;
            }
        });
    }

    /** Clicks an item of the frame's Edit menu. */
    public static void clickMenu(final JFrame frame, final String text) {
        onEdt(new Runnable() {
            public void run() {
                // Menu 0 of the bar is taken to be Edit. Items are found in its popup menu, so the
                // menu does not have to be opened first.
                find(frame.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, text).doClick();
            }
        });
    }

    /** Disposes every window. */
    public static void closeAll() {
        onEdt(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    // Dialogs left open by a failed step are disposed as well, so no stale window
                    // is visible to the next test.
                    w.dispose();
                }
            }
        });
    }
}
