package beldetia.marvin.util;

import java.io.InputStream;

/**
 * The environment the program runs in.
 */
public class Environment {
    /**
     * True when the security manager does not let the program read the user's files.
     */
    public static final boolean UNTRUSTED = isUntrusted();

    private static boolean isUntrusted() {
        try {
            System.getProperty("user.home");
            return false;
        } catch (SecurityException ex) {
            return true;
        }
    }

    /**
     * Returns the resource of the class, or null if it is missing.
     */
    public static InputStream getResourceAsStream(Class cls, String name) {
        return cls.getResourceAsStream(name);
    }
}
