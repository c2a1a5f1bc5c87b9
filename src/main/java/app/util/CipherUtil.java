/*
 * decrypt turns standard-alphabet Base64 back into UTF-8 text and decryptUrl does the reverse; no
 * key is involved, and a null value throws NullPointerException.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encoding of the server addresses and header parts kept in tb_endpoint: Base64 of the UTF-8 text.
 */
public class CipherUtil {

    /**
     * A value that is not valid Base64 throws IllegalArgumentException.
     */
    public static String decrypt(String value) {
        return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }

    /**
     * The inverse of decrypt, so decrypt(decryptUrl(s)) gives s back.
     */
    public static String decryptUrl(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
