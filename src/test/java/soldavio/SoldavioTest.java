/*
 * Tests the sales-by-article report for a date range. The test fills receipt items lying on both
 * sides of the range limits and opens the date window with a from and a to date. It checks that
 * the button and Enter in the to field both open the same table of article, name, quantity and
 * amount, followed by a total. It also checks that the button closes the date window and that
 * Escape closes it without showing a report.
 */
package soldavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static pomoc.Pomoc.naEdt;

import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import bazaKonekcije.Vrijeme;
import bazaKreate.KreatorSqliteBaze;
import pomoc.Pomoc;

class SoldavioTest {

    /**
     * The first formatted field is the from date and the second is the to date; parse errors are
     * rethrown unchecked because the EDT lambda cannot throw checked exceptions.
     */
    private static SoldavioDatum otvori(String od, String doDatuma) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        naEdt(() -> new SoldavioDatum().setVisible(true));
        SoldavioDatum okvir = Pomoc.prozor(SoldavioDatum.class);
        naEdt(() -> {
            try {
                Pomoc.svi(okvir.getContentPane(), JFormattedTextField.class).get(0).setValue(format.parse(od));
                Pomoc.svi(okvir.getContentPane(), JFormattedTextField.class).get(1).setValue(format.parse(doDatuma));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return okvir;
    }

    /**
     * Cells in the first three columns end with "|" and later ones with "; ", so a row reads
     * "A1|Kava|3|4.5; ". The last label's text, the total, is appended at the end.
     */
    private static String promet(SoldavioTabela tabela) {
        JTable tablica = Pomoc.prvi(tabela.getContentPane(), JTable.class);
        StringBuilder sb = new StringBuilder();
        for (int red = 0; red < tablica.getRowCount(); red++) {
            for (int i = 0; i < tablica.getColumnCount(); i++) {
                sb.append(tablica.getValueAt(red, i)).append(i < 3 ? "|" : "; ");
            }
        }
        List<JLabel> natpisi = Pomoc.svi(tabela.getContentPane(), JLabel.class);
        return sb.append(natpisi.get(natpisi.size() - 1).getText()).toString();
    }

    @Test
    void pregledavaPrometRazdobljaPoArtiklu() throws Exception {
        Pomoc.novaEpos1();
        String godina = Vrijeme.getRadnaGodina();
        KreatorSqliteBaze.kreirajAkoNePostoji(godina);
        // The rows on 28.02 at 23:59:59 and on 03.03 at midnight fall outside the range, while
        // both rows on 02.03 count, so the whole to day is included.
        Pomoc.sql(godina,
                "INSERT INTO RacStavkeBL11 VALUES ('1', '2026-02-28 23:59:59', 'A1', 'Kava', 5, 1, 5)",
                "INSERT INTO RacStavkeBL11 VALUES ('2', '2026-03-01 00:00:00', 'B2', 'Sok', 1, 2, 2)",
                "INSERT INTO RacStavkeBL11 VALUES ('3', '2026-03-02 10:00:00', 'A1', 'Kava', 1, 1.5, 1.5)",
                "INSERT INTO RacStavkeBL11 VALUES ('4', '2026-03-02 23:59:59', 'A1', 'Kava', 2, 1.5, 3)",
                "INSERT INTO RacStavkeBL11 VALUES ('5', '2026-03-03 00:00:00', 'A1', 'Kava', 5, 1.5, 7.5)");
        // Within the range, A1 sums to quantity 1 + 2 = 3 and amount 1.5 + 3 = 4.5, and with B2's
        // 2 the total is 6.50.
        String ocekivano = "A1|Kava|3|4.5; B2|Sok|1|2; UKUPNO: 6.50";

        SoldavioDatum gumbom = otvori("01.03.2026", "02.03.2026");
        naEdt(() -> Pomoc.gumb(gumbom.getContentPane(), "PREGLEDAJ SOLDAVIO").doClick());
        SoldavioTabela tabela = Pomoc.prozor(SoldavioTabela.class);
        assertEquals(ocekivano, promet(tabela));
        assertFalse(gumbom.isDisplayable());
        naEdt(tabela::dispose);

        SoldavioDatum enterom = otvori("01.03.2026", "02.03.2026");
        // postActionEvent fires the field's action, just as Enter would, and the report opens with
        // the same result.
        naEdt(() -> Pomoc.svi(enterom.getContentPane(), JFormattedTextField.class).get(1).postActionEvent());
        assertEquals(ocekivano, promet(Pomoc.prozor(SoldavioTabela.class)));

        SoldavioDatum esc = otvori("01.03.2026", "01.03.2026");
        JFormattedTextField polje = Pomoc.svi(esc.getContentPane(), JFormattedTextField.class).get(0);
        naEdt(polje::requestFocus);
        // Waits up to 100 × 20 ms for the field to gain focus, because the Escape binding is
        // resolved from the focused component.
        for (int i = 0; i < 100 && esc.getFocusOwner() != polje; i++) {
            Thread.sleep(20);
        }
        // processKeyBindings sends the key press through the binding maps directly, without a real
        // keyboard.
        naEdt(() -> SwingUtilities.processKeyBindings(new KeyEvent(polje, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                                                                   KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
        assertFalse(esc.isDisplayable());
    }
}
