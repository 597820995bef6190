/*
 * A Swing file chooser filter that shows directories and files ending in .properties, with its
 * description, format and extension strings available through getters.
 */
package beldetia.marvin.common.swing.modules;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

// This FileFilter accepts only *.properties files (and directories)
public class PropertiesFileFilter extends FileFilter {
    private Vector extensions;
    private String description;
    private String format;
    private String extension;


    public PropertiesFileFilter() {
        this.extensions = new Vector();
        description = "Properties files";
        format = "properties";
        extension = "properties";
        // The extension is stored with its dot and compared with the lowercased file name, so
        // "App.PROPERTIES" matches but "myproperties" does not.
        extensions.insertElementAt("." + extension, 0);
    }

    public boolean accept(File f) {
        if (f != null) {
            if (f.isDirectory()) {
                return true;
            }
            String fileName = f.getName().toLowerCase();
            for (int i=0; i < extensions.size(); i++) {
                String s = (String) extensions.elementAt(i);
                // An entry of "*" matches any name; a null file is rejected.
                if (fileName.endsWith(s) || s.equals("*")) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    public String getFormat() {
        return format;
    }

    public String getExtension() {
        return extension;
    }
}
