/*
 * Provides a font family combo filled from the fonts installed in the local graphics environment
 * and a font size combo of preset point sizes, each with an optional label, for a containing panel
 * to lay out. Selections made from code are made with this object's listener detached, so only
 * user selections set the one-way changed flags and star the labels. Each user selection is passed
 * on to registered listeners, followed by a second event once that combo's popup has closed.
 * getSelectedFont turns the current selections plus a style into a cached Font.
 */
package beldetia.marvin.common.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.GraphicsUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class FontFamilySizeComponents implements ActionListener {
    private static final ResourceBundle resourceBundle;

    private static final String[] sizeNames;
    private static final int[] sizeValues;

    /**
     * It maps a family-style-size key to a Font; entries are never removed, so the cache grows
     * with each distinct combination requested.
     */
    private Hashtable fontCache;

    private JLabel familyLabel;
    private JComboBox familyCombo;
    /**
     * This is the baseline family name, compared by reference in actionPerformed; the selected
     * family itself is always read from the combo.
     */
    private String familyName;
    private boolean familyChanged = false;

    private JLabel sizeLabel;
    private JComboBox sizeCombo;
    /**
     * It holds the text of the size selected from code, or null after setSelectedSize with a
     * non-positive size.
     */
    private String sizeText;
    private boolean sizeChanged = false;

    private EventListenerList listeners = new EventListenerList();

    static {
        ResourceBundle bundle = null;
        try {
            bundle = MolPanel.getResourceBundle(FontFamilySizeComponents.class.getName());
        } catch (MissingResourceException e) {
            System.err.println("FontFamilySizeComponents.properties not found");
            System.exit(1);
        }
        resourceBundle = bundle;

        // Preset sizes are in ascending order, and setSelectedSize relies on that order to insert
        // a custom size in place.
        StringTokenizer st = new StringTokenizer("5 6 7 8 9 10 11 12 13 14 15 16 18 20 22 24 26 28 32 36 40 44 48 54 60 66 72 80 88 96");
        int size = st.countTokens();
        sizeNames = new String[size];
        sizeValues = new int[size];
        for (int i = 0; i < size; i++) {
            String s = st.nextToken();
            sizeNames[i] = s;
            sizeValues[i] = Integer.parseInt(s);
        }
    }

    public FontFamilySizeComponents(String familyLabel, String selectedFontFamily,
                                    String sizeLabel, double fontSize) {
        fontCache = new Hashtable();

        this.familyLabel = familyLabel != null ? new JLabel(familyLabel) : null;
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        DefaultComboBoxModel model =
            new DefaultComboBoxModel(env.getAvailableFontFamilyNames());
        familyCombo = new JComboBox(model);
        // The family is selected before the listener is attached so the initial family does not
        // count as a change; the same holds for setSelectedSize below.
        selectFontFamily(selectedFontFamily);
        familyCombo.setToolTipText(resourceBundle.getString("fontFamilyToolTip"));
        familyCombo.setActionCommand("fontFamily");
        familyCombo.addActionListener(this);

        this.sizeLabel = sizeLabel != null ? new JLabel(sizeLabel) : null;
        sizeCombo = new JComboBox(sizeNames);
        sizeCombo.setToolTipText(resourceBundle.getString("fontSizeToolTip"));
        sizeCombo.setActionCommand("fontSize");
        sizeCombo.addActionListener(this);
        setSelectedSize(fontSize);
    }

    /**
     * It returns 2 to 4 components in layout order: the family label if any, the family combo, the
     * size label if any, and the size combo; with both labels given, that is 4.
     */
    public JComponent[] getJComponents() {
        int size = 2;
        if (familyLabel != null) {
            size++;
        }
        if (sizeLabel != null) {
            size++;
        }
        JComponent[] jcomps = new JComponent[size];
        int i = 0;
        if (familyLabel != null) {
            jcomps[i++] = familyLabel;
        }
        jcomps[i++] = familyCombo;
        if (sizeLabel != null) {
            jcomps[i++] = sizeLabel;
        }
        jcomps[i] = sizeCombo;
        return jcomps;
    }

    /**
     * Values are parsed from the combo items rather than the preset table because setSelectedSize
     * may have inserted custom sizes.
     */
    private double[] getSizeValues() {
        double[] values = new double[sizeCombo.getItemCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Double.valueOf((String)sizeCombo.getItemAt(i)).doubleValue();
        }
        return values;
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("fontFamily")) {
            if (!familyChanged && familyName != familyCombo.getSelectedItem()) {
                familyName = (String)familyCombo.getSelectedItem();
                familyChanged = true;
                markLabelChanged(familyLabel);
            }
            // Listeners are notified on every selection, changed or not, and each event starts a
            // thread that reports when the popup closes.
            fireActionEvent(cmd);
            waitForPopupClose(familyCombo);
        }
        else if (cmd.equals("fontSize")) {
            if (!sizeChanged && sizeText != sizeCombo.getSelectedItem()) {
                sizeText = (String)sizeCombo.getSelectedItem();
                sizeChanged = true;
                markLabelChanged(sizeLabel);
            }
            fireActionEvent(cmd);
            waitForPopupClose(sizeCombo);
        }
    }

    public void setFontFamilyLabel(String label) {
        if (familyLabel != null) {
            familyLabel.setText(label);
        }
    }

    public void setFontFamilyToolTip(String tooltip) {
        familyCombo.setToolTipText(tooltip);
    }

    public void setSizeLabel(String label) {
        if (sizeLabel != null) {
            sizeLabel.setText(label);
        }
    }

    public void setSizeToolTip(String tooltip) {
        sizeCombo.setToolTipText(tooltip);
    }

    public String getSelectedFontFamily() {
        return (String)familyCombo.getSelectedItem();
    }

    public void setSelectedFontFamily(String fontFamily) {
        // Detaching this listener keeps a selection made from code from being flagged as a user
        // change or passed on.
        familyCombo.removeActionListener(this);
        selectFontFamily(fontFamily);
        familyCombo.addActionListener(this);
    }

    private void selectFontFamily(String fontFamily) {
        boolean contains =
            ((DefaultComboBoxModel)familyCombo.getModel()).getIndexOf(fontFamily) != -1;
        // An unknown or null family falls back to the first family in the list.
        familyName = contains ? fontFamily :
            familyCombo.getModel().getElementAt(0).toString();
        familyCombo.setSelectedItem(familyName);
    }

    public double getSelectedSize() {
        String s = (String)sizeCombo.getSelectedItem();
        // No selection, as after setSelectedSize(0), reads as size 0.
        return s != null ? Double.valueOf(s).doubleValue() : 0;
    }

    public void setSelectedSize(double size) {
        // A non-positive size clears the selection instead of adding an entry.
        if (size <= 0) {
            sizeText = null;
            sizeCombo.removeActionListener(this);
            sizeCombo.setSelectedIndex(-1);
            sizeCombo.addActionListener(this);
            return;
        }
        String fmt = formatFontSize(size);
        sizeText = fmt;

        int cnt = sizeCombo.getItemCount();
        double[] sizeVals = getSizeValues();
        // see if some of the default sizes match
        for (int i = 0; i < cnt; i++) {
            if (sizeVals[i] == size) {
                sizeCombo.removeActionListener(this);
                sizeCombo.setSelectedIndex(i);
                sizeCombo.addActionListener(this);
                return;
            }
        }
        // look for the point where inserting the new size
        for (int i = 0; i < cnt; i++) {
            if (size < sizeVals[i]) {
                sizeCombo.insertItemAt(fmt, i);
                sizeCombo.removeActionListener(this);
                sizeCombo.setSelectedIndex(i);
                sizeCombo.addActionListener(this);
                return;
            }
        }
        // A size larger than every entry is appended, so its index is the old item count.
        sizeCombo.addItem(fmt);
        sizeCombo.removeActionListener(this);
        sizeCombo.setSelectedIndex(sizeVals.length);
        sizeCombo.addActionListener(this);
    }

    public Font getSelectedFont(int style) {
        String family = getSelectedFontFamily();
        double size = getSelectedSize();
        // Example key: family Serif, style 1, size 12 gives "Serif-1-12.0", since the size is a
        // double.
        String fontName = family + "-" + style + "-" + size;
        Font font = (Font)fontCache.get(fontName);
        if (font == null) {
            font = GraphicsUtil.newFont(family, style, (float)size);
            fontCache.put(fontName, font);
        }
        return font;
    }

    public boolean isFontFamilyChanged() {
        return familyChanged;
    }

    public boolean isFontSizeChanged() {
        return sizeChanged;
    }

    private void fireActionEvent(String actionCmd) {
        Object[] listenerList = listeners.getListenerList();
        ActionEvent event = null;
        // Entries are class/listener pairs visited from last to first, and one event object is
        // created lazily and shared by all listeners.
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == ActionListener.class) {
                if (event == null) {
                    event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                            actionCmd, 0);
                }
                ((ActionListener)listenerList[i+1]).actionPerformed(event);
            }
        }
    }

    public void addActionListener(ActionListener l) {
        listeners.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(ActionListener.class, l);
    }

    public static String formatFontSize(double fontSize) {
        // Whole sizes print without decimals (12.0 gives "12"); other sizes keep up to three
        // fraction digits (10.5 gives "10.5").
        double roundedSize = Math.round(fontSize);
        if (roundedSize == fontSize) {
            return String.valueOf((int)roundedSize);
        }
        else {
            NumberFormat nf = NumberFormat.getInstance(Locale.US); // read back by Double.valueOf
            nf.setMaximumFractionDigits(3);
            return nf.format(fontSize);
        }
    }

    static void markLabelChanged(JLabel label) {
        if (label != null) {
            String s = label.getText();
            // Each call wraps the current text again, so callers guard with their changed flags to
            // mark a label only once.
            label.setText("<html><small>*</small>" + s + "</html>");
            Window window = findWindow(label);
            if (window != null) {
                // the repack resizes the window to fit the marked label
                window.pack();
            }
        }
    }

    /**
     * Finds the window which contains a compoment
     */
    private static Window findWindow(Component comp) {
        // It climbs the parent chain and returns null when the component is not inside a window.
        while (!(comp == null || comp instanceof Window)) {
            comp = comp.getParent();
        }
        return (Window)comp;
    }

    private void waitForPopupClose(final JComboBox combo) {
        // Notifies the listeners once the popup of the combo box is no longer visible
		new Thread(new Runnable() {
            public void run() {
                try {
                    // The new thread polls every 100 ms; once the popup has closed, the event is
                    // fired on the Swing event thread through invokeLater. An interrupt ends the
                    // wait without firing.
                    while (combo.isPopupVisible()) {
                        Thread.sleep(100);
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fireActionEvent("fontFamilySizePopupClosed");
                        }
                    });
                } catch (InterruptedException ex) {
                }
            }
        }).start();
    }
}
