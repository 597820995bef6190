package beldetia.marvin.common.swing.modules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

/**
 * Base of the dialogs that load and save files.
 */
public class LoadSaveBase {
    /**
     * Writes the text into the file; an I/O error is reported here.
     */
    protected void simpleWrite(File file, String text, boolean append) {
        try {
            OutputStream os = new FileOutputStream(file, append);
            os.write(text.getBytes());
            os.close();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, "Cannot write " + file.getName() + ": " + ex.getMessage(),
                                          "Write error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Replaces the bytes from the given position with the content, cuts what followed
     * and closes the file.
     */
    protected void replaceFileContents(RandomAccessFile raf, long from, long to, byte[] content)
        throws IOException {
        try {
            raf.seek(from);
            raf.write(content);
            raf.setLength(from + content.length);
        } finally {
            raf.close();
        }
    }
}
