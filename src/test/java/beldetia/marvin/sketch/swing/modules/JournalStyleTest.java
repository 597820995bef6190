/*
 * Tests the journal style load and save buttons of the Format Molecule dialog. Each test starts
 * the frame, opens the dialog and clicks "All", since the style buttons are disabled for a
 * selection. Style files are properties files with the keys FontName, FontStyle, FontSize,
 * FontColor, BondThickness and BondColor, plus an optional StyleName. The tests cover saving and
 * reloading, the style list, browsing, the install copy into the user's home, and the refusals for
 * a wrong extension, a foreign or read-only file, and an incomplete file.
 */
package beldetia.marvin.sketch.swing.modules;

import static beldetia.marvin.GuiTestUtil.*;
import static beldetia.marvin.sketch.swing.modules.FormatMoleculeTest.*;
import static org.junit.Assert.*;

import beldetia.marvin.common.swing.modules.FontAttrPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MDocument;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class JournalStyleTest {
    /**
     * Tests write into this shared directory, so every file they create is tracked for deletion.
     */
    private static final File STYLES = InstallStyles.getStyleDir();

    private List<File> files = new ArrayList<File>();
    private JFrame frame;
    private Dialog format;

    @Before
    public void setUp() {
        frame = startFrame();
        format = open(frame);
        click(format, "All");
    }

    @After
    public void tearDown() {
        closeAll();
        // A tracked file that was never written just makes delete return false.
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * A null text only reserves the name for deletion, for a file the code under test is expected
     * to write.
     */
    private File file(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        files.add(f);
        if (text != null) {
            Files.write(f.toPath(), text.getBytes());
        }
        return f;
    }

    private static String read(File f) throws IOException {
        // Reading uses the platform default charset, as file does when writing.
        return new String(Files.readAllBytes(f.toPath()));
    }

    private FontAttrPanel fonts() {
        return find(format, FontAttrPanel.class, null);
    }

    private Dialog openList() {
        click(format, "Load style...");
        return waitForDialog("Load Journal Style", null);
    }

    private Dialog browse(File f) {
        Dialog list = openList();
        click(list, "Browse...");
        // The list dialog is returned so the caller can check that a browsed file closes it.
        chooseFile(f);
        return list;
    }

    private void save(File f) {
        click(format, "Save style...");
        chooseFile(f);
    }

    // --- the jobs, as the start reaches them ---

    @Test
    public void savedStyleLoadsBackAndOkAppliesIt() throws IOException {
        selectItem(combo(format, 1), "14");
        selectItem(combo(format, 2), "Bold");
        setColor(format, Color.red);
        setThickness(format, "0.2");
        File saved = file(STYLES, "saved.properties", null);
        // The chosen name "saved" has no extension, yet saved.properties is read back, so saving
        // adds the extension. The size is written as 14.0, the colour as its RGB integer, and
        // BondColor as default because no bond colour was chosen.
        save(new File(STYLES, "saved"));
        assertEquals("FontName=SansSerif\nFontStyle=Bold\nFontSize=14.0\nFontColor=" + Color.red.getRGB()
                     + "\nBondThickness=0.2\nBondColor=default\n", read(saved));

        click(format, "Reset to default");
        // Reset first, so that the values checked below can only come from loading the file.
        Dialog list = openList();
        selectItem(find(list, JComboBox.class, null), "saved");
        click(list, "OK");
        assertEquals(Font.BOLD, fonts().getSelectedStyle());
        assertEquals(14.0, fonts().getSelectedSize(), 0);
        assertEquals(Color.red, fonts().getSelectedColor());
        assertEquals("0.2", thicknessText(format));

        // OK with All writes the loaded values into set 0.
        click(format, "OK");
        MDocument doc = find(frame.getContentPane(), SketchPanel.class, null).getEditor().getDocument();
        assertEquals(new Font("SansSerif", Font.BOLD, 14), doc.getAtomSetFont(0).getAWTFont());
        assertEquals(Color.red, doc.getAtomSetColor(0));
        assertEquals(0.2, doc.getBondSetThickness(0), 0);
    }

    @Test
    public void listLoadsTheChosenStyleAndCancelLoadsNothing() {
        Dialog list = openList();
        selectItem(find(list, JComboBox.class, null), "Journal");
        // Cancel leaves the fields alone; OK loads the Journal entry and closes the list.
        click(list, "Cancel");
        assertEquals("SansSerif", fonts().getSelectedFontFamily());

        list = openList();
        selectItem(find(list, JComboBox.class, null), "Journal");
        click(list, "OK");
        assertFalse(list.isVisible());
        assertEquals("Serif", fonts().getSelectedFontFamily());
        assertEquals(10.0, fonts().getSelectedSize(), 0);
        assertEquals("0.03", thicknessText(format));
    }

    @Test
    public void browsedFileLoadsAtOnce() throws IOException {
        File f = file(new File("target"), "browsed.properties", "FontName=Serif\nFontStyle=Italic\nFontSize=18\n"
                      + "FontColor=default\nBondThickness=0.1\nBondColor=255\n");
        // Browsing loads the file at once and closes the list, without an OK.
        Dialog list = browse(f);
        assertEquals("0.1", thicknessText(format));
        assertFalse(list.isVisible());
        assertEquals(Font.ITALIC, fonts().getSelectedStyle());
        assertEquals(18.0, fonts().getSelectedSize(), 0);
        assertEquals("Serif", fonts().getSelectedFontFamily());
    }

    // --- the rules ---

    @Test
    public void installCopiesTheListedFilesAndKeepsExistingOnes() throws Exception {
        // The home is temporary. A custom default.properties is made so it can be shown to
        // survive, and journal.properties is deleted so it must be copied.
        File home = new File("target/install-home").getAbsoluteFile();
        File styles = new File(home, ".beldetia/styles");
        styles.mkdirs();
        File kept = file(styles, "default.properties", "FontName=Mine\n");
        File copied = file(styles, "journal.properties", null);
        copied.delete();
        String userHome = System.getProperty("user.home");
        // user.home is swapped for the load and restored in finally, so later tests see the real
        // home.
        System.setProperty("user.home", home.getPath());
        try {
            URL classes = InstallStyles.class.getProtectionDomain().getCodeSource().getLocation();
            // A new loader whose parent is the platform loader defines InstallStyles afresh, and
            // forName with initialize true runs its static initializer against the temporary home.
            Class.forName(InstallStyles.class.getName(), true,
                          new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader()));
        } finally {
            System.setProperty("user.home", userHome);
        }
        assertEquals("FontName=Mine\n", read(kept));
        assertEquals(read(new File(STYLES, "journal.properties")), read(copied));
    }

    @Test
    public void listIsSortedByStyleNameWithTheDefaultChosen() throws IOException {
        // zz.properties sorts first under its StyleName "Alpha", while a file without StyleName is
        // listed by its file name; Default is preselected.
        file(STYLES, "zz.properties", "StyleName=Alpha\n");
        file(STYLES, "nameless.properties", "FontName=Serif\n");
        final JComboBox box = find(openList(), JComboBox.class, null);
        List<Object> names = onEdt(new Callable<List<Object>>() {
            public List<Object> call() {
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < box.getItemCount(); i++) {
                    list.add(box.getItemAt(i));
                }
                return list;
            }
        });
        assertEquals("[Alpha, Default, Journal, nameless]", names.toString());
        assertEquals("Default", box.getSelectedItem());
    }

    @Test
    public void wrongExtensionIsRefusedAndTheChooserOpensAgain() throws IOException {
        click(format, "Save style...");
        // A .txt file is refused with the shown message and the chooser opens again;
        // chooseFile(null) then closes it, and no file is written.
        chooseFile(file(STYLES, "style.txt", null));
        assertTrue(answer("Unknown output file format", 0).endsWith(
            "extension file.\nstyle.txt has wrong extension."));
        chooseFile(null);
        assertFalse(new File(STYLES, "style.txt").exists());
    }

    @Test
    public void overwriteKeepsTheCommentsOfAStyleFile() throws IOException {
        // NO at the overwrite prompt reopens the chooser; choosing the same file again and
        // answering YES keeps the leading comments but replaces every key, so StyleName
        // disappears.
        File f = file(STYLES, "old.properties", "# comment\n# another\nFontName=Serif\nFontSize=8\nStyleName=Old\n");
        save(f);
        answer("File exists", JOptionPane.NO_OPTION);
        chooseFile(f);
        answer("File exists", JOptionPane.YES_OPTION);
        assertEquals("# comment\n# another\nFontName=SansSerif\nFontStyle=Plain\nFontSize=12.0\nFontColor=default\n"
                     + "BondThickness=0.064\nBondColor=default\n", read(f));

        // A CRLF comment line keeps its CRLF, while the keys written after it end with a bare
        // newline.
        f = file(STYLES, "crlf.properties", "# comment\r\nFontName=Serif\r\n");
        save(f);
        answer("File exists", JOptionPane.YES_OPTION);
        assertTrue(read(f).startsWith("# comment\r\nFontName=SansSerif\n"));
    }

    @Test
    public void nonStyleFileIsNotOverwritten() throws IOException {
        // Unlike the files accepted in this class, this one has a Color key, and the overwrite is
        // refused with the file left unchanged.
        File f = file(STYLES, "other.properties", "# other\nColor=1\nFontName=Serif\n");
        save(f);
        answer("File exists", JOptionPane.YES_OPTION);
        assertEquals("other.properties is not a journal style properties file. Can not overwrite!",
                     answer("Illegal Resource", 0));
        assertEquals("# other\nColor=1\nFontName=Serif\n", read(f));
    }

    @Test
    public void readOnlyStyleFileIsReportedUnsaved() throws IOException {
        File f = file(STYLES, "readonly.properties", "FontName=Serif\n");
        f.setWritable(false);
        // The test is skipped where the file stays writable after setWritable(false).
        Assume.assumeFalse("the user may write any file", f.canWrite());
        save(f);
        answer("File exists", JOptionPane.YES_OPTION);
        assertEquals("Save was not successfull", answer("Save aborted", 0));
        assertEquals("FontName=Serif\n", read(f));
    }

    @Test
    public void incompleteStyleFileLoadsNothing() throws IOException {
        // Only two of the style keys are present, so the file is rejected and the fields keep
        // their defaults.
        File f = file(new File("target"), "incomplete.properties", "FontName=Serif\nFontStyle=Bold\n");
        browse(f);
        assertEquals("The selected file is not an acceptable journal style", answer("Missing Resource", 0));
        assertEquals("SansSerif", fonts().getSelectedFontFamily());
        assertEquals(Font.PLAIN, fonts().getSelectedStyle());
    }
}
