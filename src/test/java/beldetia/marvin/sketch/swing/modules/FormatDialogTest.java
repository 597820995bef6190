/*
 * Tests the "Format" dialog, which is loaded as a module and driven through string-named
 * callbacks, together with its graphics panel, MObjectPropertiesPanel. Each test gets a shown
 * frame holding a sketch panel and a text field, a molecule of three atoms with one bond, and two
 * graphic objects whose colours and thicknesses differ. The tests check that OK writes both tabs
 * and Cancel writes neither, that closing the window hands focus back to the sketch panel, and how
 * the graphics panel resets and validates. Control lookups and typing go through helpers
 * statically imported from FormatMoleculeTest.
 */
package beldetia.marvin.sketch.swing.modules;

import static beldetia.marvin.GuiTestUtil.*;
import static beldetia.marvin.sketch.swing.modules.FormatMoleculeTest.*;
import static org.junit.Assert.*;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormatDialogTest {
    private SketchPanel sketchPanel;
    private MolAtom[] atoms;
    /**
     * JUnit makes a new instance for each test, so each test starts from fresh objects; setUp
     * makes the first red with thickness 0.1 and the second colourless with thickness 0.2.
     */
    private MObject[] objects = {new MObject(), new MObject()};

    @Before
    public void setUp() {
        sketchPanel = onEdt(new Callable<SketchPanel>() {
            public SketchPanel call() {
                SketchPanel panel = new SketchPanel();
                JFrame frame = new JFrame();
                frame.getContentPane().add(panel);
                // The text field gives the frame a second focusable component, so the closing
                // check can show that focus leaves it and goes back to the sketch panel.
                frame.getContentPane().add(new JTextField(), BorderLayout.NORTH);
                frame.pack();
                frame.setVisible(true);
                return panel;
            }
        });
        Molecule mol = sketchPanel.getEditor().getMol();
        atoms = new MolAtom[] {new MolAtom(), new MolAtom(), new MolAtom()};
        for (MolAtom a : atoms) {
            mol.add(a);
        }
        // Only the first two atoms are bonded and selected, so atoms[2] shows whether formatting
        // leaks outside the selection.
        mol.add(new MolBond(atoms[0], atoms[1]));
        objects[0].setColor(Color.red);
        objects[0].setThickness(0.1);
        objects[1].setThickness(0.2);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** Opens the Format dialog as the start does. */
    private Dialog open(final Object mObjects) {
        // The callbacks run in a fixed order: sketch panel, then a selection of the first two
        // atoms, then the objects if any, then show; passing null skips setMObjects, and the
        // argument may be the array or a single object.
        onEdt(new Runnable() {
            public void run() {
                CallbackIface format = (CallbackIface)MarvinModule.load("sketch.swing.FormatDialog", sketchPanel);
                format.callback("setSketchPanel", sketchPanel);
                format.callback("setMolecule", select(atoms[0], atoms[1]));
                if (mObjects != null) {
                    format.callback("setMObjects", mObjects);
                }
                format.callback("show", null);
            }
        });
        return waitForDialog("Format", null);
    }

    @Test
    public void okAppliesTheMoleculeAndGraphicsTabs() {
        Dialog dialog = open(objects);
        JTabbedPane tabs = find(dialog, JTabbedPane.class, null);
        // Tab 1 is the graphics tab, which is enabled here because objects were passed.
        assertTrue(tabs.isEnabledAt(1));
        MObjectPropertiesPanel graphics = find(dialog, MObjectPropertiesPanel.class, null);
        // The field shows 0.1, which is objects[0]'s thickness, even though objects[1] has 0.2.
        assertEquals("0.1", thicknessText(graphics));
        // Combo 1 is the font size combo.
        selectItem(combo(dialog, 1), "18");
        chooseColor(graphics, 0, Color.blue);
        setThickness(graphics, "0.3");
        click(dialog, "OK");
        assertFalse(dialog.isVisible());
        // OK moves the selected atoms into a new set that carries the size-18 font, while the
        // unselected atoms[2] stays in set 0.
        int seq = atoms[0].getSetSeq();
        assertEquals(18, sketchPanel.getEditor().getDocument().getAtomSetFont(seq).getAWTFont().getSize());
        assertEquals(0, atoms[2].getSetSeq());
        // The chosen colour and thickness go to both objects, not only the one shown in the field.
        for (MObject o : objects) {
            assertEquals(Color.blue, o.getColor());
            assertEquals(0.3, o.getThickness(), 0);
        }

        // Reopening with objects[1] alone shows the 0.3 written by the OK above; Cancel must drop
        // the typed 0.5.
        dialog = open(objects[1]);
        graphics = find(dialog, MObjectPropertiesPanel.class, null);
        assertEquals("0.3", thicknessText(graphics));
        setThickness(graphics, "0.5");
        click(dialog, "Cancel");
        assertEquals(0.3, objects[1].getThickness(), 0);

        // Opening without objects and moving focus to the frame's text field first means the last
        // assertion can only pass if closing gives focus back to the sketch panel.
        final Dialog closing = open(null);
        final Window frame = (Window)closing.getOwner();
        onEdt(new Runnable() {
            public void run() {
                find(frame, JTextField.class, null).requestFocusInWindow();
                // A WINDOW_CLOSING event stands in for the title-bar close button.
                closing.dispatchEvent(new WindowEvent(closing, WindowEvent.WINDOW_CLOSING));
            }
        });
        assertFalse(closing.isVisible());
        assertSame(sketchPanel, frame.getMostRecentFocusOwner());
    }

    @Test
    public void graphicsTabIsDisabledWithoutObjects() {
        JTabbedPane tabs = find(open(null), JTabbedPane.class, null);
        assertFalse(tabs.isEnabledAt(1));
        assertEquals(0, tabs.getSelectedIndex());
    }

    @Test
    public void colorResetGivesTheDefaultAndKeepsEachThickness() {
        // The panel is built directly, without a dialog, so applyChanges can be called on its own.
        final MObjectPropertiesPanel panel = graphicsPanel();
        // After Reset and apply, objects[0] loses its colour, yet both objects keep their own
        // thicknesses (0.1 and 0.2), so the untouched thickness field does not overwrite them.
        click(panel, "Reset");
        apply(panel);
        assertNull(objects[0].getColor());
        assertEquals(0.1, objects[0].getThickness(), 0);
        assertEquals(0.2, objects[1].getThickness(), 0);
    }

    @Test
    public void thicknessMustBeAPositiveNumber() {
        MObjectPropertiesPanel panel = graphicsPanel();
        // Both "x" and "0" are rejected with the same message, which answer dismisses with option
        // 0; the field goes back to 0.1, and apply leaves both objects as they were.
        setThickness(panel, "x");
        assertEquals("Positive number expected.", answer("Invalid value", 0));
        setThickness(panel, "0");
        assertEquals("Positive number expected.", answer("Invalid value", 0));
        assertEquals("0.1", thicknessText(panel));
        apply(panel);
        assertEquals(0.2, objects[1].getThickness(), 0);
        assertEquals(Color.red, objects[0].getColor());
    }

    private MObjectPropertiesPanel graphicsPanel() {
        return onEdt(new Callable<MObjectPropertiesPanel>() {
            public MObjectPropertiesPanel call() {
                return new MObjectPropertiesPanel(sketchPanel, objects, null);
            }
        });
    }

    private static void apply(final MObjectPropertiesPanel panel) {
        onEdt(new Runnable() {
            public void run() {
                panel.applyChanges();
            }
        });
    }
}
