package beldetia.marvin.util;

/**
 * Interface of the modules that are driven by named commands.
 */
public interface CallbackIface {
    /**
     * Executes a command.
     * @param command the name of the command
     * @param value   the argument of the command
     * @return the result of the command, or null
     */
    Object callback(String command, Object value);
}
