package kasa;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import bazaKonekcije.PutanjeDirektorija;

/**
 * The card type that the till wrote last, EPOS1/kasa/VrstaKartice.txt.
 */
public final class VrstaKartice {

    private VrstaKartice() {
    }

    // The file's first line; "" when the file is missing or empty.
    public static String procitajVrstaKartice() throws IOException {
        File datoteka = new File(PutanjeDirektorija.getEpos1(), "kasa/VrstaKartice.txt");
        if (!datoteka.isFile()) {
            return "";
        }
        List<String> linije = Files.readAllLines(datoteka.toPath(), StandardCharsets.UTF_8);
        return linije.isEmpty() ? "" : linije.get(0);
    }
}
