/*
 * Tests FormatMoleculePanel, which sets atom-set font and colour and bond-set thickness and colour
 * for a selection, for the default set 0, or for all parts. It also opens the Format Molecule
 * dialog from a started frame and covers ColorSetUtil.copyDefaultSetColor. The fixture is a
 * three-atom chain with bonds a1-a2 and a2-a3, and the tests read each part's set sequence to see
 * which parts moved into new sets. The static helpers (select, combo, selectItem, setColor,
 * setThickness, thicknessText, chooseColor, open) are shared with FormatDialogTest and
 * JournalStyleTest.
 */
package beldetia.marvin.sketch.swing.modules;

import static beldetia.marvin.GuiTestUtil.*;
import static org.junit.Assert.*;

import beldetia.marvin.common.swing.modules.FontAttrPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.ColorSetUtil;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.graphics.MFont;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormatMoleculeTest {
    private SketchPanel sketchPanel;
    private MDocument doc;
    private MolAtom[] atoms;
    private MolBond[] bonds;

    @Before
    public void setUp() {
        // The panel is only created on the EDT, not shown; the tests that need a window use
        // startFrame.
        sketchPanel = onEdt(new Callable<SketchPanel>() {
            public SketchPanel call() {
                return new SketchPanel();
            }
        });
        useMolecule();
    }

    private void useMolecule() {
        Molecule mol = sketchPanel.getEditor().getMol();
        if (mol.getAtomArray().length == 0) {
            MolAtom a1 = new MolAtom(), a2 = new MolAtom(), a3 = new MolAtom();
            mol.add(a1);
            mol.add(a2);
            mol.add(a3);
            mol.add(new MolBond(a1, a2));
            mol.add(new MolBond(a2, a3));
        }
        doc = sketchPanel.getEditor().getDocument();
        atoms = mol.getAtomArray();
        bonds = mol.getBondArray();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    // --- helpers: the panel as the dialogs make it, and its controls ---

    static SelectionMolecule select(Object... parts) {
        // Any part that is not a MolAtom is cast to MolBond, so any other type fails with a
        // ClassCastException.
        SelectionMolecule sel = new SelectionMolecule();
        for (Object p : parts) {
            if (p instanceof MolAtom) {
                sel.add((MolAtom)p);
            } else {
                sel.add((MolBond)p);
            }
        }
        return sel;
    }

    private FormatMoleculePanel panel(final Object target) {
        return onEdt(new Callable<FormatMoleculePanel>() {
            public FormatMoleculePanel call() {
                // The target is a selection or null; in these tests a null target edits set 0, as
                // the default and reset tests show.
                return new FormatMoleculePanel(sketchPanel, target, null);
            }
        });
    }

    /**
     * The combos are taken from the first FontAttrPanel in findAll order, so an index past the
     * last combo throws.
     */
    static JComboBox combo(Container root, int index) {
        // family, size, style
        return findAll(find(root, FontAttrPanel.class, null), JComboBox.class).get(index);
    }

    static void selectItem(final JComboBox box, final Object item) {
        onEdt(new Runnable() {
            public void run() {
                box.setSelectedItem(item);
            }
        });
    }

    static void setColor(final Container root, final Color color) {
        onEdt(new Runnable() {
            public void run() {
                // The text colour is set straight on the font panel rather than through a colour
                // chooser.
                find(root, FontAttrPanel.class, null).setTextColorProp(color);
            }
        });
    }

    /** Types into the thickness field and moves the focus away, as a click elsewhere does. */
    static void setThickness(final Container root, final String text) {
        // The first JTextField under root is taken to be the thickness field.
        final JTextField field = find(root, JTextField.class, null);
        // This helper queues its work with later, not onEdt; when the text is invalid, the caller
        // follows with answer on the resulting message box.
        later(new Runnable() {
            public void run() {
                field.setText(text);
                FocusEvent lost = new FocusEvent(field, FocusEvent.FOCUS_LOST);
                // Calling each focus listener with a synthetic FOCUS_LOST event runs the field's
                // validation without moving real focus.
                for (java.awt.event.FocusListener l : field.getFocusListeners()) {
                    l.focusLost(lost);
                }
            }
        });
    }

    static String thicknessText(final Container root) {
        return onEdt(new Callable<String>() {
            public String call() {
                return find(root, JTextField.class, null).getText();
            }
        });
    }

    /** Picks a colour with the colour chooser opened by the index-th "Choose..." button. */
    static void chooseColor(final Container root, final int index, final Color color) {
        later(new Runnable() {
            public void run() {
                int i = index;
                for (AbstractButton b : findAll(root, AbstractButton.class)) {
                    // i counts down only on buttons labelled "Choose...", and only the button
                    // reached at zero is clicked. For index 1: the first match sees i=1 and fails,
                    // leaving i=0; the second match sees 0 and clicks, leaving i=-1, so no later
                    // button is clicked.
                    if ("Choose...".equals(b.getText()) && i-- == 0) {
                        b.doClick();
                    }
                }
            }
        });
        // Wait for the chooser's dialog, then set the colour and confirm it with OK.
        final Dialog chooser = waitForDialog("Choose a color", JColorChooser.class);
        onEdt(new Runnable() {
            public void run() {
                find(chooser, JColorChooser.class, null).setColor(color);
            }
        });
        click(chooser, "OK");
    }

    private void apply(final FormatMoleculePanel panel) {
        onEdt(new Runnable() {
            public void run() {
                panel.applyChanges();
            }
        });
    }

    private Font atomFont(MolAtom atom) {
        MFont f = doc.getAtomSetFont(atom.getSetSeq());
        // Returns null when the atom's set has no font stored.
        return f == null ? null : f.getAWTFont();
    }

    // --- the job, as the start opens it ---

    @Test
    public void formatMoleculeDialogFormatsTheSelection() {
        // startFrame brings its own sketch panel, so the field is rebound and useMolecule puts the
        // chain into that panel's molecule.
        JFrame frame = startFrame();
        sketchPanel = find(frame.getContentPane(), SketchPanel.class, null);
        useMolecule();

        Dialog dialog = open(frame);
        selectItem(combo(dialog, 1), "20");
        selectItem(combo(dialog, 2), "Bold");
        setColor(dialog, Color.red);
        setThickness(dialog, "0.2");
        // The second "Choose..." button's colour ends up as the bond set colour.
        chooseColor(dialog, 1, Color.blue);
        click(dialog, "OK");

        // Only atoms[0], atoms[1] and bonds[0] move into new sets, while atoms[2] and bonds[1]
        // stay in set 0.
        int atomSet = atoms[0].getSetSeq();
        assertTrue(atomSet != 0);
        assertEquals(atomSet, atoms[1].getSetSeq());
        assertEquals(0, atoms[2].getSetSeq());
        assertEquals(new MFont("SansSerif", Font.BOLD, 20).getAWTFont(), atomFont(atoms[0]));
        assertEquals(Color.red, doc.getAtomSetColor(atomSet));
        int bondSet = bonds[0].getSetSeq();
        assertTrue(bondSet != 0);
        assertEquals(0, bonds[1].getSetSeq());
        assertEquals(0.2, doc.getBondSetThickness(bondSet), 0);
        assertEquals(Color.blue, doc.getBondSetColor(bondSet));

        // Reopening shows the stored values, and the style combo index equals Font.BOLD, so the
        // combo order follows the Font style constants; Cancel must discard the typed size 30.
        dialog = open(frame);
        assertEquals("20", combo(dialog, 1).getSelectedItem());
        assertEquals(Font.BOLD, combo(dialog, 2).getSelectedIndex());
        assertEquals("0.2", thicknessText(dialog));
        selectItem(combo(dialog, 1), "30");
        click(dialog, "Cancel");
        assertFalse(dialog.isVisible());
        assertEquals(20, atomFont(atoms[0]).getSize());
    }

    /** Opens Format Molecule from the start's Edit menu. */
    static Dialog open(JFrame frame) {
        clickMenu(frame, "Format Molecule...");
        return waitForDialog("Format Molecule", null);
    }

    // --- the rules ---

    @Test
    public void selectedAtomsOnlyMoveIntoANewSet() {
        FormatMoleculePanel panel = panel(select(atoms[0], atoms[1]));
        // With only atoms selected, the thickness field is disabled.
        assertFalse(find(panel, JTextField.class, null).isEnabled());
        selectItem(combo(panel, 1), "16");
        setColor(panel, Color.green);
        apply(panel);
        int seq = atoms[0].getSetSeq();
        assertTrue(seq != 0);
        assertEquals(seq, atoms[1].getSetSeq());
        assertEquals(0, atoms[2].getSetSeq());
        assertEquals(16, atomFont(atoms[0]).getSize());
        assertEquals(Color.green, doc.getAtomSetColor(seq));
        assertEquals(0, bonds[0].getSetSeq());
    }

    @Test
    public void selectedBondsOnlyTakeThicknessAndColor() {
        FormatMoleculePanel panel = panel(select(bonds[1]));
        // With only a bond selected, the size combo is disabled, and applying leaves every atom in
        // set 0.
        assertFalse(combo(panel, 1).isEnabled());
        setThickness(panel, "0.1");
        chooseColor(panel, 1, Color.orange);
        apply(panel);
        int seq = bonds[1].getSetSeq();
        assertTrue(seq != 0);
        assertEquals(0, bonds[0].getSetSeq());
        assertEquals(0.1, doc.getBondSetThickness(seq), 0);
        assertEquals(Color.orange, doc.getBondSetColor(seq));
        for (MolAtom a : atoms) {
            assertEquals(0, a.getSetSeq());
        }
    }

    @Test
    public void mixedSelectionKeepsWhatIsLeftUnsetSetBySet() {
        // The two selected atoms start in sets 1 and 2, whose fonts differ, so the style and size
        // combos show no selection (-1); leaving them so keeps each atom's font, while the new
        // colour reaches both sets and set 0 stays colourless.
        doc.setAtomSetFont(1, new MFont("SansSerif", Font.BOLD, 12));
        doc.setAtomSetFont(2, new MFont("SansSerif", Font.PLAIN, 16));
        atoms[0].setSetSeq(1);
        atoms[1].setSetSeq(2);
        FormatMoleculePanel panel = panel(select(atoms[0], atoms[1], bonds[0]));
        assertEquals(-1, combo(panel, 2).getSelectedIndex());
        assertEquals(-1, combo(panel, 1).getSelectedIndex());
        setColor(panel, Color.magenta);
        apply(panel);
        assertEquals(new MFont("SansSerif", Font.BOLD, 12).getAWTFont(), atomFont(atoms[0]));
        assertEquals(new MFont("SansSerif", Font.PLAIN, 16).getAWTFont(), atomFont(atoms[1]));
        assertEquals(Color.magenta, doc.getAtomSetColor(atoms[0].getSetSeq()));
        assertEquals(Color.magenta, doc.getAtomSetColor(atoms[1].getSetSeq()));
        assertEquals(0, atoms[2].getSetSeq());
        assertNull(doc.getAtomSetColor(0));
    }

    @Test
    public void partsOfOneSetStayTogetherWhenAnotherSetLiesBetween() {
        // The extra bond atoms[0]-atoms[2] becomes bonds[2]. Set 1 holds atoms[1], bonds[0] and
        // bonds[2]. After apply, atoms[0] and atoms[2] share one new plain size-20 set, atoms[1]
        // keeps bold but takes size 20, and the set-1 bonds keep set 1 and thickness 0.2 but turn
        // blue.
        sketchPanel.getEditor().getMol().add(new MolBond(atoms[0], atoms[2]));
        useMolecule();
        doc.setAtomSetFont(1, new MFont("SansSerif", Font.BOLD, 12));
        atoms[1].setSetSeq(1);
        doc.setBondSetThickness(1, 0.2);
        bonds[0].setSetSeq(1);
        bonds[2].setSetSeq(1);
        FormatMoleculePanel panel = panel(select(atoms[0], atoms[1], atoms[2], bonds[0], bonds[1], bonds[2]));
        selectItem(combo(panel, 1), "20");
        chooseColor(panel, 1, Color.blue);
        apply(panel);
        assertEquals(atoms[0].getSetSeq(), atoms[2].getSetSeq());
        assertEquals(new MFont("SansSerif", Font.PLAIN, 20).getAWTFont(), atomFont(atoms[2]));
        assertEquals(new MFont("SansSerif", Font.BOLD, 20).getAWTFont(), atomFont(atoms[1]));
        assertEquals(1, bonds[0].getSetSeq());
        assertEquals(1, bonds[2].getSetSeq());
        assertEquals(Color.blue, doc.getBondSetColor(1));
        assertEquals(0.2, doc.getBondSetThickness(1), 0);
    }

    @Test
    public void defaultChangesSetZeroAndStoresTheWireThicknessAsZero() {
        // atoms[2] is put in set 1 with no font. After Default, the edits go to set 0 (Serif,
        // blue, 0.1), while atoms[2] keeps set 1 and set 1 gains no font.
        atoms[2].setSetSeq(1);
        FormatMoleculePanel panel = panel(select(atoms[0]));
        click(panel, "Default");
        selectItem(combo(panel, 0), "Serif");
        setColor(panel, Color.blue);
        setThickness(panel, "0.1");
        apply(panel);
        assertEquals(new MFont("Serif", Font.PLAIN, 12).getAWTFont(), atomFont(atoms[0]));
        assertEquals(Color.blue, doc.getAtomSetColor(0));
        assertEquals(0.1, doc.getBondSetThickness(0), 0);
        assertEquals(1, atoms[2].getSetSeq());
        assertNull(doc.getAtomSetFont(1));

        // A default-set thickness of 0.064, the value Reset puts in the field, is stored as 0.0.
        panel = panel(null);
        setThickness(panel, "0.064");
        apply(panel);
        assertEquals(0.0, doc.getBondSetThickness(0), 0);
    }

    @Test
    public void allReturnsEverythingToTheClearedDefaultSet() {
        // The first apply moves atoms[0] and bonds[0] out of set 0. With a selection, "Load
        // style..." is disabled; "All" enables both style buttons, and "Default" disables "Save
        // style..." again.
        FormatMoleculePanel panel = panel(select(atoms[0], bonds[0]));
        selectItem(combo(panel, 1), "24");
        setColor(panel, Color.red);
        setThickness(panel, "0.3");
        apply(panel);
        assertTrue(atoms[0].getSetSeq() != 0 && bonds[0].getSetSeq() != 0);

        panel = panel(select(atoms[0], bonds[0]));
        assertFalse(find(panel, AbstractButton.class, "Load style...").isEnabled());
        click(panel, "All");
        assertTrue(find(panel, AbstractButton.class, "Load style...").isEnabled());
        assertTrue(find(panel, AbstractButton.class, "Save style...").isEnabled());
        selectItem(combo(panel, 1), "14");
        // With All, every atom and bond returns to set 0; set 1 loses its font, colour and
        // thickness, the painter's colour for set 1 is null, and size 14 lands in set 0.
        apply(panel);
        for (MolAtom a : atoms) {
            assertEquals(0, a.getSetSeq());
        }
        for (MolBond b : bonds) {
            assertEquals(0, b.getSetSeq());
        }
        assertNull(doc.getAtomSetFont(1));
        assertNull(doc.getAtomSetColor(1));
        assertEquals(0.0, doc.getBondSetThickness(1), 0);
        assertNull(sketchPanel.getEditor().getPainter().getCommon().getAtomSetColor(1, doc, null));
        assertEquals(14, atomFont(atoms[0]).getSize());
        click(panel, "Default");
        assertFalse(find(panel, AbstractButton.class, "Save style...").isEnabled());
    }

    @Test
    public void resetPutsTheDefaultsInTheFields() {
        FormatMoleculePanel panel = panel(null);
        selectItem(combo(panel, 0), "Serif");
        selectItem(combo(panel, 1), "30");
        setColor(panel, Color.red);
        setThickness(panel, "0.5");
        // Reset to default fills SansSerif, plain, 12, no colour and "0.064", and applying these
        // stores no font and thickness 0.0 for set 0.
        click(panel, "Reset to default");
        FontAttrPanel fonts = find(panel, FontAttrPanel.class, null);
        assertEquals("SansSerif", fonts.getSelectedFontFamily());
        assertEquals(Font.PLAIN, fonts.getSelectedStyle());
        assertEquals(12.0, fonts.getSelectedSize(), 0);
        assertNull(fonts.getSelectedColor());
        assertEquals("0.064", thicknessText(panel));
        apply(panel);
        assertNull(doc.getAtomSetFont(0));
        assertEquals(0.0, doc.getBondSetThickness(0), 0);
    }

    @Test
    public void thicknessMustBeAPositiveNumber() {
        FormatMoleculePanel panel = panel(select(bonds[0]));
        // Both "abc" and "-1" are rejected and the field reverts to 0.064; since nothing valid was
        // entered, apply leaves bonds[0] in set 0.
        setThickness(panel, "abc");
        assertEquals("Positive number expected.", answer("Invalid value", 0));
        assertEquals("0.064", thicknessText(panel));
        setThickness(panel, "-1");
        assertEquals("Positive number expected.", answer("Invalid value", 0));
        assertEquals("0.064", thicknessText(panel));
        apply(panel);
        assertEquals(0, bonds[0].getSetSeq());
    }

    @Test
    public void copyDefaultSetColorFillsOnlySetsWithoutColor() {
        // The selection holds the same atom and bond objects, so set numbers assigned afterwards
        // are seen by copyDefaultSetColor.
        Molecule piece = select(atoms[0], atoms[1], bonds[0]);
        atoms[1].setSetSeq(2);
        doc.setAtomSetRGB(2, Color.green.getRGB());
        atoms[0].setSetSeq(1);
        ColorSetUtil.copyDefaultSetColor(doc, piece);
        // Set 0 has no colour yet, so set 1 stays uncoloured.
        assertNull(doc.getAtomSetColor(1));

        doc.setAtomSetRGB(0, Color.red.getRGB());
        doc.setBondSetRGB(0, Color.blue.getRGB());
        bonds[0].setSetSeq(3);
        // Now set 1 takes set 0's red, set 2 keeps its own green, bond set 3 takes blue, and bond
        // set 4, which no part uses, stays null.
        ColorSetUtil.copyDefaultSetColor(doc, piece);
        assertEquals(Color.red, doc.getAtomSetColor(1));
        assertEquals(Color.green, doc.getAtomSetColor(2));
        assertEquals(Color.blue, doc.getBondSetColor(3));
        assertNull(doc.getBondSetColor(4));
    }
}
