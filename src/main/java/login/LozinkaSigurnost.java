/*
 * Turns a password into a stored form made of the algorithm name, iteration count, salt and
 * PBKDF2-HMAC-SHA256 hash. A value that already matches that form is returned unchanged, so saving
 * a record whose password field still holds its stored value does not hash it again.
 */
package login;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class LozinkaSigurnost {

    /**
     * The count is written into every stored value, so each value records how many iterations made
     * it.
     */
    private static final int ITERACIJE = 120000;

    // The stored form: pbkdf2-sha256$iterations$salt$hash, salt and hash in Base64.
    private static final Pattern PRIPREMLJENA = Pattern.compile("^pbkdf2-sha256\\$\\d+\\$[A-Za-z0-9+/=]+\\$[A-Za-z0-9+/=]+$");

    private LozinkaSigurnost() {
    }

    // A salted one-way hash; a value already in the stored form comes back unchanged.
    public static String pripremiZaSpremanje(String lozinka) {
        // null is treated as an empty password and hashed like any other.
        String tekst = lozinka == null ? "" : lozinka;
        if (PRIPREMLJENA.matcher(tekst).matches()) {
            return tekst;
        }
        // A fresh 16-byte salt on each call means the same password gives a different stored value
        // every time.
        byte[] sol = new byte[16];
        new SecureRandom().nextBytes(sol);
        try {
            // A 256-bit key gives 32 bytes of hash, which is 44 Base64 characters; the 16-byte
            // salt is 24 characters.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(tekst.toCharArray(), sol, ITERACIJE, 256)).getEncoded();
            Base64.Encoder b64 = Base64.getEncoder();
            return "pbkdf2-sha256$" + ITERACIJE + "$" + b64.encodeToString(sol) + "$" + b64.encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
