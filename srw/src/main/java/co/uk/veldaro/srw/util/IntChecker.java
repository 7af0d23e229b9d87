package co.uk.veldaro.srw.util;

/**
 * Tells whether a command argument can be read as a whole number, before parseInt is called on it.
 */
public class IntChecker {

    public static boolean isInt(String s) {
        try {
            // Null, empty or blank text and values outside int range, such as 2147483648, give
            // false; a leading sign, as in "+5", gives true.
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
