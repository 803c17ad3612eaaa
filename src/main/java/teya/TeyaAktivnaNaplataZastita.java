/*
 * Keeps one record of a card payment in progress in an XML file under EPOS1/teya. oznaciPokretanje
 * and oznaciNeizvjesno each overwrite that record with a status and the current time. obrisi
 * removes it, and ucitaj reads it back as an AktivnaNaplata, or null when there is no file. A
 * single record exists at a time, and reading and writing both go through TeyaXmlPostavke.
 */
package teya;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import bazaKonekcije.PutanjeDirektorija;

/**
 * The double-charge guard: a started or uncertain card payment is kept in
 * EPOS1/teya/TeyaAktivnaNaplata.xml, so it outlives the program.
 */
public final class TeyaAktivnaNaplataZastita {

    private TeyaAktivnaNaplataZastita() {
    }

    public static void oznaciPokretanje(String brojRacuna, BigDecimal iznos, String valuta) {
        // Marks the start with status POKRENUTO and an empty message.
        spremi(brojRacuna, iznos, valuta, "POKRENUTO", "");
    }

    public static void oznaciNeizvjesno(String brojRacuna, BigDecimal iznos, String valuta, String poruka) {
        spremi(brojRacuna, iznos, valuta, "NEIZVJESNO", poruka);
    }

    public static void obrisi() {
        // The result of delete is ignored, so a file that cannot be deleted stays and ucitaj still
        // returns it.
        datoteka().delete();
    }

    // null when no payment is guarded
    public static AktivnaNaplata ucitaj() {
        File datoteka = datoteka();
        // Whether the file exists is the whole signal; its contents are not checked here.
        return datoteka.isFile() ? new AktivnaNaplata(TeyaXmlPostavke.procitajXml(datoteka)) : null;
    }

    private static void spremi(String brojRacuna, BigDecimal iznos, String valuta, String status, String poruka) {
        Properties zapis = new Properties();
        zapis.setProperty("BrojRacuna", brojRacuna == null ? "" : brojRacuna);
        // The time of marking, to the second, on the local clock.
        zapis.setProperty("Vrijeme", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // iznos must not be null. toPlainString avoids exponent form, so 1E+2 is written as 100.
        zapis.setProperty("Iznos", iznos.toPlainString());
        // valuta must not be null, because Properties rejects null values; brojRacuna and poruka
        // are turned into "" above for that reason.
        zapis.setProperty("Valuta", valuta);
        zapis.setProperty("Status", status);
        zapis.setProperty("Poruka", poruka == null ? "" : poruka);
        TeyaXmlPostavke.zapisiXml(datoteka(), zapis);
    }

    private static File datoteka() {
        return new File(PutanjeDirektorija.getEpos1(), "teya/TeyaAktivnaNaplata.xml");
    }

    /**
     * A read-only view over the loaded properties; each getter gives "" for a missing key.
     */
    public static final class AktivnaNaplata {

        private final Properties zapis;

        private AktivnaNaplata(Properties zapis) {
            this.zapis = zapis;
        }

        public String getBrojRacuna() {
            return zapis.getProperty("BrojRacuna", "");
        }

        public String getVrijeme() {
            return zapis.getProperty("Vrijeme", "");
        }

        public String getIznos() {
            return zapis.getProperty("Iznos", "");
        }

        public String getValuta() {
            return zapis.getProperty("Valuta", "");
        }

        public String getStatus() {
            return zapis.getProperty("Status", "");
        }

        public String getPoruka() {
            return zapis.getProperty("Poruka", "");
        }
    }
}
