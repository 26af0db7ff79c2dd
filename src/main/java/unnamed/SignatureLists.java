/*
 * Lists certificates as the lowercase hex SHA-256 of each, to compare and send as strings.
 */
package unnamed;

import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class SignatureLists {
    /** Null gives an empty list. */
    public static List fromSignatures(Signature[] signatures) {
        List fingerprints = new ArrayList();
        if (signatures != null) {
            for (Signature signature : signatures) {
                // A fresh digest per certificate, so one hash never carries into the next. The
                // list keeps the array's order.
                fingerprints.add(toHex(sha256().digest(signature.toByteArray())));
            }
        }
        return fingerprints;
    }

    static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a byte gives two digits even when the byte is negative, for example -1 as
            // ff, so a 32-byte digest gives 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
