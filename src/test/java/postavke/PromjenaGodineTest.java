/*
 * Tests the window that changes the working year. Its year list is built from firm<year>.mdb and
 * .db files in the business-unit folder, matched regardless of case. The list also holds the
 * current year and the saved year, even when they have no file, and is ordered newest first, with
 * the saved year preselected. Choosing a year and clicking the button saves it, warns when it is
 * not the current year, closes the window and creates the kasa folder. A later start then reads
 * that year and opens its database.
 */
package postavke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pomoc.Pomoc.naEdt;

import java.io.File;
import java.sql.Connection;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import bazaKonekcije.BazaDrajverSeting;
import bazaKonekcije.KonekcijaFactory;
import bazaKonekcije.PutanjeDirektorija;
import bazaKonekcije.Vrijeme;
import pomoc.Pomoc;

class PromjenaGodineTest {

    @Test
    void nudiGodineBazaISpremaOdabranu() throws Exception {
        Pomoc.novaEpos1();
        String tekuca = Vrijeme.getTekucaGodina();
        BazaDrajverSeting.spremi("RadnaGodina", "2024");
        File pj = new File(PutanjeDirektorija.getPoslovnaJedinica());
        pj.mkdirs();
        // FIRM2022.DB counts despite its upper case, while firm2020.txt is not offered because of
        // its extension.
        for (String ime : new String[]{"firm2021.mdb", "FIRM2022.DB", "firm2023.db", "firm2020.txt"}) {
            new File(pj, ime).createNewFile();
        }

        naEdt(() -> new PromjenaGodine().setVisible(true));
        PromjenaGodine okvir = Pomoc.prozor(PromjenaGodine.class);
        JComboBox<?> godine = Pomoc.prvi(okvir.getContentPane(), JComboBox.class);
        StringBuilder ponudene = new StringBuilder();
        for (int i = 0; i < godine.getItemCount(); i++) {
            ponudene.append(godine.getItemAt(i)).append(' ');
        }
        // 2024 is offered only because it is the saved working year; no file exists for it.
        assertEquals(tekuca + " 2024 2023 2022 2021 ", ponudene.toString());
        assertEquals("2024", godine.getSelectedItem());

        naEdt(() -> godine.setSelectedItem("2023"));
        // The click is queued with invokeLater because it opens a modal message that would
        // otherwise block the test thread; odgovori answers it from here.
        SwingUtilities.invokeLater(() -> Pomoc.gumb(okvir.getContentPane(), "PROMJENI GODINU").doClick());
        String poruka = Pomoc.odgovori(0);
        assertTrue(poruka.startsWith("Radna godina je promijenjena na 2023."), poruka);
        assertTrue(poruka.contains("Blagajna se neće otvarati dok odabrana godina nije tekuća godina " + tekuca), poruka);
        // The empty task waits until the EDT has finished the queued dispose.
        naEdt(() -> { });
        assertFalse(okvir.isDisplayable());
        assertTrue(new File(PutanjeDirektorija.getEpos1(), "kasa").isDirectory());

        // The next start reads the saved year, and the next screens open its database.
        Vrijeme.setRadnaGodina(null);
        assertEquals("2023", Vrijeme.getRadnaGodina());
        try (Connection con = KonekcijaFactory.otvori()) {
            assertTrue(con.getMetaData().getURL().endsWith("/firm2023.db"));
        }

        naEdt(() -> new PromjenaGodine().setVisible(true));
        PromjenaGodine drugi = Pomoc.prozor(PromjenaGodine.class);
        naEdt(() -> Pomoc.prvi(drugi.getContentPane(), JComboBox.class).setSelectedItem(tekuca));
        SwingUtilities.invokeLater(() -> Pomoc.gumb(drugi.getContentPane(), "PROMJENI GODINU").doClick());
        // Choosing the current year gives the plain message, without the warning about the till.
        assertEquals("Radna godina je promijenjena na " + tekuca + ".", Pomoc.odgovori(0));
    }
}
