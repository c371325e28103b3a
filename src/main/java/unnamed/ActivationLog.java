package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Activation utility class
 * 
 */
public class ActivationLog {
    static public final Level level = Level.FINE;
    static public boolean debugEnabled = false; // API defined system property
                                                // for debugging enablement
    static public Logger logger;

    static {
        // get system property on whether to turn on debugging or not
        try {
            debugEnabled = Boolean.getBoolean("javax.activation.debug");
        } catch (Throwable t) {
            // if security exception, e.g, just ignore
        }

        logger = Logger.getLogger("javax.activation");
    }

    /**
     * Prints out the given message string to the system output if
     * javax.activation.debug = true and logs it with the Logger categorized
     * under "javax.activation"
     * 
     * @param message -
     *            the message to log in the activation log
     */
    static public void log(String message) {
        // if debugEnabled is true, always output to system output
        if (debugEnabled)
            System.out.println(message);

        logger.log(level, message);
    }

    /**
     * Prints out the given message string along with the given exception
     * to the system output if javax.activation.debug = true and logs both
     * with the Logger categorized under "javax.activation"
     * 
     * @param message -
     *            the message to log in the activation log
     * @param t -
     *            the exception to log with the message
     */
    static public void logError(String message, Throwable t) {
        // if debugEnabled is true, always output to system output
        if (debugEnabled) {
            System.out.println(message + "; Exception: " + t);
        }

        logger.log(level, message, t);
    }

    /**
     * Returns if the activation logging utility is using logging
     * 
     * @return true if it is using logging
     */
    static public boolean isLoggable() {
        return debugEnabled || logger.isLoggable(level);
    }
}
