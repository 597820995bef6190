package beldetia.marvin.common.swing;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Base of the molecule panels. Loads the resource bundles of the classes.
 */
public class MolPanel extends JPanel {
    /** The common texts of the panels. */
    public static final ResourceBundle GRESOURCES = getResourceBundle(MolPanel.class.getName());

    /**
     * Returns the bundle "className.properties" beside the class.
     * @throws java.util.MissingResourceException if there is none
     */
    public static ResourceBundle getResourceBundle(String className) {
        return ResourceBundle.getBundle(className, Locale.getDefault(), MolPanel.class.getClassLoader(),
            ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    public static String getColorChooserTitle() {
        return GRESOURCES.getString("colorChooserTitle");
    }
}
