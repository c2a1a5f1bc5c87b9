/*
 * Formats messages without ever throwing on a bad argument. Arguments are first turned into
 * strings, with null becoming "null" and a failing toString replaced by a marker and logged. Then
 * each "%s" in template is filled in order, and whatever is left of template and of the arguments
 * is appended.
 */
package collect;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Strings {
    /**
     * Fills each "%s" in template with the next argument. Unused placeholders stay literal and
     * extra arguments go in brackets: ("%s + %s", 1) gives "1 + %s", and ("x", 1, 2) gives "x [1,
     * 2]".
     */
    public static String lenientFormat(String template, Object... args) {
        // turn every argument into its string form, tolerating failing toString() calls
        for (int index = 0; index < args.length; index++) {
            Object arg = args[index];
            if (arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch (Exception e) {
                    String objectName = arg.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings")
                            .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                                    "Exception during lenientFormat for ".concat(objectName), e);
                    // The marker names the class, the identity hash and the exception type, so the
                    // message still builds after the failure.
                    arg = "<" + objectName + " threw " + e.getClass().getName() + ">";
                }
            }
            // Writes back into args, so the caller's array ends up holding strings.
            args[index] = arg;
        }

        // start substituting the arguments into the '%s' placeholders
        StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
        int templateStart = 0;
        int i = 0;
        // Stops when the arguments run out or no "%s" remains, whichever comes first: ("%s", 1, 2)
        // fills one placeholder and leaves 2 for the bracket list, giving "1 [2]".
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            // Skips the two placeholder characters so the next search starts after them.
            templateStart = placeholderStart + 2;
        }
        // Appends the rest of template after the last filled placeholder, including any "%s" left
        // unused.
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }
}
