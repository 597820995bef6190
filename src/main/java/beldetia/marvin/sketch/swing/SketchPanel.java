/*
 * A molecule canvas that owns the editor, the user settings and an error display parented on
 * itself. It finds its enclosing window on each call so that dialogs can be parented to it.
 * getParentDialog and getParentFrame cast that window, so callers check isParentWindowDialog
 * first; with no window ancestor, isParentWindowDialog returns false.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.ErrorDisplay;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.MolEditor;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JColorChooser;
import javax.swing.SwingUtilities;

/**
 * The canvas of the sketcher.
 */
public class SketchPanel extends MolPanel {
    private MolEditor editor = new MolEditor();
    private UserSettings userSettings = new UserSettings();
    /**
     * Error boxes are shown over this panel.
     */
    private ErrorDisplay errorDisplay = new ErrorDisplay(this);

    public SketchPanel() {
        setFocusable(true);
    }

    public MolEditor getEditor() {
        return editor;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public ErrorDisplay getErrorDisplay() {
        return errorDisplay;
    }

    public boolean isParentWindowDialog() {
        return getParentWindow() instanceof Dialog;
    }

    public Dialog getParentDialog() {
        return (Dialog)getParentWindow();
    }

    public Frame getParentFrame() {
        return (Frame)getParentWindow();
    }

    private Window getParentWindow() {
        return SwingUtilities.getWindowAncestor(this);
    }

    public void requestKeyboardFocus() {
        requestFocusInWindow();
    }

    /**
     * Shows the colour chooser.
     * @return the chosen colour, or null if the chooser was cancelled
     */
    public Color showColorChooserDialog(Color color) {
        // The title comes from the colorChooserTitle key of the common bundle; cancelling returns
        // null.
        return JColorChooser.showDialog(this, getColorChooserTitle(), color);
    }
}
