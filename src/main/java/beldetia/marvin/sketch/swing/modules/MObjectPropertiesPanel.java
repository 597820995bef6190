/*
 * Edits the colour and line thickness of a group of graphics objects. The constructor takes its
 * starting values from the first object only and lays out a two-row grid. It adds the colour
 * buttons, created with the commands handled in actionPerformed, and a thickness field that is
 * checked when it loses focus. Edits are kept in fields and flagged. applyChanges writes only the
 * flagged values, each to every object, so an unedited property keeps each object's own value.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.modules.FontAttrPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.SwingUtil;
import beldetia.struc.MObject;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The colour and line thickness of graphics objects.
 */
public class MObjectPropertiesPanel extends JPanel implements ActionListener, FocusListener {
    /**
     * Loaded once for the class; if the bundle is missing, a message is printed and the program
     * exits.
     */
    private static final ResourceBundle resources;

    private SketchPanel sketchPanel;
    private MObject[] mObjects;
    private JDialog dialog;
    private JButton colorButton;
    /**
     * null means the default colour, which the reset button sets.
     */
    private Color color;
    /**
     * Set by any colour choice or reset; read by applyChanges.
     */
    private boolean colorChanged = false;
    private JTextField thicknessField;
    private double thickness;
    private boolean thicknessChanged = false;

    static {
        ResourceBundle bundle = null;
        try {
            bundle = SketchPanel.getResourceBundle(MObjectPropertiesPanel.class.getName());
        } catch (MissingResourceException e) {
            System.err.println("MObjectPropertiesPanel.properties not found");
            System.exit(1);
        }
        resources = bundle;
    }

    public MObjectPropertiesPanel(SketchPanel sketchPanel, MObject[] mObjects, JDialog dialog) {
        this.sketchPanel = sketchPanel;
        this.mObjects = mObjects;
        this.dialog = dialog;
        // With a null or empty array, color stays null and thickness 0.0, so the field first shows
        // "0.0".
        if (mObjects != null && mObjects.length > 0) {
            color = mObjects[0].getColor();
            thickness = mObjects[0].getThickness();
        }

        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        // Row 0 holds label, colour button and reset button; row 1 holds label and thickness
        // field.
        GridBagConstraints constraints = SwingUtil.createTopLeftConstraints();
        constraints.insets.top = 5;
        constraints.insets.left = 5;
        constraints.insets.right = 5;

        JLabel colorLabel = new JLabel(resources.getString("Color"));
        layout.setConstraints(add(colorLabel), constraints);
        constraints.gridx++;
        colorButton = FontAttrPanel.createColorChooser(this, "color", color);
        layout.setConstraints(add(colorButton), constraints);
        constraints.gridx++;
        // The last cell of row 0 takes the spare width, so the cells stay packed to the left.
        constraints.weightx = 1.0;
        JButton resetButton = FontAttrPanel.createResetColorButton(this, "resetColor");
        layout.setConstraints(add(resetButton), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        // weightx goes back to 0 so row 1 takes no spare width; weighty gives the spare height to
        // row 1, keeping both rows at the top.
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        JLabel thicknessLabel = new JLabel(resources.getString("Thickness"));
        layout.setConstraints(add(thicknessLabel), constraints);
        constraints.gridx++;
        thicknessField = new JTextField(String.valueOf(thickness), 5);
        thicknessField.addFocusListener(this);
        layout.setConstraints(add(thicknessField), constraints);
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        if (command.equals("color")) {
            // A cancelled chooser returns null, which leaves the colour and its flag unchanged.
            Color chosen = sketchPanel.showColorChooserDialog(color);
            if (chosen != null) {
                setColor(chosen);
            }
        } else if (command.equals("resetColor")) {
            setColor(null);
        }
    }

    private void setColor(Color color) {
        this.color = color;
        // With null the button takes its parent's background again.
        colorButton.setBackground(color);
        colorChanged = true;
    }

    public void focusGained(FocusEvent event) {
    }

    public void focusLost(FocusEvent event) {
        // -1 makes unparsable text fall into the error branch, the same as zero or negative input.
        double value = -1.0;
        try {
            value = Double.valueOf(thicknessField.getText());
        } catch (NumberFormatException e) {
        }
        if (value > 0.0) {
            // Once set, the flag stays set. Example: the start value is 0.064, the user enters 0.1
            // and then 0.064 again, and the flag is still true.
            thicknessChanged = thicknessChanged || value != thickness;
            thickness = value;
            // Rewrites the text in normal form, e.g. ".5" becomes "0.5".
            thicknessField.setText(String.valueOf(thickness));
        } else {
            // Restores the last accepted value. Example: after 0.1 was accepted, typing "abc"
            // shows 0.1 again and reports the error.
            thicknessField.setText(String.valueOf(thickness));
            JOptionPane.showMessageDialog(dialog, "Positive number expected.", "Invalid value",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Gives every object the colour and thickness that were changed.
     */
    void applyChanges() {
        // A null array changes nothing; an empty array makes the loop run zero times.
        if (mObjects == null) {
            return;
        }
        for (int i = 0; i < mObjects.length; i++) {
            if (colorChanged) {
                mObjects[i].setColor(color);
            }
            if (thicknessChanged) {
                mObjects[i].setThickness(thickness);
            }
        }
    }
}
