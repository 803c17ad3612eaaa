/*
 * Drives the user-entry frame DodavanjeKorisnik and the list KorisniciPregled as a user would, on
 * a fresh EPOS1 for each test, and checks what lands in the year's Korisnici table. GUI work runs
 * on the event thread through naEdt, and Pomoc.odgovori answers the dialogs. Fields are addressed
 * by their order in the frame: alias, password, first name, surname, OIB. The tests cover saving
 * twice, duplicate aliases, OIB colouring and the check digit, adding and editing from the list,
 * and one-time password preparation.
 */
package korisnici;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pomoc.Pomoc.gumb;
import static pomoc.Pomoc.naEdt;
import static pomoc.Pomoc.odgovori;
import static pomoc.Pomoc.prozor;
import static pomoc.Pomoc.upit;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import bazaKonekcije.Vrijeme;
import bazaKreate.KreatorSqliteBaze;
import login.LozinkaSigurnost;
import pomoc.Pomoc;

class KorisniciTest {

    /**
     * Prepared once when the class loads, so rows inserted with it can be compared with what the
     * screens show and save.
     */
    private static final String HASH_TAJNA = LozinkaSigurnost.pripremiZaSpremanje("tajna");
    private String godina;

    @BeforeEach
    void priprema() throws Exception {
        Pomoc.novaEpos1();
        // The frame's mode is set through a static method, so it is set back to add mode before
        // each test.
        DodavanjeKorisnik.setvrsta(0);
        // Read only after novaEpos1 has reset the working year.
        godina = Vrijeme.getRadnaGodina();
    }

    private DodavanjeKorisnik otvori() throws Exception {
        // The frame is built and shown on the event thread, and prozor then waits until it is
        // showing.
        naEdt(() -> new DodavanjeKorisnik().setVisible(true));
        return prozor(DodavanjeKorisnik.class);
    }

    private static List<JTextField> polja(DodavanjeKorisnik f) {
        // Collects the text fields depth-first in component order, and the indices used throughout
        // rely on that order.
        return Pomoc.svi(f.getContentPane(), JTextField.class);
    }

    private static void upisi(DodavanjeKorisnik f, String... vrijednosti) throws Exception {
        naEdt(() -> {
            for (int i = 0; i < vrijednosti.length; i++) {
                // Values fill the fields in order, so upisi(f, "ana") sets only the first field.
                polja(f).get(i).setText(vrijednosti[i]);
            }
        });
    }

    // As a mouse click does, focus leaves the fields before SPREMI is pressed.
    private static String spremi(DodavanjeKorisnik f) throws Exception {
        AbstractButton spremi = gumb(f.getContentPane(), "SPREMI");
        // Waits up to 50 × 20 ms = 1 s for the frame to gain focus, because requestFocusInWindow
        // only moves focus inside a focused window.
        for (int i = 0; i < 50 && !f.isFocused(); i++) {
            Thread.sleep(20);
        }
        naEdt(spremi::requestFocusInWindow);
        // Waits up to 2 s for focus to reach SPREMI, which makes the fields' focus-lost checks run
        // before the click. The loop also stops if the frame loses focus.
        for (int i = 0; i < 100 && f.isFocused() && f.getFocusOwner() != spremi; i++) {
            Thread.sleep(20);
        }
        // The click goes through invokeLater rather than naEdt because it opens a modal dialog,
        // which would block invokeAndWait until answered. odgovori(0) presses OK and returns the
        // dialog's message.
        SwingUtilities.invokeLater(spremi::doClick);
        return odgovori(0);
    }

    private void korisnici(String... redovi) throws Exception {
        // The database must exist before rows go in. Each row is a complete VALUES list in the
        // table's column order.
        KreatorSqliteBaze.kreirajAkoNePostoji(godina);
        for (String red : redovi) {
            Pomoc.sql(godina, "INSERT INTO Korisnici VALUES (" + red + ")");
        }
    }

    @Test
    void spremaNovogKorisnikaSPripremljenomLozinkom() throws Exception {
        DodavanjeKorisnik f = otvori();
        upisi(f, "marko", "tajna", "Marko", "Maric", "69435151530");
        // The combo's index 2 is expected to store Ovlast 999, as the query below checks. A user
        // left at the default gets 1.
        naEdt(() -> Pomoc.prvi(f.getContentPane(), JComboBox.class).setSelectedIndex(2));
        assertEquals("Korisnik je spremljen", spremi(f));
        // A second SPREMI saves the same user again, not a new one.
        assertEquals("Korisnik je spremljen", spremi(f));

        // As NOVI KORISNIK does, the next frame starts in add mode.
        DodavanjeKorisnik.setvrsta(0);
        DodavanjeKorisnik drugi = otvori();
        upisi(drugi, "iva", "lozinka", "Iva", "Ivic", "12345678903");
        spremi(drugi);
        f.dispose();
        drugi.dispose();

        List<String> redovi = upit(godina, "SELECT ID, AliasName, Ovlast, Sifra FROM Korisnici ORDER BY ID");
        assertEquals(2, redovi.size());
        // IDs follow the save order, 1 and then 2, and passwords are stored as pbkdf2-sha256
        // strings without the plain text.
        assertTrue(redovi.get(0).startsWith("1|marko|999|pbkdf2-sha256$"), redovi.get(0));
        assertTrue(redovi.get(1).startsWith("2|iva|1|pbkdf2-sha256$"), redovi.get(1));
        assertFalse(redovi.get(0).contains("tajna"));
    }

    @Test
    void postojeceImeJavljaIZadrzavaFokus() throws Exception {
        korisnici("1, 'ana', '" + HASH_TAJNA + "', 'Ana', 'Anic', '69435151530', '1'");
        DodavanjeKorisnik f = otvori();
        JTextField ime = polja(f).get(0);
        // Tab is pressed only once the field holds the focus, as a user's would be.
        for (int i = 0; i < 100 && !ime.isFocusOwner(); i++) {
            naEdt(ime::requestFocus);
            Thread.sleep(50);
        }
        upisi(f, "ana");
        // transferFocus stands in for a Tab press, so the alias field's focus-lost check opens the
        // "already exists" dialog.
        SwingUtilities.invokeLater(ime::transferFocus);
        assertTrue(odgovori(0).startsWith("Korisnik već postoji!"));
        // Focus may need a few event cycles to return to the field after the dialog closes, so
        // this waits up to 5 s.
        for (int i = 0; i < 100 && f.getMostRecentFocusOwner() != ime; i++) {
            Thread.sleep(50);
        }
        assertEquals(ime, f.getMostRecentFocusOwner());
    }

    @Test
    void oibJeZelenIliRuzicast() throws Exception {
        // Not shown, so that no focus moves on its own.
        DodavanjeKorisnik[] okvir = new DodavanjeKorisnik[1];
        naEdt(() -> okvir[0] = new DodavanjeKorisnik());
        JTextField oib = polja(okvir[0]).get(4);
        // Both a wrong check digit and an empty field must open the dialog and turn the field
        // pink.
        for (String neispravan : new String[]{"69435151531", ""}) {
            oib.setText(neispravan);
            // The listener shows a modal dialog, so it is started with invokeLater and odgovori
            // answers it.
            SwingUtilities.invokeLater(() -> izgubiFokus(oib));
            assertEquals("Oib je neispravan", odgovori(0));
            assertEquals(Color.PINK, oib.getBackground());
        }
        oib.setText("69435151530");
        // A valid OIB opens no dialog, so naEdt can wait for the listener to finish.
        naEdt(() -> izgubiFokus(oib));
        assertEquals(Color.GREEN, oib.getBackground());
        assertFalse(Pomoc.imaDijaloga());
    }

    private static void izgubiFokus(JTextField polje) {
        for (FocusListener l : polje.getFocusListeners()) {
            // Each listener is called directly with a synthetic FOCUS_LOST event, with no real
            // change of focus.
            l.focusLost(new FocusEvent(polje, FocusEvent.FOCUS_LOST));
        }
    }

    @Test
    void kontrolnaZnamenkaOiba() {
        assertTrue(DodavanjeKorisnik.validirajOIB("12345678903"));
        // The check value 10 is written as the digit 0.
        assertTrue(DodavanjeKorisnik.validirajOIB("10000000000"));
        assertFalse(DodavanjeKorisnik.validirajOIB("10000000001"));
        // Ten digits and a non-digit are rejected as well, not only a wrong check digit.
        assertFalse(DodavanjeKorisnik.validirajOIB("1234567890"));
        assertFalse(DodavanjeKorisnik.validirajOIB("1234567890a"));
    }

    @Test
    void pregledDodajeIUredujeKorisnika() throws Exception {
        korisnici("1, 'ana', '" + HASH_TAJNA + "', 'Ana', 'Anic', '69435151530', '1'",
                  "2, 'ivo', 'x', 'Ivo', 'Ivic', '12345678903', '999'");
        // In mode 1, IZLAZ leads to KorisniciPregled.
        DodavanjeKorisnik.setvrsta(1);
        DodavanjeKorisnik f = otvori();
        naEdt(() -> gumb(f.getContentPane(), "IZLAZ").doClick());
        KorisniciPregled pregled = prozor(KorisniciPregled.class);
        JTable tablica = Pomoc.prvi(pregled.getContentPane(), JTable.class);
        assertEquals(2, tablica.getRowCount());
        // The list shows ID, alias, first name, surname, OIB and Ovlast, but no password.
        assertEquals("[1, ana, Ana, Anic, 69435151530, 1]", red(tablica, 0));

        naEdt(() -> gumb(pregled.getContentPane(), "NOVI KORISNIK").doClick());
        DodavanjeKorisnik novi = prozor(DodavanjeKorisnik.class);
        upisi(novi, "luka", "abc", "Luka", "Lukic", "10000000000");
        assertEquals("Korisnik je spremljen", spremi(novi));
        // The new user gets the next ID, 3, after the two inserted rows.
        assertEquals(List.of("3|luka"), upit(godina, "SELECT ID, AliasName FROM Korisnici WHERE ID = 3"));

        naEdt(() -> gumb(novi.getContentPane(), "IZLAZ").doClick());
        KorisniciPregled drugi = prozor(KorisniciPregled.class);
        JTable popis = Pomoc.prvi(drugi.getContentPane(), JTable.class);
        assertEquals(3, popis.getRowCount());
        naEdt(() -> {
            popis.setRowSelectionInterval(0, 0);
            gumb(drugi.getContentPane(), "UREDI KORISNIKA").doClick();
        });
        DodavanjeKorisnik uredi = prozor(DodavanjeKorisnik.class);
        assertEquals("ana", polja(uredi).get(0).getText());
        // The edit form shows the stored hash in the password field. Saving it back keeps it
        // unchanged because pripremiZaSpremanje returns an already prepared value as it is.
        assertEquals(HASH_TAJNA, polja(uredi).get(1).getText());
        naEdt(() -> polja(uredi).get(2).setText("Anica"));
        assertEquals("Korisnik je spremljen", spremi(uredi));
        // Luka's hash is read from the table, because preparing the same password twice gives
        // different results, as lozinkaSePripremaJednom shows.
        assertEquals(List.of("1|ana|Anica|" + HASH_TAJNA, "2|ivo|Ivo|x", "3|luka|Luka|" + upit(godina, "SELECT Sifra FROM Korisnici WHERE ID = 3").get(0)),
                     upit(godina, "SELECT ID, AliasName, Ime, Sifra FROM Korisnici ORDER BY ID"));
    }

    private static String red(JTable tablica, int red) {
        // Joins a table row in the form of List.toString, with cells from getValueAt.
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < tablica.getColumnCount(); i++) {
            sb.append(i > 0 ? ", " : "").append(tablica.getValueAt(red, i));
        }
        return sb.append("]").toString();
    }

    @Test
    void lozinkaSePripremaJednom() {
        String prva = LozinkaSigurnost.pripremiZaSpremanje("tajna");
        // The shape is pbkdf2-sha256$digits$base64$base64. A second preparation of "tajna" differs
        // from the first, and preparing an already prepared value leaves it unchanged.
        assertTrue(prva.matches("pbkdf2-sha256\\$\\d+\\$[A-Za-z0-9+/=]+\\$[A-Za-z0-9+/=]+"), prva);
        assertNotEquals(prva, HASH_TAJNA);
        assertEquals(prva, LozinkaSigurnost.pripremiZaSpremanje(prva));
    }
}
