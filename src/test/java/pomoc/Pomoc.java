/*
 * Test helpers built on the AWT window list and on plain JDBC against SQLite. novaEpos1 clears the
 * files, the working year and all windows between tests. odgovori, prozor and imaDijaloga poll
 * Window.getWindows, so tests can wait for frames and modal dialogs opened on the event thread.
 * svi, prvi and gumb search component trees depth-first, and sql and upit run statements on one
 * year's database file.
 */
package pomoc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import bazaKonekcije.PutanjeDirektorija;
import bazaKonekcije.Vrijeme;

/** What the tests share: a fresh EPOS1, the dialogs they answer, the screens' parts and SQL on a year's database. */
public final class Pomoc {

    private Pomoc() {
    }

    public static void novaEpos1() throws Exception {
        Path epos1 = new File(PutanjeDirektorija.getEpos1()).toPath();
        if (Files.exists(epos1)) {
            try (Stream<Path> putanje = Files.walk(epos1)) {
                // Reverse order deletes children before their parents, because File.delete cannot
                // remove a non-empty directory. Failed deletes are not reported.
                putanje.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Vrijeme.setRadnaGodina(null);
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Waits for a dialog of JOptionPane, answers it with odgovor (0 = OK or Yes, or one of its options) and gives its message. */
    public static String odgovori(Object odgovor) throws Exception {
        // Polls up to 400 × 50 ms, about 20 s, before failing.
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                // Only showing dialogs that contain a JOptionPane count, and other windows are
                // skipped.
                JOptionPane pane = w instanceof JDialog && w.isShowing() ? prvi((JDialog) w, JOptionPane.class) : null;
                // Once shown, the pane resets its value, so the answer is given until the dialog closes.
                while (pane != null && w.isShowing()) {
                    SwingUtilities.invokeAndWait(() -> pane.setValue(odgovor));
                    Thread.sleep(50);
                }
                if (pane != null) {
                    // The message is read after the dialog has closed, and String.valueOf also
                    // handles a message that isn't a string.
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Nije se pojavio dijalog.");
    }

    public static boolean imaDijaloga() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public static void naEdt(Runnable posao) throws Exception {
        // Blocks until the task has run, so it must not be called from the event thread itself,
        // where invokeAndWait throws an Error.
        SwingUtilities.invokeAndWait(posao);
    }

    public static <T extends Component> List<T> svi(Container c, Class<T> tip) {
        List<T> nadeni = new ArrayList<>();
        // Depth-first in each container's component order, parents before their children, which
        // fixes the indices the tests use.
        for (Component dio : c.getComponents()) {
            if (tip.isInstance(dio)) {
                nadeni.add(tip.cast(dio));
            }
            if (dio instanceof Container) {
                nadeni.addAll(svi((Container) dio, tip));
            }
        }
        return nadeni;
    }

    public static <T extends Component> T prvi(Container c, Class<T> tip) {
        List<T> nadeni = svi(c, tip);
        return nadeni.isEmpty() ? null : nadeni.get(0);
    }

    public static AbstractButton gumb(Container c, String tekst) {
        for (AbstractButton b : svi(c, AbstractButton.class)) {
            // The button text must match exactly, including case, and the first button in search
            // order wins.
            if (tekst.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("Nema gumba " + tekst);
    }

    /** The newest shown window of that type, waiting for it a while. */
    public static <T extends Window> T prozor(Class<T> tip) throws Exception {
        // Polls up to 200 × 50 ms, about 10 s. The last match in getWindows order is returned.
        for (int i = 0; i < 200; i++) {
            T zadnji = null;
            for (Window w : Window.getWindows()) {
                if (tip.isInstance(w) && w.isShowing()) {
                    zadnji = tip.cast(w);
                }
            }
            if (zadnji != null) {
                return zadnji;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Nije otvoren prozor " + tip.getSimpleName());
    }

    public static String baza(String godina) {
        // The file firm<godina>.db in the business unit's folder, as an absolute path.
        return new File(PutanjeDirektorija.getPoslovnaJedinica(), "firm" + godina + ".db").getAbsolutePath();
    }

    public static void sql(String godina, String... naredbe) throws Exception {
        // Creates the folder so that SQLite can create the database file on first connect.
        new File(PutanjeDirektorija.getPoslovnaJedinica()).mkdirs();
        try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + baza(godina)); Statement st = con.createStatement()) {
            for (String naredba : naredbe) {
                // Statements run in order under JDBC's default auto-commit. A failing statement
                // throws and leaves the earlier ones applied.
                st.executeUpdate(naredba);
            }
        }
    }

    /** The rows of the query, each row's columns joined with '|'. */
    public static List<String> upit(String godina, String upit) throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + baza(godina))) {
            return upit(con, upit);
        }
    }

    public static List<String> upit(Connection con, String upit) throws Exception {
        List<String> redovi = new ArrayList<>();
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(upit)) {
            while (rs.next()) {
                StringBuilder red = new StringBuilder();
                // Values are read with getString, so SQL NULL appears as the text "null" in the
                // joined row.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    red.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                redovi.add(red.toString());
            }
        }
        return redovi;
    }
}
