/*
 * Decides once, at class load, to print in color when a console is attached or the
 * jcodec.colorPrint property is "true".
 */
package unnamed;

import java.util.regex.Pattern;

public class ConsoleColors {
    public static boolean colorPrint = System.console() != null
            || Boolean.parseBoolean(System.getProperty("jcodec.colorPrint"));

    public static enum AnsiColor {
        BLACK, RED, GREEN, BROWN, BLUE, MAGENTA, CYAN, GREY
    }

    static {
        Pattern.compile("^--([^=]+)=(.*)$");
    }
}
