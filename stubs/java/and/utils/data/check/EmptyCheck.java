/* Stand-in for the and.utils utility library (not served by any registry): empty-text check. */
package and.utils.data.check;

public class EmptyCheck {

    /** Null, empty, or only blanks. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
