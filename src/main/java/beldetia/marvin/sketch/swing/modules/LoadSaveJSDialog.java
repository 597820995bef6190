/*
 * Runs the file chooser for journal style files, driven through callback messages: "setFile" picks
 * the start directory, and "setCommand" stores the arguments and starts a one-shot timer that runs
 * the command. "open" asks for a file, stores it and tells the journal style dialog through
 * "setFileFromUsr", which then reads it back with "getFile". "saveAs" repeats the save dialog
 * while saveMode is MODE_RETRY, checks the extension, creates the file or confirms overwriting it,
 * writes six key=value lines from the command arguments and tells the format dialog and panel to
 * reload.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.common.swing.modules.LoadSaveBase;
import beldetia.marvin.common.swing.modules.PropertiesFileFilter;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.CallbackIface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.MissingResourceException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

public class LoadSaveJSDialog extends LoadSaveBase implements CallbackIface, ActionListener {
    /**
     * MODE_NONE means nothing was chosen; MODE_RETRY makes the save loop show the chooser again;
     * MODE_OVERWRITE and MODE_CREATE come from prepareTargetFile and choose the branch in
     * writeStyleFile.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_RETRY = 1;
    private static final int MODE_OVERWRITE = 2;
    private static final int MODE_CREATE = 3;
    private SketchPanel sketchPanel = null;
    private LoadJournalStyleDialog journalStyleDialog = null;
    private FormatDialog formatDialog = null;
    private FormatMoleculePanel formatMoleculePanel = null;
    private File selectedFile = null;
    private File directory = null;
    private String format = "properties";
    /**
     * Index 0 is the command; for "open" index 1 may be a File that skips the chooser, and for
     * "saveAs" indexes 1 to 6 hold font name, font style, font size, font color, bond thickness
     * and bond color in that order.
     */
    private Object[] commandArgs;
    private int saveMode = MODE_NONE;

    public Object callback(String msg, Object arg) {
        if (msg.equals("setSketchPanel")) {
            sketchPanel = (SketchPanel)arg;
        } else if (msg.equals("setFormatDialog")) {
            formatDialog = (FormatDialog)arg;
        }else if (msg.equals("setFormatMoleculePanel")) {
            formatMoleculePanel = (FormatMoleculePanel)arg;
        }else if (msg.equals("setLoadJSDialog")) {
            journalStyleDialog = (LoadJournalStyleDialog)arg;
        } else if (msg.equals("setFile")) {
            final File file = (File)arg;
            // A directory only sets the start directory and clears any selected file; a file is
            // kept and its parent becomes the start directory.
            selectedFile = file.isDirectory() ? null : file;
            rememberDirectory(file);
        } else if (msg.equals("getFile")) {
               // Returns the file stored by the last successful "open", or by "setFile" with a
               // plain file.
               return selectedFile;
        } else if (msg.equals("setCommand")) {
            commandArgs = (Object[])arg;
            // Runs the command in a single timer event 20 ms later, so the caller returns before
            // the modal chooser opens.
            Timer timer = new Timer(20, this);
            timer.setRepeats(false);
            timer.start();
        }
        return null;
    }

    public LoadSaveJSDialog() {
        try {
            // If reading user.dir is not allowed, the error is printed and directory stays null,
            // so the chooser uses its own default.
            directory = new File(System.getProperty("user.dir"));
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Remembers the last directory accessed by this LoadSaveDialog.
     */
    private void rememberDirectory(File file) {
        // A file with no parent path, or a null argument, leaves the remembered directory
        // unchanged.
        if (file != null) {
            if (file.isDirectory()) {
                directory = file;
            } else {
                final String parent = file.getParent();
                if (parent != null) {
                    directory = new File(parent);
                }
            }
        }
    }

    private JFileChooser createFileChooser() {
        JFileChooser fc;
        if (directory != null) {
            fc = new JFileChooser(directory);
        } else {
            fc = new JFileChooser();
        }
        // Adds the properties filter next to the chooser's default filters; it does not replace
        // them.
        fc.addChoosableFileFilter(new PropertiesFileFilter());
        return fc;
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() instanceof Timer) {
            final Object[] args = commandArgs;
            // For "open", journalStyleDialog must already be set, since it is called as soon as a
            // file is chosen.
            if (args[0].equals("open")) {
                File file = null;
                if (args.length > 1 && args[1] instanceof File) {
                    file = (File)args[1];
                } else {
                    JFileChooser fc = createFileChooser();
                    int ret = fc.showOpenDialog(sketchPanel);
                    if (ret == JFileChooser.APPROVE_OPTION) {
                        file = fc.getSelectedFile();
                    }
                }
                if (file != null) {
                    selectedFile = file;
                    journalStyleDialog.callback("setFileFromUsr",this);
                }
            } else if (args[0].equals("saveAs")) {
                JFileChooser fc = createFileChooser();
                // Each pass may end in MODE_RETRY (wrong extension, overwrite declined, create
                // failed), which shows the chooser again.
                do {
                    runSaveDialog(fc);
                } while (saveMode == MODE_RETRY);
            }
        }
    }

    private void runSaveDialog(JFileChooser fc) {
        int ret = fc.showSaveDialog(sketchPanel);
        // Reset first so that cancelling the chooser ends the loop in MODE_NONE.
        saveMode = MODE_NONE;

        if (ret == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            if (file != null) {
                String format = this.format;
                rememberDirectory(file);
                String ext = MFileFormatUtil.getFileExtensionLC(file);
                FileFilter filter = fc.getFileFilter();
                
                // With the properties filter active, its format is used and its extension is added
                // to a name that has none.
                if (filter instanceof PropertiesFileFilter) {
                    PropertiesFileFilter pff = (PropertiesFileFilter)filter;
                    format = pff.getFormat();
                    if (ext == null) {
                        ext = pff.getExtension();
                        file = new File(file.getPath() + "." + ext);
                    }
                }
                // Without that filter, a bare name gets the remembered format as extension:
                // "mystyle" becomes "mystyle.properties".
                if (ext == null && format != null) {
                    ext = format;
                    file = new File(file.getPath() + "." + ext);
                }

                // The extension must equal the format; for example "mystyle.txt" against
                // "properties" shows the error and retries.
                if (format == null || !format.equals(ext)) {
                    JOptionPane.showMessageDialog(null, 
                        "Style can be saved in .properties extension file.\n"+
                            file.getName()+" has wrong extension." ,
                         "Unknown output file format",
                        JOptionPane.ERROR_MESSAGE);
                    saveMode = MODE_RETRY;
                } else {
                    this.format = format;
                    // Existing files are confirmed, new ones are created empty here; only
                    // OVERWRITE or CREATE lead to writing.
                    saveMode = prepareTargetFile(file);
                    this.selectedFile = file;
                    if ( saveMode != MODE_NONE && saveMode != MODE_RETRY ) {
                        try{
                        // A false result is turned into an exception so both cases show the same
                        // "not successful" message.
                        if(!writeStyleFile(selectedFile)) throw new Exception();
                        }catch(Exception e){
                            JOptionPane.showMessageDialog(null,
                                              "Save was not successfull",
                                              "Save aborted",
                                              JOptionPane.ERROR_MESSAGE);
                        }
                        // Both consumers are told to reload with a null argument after every write
                        // attempt.
                        if(formatDialog != null)formatDialog.callback("loadAttrPanels",null);
                        if(formatMoleculePanel != null)formatMoleculePanel.callback("loadAttrPanels",null);
                    }

                }
            }
        }
    }
    
    // prepare the target file "file", so that the writer can start writing to it.
    private int prepareTargetFile(File file) {
        // Declining the overwrite returns MODE_RETRY, so the user picks another name.
        if (file.exists()) {
            int option = JOptionPane.showConfirmDialog(sketchPanel,
                              "File " + file.getName() + " exists. Overwrite?",
                              "File exists",
                              JOptionPane.YES_NO_OPTION,
                              JOptionPane.WARNING_MESSAGE);
            return (option == JOptionPane.YES_OPTION) ? MODE_OVERWRITE : MODE_RETRY; 
        } else {
            try {
                // createNewFile returns false when the file appeared meanwhile; that case is
                // reported like an I/O error and retried.
                if (!file.createNewFile()) {
                    throw new IOException();
                } else {
                    return MODE_CREATE;
                }
            } catch(IOException ioe) {
                sketchPanel.getErrorDisplay().
                            error("Cannot create new file with name " +
                                    file.getName(), ioe);
                return MODE_RETRY; 
            }
        }
    }
    private boolean writeStyleFile(File styleFile){
        final Object[] args = commandArgs;
        switch(saveMode){
            case MODE_OVERWRITE:
            // Overwriting needs the file to be both readable and writable; otherwise false leads
            // to the "not successful" message.
            if(!styleFile.canRead() || !styleFile.canWrite()){
                return false;
            }
            else {
                // the styleFile exists, overwrite it
                try {
                    RandomAccessFile raf = new RandomAccessFile(styleFile,"rw");
                    long length = raf.length();
                    String str = raf.readLine();
                    String endl = System.getProperty("line.separator" );
                    long startOfResourcePart = 0;
                    // Skips leading blank and "#" lines so they are kept; in "# my style" followed
                    // by "FontName=Arial", the new text starts right after the comment line.
                    while(str!=null &&(str.equals("") || str.startsWith("#"))) {
                        startOfResourcePart = raf.getFilePointer(); // the start of the next line
                        str = raf.readLine();
                    }
                    if(str==null) throw new IOException("Read error in replaceFileContents");
                    if(startOfResourcePart<0) startOfResourcePart = 0;
                    // The first real line must have the key FontName; another key gives the
                    // "badResource" message, and a line without a key before "=" gives the generic
                    // one.
                    int idx = str.indexOf("=");
                    if(idx > 0 ){
                        if(!str.substring(0,idx).equals("FontName"))
                            throw new MissingResourceException(styleFile.getName()+
                                                               " is not a journal style properties file."+
                                                               " Can not overwrite!",
                                                               styleFile.getName(),
                                                               "badResource");
                    }
                    else{
                        throw new MissingResourceException(null,null,null);
                    }
                    // Uses the platform line separator, unlike the create branch, which always
                    // writes "\n".
                    StringBuffer content = new StringBuffer("FontName=").append(args[1]);
                    content.append(endl).append("FontStyle=").append(args[2]);
                    content.append(endl).append("FontSize=").append(args[3]);
                    content.append(endl).append("FontColor=").append(args[4]);
                    content.append(endl).append("BondThickness=").append(args[5]);
                    content.append(endl).append("BondColor=").append(args[6]);
                    content.append(endl);
                    // Replaces everything from the first key to the old end of the file with the
                    // six new lines.
                    replaceFileContents(raf,startOfResourcePart,length,content.toString().getBytes());
                }catch(FileNotFoundException fnfe){
                    JOptionPane.showMessageDialog(sketchPanel, "File "
                                                  +styleFile.getName()+
                                                  " not found", "File not found",
                                                   JOptionPane.ERROR_MESSAGE);
                }catch(IOException ioe){
                    sketchPanel.getErrorDisplay().
                                error("Read/Write error in file "+
                                                  styleFile.getName(), ioe);
                }catch(MissingResourceException mre){
                    // The key tells the two failure kinds apart: "badResource" shows the specific
                    // message, anything else the generic one.
                    if("badResource".equals(mre.getKey()))JOptionPane.showMessageDialog(sketchPanel, mre.getMessage(),
                                                   "Illegal Resource",
                                                   JOptionPane.ERROR_MESSAGE);
                    else JOptionPane.showMessageDialog(sketchPanel, styleFile.getName()+
                                                   " is not an acceptable style file ",
                                                   "Missing Resource",
                                                   JOptionPane.ERROR_MESSAGE);

                }
            }
            return true;
            case MODE_CREATE:
            // Writes only if the newly created file is writable.
            if(styleFile.canWrite()){
                StringBuffer content = new StringBuffer("FontName=").append(args[1]);
                content.append("\n").append("FontStyle=").append(args[2]);
                content.append("\n").append("FontSize=").append(args[3]);
                content.append("\n").append("FontColor=").append(args[4]);
                content.append("\n").append("BondThickness=").append(args[5]);
                content.append("\n").append("BondColor=").append(args[6]);
                content.append("\n");
                simpleWrite(styleFile,
                            content.toString(),
                            false);
             }
             return true;
             default:
             // Reached only for MODE_NONE or MODE_RETRY, which the caller already filters out.
             return false;
        }
    }
}
