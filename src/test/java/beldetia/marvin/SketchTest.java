/*
 * Opens the sketcher frame and clicks each format item of its first menu. Each item must open a
 * dialog owned by the frame, and the dialog's button must close it. After each test every window
 * is disposed, so later tests find no leftover dialogs.
 */
package beldetia.marvin;

import static beldetia.marvin.GuiTestUtil.*;
import static org.junit.Assert.*;

import java.awt.Dialog;

import javax.swing.JFrame;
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
        JFrame frame = startFrame();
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
}
