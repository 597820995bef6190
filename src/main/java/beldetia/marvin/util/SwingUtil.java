package beldetia.marvin.util;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Swing layout helpers.
 */
public class SwingUtil {
    /**
     * Creates constraints for the top left cell.
     */
    public static GridBagConstraints createTopLeftConstraints() {
        GridBagConstraints constr = new GridBagConstraints();
        constr.gridx = 0;
        constr.gridy = 0;
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.insets = new Insets(0, 0, 0, 0);
        return constr;
    }

    /**
     * Gives the component a titled border with some space inside.
     */
    public static void decorateSubPanel(JComponent comp, String title) {
        comp.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(title),
            BorderFactory.createEmptyBorder(0, 5, 5, 5)));
    }

    /**
     * Creates a panel with a titled border.
     */
    public static JPanel createSubPanel(String title) {
        JPanel panel = new JPanel();
        decorateSubPanel(panel, title);
        return panel;
    }
}
