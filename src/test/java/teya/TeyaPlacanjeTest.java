/*
 * Tests card payment authorization through TeyaAutorizacijaPlacanja.autoriziraj. The bridge jar
 * runs with the test's own JDK, and the outcome it reports is chosen by writing ishod.txt into
 * TEYA beforehand. Each payment runs on a pool thread, because its dialogs block until
 * Pomoc.odgovori answers them. Afterwards the tests check the boolean result, the TeyaTransakcije
 * rows, the active-payment guard, the saved last error and teya.log. Some helpers are static so
 * that TeyaOdspajanjeTest can reuse them.
 */
package teya;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pomoc.Pomoc.odgovori;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import bazaKonekcije.KonekcijaFactory;
import pomoc.Pomoc;
import postavke.BlagajnaPostavke;

// Card payments through autoriziraj, with the stand-in bridge jar in EPOS1/teya (working dir target/radni).
class TeyaPlacanjeTest {

    /**
     * A relative path, so it resolves against the JVM's working directory, which is also where the
     * bridge reads ishod.txt.
     */
    static final Path TEYA = Path.of("EPOS1", "teya");

    // A fresh EPOS1 with the bridge jar; Teya on and configured.
    @BeforeEach
    void pripremi() throws Exception {
        Pomoc.novaEpos1();
        Files.createDirectories(TEYA);
        // The jar is taken from the parent of the working directory and copied into TEYA.
        Files.copy(Path.of("..", "teya-linux-bridge.jar"), TEYA.resolve("teya-linux-bridge.jar"));
        TeyaPostavke.setUkljuceno("1");
        TeyaPostavke.setPosLinkClientId("klijent");
        TeyaPostavke.setPosLinkClientSecret("tajna");
        TeyaPostavke.setEposInstanceId("epos-1");
        // The bridge runs on the same java binary as the test itself.
        TeyaPostavke.setJvmSdkJavaPutanja(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        // An empty bridge path leaves the service to find the jar in TEYA, which is why moving or
        // deleting it there makes payments fail.
        TeyaPostavke.setJvmSdkBridgePutanja("");
        TeyaPostavke.setMerchantStoreId("S1");
        TeyaPostavke.setZadnjaGreska("");
    }

    static void ishod(String ishod) throws Exception {
        // The bridge reads this file on each payment; without it, the bridge approves.
        Files.writeString(TEYA.resolve("ishod.txt"), ishod);
    }

    static Properties xml(String ime) {
        return TeyaXmlPostavke.procitajXml(TEYA.resolve(ime).toFile());
    }

    static String log() throws Exception {
        return Files.readString(TEYA.resolve("teya.log"));
    }

    // Card payment K of 12.50 on a worker thread, since the dialogs block it.
    static CompletableFuture<Boolean> naplati(String brojRacuna) {
        BlagajnaPostavke.setNaciniPlacanja("K");
        return CompletableFuture.supplyAsync(() -> TeyaAutorizacijaPlacanja.autoriziraj(null, brojRacuna, new BigDecimal("12.50")));
    }

    static boolean rezultat(CompletableFuture<Boolean> naplata) throws Exception {
        // The 60-second limit turns a dialog nobody answers into a timeout instead of a hung test.
        return naplata.get(60, TimeUnit.SECONDS);
    }

    // Status|GatewayPaymentId|NacinPlacanja|VrstaKartice of each TeyaTransakcije row
    static List<String> redovi() throws Exception {
        List<String> redovi = new ArrayList<>();
        // Every row's Iznos is also checked against 12.50 with compareTo, so a stored 12.5 passes
        // as well.
        try (Connection con = KonekcijaFactory.otvori(); ResultSet rs = con.createStatement().executeQuery(
                "SELECT Status, GatewayPaymentId, NacinPlacanja, VrstaKartice, Iznos FROM TeyaTransakcije ORDER BY ID")) {
            while (rs.next()) {
                redovi.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4));
                assertEquals(0, new BigDecimal("12.50").compareTo(rs.getBigDecimal(5)));
            }
        }
        return redovi;
    }

    @Test
    void odobrenaNaplata() throws Exception {
        Files.createDirectories(Path.of("EPOS1", "kasa"));
        // VrstaKartice.txt lists the card types, and the approved row is expected to take
        // MASTERCARD, the first one.
        Files.writeString(Path.of("EPOS1", "kasa", "VrstaKartice.txt"), "MASTERCARD\nVISA\n");
        assertTrue(rezultat(naplati("R-1")));
        // An approved payment removes the guard.
        assertNull(TeyaAktivnaNaplataZastita.ucitaj());
        List<String> redovi = redovi();
        assertEquals(1, redovi.size());
        assertTrue(redovi.get(0).matches("ODOBRENO\\|[0-9a-f-]{36}\\|K\\|MASTERCARD"), redovi.get(0));
        // "ODOBRENO|" is 9 characters long, so characters 9 to 45 are the 36-character payment id.
        assertTrue(log().contains("Karticno placanje odobreno za racun R-1 | gatewayPaymentId=" + redovi.get(0).substring(9, 45)));

        // cash asks no terminal: a failing one would not give true
        ishod("ERROR");
        // With payment method G, autoriziraj returns true although ishod is ERROR, and no row is
        // added.
        BlagajnaPostavke.setNaciniPlacanja("G");
        assertTrue(TeyaAutorizacijaPlacanja.autoriziraj(null, "R-2", BigDecimal.ONE));
        assertEquals(1, redovi().size());
    }

    @Test
    void odbijenaIOtkazanaNaplata() throws Exception {
        // Each case has the form bridge outcome|stored status|message shown to the user.
        for (String slucaj : List.of("DECLINED|ODBIJENO|Kartica je odbijena.", "CANCELLED|OTKAZANO|Placanje je otkazano na terminalu.")) {
            String[] s = slucaj.split("\\|");
            ishod(s[0]);
            CompletableFuture<Boolean> naplata = naplati("R-1");
            assertTrue(odgovori(0).startsWith(s[2] + "\n\nRacun ostaje otvoren"));
            assertFalse(rezultat(naplata));
            // A refused payment switches the method back to G.
            assertEquals("G", BlagajnaPostavke.getNaciniPlacanja());
            assertNull(TeyaAktivnaNaplataZastita.ucitaj());
            List<String> redovi = redovi();
            // A refused payment stores no payment id and no card type.
            assertEquals(s[1] + "||G|", redovi.get(redovi.size() - 1));
            assertTrue(xml("TeyaPostavke.xml").getProperty("ZadnjaGreska").startsWith(s[2] + "\n\nRacun ostaje otvoren"));
        }
    }

    @Test
    void bezOdgovoraIGreskaOstavljajuNeizvjesnuZastitu() throws Exception {
        // With NONE the bridge prints no result line, and the guard is left with status
        // NEIZVJESNO.
        ishod("NONE");
        CompletableFuture<Boolean> naplata = naplati("R-1");
        assertTrue(odgovori(0).startsWith("Linux Teya SDK bridge nije vratio rezultat."));
        assertFalse(rezultat(naplata));
        assertEquals("NEIZVJESNO", TeyaAktivnaNaplataZastita.ucitaj().getStatus());

        // a new try charges again; the terminal's error comes with the technical trace
        ishod("ERROR");
        naplata = naplati("R-1");
        // While a guard is uncertain, the next payment first asks what to do, showing the guard's
        // status; choosing a new try charges the card again.
        assertTrue(odgovori("Kartica nije prosla - novi pokusaj").contains("Status zastite: NEIZVJESNO"));
        odgovori(0);
        // The answer on the first dialog brings up a second one, which holds the technical
        // details.
        String detalji = odgovori(0);
        assertTrue(detalji.contains("Tehnicki trag:\nTeya rezultat za racun R-1: Greska terminala (ERROR).")
                && detalji.contains("SDK: LINUX_JVM\nOkruzenje: TEST\nStore: S1"), detalji);
        assertFalse(rezultat(naplata));
        assertEquals("Greska terminala (ERROR).", TeyaAktivnaNaplataZastita.ucitaj().getPoruka());

        // "Kartica je prosla" records the payment without the terminal (its jar is gone)
        Files.delete(TEYA.resolve("teya-linux-bridge.jar"));
        naplata = naplati("R-1");
        odgovori("Kartica je prosla - ispisi i fiskaliziraj");
        assertTrue(rezultat(naplata));
        assertNull(TeyaAktivnaNaplataZastita.ucitaj());

        // a missing bridge jar is uncertain too; Odustani stops
        naplata = naplati("R-1");
        // With no guard left, no question is asked: the missing jar gives an error and an
        // uncertain guard.
        assertTrue(odgovori(0).startsWith("Ne mogu pronaci Linux Teya SDK bridge"));
        assertFalse(rezultat(naplata));
        naplata = naplati("R-1");
        // Odustani on the question returns false, keeps the guard and adds no row.
        odgovori("Odustani");
        assertFalse(rezultat(naplata));
        assertEquals("NEIZVJESNO", TeyaAktivnaNaplataZastita.ucitaj().getStatus());
        // Four rows are stored: two from the NONE and ERROR attempts, one from the manual approval
        // and one from the missing jar; Odustani adds none.
        assertEquals(List.of("GRESKA||G|", "GRESKA||G|", "ODOBRENO||K|", "GRESKA||G|"), redovi());
    }

    @Test
    void nekonfiguriranaTeya() throws Exception {
        TeyaPostavke.setPosLinkClientSecret("");
        // A value made only of a space counts as missing, like an empty one, and both names are
        // listed in the message.
        TeyaPostavke.setEposInstanceId(" ");
        CompletableFuture<Boolean> naplata = naplati("R-1");
        assertTrue(odgovori(0).startsWith("Teya nije konfigurirana. Nedostaje: Client secret, EPOS instance ID."));
        assertTrue(odgovori(0).contains("Tehnicki trag:"));
        assertFalse(rezultat(naplata));
        assertNull(TeyaAktivnaNaplataZastita.ucitaj());
        // A payment stopped by missing settings still stores a row, but leaves no guard.
        assertEquals(List.of("NIJE_KONFIGURIRANO||G|"), redovi());
    }

    @Test
    void nepoznataVrijednostDajeZadano() {
        // from ignores surrounding spaces and letter case; "prod" and null fall back to TEST, and
        // "linux" falls back to WINDOWS_STARI.
        assertEquals(TeyaOkruzenje.PRODUKCIJA, TeyaOkruzenje.from(" produkcija "));
        assertEquals(TeyaOkruzenje.TEST, TeyaOkruzenje.from("prod"));
        assertEquals(TeyaOkruzenje.TEST, TeyaOkruzenje.from(null));
        assertEquals(TeyaSdkVrsta.LINUX_JVM, TeyaSdkVrsta.from("Linux_Jvm"));
        assertEquals(TeyaSdkVrsta.WINDOWS_STARI, TeyaSdkVrsta.from("linux"));
    }
}
