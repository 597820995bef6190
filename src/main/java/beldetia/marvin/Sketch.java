/*
 * Shows a window with a sketch panel and an Edit menu that opens format dialogs. The constructor
 * puts three atoms joined by two bonds into the editor's molecule. It also builds a selection of
 * the first two atoms and the bond between them, and a graphics object whose thickness comes from
 * the user settings. Each menu item carries a module name as its action command. actionPerformed
 * loads that module, passes it the panel, the selection and sometimes the graphics object through
 * callbacks, and shows it last.
 */
package beldetia.marvin;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The sketcher: a frame holding a SketchPanel with a molecule of three atoms
 * and two bonds and a graphics object, and an Edit menu that formats them.
 */
public class Sketch implements ActionListener {
    /**
     * Loaded from Sketch.properties beside the class; if it is missing, getResourceBundle throws
     * and class initialization fails.
     */
    private static final ResourceBundle resources = MolPanel.getResourceBundle(Sketch.class.getName());

    private SketchPanel sketchPanel = new SketchPanel();
    /**
     * Holds the same atom and bond objects that are added to the editor's molecule, not copies.
     */
    private SelectionMolecule selection = new SelectionMolecule();
    /**
     * Handed only to the Format dialog.
     */
    private MObject graphics = new MObject();

    public Sketch() {
        Molecule mol = sketchPanel.getEditor().getMol();
        MolAtom atom1 = new MolAtom();
        MolAtom atom2 = new MolAtom();
        MolAtom atom3 = new MolAtom();
        // Kept in a local so the same bond goes into both the molecule and the selection; the
        // second bond is in the molecule only.
        MolBond bond1 = new MolBond(atom1, atom2);
        mol.add(atom1);
        mol.add(atom2);
        mol.add(atom3);
        mol.add(bond1);
        mol.add(new MolBond(atom2, atom3));
        // Two atoms plus one bond, so isEmpty, isAtom and isBond all return false for this
        // selection.
        selection.add(atom1);
        selection.add(atom2);
        selection.add(bond1);
        graphics.setThickness(sketchPanel.getUserSettings().getWireThickness());
    }

    public JFrame createFrame() {
        JFrame frame = new JFrame(resources.getString("title"));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JMenu editMenu = new JMenu(resources.getString("Edit"));
        // MarvinModule.load turns "sketch.swing.FormatDialog" into the class
        // beldetia.marvin.sketch.swing.modules.FormatDialog.
        editMenu.add(createMenuItem("Format", "sketch.swing.FormatDialog"));
        editMenu.add(createMenuItem("FormatMolecule", "sketch.swing.FormatMoleculeDialog"));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(editMenu);
        frame.setJMenuBar(menuBar);
        // Set before pack, which sizes the frame from the preferred sizes of its contents.
        sketchPanel.setPreferredSize(new Dimension(500, 400));
        frame.getContentPane().add(sketchPanel);
        frame.pack();
        return frame;
    }

    /**
     * labelKey is looked up in the bundle for the text; module becomes the action command read
     * back in actionPerformed.
     */
    private JMenuItem createMenuItem(String labelKey, String module) {
        JMenuItem item = new JMenuItem(resources.getString(labelKey));
        item.setActionCommand(module);
        item.addActionListener(this);
        return item;
    }

    /**
     * Opens the format dialog module named by the action command.
     */
    public void actionPerformed(ActionEvent event) {
        String module = event.getActionCommand();
        CallbackIface dialog = (CallbackIface)MarvinModule.load(module, sketchPanel);
        // load has already shown an error message when it returns null, so nothing more is done.
        if (dialog == null) {
            return;
        }
        // Panel and selection are passed before "show"; FormatMoleculeDialog gets no graphics
        // objects.
        dialog.callback("setSketchPanel", sketchPanel);
        dialog.callback("setMolecule", selection);
        if (module.equals("sketch.swing.FormatDialog")) {
            dialog.callback("setMObjects", graphics);
        }
        dialog.callback("show", null);
    }

    public static void main(String[] args) {
        // Builds and shows the frame on the Swing event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new Sketch().createFrame().setVisible(true);
            }
        });
    }
}
