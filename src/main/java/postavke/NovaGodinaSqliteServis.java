/*
 * Opens a new year's stock database when none exists for the current year, carrying each article's
 * stock balance over from an earlier year's file. provjeriINudiOtvaranjeNoveGodine looks for a
 * firmNNNN.db or firmNNNN.mdb file in the PutanjeDirektorija.getPoslovnaJedinica() directory,
 * picks a source year and asks the user. otvoriNovuGodinu then switches the working year, copies
 * the source file and runs obradiKopiranuBazu on the copy. That routine computes balances, clears
 * cards and stock, writes carry-over rows and empties turnover tables, all in one transaction.
 * Every step appends to nova-godina.log, which each opening attempt truncates first.
 */
package postavke;

import bazaKonekcije.AccessUSqliteKonverter;
import bazaKonekcije.BazaDrajverSeting;
import bazaKonekcije.Bazedrajveri;
import bazaKonekcije.PutanjeDirektorija;
import bazaKonekcije.Vrijeme;

import bazaKreate.KreatorSqliteBaze;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import login.InicijalizacijaDirektorija;

public final class NovaGodinaSqliteServis {

    /**
     * Both patterns require exactly four digits between "firm" and the extension and ignore case,
     * so FIRMnnnn.DB matches but firm24.db does not; group 1 is the year string.
     */
    private static final Pattern SQLITE_BAZA = Pattern.compile("^firm(\\d{4})\\.db$", Pattern.CASE_INSENSITIVE);
    private static final Pattern ACCESS_BAZA = Pattern.compile("^firm(\\d{4})\\.mdb$", Pattern.CASE_INSENSITIVE);

    /**
     * Table names that procistiAccessZaNovuGodinu keeps and prenesiMaticeIStanje copies from the
     * source database; the comparison in procistiAccessZaNovuGodinu is case-sensitive.
     */
    private static final String[] TABLICE_ZA_PRIJENOS = new String[]{
        "CijeneMP1", "CijeneVP1", "DI", "Grupe", "Info", "Kkartice", "KPI", "KPI_sifre",
        "Korisnici", "KreditiMP1", "Modeli", "NormativiMP1", "NormativiVP1", "POSKupci",
        "Partneri", "Podaci1", "Proizvodjaci", "SkladisteMP1", "SkladisteVP1", "Stolovi",
        "VlasniciVozila", "Vozila"
    };

    /**
     * Tables that obrisiPrometneTablice empties in the copied database once the carry-over is
     * written; the two till tables named by BlagajnaPostavke are added to these at run time.
     */
    private static final String[] TABLICE_ZA_BRISANJE_NAKON_DONOSA = new String[]{
        "RacuniBL11", "RacStavkeBL11", "NefRacuniBL11",
        "RRacuni1", "RRacuniStavke1",
        "RRacuniStavkeVP1", "RRacuniVP1",
        "KnjigaPopisaMP1", "KnjigaPopisaVP1",
        "KnjigaPrometa1"
    };

    /**
     * The class only holds static helpers, so it cannot be instantiated.
     */
    private NovaGodinaSqliteServis() {
    }

    /**
     * Runs the check with no parent window; System.exit ends the JVM even if Swing threads started
     * by the dialogs are still alive.
     */
    public static void main(String[] args) {
        provjeriINudiOtvaranjeNoveGodine(null);
        System.exit(0);
    }

    /**
     * Returns without any dialog when the driver is neither of the supported kinds or when the
     * current year's database already exists, so it can be called on every start-up. Otherwise it
     * asks once, opens the year and reports the result.
     */
    public static void provjeriINudiOtvaranjeNoveGodine(Component parent) {
        try {
            if (!podrzavaNovuGodinuZaAktivniDriver()) {
                return;
            }

            String tekucaGodina = Vrijeme.getTekucaGodina();
            if (postojiBazaZaGodinu(tekucaGodina)) {
                return;
            }

            // May be null when no other year's file exists; the question then offers only a new
            // year, and the result depends on the driver in otvoriNovuGodinu.
            String izvornaGodina = odrediIzvornuGodinu(tekucaGodina);

            StringBuilder poruka = new StringBuilder();
            poruka.append("Ne postoji baza za teku\u0107u godinu ").append(tekucaGodina).append(".\n\n");
            poruka.append("\u017delite li otvoriti novu godinu");
            if (izvornaGodina != null) {
                poruka.append(" i prenijeti stanje skladi\u0161ta iz ").append(izvornaGodina);
            }
            poruka.append("?");

            int odgovor = JOptionPane.showConfirmDialog(
                    parent,
                    poruka.toString(),
                    "Nova godina",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
            );

            // NO, or closing the dialog (CLOSED_OPTION), also counts as a refusal, and nothing is
            // created.
            if (odgovor != JOptionPane.YES_OPTION) {
                return;
            }

            otvoriNovuGodinu(izvornaGodina, tekucaGodina);
            StringBuilder gotovo = new StringBuilder();
            gotovo.append("Nova godina ").append(tekucaGodina).append(" je otvorena.");
            if (izvornaGodina != null) {
                gotovo.append("\nPreneseno je stanje skladi\u0161ta iz godine ").append(izvornaGodina).append(".");
            }

            JOptionPane.showMessageDialog(parent, gotovo.toString());

        } catch (Exception e) {
            // Errors from any step end here, including those after the copy. They are logged with
            // the stack trace and shown to the user; otvoriNovuGodinu has already deleted a copy
            // that failed and applied the previous working year again.
            log("Greska kod otvaranja nove godine", e);
            e.printStackTrace();
            JOptionPane.showMessageDialog(
                    parent,
                    "Gre\u0161ka kod otvaranja nove godine:\n" + e.getMessage(),
                    "Nova godina",
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * The working year is switched first so that later settings and paths refer to the target
     * year. The Access branch needs a source year and file, while the SQLite branch falls back to
     * an empty database. On success the year is saved, drivers are set again and directories are
     * ensured.
     */
    public static void otvoriNovuGodinu(String izvornaGodina, String ciljnaGodina) throws Exception {
        // Truncates the log, so the file holds only this attempt plus any error that the caller
        // appends afterwards.
        resetirajLog();
        log("Pocetak otvaranja nove godine. Driver=" + BazaDrajverSeting.getBazaDriveri()
                + " | izvornaGodina=" + izvornaGodina
                + " | ciljnaGodina=" + ciljnaGodina);

        // The target year is applied before any file is copied or created. If a later step throws,
        // the previous working year is applied again.
        String prethodnaGodina = Vrijeme.getRadnaGodina();
        RadnaGodinaPostavke.primijeniRadnuGodinu(ciljnaGodina);
        log("Radna godina privremeno postavljena na " + ciljnaGodina);

        try {
            // jeAccessDriver decides the branch; every other driver that passed
            // podrzavaNovuGodinuZaAktivniDriver takes the SQLite path.
            if (jeAccessDriver()) {
                log("Aktivan je Access driver. Pokrecem Access tok.");
                otvoriNovuGodinuAccess(izvornaGodina, ciljnaGodina);
            } else {
                File ciljnaBaza = bazaDatoteka(ciljnaGodina);
                // A source year without a .db file on disk is treated like no source year, and an
                // empty database is created instead of a copy.
                if (izvornaGodina != null && postojiSqliteBaza(izvornaGodina)) {
                    File izvornaBaza = bazaDatoteka(izvornaGodina);
                    log("Aktivan je SQLite driver. Kopiram bazu "
                            + izvornaBaza.getAbsolutePath()
                            + " u novu godinu "
                            + ciljnaBaza.getAbsolutePath());

                    // REPLACE_EXISTING overwrites any file already at the target path. If the
                    // processing after it throws, the copy is deleted, so the year is offered again.
                    Files.copy(izvornaBaza.toPath(), ciljnaBaza.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // The connection in obradiKopiranuSqliteBazu is closed by its
                    // try-with-resources before the exception arrives here, so the delete runs
                    // with no open handle from this class.
                    try {
                        obradiKopiranuSqliteBazu(ciljnaBaza, izvornaGodina);
                    } catch (Exception e) {
                        Files.deleteIfExists(ciljnaBaza.toPath());
                        throw e;
                    }
                } else {
                    log("Aktivan je SQLite driver. Nema izvorne baze, kreiram praznu bazu za godinu " + ciljnaGodina);
                    // No balances are carried over in this case.
                    KreatorSqliteBaze.kreirajAkoNePostoji(ciljnaGodina);
                }
            }
        } catch (Exception e) {
            // Only failures inside this try restore the previous year; the save, driver and
            // directory steps below run after it, so a throw there leaves the working year at
            // ciljnaGodina.
            RadnaGodinaPostavke.primijeniRadnuGodinu(prethodnaGodina);
            throw e;
        }

        // Runs only after the copy and its transaction have both succeeded.
        RadnaGodinaPostavke.spremiIOsvjezi(ciljnaGodina);
        Bazedrajveri.SetirajDrivere();
        log("Radna godina spremljena i osvjezena na " + ciljnaGodina);

        InicijalizacijaDirektorija.osigurajDirektorije();
        log("Direktoriji za novu godinu su osigurani.");

        log("Otvaranje nove godine je zavrseno uspjesno.");
    }

    /**
     * Unlike the SQLite path, there is no empty-database fallback here. A missing source year or
     * source file throws, and otvoriNovuGodinu then restores the previous working year.
     */
    private static void otvoriNovuGodinuAccess(String izvornaGodina, String ciljnaGodina) throws Exception {
        if (izvornaGodina == null) {
            throw new IllegalStateException("Nije prona\u0111ena izvorna godina za Access bazu.");
        }

        File izvorAccess = accessBazaDatoteka(izvornaGodina);
        if (!izvorAccess.exists()) {
            throw new IllegalStateException("Ne postoji izvorna Access baza: " + izvorAccess.getAbsolutePath());
        }
        log("Izvorna Access baza: " + izvorAccess.getAbsolutePath());

        File ciljAccess = accessBazaDatoteka(ciljnaGodina);
        log("Kreiram novu Access bazu kopiranjem u: " + ciljAccess.getAbsolutePath());
        // Any existing .mdb at the target path is overwritten.
        Files.copy(izvorAccess.toPath(), ciljAccess.toPath(), StandardCopyOption.REPLACE_EXISTING);
        log("Access baza kopirana. Racunam donos i cistim soldavio u kopiji.");

        // A failed processing step removes the half-processed copy, so the next check finds no
        // file for the year and offers the opening again.
        try {
            obradiKopiranuAccessBazu(ciljAccess, izvornaGodina);
        } catch (Exception e) {
            Files.deleteIfExists(ciljAccess.toPath());
            throw e;
        }
        log("Nova Access godina je pripremljena.");
    }

    private static void obradiKopiranuSqliteBazu(File ciljnaBaza, String izvornaGodina) throws Exception {
        // Loads the SQLite JDBC driver class whose name Bazedrajveri supplies, before
        // DriverManager is asked for a jdbc:sqlite URL.
        Class.forName(Bazedrajveri.getClassForNameSqlite());
        try (Connection con = DriverManager.getConnection(sqliteUrl(ciljnaBaza))) {
            obradiKopiranuBazu(con, false, izvornaGodina);
        }
    }

    private static void obradiKopiranuAccessBazu(File ciljAccess, String izvornaGodina) throws Exception {
        // Same as the SQLite variant, but through the UCanAccess URL and otvoriAccessKonekciju;
        // the access flag makes the shared routine quote table names in brackets.
        Class.forName(Bazedrajveri.getClassForNameAccess());
        try (Connection con = otvoriAccessKonekciju(accessUrl(ciljAccess))) {
            obradiKopiranuBazu(con, true, izvornaGodina);
        }
    }

    /**
     * The balances are read before the cards are cleared and the stock is zeroed, because both
     * readings come from those same tables; swapping the order would carry nothing over.
     * Everything up to the commit is one transaction, so a failure rolls back every delete and
     * update in the copied file, and the copied file is then deleted.
     */
    private static void obradiKopiranuBazu(Connection con, boolean access, String izvornaGodina) throws Exception {
        // With auto-commit off, every statement below belongs to one transaction; the finally
        // restores auto-commit even after rollback.
        con.setAutoCommit(false);
        try {
            // This one text marks both the card rows that survive ocistiKarticeZaDonos and the new
            // carry-over rows written by upisiDonos.
            String opisDonosa = "DONOS IZ GODINE " + izvornaGodina;
            // Retail (MP) and wholesale (VP) tables are handled independently; a missing table
            // yields an empty list and no error.
            List<DonosStanje> mpStanja = izracunajStanjaZaDonos(con, "SkladisteMP1", "SklKarticeMP1");
            List<DonosStanje> vpStanja = izracunajStanjaZaDonos(con, "SkladisteVP1", "SklKarticeVP1");
            log("Izracunat donos. MP artikala=" + mpStanja.size() + " | VP artikala=" + vpStanja.size());

            // Removes every card row whose Opis differs from opisDonosa, including rows with NULL
            // Opis.
            ocistiKarticeZaDonos(con, access, "SklKarticeMP1", opisDonosa);
            ocistiKarticeZaDonos(con, access, "SklKarticeVP1", opisDonosa);
            // Sets Stanje and Kol to 0 on every article row, including those with a non-zero
            // Normativ that got no carry-over.
            resetirajSkladisteZaDonos(con, access, "SkladisteMP1");
            resetirajSkladisteZaDonos(con, access, "SkladisteVP1");

            // Overwrites the zeroed Stanje/Kol of each carried article and adds one card row per
            // article.
            int mpPreneseno = upisiDonos(con, access, mpStanja, "SkladisteMP1", "SklKarticeMP1", opisDonosa);
            int vpPreneseno = upisiDonos(con, access, vpStanja, "SkladisteVP1", "SklKarticeVP1", opisDonosa);
            log("Upisan donos u novu godinu. MP=" + mpPreneseno + " | VP=" + vpPreneseno);

            // Runs inside the same transaction, so a failed delete also undoes the carry-over.
            obrisiPrometneTablice(con, access);
            con.commit();
        } catch (Exception e) {
            // Rollback undoes the copy's changes; the caller then deletes the file itself.
            con.rollback();
            throw e;
        } finally {
            con.setAutoCommit(true);
        }
    }

    /**
     * Returns one entry per article to carry over. Rows with non-zero Normativ or an empty
     * ABCSifra are skipped. The balance is the card sum when that is non-zero, otherwise the stock
     * value.
     */
    private static List<DonosStanje> izracunajStanjaZaDonos(Connection con, String tablicaSkladista, String tablicaKartica) throws Exception {
        List<DonosStanje> rezultat = new ArrayList<>();
        // With no stock table there are no articles, so the result is empty even if cards exist.
        if (!tablicaPostoji(con, tablicaSkladista)) {
            log("Tablica " + tablicaSkladista + " ne postoji. Preskacem izracun donosa.");
            return rezultat;
        }

        String sqlArtikli = "SELECT ABCSifra, Grupa, Normativ, Cijena, CijenaPDV, Stanje, Kol FROM " + tablicaSkladista;
        // Without a cards table psKartice stays null and every balance comes from Stanje/Kol
        // alone.
        boolean karticePostoje = tablicaPostoji(con, tablicaKartica);
        String sqlKartice = "SELECT Ulaz, Izlaz, Storno FROM " + tablicaKartica + " WHERE ABCSifra = ?";

        // One prepared card query is reused for every article, with only the ABCSifra parameter
        // changed per row.
        try (PreparedStatement psArtikli = con.prepareStatement(sqlArtikli);
             ResultSet rsArtikli = psArtikli.executeQuery();
             PreparedStatement psKartice = karticePostoje ? con.prepareStatement(sqlKartice) : null) {

            while (rsArtikli.next()) {
                // Non-zero Normativ rows are never carried over; intOrZero maps NULL and
                // unparsable text to 0, so those rows still count as ordinary articles.
                if (intOrZero(rsArtikli.getObject("Normativ")) != 0) {
                    continue;
                }

                String abcSifra = tekst(rsArtikli.getString("ABCSifra"));
                if (abcSifra.isEmpty()) {
                    continue;
                }

                // Stanje is used unless it is zero or unreadable; only then is Kol read. Example:
                // Stanje NULL and Kol 5 give 5.0000.
                BigDecimal stanjeSkladista = prvoNenultoDecimalno(rsArtikli.getObject("Stanje"), rsArtikli.getObject("Kol"));
                BigDecimal stanjeKartica = BigDecimal.ZERO.setScale(4, RoundingMode.HALF_UP);

                if (psKartice != null) {
                    psKartice.setString(1, abcSifra);
                    try (ResultSet rsKartice = psKartice.executeQuery()) {
                        while (rsKartice.next()) {
                            // Cancelled (storno) card rows add nothing to the balance.
                            if (intOrZero(rsKartice.getObject("Storno")) != 0) {
                                continue;
                            }
                            BigDecimal ulaz = decimal4(objektUDecimalno(rsKartice.getObject("Ulaz")));
                            BigDecimal izlaz = decimal4(objektUDecimalno(rsKartice.getObject("Izlaz")));
                            // Rounded to four places after each step. Example: rows Ulaz 10/Izlaz
                            // 3 plus a storno row with Ulaz 100 give 7.0000.
                            stanjeKartica = decimal4(stanjeKartica.add(ulaz).subtract(izlaz));
                        }
                    }
                }

                // A non-zero card balance wins over the stock columns. Example: cards summing to 7
                // with Kol 5 carry 7, while cards of Ulaz 4/Izlaz 4 sum to 0 and carry 5.
                BigDecimal stanje = stanjeKartica.compareTo(BigDecimal.ZERO) != 0 ? stanjeKartica : stanjeSkladista;
                // Articles whose chosen balance is zero produce no carry-over row.
                if (stanje.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }

                rezultat.add(new DonosStanje(
                        abcSifra,
                        intOrZero(rsArtikli.getObject("Grupa")),
                        stanje,
                        decimal4(objektUDecimalno(rsArtikli.getObject("Cijena"))),
                        decimal4(objektUDecimalno(rsArtikli.getObject("CijenaPDV")))
                ));
            }
        }

        return rezultat;
    }

    /**
     * Runs after the balances are read. `Opis <> ?` is never true for NULL, so NULL descriptions
     * need their own IS NULL test to be deleted.
     */
    private static void ocistiKarticeZaDonos(Connection con, boolean access, String tablicaKartica, String opisDonosa) throws Exception {
        if (!tablicaPostoji(con, tablicaKartica)) {
            return;
        }
        String tablica = access ? qAccess(tablicaKartica) : tablicaKartica;
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + tablica + " WHERE Opis IS NULL OR Opis <> ?")) {
            ps.setString(1, opisDonosa);
            int obrisano = ps.executeUpdate();
            log("Obrisano skladisnih kartica iz " + tablicaKartica + ": " + obrisano);
        }
    }

    /**
     * Chooses the bracket-quoting variant for Access; a missing table is left alone.
     */
    private static void resetirajSkladisteZaDonos(Connection con, boolean access, String tablicaSkladista) throws Exception {
        if (!tablicaPostoji(con, tablicaSkladista)) {
            return;
        }
        if (access) {
            resetirajSkladisteAccess(con, tablicaSkladista);
        } else {
            resetirajSkladiste(con, tablicaSkladista);
        }
    }

    /**
     * Returns how many articles were written. If either table is missing it returns 0 and writes
     * nothing, even when stanja is not empty.
     */
    private static int upisiDonos(Connection con, boolean access, List<DonosStanje> stanja,
            String tablicaSkladista, String tablicaKartica, String opisDonosa) throws Exception {

        if (!tablicaPostoji(con, tablicaSkladista) || !tablicaPostoji(con, tablicaKartica)) {
            return 0;
        }

        // All carry-over rows of one call share this timestamp.
        Timestamp sada = new Timestamp(System.currentTimeMillis());
        // getRecordIDPrimke is parsed as an integer; null, blank or unparsable text falls back to
        // 601.
        int recordId = intOrDefault(FirmaPostavke.getRecordIDPrimke(), 601);
        int preneseno = 0;

        for (DonosStanje stanje : stanja) {
            // Value of the carried stock at the stored price, rounded to four places. Example:
            // 7.0000 × 2.5000 gives 17.5000.
            BigDecimal iznos = decimal4(stanje.stanje.multiply(stanje.cijena));

            if (access) {
                azurirajDonosUSkladistuAccess(con, tablicaSkladista, stanje.abcSifra, stanje.stanje);
                insertDonosKarticeAccess(con, tablicaKartica, recordId, stanje.abcSifra, sada, opisDonosa,
                        stanje.stanje, stanje.grupa, iznos, stanje.cijena, stanje.cijenaPdv);
            } else {
                azurirajDonosUSkladistu(con, tablicaSkladista, stanje.abcSifra, stanje.stanje);
                insertDonosKartice(con, tablicaKartica, recordId, stanje.abcSifra, sada, opisDonosa,
                        stanje.stanje, stanje.grupa, iznos, stanje.cijena, stanje.cijenaPdv);
            }
            preneseno++;
        }
        return preneseno;
    }

    private static void obrisiPrometneTablice(Connection con, boolean access) throws Exception {
        LinkedHashSet<String> tablice = new LinkedHashSet<>();
        // LinkedHashSet keeps the fixed order and drops a till table name that already appears in
        // the list, so no table is emptied twice.
        Collections.addAll(tablice, TABLICE_ZA_BRISANJE_NAKON_DONOSA);
        // These names may be null or blank; obrisiTablicuAkoPostoji skips them.
        tablice.add(BlagajnaPostavke.getImeTblRacuni());
        tablice.add(BlagajnaPostavke.getImeTblstavkeRacuni());

        for (String tablica : tablice) {
            obrisiTablicuAkoPostoji(con, access, tablica);
        }
    }

    /**
     * tekst turns null into an empty string, so blank names and tables that tablicaPostoji cannot
     * find are skipped silently.
     */
    private static void obrisiTablicuAkoPostoji(Connection con, boolean access, String tablica) throws Exception {
        String naziv = tekst(tablica);
        if (naziv.isEmpty() || !tablicaPostoji(con, naziv)) {
            return;
        }
        String stvarniNaziv = access ? qAccess(naziv) : naziv;
        try (Statement st = con.createStatement()) {
            // DELETE without WHERE empties the table but keeps its structure for the new year.
            int obrisano = st.executeUpdate("DELETE FROM " + stvarniNaziv);
            log("Obrisano iz tablice " + naziv + ": " + obrisano);
        }
    }

    /**
     * Works on a copied .mdb in one transaction. It empties every user table not listed in
     * TABLICE_ZA_PRIJENOS, zeroes both stock tables and empties both card tables. No balances are
     * written here.
     */
    private static void procistiAccessZaNovuGodinu(File ciljAccess) throws Exception {
        Class.forName(Bazedrajveri.getClassForNameAccess());
        try (Connection con = otvoriAccessKonekciju(accessUrl(ciljAccess))) {
            con.setAutoCommit(false);
            try {
                // System tables starting with MSys or USys are already excluded by
                // procitajKorisnickeTablice.
                List<String> tablice = procitajKorisnickeTablice(con);
                Set<String> zadrzane = new HashSet<>();
                Collections.addAll(zadrzane, TABLICE_ZA_PRIJENOS);

                for (String tablica : tablice) {
                    if (zadrzane.contains(tablica)) {
                        continue;
                    }
                    log("Cistim Access tablicu: " + tablica);
                    try (Statement st = con.createStatement()) {
                        st.executeUpdate("DELETE FROM " + qAccess(tablica));
                    }
                }

                log("Resetiram Access skladiste MP i VP.");
                // The stock tables are in the keep list, so their article rows survive with Stanje
                // and Kol set to 0.
                resetirajSkladisteAccess(con, "SkladisteMP1");
                resetirajSkladisteAccess(con, "SkladisteVP1");

                try (Statement st = con.createStatement()) {
                    if (tablicaPostoji(con, "SklKarticeMP1")) {
                        log("Brisem Access kartice: SklKarticeMP1");
                        st.executeUpdate("DELETE FROM " + qAccess("SklKarticeMP1"));
                    }
                    if (tablicaPostoji(con, "SklKarticeVP1")) {
                        log("Brisem Access kartice: SklKarticeVP1");
                        st.executeUpdate("DELETE FROM " + qAccess("SklKarticeVP1"));
                    }
                }

                con.commit();
            } catch (Exception e) {
                con.rollback();
                throw e;
            } finally {
                con.setAutoCommit(true);
            }
        }
    }

    /**
     * Reads balances from the source year's SQLite file and writes them into an Access target.
     * Only the target runs inside a transaction; the source is only read.
     */
    private static void prenesiStanjeUAccess(String izvornaGodina, File ciljAccess, String opisGodine) throws Exception {
        File izvornaBaza = bazaDatoteka(izvornaGodina);
        log("Izvorna SQLite baza za obracun donosa: " + izvornaBaza.getAbsolutePath());

        Class.forName(Bazedrajveri.getClassForNameSqlite());
        Class.forName(Bazedrajveri.getClassForNameAccess());

        try (Connection izvor = DriverManager.getConnection(sqliteUrl(izvornaBaza));
             Connection cilj = otvoriAccessKonekciju(accessUrl(ciljAccess))) {

            // Both MP and VP transfers commit together or roll back together.
            cilj.setAutoCommit(false);
            try {
                log("Prenosim stanje u Access SkladisteMP1/SklKarticeMP1.");
                int mpPreneseno = prenesiStanjeSkladistaUAccess(izvor, cilj, opisGodine, "SkladisteMP1", "SklKarticeMP1");
                log("Preneseno MP artikala u Access donos: " + mpPreneseno);

                log("Prenosim stanje u Access SkladisteVP1/SklKarticeVP1.");
                int vpPreneseno = prenesiStanjeSkladistaUAccess(izvor, cilj, opisGodine, "SkladisteVP1", "SklKarticeVP1");
                log("Preneseno VP artikala u Access donos: " + vpPreneseno);

                cilj.commit();
            } catch (Exception e) {
                cilj.rollback();
                throw e;
            } finally {
                cilj.setAutoCommit(true);
            }
        }
    }

    /**
     * Copies the master tables between two SQLite files, zeroes stock and writes carry-over rows,
     * all in one target transaction. The source file is not modified.
     */
    private static void prenesiMaticeIStanje(String izvornaGodina, File ciljnaBaza) throws Exception {
        File izvornaBaza = bazaDatoteka(izvornaGodina);
        String izvorniUrl = sqliteUrl(izvornaBaza);
        String ciljniUrl = sqliteUrl(ciljnaBaza);
        log("Izvorna SQLite baza: " + izvornaBaza.getAbsolutePath());
        log("Ciljna SQLite baza: " + ciljnaBaza.getAbsolutePath());

        Class.forName(Bazedrajveri.getClassForNameSqlite());
        try (Connection izvor = DriverManager.getConnection(izvorniUrl);
             Connection cilj = DriverManager.getConnection(ciljniUrl)) {

            cilj.setAutoCommit(false);
            try {
                // kopirajTablicuAkoPostoji replaces each target table's rows with the source rows,
                // using only columns present on both sides.
                for (String tablica : TABLICE_ZA_PRIJENOS) {
                    log("Kopiram maticnu tablicu: " + tablica);
                    kopirajTablicuAkoPostoji(izvor, cilj, tablica);
                }

                log("Resetiram SQLite skladiste MP i VP.");
                // Zeroes the copied stock rows so that prenesiStanjeSkladista can write only the
                // carried balances into them.
                resetirajSkladiste(cilj, "SkladisteMP1");
                resetirajSkladiste(cilj, "SkladisteVP1");

                log("Prenosim stanje u SQLite MP kartice.");
                int mpPreneseno = prenesiStanjeSkladista(izvor, cilj, izvornaGodina, "SkladisteMP1", "SklKarticeMP1");
                log("Preneseno MP artikala u SQLite donos: " + mpPreneseno);

                log("Prenosim stanje u SQLite VP kartice.");
                int vpPreneseno = prenesiStanjeSkladista(izvor, cilj, izvornaGodina, "SkladisteVP1", "SklKarticeVP1");
                log("Preneseno VP artikala u SQLite donos: " + vpPreneseno);

                cilj.commit();
            } catch (Exception e) {
                cilj.rollback();
                throw e;
            } finally {
                cilj.setAutoCommit(true);
            }
        }
    }

    /**
     * SQL-aggregated form of the balance rule, reading from izvor and writing to an Access cilj.
     * Source cards are optional, but the target stock and card tables must both exist; otherwise
     * it returns 0.
     */
    private static int prenesiStanjeSkladistaUAccess(Connection izvor, Connection cilj,
            String izvornaGodina, String tablicaSkladista, String tablicaKartica) throws Exception {

        boolean izvorKarticePostoje = tablicaPostoji(izvor, tablicaKartica);
        if (!tablicaPostoji(izvor, tablicaSkladista) || !tablicaPostoji(cilj, tablicaSkladista) || !tablicaPostoji(cilj, tablicaKartica)) {
            log("Preskacem Access prijenos za " + tablicaSkladista + " / " + tablicaKartica + " jer neka tablica ne postoji.");
            return 0;
        }

        String sql;
        if (izvorKarticePostoje) {
            // The storno filter sits in the LEFT JOIN condition, so an article whose cards are all
            // storno still appears with sum 0 instead of vanishing. COALESCE on Stanje uses Kol
            // only when Stanje is NULL; a stored zero stays zero.
            sql = "SELECT s.ABCSifra, "
                    + "COALESCE(s.Grupa, 0) AS Grupa, "
                    + "COALESCE(s.Normativ, 0) AS Normativ, "
                    + "COALESCE(s.Cijena, 0) AS Cijena, "
                    + "COALESCE(s.CijenaPDV, 0) AS CijenaPDV, "
                    + "COALESCE(s.Stanje, COALESCE(s.Kol, 0)) AS StanjeSkladista, "
                    + "COALESCE(SUM(COALESCE(k.Ulaz, 0) - COALESCE(k.Izlaz, 0)), 0) AS StanjeKartica "
                    + "FROM " + tablicaSkladista + " s "
                    + "LEFT JOIN " + tablicaKartica + " k ON s.ABCSifra = k.ABCSifra AND (COALESCE(k.Storno, 0) = 0) "
                    + "WHERE COALESCE(s.Normativ, 0) = 0 "
                    + "GROUP BY s.ABCSifra, s.Grupa, s.Normativ, s.Cijena, s.CijenaPDV, s.Stanje, s.Kol";
        } else {
            log("Izvorna tablica " + tablicaKartica + " ne postoji. Koristim stanje direktno iz " + tablicaSkladista + ".");
            sql = "SELECT s.ABCSifra, "
                    + "COALESCE(s.Grupa, 0) AS Grupa, "
                    + "COALESCE(s.Normativ, 0) AS Normativ, "
                    + "COALESCE(s.Cijena, 0) AS Cijena, "
                    + "COALESCE(s.CijenaPDV, 0) AS CijenaPDV, "
                    + "COALESCE(s.Stanje, COALESCE(s.Kol, 0)) AS StanjeSkladista, "
                    + "0 AS StanjeKartica "
                    + "FROM " + tablicaSkladista + " s "
                    + "WHERE COALESCE(s.Normativ, 0) = 0";
        }

        Timestamp sada = new Timestamp(System.currentTimeMillis());
        String opis = "DONOS IZ GODINE " + izvornaGodina;
        int recordId = intOrDefault(FirmaPostavke.getRecordIDPrimke(), 601);
        int preneseno = 0;

        try (PreparedStatement ps = izvor.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                BigDecimal stanjeKartica = decimal4(rs.getBigDecimal("StanjeKartica"));
                BigDecimal stanjeSkladista = decimal4(rs.getBigDecimal("StanjeSkladista"));
                // Same choice as in izracunajStanjaZaDonos: a non-zero card sum wins, otherwise
                // the stock value is used, and zero rows are skipped.
                BigDecimal stanje = stanjeKartica.compareTo(BigDecimal.ZERO) != 0 ? stanjeKartica : stanjeSkladista;
                if (stanje.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }

                String abcSifra = tekst(rs.getString("ABCSifra"));
                int grupa = rs.getInt("Grupa");
                BigDecimal cijena = decimal4(rs.getBigDecimal("Cijena"));
                BigDecimal cijenaPdv = decimal4(rs.getBigDecimal("CijenaPDV"));
                // Example: a balance of 3.0000 at price 1.2500 gives an amount of 3.7500.
                BigDecimal iznos = decimal4(stanje.multiply(cijena));

                azurirajDonosUSkladistuAccess(cilj, tablicaSkladista, abcSifra, stanje);
                insertDonosKarticeAccess(cilj, tablicaKartica, recordId, abcSifra, sada, opis,
                        stanje, grupa, iznos, cijena, cijenaPdv);
                preneseno++;
            }
        }

        return preneseno;
    }

    /**
     * Does nothing unless the table exists on both sides and shares at least one column. The
     * target's rows are deleted before the source rows are inserted.
     */
    private static void kopirajTablicuAkoPostoji(Connection izvor, Connection cilj, String tablica) throws Exception {
        if (!tablicaPostoji(izvor, tablica) || !tablicaPostoji(cilj, tablica)) {
            log("Preskacem tablicu " + tablica + " jer ne postoji u izvoru ili cilju.");
            return;
        }

        // Columns follow the source order, and this one list drives both the SELECT and the
        // INSERT, so the positions line up.
        List<String> zajednickeKolone = zajednickeKolone(izvor, cilj, tablica);
        if (zajednickeKolone.isEmpty()) {
            log("Preskacem tablicu " + tablica + " jer nema zajednickih kolona.");
            return;
        }

        // Runs inside the caller's transaction on cilj, so a later failure restores the deleted
        // rows.
        try (Statement st = cilj.createStatement()) {
            st.executeUpdate("DELETE FROM " + tablica);
        }

        String listaKolona = spojiKolone(zajednickeKolone);
        try (Statement st = izvor.createStatement();
             ResultSet rs = st.executeQuery("SELECT " + listaKolona + " FROM " + tablica)) {

            ResultSetMetaData meta = rs.getMetaData();
            int brojKolona = meta.getColumnCount();
            if (brojKolona <= 0) {
                return;
            }

            // One ? per result column. Example: three common columns give "?, ?, ?".
            StringBuilder vrijednosti = new StringBuilder();
            for (int i = 1; i <= brojKolona; i++) {
                if (i > 1) {
                    vrijednosti.append(", ");
                }
                vrijednosti.append("?");
            }

            String sql = "INSERT INTO " + tablica + " (" + listaKolona + ") VALUES (" + vrijednosti + ")";
            try (PreparedStatement ps = cilj.prepareStatement(sql)) {
                while (rs.next()) {
                    for (int i = 1; i <= brojKolona; i++) {
                        // Values pass through unconverted, column by column, by position.
                        ps.setObject(i, rs.getObject(i));
                    }
                    ps.addBatch();
                }
                // All rows are sent in one batch; an empty source table leaves an empty batch and
                // an emptied target.
                ps.executeBatch();
            }
        }
    }

    /**
     * Lists names of objects reported as TABLE by the driver metadata.
     */
    private static List<String> procitajKorisnickeTablice(Connection con) throws Exception {
        List<String> tablice = new ArrayList<>();
        DatabaseMetaData meta = con.getMetaData();
        try (ResultSet rs = meta.getTables(null, null, "%", new String[]{"TABLE"})) {
            while (rs.next()) {
                String naziv = rs.getString("TABLE_NAME");
                // Null names and names starting with MSys or USys (case-sensitive) are left out.
                if (naziv == null || naziv.startsWith("MSys") || naziv.startsWith("USys")) {
                    continue;
                }
                tablice.add(naziv);
            }
        }
        return tablice;
    }

    /**
     * Keeps the source column order, with only names found exactly (case-sensitive) in the target.
     */
    private static List<String> zajednickeKolone(Connection izvor, Connection cilj, String tablica) throws Exception {
        List<String> izvorne = procitajKolone(izvor, tablica);
        Set<String> ciljne = new HashSet<>(procitajKolone(cilj, tablica));
        List<String> rezultat = new ArrayList<>();
        for (String kolona : izvorne) {
            if (ciljne.contains(kolona)) {
                rezultat.add(kolona);
            }
        }
        return rezultat;
    }

    /**
     * Tries the name as given, then upper-cased when nothing is found; LinkedHashSet drops
     * repeated column names and keeps their first order.
     */
    private static List<String> procitajKolone(Connection con, String tablica) throws Exception {
        DatabaseMetaData meta = con.getMetaData();
        Set<String> kolone = new LinkedHashSet<>();
        try (ResultSet rs = meta.getColumns(null, null, tablica, null)) {
            while (rs.next()) {
                kolone.add(rs.getString("COLUMN_NAME"));
            }
        }
        if (kolone.isEmpty()) {
            try (ResultSet rs = meta.getColumns(null, null, tablica.toUpperCase(), null)) {
                while (rs.next()) {
                    kolone.add(rs.getString("COLUMN_NAME"));
                }
            }
        }
        return new ArrayList<>(kolone);
    }

    /**
     * Joins names with ", " without quoting; an empty list yields an empty string.
     */
    private static String spojiKolone(List<String> kolone) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kolone.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(kolone.get(i));
        }
        return sb.toString();
    }

    /**
     * Zeroes both stock columns on every row; a missing table is skipped.
     */
    private static void resetirajSkladiste(Connection cilj, String tablicaSkladista) throws Exception {
        if (!tablicaPostoji(cilj, tablicaSkladista)) {
            return;
        }
        try (Statement st = cilj.createStatement()) {
            st.executeUpdate("UPDATE " + tablicaSkladista + " SET Stanje = 0, Kol = 0");
        }
    }

    private static void resetirajSkladisteAccess(Connection cilj, String tablicaSkladista) throws Exception {
        if (!tablicaPostoji(cilj, tablicaSkladista)) {
            return;
        }
        try (Statement st = cilj.createStatement()) {
            st.executeUpdate("UPDATE " + qAccess(tablicaSkladista) + " SET Stanje = 0, Kol = 0");
        }
    }

    /**
     * SQLite counterpart of prenesiStanjeSkladistaUAccess: the same query and rule, with unquoted
     * names and text dates.
     */
    private static int prenesiStanjeSkladista(Connection izvor, Connection cilj,
            String izvornaGodina, String tablicaSkladista, String tablicaKartica) throws Exception {

        boolean izvorKarticePostoje = tablicaPostoji(izvor, tablicaKartica);
        if (!tablicaPostoji(izvor, tablicaSkladista) || !tablicaPostoji(cilj, tablicaSkladista) || !tablicaPostoji(cilj, tablicaKartica)) {
            log("Preskacem SQLite prijenos za " + tablicaSkladista + " / " + tablicaKartica + " jer neka tablica ne postoji.");
            return 0;
        }

        String sql;
        // Without source cards StanjeKartica is the constant 0, so the stock columns always
        // decide.
        if (izvorKarticePostoje) {
            sql = "SELECT s.ABCSifra, "
                    + "COALESCE(s.Grupa, 0) AS Grupa, "
                    + "COALESCE(s.Normativ, 0) AS Normativ, "
                    + "COALESCE(s.Cijena, 0) AS Cijena, "
                    + "COALESCE(s.CijenaPDV, 0) AS CijenaPDV, "
                    + "COALESCE(s.Stanje, COALESCE(s.Kol, 0)) AS StanjeSkladista, "
                    + "COALESCE(SUM(COALESCE(k.Ulaz, 0) - COALESCE(k.Izlaz, 0)), 0) AS StanjeKartica "
                    + "FROM " + tablicaSkladista + " s "
                    + "LEFT JOIN " + tablicaKartica + " k ON s.ABCSifra = k.ABCSifra AND (COALESCE(k.Storno, 0) = 0) "
                    + "WHERE COALESCE(s.Normativ, 0) = 0 "
                    + "GROUP BY s.ABCSifra, s.Grupa, s.Normativ, s.Cijena, s.CijenaPDV, s.Stanje, s.Kol";
        } else {
            log("Izvorna tablica " + tablicaKartica + " ne postoji. Koristim stanje direktno iz " + tablicaSkladista + ".");
            sql = "SELECT s.ABCSifra, "
                    + "COALESCE(s.Grupa, 0) AS Grupa, "
                    + "COALESCE(s.Normativ, 0) AS Normativ, "
                    + "COALESCE(s.Cijena, 0) AS Cijena, "
                    + "COALESCE(s.CijenaPDV, 0) AS CijenaPDV, "
                    + "COALESCE(s.Stanje, COALESCE(s.Kol, 0)) AS StanjeSkladista, "
                    + "0 AS StanjeKartica "
                    + "FROM " + tablicaSkladista + " s "
                    + "WHERE COALESCE(s.Normativ, 0) = 0";
        }

        Timestamp sada = new Timestamp(System.currentTimeMillis());
        String opis = "DONOS IZ GODINE " + izvornaGodina;
        int recordId = intOrDefault(FirmaPostavke.getRecordIDPrimke(), 601);
        int preneseno = 0;

        try (PreparedStatement ps = izvor.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                BigDecimal stanjeKartica = decimal4(rs.getBigDecimal("StanjeKartica"));
                BigDecimal stanjeSkladista = decimal4(rs.getBigDecimal("StanjeSkladista"));
                BigDecimal stanje = stanjeKartica.compareTo(BigDecimal.ZERO) != 0 ? stanjeKartica : stanjeSkladista;
                if (stanje.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }

                String abcSifra = tekst(rs.getString("ABCSifra"));
                int grupa = rs.getInt("Grupa");
                BigDecimal cijena = decimal4(rs.getBigDecimal("Cijena"));
                BigDecimal cijenaPdv = decimal4(rs.getBigDecimal("CijenaPDV"));
                BigDecimal iznos = decimal4(stanje.multiply(cijena));

                azurirajDonosUSkladistu(cilj, tablicaSkladista, abcSifra, stanje);
                insertDonosKartice(cilj, tablicaKartica, recordId, abcSifra, sada, opis,
                        stanje, grupa, iznos, cijena, cijenaPdv);
                preneseno++;
            }
        }

        return preneseno;
    }

    /**
     * Writes the carried amount to both Stanje and Kol of the matching article; if no row matches,
     * nothing changes and no error is raised.
     */
    private static void azurirajDonosUSkladistu(Connection cilj, String tablicaSkladista, String abcSifra, BigDecimal stanje) throws Exception {
        String sql = "UPDATE " + tablicaSkladista + " SET Stanje = ?, Kol = ? WHERE ABCSifra = ?";
        try (PreparedStatement ps = cilj.prepareStatement(sql)) {
            ps.setBigDecimal(1, stanje);
            ps.setBigDecimal(2, stanje);
            ps.setString(3, abcSifra);
            // The update count is not checked.
            ps.executeUpdate();
        }
    }

    private static void azurirajDonosUSkladistuAccess(Connection cilj, String tablicaSkladista, String abcSifra, BigDecimal stanje) throws Exception {
        String sql = "UPDATE " + qAccess(tablicaSkladista) + " SET Stanje = ?, Kol = ? WHERE ABCSifra = ?";
        try (PreparedStatement ps = cilj.prepareStatement(sql)) {
            ps.setBigDecimal(1, stanje);
            ps.setBigDecimal(2, stanje);
            ps.setString(3, abcSifra);
            ps.executeUpdate();
        }
    }

    /**
     * Inserts one carry-over card row. The 26 column names, 26 placeholders and 26 setters must
     * stay in the same order; adding a column means changing all three.
     */
    private static void insertDonosKartice(Connection cilj, String tablicaKartica, int recordId, String abcSifra,
            Timestamp datum, String opis, BigDecimal ulaz, int grupa, BigDecimal iznos,
            BigDecimal cijena, BigDecimal cijenaPdv) throws Exception {

        String sql = "INSERT INTO " + tablicaKartica + " (RecordID, ABCSifra, Datum, Opis, Ulaz, Izlaz, "
                + "KnjizioBroj, IDDjelatnika, Grupa, Normativ, Iznos, Cijena, CijenaPDV, Sat, Timer, "
                + "Stanje, Vrijednost, TMP1, TMP2, Lokacija, RDate, RTime, Storno, StavkaUID, Potrosnja, PDVIndex) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // SQLite receives dates as "yyyy-MM-dd HH:mm:ss" text; Datum, Sat, RDate and RTime all get
        // this one value.
        String datumTekst = formatSqliteDatum(datum);
        try (PreparedStatement ps = cilj.prepareStatement(sql)) {
            int i = 1;
            ps.setInt(i++, recordId);
            ps.setString(i++, abcSifra);
            ps.setString(i++, datumTekst);
            ps.setString(i++, opis);
            ps.setBigDecimal(i++, ulaz);
            // Izlaz is 0 and KnjizioBroj is NULL, so the row counts as a pure inflow of the
            // carried amount.
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            ps.setNull(i++, java.sql.Types.DECIMAL);
            ps.setInt(i++, 0);
            ps.setInt(i++, grupa);
            ps.setInt(i++, 0);
            ps.setBigDecimal(i++, iznos);
            ps.setBigDecimal(i++, cijena);
            ps.setBigDecimal(i++, cijenaPdv);
            ps.setString(i++, datumTekst);
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            // Stanje and Vrijednost are both bound to ulaz.
            ps.setBigDecimal(i++, ulaz);
            ps.setBigDecimal(i++, ulaz);
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            // Lokacija is parsed from FirmaPostavke.getLokacija(); unparsable or missing text
            // gives 0.
            ps.setInt(i++, intOrDefault(FirmaPostavke.getLokacija(), 0));
            ps.setString(i++, datumTekst);
            ps.setString(i++, datumTekst);
            // Storno is 0, so the row counts in later balance sums, which skip only non-zero
            // Storno.
            ps.setInt(i++, 0);
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            ps.setInt(i++, 0);
            ps.setInt(i++, 0);
            ps.executeUpdate();
        }
    }

    /**
     * Access variant: the table name is bracket-quoted and the date columns receive the Timestamp
     * itself instead of text; the remaining columns get the same values as in insertDonosKartice.
     */
    private static void insertDonosKarticeAccess(Connection cilj, String tablicaKartica, int recordId, String abcSifra,
            Timestamp datum, String opis, BigDecimal ulaz, int grupa, BigDecimal iznos,
            BigDecimal cijena, BigDecimal cijenaPdv) throws Exception {

        String sql = "INSERT INTO " + qAccess(tablicaKartica) + " (RecordID, ABCSifra, Datum, Opis, Ulaz, Izlaz, "
                + "KnjizioBroj, IDDjelatnika, Grupa, Normativ, Iznos, Cijena, CijenaPDV, Sat, Timer, "
                + "Stanje, Vrijednost, TMP1, TMP2, Lokacija, RDate, RTime, Storno, StavkaUID, Potrosnja, PDVIndex) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try (PreparedStatement ps = cilj.prepareStatement(sql)) {
            int i = 1;
            ps.setInt(i++, recordId);
            ps.setString(i++, abcSifra);
            ps.setTimestamp(i++, datum);
            ps.setString(i++, opis);
            ps.setBigDecimal(i++, ulaz);
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            ps.setNull(i++, java.sql.Types.DECIMAL);
            ps.setInt(i++, 0);
            ps.setInt(i++, grupa);
            ps.setInt(i++, 0);
            ps.setBigDecimal(i++, iznos);
            ps.setBigDecimal(i++, cijena);
            ps.setBigDecimal(i++, cijenaPdv);
            ps.setTimestamp(i++, datum);
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            ps.setBigDecimal(i++, ulaz);
            ps.setBigDecimal(i++, ulaz);
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            ps.setInt(i++, intOrDefault(FirmaPostavke.getLokacija(), 0));
            ps.setTimestamp(i++, datum);
            ps.setTimestamp(i++, datum);
            ps.setInt(i++, 0);
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            ps.setInt(i++, 0);
            ps.setInt(i++, 0);
            ps.executeUpdate();
        }
    }

    /**
     * SetirajDrivere runs first, so jeSqliteDriver reads the database URL after the driver setup
     * has been applied.
     */
    private static boolean podrzavaNovuGodinuZaAktivniDriver() {
        Bazedrajveri.SetirajDrivere();
        return jeAccessDriver() || jeSqliteDriver();
    }

    /**
     * Prefers the working year when it differs from the current year and has a database. Otherwise
     * it takes the highest year found on disk other than the current one, or null. Example: files
     * for the current year and two earlier years give the later of the two.
     */
    private static String odrediIzvornuGodinu(String tekucaGodina) {
        String radnaGodina = Vrijeme.getRadnaGodina();
        if (radnaGodina != null
                && !tekucaGodina.equals(radnaGodina)
                && postojiBazaZaGodinu(radnaGodina)) {
            return radnaGodina;
        }

        // Najnovija godina od postojećih baza, ali nikad ista kao tekuća.
        TreeSet<String> godine = new TreeSet<>(Collections.reverseOrder());
        godine.addAll(pronadiGodineZaAktivniDriver());

        // Years are four-digit strings, so reverse string order is also descending numeric order;
        // the TreeSet also drops duplicate years.
        for (String godina : godine) {
            if (!tekucaGodina.equals(godina)) {
                return godina;
            }
        }
        return null;
    }

    /**
     * Only files of the active driver's type count as possible source years.
     */
    private static List<String> pronadiGodineZaAktivniDriver() {
        return jeAccessDriver() ? pronadiAccessGodine() : pronadiSqliteGodine();
    }

    private static List<String> pronadiSqliteGodine() {
        List<String> godine = new ArrayList<>();
        // listFiles returns null when the directory is missing or unreadable; the method then
        // returns an empty list instead of throwing.
        File[] datoteke = new File(PutanjeDirektorija.getPoslovnaJedinica()).listFiles();
        if (datoteke == null) {
            return godine;
        }
        for (File datoteka : datoteke) {
            Matcher matcher = SQLITE_BAZA.matcher(datoteka.getName());
            if (matcher.matches()) {
                godine.add(matcher.group(1));
            }
        }
        return godine;
    }

    private static List<String> pronadiAccessGodine() {
        List<String> godine = new ArrayList<>();
        File[] datoteke = new File(PutanjeDirektorija.getPoslovnaJedinica()).listFiles();
        if (datoteke == null) {
            return godine;
        }
        for (File datoteka : datoteke) {
            Matcher matcher = ACCESS_BAZA.matcher(datoteka.getName());
            if (matcher.matches()) {
                godine.add(matcher.group(1));
            }
        }
        return godine;
    }

    /**
     * Which extension is checked follows the active driver at the time of the call.
     */
    private static boolean postojiBazaZaGodinu(String godina) {
        return jeAccessDriver() ? accessBazaDatoteka(godina).exists() : postojiSqliteBaza(godina);
    }

    private static boolean postojiSqliteBaza(String godina) {
        return bazaDatoteka(godina).exists();
    }

    /**
     * Produces a year's .db from its .mdb through AccessUSqliteKonverter. It does nothing when the
     * .db already exists or the .mdb is missing, and it only logs those cases.
     */
    private static void osigurajSqliteIzvorAkoTreba(String godina) throws Exception {
        if (postojiSqliteBaza(godina)) {
            log("SQLite izvor za godinu " + godina + " vec postoji.");
            return;
        }
        File access = accessBazaDatoteka(godina);
        if (!access.exists()) {
            log("Ne postoji Access baza za konverziju u SQLite za godinu " + godina + ".");
            return;
        }
        log("Pokrecem Access -> SQLite konverziju za godinu " + godina + ". Izvor: " + access.getAbsolutePath());
        new AccessUSqliteKonverter().konvertiraj(access.getAbsolutePath(), bazaDatoteka(godina).getAbsolutePath());
        log("Access -> SQLite konverzija je zavrsena za godinu " + godina + ".");
    }

    /**
     * Both file helpers build the name from the year string as given, so "firm" + year + extension
     * must match the patterns used when listing.
     */
    private static File bazaDatoteka(String godina) {
        return new File(PutanjeDirektorija.getPoslovnaJedinica(), "firm" + godina + ".db");
    }

    private static File accessBazaDatoteka(String godina) {
        return new File(PutanjeDirektorija.getPoslovnaJedinica(), "firm" + godina + ".mdb");
    }

    /**
     * Opens the connection with "user" and "password" properties set.
     */
    private static Connection otvoriAccessKonekciju(String url) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("user", "");
        properties.setProperty("password", "");
        return DriverManager.getConnection(url, properties);
    }

    private static String accessUrl(File baza) {
        return "jdbc:ucanaccess://" + baza.getAbsolutePath().replace("\\", "/");
    }

    private static String sqliteUrl(File baza) {
        return "jdbc:sqlite:" + baza.getAbsolutePath().replace("\\", "/");
    }

    /**
     * The name is a JDBC metadata pattern, so "_" and "%" act as wildcards. The exact name is
     * tried first, then the upper-case form.
     */
    private static boolean tablicaPostoji(Connection con, String naziv) throws Exception {
        DatabaseMetaData meta = con.getMetaData();
        try (ResultSet rs = meta.getTables(null, null, naziv, null)) {
            if (rs.next()) {
                return true;
            }
        }
        try (ResultSet rs = meta.getTables(null, null, naziv.toUpperCase(), null)) {
            return rs.next();
        }
    }

    /**
     * Wraps the name in brackets and doubles any closing bracket inside it. Example: A]B becomes
     * [A]]B].
     */
    private static String qAccess(String identifier) {
        return "[" + identifier.replace("]", "]]") + "]";
    }

    /**
     * A new formatter per call, because SimpleDateFormat is not thread-safe and must not be
     * shared.
     */
    private static String formatSqliteDatum(Timestamp ts) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ts);
    }

    private static File logDatoteka() {
        return new File(PutanjeDirektorija.getPoslovnaJedinica(), "nova-godina.log");
    }

    /**
     * Creates the directory if needed and empties the log. I/O errors are only printed, so logging
     * never stops the year opening.
     */
    private static void resetirajLog() {
        try {
            File log = logDatoteka();
            File dir = log.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            Files.write(log.toPath(), new byte[0], StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both overloads lock the class, so entries written from different threads do not interleave
     * in the file.
     */
    private static synchronized void log(String poruka) {
        zapisiULog(poruka, null);
    }

    private static synchronized void log(String poruka, Throwable greska) {
        zapisiULog(poruka, greska);
    }

    /**
     * Appends one timestamped line, followed by the stack trace when greska is given. Each call
     * opens and closes the file, so earlier entries survive a crash.
     */
    private static void zapisiULog(String poruka, Throwable greska) {
        try {
            File log = logDatoteka();
            File dir = log.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }

            StringBuilder sb = new StringBuilder();
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            sb.append(" - ").append(poruka).append(System.lineSeparator());
            if (greska != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                greska.printStackTrace(pw);
                pw.flush();
                sb.append(sw.toString());
                // Makes sure the next entry starts on a new line even if the trace text ends
                // without a separator.
                if (!sw.toString().endsWith(System.lineSeparator())) {
                    sb.append(System.lineSeparator());
                }
            }

            Files.write(log.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one article's carry-over, built only by izracunajStanjaZaDonos. stanje is always
     * non-zero, and every value is at scale 4.
     */
    private static final class DonosStanje {

        private final String abcSifra;
        private final int grupa;
        private final BigDecimal stanje;
        private final BigDecimal cijena;
        private final BigDecimal cijenaPdv;

        private DonosStanje(String abcSifra, int grupa, BigDecimal stanje, BigDecimal cijena, BigDecimal cijenaPdv) {
            this.abcSifra = abcSifra;
            this.grupa = grupa;
            this.stanje = stanje;
            this.cijena = cijena;
            this.cijenaPdv = cijenaPdv;
        }
    }

    /**
     * Compares the driver setting with 1; it is read on every call, so the result follows changes
     * to the setting.
     */
    private static boolean jeAccessDriver() {
        return BazaDrajverSeting.getBazaDriveri() == 1;
    }

    /**
     * True for setting 3, or for any other setting whose database URL contains "sqlite" in any
     * case; a null URL gives false.
     */
    private static boolean jeSqliteDriver() {
        if (BazaDrajverSeting.getBazaDriveri() == 3) {
            return true;
        }

        String url = Bazedrajveri.getDB_URL();
        return url != null && url.toLowerCase().contains("sqlite");
    }

    /**
     * Null becomes 0.0000; other values are rounded HALF_UP to four places. Example: 1.23455
     * becomes 1.2346.
     */
    private static BigDecimal decimal4(BigDecimal value) {
        if (value == null) {
            return BigDecimal.ZERO.setScale(4, RoundingMode.HALF_UP);
        }
        return value.setScale(4, RoundingMode.HALF_UP);
    }

    /**
     * Converts JDBC column values to BigDecimal. Null and unparsable text give 0, and a comma is
     * read as the decimal point, so "12,5" gives 12.5.
     */
    private static BigDecimal objektUDecimalno(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            // Goes through double, so a Float 0.1f becomes 0.10000000149011612; the four-place
            // rounding by callers reduces it to 0.1000.
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        try {
            return new BigDecimal(tekst(String.valueOf(value)).replace(",", "."));
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Returns the first value that is non-zero at scale 4, else the second, which may be zero too.
     */
    private static BigDecimal prvoNenultoDecimalno(Object prvi, Object drugi) {
        BigDecimal prviDecimal = decimal4(objektUDecimalno(prvi));
        if (prviDecimal.compareTo(BigDecimal.ZERO) != 0) {
            return prviDecimal;
        }
        return decimal4(objektUDecimalno(drugi));
    }

    /**
     * Numbers are truncated toward zero (2.9 gives 2); text is trimmed and parsed, and null or bad
     * text gives 0.
     */
    private static int intOrZero(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(tekst(String.valueOf(value)));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Null or blank input becomes "" through tekst and fails to parse, so def is returned.
     */
    private static int intOrDefault(String value, int def) {
        try {
            return Integer.parseInt(tekst(value));
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Null becomes an empty string and other text is trimmed, which lets callers test for blanks
     * with isEmpty().
     */
    private static String tekst(String value) {
        return value == null ? "" : value.trim();
    }
}
