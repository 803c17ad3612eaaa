/*
 * Tests opening a new business year from the previous year's database. Each test prepares last
 * year's SQLite or Access database and the saved working year. It then runs the year-opening check
 * on its own thread, because that check blocks on dialogs, and answers those dialogs from the test
 * thread through Pomoc.odgovori. Finally it joins the thread and checks the carried stock, the
 * emptied tables, the saved working year and nova-godina.log. On failure it checks that the
 * half-made copy is gone and the old year is restored.
 */
package postavke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pomoc.Pomoc.odgovori;
import static pomoc.Pomoc.sql;
import static pomoc.Pomoc.upit;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import bazaKonekcije.BazaDrajverSeting;
import bazaKonekcije.PutanjeDirektorija;
import bazaKonekcije.Vrijeme;
import bazaKreate.KreatorSqliteBaze;
import pomoc.Pomoc;

class NovaGodinaTest {

    /**
     * Only these five card columns are given; the inserts leave every other column of the row to
     * the table's own default.
     */
    private static final String KARTICA = "INSERT INTO SklKarticeMP1 (ABCSifra, Opis, Ulaz, Izlaz, Storno) VALUES ";
    /**
     * Expected carry-over: A1 gets Stanje 7 and a card Iznos of 14 (7 × Cijena 2), A2 gets 6 and
     * Iznos 6 (6 × 1), N1 ends at 0, Z0 gets no card, and V1 gets Stanje 3 with Iznos 12.
     */
    private static final String[] PODACI = {
        // A1: the cards (10 - 3, the storno row left out) win over the stock's 5.
        "INSERT INTO SkladisteMP1 VALUES ('A1', 1, 0, 2, 2.5, 5, 5)",
        KARTICA + "('A1', 'ulaz', 10, 0, 0)", KARTICA + "('A1', 'izlaz', 0, 3, 0)", KARTICA + "('A1', 'storno', 100, 0, 1)",
        // A2: cards that net to zero leave the stock's 6; N1 has a Normativ; Z0 is zero.
        "INSERT INTO SkladisteMP1 VALUES ('A2', 2, 0, 1, 1.25, 6, 6)",
        KARTICA + "('A2', 'ulaz', 2, 0, 0)", KARTICA + "('A2', 'izlaz', 0, 2, 0)",
        "INSERT INTO SkladisteMP1 VALUES ('N1', 1, 1, 3, 3, 9, 9)",
        "INSERT INTO SkladisteMP1 VALUES ('Z0', 1, 0, 1, 1, 0, 0)",
        "INSERT INTO SkladisteVP1 VALUES ('V1', 1, 0, 4, 5, 0, 3)",
        "INSERT INTO RacStavkeBL11 VALUES ('1', '2025-12-01 10:00:00', 'A1', 'Kava', 1, 2, 2)"
    };

    /**
     * The current calendar year from Vrijeme, as text such as "2026".
     */
    private String tekuca;
    /**
     * One year earlier as text, for example "2025" when tekuca is "2026"; this is the source
     * database the service copies from.
     */
    private String prosla;

    @BeforeEach
    void priprema() throws Exception {
        Pomoc.novaEpos1();
        tekuca = Vrijeme.getTekucaGodina();
        // parseInt needs tekuca to be plain digits, otherwise setup throws NumberFormatException.
        prosla = String.valueOf(Integer.parseInt(tekuca) - 1);
    }

    /**
     * The service is called with a null parent and blocks on its dialogs, so it cannot run on the
     * test thread; each caller answers those dialogs and joins the returned thread before checking
     * results.
     */
    private Thread pokreni() {
        Thread t = new Thread(() -> NovaGodinaSqliteServis.provjeriINudiOtvaranjeNoveGodine(null));
        t.start();
        return t;
    }

    /**
     * Throws if the service never wrote nova-godina.log into the business-unit folder, which fails
     * the calling test.
     */
    private static String log() throws Exception {
        return Files.readString(new File(PutanjeDirektorija.getPoslovnaJedinica(), "nova-godina.log").toPath());
    }

    @Test
    void otvaraNovuGodinuSPrijenosomStanja() throws Exception {
        KreatorSqliteBaze.kreirajAkoNePostoji(prosla);
        sql(prosla, PODACI);
        // Saving the previous year as the working year is what makes the service find a year to
        // open.
        BazaDrajverSeting.spremi("RadnaGodina", prosla);

        Thread t = pokreni();
        // The first dialog offers to carry stock over from prosla, and answering option 0 accepts
        // it; the second dialog confirms the opening.
        assertTrue(odgovori(0).contains("prenijeti stanje skladi\u0161ta iz " + prosla));
        assertTrue(odgovori(0).startsWith("Nova godina " + tekuca + " je otvorena."));
        t.join();

        // A1's 7 comes from the cards and not from the stock's 5, N1 is set to 0 because it has a
        // Normativ, and Z0 stays 0.
        assertEquals(List.of("A1|7|7", "A2|6|6", "N1|0|0", "Z0|0|0"), upit(tekuca, "SELECT ABCSifra, Stanje, Kol FROM SkladisteMP1"));
        // Only items with nonzero stock get an opening card row, so N1 and Z0 have none; the
        // RecordID of 601 is what the service writes.
        assertEquals(List.of("A1|DONOS IZ GODINE " + prosla + "|7|0|14|601", "A2|DONOS IZ GODINE " + prosla + "|6|0|6|601"),
                     upit(tekuca, "SELECT ABCSifra, Opis, Ulaz, Izlaz, Iznos, RecordID FROM SklKarticeMP1 ORDER BY ABCSifra"));
        assertEquals(List.of("V1|3|12"), upit(tekuca, "SELECT s.ABCSifra, s.Stanje, k.Iznos FROM SkladisteVP1 s JOIN SklKarticeVP1 k USING (ABCSifra)"));
        // Receipt items are not carried: the row dated in prosla is absent from the new database.
        assertEquals(List.of("0"), upit(tekuca, "SELECT COUNT(*) FROM RacStavkeBL11"));
        // The source year is left untouched, so A1 still holds its original 5 there.
        assertEquals(List.of("5"), upit(prosla, "SELECT Stanje FROM SkladisteMP1 WHERE ABCSifra = 'A1'"));
        assertEquals(tekuca, BazaDrajverSeting.procitaj("RadnaGodina", ""));
        assertTrue(log().contains("Otvaranje nove godine je zavrseno uspjesno."));

        // With the current year's database there, nothing is asked.
        Thread opet = pokreni();
        // The 10-second join bounds the wait; a thread still alive or an open dialog would mean
        // the service asked again.
        opet.join(10000);
        assertFalse(opet.isAlive() || Pomoc.imaDijaloga());
    }

    @Test
    void bezIzvorneGodinePraviPraznuBazu() throws Exception {
        Thread t = pokreni();
        // Without a prosla database, no carry-over question is asked and the only dialog is the
        // confirmation.
        assertFalse(odgovori(0).contains("prenijeti"));
        assertEquals("Nova godina " + tekuca + " je otvorena.", odgovori(0));
        t.join();
        // The new database exists and its Korisnici table is empty.
        assertEquals(List.of("0"), upit(tekuca, "SELECT COUNT(*) FROM Korisnici"));
    }

    @Test
    void greskaBriseKopijuIVracaRadnuGodinu() throws Exception {
        KreatorSqliteBaze.kreirajAkoNePostoji(prosla);
        sql(prosla, PODACI);
        // A view cannot be emptied, so the last step fails.
        sql(prosla, "CREATE VIEW RRacuni1 AS SELECT * FROM SkladisteMP1");
        BazaDrajverSeting.spremi("RadnaGodina", prosla);

        Thread t = pokreni();
        // Answering 0 accepts the carry-over, so the copy is made before the failing step is
        // reached.
        odgovori(0);
        assertTrue(odgovori(0).startsWith("Gre\u0161ka kod otvaranja nove godine"));
        t.join();
        // After the failure, the current year's database file must be removed.
        assertFalse(new File(Pomoc.baza(tekuca)).exists());
        // Both the in-memory working year and the saved one stay at prosla.
        assertEquals(prosla, Vrijeme.getRadnaGodina());
        assertEquals(prosla, BazaDrajverSeting.procitaj("RadnaGodina", ""));
        assertTrue(log().contains("Greska kod otvaranja nove godine"));
    }

    @Test
    void otvaraNovuAccessGodinu() throws Exception {
        // With BazaDriveri set to "1", the rest of this test expects the service to work on
        // firm<year>.mdb files.
        BazaDrajverSeting.spremi("BazaDriveri", "1");
        File pj = new File(PutanjeDirektorija.getPoslovnaJedinica());
        pj.mkdirs();
        File izvor = new File(pj, "firm" + prosla + ".mdb");
        // A file that is no Access database fails once it is copied; the copy must not stay.
        Files.writeString(izvor.toPath(), "nije baza");
        Thread greska = pokreni();
        odgovori(0);
        assertTrue(odgovori(0).startsWith("Gre\u0161ka kod otvaranja nove godine"));
        greska.join();
        assertFalse(new File(pj, "firm" + tekuca + ".mdb").exists());

        // The bad file is removed so UCanAccess can create a real Access 2000 file in its place,
        // as newdatabaseversion asks it to.
        izvor.delete();
        try (Connection con = access(prosla, ";newdatabaseversion=V2000"); Statement st = con.createStatement()) {
            st.executeUpdate("CREATE TABLE SkladisteMP1 (ABCSifra TEXT(20), Grupa LONG, Normativ LONG, Cijena DOUBLE, "
                    + "CijenaPDV DOUBLE, Stanje DOUBLE, Kol DOUBLE)");
            // Every column of the card table is created here, because the opening row is inserted
            // into this table.
            st.executeUpdate("CREATE TABLE SklKarticeMP1 (RecordID LONG, ABCSifra TEXT(20), Datum DATETIME, Opis TEXT(100), "
                    + "Ulaz DOUBLE, Izlaz DOUBLE, KnjizioBroj DOUBLE, IDDjelatnika LONG, Grupa LONG, Normativ LONG, Iznos DOUBLE, "
                    + "Cijena DOUBLE, CijenaPDV DOUBLE, Sat DATETIME, Timer DOUBLE, Stanje DOUBLE, Vrijednost DOUBLE, TMP1 DOUBLE, "
                    + "TMP2 DOUBLE, Lokacija LONG, RDate DATETIME, RTime DATETIME, Storno LONG, StavkaUID DOUBLE, Potrosnja LONG, PDVIndex LONG)");
            st.executeUpdate("CREATE TABLE RacStavkeBL11 (BrojRacuna TEXT(20), Kolicina DOUBLE)");
            st.executeUpdate("INSERT INTO SkladisteMP1 VALUES ('A1', 1, 0, 2, 2.5, 5, 5)");
            // A single card row holding both Ulaz 10 and Izlaz 3 still nets to 7, which beats the
            // stock's 5.
            st.executeUpdate("INSERT INTO SklKarticeMP1 (ABCSifra, Opis, Ulaz, Izlaz, Storno) VALUES ('A1', 'ulaz', 10, 3, 0)");
            st.executeUpdate("INSERT INTO RacStavkeBL11 VALUES ('1', 1)");
        }

        Thread t = pokreni();
        odgovori(0);
        assertTrue(odgovori(0).startsWith("Nova godina " + tekuca + " je otvorena."));
        t.join();
        try (Connection con = access(tekuca, "")) {
            // Access columns are DOUBLE, so values come back as 7.0 rather than 7.
            assertEquals(List.of("A1|7.0"), upit(con, "SELECT ABCSifra, Stanje FROM SkladisteMP1"));
            // Iznos 14.0 is 7 × Cijena 2, as in the SQLite case.
            assertEquals(List.of("DONOS IZ GODINE " + prosla + "|7.0|14.0"), upit(con, "SELECT Opis, Ulaz, Iznos FROM SklKarticeMP1"));
            assertEquals(List.of("0"), upit(con, "SELECT COUNT(*) FROM RacStavkeBL11"));
        }
        assertEquals(tekuca, BazaDrajverSeting.procitaj("RadnaGodina", ""));
    }

    /**
     * Builds the UCanAccess URL for firm<godina>.mdb, with the extra options placed before
     * immediatelyReleaseResources, which makes the driver let go of the file once the connection
     * closes.
     */
    private static Connection access(String godina, String opcije) throws Exception {
        File mdb = new File(PutanjeDirektorija.getPoslovnaJedinica(), "firm" + godina + ".mdb");
        return DriverManager.getConnection("jdbc:ucanaccess://" + mdb.getAbsolutePath() + opcije + ";immediatelyReleaseResources=true", "", "");
    }
}
