/*
 * Appends one line per call to greske.txt in EPOS1, made of a time stamp, " - " and the text. The
 * folder and the file are created when missing, and write errors reach the caller as IOException.
 */
package greske;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import bazaKonekcije.PutanjeDirektorija;

public class OpisGreskeTxt {

    // Appends the text with a time stamp to EPOS1/greske.txt.
    public static void OpisGreske(String opis) throws IOException {
        File datoteka = new File(PutanjeDirektorija.getEpos1(), "greske.txt");
        datoteka.getParentFile().mkdirs();
        // The text is written as given, so a text containing line breaks spans several lines of
        // the file.
        String zapis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " - " + opis + System.lineSeparator();
        Files.write(datoteka.toPath(), zapis.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
