/*
 * Lets the user pick a journal style, either from the .properties files in the shared style
 * directory or from a file chosen through a separate load dialog, and hands its font and bond
 * settings to the format dialog and panel. It is driven through callback messages: the "set..."
 * messages supply the sketch panel and the consumers, then "show" builds a modal dialog and uses a
 * one-shot timer to run applyStyle. applyStyle blocks on the dialog until OK, Cancel or close
 * hides it, then reads six keys from the chosen file and sends them as one array. Three parallel
 * vectors, filled sorted by style name, link each combo entry to its file.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.modules.PropertiesFileFilter;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.swing.ActionButton;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.Environment;
import beldetia.marvin.util.MarvinModule;
import beldetia.marvin.util.SwingUtil;
import beldetia.util.DotfileUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

public class LoadJournalStyleDialog implements CallbackIface, ActionListener, FocusListener {

    /**
     * Loaded once when the class loads; if the bundle is missing, the whole JVM exits with status
     * 1 rather than leaving the labels without text.
     */
    private final static ResourceBundle resourceBundle = initResourceBundle();

    private SketchPanel sketchPanel;
    private FormatDialog formatDialog;
    private FormatMoleculePanel formatMoleculePanel;
    private JDialog dialog = null;
    /**
     * Set to true just before the modal dialog is shown, and cleared only by the "ok" command, so
     * Cancel or closing the window leaves it true and applyStyle then does nothing.
     */
    private boolean cancelled;
    private JComboBox styleComboBox;
    private String selectedStyle;
    /**
     * filePaths, fileNames and styleNames are parallel: index i in each refers to the same style
     * file, and all three are rebuilt together by listStyleFiles.
     */
    private Vector filePaths;
    /**
     * Set only by the browse path; once set, applyStyle uses it instead of the combo selection.
     */
    private String chosenFilePath;
    private MAction okAction, cancelAction, browseAction;

    /**
     * Tells the timer branch of actionPerformed which deferred command to run; only "show" is
     * handled.
     */
    private String pendingCommand = null;
    private CallbackIface loadSaveDialog;
    /**
     * Static, so every instance lists and browses the same directory, fixed when the class loads.
     */
    private static File styleDir = InstallStyles.getStyleDir();
    private Vector fileNames;
    private Vector styleNames;

    private static ResourceBundle initResourceBundle() {
        ResourceBundle rb = null;
        try {
            rb = SketchPanel.getResourceBundle(LoadJournalStyleDialog.class.getName());
        } catch (MissingResourceException mre) {
            System.err.println("LoadJournalStyleDialog.properties not found");
            System.exit(1);
        }
        return rb;
    }

    /**
     * Each action reports to this object's actionPerformed under its command name; browsing is
     * disabled when Environment.UNTRUSTED is set.
     */
    public LoadJournalStyleDialog() {
        okAction = new MAction("ok", MolPanel.GRESOURCES.getString("ok"));
        okAction.addActionListener(this);
        cancelAction = new MAction("cancel", MolPanel.GRESOURCES.getString("cancel"));
        cancelAction.addActionListener(this);
        browseAction = new MAction("browse", resourceBundle.getString("Browse"));
        browseAction.addActionListener(this);
        browseAction.setEnabled(!Environment.UNTRUSTED);
    }

    public Object callback(String msg, Object arg) {
        if (msg.equals("setSketchPanel")) {
            sketchPanel = (SketchPanel)arg;
        } else if (msg.equals("setFormatDialog")) {
            formatDialog = (FormatDialog)arg;
        } else if (msg.equals("setFormatMoleculePanel")) {
            formatMoleculePanel = (FormatMoleculePanel)arg;
        } else if (msg.equals("show")) {
            initDialog();
            dialog.pack();
            try{
            // Calls setLocationRelativeTo reflectively; any failure is only printed, and the
            // dialog keeps its default position.
            JDialog.class.getMethod("setLocationRelativeTo", new Class[]{Component.class}).invoke(dialog, new Object[]{sketchPanel});
            }catch(Exception e){
                e.printStackTrace();
            }            
            // The modal setVisible(true) in applyStyle would block, so it is deferred to a single
            // timer event 20 ms later, and the "show" callback can return first.
            pendingCommand = "show";
            Timer timer = new Timer(20, this);
            timer.setRepeats(false);
            timer.start();
        } else if(msg.equals("setFileFromUsr")){
            // Valid only after "browse" has created loadSaveDialog, which sends this message after
            // storing the file the user picked.
            chosenFilePath = ((File)loadSaveDialog.callback("getFile", null)).getPath();
            // Passes a "close" command through okAction instead of "ok"; the "close" branch hides
            // the dialog but does not clear cancelled.
            ActionEvent e = new ActionEvent(this, 0, "close");
            okAction.actionPerformed(e);
        } else if(msg.equals("getStyleDir")){
            return styleDir;
        }
        return null;
    }

    private void initDialog() {
        // Walks up the parent chain to the enclosing window so the dialog can be modal to it; the
        // sketch panel must sit inside a Dialog or a Frame, or dialog stays null.
        Component c = sketchPanel;
        while (c != null && !(c instanceof Window)) {
            c = c.getParent();
        }
        if (c instanceof Dialog) {
            dialog = new JDialog((Dialog)c, true);
        } else if (c instanceof Frame) {
            dialog = new JDialog((Frame)c, true);
        }
        dialog.setTitle(resourceBundle.getString("LoadJStyleDialog"));

        Container contentPane = dialog.getContentPane();
        GridBagLayout gridBag = new GridBagLayout();
        contentPane.setLayout(gridBag);

        // The style row takes all extra space in both directions.
        GridBagConstraints constraints = SwingUtil.createTopLeftConstraints();
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.insets.top = 10;
        constraints.insets.left = 5;
        constraints.insets.right = 5;
        constraints.insets.bottom = 0;
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;

        // createStylePanel adds the panel to the content pane itself; here it only gets its
        // constraints.
        c = createStylePanel(dialog);
        gridBag.setConstraints(c, constraints);

        // The button row keeps its own height, stretches only horizontally and sits at the bottom.
        constraints.anchor = GridBagConstraints.SOUTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.top = 2;
        constraints.insets.bottom = 1;
        constraints.weighty = 0;
        constraints.gridy++;

        c = createButtonPanel(dialog);
        gridBag.setConstraints(c, constraints);
    }

    private JPanel createStylePanel(JDialog dlg) {
        JPanel panel = new JPanel();
        GridBagLayout gridBag = new GridBagLayout();
        panel.setLayout(gridBag);

        GridBagConstraints constraints = SwingUtil.createTopLeftConstraints();
        constraints.insets.left = 10;
        constraints.fill = GridBagConstraints.BOTH;
        JLabel libLabel = new JLabel(resourceBundle.getString("JournalStyleLabel"));
        panel.add(libLabel);
        gridBag.setConstraints(libLabel, constraints);

        constraints.gridx++;
        // A null result means the style directory is missing, which gives an empty combo box.
        styleNames = listStyleFiles();
        if (styleNames == null) {
            styleNames = new Vector();
        }
        styleComboBox = new JComboBox(styleNames);
        int defaultIndex = -1;
        int i;
        // Find the index of the default style file
        for (i = 0; fileNames != null && i < fileNames.size() && ((String)fileNames.get(i)).compareTo("default.properties") != 0; ++i){}
        // Since i never goes below 0, this branch means the default file was found; for example
        // sorted files [a.properties, default.properties] give i = 1.
        if (styleNames.size() > 0 && i >= 0 && i < styleNames.size()) {
            defaultIndex = i;
        }else if (styleNames.size() > 0 && i == styleNames.size()) {
            defaultIndex = 0;
        }
        styleComboBox.setSelectedIndex(defaultIndex );
        if (defaultIndex >= 0 && defaultIndex < styleNames.size()) {
            selectedStyle = (String)styleNames.get(defaultIndex);
        }
        // Combo changes arrive in actionPerformed as "jstyle" and update selectedStyle.
        styleComboBox.setActionCommand("jstyle");
        styleComboBox.addActionListener(this);
        panel.add(styleComboBox);
        gridBag.setConstraints(styleComboBox, constraints);

        constraints.gridx++;

        JPanel browsePanel = new JPanel();
        GridBagLayout loadGBLayout = new GridBagLayout();
        browsePanel.setLayout(loadGBLayout);

        GridBagConstraints loadConst = SwingUtil.createTopLeftConstraints();
        loadConst.insets.right = 10;
        loadConst.fill = GridBagConstraints.BOTH;
        ActionButton browseBtn = new ActionButton(browseAction);
        browsePanel.add(browseBtn);
        loadGBLayout.setConstraints(browseBtn, loadConst);

        panel.add(browsePanel);
        gridBag.setConstraints(browsePanel, constraints);

        dlg.getContentPane().add(panel);

        return panel;
    }

    /**
     * Builds the display names and the two parallel vectors for every regular file the
     * PropertiesFileFilter accepts; it returns null without touching the vectors when the
     * directory is missing.
     */
    private Vector listStyleFiles() {
        Vector strV = null;
        File[] f;
        PropertiesFileFilter filter;
        if ((styleDir == null) || !styleDir.isDirectory()) { return null; }
        filter = new PropertiesFileFilter();
        f = styleDir.listFiles();
        fileNames = new Vector(f.length);
        filePaths = new Vector(f.length);
        strV = new Vector(f.length);
        for (int i = 0; i < f.length; ++i) {
            if (f[i].isFile() && filter.accept(f[i]) ) {
                String path = f[i].getPath();
                // The StyleName property is preferred; if the file cannot be read or lacks it, the
                // file name up to its last dot is used instead.
                String styleName = readStyleName(path);
                if( styleName == null) {
                    String name = f[i].getName();
                    int pos = name.lastIndexOf('.');
                    if(pos > 0){
                        styleName = name.substring(0,pos);
                    }
                }
                // Insert to alphabetical order
                int size = strV.size();
                int j = 0;
                while( j < size && styleName.compareTo((strV.get(j)).toString()) > 0 ) {
                    ++j;
                }
                // All three inserts use the same j so the vectors stay aligned.
                filePaths.insertElementAt(path, j);
                strV.insertElementAt(styleName, j);
                fileNames.insertElementAt(f[i].getName() , j);
            }
        }   
        return strV;
    }

    /**
     * Read style containing properties file and returns the style name stored in
     * 'StyleName' property.
     * @param filePath path of style file
     * @return the name of style in file path or null, if style file is invalid.
     */
    private String readStyleName(String filePath) {
        String styleName;
        PropertyResourceBundle props = null;
        // Each read failure is reported to the user and leaves props null, so the method returns
        // null and the caller falls back to the file name.
        if (filePath != null) {
            try {
                File file = new File(filePath);
                FileInputStream fileInput = new FileInputStream(file);
                props = new PropertyResourceBundle(fileInput);
            } catch (FileNotFoundException fnfe) {
                JOptionPane.showMessageDialog(sketchPanel, "File "+ filePath
                                                +" not found", "File not found",
                                                JOptionPane.ERROR_MESSAGE);
            } catch (IOException ioe) {
                sketchPanel.getErrorDisplay().error("Cannot import file " + filePath,
                                                     ioe);
            } catch (MissingResourceException mre) {
                JOptionPane.showMessageDialog(sketchPanel,filePath+" is "+
                                                "not an acceptable journal " +
                                                "style file ",
                                                "Missing Resource",
                                                JOptionPane.ERROR_MESSAGE);
            }
        }
        if(props == null){
            return null;
        }
        try{
            // A readable file without a StyleName key also yields null.
            styleName=props.getString("StyleName");
        }catch(MissingResourceException mre){
            styleName=null;
        }
        return styleName;
    }
    
    private JPanel createButtonPanel(JDialog dlg) {
        JPanel panel = new JPanel();
        dlg.getContentPane().add(panel);
        panel.add(new ActionButton(okAction));
        panel.add(new ActionButton(cancelAction));
        return panel;
    }

    /**
     * Timer events run the deferred command; all others come from the actions and the combo box by
     * their command strings.
     */
    public void actionPerformed(ActionEvent event) {
        if( event.getSource() instanceof Timer ){
            if (pendingCommand.equals("show")) {
                applyStyle();
            }
        }else{
            String command = event.getActionCommand();
            
            if (command.equals("ok")) {
                // Hiding the modal dialog makes the blocked setVisible(true) in applyStyle return
                // once this handler ends, so cancelled is already false when it resumes.
                dialog.setVisible(false);
                cancelled = false;
                sketchPanel.getEditor().historize();
            } else if (command.equals("cancel")) {
                dialog.setVisible(false);
            } else if (command.equals("jstyle")) {
                // Combo indexes match styleNames because the combo was built from that vector.
                selectedStyle = (styleNames.get(styleComboBox.getSelectedIndex())).toString();                
            } else if (command.equals("browse")) {
                // Loads the load/save module, tells it about both panels, starts it in the style
                // directory (or the dot directory if there is none) and asks it to open; it
                // answers through "setFileFromUsr".
                loadSaveDialog = (CallbackIface)MarvinModule.load("sketch.swing.LoadSaveJSDialog", sketchPanel);
                loadSaveDialog.callback("setSketchPanel", sketchPanel);
                loadSaveDialog.callback("setLoadJSDialog", LoadJournalStyleDialog.this);
                loadSaveDialog.callback("setFile", styleDir!=null?styleDir:DotfileUtil.getDotDir());
                loadSaveDialog.callback("setCommand",
                                        new String[] {"open"});
            } else if(command.equals("close")){
                dialog.setVisible(false);
            }
        }
    }

    /**
     * Runs from the timer: shows the dialog modally, waits until it is hidden, and applies the
     * style only after OK.
     */
    private void applyStyle() {
        cancelled = true;
        dialog.setVisible(true);
        if (!cancelled) {
            String filePath=null;
            PropertyResourceBundle props = null;
            // The selected name is matched to the first equal entry in styleNames, and filePaths
            // at that index gives its file.
            if( (selectedStyle != null) && (chosenFilePath == null)){
                int filesNo = filePaths.size();
                for( int i = 0; i < filesNo && (filePath == null); ++i ) {
                    if( (styleNames.elementAt(i)).toString().compareTo(selectedStyle) == 0 ){
                        filePath = (filePaths.elementAt(i)).toString();
                    }                    
                }
            } else if (chosenFilePath != null) {
                filePath = chosenFilePath;
            }
            // Load errors are reported here and leave props null, which the next block turns into
            // one "not acceptable" message.
            if(filePath != null){
            try {
                File file = new File(filePath);
                FileInputStream fileInput = new FileInputStream(file);
                props = new PropertyResourceBundle(fileInput);
            } catch (FileNotFoundException fnfe) {
                JOptionPane.showMessageDialog(sketchPanel, "File "+ filePath
                                                +" not found", "File not found",
                                                JOptionPane.ERROR_MESSAGE);
            } catch (IOException ioe) {
                sketchPanel.getErrorDisplay().error("Cannot import file " + filePath,
                                                     ioe);
            } catch (MissingResourceException mre) {
                JOptionPane.showMessageDialog(sketchPanel,filePath+" is "+
                                                "not an acceptable journal " +
                                                "style file ",
                                                "Missing Resource",
                                                JOptionPane.ERROR_MESSAGE);
            }
            }
            try {
                // getString also throws MissingResourceException for any missing key, so a file
                // without all six keys ends in the same message.
                if(props == null){
                    throw new MissingResourceException("Style is not selected or invalid",
                                                     "LoadJournalStyleDialog",
                                                     "Missing style");
                }
                // font name, font style, font size, font color, bond thickness, bond color
                Object[] styleValues = new Object[6];

                styleValues[0] = props.getString("FontName");
                styleValues[1] = props.getString("FontStyle");
                String fontsize = props.getString("FontSize");
                styleValues[2] = new Double(fontsize);
                String fontcolor = props.getString("FontColor");
                // A colour value is null for "default", an Integer if it parses as a whole number
                // (for example "255" becomes 255), and otherwise stays the raw string.
                if(fontcolor.equals("default"))
                    styleValues[3] = null;
                else {
                    try{
                        styleValues[3] = new Integer(fontcolor);
                    }catch(NumberFormatException nfe){
                        styleValues[3] = fontcolor;
                    }
                }
                String bondthick  = props.getString("BondThickness");
                styleValues[4] = new Double(bondthick);
                String bondcolor = props.getString("BondColor");
                if(bondcolor.equals("default"))
                    styleValues[5] = null;
                else{
                    try{
                        styleValues[5] = new Integer(bondcolor);
                    }catch(NumberFormatException nfe){
                        styleValues[5] = bondcolor;
                    }
                }
                // The same six-element array goes to whichever consumers were supplied; a missing
                // one is skipped.
                if(formatDialog != null)formatDialog.callback("loadAttrPanels",styleValues);
                if(formatMoleculePanel != null)formatMoleculePanel.callback("loadAttrPanels",styleValues);
            } catch(MissingResourceException mre){
                JOptionPane.showMessageDialog(sketchPanel, "The selected file"
                                                 +" is not an acceptable journal"
                                                 +" style", "Missing Resource",
                                                 JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Both focus handlers are empty; the class reacts to no focus events.
     */
    public void focusGained(FocusEvent fe) {
    }

    public void focusLost(FocusEvent fe) {
    }
}
