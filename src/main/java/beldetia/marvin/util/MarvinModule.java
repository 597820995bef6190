package beldetia.marvin.util;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Loads the modules of the program by name.
 */
public class MarvinModule {
    /**
     * Creates a module. The name "sketch.swing.X" gives a new
     * beldetia.marvin.sketch.swing.modules.X.
     * @param name   the module name
     * @param parent the parent of the error message
     * @return the module, or null if it cannot be loaded
     */
    public static Object load(String name, Component parent) {
        int i = name.lastIndexOf('.');
        String className = "beldetia.marvin." + name.substring(0, i + 1) + "modules" + name.substring(i);
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parent, "Cannot load module " + name + ": " + ex,
                                          "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
}
