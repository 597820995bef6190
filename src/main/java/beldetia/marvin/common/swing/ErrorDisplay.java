package beldetia.marvin.common.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows error messages over a component.
 */
public class ErrorDisplay {
    private Component parent;

    public ErrorDisplay(Component parent) {
        this.parent = parent;
    }

    /**
     * Shows the message and the message of the exception.
     */
    public void error(String message, Throwable t) {
        JOptionPane.showMessageDialog(parent, message + "\n" + t.getMessage(), "Error",
                                      JOptionPane.ERROR_MESSAGE);
    }
}
