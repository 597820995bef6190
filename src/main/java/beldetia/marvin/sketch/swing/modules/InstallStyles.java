package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.util.Environment;
import beldetia.util.DotfileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Style files are installed once, from the static initializer, the first time the class is used.
 */
public class InstallStyles {

    private static File styleDir;		// the directory where the style files will be installed
    
    static {
        installStyleFiles();
    }

    
    /**
	 * Returns the directory where the style files will be/ were installed.
	 * @return the directory where the style files will be/ were installed.
	 */
    public static File getStyleDir() {
        // Null when the environment is untrusted or the directory could not be created.
        return styleDir;
    }
    
    /**
	 * Creates the dot file directory "styles".
	 * This directory will contain the predefined structure drawing styles.
	 * @return the "styles" directory, or null if it is not available
	 */
    private static File createStyleDir() {
        // In an untrusted environment the file system is left untouched and styleDir stays null.
        if (Environment.UNTRUSTED) {
            return null;
        }
        File dotfileDir = DotfileUtil.getDotFile("styles");
        if (!dotfileDir.exists()) {
            try {
                dotfileDir.mkdirs();
            } catch (SecurityException se) {
                System.err.println("Cannot create " + dotfileDir.getAbsolutePath() );
                return null;
            }
        }
        return dotfileDir;
    }
    
	
	/**
	 * Copies the predefined style files into the dot file directory "styles".
	 */
	private static void installStyleFiles() {
		styleDir = createStyleDir();
		if (styleDir == null) {
			return;
		}
		
		ArrayList fileList = new ArrayList();
		// The list has one file name per line, relative to the styles resource folder. Every line
		// read becomes an entry.
		InputStream is = Environment.getResourceAsStream(InstallStyles.class, "/beldetia/marvin/styles/styleFileList.properties");
		if (is != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String path = "";
			
			try {
				
				while ((path=br.readLine()) != null) {
					fileList.add(path);
				}
				br.close();
				is.close();
			} catch (IOException e) {
				System.err.println("Cannot read beldetia/marvin/styles/styleFileList.properties");
			}
		} else {
			System.err.println("Cannot find beldetia/marvin/styles/styleFileList.properties.");
		}
		// Declared once and reused for each file copy.
		int nextByte = -1;
		for (int i=0;i<fileList.size();i++) {
			is= Environment.getResourceAsStream(InstallStyles.class, "/beldetia/marvin/styles/"+fileList.get(i));
			if (is != null) {
				File f = new File(styleDir.getAbsolutePath() + File.separator + fileList.get(i));
				// Existing files are never overwritten, so edits to installed styles survive later
				// installs.
				if (!f.exists()) {
					try {
						OutputStream fos = new FileOutputStream(f);
						
						while ((nextByte = is.read())!= -1) {
							fos.write(nextByte);
						}
						
						is.close();
						fos.close();
					} catch (IOException e) {
						// A failed copy is reported and the loop goes on with the next file.
						System.err.println("Cannot copy " + fileList.get(i) + " to " + f.getAbsolutePath());
					}
				}
			} else {
				System.err.println("Cannot find \"beldetia/marvin/styles/" + fileList.get(i) + "\"");
			}
		}
	}
}
