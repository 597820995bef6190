package beldetia.formats;

import java.io.File;

/**
 * File format helpers.
 */
public class MFileFormatUtil {
    /**
     * Returns the lower-case extension of the file name, or null if it has none.
     */
    public static String getFileExtensionLC(File file) {
        String name = file.getName();
        int i = name.lastIndexOf('.');
        return i >= 0 ? name.substring(i + 1).toLowerCase() : null;
    }
}
