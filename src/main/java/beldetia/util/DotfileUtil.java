package beldetia.util;

import java.io.File;

/**
 * Locates the program's folder in the user's home.
 */
public class DotfileUtil {
    /**
     * Returns the folder .beldetia in the user's home.
     */
    public static File getDotDir() {
        return new File(System.getProperty("user.home"), ".beldetia");
    }

    /**
     * Returns a file of the given name in the dot folder.
     */
    public static File getDotFile(String name) {
        return new File(getDotDir(), name);
    }
}
