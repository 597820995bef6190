package beldetia.marvin;

import static beldetia.marvin.GuiTestUtil.*;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Test;

public class SketchTest {
    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void formatMenuItemsOpenTheirDialogsOnTheSketchPanel() {
        final JFrame frame = onEdt(new Callable<JFrame>() {
            public JFrame call() {
                JFrame f = new Sketch().createFrame();
                f.setVisible(true);
                return f;
            }
        });
        clickMenu(frame, "Format...");
        Dialog format = waitForDialog("Format", null);
        assertSame(frame, format.getOwner());
        assertNotNull(find(format, JTabbedPane.class, null));
        click(format, "Cancel");
        assertFalse(format.isVisible());

        clickMenu(frame, "Format Molecule...");
        Dialog formatMolecule = waitForDialog("Format Molecule", null);
        assertSame(frame, formatMolecule.getOwner());
        click(formatMolecule, "OK");
        assertFalse(formatMolecule.isVisible());
    }

    private static void clickMenu(final JFrame frame, final String text) {
        onEdt(new Runnable() {
            public void run() {
                find(frame.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, text).doClick();
            }
        });
    }
}
