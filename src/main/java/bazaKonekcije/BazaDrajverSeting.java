/*
 * Reads and writes the program's key-value settings, kept as a Properties XML file named
 * postavke.xml in the EPOS1 root. Every read and every write loads the whole file again, so
 * nothing is cached and a value saved by spremi is seen by the next procitaj. A missing file, or
 * one that fails to load, yields an empty or partial set, so callers fall back to their defaults.
 */
package bazaKonekcije;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The program's settings, EPOS1/postavke.xml, are read and written here alone.
 */
public final class BazaDrajverSeting {

    private BazaDrajverSeting() {
    }

    // 1 = Access (UCanAccess), anything else = SQLite.
    public static int getBazaDriveri() {
        try {
            // A missing key gives "3", and a value that is not a number also ends as 3. Both mean
            // SQLite.
            return Integer.parseInt(procitaj("BazaDriveri", "3"));
        } catch (NumberFormatException e) {
            return 3;
        }
    }

    // A missing or blank key gives the default; any other value comes back trimmed.
    public static String procitaj(String kljuc, String zadano) {
        String vrijednost = ucitaj().getProperty(kljuc);
        return vrijednost == null || vrijednost.trim().isEmpty() ? zadano : vrijednost.trim();
    }

    public static void spremi(String kljuc, String vrijednost) {
        // The file is loaded first so that every other key is kept; only this key is added or
        // replaced.
        Properties postavke = ucitaj();
        postavke.setProperty(kljuc, vrijednost);
        File datoteka = datoteka();
        // Makes EPOS1 if it is missing, so the first save on a fresh machine can create the file.
        datoteka.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(datoteka)) {
            postavke.storeToXML(out, null);
        } catch (IOException e) {
            // A write failure is rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    private static Properties ucitaj() {
        Properties postavke = new Properties();
        File datoteka = datoteka();
        if (datoteka.isFile()) {
            try (InputStream in = new FileInputStream(datoteka)) {
                postavke.loadFromXML(in);
            } catch (IOException e) {
                // A read error is only printed, and the method goes on with whatever the
                // Properties object holds.
                e.printStackTrace();
            }
        }
        return postavke;
    }

    private static File datoteka() {
        return new File(PutanjeDirektorija.getEpos1(), "postavke.xml");
    }
}
